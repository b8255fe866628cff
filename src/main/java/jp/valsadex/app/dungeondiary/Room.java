/*
 * Describes one rectangular room of a generated dungeon layer and places its contents. A room is
 * sized from its TYPE and is made a monster house with a 70% chance; only a monster house can get
 * a solid fill part from getRectParts. putTreasure puts treasure boxes, or the given monster in a
 * monster house, on fixed cells inside the room. putEntrance carves doors and stairs into edge
 * cells, or for WHMx8 lays out the whole room. Both treat x and y as the room's top-left offset in
 * the layer and share list_pos as scratch space.
 */
package jp.valsadex.app.dungeondiary;

import android.graphics.Point;

import java.util.ArrayList;

class Room {
	
	int x;
	int y;
	int width;
	int height;
	/**
	 * Indexed [row][column]: height rows of width cells each.
	 */
	byte [][] data;
	TYPE type;
	boolean flag_monster_house = false;
	/**
	 * Fill part of the room. It stays block unless getRectParts picks another part, and in that
	 * case putEntrance adds no openings.
	 */
	DungeonData.PARTS rect_parts = DungeonData.PARTS.block;
	
	/**
	 * Scratch list of room-relative cells, cleared and refilled by each placement call.
	 */
	private ArrayList<Point> list_pos = new ArrayList<Point>();
	
	enum TYPE{
		WH3x3,
		WH3x4,
		WH6x3,
		WH5x3,
		WH5x4,
		WHMx8,
		
		/**
		 * MAX marks a room built by the width/height constructor, which sets no layout type.
		 */
		MAX,
	}
	
	Room( int w, int h )
	{
		init( w, h );
	}
	
	Room( TYPE type, DungeonData data_obj )
	{
		// The 3 by 3 defaults are kept for any size a case does not set, so WH3x4 ends up 3 wide
		// and 4 high.
		int w = 3;
		int h = 3;
		
		switch ( type ) {
		case WH3x3: h = 3; w = 3;				break; //初期化状態
		case WH3x4:	h = 4;						break;
		case WH6x3:	h = 3; w = 6;				break;
		case WH5x3:	h = 3; w = 5;				break;
		case WH5x4:	h = 4; w = 5;				break;
		// WHMx8 spans the dungeon's max_width.
		case WHMx8:	w = data_obj.max_width; h = 8;	break;
		}
		
		init( w, h );
		
		this.type = type;
		// type must be set before getRectParts runs, because that method only gives a non-block
		// part to WH5x4.
		if ( flag_monster_house ) {
			rect_parts = getRectParts();
		}
	}
	
	private void init( int w, int h )
	{
		data = new byte[h][w];
		
		width = w;
		height = h;
		
		type = TYPE.MAX;
		
		//モンスターハウス確率設定
		if ( Lib.isRandomPercent(70) ) {
			flag_monster_house = true;
		}
	}
	
	//******************************************************************************
	//*   矩形パーツ取得
	//* @return
	//******************************************************************************
	public DungeonData.PARTS getRectParts()
	{
		DungeonData.PARTS ret = DungeonData.PARTS.block;
		
		// For WH5x4, three 50% rolls give block half the time, and each of rock, water, magma and
		// hall one time in eight; every other type stays block.
		switch ( type ) {
		case WH5x4:
			if ( Lib.isRandomPercent(50) ) {
				if ( Lib.isRandomPercent(50) ) {
					ret = Lib.isRandomPercent(50)?DungeonData.PARTS.rock:DungeonData.PARTS.water;
				} else {
					ret = Lib.isRandomPercent(50)?DungeonData.PARTS.magma:DungeonData.PARTS.hall;
				}
			}
			break;
		default:
			break;
		}
		
		return ret;
	}

