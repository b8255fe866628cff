/*
 * Loads dungeon definitions from the dungeon.csv asset into a lazily created singleton and looks
 * them up by dungeon type. getInstance builds the instance and calls load once, filling a list
 * with one DungeonInfo per data row in file order. getDungeonInfo indexes that list by the type's
 * ordinal, so rows must be listed in ordinal order with no gaps.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class Dungeon {
	private static Dungeon instance = null;

	private static final String FILENAME_DUNGEON = "dungeon.csv";
	ArrayList<DungeonInfo> infolist = new ArrayList<DungeonInfo>();

	public static Dungeon getInstance(Context context){
		if(instance == null){
			instance = new Dungeon(context);
			// A failed load is only printed. The instance stays set, so it keeps whatever rows
			// were added before the failure and is never reloaded.
			try {
				instance.load(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	Dungeon(Context context){

	}

	public DungeonInfo getDungeonInfo(DungeonInfo.Type type){
		// Throws IndexOutOfBoundsException if the file had fewer data rows than this type's
		// ordinal plus one.
		return infolist.get(type.ordinal());
	}

	/**
	 * Constants follow the CSV column order. max is a sentinel for one past the last real column.
	 */
	enum Column {
		id,
		name,
		max_width,
		max_height,
		shine_start,
		max_floor,
		max_spring,
		max,
	}

	void load(Context context) throws Exception{
		Iterator iterator = CSVReader.load(context, FILENAME_DUNGEON).iterator();
		String[] DUNGEON_NAME = context.getResources().getStringArray(R.array.dungeon_name);

		int column_num = 0;
		while(iterator.hasNext()){
			String[] column = (String[])iterator.next();
			column_num++;
			// Reset for each row so the fields map to columns in order.
			Column type = Column.id;
			// 1行目はカラム名なので読み飛ばし
			if(column_num <= 1) continue;
			DungeonInfo info = new DungeonInfo();
			boolean error = false;

			for(String str : column){
				switch(type){
				case id:
					// The id is an index into DungeonInfo.Type.values(), so "2" selects the third
					// constant.
					info.type = DungeonInfo.Type.values()[Integer.valueOf(str)];
					break;
				case name:
					// The cell text is ignored. The display name comes from the string array at
					// the type's ordinal, which works only because id precedes name.
					info.name = DUNGEON_NAME[info.type.ordinal()];
					break;
				case max_width:
					info.max_width = Integer.valueOf(str);
					break;
				case max_height:
					info.max_height = Integer.valueOf(str);
					break;
				case shine_start:
					info.shine_start = Integer.valueOf(str);
					break;
				case max_floor:
					info.max_floor = Integer.valueOf(str);
					break;
				case max_spring:
					info.max_spring = Integer.valueOf(str);
					break;
				// Reached only when a row has more than seven fields.
				default:
					error = true;
				}
				if(error) throw new Exception();

				if(str.length() == 0) {
					str = "-- empty --";
				}
				Lib.Logd(String.valueOf(type), str);

				// 次の型へ
				type = Column.values()[type.ordinal() + 1];
			}
			// Exactly seven fields are required. With fewer, the type stops short of max.
			if(type != Column.max) throw new Exception();

			// InfoからGenerate
			switch(info.type){
			case border:
				info.generator = new DungeonGeneratorBorder();
				break;
			case mountain:
				info.generator = new DungeonGeneratorMountain();
				break;
			case monsters_nest:
				info.generator = new DungeonGeneratorMonstersNest();
				break;
			case earth_lake:
				info.generator = new DungeonGeneratorEarthLake();
				break;
			case ancient_city:
				info.generator = new DungeonGeneratorAncientCity();
				break;
			case inverse_tower:
				info.generator = new DungeonGeneratorInverseTower();
				break;
			case monster_corridor:
				info.generator = new DungeonGeneratorMonstersCorridor();
				break;
			case treasure_house:
				info.generator = new DungeonGeneratorTreasureHouse();
				break;
			// Any type without its own generator gets the tiny-hill one.
			default:
				info.generator = new DungeonGeneratorTinyHill();
				break;
			}
			infolist.add(info);
		}
		// An empty file, or one with only the header row, is rejected.
		if(column_num <= 1) throw new IOException();
	}
}
