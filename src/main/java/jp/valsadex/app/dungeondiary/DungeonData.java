/*
 * Holds the live state of a dungeon run: a byte map of every floor, indexed [floor][y][x][type],
 * plus the player's position, facing, current floor and finish and battle flags, on top of the
 * layout settings inherited from DungeonInfo. Each cell carries four bytes, picked by the TYPE_
 * constants: tile kind, object kind, object id and walk count. Static accessors work on any map
 * array, and generators call them on maps they are still building. Instance overloads forward to
 * the static ones with this map, often at the current floor and position. startQuest puts the
 * player on floor 0, and nextFloor advances one floor until max_floor is reached; both go through
 * startFloor.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.graphics.Point;
import android.widget.ListView;

import java.util.ArrayList;

class DungeonData extends DungeonInfo {
	/**
	 * Indexes into each cell's last dimension; TYPE_MAX is that dimension's length.
	 */
	public static final int TYPE_PARTS = 0;
	public static final int TYPE_OBJTYPE = 1;
	public static final int TYPE_OBJID = 2;
	public static final int TYPE_WALKCOUNT = 3;
	public static final int TYPE_MAX = 4;

	/**
	 * Tiles are stored as their ordinal in a byte, so reordering these constants changes the
	 * meaning of existing maps.
	 */
	enum PARTS {
		floor,
		spring,
		trap,			// ワナ
		hall,
		water,
		magma,
		rock,
		keydoor,
		block,
		room_floor,
		ladder_down,
		switch_point_a,
		switch_point_b,
		power_floor,
		keydoor_treasure_house,
		max,
	}

	enum OBJTYPE {
		none,
		item,
		monster,
		shine,
		max,
	}

	enum DIR {
		forward,	// まえ
		left,		// 左
		right,	// 右
		back,		// 後ろ
		max,
	}

    Point pos = new Point();        // 主体の位置
    DIR dir = DIR.forward;
    int current_floor;
    boolean flag_finished = false;
    boolean flag_battle = false;

    byte[][][][] parts; // [floor][y][x][type] = TYPE_MAX

    boolean isBattling() {
        return flag_battle;
    }

    boolean isFinished() {
        return flag_finished;
    }

    /**
     * Copies every DungeonInfo field except generator.
     */
    void setInfo(DungeonInfo src) {
        type = src.type;
        name = src.name;
        max_floor = src.max_floor;
        flag_shine = src.flag_shine;
        shine_start = src.shine_start;
        light = src.light;
        max_width = src.max_width;
        max_height = src.max_height;
        max_spring = src.max_spring;
    }

    /**
     * Keeps x. It puts y on the top row facing forward, or for inverse_tower on the bottom row
     * facing back, and resets the charm count.
     */
    void startFloor() {
        dir = DIR.forward;

        int y_pos = 0;
        if (this.type == Type.inverse_tower) {
            y_pos = this.max_height-1;
            dir = DIR.back;
        }
        pos.set(pos.x, y_pos);

        CharmPet.resetCharmCount();
    }

    void startQuest() {
        // The start column is drawn at random; startFloor keeps x, so later floors begin in the
        // same column.
        pos.x = Lib.rand_seed.nextInt(this.max_width);

        startFloor();
        current_floor = 0;
    }

    boolean isExistNextFloor() {
        return (current_floor + 1 < this.max_floor);
    }

    /**
     * Past the last floor it steps back so current_floor stays a valid index, sets flag_finished
     * and returns false; e.g. with max_floor 3, a call at floor 2 leaves it at 2.
     */
    boolean nextFloor() {
        current_floor++;
        if (current_floor >= this.max_floor) {
            current_floor--;
            flag_finished = true;
            return false;
        }
        startFloor();
        return true;
    }

    /**
     * Makes one list entry per row of the global dungeon's current floor; the entries are the
     * map's own row arrays, so later map edits show in the list.
     */
    static ArrayList<byte[][]> getNewDungeonMap() {
        ArrayList<byte[][]> dataList = new ArrayList<byte[][]>();
        DungeonData dungeon = G.dungeonData;
        for (int y = 0; y < dungeon.max_height; y++) {
            dataList.add(dungeon.parts[dungeon.current_floor][y]);
        }
        return dataList;
    }

    static DungeonArrayAdapter setListAdapter(Activity activity, int view_id) {
        ArrayList<byte[][]> dataList = getNewDungeonMap();
        ListView lv = (ListView) activity.findViewById(view_id);

        DungeonArrayAdapter adapter = new DungeonArrayAdapter(activity, R.layout.list_dungeonmap, dataList);
        lv.setAdapter(adapter);
        return adapter;
    }

    /**
     * Clears only the object bytes; the tile kind stays.
     */
    static void removeObject(byte[][][][] parts, int floor, int x, int y) {
        parts[floor][y][x][DungeonData.TYPE_OBJTYPE] = (byte) OBJTYPE.none.ordinal();
        parts[floor][y][x][DungeonData.TYPE_OBJID] = 0;
    }

    void removeObject(int floor, int x, int y) {
        removeObject(parts, floor, x, y);
    }
    void removeObject() {
        removeObject(this.current_floor, this.pos.x, this.pos.y);
    }

    static PARTS getParts(byte[][][][] parts, int floor, int x, int y) {
        // Decodes the stored ordinal; a byte outside PARTS' range throws.
        return PARTS.values()[parts[floor][y][x][DungeonData.TYPE_PARTS]];
    }
    PARTS getParts(int floor, int x, int y) {
        return getParts(this.parts, floor, x, y);
    }

    static void setParts(byte[][][][] parts, int floor, int x, int y, PARTS dst) {
        parts[floor][y][x][DungeonData.TYPE_PARTS] = (byte) dst.ordinal();
    }
    void setParts(PARTS dst) {
        setParts(parts, current_floor, pos.x, pos.y, dst);
    }
    void setParts(int floor, int x, int y, PARTS dst) {
        setParts(parts, floor, x, y, dst);
    }

    /**
     * Writes the tile of the cell ahead in the facing direction, with coordinates from RuleBasic;
     * any object there is left as it is.
     */
    void setPartsCurrentDir(PARTS dst) {
        int offset_x = RuleBasic.getX(this, RuleBasic.getDirToOffsetX(dir));
        int offset_y = RuleBasic.getY(this, RuleBasic.getDirToOffsetY(dir));
        parts[current_floor][offset_y][offset_x][DungeonData.TYPE_PARTS] = (byte) dst.ordinal();
    }

    /**
     * Ids pass through a byte cast when set, so only 0 to 127 read back unchanged.
     */
    static int getObjectId(byte[][][][] parts, int floor, int x, int y) {
        return parts[floor][y][x][DungeonData.TYPE_OBJID];
    }
    int getObjectId(int floor, int x, int y) {
        return getObjectId(this.parts, floor, x, y);
    }

    OBJTYPE getObjectType(int floor, int x, int y) {
        return OBJTYPE.values()[parts[floor][y][x][DungeonData.TYPE_OBJTYPE]];
    }

    static void setItem(byte[][][][] parts, int floor, int x, int y, int item_id) {
        parts[floor][y][x][DungeonData.TYPE_OBJTYPE] = (byte) OBJTYPE.item.ordinal();
        parts[floor][y][x][DungeonData.TYPE_OBJID] = (byte) item_id;
    }
    void setItem(int floor, int x, int y, int item_id) {
        setItem(parts, floor, x, y, item_id);
    }
    void setItem(int item_id) {
        setItem(parts, this.current_floor, this.pos.x, this.pos.y, item_id);
    }

    static void setMonster(byte[][][][] parts, int floor, int x, int y, int monster_id) {
        parts[floor][y][x][DungeonData.TYPE_OBJTYPE] = (byte)OBJTYPE.monster.ordinal();
        parts[floor][y][x][DungeonData.TYPE_OBJID] = (byte) monster_id;
    }
    void setMonster(int floor, int x, int y, int monster_id) {
        setMonster(parts, floor, x, y, monster_id);
    }
    void setMonster(int monster_id) {
        setMonster(current_floor, pos.x, pos.y, monster_id);
    }

    /**
     * Counts down only when off row 0 and above zero. It returns the new count, or the old one
     * when nothing changed; e.g. 3 at y=2 stores and returns 2.
     */
    int decrementWalkCounter() {
        int count = getWalkCount();
        if ((pos.y > 0) && (count > 0)) {
            setWalkCount(--count);
        }
        return count;
    }

    /**
     * No upper limit here; the value is stored through setWalkCount's byte cast.
     */
    int incrementWalkCounter() {
        int count = getWalkCount();
        count++;
        setWalkCount(count);
        return count;
    }

    /**
     * Returns 0 when the current floor, x or y is at or past its maximum.
     */
    int getWalkCount(int x, int y) {
        if ((current_floor < this.max_floor)
            && (x < this.max_width)
            && (y < this.max_height)
        ) {
            return parts[current_floor][y][x][DungeonData.TYPE_WALKCOUNT];
        }
        return 0;
    }

    int getWalkCount() {
        if (current_floor < this.max_floor) {
            return parts[current_floor][pos.y][pos.x][DungeonData.TYPE_WALKCOUNT];
        }
        return 0;
    }

    void setWalkCount(int count) {
        if (current_floor < this.max_floor) {
            parts[current_floor][pos.y][pos.x][DungeonData.TYPE_WALKCOUNT] = (byte) count;
        }
    }

    /**
     * Wraps horizontally: anything at or past max_width becomes 0, and anything below 0 becomes
     * max_width-1; e.g. at width 5, x 4 plus 1 gives 0 and x 0 minus 1 gives 4.
     */
    int getSafeX(int x, int addX) {
        x += addX;
        if (x >= this.max_width) {
            x = 0;
        } else if (x < 0) {
            x = this.max_width - 1;
        }

        return x;
    }

    /**
     * Tests for the floor's exit row: row 0 for inverse_tower, which starts at the bottom, and the
     * last row otherwise, e.g. y 9 when max_height is 10.
     */
    boolean isFloorBottom() {
        switch (this.type) {
            case inverse_tower:
                if (pos.y == 0) {
                    return true;
                }
                break;
            default:
                if (pos.y + 1 >= this.max_height) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * When debug logging is on, logs each row as three blocks of two-digit hex values: tile,
     * object type and object id, with -- for floor, none and 0.
     */
    void putDungeonForDebug(int floor) {
        if (Lib.isDebugLog()) {
            Lib.Logd("putDungeon", "------------------------------------------------------");
            for (int y=0; y<max_height; y++) {
                int parts_type = 0;
                String line = "";
                for (int x=0; x<max_width; x++) {
                    parts_type = getParts(floor, x, y).ordinal();
                    if (parts_type == PARTS.floor.ordinal()) {
                        line += "--:";
                    } else {
                        line += String.format("%02x:", parts_type);
                    }
                }

                line += "  ";
                for (int x=0; x<max_width; x++) {
                    parts_type = getObjectType(floor, x, y).ordinal();
                    if (parts_type == OBJTYPE.none.ordinal()) {
                        line += "--:";
                    } else {
                        line += String.format("%02x:", parts_type);
                    }
                }

                line += "  ";
                for (int x=0; x<max_width; x++) {
                    parts_type = getObjectId(floor, x, y);
                    if (parts_type == 0) {
                        line += "--:";
                    } else {
                        line += String.format("%02x:", parts_type);
                    }
                }

                Lib.Logd("putDungeon", String.format("floor:%3d y:%03d %s", floor, y, line));
            }
        }
    }
}
