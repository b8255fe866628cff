/*
 * Reshapes the table-built map into corridors, then dresses the last floor as a boss room. On each
 * floor the interior rows alternate: even rows open the cells at x=1 and x=width-2 to bare floor,
 * and odd rows block those cells and put traps two cells further in. Each of the last four floors
 * may then receive a slime on a movable tile. The boss floor gets a row of blocks with one floor
 * gap in the middle holding the boss, plus a row of magma just above it.
 */
package jp.valsadex.app.dungeondiary;

public class DungeonGeneratorMonstersCorridor extends DungeonBasic implements DungeonGenerator {
    /**
     * Chance in percent, for each candidate floor, of trying to place a slime.
     */
    private static final int PERCENT_EXIST_SLIME = 20;
    /**
     * Chance in percent that the boss becomes the slime; it applies only when no slime was placed
     * earlier.
     */
    private static final int PERCENT_EXIST_SLIME_BOSS = 5;
    /**
     * Number of floors before the last that also take part; 3 gives the last four floors, e.g.
     * indices 6 to 9 when max_floor is 10.
     */
    private static final int PERCENT_EXIST_SLIME_FLOOR_RANGE = 3;

	public byte[][][][] generate(Quest quest, DungeonInfo info) {
		byte[][][][] map = generateByTable(quest, info);

        // 床だけをぬく
        int min_x = 1;
        int max_x = info.max_width - 2;
        for (int floor=0; floor<info.max_floor; floor++) {
            for (int y=1; y<info.max_height-1; y++) {
                if (y%2 == 0) {
                    // ぬきみち
                    DungeonData.removeObject(map, floor, min_x, y);
                    DungeonData.setParts(map, floor, min_x, y, DungeonData.PARTS.floor);
                    DungeonData.removeObject(map, floor, max_x, y);
                    DungeonData.setParts(map, floor, max_x, y, DungeonData.PARTS.floor);
                } else {
                    DungeonData.removeObject(map, floor, min_x, y);
                    DungeonData.setParts(map, floor, min_x, y, DungeonData.PARTS.block);
                    DungeonData.removeObject(map, floor, max_x, y);
                    DungeonData.setParts(map, floor, max_x, y, DungeonData.PARTS.block);

                    // trap panel
                    DungeonData.setParts(map, floor, min_x+2, y, DungeonData.PARTS.trap);
                    DungeonData.setParts(map, floor, max_x-2, y, DungeonData.PARTS.trap);
                }
            }
        }

        // 最後の迷宮にスライムを配置
        int monster_grass_id = Monster.MONSTER_HICKEY_SLIME;
        boolean exist_slime = false;
        for (int floor=info.max_floor-1-PERCENT_EXIST_SLIME_FLOOR_RANGE; floor<=info.max_floor-1; floor++) {
                if (Lib.isRandomPercent(PERCENT_EXIST_SLIME)) {
                    // Up to 30 random picks; the first movable tile wins, and if none is movable
                    // the floor gets no slime.
                    for (int m=0; m<30; m++) {
                        int x = Lib.getRandNext(info.max_width);
                        int y = 1 + Lib.getRandNext(info.max_height-4); // -2はboss用に
                        DungeonData.PARTS parts = DungeonData.getParts(map, floor, x, y);
                        if (RuleBasic.isMove(parts)) {
                            DungeonData.removeObject(map, floor, x, y);
                            DungeonData.setMonster(map, floor, x, y, monster_grass_id);
                            exist_slime = true;
                            break;
                        }
                    }
                }
        }

        // ボス部屋を造成
        int boss_floor = info.max_floor - 1;

        // The boss row is filled with block tiles across its full width before its centre cell is
        // reopened below.
        int boss_y = info.max_height-2;
        for (int x=0; x<info.max_width; x++) {
            DungeonData.removeObject(map, boss_floor, x, boss_y);
            DungeonData.setParts(map, boss_floor, x, boss_y, DungeonData.PARTS.block);
        }

        // ボスの位置
        int remove_item_x = info.max_width/2;
        int remove_item_y = info.max_height-2;

        DungeonData.removeObject(map, boss_floor, remove_item_x, remove_item_y);
        DungeonData.setParts(map, boss_floor, remove_item_x, remove_item_y, DungeonData.PARTS.floor);

        int monster_grass = Monster.MONSTER_ALBINO_DOG;
        // The boss is the slime only on a successful roll and when no earlier floor received one;
        // otherwise it is the dog.
        if (Lib.isRandomPercent(PERCENT_EXIST_SLIME_BOSS) && !exist_slime) {
            monster_grass = monster_grass_id;
        }
        DungeonData.setMonster(map, boss_floor, remove_item_x, remove_item_y, monster_grass);

        // マグマ配置
        int magma_y = info.max_height-2 - 1;
        for (int x=0; x<info.max_width; x++) {
            DungeonData.removeObject(map, boss_floor, x, magma_y);
            DungeonData.setParts(map, boss_floor, x, magma_y, DungeonData.PARTS.magma);
        }

		return map;
	}
}
