/*
 * Robolectric tests that play a dungeon run through the real screens, driven by Host. Each test
 * clears the static game state and starts a new game. It then clicks buttons, opens each screen
 * that was started for a result with Host.open, and hands results back with Host.back. takeQuest
 * and start reach a quest and a run from the pub, and bag works the item screen. A run plays on
 * worker threads, so tests poll with Host.waitFor, which idles the main looper between checks.
 * Game state is read and changed through the static fields of G and Quest.
 */
package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starting a run, the run itself, its controls and its result. */
@RunWith(RobolectricTestRunner.class)
public class DungeonTest {
	/**
	 * The home screen from startNewGame: every screen below is opened from it, and its results are
	 * handed back to it.
	 */
	private HomeBarActivity home;

	@Before
	public void setUp() throws Exception {
		// Must come before startNewGame: it clears G, Quest and QuestManager statics and destroys
		// a service left by an earlier test, so no state leaks between tests.
		Host.newProcess();
		home = Host.startNewGame("Alice");
		// Set after startNewGame, because the new game is what fills G.girl; tests that check gold
		// read it relative to this value.
		G.girl.getStatus().gold = 100000;
	}

	/** Takes the first quest of the type from the board. */
	static void takeQuest(HomeBarActivity home, Quest.Type type) {
		// The Quest button starts the pub screen for a result; Host.open asserts that class before
		// building it.
		home.findViewById(R.id.buttonQuest).performClick();
		ActivityController<QuestSelectActivity> board = QuestTest.board(home, Host.open(home, QuestCommandActivity.class));
		ListView list = (ListView) board.get().findViewById(R.id.listViewQuest);
		// Rows are scanned in order until one matches, so the first matching quest is picked; the
		// loop has no bound, so the board must hold that type.
		int row = 0;
		while (((Quest) list.getAdapter().getItem(row)).type != type) row++;
		QuestTest.pick(board, row);
		// Host.back asserts the board has finished, then delivers its result to home.
		Host.back(home, board);
	}

	/** Pub, Start at the floor (0-based): the wait dialog builds the dungeon and opens it. */
	static ActivityController<DungeonActivity> start(HomeBarActivity home, int floor) throws Exception {
		// Starts a run after a quest is taken: pub, Start, wait for the build, then the dungeon
		// screen.
		home.findViewById(R.id.buttonQuest).performClick();
		ActivityController<QuestCommandActivity> pub = Host.open(home, QuestCommandActivity.class);
		((Spinner) pub.get().findViewById(R.id.spinnerMaxFloor)).setSelection(floor);
		// The spinner position chosen just above is the 0-based floor; position 0 is shown as "1F"
		// in the run's title.
		pub.get().findViewById(R.id.buttonStartQuest).performClick();
		// Once the pub's result reaches home, home starts the next screen once the dungeon is
		// built.
		Host.back(home, pub);
		// peekStarted drops system screens without a component but leaves the found screen queued,
		// so Host.open below can still take it.
		Host.waitFor(() -> Host.peekStarted(home) != null);
		// Must come before DungeonActivity is built, so its bind is answered by the real service's
		// binder.
		Host.registerService();
		ActivityController<DungeonActivity> d = Host.open(home, DungeonActivity.class);
		((SeekBar) d.get().findViewById(R.id.seekBarSpeed)).setProgress(0);
		// The speed bar has been set to progress 0; aFreeRunGoesDownAndComesBack checks that this
		// gives turn_speed 10.
		return d;
	}

