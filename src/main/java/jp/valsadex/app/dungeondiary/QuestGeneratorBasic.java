/*
 * Shared base for quest generators. It holds the context, the quest type name resolved once from a
 * resource, and three format resource ids for success, completed success and failure. It also
 * supplies helpers for a debug dump of dungeon parts, single random monster placement, and
 * choosing the dungeon type and quest floor. It does not implement QuestGenerator itself;
 * subclasses pair it with that interface.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class QuestGeneratorBasic {
	protected Context context;
	protected String name;
	protected int id_name;
	protected int id_format_success;
	protected int id_format_success_complete;
	protected int id_format_failure_complete;
	
	QuestGeneratorBasic(Context con,int name_id,int format_success, int format_success_complete, int format_failure_complete){
		context = con;
		name=con.getString(name_id);
		id_format_success=format_success;
		id_format_success_complete=format_success_complete;
		id_format_failure_complete=format_failure_complete;
	}

	/**
	 * Returns the raw format string; each subclass fills in its own placeholders.
	 */
	protected String getFormatSuccess(boolean isCompleted){
		
		return context.getString( isCompleted ? id_format_success_complete : id_format_success );
	}
	
	protected String getFormatFailure(){
		
		return context.getString( id_format_failure_complete );
	}
	
	
	/**
	 * Only runs when debug logging is on. It logs one line per row, with each cell shown as its
	 * part values at indexes 1 and 2 followed by a colon.
	 */
	protected void putDungeonLog(DungeonData data, int floor){
		if (Lib.isDebugLog()){
	    	String str;
	    	for (int y = 0; y < data.max_height; y++) {
		    	str="";
	    		for (int x = 0; x < data.max_width; x++) {
		    		str+= String.valueOf(data.parts[floor][y][x][1]);
		    		str+= String.valueOf(data.parts[floor][y][x][2]);
		    		str+=":";
	    		}
	    		Lib.Logd("floor:"+floor, str);
	    	}
		}		
	}

	// ランダムに モンスター配置
	protected void setMonsterRandom(Quest q,DungeonData data,int floor){
		int x = 0;
		int y = 0;
		x = Lib.rand_seed.nextInt(data.max_width);
		// Makes a single attempt: y runs from 1 to max_height-2, so the top and bottom rows are
		// never chosen. For max_height 10, y falls in 1..8. If the cell cannot hold an object or
		// already has one, nothing is placed.
		y = Lib.rand_seed.nextInt(data.max_height - 2)+1;
		TableData monster = DungeonTable.getMonsterTable(q.info.dungeon_type,floor);
		if( RuleBasic.isPutObject(data.getParts(floor, x, y))
				&& data.getObjectId(floor, x, y)==0){
			data.setMonster(floor, x, y, monster.getRandomIdNotNone());
		}
	}

	protected void setDungeonType(QuestInfo info){
		// The type none means no dungeon has been chosen yet, so the level manager picks one.
		if( info.dungeon_type == DungeonInfo.Type.none ){
			info.dungeon_type = G.levelManager.getRandomDungeon();
		}
	}

	protected void setQuestFloor(QuestInfo info){
		Dungeon dun = Dungeon.getInstance(context);
		// nextInt gives a floor from 3 to max_floor+2 before getSafeRange is applied with bounds 1
		// and max_floor.
		DungeonInfo dunInfo = dun.getDungeonInfo(info.dungeon_type);
		//クエストの目的地を決める。
		info.quest_floor = Lib.getSafeRange(Lib.rand_seed.nextInt(dunInfo.max_floor)+3, 1, dunInfo.max_floor);
		// 逆さまの塔では 10 の倍数の階を避ける
		if(info.dungeon_type == DungeonInfo.Type.inverse_tower && info.quest_floor%10 == 0){
			// A multiple of 10 is moved up by one, so 20 becomes 21, and is bounded again by
			// max_floor.
			info.quest_floor = Lib.getSafeRange(info.quest_floor+1, 1, dunInfo.max_floor);
		}
		
	}

}
