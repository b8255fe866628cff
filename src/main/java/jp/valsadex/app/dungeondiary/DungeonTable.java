/*
 * Loads four CSV tables and answers lookups by dungeon type and floor. init(Context) must run
 * before any getter, since getTableData walks the static lists and falls back to dummyData. Each
 * row becomes a TableData whose table holds up to 100 slots, and each slot holds a column index
 * repeated according to its weight, ready for weighted random picks.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import au.com.bytecode.opencsv.CSVReader;

import java.util.ArrayList;
import java.util.List;

public class DungeonTable {
	// テーブルのファイル名
	private static final String FILENAME_PARTS		= "parts_table.csv";
	private static final String FILENAME_ITEM		= "item_table.csv";
	private static final String FILENAME_MONSTER	= "monster_table.csv";
	private static final String FILENAME_TREASURE	= "treasure_table.csv";

	// テーブルデータの列定義
	private static final int COLUMN_DTYPE = 0;
	private static final int COLUMN_FLOOR = 1;
	private static final int COLUMN_SUM = 3;
	private static final int COLUMN_DATA_START = 4;

	// ********************************************
	// テーブルデータ
	// ********************************************
	static ArrayList<TableData> listParts = null;
	static ArrayList<TableData> listItem = null;
	static ArrayList<TableData> listMonster = null;
	static ArrayList<TableData> listTreasure = null;

	// ダミーデータ
	static TableData dummyData;

	/**
	 * データを取得
	 * @param list
	 * @param type
	 * @param floor
	 * @return
	 */
	private static TableData getTableData( ArrayList<TableData> list, DungeonInfo.Type type, int floor ){
		// Returns the first row of the type whose floor column is at least floor+1, so rows must
		// be sorted by floor in ascending order. Example: with rows for floor 5 and floor 10,
		// floor 6 gives 7, skips the first row and returns the second. With no match the shared
		// dummyData is returned.
		for( TableData item : list ){
			// dungeon type が一致
			if( item.dungeon_type == type.ordinal() ){
				// 階数が範囲内
				if( floor + 1 <= item.floor ) {
					return item;
				}
			}
		}
		return dummyData;
	}

	/**
	 * 屋外床の設定テーブルを取得
	 * @param type 	ダンジョンの種類
	 * @param floor	現在の階数
	 */
	public static TableData getPartsTable( DungeonInfo.Type type, int floor ){
		return getTableData( listParts, type, floor );
	}
	/**
	 * 持ち物設置の設定テーブルを取得
	 * @param type 	ダンジョンの種類
	 * @param floor	現在の階数
	 */
	public static TableData getItemTable( DungeonInfo.Type type, int floor ){
		return getTableData( listItem, type, floor );
	}
	/**
	 * モンスター出現の設定テーブルを取得
	 * @param type 	ダンジョンの種類
	 * @param floor	現在の階数
	 */
	public static TableData getMonsterTable( DungeonInfo.Type type, int floor ){
		return getTableData( listMonster, type, floor );
	}
	/**
	 * 宝箱設定のテーブルを取得
	 * @param type 	ダンジョンの種類
	 * @param floor	現在の階数
	 */
	public static TableData getTreasureTable( DungeonInfo.Type type, int floor ) {
		return getTableData( listTreasure, type, floor );
	}

	public static void init( Context context ) {
		listParts = init( context, FILENAME_PARTS );
		listItem = init( context, FILENAME_ITEM );
		listMonster = init( context, FILENAME_MONSTER );
		listTreasure = init( context, FILENAME_TREASURE );

		dummyData = new TableData( );
	}

	/**
	 * テーブルの初期化処理
	 * @param context
	 * @param filename
	 */
	public static ArrayList<TableData> init( Context context, String filename ) {

		// リスト確保
		List<String[]> list = CSVReader.load( context, filename );
		ArrayList<TableData> items = new ArrayList<>( );
		TableData data;

		int idx = 0;

		// Only the first line is skipped, as the header.
		for( String[] arr : list ){
			// タイトル行は除く
			if( ++idx <= 1 ) continue;

			// A row needs at least five columns, or it is dropped. Columns 0, 1 and 3 go through
			// Integer.valueOf, which throws NumberFormatException on non-numeric text.
			if( arr.length >= COLUMN_DATA_START + 1 ){
				data = new TableData( );
				// タイプの設定
				data.dungeon_type = Integer.valueOf(arr[COLUMN_DTYPE]);
				data.floor = Integer.valueOf( arr[COLUMN_FLOOR] );

				// テーブルにセット
				int val = Integer.valueOf( arr[ COLUMN_SUM ] );
				int pos = 0;
				for( int j = 0 ; j < arr.length - COLUMN_DATA_START; j++ ){
					// 設定値
					int add_num = Lib.strToInt( arr[j + COLUMN_DATA_START]);

					// その他パーツの補正（１００までの差分）
					if( j == 0 && val < 100 ) {
						// The first data column takes up any shortfall of the sum below 100.
						// Example: sum 80 and weights 10,30,40 give index 0 thirty slots, index 1
						// thirty and index 2 forty, exactly 100, and skip_num becomes 30. Slots
						// beyond 100 are dropped.
						add_num += 100 - val;
					}

					// 設定
					for( int k = 0; k < add_num; k++ ) {
						//　オーバーチェック
						if(pos < 100) {
							data.table[pos] = j;
							pos++;
						}
					}

					// 通常数（スキップ数 or その他）
					if ( j == 0 ){
						data.skip_num = add_num;
					}
				}
				items.add( data );
			}
		}
		return items;
	}
}