	@Test
	public void aFreeRunGoesDownAndComesBack() throws Exception {
		takeQuest(home, Quest.Type.free_quest);
		ActivityController<DungeonActivity> d = start(home, 0);
		assertTrue(((TextView) d.get().findViewById(R.id.textViewTitle)).getText().toString().contains("1F"));
		assertNotNull(G.dungeonData);
		// Progress 0 on the speed bar maps to a turn_speed of 10.
		assertEquals(10, G.girl.getSystemSetting().turn_speed);
		ListView map = (ListView) d.get().findViewById(R.id.listViewDungeon);
		assertTrue(map.getAdapter().getCount() > 2);
		// The run ends on its own, and the dungeon screen then finishes itself.
		Host.waitFor(() -> d.get().isFinishing());
		ListView log = (ListView) d.get().findViewById(R.id.listViewLog);
		assertTrue(log.getAdapter().getCount() > 2);
		Host.back(home, d);
		// After the result reaches home, no QuestManager is left and one dungeon visit is counted
		// for the quest.
		assertFalse(QuestManager.isExist());
		assertEquals(1, Quest.getCurrentQuest().info.count_dungeon);
		// Home starts nothing further after a run that ended alive.
		assertEquals(null, Host.nextStarted(home));
		G.girl.getStatus().hp = 20;
		G.girl.getStatus().sp = 1000;
		home.findViewById(R.id.buttonQuest).performClick();
		ActivityController<QuestCommandActivity> pub = Host.open(home, QuestCommandActivity.class);
		// After a finished run, the pub screen shows its log button.
		assertEquals(android.view.View.VISIBLE, pub.get().findViewById(R.id.buttonLog).getVisibility());
	}

	/** Opens the bag, checks the rows by the menu's button, presses the action and says yes. */
	private void bag(int menuButton, int action) throws Exception {
		// Item screen helper: menuButton picks which rows are checked in the popup, action is
		// pressed, and any confirmation is answered Yes.
		home.findViewById(R.id.buttonItem).performClick();
		ActivityController<ItemActivity> bag = Host.open(home, ItemActivity.class);
		bag.get().findViewById(R.id.buttonMenu).performClick();
		((PopupManager) Host.get(bag.get(), "popupManager")).getPopupWindow().getContentView().findViewById(menuButton).performClick();
		bag.get().findViewById(action).performClick();
		// nextStarted gives null when the action asked nothing, so the Yes is only given when a
		// dialog was started.
		Intent ask = Host.nextStarted(bag.get());
		if (ask != null) Host.answer(bag.get(), ask, null, R.id.buttonYes);
		// Finished by hand because Host.back asserts the child is finishing.
		bag.get().finish();
		Host.back(home, bag);
	}

	/** One-floor runs, each followed by identifying, handing in at the pub, selling the rest and sleeping. */
	@Test
	public void aNewGirlClearsACollectionQuestOnTinyHillInHerStartingClothes() throws Exception {
		takeQuest(home, Quest.Type.item_collection);
		Quest q = Quest.getCurrentQuest();
		assertEquals(DungeonInfo.Type.tiny_hill, q.info.dungeon_type);
		int won = 0, deaths = 0;
		for (int run = 0; ; run++) {
			// Caps the loop at 20 runs, so a quest that never clears fails instead of hanging.
			assertTrue("runs: " + run, run < 20);
			ActivityController<DungeonActivity> d = start(home, 0);
			Host.waitFor(() -> d.get().isFinishing());
			// Read before Host.back, since home turns a dead girl's 0 HP into 1 HP when it
			// resumes.
			boolean dead = G.girl.getStatus().hp <= 0;
			// Each log line in the dead-monster colour counts as one monster beaten.
			for (LogData line : G.log.getLogData())
				if (line.color == home.getResources().getColor(R.color.log_dead_monster)) won++;
			Host.back(home, d);
			if (dead) { // a rare fall, lost on the floor: the pub master brings her back at 1 HP
				deaths++;
				// Pausing and resuming home makes it handle the dead girl; the dialog it starts is
				// answered Yes.
				Host.controller.pause().resume();
				Host.answer(home, Host.nextStarted(home), null, R.id.buttonYes);
			} else {
				// Only identified items can be handed in (see collectedItemsAreDeliveredAtThePub),
				// so unidentified ones are identified first.
				bag(R.id.buttonItemSelectAllUndefined, R.id.buttonIdentify);
				int left = q.info.quest_count;
				home.findViewById(R.id.buttonQuest).performClick();
				// Peeked, not taken, so the screen stays queued.
				String next = Host.peekStarted(home).getComponent().getClassName();
				// The quest-complete screen means nothing is left to bring; it is opened after the
				// loop.
				if (next.equals(QuestCompletedActivity.class.getName())) break;
				// A dialog means items were handed in, so the remaining count must have dropped.
				if (next.equals(DialogActivity.class.getName())) {
					Host.answer(home, null, R.id.buttonClose);
					assertTrue(q.info.quest_count < left);
				}
				// Takes the pub screen started after the delivery without opening it.
				Host.nextStarted(home);
				// Everything left is sold before the next run.
				bag(R.id.buttonItemSelectAll, R.id.buttonSell);
			}
			// Every run, alive or revived, ends with a night's sleep.
			home.findViewById(R.id.buttonSleep).performClick();
			ActivityController<SleepActivity> bed = Host.open(home, SleepActivity.class);
			bed.get().findViewById(R.id.buttonGoSleep).performClick();
			Host.back(home, bed);
		}
		Host.open(home, QuestCompletedActivity.class);
		assertEquals(null, Quest.getCurrentQuest());
		// Exactly one quest clear is counted, and deaths must stay below 2 over the whole quest.
		assertEquals(1, G.girl.getSystemSetting().count_quest_clear);
		assertTrue(won > 0);
		assertTrue("deaths: " + deaths, deaths < 2);
	}

