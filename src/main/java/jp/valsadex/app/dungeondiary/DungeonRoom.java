/*
 * Builds a floor's room layout and then writes it into DungeonData. makeRandomFloor keeps calling
 * addRoom, which creates a Room of a random type and lets putFallRoom choose its position by
 * testing every column with isPuttableRoom. Each accepted room is kept in list. pasteRoom later
 * walks list to write frame and floor parts, monsters, entrances and treasure for each room. The x
 * axis wraps at data.max_width, so placement checks and pasting fold x back into range, while y is
 * never wrapped.
 */
package jp.valsadex.app.dungeondiary;

import java.util.ArrayList;

public class DungeonRoom {
	DungeonData data;

	ArrayList<Room> list = new ArrayList<Room>();

	//////////////////////////////////////////////
	// 複数の部屋を作成する
	//////////////////////////////////////////////
	public void makeRandomFloor( ) {
		Room room = null;

		// Each round makes up to five attempts with random types. A success ends the round and
		// starts another, so the loop stops only after five failures in a row leave room null.
		do {
			// 5回 部屋の追加トライ
			for( int i = 0; i < 5; i++){
				// 部屋の追加
				room = addRoom( Room.TYPE.values()[Lib.getRandNext(Room.TYPE.MAX.ordinal())] );
				if( room != null ){
					putFloorLog( );
					Lib.Logd( "^^^^",
							String.format("x,y - w,h: %3d,%3d - %3d,%3d", room.x, room.y, room.width, room.height ) );
					break;
				}
			}
		} while( room != null );
	}

	/**
	 * 獲得品などを部屋に設置する
	 * @param floor
	 * @param treasure	獲得品の設置に使う値
	 * @param entrance	出入口の設置に使う値
	 */
	public void pasteRoom( int floor, int treasure, int entrance ) {

		// フロア情報の設定
		final TableData monsterTable = DungeonTable.getMonsterTable( data.type, floor );

		for( Room r : list ){
			/////////////////////////////////////
			// 部屋の領域を設定
			/////////////////////////////////////
			boolean flag_monster_house = r.flag_monster_house;
			for( int y = 0; y < r.height; y++ ){
				for( int x = 0; x < r.width; x++ ){
					int pos_x = this.getSafeX(r.x + x);
					int pos_y = r.y + y;
					data.removeObject(floor, pos_x, pos_y );
					DungeonData.PARTS id = DungeonData.PARTS.room_floor;

					// Because && binds tighter than ||, the left and right columns are always
					// frame, while the top and bottom rows are frame only for types other than
					// WHMx8. Every other cell becomes floor with a monster id drawn from the
					// floor's table.
					if( ( r.type != Room.TYPE.WHMx8 ) && ( y == 0 || y == r.height - 1 )
							|| x == 0 || x == r.width - 1 ){
						// 外枠は指定のパーツ
						id = r.rect_parts;
					} else {
						// 内側は床にしてモンスターを配置
						int mon_no = monsterTable.getRandomId( );
						data.setMonster( floor, pos_x, pos_y, mon_no );
					}
					data.setParts( floor, pos_x, pos_y, id );
				}
			}

			// 出入口パーツの設置
			r.putEntrance( data, floor, entrance );

			// 獲得品の設置
			r.putTreasure( data, floor, treasure );
		}
	}

	//////////////////////////////////////////////
	// ランダムに部屋追加
	//////////////////////////////////////////////
	public Room addRoom( Room.TYPE type ) {
		Room r = new Room( type, data );

		if( putFallRoom( r ) ) {
			return r;
		}
		return null;
	}

	//////////////////////////////////////////////
	// 部屋の落下設置
	//////////////////////////////////////////////
	private boolean putFallRoom( Room r ){
		int[] heights = new int[data.max_width];
		int max = 0;
		// For each column, y climbs from 1 while the room still fits, and the loop exits one past
		// the last fitting y. Example: it fits at y=1..4 and fails at 5, so heights[x] is 4. If
		// y=1 already fails, the column keeps 0.
		for( int x = 0; x < data.max_width; x++) {
			int y = 0;
			do {
				y++;
			} while( isPuttableRoom( r, x, y ) );
			if( y > 1 ){
				y--;
				heights[x] = y;
				if( max < y ){
					max = y;
				}
			}
		}
		if( max == 0 ){
			return false;
		} else {
			list_maxpos.clear();

			for( int i = 0; i < heights.length; i++ ) {
				if( heights[i] == max ) {
					list_maxpos.add( i );
				}
			}
			if( list_maxpos.size() == 0 ){
				return false;
			} else {
				// Ties for the highest fitting y are broken by a random column, and the room joins
				// list, so it constrains every later isPuttableRoom call.
				r.x = list_maxpos.get(Lib.getRandNext( list_maxpos.size()));
				r.y = max;

				list.add( r );
				return true;
			}
		}
	}
	private ArrayList<Integer> list_maxpos = new ArrayList();

