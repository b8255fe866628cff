/*
 * Collection quest kind. init picks a random collectible item, a level from 1 to 10, a count, gold
 * reward and price, an optional HP-potion reward, a dungeon (the inverse tower is swapped for the
 * ancient city), and an optional time limit. generate scatters the quest item across every floor.
 * Only identified items with the quest item id that came from the quest dungeon count. Matches are
 * totalled across the player inventory and the system-setting storage. completeQuest and
 * deliveryCollectItem remove matches from the player first, then from storage, scanning each list
 * from its end.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import java.util.ArrayList;

public class QuestGeneratorItemCollection extends QuestGeneratorBasic implements QuestGenerator {

	/**
	 * Per-item time base; each level takes 2 off it.
	 */
	final static int QUEST_COLLECT_ONE_OF_TIME = 60;

	public QuestGeneratorItemCollection( Context con) {
		super(con,R.string.quest_collect,R.string.quest_success_collect,R.string.quest_success_complete_collect,R.string.quest_failure_complete_collect);
		}

	@Override
	public String getQuestTypeName(){
		return name;
	}
	
	@Override
	public String getQuestSuccessString(Quest quest, boolean isCompleted){
		String s = String.format(
			super.getFormatSuccess(isCompleted),
			quest.info.quest_item_name,
			quest.info.quest_count);
		return s;
	}

	@Override
	public String getQuestFailureString(Quest quest) {
		return String.format(
				super.getFormatFailure(),
				quest.info.quest_item_name, quest.info.quest_count);
	}

	public static String getQuestCollectMessage(Context con,int formatId,int count,DungeonInfo.Type type,String item_name){
	    Dungeon dun = Dungeon.getInstance(con);
	    String dungeonname = dun.getDungeonInfo(type).name;

		String [] array = con.getResources().getStringArray(formatId);

	    String format = array[Lib.rand_seed.nextInt(array.length)];

		Lib.Logd("getQuestCollectMessage", String.format("user:%s item;%s count:%d, duntype:%d dunname:%s",
				"",item_name,count,type.ordinal(),dungeonname));

	    // Format arguments, in order: girl name, item name, count, dungeon name.
	    return String.format(format, Girl.getInstance().getName() ,item_name, count, dungeonname);
	}

	public void init(QuestInfo info){
		Item itemTable = Item.getInstance(context);
		ArrayList<Long> list = itemTable.getListForCollection();
		
		// The collection list must not be empty, because nextInt(0) throws
		// IllegalArgumentException.
		int idx = Lib.rand_seed.nextInt(list.size());
		ItemInfo i = itemTable.getItem(list.get(idx).intValue());
		info.quest_item =  (int) i.item_id;
		info.quest_item_name =  i.name;
		info.level = 1+Lib.rand_seed.nextInt(10);
		
		// Count runs from 3 to level+2: level 1 always gives 3, level 10 gives 3 to 12.
		info.quest_count = 3+Lib.rand_seed.nextInt(info.level);
		// For a buying price of 40 and count 5, reward is 200 and price is 200/8 = 25, rounded
		// down to 20.
		info.reward = i.buying_price*info.quest_count;

		info.price = info.reward / 8;
		info.price -= info.price%10;
		info.reward_item_name = "";
		info.reward_item = 0;
		// Half the time, the reward item becomes a random HP potion id.
		if(Lib.rand_seed.nextBoolean()){
			ArrayList<Long> list2 = itemTable.getListByItemType(ItemInfo.ItemType.potion_hp);
			info.reward_item = (int) list2.get(Lib.rand_seed.nextInt(list2.size())).longValue();
		}
		info.reward_item_name = itemTable.getItem(info.reward_item).name;
		
		setDungeonType(info);

		if( info.dungeon_type == DungeonInfo.Type.inverse_tower){	// 逆さまの塔は 古代都市に置き換える
			info.dungeon_type = DungeonInfo.Type.ancient_city;
		}

		info.time = 0;
		if(Lib.rand_seed.nextBoolean()){
			// Half the time there is a limit of count × (60 − 2 × level). For count 5 and level 4
			// that is 5 × 52 = 260; otherwise time stays 0.
			info.time = info.quest_count * ( QUEST_COLLECT_ONE_OF_TIME-(info.level*2) );
		}

		info.message = getQuestCollectMessage(context,R.array.quest_collect_format,info.quest_count,info.dungeon_type,i.name);

	}


	public void generate(Quest q, DungeonData data) {
		// Makes 2 or 3 attempts per required item on each floor. A quest_count of 4 gives 8 or 12
		// attempts.
		int count = q.info.quest_count * (2+Lib.rand_seed.nextInt(2));
		int y_max = data.max_height - 2;
		for( int floor = 0; floor < data.max_floor; floor++) {
			for( int idx=0;idx < count;idx++){
				int x =  Lib.rand_seed.nextInt(data.max_width);
				int y = Lib.rand_seed.nextInt(y_max)+1;
				DungeonData.PARTS p = RuleBasic.getParts( floor, x, y, data);
				DungeonData.OBJTYPE o = data.getObjectType(floor, x,y);
				// Skips cells that cannot be walked, springs, and cells that already hold an
				// object. Skipped attempts are not retried, so fewer items may be placed.
				if( RuleBasic.isMove(p) == false) continue;
				if( p == DungeonData.PARTS.spring) continue;
				if( o != DungeonData.OBJTYPE.none) continue;
				data.setItem(floor, x, y,q.info.quest_item);
			}
		}
	}
	
	private boolean isCountItem(ItemInfo i, QuestInfo info){
		// Items with the same id found in another dungeon, or not yet identified, do not count.
		if(i.item_id == info.quest_item && i.isIdentified() && i.dungeon_type == info.dungeon_type){
			return true;
		}
		return false;
	}
	
	private int getCountItem(ArrayList<ItemInfo> list, QuestInfo info){
		int cnt = 0;
		for(ItemInfo i: list){
			if(isCountItem(i, info)) cnt++;
		}
		return cnt;
	}

	public boolean isCompleted(Quest q, DungeonData data) {
		int count_player =  getCountItem(G.girl.getStatus().getItem(),q.info);
		int count_system =  getCountItem(G.girl.getSystemSetting().getItem(),q.info);
		// Holding more than quest_count also counts as complete.
		return (count_player + count_system) >= q.info.quest_count;
	}

	//納品したアイテムが特殊なアイテムだった場合の処理
	private void incrementDeliveryItem(int icon_id) {
		// Delivered mushroom and grass icons each raise their own counter.
		if(icon_id == ItemInfo.ICON_TYPE.MUSHROOM.ordinal()) G.girl.getSystemSetting().count_mushroom_delivery++;
		if(icon_id == ItemInfo.ICON_TYPE.GRASS.ordinal()) G.girl.getSystemSetting().count_grass_delivery++;
	}

	public void completeQuest(Quest q, DungeonData data) {
		int idx=0;
		int cnt=0;
		ArrayList<ItemInfo> list = G.girl.getStatus().getItem();
		// Walks backwards so that remove(idx) never shifts an index not yet visited.
		for( idx=list.size()-1;idx >= 0;idx--){
			ItemInfo i = list.get(idx);
			if( isCountItem(i,q.info) ){
				incrementDeliveryItem(i.icon_id);
				list.remove(idx);
				cnt++;
				// Stops as soon as quest_count items are removed, so extra matching items are
				// kept.
				if(cnt >= q.info.quest_count) return;
			}
		}
		list = G.girl.getSystemSetting().getItem();
		for( idx=list.size()-1;idx >= 0;idx--){
			ItemInfo i = list.get(idx);
			if( isCountItem(i,q.info) ){
				incrementDeliveryItem(i.icon_id);
				list.remove(idx);
				cnt++;
				if(cnt >= q.info.quest_count) return;
			}
		}
	}

	//player と system からアイテムを削除して個数を返す（汎用的に）
	public int deliveryCollectItem(Quest q) {
		// Unlike completeQuest, this returns the number removed. If fewer than quest_count were
		// found, it lowers quest_count by that number: count 5 with 3 held returns 3 and leaves 2.
		int idx=0;
		int cnt=0;
		ArrayList<ItemInfo> list = G.girl.getStatus().getItem();
		for( idx=list.size()-1;idx >= 0;idx--){
			ItemInfo i = list.get(idx);
			if( isCountItem(i,q.info) ){
				incrementDeliveryItem(i.icon_id);
				list.remove(idx);
				cnt++;
				if(cnt >= q.info.quest_count) return cnt;
			}
		}
		list = G.girl.getSystemSetting().getItem();
		for( idx=list.size()-1;idx >= 0;idx--){
			ItemInfo i = list.get(idx);
			if( isCountItem(i,q.info) ){
				incrementDeliveryItem(i.icon_id);
				list.remove(idx);
				cnt++;
				if(cnt >= q.info.quest_count) return cnt;
			}
		}
		// Only reached when the full count was not met; an early return leaves quest_count
		// unchanged.
		q.info.quest_count =  q.info.quest_count - cnt;
		return cnt;
	}
	
	public boolean isFailed(Quest q, DungeonData data, boolean putLog) {
		// Collection quests never report failure here, and the same holds for isFailedCompleted.
		return false;
	}

	public boolean isFailedCompleted(Quest q) {
		return false;
	}

}
