/*
 * Drives the sleep screen from home and checks what a night does to the status and system
 * settings: healing, clock, paying back the debt, level-ups, tickets and the ending. setUp starts
 * a new game for "Alice" and keeps its system setting and status in fields, which the tests set
 * directly before bed() opens the screen. After each sleep the screen is handed back to home with
 * Host.back, and the dialogs that follow are answered on home.
 */
package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sleep, paying back, level-ups, tickets and the ending. */
@RunWith(RobolectricTestRunner.class)
public class SleepTest {
	private HomeBarActivity home;
	private SystemSetting system;
	private CharacterStatus st;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		home = Host.startNewGame("Alice");
		system = G.girl.getSystemSetting();
		st = G.girl.getStatus();
	}

	/**
	 * Clicks home's sleep button and returns the controller of the SleepActivity it started.
	 */
	private ActivityController<SleepActivity> bed() {
		home.findViewById(R.id.buttonSleep).performClick();
		return Host.open(home, SleepActivity.class);
	}

	@Test
	public void sleepingRestoresAndMovesTheClock() throws Exception {
		st.hp = 3;
		st.sp = 10;
		long time = system.time;
		int gold = st.gold = 5000;
		ActivityController<SleepActivity> c = bed();
		c.get().findViewById(R.id.buttonGoSleep).performClick();
		Host.back(home, c);
		assertEquals(st.getMaxHpCalced(), st.hp);
		assertTrue(st.sp > 10);
		assertTrue(system.time > time);
		// A plain sleep costs no gold.
		assertEquals(gold, st.gold);
	}

	@Test
	public void payingBackLowersTheDebtAndCrossesALevel() throws Exception {
		st.gold = 20000;
		int debt = system.gold_dept;
		int bag = st.max_have_item;
		ActivityController<SleepActivity> c = bed();
		// The payback amount starts at 1000, and Up10000 adds to it: 1000 + 10000 = 11000.
		assertEquals(1000, system.gold_sleep_payback);
		c.get().findViewById(R.id.buttonUp10000).performClick();
		assertEquals(11000, system.gold_sleep_payback);
		c.get().findViewById(R.id.buttonGoSleepPayback).performClick();
		Host.back(home, c);
		// 20000 gold less the 11000 paid leaves 9000.
		assertEquals(9000, st.gold);
		assertEquals(11000, system.getGoldPayback());
		// The amount paid is tracked apart from gold_dept, which does not change.
		assertEquals(debt, system.gold_dept);
		// Crossing a payback level widens the bag by five, and a dialog naming the girl follows.
		assertEquals(bag + 5, st.max_have_item);
		DialogActivity d = Host.answer(home, null, R.id.buttonYes);
		assertTrue(((TextView) d.findViewById(R.id.textViewMessage)).getText().toString().contains("Alice"));

		st.gold = 5000;
		c = bed();
		assertEquals(11000, system.gold_sleep_payback);
		// The chosen amount of 11000 is kept for the next night, so with only 5000 gold paying
		// back is disabled.
		assertFalse(c.get().findViewById(R.id.buttonGoSleepPayback).isEnabled());
	}

	@Test
	public void ticketsWidenTheBagAndChestAtSleep() throws Exception {
		st.addItem(ItemInfo.code.TICKET_OF_BAG_1.ordinal());
		st.addItem(ItemInfo.code.TICKET_OF_CHEST_5.ordinal());
		int bag = st.max_have_item;
		int chest = system.max_chest_item;
		ActivityController<SleepActivity> c = bed();
		c.get().findViewById(R.id.buttonGoSleep).performClick();
		Host.back(home, c);
		// TICKET_OF_BAG_1 adds one bag slot and TICKET_OF_CHEST_5 five chest slots; the bag ticket
		// is used up.
		assertEquals(bag + 1, st.max_have_item);
		assertEquals(chest + 5, system.max_chest_item);
		assertEquals(0, G.girl.getCountRemoveItemAll(ItemInfo.code.TICKET_OF_BAG_1.ordinal()));
		// The two ticket dialogs are joined, so the check does not depend on which comes first.
		String said = ((TextView) Host.answer(home, null, R.id.buttonYes).findViewById(R.id.textViewMessage)).getText().toString()
				+ ((TextView) Host.answer(home, null, R.id.buttonYes).findViewById(R.id.textViewMessage)).getText().toString();
		assertTrue(said, said.contains(String.format(home.getString(R.string.toast_format_use_ticket_bag), 1)));
		assertTrue(said, said.contains(String.format(home.getString(R.string.toast_format_use_ticket_chest), 5)));
	}

	@Test
	public void payingTheLastCoinShowsTheEndingOnce() throws Exception {
		// Pays all but 1000 of the debt beforehand, so paying 1000 gold at sleep brings it to
		// zero.
		system.addGoldPayback(home, system.gold_dept - 1000);
		st.gold = 1000;
		ActivityController<SleepActivity> c = bed();
		c.get().findViewById(R.id.buttonGoSleepPayback).performClick();
		Host.back(home, c);
		assertTrue(system.isDeptZero());
		int pages = 0;
		DialogActivity page;
		while ((page = nextEndingPage()) != null) {
			pages++;
			page.findViewById(R.id.buttonYes).performClick();
		}
		// The ending runs over nine dialog pages and sets flag_ending.
		assertEquals(9, pages);
		assertTrue(system.flag_ending);
		home.findViewById(R.id.buttonSleep).performClick();
		ActivityController<SleepActivity> after = Host.open(home, SleepActivity.class);
		// After the ending, paying back is no longer offered at sleep.
		assertEquals(View.GONE, after.get().findViewById(R.id.buttonGoSleepPayback).getVisibility());
	}

	/**
	 * Skips started screens until a dialog whose positive button is Next or Close, answers it and
	 * returns it; returns null once nothing more was started.
	 */
	private DialogActivity nextEndingPage() {
		android.content.Intent in;
		while ((in = Host.nextStarted(home)) != null) {
			int button = in.getIntExtra("id.positive", 0);
			if (button == R.string.button_next || button == R.string.button_close) {
				return Host.answer(home, in, null, R.id.buttonYes);
			}
		}
		return null;
	}
}
