/*
 * Builds a quest in which switches must be activated through a floor, failing if the player falls
 * into a pitfall. init picks a dungeon type (remapping two types), a floor, a reward and an
 * optional treasure box. generate first clears stray halls, switches and down ladders on every
 * floor up to the target, then lays four-row bands on each of those floors: an untouched row, a
 * floor row with one switch, a full wall row and a row made walkable. isFailed and
 * isFailedCompleted both depend on count_pitfall, and the second also requires that a dungeon has
 * been entered.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

/**
 * クエスト(スイッチ)生成クラス
 *
 */
public class QuestGeneratorSwitch extends QuestGeneratorBasic implements QuestGenerator {
	/** 基本報酬係数 */
	private static final int PRICE_RATE = 1000;
	/** 階層換算係数 */
	private static final int PRICE_RATE_FLOOR = 200;


	/** コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public QuestGeneratorSwitch(Context context){
		super(context,R.string.quest_switch,R.string.quest_success_switch,R.string.quest_success_complete_switch,R.string.quest_failure_complete_switch);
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
		return String.format(super.getFormatSuccess(is_clear),quest.info.quest_floor);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#getQuestFailureString(jp.valsadex.app.dungeondiary.Quest)
	 */
	@Override
	public String getQuestFailureString(Quest quest){
		return String.format(super.getFormatFailure(),quest.info.quest_floor);
	}

	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#init(jp.valsadex.app.dungeondiary.QuestInfo)
	 */
	@Override
	public void init(QuestInfo info){
		setDungeonType(info);
		switch(info.dungeon_type){
		//一部のダンジョンタイプは別のタイプに置き換える
		case inverse_tower:
			info.dungeon_type=DungeonInfo.Type.ancient_city;
			break;
		case treasure_house:
			info.dungeon_type=DungeonInfo.Type.monster_corridor;
			break;
		default:
			break;
		}

		DungeonInfo dungeonInfo=Dungeon.getInstance(context).getDungeonInfo(info.dungeon_type);
		// The drawn value runs from 3 to max_floor+2 before being passed to getSafeRange with
		// bounds 1 and max_floor, e.g. max_floor 10 gives 3..12.
		info.quest_floor=Lib.getSafeRange(Lib.rand_seed.nextInt(dungeonInfo.max_floor)+3, 1, dungeonInfo.max_floor);
		// Reward grows with the dungeon type's ordinal and the floor, e.g. ordinal 2 on floor 5
		// gives 2000+1000 = 3000, so the price is 375 rounded down to 370.
		info.reward=PRICE_RATE*info.dungeon_type.ordinal()+info.quest_floor*PRICE_RATE_FLOOR;
		info.price=info.reward/8-info.reward/8%10;
		
		//info.reward_itemに管理番号を格納
		info.reward_item=ItemInfo.code.NONE.ordinal();
		// The treasure box is offered on half of the draws.
		if(Lib.rand_seed.nextBoolean()){
			//ItemInfo.code.TREASURE_BOX扱いは下記処理とする
			info.reward_item=ItemInfo.code.TREASURE_BOX.ordinal();
			// The price was fixed beforehand from the full reward, so 3000 drops to 1500 while the
			// price stays 370.
			info.reward/=2;//報酬は半分にする
			
		}
		info.reward_item_name = Item.getInstance().getItem(info.reward_item).name;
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
		return String.format(Lib.getRandomText(context, R.array.quest_switch_format)
				,G.girl.getName(),Dungeon.getInstance(context).getDungeonInfo(info.dungeon_type).name
				,info.quest_floor);
	}

