/*
 * Drives the master, rule program, rule stock and custom set screens by clicks under Robolectric,
 * and checks the static lists behind them: RuleList.ruleList for taught rules, RuleChoice.ruleList
 * for the program and G.ruleCustomSet for saved sets. setUp starts each test from Host.newProcess
 * and a new game for "Alice". The helpers master() and program() reach screens from home's
 * buttons. Each child screen is taken with Host.open after the click that starts it and handed
 * back with Host.back, so steps keep that click, open, back order. Reloads through RuleChoice.load
 * or a new RuleCustomSet show that changes were stored, not only held in memory.
 */
package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The master's advice and gachas, the rule program, the stock, custom sets. */
@RunWith(RobolectricTestRunner.class)
public class RuleTest {
	/**
	 * Home screen of the new game; every screen in these tests is reached from its buttons, and it
	 * also serves as the context for reloading the program.
	 */
	private HomeBarActivity home;

	@Before
	public void setUp() throws Exception {
		// Runs before the game is started, so each test begins with a fresh process state rather
		// than lists left by an earlier test.
		Host.newProcess();
		home = Host.startNewGame("Alice");
	}

	/**
	 * Clicks home's master button and returns the controller of the MasterTalkActivity that the
	 * click started.
	 */
	private ActivityController<MasterTalkActivity> master() {
		home.findViewById(R.id.buttonMaster).performClick();
		return Host.open(home, MasterTalkActivity.class);
	}

	/**
	 * The program editor is reached only through the master screen's edit-rule button, so this
	 * goes through master() first.
	 */
	private ActivityController<RuleChoiceActivity> program() {
		ActivityController<MasterTalkActivity> m = master();
		m.get().findViewById(R.id.buttonEditRule).performClick();
		return Host.open(m.get(), RuleChoiceActivity.class);
	}

	@Test
	public void masterTeachesOneRulePerAdviceTime() throws Exception {
		// The master's greeting must name the girl, here "Alice" from setUp.
		ActivityController<MasterTalkActivity> m = master();
		assertTrue(((TextView) m.get().findViewById(R.id.textViewMessage)).getText().toString().contains("Alice"));
		int stock = RuleList.ruleList.size();
		m.get().findViewById(R.id.buttonGetAdvice).performClick();
		ActivityController<RuleGetListActivity> teach = Host.open(m.get(), RuleGetListActivity.class);
		ListView list = (ListView) teach.get().findViewById(R.id.listViewRule);
		// The teaching screen offers between one and four rules.
		assertTrue(list.getAdapter().getCount() > 0 && list.getAdapter().getCount() <= 4);
		ItemTest.tap(teach.get(), R.id.listViewRule, 0);
		teach.get().findViewById(R.id.buttonOk).performClick();
		// The stock count is checked only after the teaching screen is handed back to the master
		// screen.
		Host.back(m.get(), teach);
		assertEquals(stock + 1, RuleList.ruleList.size());
		m.get().findViewById(R.id.buttonGetAdvice).performClick();
		// A second advice click in the same advice time starts no screen and leaves the stock one
		// larger than before, not two.
		assertNull(Host.nextStarted(m.get()));
		assertEquals(stock + 1, RuleList.ruleList.size());
	}

	@Test
	public void goldGachaAfterTheEndingAndTheAdGachaGiveItems() throws Exception {
		// Sets the ending flag and pays the whole debt, then checks that 10 dungeons are open,
		// before the gold gacha button is expected to be visible.
		G.girl.getSystemSetting().flag_ending = true;
		G.girl.getSystemSetting().addGoldPayback(RuntimeEnvironment.getApplication(), G.girl.getSystemSetting().gold_dept);
		assertEquals(10, G.levelManager.getDungeonCount());
		G.girl.getStatus().gold = 10000000;
		int items = G.girl.getStatus().getItem().size();
		ActivityController<MasterTalkActivity> m = master();
		assertEquals(View.VISIBLE, m.get().findViewById(R.id.buttonGacha).getVisibility());
		m.get().findViewById(R.id.buttonGacha).performClick();
		Host.answer(m.get(), null, R.id.buttonYes);
		// One gold gacha costs 1,000,000: 10,000,000 before and 9,000,000 after.
		assertEquals(9000000, G.girl.getStatus().gold);
		// Items are counted over the bag and the system setting's items together, so the check
		// holds whichever of the two gets the prize.
		assertEquals(items + 1, G.girl.getStatus().getItem().size() + G.girl.getSystemSetting().getItem().size());

		assertTrue(m.get().findViewById(R.id.buttonAds).isEnabled());
		m.get().findViewById(R.id.buttonAds).performClick();
		Host.answer(m.get(), null, R.id.buttonYes);
		assertEquals(items + 2, G.girl.getStatus().getItem().size() + G.girl.getSystemSetting().getItem().size());
		// Closing the ad gacha's result dialog must show a non-empty message.
		assertTrue(((TextView) Host.answer(m.get(), null, R.id.buttonClose).findViewById(R.id.textViewMessage)).getText().length() > 0);
	}

