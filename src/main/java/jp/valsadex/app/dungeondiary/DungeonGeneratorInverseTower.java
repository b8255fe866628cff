/*
 * Takes the table-built map and works only on floors whose number, counting from one, is a
 * multiple of NO_LADDER_FLOOR, i.e. the 10th, 20th and so on. On those floors row 0 is filled with
 * block tiles, and MAX_HALL random cells lose their objects and become hall tiles.
 */
package jp.valsadex.app.dungeondiary;

public class DungeonGeneratorInverseTower extends DungeonBasic implements DungeonGenerator {
    private static final int MAX_HALL = 20;
    public static final int NO_LADDER_FLOOR = 10;

	public byte[][][][] generate(Quest quest, DungeonInfo info) {
        byte[][][][] map = generateByTable(quest, info);

        int max_width = info.max_width;
        int max_height= info.max_height;

        for (int floor=0; floor<info.max_floor; floor++) {
            if ((floor+1) % NO_LADDER_FLOOR != 0) {
                continue;
            }
            // y=0 の列をブロックで塞ぐ
            for (int x=0; x<max_width; x++) {
                map[floor][0][x][DungeonData.TYPE_PARTS] = (byte) DungeonData.PARTS.block.ordinal();
            }

            // ＨＡＬＬタイル
            for (int i=0; i<MAX_HALL; i++) {
                // Picks may repeat, so fewer than MAX_HALL distinct cells can end up as halls.
                int x = Lib.getRandNext(max_width);
                int y = 1 + Lib.getRandNext(max_height-2);
                DungeonData.removeObject(map, floor, x, y);
                DungeonData.setParts(map, floor, x, y, DungeonData.PARTS.hall);
            }
        }

		return map;
	}
}
