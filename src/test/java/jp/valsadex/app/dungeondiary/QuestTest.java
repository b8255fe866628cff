/*
 * Tests the quest flow of a new game: opening the pub from home, buying a quest on the board,
 * sorting the board, cancelling for a refund and starting every quest type in every dungeon. The
 * pub and board screens are built from the intents home starts, and the board's result is brought
 * back to home with Host.back before the quest state is checked. board and pick are
 * package-visible helpers that other tests can call.
 */
package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The pub, the quest board, cancel, start, the dungeon run and its result. */
@RunWith(RobolectricTestRunner.class)
public class QuestTest {
	private HomeBarActivity home;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		home = Host.startNewGame("Alice");
	}

	/**
	 * Opens the pub the way a player does and builds the screen home starts.
	 */
	private ActivityController<QuestCommandActivity> pub() {
		home.findViewById(R.id.buttonQuest).performClick();
		return Host.open(home, QuestCommandActivity.class);
	}

	/** Pub, Select, the board: taps a quest and presses OK. */
	static ActivityController<QuestSelectActivity> board(HomeBarActivity home, ActivityController<QuestCommandActivity> pub) {
		// Select Quest in the pub returns to home and home then starts the board, so the pub's
		// result goes back first.
		pub.get().findViewById(R.id.buttonSelectQuest).performClick();
		Host.back(home, pub);
		return Host.open(home, QuestSelectActivity.class);
	}

	/**
	 * Taps a row and presses OK; whether a quest is bought depends on the gold held.
	 */
	static void pick(ActivityController<QuestSelectActivity> board, int row) {
		ListView list = (ListView) board.get().findViewById(R.id.listViewQuest);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		board.get().findViewById(R.id.buttonOk).performClick();
	}

	@Test
	public void pubGreetsAndTheBoardSellsAQuest() throws Exception {
		ActivityController<QuestCommandActivity> pub = pub();
		QuestCommandActivity p = pub.get();
		assertTrue(((TextView) p.findViewById(R.id.textViewMessage)).getText().length() > 0);
		assertEquals(View.VISIBLE, p.findViewById(R.id.buttonSelectQuest).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.buttonStartQuest).getVisibility());

		ActivityController<QuestSelectActivity> board = board(home, pub);
		ListView list = (ListView) board.get().findViewById(R.id.listViewQuest);
		int count = list.getAdapter().getCount();
		// Each quest type appears five times plus one row per dungeon: with 4 types and 3 dungeons
		// that would be 4 * 5 + 3 = 23 rows.
		assertEquals(G.levelManager.getQuestCount() * 5 + G.levelManager.getDungeonCount(), count);
		Quest q = (Quest) list.getAdapter().getItem(0);
		// One gold short of the first quest's price, OK keeps the board open, shows the quest's
		// message and a toast.
		G.girl.getStatus().gold = q.info.price - 1;
		pick(board, 0);
		assertFalse(board.get().isFinishing());
		assertEquals(q.info.message, ((TextView) board.get().findViewById(R.id.textViewMessage)).getText().toString());
		assertNotNull(ShadowToast.getLatestToast());

		// With ten gold over the price the purchase leaves exactly 10 gold, sets the current
		// quest, marks isExistQuest and writes the quest_data file; the pub then greets with the
		// ready message.
		G.girl.getStatus().gold = q.info.price + 10;
		pick(board, 0);
		Host.back(home, board);
		assertEquals(10, G.girl.getStatus().gold);
		assertEquals(q, Quest.getCurrentQuest());
		assertTrue(G.girl.getSystemSetting().isExistQuest);
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("quest_data").exists());
		assertEquals("Your quest is ready. Choose a floor and start.", ((TextView) pub().get().findViewById(R.id.textViewMessage)).getText().toString());
	}

	@Test
	public void theBoardIsTheSameForTheSameTimeAndItsSortIsRemembered() throws Exception {
		ActivityController<QuestSelectActivity> board = board(home, pub());
		ListView list = (ListView) board.get().findViewById(R.id.listViewQuest);
		String first = ((Quest) list.getAdapter().getItem(0)).info.message;
		// The second sort button in the board's popup stores QUEST_HARD under type.sort.
		board.get().findViewById(R.id.buttonMenuBottom).performClick();
		PopupManager pm = (PopupManager) Host.get(board.get(), "popupManager");
		pm.getPopupWindow().getContentView().findViewById(R.id.buttonSortQuest2).performClick();
		board.get().findViewById(R.id.buttonBack).performClick();
		Host.back(home, board);
		assertEquals(Quest.SORT_TYPE.QUEST_HARD.ordinal(), Lib.loadIntData(home, "type.sort", -1));

		// A reopened board still contains the first message seen before, and its rows run from
		// higher to lower type ordinal, free quests excepted.
		board = board(home, pub());
		list = (ListView) board.get().findViewById(R.id.listViewQuest);
		boolean found = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) found |= first.equals(((Quest) list.getAdapter().getItem(i)).info.message);
		assertTrue(found);
		int last = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			int t = ((Quest) list.getAdapter().getItem(i)).type.ordinal();
			assertTrue(last == -1 || t <= last || ((Quest) list.getAdapter().getItem(i)).type == Quest.Type.free_quest);
			last = t;
		}
	}

	@Test
	public void cancellingRefundsAndForgetsTheQuest() throws Exception {
		G.girl.getStatus().gold = 100000;
		ActivityController<QuestSelectActivity> board = board(home, pub());
		pick(board, 0);
		Host.back(home, board);
		// The price paid is measured, and cancelling through the pub restores the full 100000 and
		// clears the quest.
		int paid = 100000 - G.girl.getStatus().gold;

		ActivityController<QuestCommandActivity> pub = pub();
		pub.get().findViewById(R.id.buttonCancelQuest).performClick();
		Host.answer(pub.get(), null, R.id.buttonYes);
		Host.back(home, pub);
		assertNull(Quest.getCurrentQuest());
		assertEquals(100000, G.girl.getStatus().gold);
		assertTrue(paid > 0);
		assertFalse(G.girl.getSystemSetting().isExistQuest);
	}

	@Test
	public void everyQuestTypeIsGeneratedInEveryDungeon() throws Exception {
		// Every type but max in every dungeon but none and max: each quest needs a message and
		// success text, and starting it one floor below the top must set G.quest, the dungeon's
		// floor count with enough parts, and a dungeon count of one.
		for (Quest.Type type : Quest.Type.values()) {
			if (type == Quest.Type.max) continue;
			for (DungeonInfo.Type dt : DungeonInfo.Type.values()) {
				if (dt == DungeonInfo.Type.none || dt == DungeonInfo.Type.max) continue;
				Quest q = new Quest(home, type, dt);
				assertTrue(type + " " + dt, q.info.message.length() > 0);
				assertTrue(q.generator.getQuestSuccessString(q, false).length() > 0);
				Quest.setCurrentQuest(q);
				DungeonInfo info = Dungeon.getInstance(home).getDungeonInfo(q.info.dungeon_type);
				QuestCommandActivity.startQuest(home, info.max_floor - 1);
				assertEquals(q, G.quest);
				assertEquals(info.max_floor, G.dungeonData.max_floor);
				assertTrue(G.dungeonData.parts.length >= info.max_floor);
				assertEquals(1, q.info.count_dungeon);
			}
		}
	}
}
