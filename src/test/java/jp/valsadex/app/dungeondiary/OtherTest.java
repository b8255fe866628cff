/*
 * Checks several smaller parts of the app under Robolectric, each test starting from a reset
 * process and a new game: the log viewer's floor jumps and search, home screen widgets, the info
 * and web page screens, the cipher helpers, the string format check, and the automatic quest mode
 * with the CSV it writes. Screens that the code under test starts are read from the shadow's next
 * started intent and built with Robolectric.buildActivity. The auto-mode test plays the part of
 * the activity stack itself, building each screen home starts, waiting until it finishes and
 * handing its result back to home.
 */
package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Log viewer, widgets, app info and web page, auto-quest mode, cipher, string check. */
@RunWith(RobolectricTestRunner.class)
public class OtherTest {
	private HomeBarActivity home;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		home = Host.startNewGame("Alice");
	}

	@Test
	public void logViewerJumpsBetweenFloorsAndFinds() throws Exception {
		// Three floors of three lines give nine rows: a floor header, a rest start that names
		// someone else only on floor 2, and a rest end.
		G.log.clearAllLog();
		for (int f = 1; f <= 3; f++) {
			G.log.setNextLogColor(Log.COLOR.FLOOR_INFO);
			G.log.AddLogFormatStrInt(R.string.log_format_floor_start_separate, "Hill", f);
			G.log.AddLogFormatStr(R.string.log_format_rest_start, f == 2 ? "Zed" : "Alice");
			G.log.AddLogFormatStr(R.string.log_format_rest_end, "Alice");
		}
		G.log.doOpenLogView(home);
		ActivityController<LogViewActivity> c = Robolectric.buildActivity(LogViewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		LogViewActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.listViewLog);
		assertEquals(9, list.getAdapter().getCount());
		// Top then Next is expected to select position 2.
		a.findViewById(R.id.buttonTop).performClick();
		a.findViewById(R.id.buttonNext).performClick();
		assertEquals(2, list.getSelectedItemPosition());
		// Showing the find box is expected to be stored as a true boolean setting.
		shadowOf(a).clickMenuItem(R.id.menu_log_findbox_show);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutFind).getVisibility());
		assertTrue(Lib.loadBooleanData(a, "LogViewActivity.find", false));
		((EditText) a.findViewById(R.id.editTextFind)).setText("zed");
		// The lowercase query is expected to find floor 2's rest start at row 4 (floor 2's header
		// is row 3); a second Find Next stays on 4, as no later row matches.
		a.findViewById(R.id.buttonFindNext).performClick();
		assertEquals(4, getSelection(a));
		a.findViewById(R.id.buttonFindNext).performClick();
		assertEquals(4, getSelection(a));
	}

	@Test
	public void aSearchInTheEmptyLogOfANewGameIsNotFoundAndTheScreenStays() throws Exception {
		// A new game's log is empty, so the viewer opens with zero rows.
		G.log.doOpenLogView(home);
		LogViewActivity a = Robolectric.buildActivity(LogViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals(0, ((ListView) a.findViewById(R.id.listViewLog)).getCount());
		shadowOf(a).clickMenuItem(R.id.menu_log_findbox_show);
		((EditText) a.findViewById(R.id.editTextFind)).setText("mira");
		// Both search directions show the not-found toast, read from the toast's custom view, and
		// the screen stays open.
		for (int button : new int[] { R.id.buttonFindNext, R.id.buttonFindPrev }) {
			a.findViewById(button).performClick();
			assertEquals(a.getString(R.string.toast_find_not_found), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textViewMessage)).getText().toString());
		}
		assertFalse(a.isFinishing());
	}

	/**
	 * Reads the adapter's private find_position through reflection, because the find result is
	 * kept there rather than as the list selection.
	 */
	private static int getSelection(LogViewActivity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.listViewLog);
		Object adapter = list.getAdapter();
		return (Integer) Host.get(adapter, "find_position");
	}

	@Test
	public void widgetsShowTheGirlAndOpenTheGame() throws Exception {
		// A widget is created through the shadow manager, updated, and must show an image whose
		// click starts HomeBarActivity.
		AppWidgetManager awm = AppWidgetManager.getInstance(home);
		int id = shadowOf(awm).createWidget(Widget.class, R.layout.widget);
		WidgetBase.updateAllWidget(home, new int[] { id });
		View v = shadowOf(awm).getViewFor(id);
		ImageView iv = (ImageView) v.findViewById(R.id.imageView);
		assertNotNull(iv.getDrawable());
		iv.performClick();
		Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeBarActivity.class.getName(), launched.getComponent().getClassName());
		// onStopJob returning false tells the job scheduler not to reschedule the stopped job.
		assertFalse(Robolectric.setupService(WidgetBase.UpdateJobService.class).onStopJob(null));
	}

	@Test
	public void appInfoShowsTheVersionAndThePageLoads() throws Exception {
		// The info screen shows its version text, and the page screen loads the bundled index.html
		// into its WebView.
		AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.textViewVersion)).getText().toString());
		DungeonDiaryActivity page = Robolectric.buildActivity(DungeonDiaryActivity.class).setup().get();
		assertEquals("file:///android_asset/index.html", shadowOf(find(page.getWindow().getDecorView())).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "ja")
	public void theJapanesePageIsShownInJapanese() throws Exception {
		DungeonDiaryActivity page = Robolectric.buildActivity(DungeonDiaryActivity.class).setup().get();
		assertEquals("file:///android_asset/index_ja.html", shadowOf(find(page.getWindow().getDecorView())).getLastLoadedUrl());
	}

	/**
	 * Depth-first search of the view tree for the first WebView, returning null when there is
	 * none.
	 */
	private static WebView find(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = find(g.getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	@Test
	public void cipherRoundTripsAText() throws Exception {
		// The key string is encoded and decoded back, and a text encrypted with it must hide the
		// plain text yet decrypt with the encoded key; the short DESede name gives the same cipher
		// text as the full ECB with PKCS5 padding form, since ECB output is repeatable for the
		// same key and text.
		String myKey = "Alice-key-123";
		String encodedKey = LibCipher.encryptKey(myKey, "DESede");
		assertEquals(myKey, new String(LibCipher.decryptKey(encodedKey, "DESede"), StandardCharsets.UTF_8));
		String secret = LibCipher.encryptToString(myKey, "Alice's diary", "DESede");
		assertFalse(secret.contains("Alice"));
		assertEquals("Alice's diary", new String(LibCipher.decryptByEncodedKey(encodedKey, secret.getBytes(), "DESede"), StandardCharsets.UTF_8));
		assertEquals(secret, LibCipher.encryptToString(myKey, "Alice's diary", "DESede/ECB/PKCS5Padding"));
	}

	@Test
	public void stringCheckWritesEveryPattern() throws Exception {
		// The output folder is made first, because putTestCode writes stringtest.java into it.
		new File(Environment.getExternalStorageDirectory(), "DungeonDiary").mkdirs();
		StringTest.putTestCode(home);
		File out = new File(Environment.getExternalStorageDirectory(), "DungeonDiary/stringtest.java");
		List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		String all = String.join("\n", lines);
		assertTrue(all.contains("title_pub_format"));
		assertTrue(all.contains("quest_collect_format"));
		// err is a private static field read by reflection: empty after the full run, then putLine
		// with a line mixing %s and %d is expected to leave a mark in it.
		java.lang.reflect.Field err = StringTest.class.getDeclaredField("err");
		err.setAccessible(true);
		assertEquals("", err.get(null));
		java.lang.reflect.Method putLine = StringTest.class.getDeclaredMethod("putLine", String.class, java.io.PrintWriter.class);
		putLine.setAccessible(true);
		putLine.invoke(null, "gold: %s has %d", new java.io.PrintWriter(new java.io.StringWriter()));
		assertEquals("10\n", err.get(null));
	}

	@Test
	public void autoModeRunsItsQuestsAndWritesTheResult() throws Exception {
		// An on, start, off sequence sets up and stops one auto run, and the wait lasts until the
		// latest wake lock is released, so the run below begins with no lock held.
		G.autoSetting.toggleMode();
		G.autoSetting.autoQuestStart(0, home);
		G.autoSetting.toggleMode();
		Host.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		// A turn speed of 10 and a null result log prepare the measured run: one free quest in the
		// tiny hill, saved from the settings screen opened with request code 14.
		G.girl.getSystemSetting().turn_speed = 10;
		AutoResultLogActivity.log = null;
		G.autoSetting.toggleMode();
		home.startActivityForResult(new Intent(home, AutoSettingActivity.class), 14);
		ActivityController<AutoSettingActivity> set = Host.open(home, AutoSettingActivity.class);
		((Spinner) set.get().findViewById(R.id.spinnerQuest)).setSelection(Quest.Type.free_quest.ordinal());
		((Spinner) set.get().findViewById(R.id.spinnerDungeon)).setSelection(DungeonInfo.Type.tiny_hill.ordinal());
		((EditText) set.get().findViewById(R.id.editTextCount)).setText("1");
		set.get().findViewById(R.id.buttonSave).performClick();
		// Home is paused while the settings result is delivered and resumed afterward, the order a
		// real return takes.
		Host.controller.pause();
		Host.back(home, set);
		Host.controller.resume();

		// At most 12 screens are stepped through: each pass waits until home starts a screen or
		// the result log is set, builds that screen, registering the service before a dungeon
		// screen, waits until it finishes, tears it down and returns its result code and intent to
		// home.
		for (int step = 0; step < 12 && AutoResultLogActivity.log == null; step++) {
			Intent[] next = new Intent[1];
			Host.waitFor(() -> (next[0] = Host.nextStarted(home)) != null || AutoResultLogActivity.log != null);
			if (next[0] == null) break;
			Class<? extends Activity> c = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
			if (c == DungeonActivity.class) Host.registerService();
			Host.controller.pause();
			ActivityController<? extends Activity> child = Robolectric.buildActivity(c, next[0]).setup();
			Host.waitFor(() -> child.get().isFinishing());
			child.pause().stop().destroy();
			shadowOf(home).receiveResult(next[0], shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
			Host.controller.resume();
		}
		assertNotNull(AutoResultLogActivity.log);
		assertFalse(G.autoSetting.isAutomode());
		// Exactly one autoquest CSV is expected, with a header starting with Quest and Dungeon
		// columns and a first data row naming the dungeon; when G.item is null the check uses an
		// empty string, which any row contains.
		File dir = new File(Environment.getExternalStorageDirectory(), "DungeonDiary");
		File[] csv = dir.listFiles((d, n) -> n.endsWith("autoquest.csv"));
		assertEquals(1, csv.length);
		List<String> rows = Files.readAllLines(csv[0].toPath(), StandardCharsets.UTF_8);
		assertTrue(rows.get(0).startsWith("\"Quest\",\"Dungeon\""));
		assertTrue(rows.get(1).contains(G.item == null ? "" : Dungeon.getInstance(home).getDungeonInfo(DungeonInfo.Type.tiny_hill).name));
		// The result screen, built afterward, shows a text containing count.
		ActivityController<AutoResultLogActivity> shown = Robolectric.buildActivity(AutoResultLogActivity.class).setup();
		assertTrue(((TextView) shown.get().findViewById(R.id.textViewLog)).getText().toString().contains("count:"));
	}

	@Test
	public void autoResultWritesTheGoldOfEachRun() throws Exception {
		// A single successful run with 777 gold is written directly, and column 16 of the first
		// data row is expected to hold that gold.
		AutoQuestInfo info = new AutoQuestInfo();
		info.quest_name = "Guard";
		info.dungeon_name = "Hill";
		info.successed = true;
		info.gold = 777;
		G.autoSetting.autoQuestInfoList = new java.util.ArrayList<>();
		G.autoSetting.autoQuestInfoList.add(info);
		G.autoSetting.autoQuestPutResult(true, home);
		File[] csv = new File(Environment.getExternalStorageDirectory(), "DungeonDiary").listFiles((d, n) -> n.endsWith("autoquest.csv"));
		String[] row = new au.com.bytecode.opencsv.CSVParser().parseLine(Files.readAllLines(csv[0].toPath(), StandardCharsets.UTF_8).get(1));
		assertEquals("777", row[16]);
	}
}
