package jp.valsadex.app.dungeondiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialog screen's buttons, results and edited text. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
	private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

	private DialogActivity open() {
		Intent in = shadowOf(caller).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DialogActivity.class, in).setup().get();
	}

	@Test
	public void yesNoDialogAnswersOkOrCanceled() {
		DialogActivity.startDialog(caller, "Go?", R.drawable.image_dialog_shop, 5);
		DialogActivity d = open();
		assertEquals("Go?", ((TextView) d.findViewById(R.id.textViewMessage)).getText().toString());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue("as wide as the screen", d.findViewById(R.id.textViewMessage).getWidth() > d.getResources().getDisplayMetrics().widthPixels * 3 / 4);
		assertEquals(caller.getString(R.string.button_yes), ((Button) d.findViewById(R.id.buttonYes)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.buttonClose).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.linearLayoutEdit).getVisibility());
		d.findViewById(R.id.buttonYes).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());

		DialogActivity.startDialog(caller, R.array.dungeon_dialog_giveup, R.drawable.image_icon_quest, 1);
		d = open();
		assertEquals(caller.getResources().getStringArray(R.array.dungeon_dialog_giveup)[0], ((TextView) d.findViewById(R.id.textViewMessage)).getText().toString());
		d.findViewById(R.id.buttonNo).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
	}

	@Test
	public void editDialogReturnsTheTextAndItsDeleteButtonOne() {
		DialogActivity.startDialog(caller, R.array.dialog_item_question_edit_custom_set, R.drawable.image_dialog_shop, 0,
				R.string.button_update, R.string.button_delete, true, true, "Set A");
		DialogActivity d = open();
		TextView edit = (TextView) d.findViewById(R.id.editText);
		assertEquals("Set A", edit.getText().toString());
		edit.setText("Set B");
		d.findViewById(R.id.buttonYes).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("Set B", DialogActivity.getEditData(shadowOf(d).getResultIntent()));

		DialogActivity.startDialog(caller, R.array.dialog_item_question_edit_custom_set, R.drawable.image_dialog_shop, 0,
				R.string.button_update, R.string.button_delete, true, true, "Set A");
		d = open();
		d.findViewById(R.id.buttonNo).performClick();
		assertEquals(DialogActivity.RESULT_DELETE, shadowOf(d).getResultCode());

		DialogActivity.startDialog(caller, R.array.dialog_item_question_edit_custom_set, R.drawable.image_dialog_shop, 0,
				R.string.button_update, R.string.button_delete, true, true, "Set A");
		d = open();
		d.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
		assertEquals("Set A", DialogActivity.getEditData(shadowOf(d).getResultIntent()));
	}

	@Test
	public void closeOnlyAndBuiltDialogsShowTheirButtons() {
		DialogActivity.startDialogPortraitCloseOnly(caller, "Thanks", R.drawable.image_icon_quest, 4);
		DialogActivity d = open();
		assertEquals(View.GONE, d.findViewById(R.id.buttonYes).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.buttonNo).getVisibility());
		d.findViewById(R.id.buttonClose).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());

		Intent in = DialogActivity.getNewIntent(caller);
		DialogActivity.setTitle(in, "Help");
		DialogActivity.setMessage(in, "Text");
		DialogActivity.setImageId(in, R.drawable.image_dialog_friend);
		DialogActivity.setPositiveButtonId(in, R.string.button_back);
		DialogActivity.setNegativeButtonId(in, -1);
		DialogActivity.startDialog(in, caller, 0);
		d = open();
		assertEquals("Help", ((TextView) d.findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals(caller.getString(R.string.button_back), ((Button) d.findViewById(R.id.buttonYes)).getText().toString());
		assertTrue(d.findViewById(R.id.buttonNo).getVisibility() == View.GONE);
	}
}
