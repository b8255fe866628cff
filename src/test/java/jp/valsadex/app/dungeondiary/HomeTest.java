/*
 * Robolectric tests of the home screen: its menu popup, exit and relaunch, coming home dead, and
 * keeping settings across a restart. Each test starts a new game in setUp. popupButton opens the
 * popup when it is hidden and returns one of its buttons. Restarts are faked with Host.newProcess,
 * which clears the statics, followed by a relaunch or G.Init to load the saved game.
 */
package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home popup, exit and restart, coming home dead. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The home screen from startNewGame; its popup and the screens it starts are checked here.
	 */
	private HomeBarActivity home;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		home = Host.startNewGame("Alice");
	}

	/**
	 * Clicks Menu only when the popup is hidden, so several calls in a row use the same open
	 * popup.
	 */
	private View popupButton(int id) throws Exception {
		PopupManagerHomeBar pm = (PopupManagerHomeBar) Host.get(home, "popupManager");
		if (!pm.getPopupWindow().isShowing()) home.findViewById(R.id.buttonMenu).performClick();
		assertTrue(pm.getPopupWindow().isShowing());
		return pm.getPopupWindow().getContentView().findViewById(id);
	}

	@Test
	public void popupOpensTheLogSendsTheImageAndRenames() throws Exception {
		popupButton(R.id.buttonViewLog).performClick();
		// The log button starts the log viewer.
		assertEquals(LogViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		popupButton(R.id.buttonSendImage).performClick();
		// Send Image starts a chooser that wraps a PNG send intent; the image comes through the
		// app's file provider and the text begins with the girl's name.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("jp.valsadex.app.dungeondiary.fileprovider", uri.getAuthority());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Alice"));

		popupButton(R.id.buttonChangeName).performClick();
		// The typed name replaces the girl's name after Yes.
		Host.answer(home, "Beth", R.id.buttonYes);
		assertEquals("Beth", G.girl.getName());

		// Without an equipped charm the charm-rename button is hidden, and without the ending the
		// collection button is too.
		assertEquals(View.GONE, popupButton(R.id.buttonChangeNameCharm).getVisibility());
		assertEquals(View.GONE, popupButton(R.id.buttonItemCollection).getVisibility());
		// Once flag_ending is set, the collection button starts ItemCollectionActivity for a
		// result.
		G.girl.getSystemSetting().flag_ending = true;
		popupButton(R.id.buttonItemCollection).performClick();
		assertEquals(ItemCollectionActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void charmNameIsChangedAndSaved() throws Exception {
		ItemInfo charm = G.girl.getStatus().addItem(ItemInfo.code.CHARM.ordinal());
		// An equipped charm with its parameters set, so the charm-rename button can act.
		charm.flag_equip = true;
		CharmPet.setCharmParameter(charm);
		popupButton(R.id.buttonChangeNameCharm).performClick();
		Host.answer(home, "Pochi", R.id.buttonYes);
		// The typed name is stored on the equipped charm.
		assertEquals("Pochi", CharmPet.getEquipCharm().charm_name);
	}

	@Test
	public void exitSavesAndANewStartRestores() throws Exception {
		G.girl.getStatus().gold = 1234;
		// Exit finishes home, and the host then destroys it.
		home.findViewById(R.id.buttonExit).performClick();
		assertTrue(home.isFinishing());
		Host.close();
		// After the statics are cleared, a relaunch loads the saved name and gold, isFirstBoot is
		// false, and no naming dialog is started.
		Host.newProcess();
		HomeBarActivity again = (HomeBarActivity) Host.launch().get();
		Host.waitLoaded(again);
		assertEquals("Alice", G.girl.getName());
		assertEquals(1234, G.girl.getStatus().gold);
		assertFalse(G.girl.getSystemSetting().isFirstBoot);
		assertEquals(null, shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void comingHomeDeadLeavesOneHpAndAddsToTheDebt() throws Exception {
		G.girl.getStatus().hp = 0;
		// The debt before coming home, for comparison.
		int debt = G.girl.getSystemSetting().gold_dept;
		home.findViewById(R.id.buttonItem).performClick();
		// Drops the item screen that the click started.
		shadowOf(home).getNextStartedActivityForResult();
		// A pause and resume of home leaves the girl with 1 HP, raises the debt, and starts a
		// dialog whose message begins with her name.
		Host.controller.pause().resume();
		assertEquals(1, G.girl.getStatus().hp);
		assertTrue(G.girl.getSystemSetting().gold_dept > debt);
		DialogActivity d = Host.answer(home, null, R.id.buttonYes);
		String said = ((TextView) d.findViewById(R.id.textViewMessage)).getText().toString();
		assertTrue(said, said.startsWith("Alice"));
	}

	@Test
	public void identifiedItemsStayIdentifiedAfterARestart() throws Exception {
		G.girl.getSystemSetting().setIdentifiedItemId(ItemInfo.code.BOOTS.ordinal());
		// Saved, statics cleared and reloaded, so the flag must come from storage.
		G.girl.save(home);
		Host.newProcess();
		G.Init(home);
		assertTrue(G.girl.getSystemSetting().flag_list_identified_item[ItemInfo.code.BOOTS.ordinal()]);
		// Only the marked item's entry is set; the entry just before it stays false.
		assertFalse(G.girl.getSystemSetting().flag_list_identified_item[ItemInfo.code.BOOTS.ordinal() - 1]);
	}
}
