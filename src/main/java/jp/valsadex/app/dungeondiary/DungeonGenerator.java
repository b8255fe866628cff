/*
 * Builds a dungeon's whole byte map, indexed [floor][y][x][type], for a quest.
 */
package jp.valsadex.app.dungeondiary;

public interface DungeonGenerator {
	public byte[][][][] generate(Quest quest, DungeonInfo info);
}
