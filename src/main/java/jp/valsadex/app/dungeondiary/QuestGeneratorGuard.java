/*
 * Escort quest kind. init picks the dungeon and floor, creates one client from the monster table,
 * and sets a treasure-box item plus gold reward and price. generate scatters monsters on every
 * floor. The quest counts as completed once flag_clear is set while every client still has hp
 * above 0. Any client reaching 0 hp means failure, which is optionally written to the game log.
 * The static addNewClient builds the client and copies its name, name id and magic type into the
 * quest info.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import java.util.ArrayList;

public class QuestGeneratorGuard extends QuestGeneratorBasic implements QuestGenerator {

	public QuestGeneratorGuard( Context con) {
		super(con,R.string.quest_guard, R.string.quest_success_guard,R.string.quest_success_complete_guard,R.string.quest_failure_complete_guard);
		}
	
	@Override
	public String getQuestTypeName(){
		return name;
	}

	@Override
	public String getQuestSuccessString(Quest quest, boolean isCompleted) {
		// Format arguments, in order: client name, then quest floor.
		return String.format(
				super.getFormatSuccess(isCompleted),
				quest.info.person_name,
				quest.info.quest_floor);
	}

	@Override
	public String getQuestFailureString(Quest quest) {
		return String.format(
				super.getFormatFailure(),
				quest.info.person_name,
				quest.info.quest_floor);
	}
	
	/**
	 * Passes -1 and healing, which the overload below treats as "choose at random".
	 */
	public static CharacterStatus addNewClient(Context con,QuestInfo info){
		
		return addNewClient(con, info, -1, Magic.Type.healing);
	}
	
	/** お客さんの追加処理 */
	public static CharacterStatus addNewClient(Context con,QuestInfo info,int name_id, Magic.Type magic_type ){
		int maxlevel_dungeon = info.dungeon_type.ordinal();

		// The client is monster CLIENT_ID - 1 plus the dungeon ordinal. For example, ordinal 2
		// gives 100.
		CharacterStatus s = G.monster.getNewMonsterStatus(Monster.CLIENT_ID+maxlevel_dungeon-1);
		
		// Replaces any earlier client list with a list holding just this one client.
		info.listPerson = new ArrayList<CharacterStatus>();
		info.listPerson.add(s);
		String [] array = con.getResources().getStringArray(R.array.client_name);
		if(name_id == -1) 
			name_id = Lib.rand_seed.nextInt(array.length);
		array = con.getResources().getStringArray(R.array.magic_name_client);
		if(magic_type == Magic.Type.healing) 
			magic_type = Magic.Type.values()[Lib.rand_seed.nextInt(array.length-1)];
		s.name_id = name_id;
		// Reloads the client names, because array now holds the magic names.
		s.name=con.getResources().getStringArray(R.array.client_name)[name_id];
		s.magic_type = magic_type;
		
		info.person_name = s.name;
		info.name_id = name_id;
		info.magic_type = magic_type;
		
		return s;
	}
	
	public void init(QuestInfo info){
		setDungeonType( info);
		setQuestFloor( info);
		// Read after setDungeonType so it reflects the chosen dungeon.
		int maxlevel_dungeon = info.dungeon_type.ordinal();

		CharacterStatus s = addNewClient(context, info);
		
		info.reward_item = ItemInfo.code.TREASURE_BOX.ordinal();
		Item itemTable = Item.getInstance();
		info.reward_item_name = itemTable.getItem(info.reward_item).name;
		// Reward is the dungeon ordinal times the client's gold, so ordinal 0 gives 0. For ordinal
		// 3 and gold 250, reward is 750.
		info.reward = maxlevel_dungeon * s.gold;
		// Price is one eighth of the reward, rounded down to a multiple of 10: 750/8 = 93, which
		// becomes 90.
		info.price = info.reward / 8;
		info.price -= info.price%10;
		info.message = getQuestCollectMessage(info);
	}

	private String getQuestCollectMessage(QuestInfo info){
	    String format = Lib.getRandomText(context, R.array.quest_guard_format);
	    Dungeon dun = Dungeon.getInstance(context);
	    // Format arguments, in order: girl name, client name, dungeon name, quest floor.
	    return String.format(format, G.girl.getName(), info.person_name, dun.getDungeonInfo(info.dungeon_type).name, info.quest_floor);
	}

	@Override
	public void generate(Quest q, DungeonData data) {
		// One placement attempt per row on each floor. Attempts can fail, so each floor gets at
		// most max_height monsters.
		for( int floor = 0; floor < data.max_floor; floor++) {
			for( int y=0;y<data.max_height;y++){
				setMonsterRandom(q, data, floor);
			}
		}
	}

	private boolean isDead(Quest q){
		for( CharacterStatus s: q.info.listPerson){
			if(s.hp == 0) return true;
		}
		return false;
	}
	
	@Override
	public boolean isCompleted(Quest q, DungeonData data) {
		// flag_clear is set outside these classes. Without it the quest is never complete.
		if( !q.info.flag_clear) return false;
		return !isDead(q);
	}

	@Override
	public boolean isFailed(Quest q, DungeonData data, boolean putLog) {
	    if( isDead(q) ){
	    	// With putLog false, callers can check for failure without writing to the log.
	    	if(putLog){
	    		G.log.setNextLogColor(Log.COLOR.FLOOR_INFO);
	    		G.log.AddLogFormatStrStr(R.string.log_format_quest_quard_failed, G.girl.getName(), q.info.person_name);
	    		G.log.AddLogQuestEnd(data);
	    	}
	    	return true;
	    }
		return false;
	}
	
	@Override
	public boolean isFailedCompleted(Quest q) {
	    if( isDead(q) ){
	    	return true;
	    }
	    // Also counts as failed once at least one dungeon run has been counted without clearing.
	    return (q.info.count_dungeon>0 && !q.info.flag_clear);
	}

	@Override
	public void completeQuest(Quest q, DungeonData data) {
	}
	
}
