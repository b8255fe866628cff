/*
 * Builds every floor from the inherited init map, then randomizes its interior floor tiles. One
 * such tile in PAR_BLOCK becomes water or rock at even odds, and each also draws an item or a
 * monster from that floor's tables. An object is stored only when the drawn id is non-zero and the
 * tile did not become rock. Top and bottom rows, and tiles that init made other than floor, keep
 * their tile kind.
 */
package jp.valsadex.app.dungeondiary;

public class DungeonGeneratorBorder extends DungeonBasic implements DungeonGenerator {
	/**
	 * Denominator for the obstacle roll: nextInt(10) hits 0 one time in ten.
	 */
	private static final int PAR_BLOCK = 10;

	public byte[][][][] generate(Quest quest, DungeonInfo info) {
		int max_floor = info.max_floor;
		int max_width = info.max_width;
		int max_height = info.max_height;

		byte[][][][] map = init(quest, info);
		for (int floor=0; floor<max_floor; floor++) {
            TableData item_table = DungeonTable.getItemTable(quest.info.dungeon_type, floor);
            TableData monster_table = DungeonTable.getMonsterTable(quest.info.dungeon_type, floor);

			for (int y=0; y<max_height; y++) {
				DungeonData.PARTS parts = DungeonData.PARTS.floor;
				DungeonData.OBJTYPE objtype = DungeonData.OBJTYPE.none;
                int obj_id = 0;
                String line = "";
				for (int x=0; x<max_width; x++) {
					parts = DungeonData.PARTS.values()[map[floor][y][x][DungeonData.TYPE_PARTS]];
					objtype = DungeonData.OBJTYPE.none;
                    obj_id = 0;
					// 最上段と最下段以外の床タイルだけを加工する
					if (y != 0 && y != max_height-1 && parts == DungeonData.PARTS.floor) {
						int rand = Lib.rand_seed.nextInt(PAR_BLOCK);
						if (rand == 0) {
							parts = DungeonData.PARTS.water;
							if (Lib.rand_seed.nextBoolean()) {
								parts = DungeonData.PARTS.rock;
							}
						}

						// アイテムかモンスターを選ぶ
						if (Lib.rand_seed.nextBoolean()) {
							objtype = DungeonData.OBJTYPE.item;
							obj_id = item_table.getRandomId();
						} else {
							objtype = DungeonData.OBJTYPE.monster;
							obj_id = monster_table.getRandomId();
						}
					}

					map[floor][y][x][DungeonData.TYPE_PARTS] = (byte)parts.ordinal();
					// Collects the row's tile ordinals for the debug log only.
					line += map[floor][y][x][DungeonData.TYPE_PARTS];
					if (obj_id != 0) {
						if (parts != DungeonData.PARTS.rock) {
							map[floor][y][x][DungeonData.TYPE_OBJTYPE] = (byte)objtype.ordinal();
							map[floor][y][x][DungeonData.TYPE_OBJID] = (byte)obj_id;
						}
					}
				}
				if (Lib.rand_seed.nextBoolean()) {
					parts = DungeonData.PARTS.rock;
				}
				Lib.Logd("map", line);
			}
		}
		return map;
	}
}
