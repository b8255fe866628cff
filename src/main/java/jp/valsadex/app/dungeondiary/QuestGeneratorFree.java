/*
 * A quest kind with no target. init sets no reward item and builds a random message naming the
 * girl and the dungeon. generate places nothing, and the status checks always return false, so
 * this quest never completes or fails through them. Its strings are the base formats with no
 * placeholders filled in.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

public class QuestGeneratorFree extends QuestGeneratorBasic implements QuestGenerator {

	public QuestGeneratorFree( Context con) {
		super(con,R.string.quest_free,R.string.quest_success_free,R.string.quest_success_complete_free,R.string.quest_failure_complete_free);
		}

	@Override
	public String getQuestTypeName(){
		return name;
	}
	

	@Override
	public String getQuestSuccessString(Quest quest, boolean isCompleted) {
		return super.getFormatSuccess(isCompleted);
		}

	@Override
	public String getQuestFailureString(Quest quest) {
		return super.getFormatFailure();
	}

	@Override
	public void init(QuestInfo info){
		// The NONE ordinal is the value QuestCompletedActivity reads as "no reward item".
		info.reward_item = ItemInfo.code.NONE.ordinal();
		Item itemTable = Item.getInstance();
		info.reward_item_name = itemTable.getItem(info.reward_item).name;
		// Uses whatever dungeon_type info already holds, since this init does not call
		// setDungeonType.
		info.message = getQuestCollectMessage(info);
	}

	private String getQuestCollectMessage(QuestInfo info){
	    // The first format argument is the girl's name and the second is the dungeon name.
	    String format = Lib.getRandomText(context, R.array.quest_free_format);
	    Dungeon dun = Dungeon.getInstance(context);
	    return String.format(format, G.girl.getName(), dun.getDungeonInfo(info.dungeon_type).name);
	}

	public void generate(Quest q, DungeonData data) {
		//nothing
	}

	public boolean isCompleted(Quest q, DungeonData data) {

		return false;
	}

	public boolean isFailed(Quest q, DungeonData data, boolean putLog) {
		return false;
	}

	public boolean isFailedCompleted(Quest q) {
		return false;
	}

	public void completeQuest(Quest q, DungeonData data) {
	}

}
