/*
 * Builds a weighted random item picker from a CSV file. Each row's item ID is written into an int
 * array as many times as its rate. getGachaItemId then picks a uniform index, so an item's chance
 * is its rate divided by the total. init passes over the rows twice, first to sum the rates and
 * size the array, then to fill it. Both passes skip the header row.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

import au.com.bytecode.opencsv.CSVReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Gacha {
	enum Column{
		ID,
		DUMMY_NAME,
		RATE,
		MAX,
	}

	ArrayList<GachaData> listData = new ArrayList<GachaData>();

	static final String FILENAME = "gacha.csv";

	Context context;
	private int[] list_id = null;

	Gacha (Context contexts) {
		initialize(contexts, FILENAME);
	}

	Gacha (Context contexts, String fileName) {
		initialize(contexts, fileName);
	}

	private void initialize(Context contexts, String fileName) {
		context = contexts;
		init(contexts, fileName);
	}

	// アイテムを選択する
	public int getGachaItemId() {
		// For example, rates 3 and 1 give [a,a,a,b], so a is drawn 3 times in 4.
		return list_id[Lib.getRandNext(list_id.length)];
	}

	public void init(Context contexts, String fileName) {
		List<String[]> list = CSVReader.load(contexts, fileName);
		Iterator<String[]> it = list.iterator();

		int id = 0;
		int total = 0;

		// The file must contain at least the header row, or this call throws.
		it.next();  /* 一行目はカラム名のためスキップ */
		while (it.hasNext()) {
			String[] col = it.next();
			// Rows too short to hold a rate add nothing to the total.
			if (col.length > Column.RATE.ordinal())
				total += Lib.strToInt(col[Column.RATE.ordinal()]);
		}
		list_id = new int[total];

		Iterator<String[]> it2 = list.listIterator();
		
		int i = 0;
		int line = 0;
		while (it2.hasNext()) {
			String[] col = it2.next();
			line++;
			Column itemColumn = Column.ID;
			
			if (line <= 1)
				continue; // skip title
			
			for (String str : col) {
				if (i >= list_id.length)
					break;
				if (itemColumn == Column.MAX)
					break;
				
				switch(itemColumn) {
				case ID:
					id = Lib.strToInt(str);
					break;

				case RATE:
					int rate = Lib.strToInt(str);
					int c = 0;
					
					// The bounds check keeps the fill within the size summed in the first pass.
					while ((c < rate) && Lib.isRange(i, 0, list_id.length-1)) {
						list_id[i] = id;
						i++;
						c++;
					}
					break;

				default:
					break;
				}

				// Moves on by column position: ID, then DUMMY_NAME (ignored), then RATE, and the
				// loop stops at MAX.
				itemColumn = Column.values()[itemColumn.ordinal()+1];
			}
		}

		if (Lib.isDebugLog()) {
			i = 0;
			for (int elm : list_id){
				// Slots the fill never reached keep the default 0 and are logged here.
				if (elm == 0) {
					Lib.Logd("Gacha list", "id = 0 (i = "+i);
				}
				i++;
			}
		}
	}

}