	@Test
	public void programIsReorderedTrimmedResetAndEdited() throws Exception {
		ActivityController<RuleChoiceActivity> c = program();
		RuleChoiceActivity a = c.get();
		assertEquals(a.getString(R.string.title_rule_edit), a.getTitle().toString());
		int n = RuleChoice.ruleList.size();
		// With rules [A, B, C], tapping row 1 and Up gives [B, A, C]; Delete then removes B, which
		// is still the selected rule, giving [A, C] and n - 1.
		Rule second = RuleChoice.ruleList.get(1);
		ItemTest.tap(a, R.id.listViewItem, 1);
		a.findViewById(R.id.buttonUp).performClick();
		assertEquals(second, RuleChoice.ruleList.get(0));
		a.findViewById(R.id.buttonDelete).performClick();
		Host.answer(a, null, R.id.buttonYes);
		assertEquals(n - 1, RuleChoice.ruleList.size());
		assertFalse(RuleChoice.ruleList.contains(second));

		// Loading the default program after the delete brings the size back to n.
		shadowOf(a).clickMenuItem(R.id.menu_rule_load_default);
		Host.answer(a, null, R.id.buttonYes);
		assertEquals(n, RuleChoice.ruleList.size());

		int rest = -1;
		ListView list = (ListView) a.findViewById(R.id.listViewItem);
		a.findViewById(R.id.buttonGoList).performClick();
		ActivityController<RuleListActivity> stock = Host.open(a, RuleListActivity.class);
		// Rest is marked as gotten while the stock screen is open, then added to the program
		// directly, so its index is the last one.
		RuleBook.setGettedRule(RuleBook.Name.Rest.ordinal());
		stock.get().findViewById(R.id.buttonBack).performClick();
		Host.back(a, stock);
		RuleChoice.add(RuleBook.Name.Rest.ordinal());
		rest = RuleChoice.ruleList.size() - 1;
		// The add happens outside the screen, so the screen is paused and resumed before its list
		// is long-clicked at that row.
		c.pause().resume();
		Rule r = RuleChoice.ruleList.get(rest);
		list.getOnItemLongClickListener().onItemLongClick(list, null, rest, rest);
		ActivityController<RuleParamEditActivity> edit = Host.open(a, RuleParamEditActivity.class);
		Spinner p1 = (Spinner) edit.get().findViewById(R.id.spinnerParam1);
		// The last entry of the first parameter's spinner is the value 95 checked below.
		p1.setSelection(p1.getAdapter().getCount() - 1);
		// Spinner selection callbacks are posted to the main looper, so it is run idle before
		// Save, or the new value would not be read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		edit.get().findViewById(R.id.buttonSave).performClick();
		Host.back(a, edit);
		assertEquals(95, r.getParam1());
		// Pausing before clearing and reloading shows that the edited 95 was written to storage.
		c.pause();
		RuleChoice.ruleList.clear();
		RuleChoice.load(a);
		assertEquals(95, RuleChoice.ruleList.get(rest).getParam1());
	}