	//******************************************************************************
	//*   宝物設置 
	//*
	//* @param layer_current
	//******************************************************************************
	public void putTreasure(DungeonData dungeon, int layer_current, int id_monster) 
	{
		//位置リスト作成
		list_pos.clear();
		
		switch ( type ) 
		{
		// default shares the WH3x3 case, so a MAX room gets one cell at (1,1).
		default:
		case WH3x3: list_pos.add( new Point(1, 1) );	break;
		case WH3x4: list_pos.add( new Point(1, 1+Lib.getRandNext(2)) );	break;
		case WH6x3:	list_pos.add( new Point(1, 1) ); list_pos.add( new Point(4, 1) );	break;
		case WH5x3:	list_pos.add( new Point(2, 1) );	break;
		case WH5x4:
			// WH5x4 gets either two cells on the second row or the single cell (2,2).
			if ( Lib.isRandomPercent(50) ) {
				list_pos.add( new Point(1, 1) );
				list_pos.add( new Point(3, 1) );
			} else {
				list_pos.add( new Point(2, 2) );	break;
			}
			break;
		case WHMx8:	list_pos.add( new Point(1, 1) );	break;
		}
		
		//位置リストに従ってブロックを設置
		for ( Point pos:list_pos ) {
			// Room offsets are added to the room origin, and only x passes through
			// DungeonRoom.getSafeX.
			int x = DungeonRoom.getSafeX(dungeon, this.x + pos.x);
			int y = this.y + pos.y;
			dungeon.removeObject(layer_current, x, y);
			// The cell is emptied first; a monster house then gets id_monster where other rooms
			// get a treasure box.
			if ( !flag_monster_house ) {
				dungeon.setItem(layer_current, x, y, ItemInfo.code.TREASURE_BOX.ordinal() );
			} else {
				dungeon.setMonster(layer_current, x, y, id_monster);
			}
		}
		
	}

