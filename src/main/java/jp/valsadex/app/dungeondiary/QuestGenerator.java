/*
 * Contract for one quest kind: set up its info, populate a dungeon, judge completion or failure,
 * and build its display strings.
 */
package jp.valsadex.app.dungeondiary;

public interface QuestGenerator {
	void init(QuestInfo info);

	void generate(Quest q, DungeonData data);

	boolean isCompleted(Quest q, DungeonData data);

	boolean isFailed(Quest q, DungeonData data, boolean putLog);

	boolean isFailedCompleted(Quest q);

	void completeQuest(Quest q, DungeonData data);

	String getQuestTypeName();

	String getQuestSuccessString(Quest quest, boolean isCompleted);

	String getQuestFailureString(Quest quest);
}