	@Test
	public void stockAddsCheckedRulesUpToTheLimit() throws Exception {
		ActivityController<RuleChoiceActivity> c = program();
		c.get().findViewById(R.id.buttonGoList).performClick();
		ActivityController<RuleListActivity> stock = Host.open(c.get(), RuleListActivity.class);
		int n = RuleChoice.ruleList.size();
		ItemTest.tap(stock.get(), R.id.listViewItem, 0);
		ItemTest.tap(stock.get(), R.id.listViewItem, 1);
		stock.get().findViewById(R.id.buttonAdd).performClick();
		// Both checked rows are added, two rules in all.
		assertEquals(n + 2, RuleChoice.ruleList.size());
		while (RuleChoice.ruleList.size() < RuleChoice.MAX_CHOICE - 1) RuleChoice.add(0);
		ItemTest.tap(stock.get(), R.id.listViewItem, 0);
		ItemTest.tap(stock.get(), R.id.listViewItem, 1);
		stock.get().findViewById(R.id.buttonAdd).performClick();
		assertEquals(RuleChoice.MAX_CHOICE, RuleChoice.ruleList.size());
		// The second checked row stays checked because it did not fit.
		assertTrue(((ListView) stock.get().findViewById(R.id.listViewItem)).isItemChecked(1));
		RuleChoice.ruleList.clear();
		// Reloading from storage gives a full program, so the add was saved.
		RuleChoice.load(home);
		assertEquals(RuleChoice.MAX_CHOICE, RuleChoice.ruleList.size());
	}

	@Test
	public void customSetsAreRegisteredLoadedRenamedAndDeleted() throws Exception {
		ActivityController<RuleChoiceActivity> c = program();
		RuleChoiceActivity a = c.get();
		shadowOf(a).clickMenuItem(R.id.menu_rule_register_custom_set);
		ActivityController<RuleCustomSetAddActivity> add = Host.open(a, RuleCustomSetAddActivity.class);
		((EditText) add.get().findViewById(R.id.editTextName)).setText("Careful");
		add.get().findViewById(R.id.buttonSave).performClick();
		Host.back(a, add);
		assertEquals(1, G.ruleCustomSet.getList().size());
		int n = RuleChoice.ruleList.size();
		// A new RuleCustomSet reads the stored sets, so name and rule count are checked as saved,
		// not only in G.ruleCustomSet.
		assertEquals("Careful", new RuleCustomSet(a).getList().get(0).name);
		assertEquals(n, new RuleCustomSet(a).getList().get(0).listRule.size());

		// Dropping one rule makes loading the set visible: the size goes from n - 1 back to n.
		RuleChoice.ruleList.remove(0);
		shadowOf(a).clickMenuItem(R.id.menu_rule_load_custom_set);
		ActivityController<RuleCustomSetActivity> sets = Host.open(a, RuleCustomSetActivity.class);
		ItemTest.tap(sets.get(), R.id.listViewItem, 0);
		sets.get().findViewById(R.id.buttonLoad).performClick();
		ActivityController<RuleCustomSetPreloadActivity> pre = Host.open(sets.get(), RuleCustomSetPreloadActivity.class);
		assertTrue(((TextView) pre.get().findViewById(R.id.textViewMessage)).getText().toString().contains("Careful"));
		assertEquals(n, ((ListView) pre.get().findViewById(R.id.listViewItem)).getAdapter().getCount());
		pre.get().findViewById(R.id.buttonLoad).performClick();
		Host.back(sets.get(), pre);
		Host.back(a, sets);
		assertEquals(n, RuleChoice.ruleList.size());

		shadowOf(a).clickMenuItem(R.id.menu_rule_load_custom_set);
		sets = Host.open(a, RuleCustomSetActivity.class);
		ItemTest.tap(sets.get(), R.id.listViewItem, 0);
		sets.get().findViewById(R.id.buttonEdit).performClick();
		// Answering the edit dialog with "Bold" and Yes renames the set.
		Host.answer(sets.get(), "Bold", R.id.buttonYes);
		assertEquals("Bold", G.ruleCustomSet.getList().get(0).name);
		sets.get().findViewById(R.id.buttonEdit).performClick();
		// Answering the same dialog with No deletes the set, after which Edit is disabled since no
		// set remains.
		Host.answer(sets.get(), null, R.id.buttonNo);
		assertEquals(0, G.ruleCustomSet.getList().size());
		assertFalse(sets.get().findViewById(R.id.buttonEdit).isEnabled());
		sets.get().findViewById(R.id.buttonBack).performClick();
		Host.back(a, sets);
		// The deletion reaches storage too.
		assertEquals(0, new RuleCustomSet(a).getList().size());
	}

