/*
 * Builds and repairs the byte grid for a dungeon, indexed [floor][y][x], where each cell has 4
 * bytes: part type, object type, object id, and a fourth byte. init() makes a zeroed grid, puts
 * down-ladders on one edge row of every floor but the last, and scatters springs.
 * generateByTable() fills the inner rows from per-floor random tables, places items or monsters,
 * then adds treasure boxes. checkDeadEnd() works on a DungeonData afterwards, walking rows top to
 * bottom and carving floor so that each row pair has a passable column linked to the row pair
 * above. The static lists listSpace and listSpaceOld carry that state between rows.
 */
package jp.valsadex.app.dungeondiary;

import java.util.ArrayList;

public class DungeonBasic {

	private static final int TREASURE_FLOOR_RATE = 5;
	private static final int TREASURE_SET_TRY = 10;

	/**
	 * Columns where the current row and the one below are both passable. listSpaceOld holds the
	 * same for the previous row.
	 */
	static ArrayList<Integer> listSpace = new ArrayList<Integer>();
	static ArrayList<Integer> listSpaceOld = new ArrayList<Integer>();

	/**
	 * Zeroes all 4 bytes of every cell. The size arguments must not exceed the array, which is
	 * indexed [floor][y][x].
	 */
	public static byte[][][][] clearData(byte[][][][] arrayData, int max_floor, int max_width, int max_height) {
		int i, x, y, loop2;
		for (i = 0; i < max_floor; i++) {
			for (x = 0; x < max_width; x++) {
				for (y = 0; y < max_height; y++) {
					for (loop2 = 0; loop2 < 4; loop2++) {
						arrayData[i][y][x][loop2] = 0;
					}
				}
			}
		}

		return arrayData;
	}

	public static byte[][][][] init(Quest quest, DungeonInfo param) {
		byte[][][][] dungeon_info;
		dungeon_info = new byte[param.max_floor][param.max_height][param.max_width][4];

		clearData(dungeon_info, param.max_floor, param.max_width, param.max_height);

		setLadderDown(dungeon_info, param);

		setSpring(dungeon_info, param);

		return dungeon_info;
	}

	/**
	 * Puts ladder_down across the bottom row of every floor except the last.
	 */
	public static void setLadderDown(byte[][][][] arrayData, int max_floor, int max_width, int max_height) {
		for (int loop1 = 0; loop1 < max_floor - 1; loop1++) {
			for (int loop2 = 0; loop2 < max_width; loop2++) {
				arrayData[loop1][max_height - 1][loop2][0] = (byte) DungeonData.PARTS.ladder_down.ordinal();
			}
		}
	}

	public static void setLadderDown(byte[][][][] arrayData, DungeonInfo param) {
		int y;
		y = param.max_height - 1;
		// The inverse tower has its ladders on the top row instead.
		if (param.type == DungeonInfo.Type.inverse_tower) {
			y = 0;
		}

		for (int loop1 = 0; loop1 < param.max_floor - 1; loop1++) {
			for (int loop2 = 0; loop2 < param.max_width; loop2++) {
				arrayData[loop1][y][loop2][0] = (byte) DungeonData.PARTS.ladder_down.ordinal();
			}
		}
	}

	public static void setSpring(byte[][][][] arrayData, DungeonInfo param) {
		int y;

		for (int loop1 = 0; loop1 < param.max_floor; loop1++) {
			for (int loop2 = 0; loop2 < param.max_spring; loop2++) {
				// Rows are picked from 1 to max_height - 2, so max_height must be at least 3. Only
				// a floor cell becomes a spring, and repeated picks can hit the same cell, so a
				// floor may get fewer than max_spring springs.
				int x = Lib.rand_seed.nextInt(param.max_width);
				y = Lib.rand_seed.nextInt((param.max_height-2)) + 1;
				if (arrayData[loop1][y][x][0] == DungeonData.PARTS.floor.ordinal()) {
					arrayData[loop1][y][x][0] = (byte) DungeonData.PARTS.spring.ordinal();
				}
			}
		}

	}