	@Test
	public void aDeathEndsTheRunAndTheLogNamesItsFloor() throws Exception {
		takeQuest(home, Quest.Type.free_quest);
		ActivityController<DungeonActivity> d = start(home, 0);
		// Set after the run has started, with no SP, so the run ends in death at 0 HP.
		G.girl.getStatus().hp = 1;
		G.girl.getStatus().sp = 0;
		Host.waitFor(() -> d.get().isFinishing());
		java.util.List<LogData> log = G.log.getLogData();
		// The last log line names the dungeon and its floor.
		assertEquals("Quest over: Tiny Hill 1F", log.get(log.size() - 1).message);
		assertEquals(0, G.girl.getStatus().hp);
	}

	@Test
	public void givingUpEndsTheRunAsAFailure() throws Exception {
		// A guard quest set directly, skipping the board.
		Quest.setCurrentQuest(new Quest(home, Quest.Type.guard));
		ActivityController<DungeonActivity> d = start(home, 0);
		DungeonActivity run = d.get();
		// Pause toggles flag_pause on and a second press clears it.
		run.findViewById(R.id.buttonPause).performClick();
		assertTrue(G.quest.info.flag_pause);
		run.findViewById(R.id.buttonPause).performClick();
		assertFalse(G.quest.info.flag_pause);
		// Stop asks first; Yes gives up the run.
		run.findViewById(R.id.buttonStop).performClick();
		Host.answer(run, null, R.id.buttonYes);
		// A pause and resume lets the screen act on the answer; giving up leaves 0 HP.
		d.pause().resume();
		assertEquals(0, G.girl.getStatus().hp);
		// A second pause and resume must not log the give-up again, so exactly one message is
		// counted.
		d.pause().resume();
		int giveUps = 0;
		// Reads the log's private list through reflection.
		for (Object line : (java.util.List<?>) Host.get(G.log, "data"))
			if (Host.get(line, "message").toString().contains("gives up the quest")) giveUps++;
		assertEquals(1, giveUps);
		Host.waitFor(() -> run.isFinishing());
		Host.back(home, d);
		ActivityController<QuestCompletedActivity> result = Host.open(home, QuestCompletedActivity.class);
		// A given-up run shows the failed title, and the current quest and isExistQuest are
		// cleared.
		assertEquals(home.getString(R.string.title_quest_failed), ((TextView) result.get().findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals(null, Quest.getCurrentQuest());
		assertFalse(G.girl.getSystemSetting().isExistQuest);
	}

	@Test
	public void aClearedQuestPaysItsRewardAndItem() throws Exception {
		Quest q = new Quest(home, Quest.Type.guard);
		Quest.setCurrentQuest(q);
		// Marked cleared with one visit, so the Quest button leads straight to the result screen.
		q.info.flag_clear = true;
		q.info.count_dungeon = 1;
		int gold = G.girl.getStatus().gold;
		int items = G.girl.getStatus().getItem().size();
		home.findViewById(R.id.buttonQuest).performClick();
		ActivityController<QuestCompletedActivity> result = Host.open(home, QuestCompletedActivity.class);
		// Gold rises by price plus reward; the bag gains one item only when reward_item is not 0.
		assertEquals(gold + q.info.price + q.info.reward, G.girl.getStatus().gold);
		assertEquals(items + (q.info.reward_item != 0 ? 1 : 0), G.girl.getStatus().getItem().size());
		assertEquals(1, G.girl.getSystemSetting().count_quest_clear);
		assertEquals(null, Quest.getCurrentQuest());
	}

	@Test
	public void configPopupStoresTheNotificationChoices() throws Exception {
		takeQuest(home, Quest.Type.free_quest);
		ActivityController<DungeonActivity> d = start(home, 0);
		// The run is paused before the config popup is opened.
		d.get().findViewById(R.id.buttonPause).performClick();
		d.get().findViewById(R.id.buttonMenuBottom).performClick();
		PopupManager pm = (PopupManager) Host.get(d.get(), "popupManager");
		assertTrue(pm.getPopupWindow().isShowing());
		android.view.View v = pm.getPopupWindow().getContentView();
		// The vibration button flips the stored choice, so the test compares against the value
		// before the click.
		boolean vib = G.isNotifyVibration(home);
		v.findViewById(R.id.buttonVibration).performClick();
		assertEquals(!vib, G.isNotifyVibration(home));
		v.findViewById(R.id.buttonSound).performClick();
		// After one press of the sound button, sound is on.
		assertTrue(G.isNotifySound(home));
		((android.widget.CheckBox) v.findViewById(R.id.checkBoxNotify)).setChecked(false);
		// Unchecking the box turns the notify setting off.
		assertFalse(G.isNotifySetting(home));
		v.findViewById(R.id.buttonNotifySetting).performClick();
		// The settings button opens the system's channel notification settings.
		Intent settings = shadowOf(d.get()).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
		// Stop in the popup closes it, clears the pause and sets finish_count to FINISH_COUNT_MAX.
		v.findViewById(R.id.buttonStop).performClick();
		assertFalse(pm.getPopupWindow().isShowing());
		assertFalse(G.quest.info.flag_pause);
		assertEquals(QuestManager.FINISH_COUNT_MAX, QuestManager.finish_count);
	}

	@Test
	public void leavingTheRunLetsItEndOutOfViewWithANotification() throws Exception {
		takeQuest(home, Quest.Type.free_quest);
		ActivityController<DungeonActivity> d = start(home, 0);
		d.get().findViewById(R.id.buttonMenuBottom).performClick();
		PopupManager pm = (PopupManager) Host.get(d.get(), "popupManager");
		((android.widget.CheckBox) pm.getPopupWindow().getContentView().findViewById(R.id.checkBoxNotify)).setChecked(true);
		// The notify box was ticked just above; Home then finishes the dungeon screen while the
		// run goes on.
		d.get().findViewById(R.id.buttonHome).performClick();
		assertTrue(d.get().isFinishing());
		Host.back(home, d);
		// With the screen gone, the service shows a foreground notification.
		assertNotNull(shadowOf(Host.service.get()).getLastForegroundNotification());
		assertTrue(home.isFinishing());
		// Home finished itself too, so the host destroys it, and the run is waited out with no
		// screen.
		Host.close();
		Host.waitFor(() -> !QuestManager.isExist());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// When the run ends out of view, a notification with id 2 is posted and the quest is
		// marked finished.
		assertNotNull(shadowOf(nm).getNotification(2));
		assertTrue(G.isQuestFinished());
	}

	@Test
	public void aRewardWithNoRoomAsksFirstAndCanBeLeft() throws Exception {
		Quest q = new Quest(home, Quest.Type.guard);
		q.info.reward_item = ItemInfo.code.NAMEKO.ordinal();
		q.info.flag_clear = true;
		Quest.setCurrentQuest(q);
		while (!G.girl.getStatus().isItemFull()) G.girl.getStatus().addItem(ItemInfo.code.NAMEKO.ordinal());
		// The bag was filled with one item type until isItemFull holds, so the reward cannot fit
		// anywhere.
		assertTrue(G.girl.isItemFullAll());
		int items = G.girl.getStatus().getItem().size();
		home.findViewById(R.id.buttonQuest).performClick();
		// The first question is answered No and the second Yes, which leaves the reward behind:
		// the bag count stays the same.
		Host.answer(home, null, R.id.buttonNo);
		Host.answer(home, null, R.id.buttonYes);
		Host.open(home, QuestCompletedActivity.class);
		assertEquals(items, G.girl.getStatus().getItem().size());
		assertEquals(null, Quest.getCurrentQuest());
	}

	@Test
	public void aPetCharmUsesAPotionAndBattleHealingCostsItsMpOnce() throws Exception {
		CharacterStatus s = G.girl.getStatus();
		// An equipped charm set to use an HP item at 100% with one use left.
		ItemInfo charm = s.addItem(ItemInfo.code.CHARM.ordinal());
		charm.flag_equip = true;
		charm.charm_type = ItemInfo.CHARM_TYPE.USE_ITEM;
		charm.charm_param = ItemInfo.CHARM_PARAM.HP;
		charm.charm_percent = 100;
		charm.charm_count = 1;
		s.hp = 1;
		int potions = Item.getCountTypeItem(s.getItem(), ItemInfo.ItemType.potion_hp);
		// With 1 HP the charm uses one HP potion, and its use count falls from 1 to 0.
		assertTrue(CharmPet.use(s, null));
		assertEquals(potions - 1, Item.getCountTypeItem(s.getItem(), ItemInfo.ItemType.potion_hp));
		assertEquals(0, charm.charm_count);

		s.hp = 1;
		// MP exactly equal to the spell's cost is enough to heal.
		s.mp = Magic.getUseMp(Magic.Type.healing);
		assertTrue(Magic.useMagic(Magic.Type.healing, s, s));
		assertTrue(s.getHp() > 1);
	}

	@Test
	public void collectedItemsAreDeliveredAtThePub() throws Exception {
		Quest q = new Quest(home, Quest.Type.item_collection);
		Quest.setCurrentQuest(q);
		int wanted = q.info.quest_count;
		ItemInfo i = G.girl.getStatus().addItem(q.info.quest_item);
		// The item counts only when identified and found in the quest's dungeon type.
		i.flag_identified = true;
		i.dungeon_type = q.info.dungeon_type;
		home.findViewById(R.id.buttonQuest).performClick();
		// The pub first shows a thank-you dialog, then opens the pub screen.
		DialogActivity said = Host.answer(home, null, R.id.buttonClose);
		Host.open(home, QuestCommandActivity.class);
		// One item delivered lowers quest_count by one, the message shows the new count, and the
		// item leaves the bag.
		assertEquals(wanted - 1, q.info.quest_count);
		assertEquals("Thanks for the " + q.info.quest_item_name + "! Bring " + (wanted - 1) + " more.", ((TextView) said.findViewById(R.id.textViewMessage)).getText().toString());
		assertFalse(G.girl.getStatus().getItem().contains(i));
	}
}