	/**
	 * Resets every inner row of each floor up to the quest floor. Halls at or below row height
	 * become floor, and every existing switch and down ladder becomes floor, so only the switches
	 * placed by generate remain.
	 */
	private void removeInvalidParts(Quest quest,DungeonData dungeon_data,int height){
		for(int floor=0;floor<quest.info.quest_floor;floor++){
			for(int y=1;y<dungeon_data.max_height-1;y++){
				for(int x=0;x<dungeon_data.max_width;x++){
					DungeonData.PARTS parts=dungeon_data.getParts(floor, x, y);
					switch(parts){
					case hall:
						// Halls above the band area are kept as they are.
						if(y<height)continue;
						dungeon_data.setParts(floor, x, y, DungeonData.PARTS.floor);
						break;
					case switch_point_a:
					case ladder_down:
						dungeon_data.setParts(floor, x, y, DungeonData.PARTS.floor);
						break;
					default:
						break;
					}
				}
			}
		}
	}


	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#generate(jp.valsadex.app.dungeondiary.Quest,jp.valsadex.app.dungeondiary.DungeonData)
	 */
	@Override
	public void generate(Quest quest,DungeonData dungeon_data) {
		dungeon_data.max_floor=quest.info.quest_floor;

		//スイッチ配置を3行おき
		int count_switch=(dungeon_data.max_height-2-(dungeon_data.max_height-2)%4)/4;

		// The cleanup must run before placement, or it would turn the newly placed switches back
		// into floor.
		removeInvalidParts(quest,dungeon_data,count_switch*4);
		for(int floor=0;floor<quest.info.quest_floor;floor++){
		for(int j=0;j<count_switch;j++){
			//スイッチ配置を3行おき
			for(int i=0;i<4;i++){
				// Band j covers rows 1+4j to 4+4j, and row offset 0 is left as generated.
				int y=1+4*j+i;
				if(dungeon_data.type==DungeonInfo.Type.inverse_tower){
					y=dungeon_data.max_height-1-y;
				}
				//配置地点にスイッチ固定
				int switch_pos=Lib.rand_seed.nextInt(dungeon_data.max_width);
				for(int x=0;x<dungeon_data.max_width;x++){
					switch(i){
					case 3:
						//移動できない箇所を床にする
						if(RuleBasic.isMoveForMakeDungeon(dungeon_data.type,dungeon_data.getParts(floor, x, y))==false)
							dungeon_data.setParts(floor, x, y, DungeonData.PARTS.floor);
						break;
					// The solid wall row closes each band, so its switch row can be passed only by
					// way of the walkable row that follows.
					case 2:
						//行全体を壁にする
						dungeon_data.removeObject(floor, x, y);
						dungeon_data.setParts(floor, x, y, DungeonData.PARTS.block);
						break;
					case 1:
						DungeonData.PARTS parts=DungeonData.PARTS.floor;
						//スイッチの場所の場合は
						if(switch_pos==x){
							parts=DungeonData.PARTS.switch_point_a;
							dungeon_data.removeObject(floor, x, y);
						}
						dungeon_data.setParts(floor, x, y, parts);
						break;
					default:
						break;
					}
				}
			}
		}
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#isCompleted(jp.valsadex.app.dungeondiary.Quest,jp.valsadex.app.dungeondiary.DungeonData)
	 */
	@Override
	public boolean isCompleted(Quest quest,DungeonData dungeon_data) {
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
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#isFailed(jp.valsadex.app.dungeondiary.Quest,jp.valsadex.app.dungeondiary.DungeonData,boolean)
	 */
	@Override
	public boolean isFailed(Quest quest,DungeonData dungeon_data,boolean is_log) {
		// Any fall into a pitfall fails the quest.
		if(quest.info.count_pitfall>0){
			if(is_log==true){
				G.log.setNextLogColor(Log.COLOR.FLOOR_INFO);
				G.log.AddLogWithName(R.string.log_format_quest_switch_failed);
				G.log.AddLogQuestEnd(dungeon_data);
			}
			return true;
		}				
		return false;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.valsadex.app.dungeondiary.QuestGenerator#isFailedCompleted(jp.valsadex.app.dungeondiary.Quest)
	 */
	@Override
	public boolean isFailedCompleted(Quest quest) {
		// A quest counts as failed once a dungeon has been entered, unless flag_clear is set and
		// no pitfall was hit. Passing null for the dungeon is harmless here, because with is_log
		// false isFailed never reads it.
		if(quest.info.count_dungeon>0){
			boolean is_failed=true;
			//達成フラグが立っていた場合、再度失敗確認
			if(quest.info.flag_clear==true){
				is_failed=isFailed(quest,null,false);
			}
			return is_failed;
		}
		// Before any dungeon has been entered, the quest cannot have failed.
		return false;
	}
}