	public byte[][][][] generateByTable(Quest quest, DungeonInfo param) {
		int max_floor = param.max_floor;
		int max_width = param.max_width;
		int max_height = param.max_height;
		int floor, x, y;

		byte[][][][] dungeon_info;
		dungeon_info = init(quest, param);

		for (floor = 0; floor < max_floor; floor++) {
			TableData table = DungeonTable.getPartsTable(param.type, floor);
			TableData table_item = DungeonTable.getItemTable(param.type, floor);
			TableData table_monster = DungeonTable.getMonsterTable(param.type, floor);
			for (x = 0; x < max_width; x++) {
				// Only inner rows take table parts; the top and bottom rows keep what init() put
				// there.
				for (y = 1; y < (max_height - 1); y++) {
					byte part = (byte) table.getRandomId();
					// Springs placed by init() are kept, and the spring id is then tested for
					// objects.
					if (dungeon_info[floor][y][x][0] == DungeonData.PARTS.spring.ordinal()) {
						part = dungeon_info[floor][y][x][0];
					} else {
						dungeon_info[floor][y][x][0] = part;
					}

					if (RuleBasic.isPutObject(part)) {
						// A coin flip chooses an item or a monster table. An id of 0 from either
						// table means the cell stays empty.
						if (Lib.rand_seed.nextBoolean()) {
							int item_id = table_item.getRandomId();
							if (item_id != 0) {
								DungeonData.setItem(dungeon_info, floor, x, y, item_id);
							}
						}
						else {
							int item_id = table_monster.getRandomId();
							if (item_id != 0) {
								DungeonData.setMonster(dungeon_info, floor, x, y, item_id);
							}
						}
					}
				}
			}
		}

		setTreasure(param, dungeon_info);
		
		return dungeon_info;
	}

	static void setTreasure(DungeonInfo param, byte[][][][] dungeon_info) {
		if (param.type == DungeonInfo.Type.treasure_house) {
		}
		else {
			// One treasure box per 5 floors, rounded down: 12 floors give 2 boxes, and fewer than
			// 5 give none.
			int count = param.max_floor / TREASURE_FLOOR_RATE;
			int weight = 0;
			int i;
			for(i = 1; i <= param.max_floor; i++) {
				weight += i;
			}
			for (i = 0; i < count; i++) {
				// deeper floors get a larger weight
				int rand = Lib.getRandNext(weight);
				// Floor f is chosen with weight f + 1. With 4 floors, weight is 10: rand 0 gives
				// floor 0, 1-2 floor 1, 3-5 floor 2, and 6-9 fall through to floor 3.
				int floor = param.max_floor - 1;
				int w2 = 0;
				int n;
				for(n = 1; n < param.max_floor; n++) {
					w2 += n;
					if (rand < w2) {
						floor = n -1;
						break;
					}
				}
				// Up to 10 random inner cells are tried. The box goes only on an empty floor,
				// water or magma cell, and setting tr to the limit ends the search, so a floor may
				// get no box.
				for (int tr = 0; tr < TREASURE_SET_TRY; tr++) {
					int x = Lib.getRandNext(param.max_width);
					int y = Lib.getRandNext(param.max_height-2) + 1;
					byte[] array = dungeon_info[floor][y][x];
					byte parts = array[0];
					byte objtype = array[1];
					switch (DungeonData.PARTS.values()[parts]) {
					case floor:
					case water:
					case magma:
						if (objtype == DungeonData.OBJTYPE.none.ordinal()) {
							DungeonData.setItem(dungeon_info, floor, x, y, ItemInfo.code.TREASURE_BOX.ordinal());
							tr = TREASURE_SET_TRY;
						}
						break;
					default:
						break;
					}
				}
			}
		}

	}
	