	//******************************************************************************
	//*   階段とドアを置く
	//*
	//* @param layer_current
	//******************************************************************************
	public void putEntrance(DungeonData dungeon, int layer_current, int id_monster) 
	{
		//矩形パーツなら何もしない
		switch ( rect_parts ) {
		case rock:
		case water:
		case magma:
		case hall:
			return;
		default:
			break;
		}
		
		DungeonData.PARTS parts_floor = DungeonData.PARTS.room_floor;

		//------------------------------------------
		//  普通の部屋パーツ設定
		//------------------------------------------
		DungeonData.PARTS parts_door = DungeonData.PARTS.keydoor_treasure_house;
		// A monster house gets a plain key door half the time. Otherwise, when a monster id is
		// given, the door becomes floor so that a monster can stand in it. All other rooms keep
		// the treasure-house key door.
		if ( DungeonData.PARTS.keydoor_treasure_house == parts_door ) {
			if ( flag_monster_house ) {
				if ( Lib.isRandomPercent(50) ) {
					parts_door = DungeonData.PARTS.keydoor;
				} else if ( id_monster != 0 ) {
					parts_door = parts_floor;
				}
			}
		}
		
		//******************************************************************************
		//*  階段の種類 20%で通路階段になる
		//******************************************************************************
		DungeonData.PARTS parts_stairs = parts_door;
		// Every opening after the first uses parts_stairs, which is hall instead of the door part
		// 20% of the time.
		if ( Lib.isRandomPercent(20) ) {
			parts_stairs = DungeonData.PARTS.hall;
		}

		list_pos.clear();
		
		switch ( type ) 
		{
		default:
			break;
		case WH3x3:
			// Below layer 3, openings are always on the top and bottom rows. From layer 3 it is a
			// coin flip between that and left/right, and the order of the two sides decides which
			// one gets the door. WH3x4 and WH5x3 follow the same rule.
			if ( Lib.isRandomPercent(50) || layer_current < 3 ) {
				list_pos.add( new Point(1,0) );
				list_pos.add( new Point(1,2) );
			} else {
				if ( Lib.isRandomPercent(50) ) {
					list_pos.add( new Point(0,1) );
					list_pos.add( new Point(2,1) );
				} else {
					list_pos.add( new Point(2,1) );
					list_pos.add( new Point(0,1) );
				}
			}
			break;
		case WH3x4:
			if ( Lib.isRandomPercent(50) || layer_current < 3 ) {
				list_pos.add( new Point(1,0) );
				list_pos.add( new Point(1,3) );
			} else {
				if ( Lib.isRandomPercent(50) ) {
					list_pos.add( new Point(0,2) );
					list_pos.add( new Point(2,2) );
				} else {
					list_pos.add( new Point(2,2) );
					list_pos.add( new Point(0,2) );
				}
			}
			break;
		case WH5x3:
			if ( Lib.isRandomPercent(50) || layer_current < 3 ) {
				list_pos.add( new Point(2,0) );
				list_pos.add( new Point(1,2) );
				list_pos.add( new Point(3,2) );
			} else {
				if ( Lib.isRandomPercent(50) ) {
					list_pos.add( new Point(0,1) );
					list_pos.add( new Point(width-1,1) );
				} else {
					list_pos.add( new Point(width-1,1) );
					list_pos.add( new Point(0,1) );
				}
			}
			break;
		case WH5x4:
			// From layer 2 up, half of WH5x4 rooms get only the bottom opening. The rest also get
			// a top opening at x=3, and because it is listed first it takes the door part.
			if ( Lib.isRandomPercent(50) && layer_current >= 2 ) {
				list_pos.add( new Point(2,height-1) );
			} else {
				list_pos.add( new Point(3,0) );
				list_pos.add( new Point(2,height-1) );
			}
			break;

		case WH6x3:
			// One opening at a random column on the top row and one on the bottom row.
			list_pos.add( new Point(1 + Lib.getRandNext(width-2), 0) );
			list_pos.add( new Point(1 + Lib.getRandNext(width-2), 2) );
			break;
		case WHMx8:
		{
			// WHMx8 adds nothing to list_pos, so it writes every cell itself and the loop below
			// has no work.
			int random_x = Lib.getRandNext(width);
			for ( int y=0; y<height; y++ ) {
				for ( int x=0; x<width; x++ ) {
					int dx = DungeonRoom.getSafeX(dungeon, this.x + x);
					int dy = this.y + y;
					DungeonData.PARTS parts = DungeonData.PARTS.block;
					// The test uses the x value after getSafeX. Odd columns other than 0 and
					// width-1 become block and lose their object. Other cells stay block, except
					// on the last row, where they become hall, or water or magma one time in ten.
					// The column equal to random_x is left as block.
					if ( 0 != dx && width-1 != dx && 1 == dx % 2 ) {
						parts = DungeonData.PARTS.block;
						dungeon.removeObject(layer_current, dx, dy);
					} else {
						//最終行なら通路
						if ( y == height-1 && dx != random_x ) {
							parts = DungeonData.PARTS.hall;
							//ブロック配置
							if ( Lib.isRandomPercent(10) ) {
								parts = Lib.isRandomPercent(50) ? DungeonData.PARTS.water : DungeonData.PARTS.magma;
							}
						}
					}
					dungeon.setParts(layer_current, dx, dy, parts);
				}
			}
		}
			break;
		}
		
		int count = 0;
		//位置リストに従ってブロックを設置
		for ( Point pos:list_pos ) {
			int x = DungeonRoom.getSafeX(dungeon, this.x + pos.x);
			int y = this.y + pos.y;
			dungeon.removeObject(layer_current, x, y);
			
			DungeonData.PARTS parts = parts_door;			
			//最初以外は階段など
			if ( count != 0 ) {
				parts = parts_stairs;
				
			}
			dungeon.setParts(layer_current, x, y, parts);
			
			//床ならモンスターを置く
			if ( parts == parts_floor ) {
					dungeon.setMonster(layer_current, x, y, id_monster);
			}
			count++;
		}
	}
}
