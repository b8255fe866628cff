/*
 * Holds the record of one automatic quest run. AutoSetting.autoQuestPutResult reads it field by
 * field to build a CSV row and a log line.
 */
package jp.valsadex.app.dungeondiary;

import java.util.ArrayList;

class AutoQuestInfo {;
	String dungeon_name;
	String quest_name;

	int gold;
	int last_floor;
	int max_floor;
	int quest_param = 0;

	boolean successed = false;

	/**
	 * Item ids, turned into names through G.item when results are written.
	 */
	ArrayList<Integer> getItemList = new ArrayList<Integer>();

	CharacterStatus status = new CharacterStatus();

	DungeonInfo.Type dungeon_type;
	Quest.Type quest_type;

	String quest_desc = "";

	String last_battle_monster_name = "";

}
