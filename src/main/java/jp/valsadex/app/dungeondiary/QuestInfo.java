/*
 * Serializable record of one quest: the targets and rewards filled in by the quest generators'
 * init methods, plus progress counters such as count_pitfall, count_dungeon and flag_clear that
 * the generators read to decide success or failure. Most fields are package-private and are
 * written directly by the generators, while the list and type fields go through accessors.
 */
package jp.valsadex.app.dungeondiary;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * クエスト情報クラス
 */
class QuestInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	int floor;
	long time;
	long start_time;

	/** 名前 */
	String person_name;
	/** ダンジョン名称 */
	String dungeon_name;
	String message;
	/**
	 * Java serialization skips transient fields, so this list is null after a quest is restored.
	 */
	transient ArrayList<CharacterStatus> listPerson;//生成時のみ有効

	int level;
 	int spawn_level;

	private ArrayList<Integer> listHp;
	private ArrayList<Integer> listId;
	/** CharacterStatus.idが格納されている */
	public ArrayList<Integer> getListId() {
		return listId;
	}

	public void setListId(ArrayList<Integer> listId) {
		// Stores the caller's list itself, so later changes to that list show up here.
		this.listId = listId;
	}

	/** クエストのタイプ */
	private Quest.Type type;
	/** クエストのタイプ */
	public Quest.Type getType() {
		return type;
	}

	public void setType(Quest.Type type) {
		this.type = type;
	}


	//クエスト情報
	/** クエストの階数*/
	int quest_floor = 0;
	/** クエスト対象のモンスター */
	int quest_monster;
	

	/** クエストが収集（アイテム収集含むボスモンスターの戦利品を含む）の場合、収集が必要な数量。ボスのみの場合は0 */
	int quest_count;
	/** クエストが収集（アイテム収集含むボスモンスターの戦利品を含む）の場合、収集が必要なアイテム */
	int quest_item;
	String quest_item_name;

	//result
	/** クエストのダンジョンタイプ(選択した場合) */
	DungeonInfo.Type dungeon_type = DungeonInfo.Type.none;
	/**最終的に選択された得クエストのダンジョン数 */
	int count_dungeon = 0;
	/** クエスト達成フラグ */
	boolean flag_clear = false;
	/**前回クエストダンジョン選択 */
	int quest_floor_select_old = -1;
	/** 落とし穴に落ちた回数 */
	int count_pitfall = 0;

	int battery;
	int battery_max;
	/** 報酬 */
	int reward;
	/** 報酬(アイテムの場合名称格納) */
	String reward_item_name;
	/** 報酬(アイテムの場合管理番号) */
	int reward_item;

	/** 任務受領最低金額 */
	int price;

	// 開始
	int floor_start;

	int name_id;
	Magic.Type magic_type = Magic.Type.none;

	/**
	 * Starts false; nothing in this class changes it.
	 */
	boolean flag_pause = false;

	public ArrayList<Integer> getListHp() {
		return listHp;
	}

	public void setListHp(ArrayList<Integer> listHp) {
		// Stores the caller's list itself, not a copy.
		this.listHp = listHp;
	}

}
