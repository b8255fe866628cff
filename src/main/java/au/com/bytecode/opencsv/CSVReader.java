package au.com.bytecode.opencsv;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's reader of its CSV data files in assets. It stands in place of opencsv's CSVReader
 * (the jar's CSVWriter and CSVParser stay in use).
 */
public class CSVReader {

	/**
	 * Reads every row of the asset, the header included. A file that can't be read gives the
	 * rows read so far.
	 */
	public static List<String[]> load(Context context, String fileName) {
		List<String[]> rows = new ArrayList<String[]>();
		CSVParser parser = new CSVParser();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] row = parser.parseLineMulti(line);
				// A quoted cell that spans lines goes on until the parser has closed it.
				while (parser.isPending() && (line = br.readLine()) != null) {
					String[] more = parser.parseLineMulti(line);
					String[] joined = new String[row.length + more.length];
					System.arraycopy(row, 0, joined, 0, row.length);
					System.arraycopy(more, 0, joined, row.length, more.length);
					row = joined;
				}
				rows.add(row);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rows;
	}
}
