/*
 * Checks the game's start as a user sees it: a new game reaching home, turning the licence down,
 * and leaving while loading. setUp only starts a new process, and each test launches home itself.
 * The first test prints the visible texts of home and, under native graphics, draws the window to
 * target/home.png. collect walks the view tree to build that printout.
 */
package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start as a user sees it. Run alone, it is the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
	}

	@Test
	public void launcherLoadsTheGameAndShowsHome() throws Exception {
		HomeBarActivity home = Host.startNewGame("Alice");

		assertEquals("Alice", G.girl.getName());
		assertFalse(G.girl.getSystemSetting().isFirstBoot);
		assertFalse(home.isFinishing());
		TextView quest = (TextView) home.findViewById(R.id.textViewQuestType);
		assertEquals(home.getString(R.string.quest_none), quest.getText().toString());

		StringBuilder out = new StringBuilder();
		out.append("Title: ").append(home.getTitle()).append('\n');
		collect(home.getWindow().getDecorView(), out);
		System.out.println(out);
		// Status texts must be on screen, so the printout has to contain "HP".
		assertTrue(out.toString().contains("HP"));

		View root = home.getWindow().getDecorView();
		// Draws the whole window at its laid-out size; this only gives real pixels under the
		// NATIVE graphics mode set on the class.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File png = new File("target/home.png");
		try (FileOutputStream fo = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, fo);
		}
		System.out.println("Home screen picture: " + png.getAbsolutePath());
	}

	@Test
	public void rejectingTheLicenceClosesTheApp() throws Exception {
		HomeBarActivity home = (HomeBarActivity) Host.launch().get();
		Host.waitLoaded(home);
		// Turning down the licence finishes home and starts no screen for a result.
		Host.clickLicence(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
		assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
	}

	@Test
	public void leavingWhileLoadingIsSafeAndLoadingGoesOn() throws Exception {
		HomeBarActivity home;
		synchronized (G.widget_sync_object) { // holds the loading thread inside G.Init
			home = (HomeBarActivity) Host.launch().get();
			Host.controller.pause().stop();
		}
		// The screen is stopped while loading is held, then started again after the lock is
		// released; loading still ends, with the game at its first boot.
		Host.controller.start().resume();
		Host.waitLoaded(home);
		assertTrue(G.girl.getSystemSetting().isFirstBoot);
	}

	/**
	 * Skips invisible views with their children; buttons are bracketed, other texts end with " |
	 * ", and a LinearLayout of two or more children ends a line.
	 */
	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() > 0) out.append(v instanceof Button ? "[" + t + "] " : t + " | ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
			if (g.getChildCount() > 1 && g instanceof android.widget.LinearLayout) out.append('\n');
		}
	}
}
