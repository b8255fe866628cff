/*
 * Holds one quest: its type, a serializable QuestInfo with its data, and a per-type QuestGenerator
 * that supplies the name, success text, completion checks and generation. A single current quest
 * lives in a static field. setCurrentQuest stamps its start time, and putQuestInfo draws it into a
 * layout. load and save persist the QuestInfo to an app-private file with Java serialization. A
 * new quest gets its generator through init, which also lets the generator fill in the QuestInfo;
 * a loaded quest only has a generator attached, so its saved data is kept. A static sort orders
 * quest lists by type or by dungeon tier, easy or hard first.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Quest {
	/** クエストの種類　が増えたら生成部分も */
	enum Type {
		item_collection,			/** アイテム収集クエスト */
		monster_extermination,	/** モンスター討伐クエスト */
		guard,					/** 護衛クエスト */
		switch_control,			/** スイッチ制御クエスト */
		search_mine_pulse,		/** 鉱脈発見クエスト */
		free_quest,				/** 特殊クエスト */

		max
		;
	}

	/**
	 * Name of the app-private file holding the serialized QuestInfo; save overwrites it and load
	 * reads it back.
	 */
	private final static String FILENAME = "quest_data";

	// ジェネレータのコンストラクタに渡すためにcontextを保持
	Context		context;

	/** クエストの種類 */
	Type		type;
	QuestInfo	info;

	QuestGenerator	generator;

	String last_battle_monster_name = "";

	/**
	 * The quest in progress, or null when none is accepted; screens read it through
	 * getCurrentQuest.
	 */
	private static Quest currentQuest;

	// ソート中に比較処理から参照するソート種別
	private static SORT_TYPE sort_type;

	enum SORT_TYPE {
		QUEST_EASY,		/** クエストの優しい（内部のダンジョンは難しいの可能性有り）順 */
		QUEST_HARD,		/** クエストの難しい順 */
		DUNGEON_EASY,	/** ダンジョンの優しい（内部にクエストも難しいの可能性有り）順 */
		DUNGEON_HARD,	/** ダンジョンの難しい順 */
	}

	public static Quest getCurrentQuest() {
		return currentQuest;
	}

	/**
	 * Records the in-game time of acceptance in start_time, which cancelling compares against to
	 * decide on a refund; load also passes through here, so a reloaded quest gets a fresh
	 * start_time. Passing null only clears the field.
	 */
	public static void setCurrentQuest(Quest q) {
		currentQuest = q;
		if(q != null){
			currentQuest.info.start_time = G.girl.getSystemSetting().time;
		}
	}

	public String getQuestTypeName(){
		return generator.getQuestTypeName();
	}
	public String getQuestSuccessString(boolean before_complete){
		return generator.getQuestSuccessString(this, before_complete);
	}

	Quest(Context context,Type type){
		initCommon(context, type, DungeonInfo.Type.none);
	}
	Quest(Context context,Type type, DungeonInfo.Type dungeon_type){
		initCommon(context, type, dungeon_type);
	}
	/** セーブデータから取り出したときはこっちでoK */
	Quest(Context context,QuestInfo info){
		this.context = context;
		this.info = info;
		this.type = info.getType();
	}
	/**
	 * An explicit dungeon type is stored before init so the generator sees it, and the dungeon
	 * name is looked up only after init, because with DungeonInfo.Type.none the dungeon_type is
	 * whatever QuestInfo or the generator's init leaves.
	 */
	private void initCommon(Context context,Type type, DungeonInfo.Type dungeon_type){
		this.context = context;
		this.type = type;
		this.info = new QuestInfo();
		if(dungeon_type != DungeonInfo.Type.none){
			info.dungeon_type = dungeon_type;
		}
		init(type);
		{
			Dungeon d = Dungeon.getInstance(context);
			info.dungeon_name = d.getDungeonInfo(info.dungeon_type).name;
		}
	}

	/**
	 * Chooses the generator class by type, with search_mine_pulse sharing the item collection
	 * generator; unlike init it does not call generator.init, so existing QuestInfo data stays as
	 * it is.
	 */
	private void setGenerator(Type type){
		switch(type){
		case item_collection:
			generator = new QuestGeneratorItemCollection(context);
			break;
		case monster_extermination:
			generator = new QuestGeneratorMonsterExtermination(context);
			break;
		case guard:
			generator = new QuestGeneratorGuard(context);
			break;
		case switch_control:
			generator = new QuestGeneratorSwitch(context);
			break;
		case free_quest:
			generator = new QuestGeneratorFree(context);
			break;
		case search_mine_pulse:
			generator = new QuestGeneratorItemCollection(context);
			break;
		}
	}
	private void init(Type type) {
		this.type = type;
		setGenerator(type);
		generator.init(info);
	}

	/**
	 * Completion is judged against the global dungeon run in G.dungeonData, not against anything
	 * stored in the quest.
	 */
	public boolean isCompeletedQuest(){
		return generator.isCompleted(this, G.dungeonData);
	}
	public void completeQuest(){
		generator.completeQuest(this, G.dungeonData);
	}

	public static void putQuestInfo(Activity activity){
		putQuestInfo(activity, false, true);
	}
	public static void putQuestInfo(Activity activity, boolean before_complete, boolean set_enabled){
		putQuestInfo(activity.getWindow().getDecorView(), activity.getBaseContext(), before_complete, set_enabled);
	}
	/**
	 * Always shows the current quest, not one passed in. With no quest, the text fields get a
	 * placeholder, the left, right and client layouts are hidden and the type uses the no-info
	 * colour. before_complete only reaches the success text, and set_enabled false greys the
	 * reward item text.
	 */
	public static void putQuestInfo(View view, Context context, boolean before_complete, boolean set_enabled){
		TextView textType, textSuccess, textArea, textReward, textPrice, textItem, textClientDesc, textClientMagicName;
		textType = (TextView)view.findViewById(R.id.textViewQuestType);
		textSuccess = (TextView)view.findViewById(R.id.textViewQuestSuccessCondition);
		textArea = (TextView)view.findViewById(R.id.textViewQuestAreaName);
		textReward = (TextView)view.findViewById(R.id.textViewQuestReward);
		textPrice = (TextView)view.findViewById(R.id.textViewQuestPrice);
		textItem = (TextView)view.findViewById(R.id.textViewQuestItem);
		textClientDesc = (TextView)view.findViewById(R.id.textViewQuestClientDesc);
		textClientMagicName = (TextView)view.findViewById(R.id.textViewQuestClientMagicName);
		ImageView iconView = (ImageView)view.findViewById(R.id.imageView1);

		int type_color = R.color.quest_type_noinfo;
		int icon_id = R.drawable.image_icon_quest;
		int client_visible = View.GONE;
		int visible = View.GONE;

		Quest quest = Quest.getCurrentQuest();
		if(quest != null){
			visible = View.VISIBLE;
			type_color = R.color.quest_type;

			textType.setText(quest.getQuestTypeName());
			textSuccess.setText(quest.getQuestSuccessString(before_complete));
			textArea.setText(quest.info.dungeon_name + "");
			textReward.setText(quest.info.reward + "");
			textPrice.setText(quest.info.price + "");
			textItem.setText(quest.info.reward_item_name);
			// Only guard quests have a client: the row shows the client's name through a format
			// string and a magic name picked by the magic type's ordinal.
			if(quest.type == Type.guard){
				client_visible = View.VISIBLE;

				String format;
				format = context.getString(R.string.quest_client_desc_format);
				textClientDesc.setText(String.format(format, quest.info.person_name));
				textClientMagicName.setText(Lib.getArrayText(context, R.array.magic_name_client, quest.info.magic_type.ordinal()));
			}

			// 一番下のImageViewのアイコンが切り替わるやつ
			if(quest.generator.isFailedCompleted(quest)){
				// HP chk
				if(G.girl.getStatus().getHp() == 0){
					// Failure is tested before completion, so a failed quest never gets the end
					// icon; a failure with HP at zero shows the dead-end icon, and any other
					// failure shows the failed icon.
					icon_id = R.drawable.icon_notice_view_deadend;
				}else{
					icon_id = R.drawable.icon_notice_view_failed;
				}
			}else if(quest.isCompeletedQuest() && quest.type != Type.free_quest){
				// Free quests keep the default quest icon even when complete.
				icon_id = R.drawable.icon_notice_view_end;
			}
		}else{
			textType.setText(R.string.quest_none);

			String dummy;
			dummy = context.getString(R.string.dummy_no_info);
			textSuccess.setText(dummy);
			textArea.setText(dummy);
			textReward.setText(dummy);
			textPrice.setText(dummy);
			textItem.setText(dummy);
		}
		iconView.setImageResource(icon_id);

		view.findViewById(R.id.linearLayoutQuestClient).setVisibility(client_visible);
		view.findViewById(R.id.linearLayoutLeft).setVisibility(visible);
		view.findViewById(R.id.linearLayoutRight).setVisibility(visible);

		textType.setTextColor(view.getResources().getColor(type_color));
		if(set_enabled == false){
			textItem.setTextColor(view.getResources().getColor(R.color.disable_text));
		}
	}

	/** 進行中クエストの失敗条件のみ表示 **/
	public static void putQuestInfoFailureOnly(Activity activity) {
		// Replaces the success text with the generator's failure text; with no current quest
		// nothing changes.
		Quest quest = Quest.getCurrentQuest();
		if(quest != null){
			TextView textSuccess = (TextView)activity.findViewById(R.id.textViewQuestSuccessCondition);
			textSuccess.setText(quest.generator.getQuestFailureString(quest));
		}
	}

	/** ファイルからクエスト読み込み */
	public static Quest load(Context context) {
		// Rebuilds the quest from the saved QuestInfo and makes it current; a missing file, read
		// error, unknown class or null dereference is printed and null is returned.
		Lib.Logd("Quest", "load -------------------------------");
		try{
			FileInputStream fis;
			fis = context.openFileInput(FILENAME);
			ObjectInputStream ois = new ObjectInputStream(fis);
			QuestInfo info = (QuestInfo)ois.readObject();
			ois.close();

			Quest quest = new Quest(context, info);
			// The generator is attached without init so the saved progress in info is not
			// regenerated.
			quest.setGenerator(quest.type);

			// 以下、護衛クエストのクライアント状態設定
			if(quest.type == Type.guard){
				// Guard clients are recreated first, then each person's id_2 and hp are restored
				// by index from the parallel lists save wrote, e.g. hp list [12, 7] gives the
				// first person 12 and the second 7.
				QuestGeneratorGuard.addNewClient(context, info, info.name_id, info.magic_type);

				int i = 0;
				for(CharacterStatus person : info.listPerson){
					person.id_2 = info.getListId().get(i);
					person.hp = info.getListHp().get(i);
					i++;
				}
			}
			setCurrentQuest(quest);
			return quest;

		}catch (NullPointerException e){
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	/** ファイルへクエスト保存 */
	void save(Context context){
		Lib.Logd("Quest", "save -------------------------------");
		try{
			// The type is copied into info because the loading constructor takes the type back
			// from it.
			this.info.setType(this.type);

			// Questのクライアントキャラを保存
			if(this.type == Type.guard){
				// Each guard client's hp and id_2 go into parallel lists in listPerson order,
				// since load restores persons by matching index.
				ArrayList<Integer> hp_list = new ArrayList<Integer>();
				ArrayList<Integer> id_list = new ArrayList<Integer>();
				for(CharacterStatus person : this.info.listPerson){
					// 一人ずつの HPとIDをListに格納
					hp_list.add(person.hp);
					id_list.add(person.id_2);
				}
				this.info.setListHp(hp_list);
				this.info.setListId(id_list);
			}

			FileOutputStream fos;
			// MODE_PRIVATE replaces any earlier save, so only one quest is stored at a time.
			fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(info);
			oos.close();
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
	}

	// 各部分と固定文字列を連結する
	public static String get784593to3456789(String part3, String part2, String part4, String part1) {
		// The result joins part1, part2, the fixed literal, part3 and part4 in that order, which
		// differs from the parameter order.
		return part1 + part2
				+ "/dA8kNAWPrXsOXmXytTYwSbiKao6cA8kIalkkuFTqOn"
				+ part3
				+ part4;
	}

	/** クエストをソート */
	public static void sort(ArrayList<Quest> arrayList, SORT_TYPE type){
		// Stored in a static field because the comparator reads it while Collections.sort runs.
		sort_type = type;
		Collections.sort(arrayList,new Comparator<Quest>() {
			public boolean equals(Object object) {
				return super.equals(object);
			}

			@Override
			public int compare(Quest a, Quest b) {
				Quest a2, b2;
				// 難しい順は比較対象を入れ替えて逆順にする
				switch(sort_type) {
				case QUEST_HARD:
				case DUNGEON_HARD:
					// Swapping a and b negates every result below. For example, QUEST_HARD
					// comparing guard with item_collection compares item_collection (ordinal 0)
					// against guard (2) and returns -1, so guard sorts first.
					a2 = b;
					b  = a;
					a  = a2;
				}

				// Quest orders compare type ordinal first and dungeon_type ordinal second, while
				// dungeon orders reverse that priority. A result of 0 only occurs when both match;
				// QUEST_EASY puts item_collection before guard whatever their dungeons.
				switch(sort_type) {
				case QUEST_EASY:
				case QUEST_HARD:
					// 種類の並び順でソート
					if(a.type == b.type){
						// 同じ種類
						if(a.info.dungeon_type == b.info.dungeon_type){
							// 同じ種類、同じ階層
							return 0;
						}else{
							// 同じ種類、違う階層
							if(a.info.dungeon_type.ordinal() < b.info.dungeon_type.ordinal()){
								return -1;
							}else{
								return 1;
							}
						}
					}else{
						// 違う種類
						if(a.type.ordinal() < b.type.ordinal()){
							return -1;
						}else{
							return 1;
						}
					}
				case DUNGEON_EASY:
				case DUNGEON_HARD:
					// 階層の並び順でソート
					if(a.info.dungeon_type == b.info.dungeon_type){
						// 同じ階層
						if(a.type == b.type){
							// 同じ階層、同じ種類
							return 0;
						}else{
							// 同じ階層、違う種類
							if(a.type.ordinal() < b.type.ordinal()){
								return -1;
							}else{
								return 1;
							}
						}
					}else{
						// 違う階層
						if(a.info.dungeon_type.ordinal() < b.info.dungeon_type.ordinal()){
							return -1;
						}else{
							return 1;
						}
					}
				}
				// Not reached for the four SORT_TYPE values, since each of their cases returns
				// above.
				return 0;
			}
		});
	}
}
