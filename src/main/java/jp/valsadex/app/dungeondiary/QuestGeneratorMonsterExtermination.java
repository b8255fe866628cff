/*
 * Builds a quest in which a chosen monster must be defeated on a target floor. init picks the
 * dungeon type and floor through the base class, then draws a monster from that floor's table and
 * derives the reward and the entry price. generate then rewrites the target floor in pairs of
 * rows: a walkable corridor, then a row of blocks that holds the monster in one random column and
 * sometimes in others. Success is only read from flag_clear, and this quest type never reports
 * failure.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

/**
 * クエスト(モンスター討伐)生成クラス
 *
 */
public class QuestGeneratorMonsterExtermination extends QuestGeneratorBasic implements QuestGenerator {
	/**
	 * Money per point of the target monster's hp, per enemy row.
	 */
	private static final int PRICE_ONE = 1000;
	private static final int PER_EX_MONSTER = 10;

	/** コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public QuestGeneratorMonsterExtermination(Context context){
		super(context,R.string.quest_monster,R.string.quest_success_monster,R.string.quest_success_complete_monster,R.string.quest_failure_complete_monster);
	}


	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#getQuestTypeName()
	 */
	@Override
	public String getQuestTypeName() {
		return name;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#getQuestSuccessString(jp.valsadex.app.dungeondiary.Quest, boolean)
	 */
	@Override
	public String getQuestSuccessString(Quest quest,boolean is_clear){
		// The success format gets the quest floor first and the target monster's name second.
		return String.format(super.getFormatSuccess(is_clear),quest.info.quest_floor,G.monster.getMonsterInfo(quest.info.quest_monster).name);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#getQuestFailureString(jp.valsadex.app.dungeondiary.Quest)
	 */
	@Override
	public String getQuestFailureString(Quest quest){
		return String.format(super.getFormatFailure(),quest.info.quest_floor,G.monster.getMonsterInfo(quest.info.quest_monster).name);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#init(jp.valsadex.app.dungeondiary.QuestInfo)
	 */
	@Override
	public void init(QuestInfo info) {
		setDungeonType(info);
		setQuestFloor(info);

		DungeonInfo dungeonInfo=Dungeon.getInstance(context).getDungeonInfo(info.dungeon_type);
		// Dungeon tables are indexed from 0 while quest_floor counts from 1, so floor 3 reads
		// table index 2; the none id is excluded so a real monster is always set.
		info.quest_monster=DungeonTable.getMonsterTable(info.dungeon_type, info.quest_floor-1).getRandomIdNotNone();
		MonsterInfo  monsterInfo=G.monster.getMonsterInfo(info.quest_monster);
		//info.reward_itemにItemInfo.code.TREASURE_BOXを格納
		info.reward_item=ItemInfo.code.TREASURE_BOX.ordinal();
		info.reward_item_name = Item.getInstance().getItem(info.reward_item).name;
		// Reward scales with the monster's hp and the number of monster rows on the floor, e.g. hp
		// 5 and max_height 5 give 5*1*1000 = 5000.
		info.reward=monsterInfo.hp*getCountEnemy(dungeonInfo.max_height)*PRICE_ONE;
		// Price is an eighth of the reward rounded down to a multiple of 10, e.g. 5000/8 = 625
		// becomes 620.
		info.price=info.reward/8-info.reward/8%10;

		info.message=getQuestCollectMessage(info);
	}

	/**
	 * 収集クエストのメッセージ取得
	 *
	 * @param info QuestInfoの情報
	 *
	 * @return 収集メッセージ文字列
	 */
	private String getQuestCollectMessage(QuestInfo info){
		return String.format(Lib.getRandomText(context, R.array.quest_monster_format)
				,G.girl.getName(),G.monster.getMonsterInfo(info.quest_monster).name
				,info.quest_floor,Dungeon.getInstance(context).getDungeonInfo(info.dungeon_type).name);
	}


	/**
	 * Counts the two-row bands that fit between the top and bottom border rows, dropping a spare
	 * row when the height is odd, e.g. 12 gives (12-2-0)/2 = 5 and 13 gives (13-2-1)/2 = 5, so the
	 * bands use rows 1..10 and the last row stays untouched.
	 */
	private int getCountEnemy(int max_height){
		return (max_height-2-max_height%2)/2;
	}


	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#generate(jp.valsadex.app.dungeondiary.Quest, jp.valsadex.app.dungeondiary.DungeonData)
	 */
	@Override
	public void generate(Quest quest,DungeonData dungeon_data) {
		// Only the target floor is rewritten, addressed by its 0-based index.
		int floor=quest.info.quest_floor-1;
		// The dungeon is cut off at the quest floor so it ends where the monsters are.
		dungeon_data.max_floor=quest.info.quest_floor;
		int count_enemy=getCountEnemy(dungeon_data.max_height);
		for(int j=0;j<count_enemy;j++){
			//モンスター配置を2行おき
			for(int i=0;i<2;i++){
				// Band j covers rows 1+2j and 2+2j, e.g. j=1 gives rows 3 and 4.
				int y=1+2*j+i;
				if(dungeon_data.type==DungeonInfo.Type.inverse_tower){
					// Inverse towers are mirrored vertically, e.g. with max_height 12 row 1
					// becomes row 10.
					y=dungeon_data.max_height-1-y;
				}
				//配置地点にモンスター固定
				int monster_pos=Lib.rand_seed.nextInt(dungeon_data.max_width);
				for(int x=0;x<dungeon_data.max_width;x++){
					// The first row of each band is made walkable so the player can cross between
					// monster rows.
					if(i==0){
						//1行おきの空きに床を設定
						if(RuleBasic.isMove(dungeon_data.getParts(floor, x, y))==false)
							dungeon_data.setParts(floor, x, y, DungeonData.PARTS.floor);
					}else{
						//モンスター配置地点のみ周りを壁にする
						DungeonData.PARTS parts=DungeonData.PARTS.power_floor;
						// The drawn column always gets the monster, so each band has at least one;
						// every other column has a 10% chance of one as well, and otherwise
						// becomes a block with its object cleared.
						if(monster_pos!=x && Lib.isSRandomPercent(10)==false){
							parts=DungeonData.PARTS.block;
							dungeon_data.removeObject(floor, x, y);
						}else{
							dungeon_data.setMonster(floor, x, y, quest.info.quest_monster);
						}

						dungeon_data.setParts(floor, x, y, parts);
					}
				}
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#isCompleted(jp.valsadex.app.dungeondiary.Quest, jp.valsadex.app.dungeondiary.DungeonData)
	 */
	@Override
	public boolean isCompleted(Quest quest,DungeonData dungeon_data) {
		// Completion only reports flag_clear, which nothing in this class sets.
		return quest.info.flag_clear;
	}
	
	/* (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#completeQuest(jp.valsadex.app.dungeondiary.Quest, jp.valsadex.app.dungeondiary.DungeonData)
	 */
	@Override
	public void completeQuest(Quest quest, DungeonData dungeon_data) {
		//NOP
	}

	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#isFailed(jp.valsadex.app.dungeondiary.Quest, jp.valsadex.app.dungeondiary.DungeonData, boolean)
	 */
	@Override
	public boolean isFailed(Quest quest,DungeonData dungeon_data,boolean is_log) {
		//失敗判定はしない
		return false;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#isFailedCompleted(jp.valsadex.app.dungeondiary.Quest)
	 */
	@Override
	public boolean isFailedCompleted(Quest quest) {
		// A monster quest never ends in failure.
		return false;
	}

}
