/*
 * Drives the bag screens of a freshly started game through Robolectric, clicking real buttons and
 * list rows and then checking the game state held under G. Each test starts from setUp, which
 * resets the process through Host, begins a new game, keeps the bag list returned by getItem and
 * sets 100000 gold so costs are not refused for lack of money. A screen is opened by clicking the
 * button that starts it and handing the started intent to Host.open. Confirmation dialogs are
 * answered with Host.answer, and Host.back returns a child screen's result to its caller before
 * the state is checked.
 */
package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The bag, its menu, the chest, the special shop, dyeing, equip sets, the album, debug. */
@RunWith(RobolectricTestRunner.class)
public class ItemTest {
	private HomeBarActivity home;
	/**
	 * The list from getItem taken in setUp; tests read it and add to it directly as the bag.
	 */
	private ArrayList<ItemInfo> bag;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		home = Host.startNewGame("Alice");
		bag = G.girl.getStatus().getItem();
		// A large balance keeps identify, box and shop costs from being refused, except where a
		// test sets gold itself.
		G.girl.getStatus().gold = 100000;
	}

	/**
	 * Opens the bag the way a player does: the home button click starts ItemActivity, and
	 * Host.open builds that started screen.
	 */
	private ActivityController<ItemActivity> openBag() {
		home.findViewById(R.id.buttonItem).performClick();
		return Host.open(home, ItemActivity.class);
	}

	/**
	 * Simulates a row tap by building the row view from the list's adapter and passing the
	 * position as both position and id; package-visible so other tests can reuse it.
	 */
	static void tap(Activity a, int listId, int pos) {
		ListView list = (ListView) a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/**
	 * Adds an item using the enum ordinal as item id and forces its identified flag, returning the
	 * new entry so a test can find its row with indexOf.
	 */
	private ItemInfo add(ItemInfo.code code, boolean identified) {
		ItemInfo i = G.girl.getStatus().addItem(code.ordinal());
		i.flag_identified = identified;
		return i;
	}

	@Test
	public void bagEquipsSellsIdentifiesMovesAndSaves() throws Exception {
		// Row 0 of a new game's bag is the starting shirt, which the test expects to be worn
		// already.
		ItemInfo shirt = bag.get(0);
		assertTrue(shirt.isEquip());
		ItemInfo unknown = add(ItemInfo.code.CHECK_SKIRT, false);
		// The chest needs room for the later move of an item into it.
		G.girl.getSystemSetting().max_chest_item = 10;
		ActivityController<ItemActivity> c = openBag();
		ItemActivity a = c.get();
		assertEquals(bag.size(), ((ListView) a.findViewById(R.id.listViewItem)).getAdapter().getCount());
		// The chest button and the go-to-chest button are expected to show different labels.
		assertFalse(((TextView) a.findViewById(R.id.buttonChest)).getText().equals(((TextView) a.findViewById(R.id.buttonGoChest)).getText()));

		// Tapping the worn shirt and pressing Equip takes it off; the same two steps put it back
		// on.
		tap(a, R.id.listViewItem, 0);
		a.findViewById(R.id.buttonEquip).performClick();
		assertFalse(shirt.isEquip());
		tap(a, R.id.listViewItem, 0);
		a.findViewById(R.id.buttonEquip).performClick();
		assertTrue(shirt.isEquip());

		int gold = G.girl.getStatus().gold;
		tap(a, R.id.listViewItem, bag.indexOf(unknown));
		a.findViewById(R.id.buttonIdentify).performClick();
		Host.answer(a, null, R.id.buttonYes);
		assertTrue(unknown.isIdentified());
		// Identifying costs two thirds of the undefined price, dividing first: a price of 100
		// gives 100 / 3 = 33, then 33 * 2 = 66 gold.
		assertEquals(gold - unknown.getPriceUndefined() / 3 * 2, G.girl.getStatus().gold);

		gold = G.girl.getStatus().gold;
		// No new tap is made, so Sell acts on the row still selected from identifying, and pays
		// that item's shop sell price.
		int price = unknown.getPriceSellShop();
		a.findViewById(R.id.buttonSell).performClick();
		Host.answer(a, null, R.id.buttonYes);
		assertFalse(bag.contains(unknown));
		assertEquals(gold + price, G.girl.getStatus().gold);

		// Up moves the selected last row one place higher, and the chest button then moves that
		// same selected item to the front of the chest list.
		ItemInfo marble = bag.get(bag.size() - 1);
		tap(a, R.id.listViewItem, bag.size() - 1);
		a.findViewById(R.id.buttonUp).performClick();
		assertEquals(marble, bag.get(bag.size() - 2));
		a.findViewById(R.id.buttonChest).performClick();
		assertEquals(marble, G.girl.getSystemSetting().getItem().get(0));

		// Help on a selected row starts DialogActivity, checked through the next started intent.
		tap(a, R.id.listViewItem, 0);
		a.findViewById(R.id.buttonHelp).performClick();
		assertEquals(DialogActivity.class.getName(), Host.nextStarted(a).getComponent().getClassName());

		// Leaving the bag, restarting the process and reloading with G.Init shows both lists were
		// saved: the chest holds the one moved item and the reloaded bag matches the size of the
		// list kept from before the restart.
		a.findViewById(R.id.buttonBack).performClick();
		Host.back(home, c);
		Host.newProcess();
		G.Init(home);
		assertEquals(1, G.girl.getSystemSetting().getItem().size());
		assertEquals(bag.size(), G.girl.getStatus().getItem().size());
	}

	@Test
	public void cursedItemsStayOnAndCantBeSold() throws Exception {
		// The cursed glasses start unidentified.
		ItemInfo cursed = add(ItemInfo.code.FAKE_GLASSES, false);
		cursed.flag_curse = true;
		ActivityController<ItemActivity> c = openBag();
		ItemActivity a = c.get();
		int pos = bag.indexOf(cursed);
		tap(a, R.id.listViewItem, pos);
		// Equipping the cursed item is expected to identify it, and a second Equip press leaves it
		// worn.
		a.findViewById(R.id.buttonEquip).performClick();
		assertTrue(cursed.isEquip());
		assertTrue(cursed.isIdentified());
		tap(a, R.id.listViewItem, pos);
		a.findViewById(R.id.buttonEquip).performClick();
		assertTrue(cursed.isEquip());
		// Sell on a cursed item keeps it in the bag and starts no other screen.
		a.findViewById(R.id.buttonSell).performClick();
		assertTrue(bag.contains(cursed));
		assertEquals(null, Host.nextStarted(a));
	}

	@Test
	public void menuSelectsSortsOpensBoxesAndKeepsEquipSets() throws Exception {
		// A treasure box whose content is set to sneakers, plus an unidentified herb, give the
		// menu actions varied rows to work on.
		ItemInfo box = add(ItemInfo.code.TREASURE_BOX, true);
		box.treasure_item_id = ItemInfo.code.SNEAKERS.ordinal();
		add(ItemInfo.code.HERB, false);
		ActivityController<ItemActivity> c = openBag();
		ItemActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.listViewItem);
		a.findViewById(R.id.buttonMenu).performClick();
		// The popup content view is fetched once and reused after each later Menu click; its debug
		// buttons are expected to be hidden.
		View menu = ((PopupManager) Host.get(a, "popupManager")).getPopupWindow().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.linearLayoutButton4Debug).getVisibility());
		// Select All is expected to leave row 0 unchecked and check row 2.
		menu.findViewById(R.id.buttonItemSelectAll).performClick();
		assertFalse(list.isItemChecked(0));
		assertTrue(list.isItemChecked(2));

		a.findViewById(R.id.buttonMenu).performClick();
		// Sorting by type is expected to put the shirt and the shorts first and the herb last.
		menu.findViewById(R.id.buttonItemSortType).performClick();
		assertTrue(bag.get(0).isThisItem(ItemInfo.code.T_SHIRTS));
		assertTrue(bag.get(1).isThisItem(ItemInfo.code.SHORT_PANTS));
		assertTrue(bag.get(bag.size() - 1).isThisItem(ItemInfo.code.HERB));

		int gold = G.girl.getStatus().gold;
		a.findViewById(R.id.buttonMenu).performClick();
		// Opening the box from the menu costs 500 gold and removes it from the bag.
		menu.findViewById(R.id.buttonItemOpenTreasure).performClick();
		Host.answer(a, null, R.id.buttonYes);
		assertFalse(bag.contains(box));
		assertEquals(gold - 500, G.girl.getStatus().gold);

		a.findViewById(R.id.buttonMenu).performClick();
		// The current equipment is saved as a named set, after which the set list holds one entry.
		menu.findViewById(R.id.buttonItemRegisterEquipSet).performClick();
		ActivityController<EquipCustomSetAddActivity> add = Host.open(a, EquipCustomSetAddActivity.class);
		((EditText) add.get().findViewById(R.id.editTextName)).setText("Work");
		add.get().findViewById(R.id.buttonSave).performClick();
		Host.back(a, add);
		assertEquals(1, EquipCustomSet.getInstance(a).getList().size());

		// Every item is taken off and flag_status_save is cleared through reflection, so the later
		// checks show that loading the set put the shirt back on and raised the flag again.
		ItemInfo shirt = null;
		for (ItemInfo i : bag) if (i.isThisItem(ItemInfo.code.T_SHIRTS)) shirt = i;
		for (ItemInfo i : bag) i.flag_equip = false;
		Host.set(a, "flag_status_save", false);
		a.findViewById(R.id.buttonMenu).performClick();
		menu.findViewById(R.id.buttonItemLoadEquipSet).performClick();
		ActivityController<EquipCustomSetActivity> load = Host.open(a, EquipCustomSetActivity.class);
		tap(load.get(), R.id.listViewEquipSet, 0);
		load.get().findViewById(R.id.buttonLoad).performClick();
		Host.answer(load.get(), null, R.id.buttonYes);
		Host.back(a, load);
		assertTrue(shirt.isEquip());
		assertTrue((Boolean) Host.get(a, "flag_status_save"));
	}

	@Test
	public void chestTakesSellsAndIdentifies() throws Exception {
		// Chest room is raised so both added items fit; the herb starts unidentified and the
		// sandal identified.
		G.girl.getSystemSetting().max_chest_item = 10;
		ArrayList<ItemInfo> chest = G.girl.getSystemSetting().getItem();
		ItemInfo herb = G.girl.getSystemSetting().addItem(ItemInfo.code.HERB.ordinal());
		herb.flag_identified = false;
		ItemInfo sandal = G.girl.getSystemSetting().addItem(ItemInfo.code.BEACH_SANDAL.ordinal());
		sandal.flag_identified = true;
		ActivityController<ItemActivity> c = openBag();
		// The chest screen is reached from the bag through the go-to-chest button.
		c.get().findViewById(R.id.buttonGoChest).performClick();
		ActivityController<ItemChestActivity> ch = Host.open(c.get(), ItemChestActivity.class);
		ItemChestActivity a = ch.get();
		// Identifying in the chest takes some gold; Take then moves the still-selected herb into
		// the bag.
		tap(a, R.id.listViewItem, chest.indexOf(herb));
		int gold = G.girl.getStatus().gold;
		a.findViewById(R.id.buttonIdentify).performClick();
		Host.answer(a, null, R.id.buttonYes);
		assertTrue(herb.isIdentified());
		assertTrue(G.girl.getStatus().gold < gold);
		a.findViewById(R.id.buttonTake).performClick();
		assertTrue(bag.contains(herb));
		// With the herb taken, row 0 holds the sandal; selling it empties the chest and pays its
		// shop sell price.
		tap(a, R.id.listViewItem, 0);
		gold = G.girl.getStatus().gold;
		a.findViewById(R.id.buttonSell).performClick();
		Host.answer(a, null, R.id.buttonYes);
		assertTrue(chest.isEmpty());
		assertEquals(gold + sandal.getPriceSellShop(), G.girl.getStatus().gold);
	}

	@Test
	public void specialShopUncursesPowersUpAndOpensABox() throws Exception {
		// A cursed identified pair of glasses, one plain power crystal and one G crystal.
		ItemInfo glasses = add(ItemInfo.code.FAKE_GLASSES, true);
		glasses.flag_curse = true;
		add(ItemInfo.code.POWER_CRISTAL, true);
		add(ItemInfo.code.POWER_CRYSTAL_G, true);
		ActivityController<ItemActivity> c = openBag();
		ItemActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.listViewItem);

		// A long press, invoked straight through the list's listener, opens the special shop for
		// that row's item.
		list.getOnItemLongClickListener().onItemLongClick(list, null, bag.indexOf(glasses), 0);
		ActivityController<ItemSpecialActivity> sp = Host.open(a, ItemSpecialActivity.class);
		// Uncursing is enabled for a cursed item and costs its buying price.
		assertTrue(sp.get().findViewById(R.id.buttonCurse).isEnabled());
		int gold = G.girl.getStatus().gold;
		sp.get().findViewById(R.id.buttonCurse).performClick();
		Host.answer(sp.get(), null, R.id.buttonYes);
		assertFalse(glasses.isCurse());
		assertEquals(gold - glasses.getPriceBuying(), G.girl.getStatus().gold);
		Host.back(a, sp);

		list.getOnItemLongClickListener().onItemLongClick(list, null, bag.indexOf(glasses), 0);
		sp = Host.open(a, ItemSpecialActivity.class);
		gold = G.girl.getStatus().gold;
		// Power up raises power_plus to 1 for 500 gold and uses up the plain crystal, so no
		// item_plus item remains.
		sp.get().findViewById(R.id.buttonPowerUp).performClick();
		Host.answer(sp.get(), null, R.id.buttonYes);
		assertEquals(1, glasses.power_plus);
		assertEquals(gold - 500, G.girl.getStatus().gold);
		assertEquals(0, Item.getCountTypeItemAll(ItemInfo.ItemType.item_plus));
		Host.back(a, sp);

		list.getOnItemLongClickListener().onItemLongClick(list, null, bag.indexOf(glasses), 0);
		sp = Host.open(a, ItemSpecialActivity.class);
		// With no plain crystal the normal power-up is disabled and the G button is shown; it
		// lifts power_plus to 2.
		assertFalse(sp.get().findViewById(R.id.buttonPowerUp).isEnabled());
		assertEquals(View.VISIBLE, sp.get().findViewById(R.id.buttonPowerUpG).getVisibility());
		sp.get().findViewById(R.id.buttonPowerUpG).performClick();
		Host.answer(sp.get(), null, R.id.buttonYes);
		assertEquals(2, glasses.power_plus);
		Host.back(a, sp);

		ItemInfo box = add(ItemInfo.code.TREASURE_BOX, true);
		box.treasure_item_id = ItemInfo.code.SNEAKERS.ordinal();
		// A box needs 500 gold: at 499 the confirmed open leaves the box in the bag, while at
		// exactly 500 it opens, leaves 0 gold and appends the sneakers at the bag's end.
		G.girl.getStatus().gold = 499;
		list.getOnItemLongClickListener().onItemLongClick(list, null, bag.indexOf(box), 0);
		Host.answer(a, null, R.id.buttonYes);
		assertTrue(bag.contains(box));
		G.girl.getStatus().gold = 500;
		list.getOnItemLongClickListener().onItemLongClick(list, null, bag.indexOf(box), 0);
		Host.answer(a, null, R.id.buttonYes);
		assertFalse(bag.contains(box));
		assertEquals(0, G.girl.getStatus().gold);
		assertTrue(bag.get(bag.size() - 1).isThisItem(ItemInfo.code.SNEAKERS));
	}

	@Test
	public void dyeingTakesTheColourItemAndTheCrystalsTypedColour() throws Exception {
		// Row 0 is the starting shirt; the long press on row 0 opens the special shop for it, and
		// its colour button opens the dye screen.
		ItemInfo shirt = bag.get(0);
		ItemInfo crystal = add(ItemInfo.code.RAINNBOW_CRYSTAL, true);
		ActivityController<ItemActivity> c = openBag();
		ItemActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.listViewItem);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ActivityController<ItemSpecialActivity> sp = Host.open(a, ItemSpecialActivity.class);
		sp.get().findViewById(R.id.buttonColor).performClick();
		ActivityController<ItemColorSelectActivity> dye = Host.open(sp.get(), ItemColorSelectActivity.class);
		// Row 0 of the colour list is chosen and an ARGB hex text typed; Update is expected to
		// have a nonzero laid-out width before it is pressed.
		tap(dye.get(), R.id.listViewColorItem, 0);
		((EditText) dye.get().findViewById(R.id.editTextPreviewColor)).setText("FF123456");
		assertTrue(dye.get().findViewById(R.id.buttonUpdate).getWidth() > 0);
		dye.get().findViewById(R.id.buttonUpdate).performClick();
		dye.get().findViewById(R.id.buttonOk).performClick();
		Host.answer(dye.get(), null, R.id.buttonYes);
		Host.back(sp.get(), dye);
		Host.back(a, sp);
		// The hex text FF123456 ends up as the int 0xFF123456 in the shirt's colour, and the
		// crystal is consumed.
		assertEquals(0xFF123456, shirt.color);
		assertFalse(bag.contains(crystal));
	}

	@Test
	public void albumShowsIdentifiedItemsAndTheGirlWearingOne() throws Exception {
		// flag_ending and the one identified sandal prepare the album, which is opened from the
		// home menu popup.
		G.girl.getSystemSetting().flag_ending = true;
		G.girl.getSystemSetting().setIdentifiedItemId(ItemInfo.code.BEACH_SANDAL.ordinal());
		home.findViewById(R.id.buttonMenu).performClick();
		((PopupManager) Host.get(home, "popupManager")).getPopupWindow().getContentView().findViewById(R.id.buttonItemCollection).performClick();
		ActivityController<ItemCollectionActivity> album = Host.open(home, ItemCollectionActivity.class);
		ListView list = (ListView) album.get().findViewById(R.id.listViewItemCollection);
		// The album lists 123 rows and its title contains a percent sign.
		assertEquals(123, list.getAdapter().getCount());
		String title = album.get().getTitle().toString();
		assertTrue(title, title.contains("%"));
		// Scans the adapter for the sandal's row; the loop relies on the sandal being listed.
		int row = 0;
		while (((ItemInfo) list.getAdapter().getItem(row)).item_id != ItemInfo.code.BEACH_SANDAL.ordinal()) row++;
		View v = list.getAdapter().getView(row, null, list);
		assertEquals(G.item.getItem(ItemInfo.code.BEACH_SANDAL.ordinal()).name, ((TextView) v.findViewById(R.id.textViewItemName)).getText().toString());
		// Tapping the sandal's row shows the album's popup.
		list.performItemClick(v, row, row);
		assertTrue(((PopupManager) Host.get(album.get(), "popupManager")).getPopupWindow().isShowing());
	}

	@Test
	public void debugScreensAddAnItemAndSetTheGold() throws Exception {
		ActivityController<ItemActivity> c = openBag();
		ItemActivity a = c.get();
		// The debug dialogs are called directly; the add screen takes the spinner position as the
		// item ordinal, and the radio button picks the bag as the destination.
		a.doAddItemDialog();
		ActivityController<AddItemDebugActivity> add = Host.open(a, AddItemDebugActivity.class);
		((android.widget.Spinner) add.get().findViewById(R.id.spinnerItem)).setSelection(ItemInfo.code.BOOTS.ordinal());
		((android.widget.RadioButton) add.get().findViewById(R.id.radioBag)).setChecked(true);
		add.get().findViewById(R.id.buttonAdd).performClick();
		assertTrue(bag.get(bag.size() - 1).isThisItem(ItemInfo.code.BOOTS));
		add.get().findViewById(R.id.buttonBack).performClick();
		Host.back(a, add);
		a.doSetGoldDialog();
		// The gold dialog is answered with the text 777; after a restart and reload both that gold
		// and the added boots are still present.
		Host.answer(a, "777", R.id.buttonYes);
		assertEquals(777, G.girl.getStatus().gold);
		a.findViewById(R.id.buttonBack).performClick();
		Host.back(home, c);
		Host.newProcess();
		G.Init(home);
		assertEquals(777, G.girl.getStatus().gold);
		assertTrue(G.girl.getStatus().getItem().get(G.girl.getStatus().getItem().size() - 1).isThisItem(ItemInfo.code.BOOTS));
	}

	@Test
	public void loadingASetWithAFullBagSwapsInTheChestItem() throws Exception {
		// The set is registered while the starting pants are worn; the pants are then taken off
		// and moved by hand from the bag to the chest.
		G.girl.getSystemSetting().max_chest_item = 10;
		ItemInfo pants = bag.get(1);
		EquipCustomSet sets = EquipCustomSet.getInstance(home);
		ActivityController<ItemActivity> c = openBag();
		c.get().registerEquipSet();
		ActivityController<EquipCustomSetAddActivity> add = Host.open(c.get(), EquipCustomSetAddActivity.class);
		((EditText) add.get().findViewById(R.id.editTextName)).setText("Plain");
		add.get().findViewById(R.id.buttonSave).performClick();
		Host.back(c.get(), add);
		pants.flag_equip = false;
		bag.remove(pants);
		G.girl.getSystemSetting().getItem().add(pants);
		while (!G.girl.getStatus().isItemFull()) add(ItemInfo.code.HERB, true);
		// Herbs are added until the bag reports full, and the last one is remembered.
		ItemInfo last = bag.get(bag.size() - 1);
		// Loading the set must bring the pants from the chest into a full bag; the test expects
		// the last bag item to go to the chest in exchange and the set list to still hold one
		// entry.
		c.get().loadEquipSet();
		ActivityController<EquipCustomSetActivity> load = Host.open(c.get(), EquipCustomSetActivity.class);
		tap(load.get(), R.id.listViewEquipSet, 0);
		load.get().findViewById(R.id.buttonLoad).performClick();
		Host.answer(load.get(), null, R.id.buttonYes);
		Host.back(c.get(), load);
		assertTrue(bag.contains(pants));
		assertTrue(pants.isEquip());
		assertTrue(G.girl.getSystemSetting().getItem().contains(last));
		assertEquals(1, sets.getList().size());
	}
}