	/** A free quest's dungeon with the girl on a floor cell and a free floor cell ahead. */
	private DungeonData dungeon() {
		// Starts a free quest on tiny_hill at its first floor and sets QuestManager's context and
		// last floor directly, since the turns below are run without the quest screen.
		Quest.setCurrentQuest(new Quest(home, Quest.Type.free_quest, DungeonInfo.Type.tiny_hill));
		QuestCommandActivity.startQuest(home, 0);
		QuestManager.context = home.getApplicationContext();
		QuestManager.last_floor = 0;
		DungeonData d = G.dungeonData;
		// Clears the girl's cell and the one at y + 1; the turn test expects a forward step to
		// raise pos.y by exactly one.
		for (int dy = 0; dy < 2; dy++) {
			d.setParts(d.current_floor, d.pos.x, d.pos.y + dy, DungeonData.PARTS.floor);
			d.removeObject(d.current_floor, d.pos.x, d.pos.y + dy);
		}
		return d;
	}

	@Test
	public void theFirstRuleThatActsEndsTheTurnWithItsEditedParameter() throws Exception {
		DungeonData d = dungeon();
		Rule rest = RuleBook.getNewRule(RuleBook.Name.Rest);
		RuleChoice.ruleList.clear();
		RuleChoice.ruleList.add(RuleBook.getNewRule(RuleBook.Name.ReverseDirection));
		RuleChoice.ruleList.add(rest);
		RuleChoice.ruleList.add(RuleBook.getNewRule(RuleBook.Name.GoForwardStraight));
		CharacterStatus st = G.girl.getStatus();
		st.hp = st.getMaxHpCalced() / 2;
		int y = d.pos.y;

		QuestManager.turnExecute();
		// With Rest at its default parameter neither of the first two rules acts, so
		// GoForwardStraight steps y to y + 1.
		assertEquals(y + 1, d.pos.y);

		d.pos.y = y;
		// With param1 at 95, Rest acts at half HP: the girl stays at y and the last log entry is a
		// rest message.
		rest.setParam1(95);
		QuestManager.turnExecute();
		assertEquals(y, d.pos.y);
		// Reads the private data list of G.log and the message of its last entry by field name
		// through Host.get.
		java.util.List<?> log = (java.util.List<?>) Host.get(G.log, "data");
		assertTrue(Host.get(log.get(log.size() - 1), "message").toString().contains("rest"));

		RuleChoice.ruleList.remove(rest);
		QuestManager.turnExecute();
		// Without Rest, the turn again ends in a forward step.
		assertEquals(y + 1, d.pos.y);
	}

	@Test
	public void dropItemRuleTakesItsListFromTheChecklist() throws Exception {
		// Two identified items give the drop list at least two entries to select.
		G.girl.getSystemSetting().setIdentifiedItemId(ItemInfo.code.HERB.ordinal());
		G.girl.getSystemSetting().setIdentifiedItemId(ItemInfo.code.NAMEKO.ordinal());
		RuleBook.setGettedRule(RuleBook.Name.DropItem.ordinal());
		RuleChoice.add(RuleBook.Name.DropItem.ordinal());
		ActivityController<RuleChoiceActivity> c = program();
		int pos = RuleChoice.ruleList.size() - 1;
		Rule drop = RuleChoice.ruleList.get(pos);
		ListView list = (ListView) c.get().findViewById(R.id.listViewItem);
		// Long-clicking the last row opens the parameter editor for the DropItem rule added above.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		ActivityController<RuleParamEditActivity> edit = Host.open(c.get(), RuleParamEditActivity.class);
		edit.get().findViewById(R.id.buttonParamString).performClick();
		ActivityController<RuleDropItemSelectActivity> pick = Host.open(edit.get(), RuleDropItemSelectActivity.class);
		pick.get().findViewById(R.id.buttonSelectAll).performClick();
		pick.get().findViewById(R.id.buttonSave).performClick();
		Host.back(edit.get(), pick);
		edit.get().findViewById(R.id.buttonSave).performClick();
		Host.back(c.get(), edit);
		String ids = drop.getParamString();
		// The parameter string lists item ids separated by commas, so a comma means more than one
		// item was stored.
		assertTrue(ids, ids.contains(String.valueOf(ItemInfo.code.HERB.ordinal())) && ids.contains(","));
		// The rule's name shortens a list of several items with " and more".
		assertTrue(drop.getName(), drop.getName().contains(" and more"));
	}
}
