package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The preference store in each mode; the backup store kept in its file. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		DataStore.setMode(DataStore.MODE.DEFAULT);
		DataStore.deleteInstance();
	}

	@Test
	public void eachModeKeepsItsOwnValues() throws Exception {
		File f = new File(c.getFilesDir(), "backup.txt");
		DataStore.setDataStoreFileUri(Uri.fromFile(f));
		Lib.saveIntData(c, "type.sort", 3);

		DataStore.setMode(DataStore.MODE.BACKUP);
		assertEquals(2, Lib.loadIntData(c, "type.sort", 2));
		Lib.saveIntData(c, "type.sort", 1);
		Lib.saveBooleanData(c, "LogViewActivity.find", true);
		DataStore.getDefaultSharedPreferences(c).edit().putLong("system.unique_game_id", 77L).putString("name", "Anna = 1%").commit();
		DataStore.getInstance(c).save();

		DataStore.setMode(DataStore.MODE.DEFAULT);
		assertEquals(3, Lib.loadIntData(c, "type.sort", 0));
		assertFalse(Lib.loadBooleanData(c, "LogViewActivity.find", false));

		DataStore.deleteInstance();
		DataStore.setMode(DataStore.MODE.BACKUP);
		assertEquals(1, Lib.loadIntData(c, "type.sort", 0));
		assertEquals(77L, Lib.loadLongData(c, "system.unique_game_id", 0L));
		assertEquals("Anna = 1%", DataStore.getDefaultSharedPreferences(c).getString("name", ""));
	}

	@Test
	public void aMissingBackupFileReadsAsEmpty() {
		DataStore.setDataStoreFileUri(Uri.fromFile(new File(c.getFilesDir(), "none.txt")));
		DataStore.setMode(DataStore.MODE.BACKUP);
		assertEquals(0L, Lib.loadLongData(c, "system.unique_game_id", 0L));
	}
}