	//////////////////////////////////////////////
	// 部屋の設置可能判定
	//////////////////////////////////////////////
	public boolean isPuttableRoom( Room r, int x, int y ){
		// y must leave the room's height plus two rows below max_height; with max_height 30 and
		// height 5, y may go up to 23.
		if( r.width >= data.max_width// 幅オーバー
		|| y < 1					// 地面以下に設置するとき y = 0
		|| y > data.max_height - 2 - r.height )	// 既定の高さを超過したら
		{
			return false;
		}

		// The bounds are inclusive, so a room that only touches r2 is rejected and rooms keep at
		// least one free cell between them.
		for( Room r2 :list )
		{
			// 既存の部屋領域に重なるか
			if( x >= r2.x - r.width && x <= r2.x + r2.width
			 && y >= r2.y - r.height && y <= r2.y + r2.height) {
				return false;
			}
			// 既存の部屋領域に重なるか ※ワープ可能な位置(右側)
			int tmp_x = r2.x + data.max_width;
			if( x >= tmp_x - r.width && x <= tmp_x + r2.width
			 && y >= r2.y - r.height && y <= r2.y + r2.height) {
				return false;
			}
			// 既存の部屋領域に重なるか ※ワープ可能な位置(左側)
			tmp_x = x + data.max_width;
			if( tmp_x >= r2.x - r.width && tmp_x <= r2.x + r2.width
			 && y >= r2.y - r.height && y <= r2.y + r2.height) {
				return false;
			}
		}

		return true; // ok
	}

	/////////////////////////////////////////////////////////////
	// 指定のｘ座標が範囲内かを判定
	//   範囲内：そのままのｘ座標を返す
	//   範囲外：範囲内のｘ座標に修正
	/////////////////////////////////////////////////////////////
	private int getSafeX( int x ) {
		// A single shift covers x from -max_width to 2*max_width-1; with max_width 20, -1 becomes
		// 19 and 21 becomes 1.
		if( x < 0 ) {
				x += data.max_width;
		}
		if(x >= data.max_width ) {
			x -= data.max_width;
		}
		return x;
	}
	public static int getSafeX( DungeonData data, int x ) {
		if( x < 0 ) {
			x += data.max_width;
		}
		if(x >= data.max_width ) {
			x -= data.max_width;
		}
		return x;
	}

	/////////////////////////////////////////////////////////////
	// フロア状態のログ出力
	/////////////////////////////////////////////////////////////
	public void putFloorLog( ){
		// With debug logging on, prints one line per row; a room cell shows its type ordinal plus
		// one and an empty cell shows a space.
		if( !Lib.isDebugLog() ) return;
		byte[][] map = new byte[data.max_height][data.max_width];

		for( int y = 0; y < data.max_height; y++ ) {
			for( int x = 0; x < data.max_width; x++ ) {
				map[y][x] = 0;
			}
		}
		for( Room r : list )
		{
			for( int y = 0; y < r.height; y++ ) {
				for( int x = 0; x < r.width; x++ ) {
					try {
						map[r.y + y][getSafeX( r.x + x )] = (byte) (r.type.ordinal() + 1);
					} catch ( ArrayIndexOutOfBoundsException e ) {
						Lib.Logd( "exp", String.format("w,h - x,y : %d, %d - %d, %d", data.max_width, data.max_height, getSafeX(r.x + x), r.y + y ));
					}
				}
			}
		}
		for( int y = 0; y < data.max_height; y++ ) {
			String str = "";
			for( int x = 0; x < data.max_width; x++ ) {
				byte type = map[y][x];
				if ( type == 0 ) {
					str += " ";
				} else {
					str += String.valueOf( type );
				}
			}
			Lib.Logd( String.format("MAP: y=%3d", y), str );
		}
		Lib.Logd( "MAP:", "-" );
	}

	DungeonRoom( DungeonData data ){
		this.data = data;
	}
}
