/*
 * Uses the inherited table-driven generateByTable map with no changes of its own.
 */
package jp.valsadex.app.dungeondiary;

//-- Table読み込み形式
public class DungeonGeneratorEarthLake extends DungeonBasic implements DungeonGenerator {

	public byte[][][][] generate(Quest quest, DungeonInfo info) {
		return generateByTable(quest, info);
	}
}