	static void checkDeadEnd(Quest quest, DungeonData data) {
		// Switch-control quests and treasure houses are left as generated.
		if (quest.type == Quest.Type.switch_control) {
			return;
		}
		else {
			switch (data.type) {
			case treasure_house:
				return;
			default:
				break;
			}
		}
		
		listSpaceOld.clear();
		listSpace.clear();
		
		
		int floor, y, x;
		for (floor = 0; floor < data.max_floor; floor++) {
			data.putDungeonForDebug(floor);
			if (data.type == DungeonInfo.Type.inverse_tower) {
				y = 1;
			}
			else {
				y = 0;
			}
			
			// The last three floors of a monster corridor are not checked.
			if (data.type == DungeonInfo.Type.monster_corridor &&
					floor >= (data.max_floor - 3)) {
				continue;
			}
			
			// Each row y is paired with row y + 1, so pairs run from the start row to max_height -
			// 2. The lists are not cleared between floors, so a floor's first row is compared with
			// the previous floor's last row.
			for (; y < data.max_height - 2; y++) {
				listSpaceOld.clear();
				listSpaceOld.addAll(listSpace);
				listSpace.clear();
				for (x = 0; x < data.max_width; x++) {
					if (RuleBasic.isMoveForMakeDungeon(data.type, data.getParts(floor, x, y)) &&
							RuleBasic.isMoveForMakeDungeon(data.type, data.getParts(floor, x, y+1))) {
						listSpace.add(x);
					}
				}
				// If no column is passable in both rows, a random column is set to floor in both
				// to make a way down.
				if (listSpace.size() == 0) {
					int rand_x = Lib.rand_seed.nextInt(data.max_width);
					data.setParts(floor, rand_x, y, DungeonData.PARTS.floor);
					data.setParts(floor, rand_x, y+1, DungeonData.PARTS.floor);
					listSpace.add(rand_x);
					Lib.Logd("checkDeadEnd", String.format("prope: (%d,%d) **********", rand_x, y));

				}
				
				if (listSpaceOld.size() > 0) {
					isRootCheck(data, floor, y, listSpaceOld, listSpace);
				}
			}
		}
		
	}


	/**
	 * Links the current row's passable columns to the previous row's. First it looks for a column
	 * shared by both lists. Then it walks left and right along row y from each column, wrapping
	 * through getSafeX, until blocked or back at the start. If that fails, it carves right from
	 * one random column. Any exception counts as linked.
	 */
	private static boolean isRootCheck(DungeonData data, int floor, int y, ArrayList<Integer> listSpaceOld, ArrayList<Integer> listSpace) {
		int x_start, x_check;
		try {
			for (Integer integer: listSpace) {
				if (listSpaceOld.contains(integer)) {
					return true;
				}
			}
			
			for (Integer integer: listSpace) {
				x_start = integer;
				x_check = x_start;
				while(true) {
					x_check = data.getSafeX(x_check, +1);
					if (x_check == x_start) {
						break;
					}
					
					if (!RuleBasic.isMoveForMakeDungeon(data.type, data.getParts(floor, x_check, y))) {
						break;
					}
					if (listSpaceOld.contains(x_check)) {
						return true;
					}
				}

				x_check = x_start; 
				while(true) {
					x_check = data.getSafeX(x_check, -1);
					if (x_check == x_start) {
						break;
					}
					
					if (!RuleBasic.isMoveForMakeDungeon(data.type, data.getParts(floor, x_check, y))) {
						break;
					}
					if (listSpaceOld.contains(x_check)) {
						return true;
					}
				}
			}
				
			// no connection found: open up the row to the right of a random space
			x_start = listSpace.get(Lib.rand_seed.nextInt(listSpace.size()));
			// Every blocked cell met going right becomes floor until a passable column in the old
			// list is reached or the walk wraps. For example, with width 8, old {2}, new {5} and
			// cells 6, 7, 0, 1 blocked, those four become floor before reaching column 2.
			x_check = x_start; 
			while(true) {
				x_check = data.getSafeX(x_check, +1);
				if (x_check == x_start) {
					break;
				}
				
				if (RuleBasic.isMoveForMakeDungeon(data.type, data.getParts(floor, x_check, y))) {
					if (listSpaceOld.contains(x_check)) {
						return true;
					}
				}
				else {
					data.setParts(floor, x_check, y, DungeonData.PARTS.floor);
					Lib.Logd("isRootCheck", String.format("prope: (%d,%d) @@@@@@@@@@@@@@", x_check, y));
				}
			}
	
		}
		catch (Exception e) {
			return true;
		}

		return true;
	}


}
