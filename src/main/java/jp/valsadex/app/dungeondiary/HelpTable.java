/*
 * Reads the help content from two CSV assets through CSVReader.load. help_index.csv gives the
 * categories as HelpIndex objects in listIndex, then help_data.csv gives the entries, each
 * appended to the category whose list position equals its INDEX column. loadTable must finish
 * before loadData runs, because entries are attached with listIndex.get; the constructor does both
 * in that order. In each file the first row is skipped as a header, and cells map to fields by
 * position, following the order of the COLUMN enums.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import au.com.bytecode.opencsv.CSVReader;

import java.util.ArrayList;
import java.util.List;

public class HelpTable {
	static final String FILENAME_INDEX = "help_index.csv";
	static final String FILENAME_DATA = "help_data.csv";

	// indexファイル
	enum COLUMN_INDEX {
		DUMMY_NAME,		// 無効な列
		ID,				// ID
		NAME,			// 名称
		NAME_KO,		// 名称(한국어)
		NAME_EN,		// 名称(英語)
		NAME_EN_BR,		// 名称(イギリス英語)
		NAME_SV,		// 名称(svenska)
		/**
		 * MAX ends the cell walk, so cells after the last named column are ignored.
		 */
		MAX,
	};

	// dataファイル
	enum COLUMN_DATA {
		INDEX,			// index[indexのID番目]
		DUMMY_NAME,		// 無効な列
		TITLE,			// タイトル
		TITLE_KO,		// タイトル(한국어)
		TITLE_EN,		// タイトル(英語)
		TITLE_EN_BR,	// タイトル(イギリス英語)
		TITLE_SV,		// タイトル(svenska)
		DATA,			// データ
		DATA_KO,		// データ(한국어)
		DATA_EN,		// データ(英語)
		DATA_EN_BR,		// データ(イギリス英語)
		DATA_SV,		// データ(svenska)
		MAX,
	};

	public ArrayList<HelpIndex> listIndex = null;

	HelpTable(Context context){
		loadTable(context);
	}

	public ArrayList<HelpIndex> getTable(){
		return listIndex;
	}

	public void loadTable(Context context){
		// A second call on the same object keeps the data already loaded and does not read the
		// files again.
		if(listIndex != null)return ;

		listIndex = new ArrayList<HelpIndex>();

		List<String[]> data = CSVReader.load(context, FILENAME_INDEX);
		int index = 0;
		for(String[] str : data){
			index++;
			// The column position is reset for every row, and the first cell lands on DUMMY_NAME
			// and is discarded. A row shorter than the enum leaves the remaining fields at their
			// empty defaults.
			COLUMN_INDEX col = COLUMN_INDEX.DUMMY_NAME;

			if(index <= 1)continue;		// 初行を無効とする

			HelpIndex d = new HelpIndex();

			for(String value : str){
				if(col == COLUMN_INDEX.MAX)break;

				switch (col) {
				case DUMMY_NAME: break;		// 無効
				case ID:
					d.id = Lib.strToInt(value);
					break;
				case NAME:
					d.name = value;
					break;
				case NAME_KO:
					d.name_ko = value;
					break;
				case NAME_EN:
					d.name_en = value;
					break;
				case NAME_EN_BR:
					d.name_en_br = value;
					break;
				case NAME_SV:
					d.name_sv = value;
					break;
				case MAX: break;
				}

				// Advances to the next column by ordinal; the MAX check above stops the walk
				// before this could step past the last constant.
				col = COLUMN_INDEX.values()[col.ordinal() + 1];
			}

			// Rows with an empty Japanese name are skipped, so list positions count only the kept
			// rows.
			if(d.name.length() > 0)listIndex.add(d);
		}

		loadData(context);
	}

	public void loadData(Context context){
		List<String[]> data = CSVReader.load(context, FILENAME_DATA);
		int index = 0;
		// prev_index and id number the entries within each category. id restarts at 0 whenever
		// INDEX differs from the previous row, so rows with INDEX 0, 0, 1, 1 get ids 0, 1, 0, 1; a
		// later return to an earlier INDEX also restarts at 0.
		int prev_index = -1;
		int id = -1;
		for(String[] str : data){
			index++;
			COLUMN_DATA col = COLUMN_DATA.INDEX;

			if(index <= 1)continue;		// 初行を無効とする

			HelpData d = new HelpData();

			for(String value : str){
				if(col == COLUMN_DATA.MAX)break;

				switch (col) {
				case INDEX:
					d.index = Lib.strToInt(value);

					if(prev_index != d.index){
						prev_index = d.index;
						id = 0;
					}
					// id advances for every data row, including rows later dropped for an empty
					// title.
					d.id = id++;
					break;
				case DUMMY_NAME: break;		// 無効
				case TITLE:
					d.title = value;
					break;
				case TITLE_KO:
					d.title_ko = value;
					break;
				case TITLE_EN:
					d.title_en = value;
					break;
				case TITLE_EN_BR:
					d.title_en_br = value;
					break;
				case TITLE_SV:
					d.title_sv = value;
					break;
				case DATA:
					d.data = value;
					break;
				case DATA_KO:
					d.data_ko = value;
					break;
				case DATA_EN:
					d.data_en = value;
					break;
				case DATA_EN_BR:
					d.data_en_br = value;
					break;
				case DATA_SV:
					d.data_sv = value;
					break;
				case MAX: break;
				}

				col = COLUMN_DATA.values()[col.ordinal() + 1];
			}
			// Only rows with a Japanese title are attached. INDEX must be a valid position in
			// listIndex, or get throws IndexOutOfBoundsException.
			if(d.title.length() > 0){
				listIndex.get(d.index).list.add(d);
			}
		}

	}
}
