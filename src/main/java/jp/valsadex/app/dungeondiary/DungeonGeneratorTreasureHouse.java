/*
 * Starts from the table-built map and wraps it in a temporary DungeonData so DungeonRoom can work
 * on it. It then pastes one random room on every floor, passing the mimic-zombie and fake-door
 * monster ids. Each of the last two floors then has a PERCENT_EXIST_SLIME chance of one slime,
 * placed on the first room_floor tile found in up to 30 random picks.
 */
package jp.valsadex.app.dungeondiary;

public class DungeonGeneratorTreasureHouse extends DungeonBasic implements DungeonGenerator {
    private static final int PERCENT_EXIST_SLIME = 20;
    /**
     * A value of 1 makes the slime pass cover the last floor and the one before it.
     */
    private static final int PERCENT_EXIST_SLIME_FLOOR_RANGE = 1;

	public byte[][][][] generate(Quest quest, DungeonInfo info) {
        byte[][][][] map = generateByTable(quest, info);

        DungeonData gen_tmp = new DungeonData();
        gen_tmp.setInfo(info);
        // Shares the same array, so whatever DungeonRoom writes through gen_tmp ends up in map.
        gen_tmp.parts = map;

        for (int floor=0; floor<info.max_floor; floor++) {
            // 部屋
            DungeonRoom room = new DungeonRoom(gen_tmp);
            room.makeRandomFloor();
            room.pasteRoom(floor, Monster.MONSTER_MIMIC_ZOMBIE, Monster.MONSTER_FAKE_DOOR);
        }

        // 最後の迷宮の部屋にスライムを配置
        int monster_grass_id = Monster.MONSTER_HICKEY_SLIME;
        int last_floor = info.max_floor - 1;
        for (int floor=last_floor-PERCENT_EXIST_SLIME_FLOOR_RANGE; floor<=last_floor; floor++) {
            if (Lib.isRandomPercent(PERCENT_EXIST_SLIME)) {
                for (int m=0; m<30; m++) {
                    int x = Lib.getRandNext(info.max_width);
                    int y = 1 + Lib.getRandNext(info.max_height-4); // -2はboss用に
                    DungeonData.PARTS parts = DungeonData.getParts(map, floor, x, y);
                    if (parts == DungeonData.PARTS.room_floor) {
                        if (RuleBasic.isMove(parts)) {
                            DungeonData.removeObject(map, floor, x, y);
                            DungeonData.setMonster(map, floor, x, y, monster_grass_id);
                            break;
                        }
                    }
                }
            }
        }

		return map;
	}
}
