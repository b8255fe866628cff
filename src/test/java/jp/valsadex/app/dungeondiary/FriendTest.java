/*
 * Robolectric tests of the friend talk screen: greeting, help topics, backup and restore, and
 * buying. Each test starts a new game in setUp and opens the talk screen from home with talk(). A
 * document picker answer is faked by taking the picker request and handing back a file URI with
 * receiveResult. Backup and restore finish off the main thread, so tests wait until the screen
 * starts its next dialog for a result before answering it.
 */
package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;

/** Talking with the friend, help, backup and restore, buying. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
	/**
	 * The home screen from startNewGame; talk() opens the friend screen from it.
	 */
	private HomeBarActivity home;

	@Before
	public void setUp() throws Exception {
		// Clears static game state so each test gets a new game named Alice.
		Host.newProcess();
		home = Host.startNewGame("Alice");
	}

	/**
	 * The Talk button starts the friend screen for a result; Host.open builds it.
	 */
	private ActivityController<FriendTalkActivity> talk() {
		home.findViewById(R.id.buttonTalk).performClick();
		return Host.open(home, FriendTalkActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void friendGreetsAndHelpOpensATopic() throws Exception {
		ActivityController<FriendTalkActivity> f = talk();
		assertTrue(text(f.get(), R.id.textViewMessage).contains("Alice"));
		// The test-purchase row stays hidden.
		assertEquals(View.GONE, f.get().findViewById(R.id.linearLayoutBuyItemTest1).getVisibility());
		f.get().findViewById(R.id.buttonNotifySetting).performClick();
		// The notify settings button opens the system's channel notification settings.
		assertEquals(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, shadowOf(f.get()).getNextStartedActivity().getAction());

		f.get().findViewById(R.id.buttonHelp).performClick();
		Intent in = shadowOf(f.get()).getNextStartedActivity();
		ActivityController<HelpActivity> h = org.robolectric.Robolectric.buildActivity(HelpActivity.class, in).setup();
		ExpandableListView list = (ExpandableListView) h.get().findViewById(R.id.expandableListViewHelp);
		// Help has four topic groups in a new game.
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		list.expandGroup(0);
		// Clicking child 0 of group 0 starts a dialog; its message begins with the girl's name,
		// under the title "Debt".
		h.get().onChildClick(list, null, 0, 0, 0);
		DialogActivity d = Host.answer(h.get(), null, R.id.buttonYes);
		assertTrue(text(d, R.id.textViewMessage).startsWith("Alice owes"));
		assertEquals("Debt", text(d, R.id.textViewTitle));

		// With both ending flags set, a help screen built again from the same intent shows five
		// groups.
		G.girl.getSystemSetting().flag_ending = true;
		G.girl.getSystemSetting().flag_ending_item = true;
		h = org.robolectric.Robolectric.buildActivity(HelpActivity.class, in).setup();
		list = (ExpandableListView) h.get().findViewById(R.id.expandableListViewHelp);
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
	}

	/** The document picker's answer: the file chosen. */
	private void pick(FriendTalkActivity f, File file, String action) {
		// Takes the picker request the screen started and checks it asked for the expected action.
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(action, r.intent.getAction());
		// Answers RESULT_OK with the chosen file as a file URI.
		shadowOf(f).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private void waitForMessage(FriendTalkActivity f) throws Exception {
		// Polls until the screen starts its next screen for a result, which marks the end of the
		// background work.
		Host.waitFor(() -> shadowOf(f).peekNextStartedActivityForResult() != null);
	}

	@Test
	public void aBackupRestoresIntoANewGameButNotIntoItsOwn() throws Exception {
		// A known gold value and an extra item are saved, so a restore can be checked against
		// them.
		G.girl.getStatus().gold = 4321;
		G.girl.getStatus().addItem(ItemInfo.code.BOOTS.ordinal());
		int items = G.girl.getStatus().getItem().size();
		File file = new File(home.getFilesDir(), "backup.txt");
		ActivityController<FriendTalkActivity> f = talk();
		// Backup asks first, then opens a create-document picker; after the work the result
		// message is answered and the file must hold data.
		shadowOf(f.get()).clickMenuItem(R.id.menu_backup);
		Host.answer(f.get(), null, R.id.buttonYes);
		pick(f.get(), file, Intent.ACTION_CREATE_DOCUMENT);
		waitForMessage(f.get());
		Host.answer(f.get(), null, R.id.buttonYes);
		assertTrue(file.length() > 0);

		// Restoring the game's own backup into itself is refused with restore_refused.
		shadowOf(f.get()).clickMenuItem(R.id.menu_restore);
		Host.answer(f.get(), null, R.id.buttonYes);
		pick(f.get(), file, Intent.ACTION_OPEN_DOCUMENT);
		waitForMessage(f.get());
		DialogActivity refused = Host.answer(f.get(), null, R.id.buttonYes);
		assertEquals(home.getString(R.string.restore_refused), text(refused, R.id.textViewMessage));
		Host.close();

		// Clearing preferences makes the next start a new game, which begins with 0 gold.
		PreferenceManager.getDefaultSharedPreferences(home).edit().clear().commit();
		Host.newProcess();
		home = Host.startNewGame("Bob");
		assertEquals(0, G.girl.getStatus().gold);
		ActivityController<FriendTalkActivity> f2 = talk();
		shadowOf(f2.get()).clickMenuItem(R.id.menu_restore);
		Host.answer(f2.get(), null, R.id.buttonYes);
		pick(f2.get(), file, Intent.ACTION_OPEN_DOCUMENT);
		// Waits until both the gold is restored and the closing message has been started.
		Host.waitFor(() -> G.girl.getStatus().gold == 4321 && shadowOf(f2.get()).peekNextStartedActivityForResult() != null);
		// The restore brings back the backup's name and item count, replacing Bob's.
		assertEquals("Alice", G.girl.getName());
		assertEquals(items, G.girl.getStatus().getItem().size());
		f2.get().finish();
		Host.back(home, f2);
		// A fresh load after the restore still has the restored gold, so the restore was saved.
		Host.newProcess();
		G.Init(home);
		assertEquals(4321, G.girl.getStatus().gold);
	}

	@Test
	public void restoreOfAFileThatIsNoBackupSaysNoneIsFoundAndKeepsTheGame() throws Exception {
		G.girl.getStatus().gold = 4321;
		int items = G.girl.getStatus().getItem().size();
		File file = new File(home.getFilesDir(), "notes.txt");
		// A plain text file that holds no backup.
		java.nio.file.Files.write(file.toPath(), "Shopping list\nmilk, bread\n".getBytes());
		ActivityController<FriendTalkActivity> f = talk();
		shadowOf(f.get()).clickMenuItem(R.id.menu_restore);
		Host.answer(f.get(), null, R.id.buttonYes);
		pick(f.get(), file, Intent.ACTION_OPEN_DOCUMENT);
		waitForMessage(f.get());
		DialogActivity d = Host.answer(f.get(), null, R.id.buttonYes);
		// The message is the first line of the not-found array, and name, gold and items are left
		// as they were.
		assertEquals(home.getResources().getStringArray(R.array.dialog_friend_restore_noto_found_file)[0], text(d, R.id.textViewMessage));
		assertEquals("Alice", G.girl.getName());
		assertEquals(4321, G.girl.getStatus().gold);
		assertEquals(items, G.girl.getStatus().getItem().size());
	}

	@Test
	public void buyingIsRefusedUnpaidAndAPaidPurchaseGivesTheItems() throws Exception {
		int items = G.girl.getStatus().getItem().size();
		// Room for ten items in the chest as well as the bag.
		G.girl.getSystemSetting().max_chest_item = 10;
		ActivityController<FriendTalkActivity> f = talk();
		// Without a completed purchase, the second answer is a dialog starting with "Sorry" and
		// nothing is added.
		f.get().findViewById(R.id.buttonBuyItemRainbowCrystal).performClick();
		Host.answer(f.get(), null, R.id.buttonYes);
		DialogActivity said = Host.answer(f.get(), null, R.id.buttonYes);
		assertTrue(text(said, R.id.textViewMessage).startsWith("Sorry"));
		assertEquals(items, G.girl.getStatus().getItem().size());

		BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
		// A purchase whose JSON names the rainbow_crystal product, with an empty signature.
		Purchase paid = new Purchase("{\"productIds\":[\"rainbow_crystal\"]}", "");
		// Billing's update callback is called directly with an OK result.
		f.get().onPurchasesUpdated(ok, Collections.singletonList(paid));
		// Ten items arrive, counted over bag and chest together; the first new bag slot holds a
		// rainbow crystal.
		assertEquals(items + 10, G.girl.getStatus().getItem().size() + G.girl.getSystemSetting().getItem().size());
		assertTrue(G.girl.getStatus().getItem().get(items).isThisItem(ItemInfo.code.RAINNBOW_CRYSTAL));
	}
}
