package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 画像つきの会話ダイアログ.
 * The positive button returns RESULT_OK; the negative one returns RESULT_DELETE where the dialog
 * also offers a close button (flagClose), otherwise RESULT_CANCELED, as do close and back.
 * The result always holds "edit.string": the edited text, or the default text.
 */
public class DialogActivity extends TitleBarActivity {

	public static final int RESULT_DELETE = 1;

	private static final String KEY_MESSAGE = "msg";
	private static final String KEY_IMAGE = "id.img";
	private static final String KEY_TITLE = "title";
	private static final String KEY_POSITIVE = "id.positive";
	private static final String KEY_NEGATIVE = "id.negative";
	private static final String KEY_EDIT = "flag.edit";
	private static final String KEY_CLOSE = "flag.close";
	private static final String KEY_EDIT_DEFAULT = "edit.default";
	private static final String KEY_PORTRAIT = "flag.portrait";
	private static final String KEY_EDIT_RESULT = "edit.string";

	private boolean flag_close;

	public static Intent getNewIntent(Context c) {
		return new Intent(c, DialogActivity.class);
	}

	public static void setTitle(Intent in, String title) {
		in.putExtra(KEY_TITLE, title);
	}

	public static void setMessage(Intent in, String message) {
		in.putExtra(KEY_MESSAGE, message);
	}

	public static void setImageId(Intent in, int id) {
		in.putExtra(KEY_IMAGE, id);
	}

	public static void setPositiveButtonId(Intent in, int id) {
		in.putExtra(KEY_POSITIVE, id);
	}

	/** @param id 文字列ID、-1 でボタンなし */
	public static void setNegativeButtonId(Intent in, int id) {
		in.putExtra(KEY_NEGATIVE, id);
	}

	public static void startDialog(Intent in, Activity a, int requestCode) {
		a.startActivityForResult(in, requestCode);
	}

	public static void startDialog(Activity a, String message, int imageId, int requestCode) {
		startDialog(a, message, imageId, requestCode, R.string.button_yes, R.string.button_no);
	}

	/** 配列からランダムに選んだ文章で二択を出す. */
	public static void startDialog(Activity a, int arrayId, int imageId, int requestCode) {
		startDialog(a, Lib.getRandomText(a, arrayId), imageId, requestCode);
	}

	public static void startDialog(Activity a, String message, int imageId, int requestCode, int positiveId, int negativeId) {
		startDialog(a, message, imageId, requestCode, positiveId, negativeId, false, false);
	}

	public static void startDialog(Activity a, String message, int imageId, int requestCode, int positiveId, int negativeId,
			boolean flagEdit, boolean flagClose) {
		startDialog(a, message, imageId, requestCode, positiveId, negativeId, flagEdit, flagClose, "");
	}

	public static void startDialog(Activity a, int arrayId, int imageId, int requestCode, int positiveId, int negativeId,
			boolean flagEdit, boolean flagClose, String editDefault) {
		startDialog(a, Lib.getRandomText(a, arrayId), imageId, requestCode, positiveId, negativeId, flagEdit, flagClose, editDefault);
	}

	public static void startDialog(Activity a, String message, int imageId, int requestCode, int positiveId, int negativeId,
			boolean flagEdit, boolean flagClose, String editDefault) {
		Intent in = getNewIntent(a);
		setMessage(in, message);
		setImageId(in, imageId);
		setPositiveButtonId(in, positiveId);
		setNegativeButtonId(in, negativeId);
		in.putExtra(KEY_EDIT, flagEdit);
		in.putExtra(KEY_CLOSE, flagClose);
		in.putExtra(KEY_EDIT_DEFAULT, editDefault);
		startDialog(in, a, requestCode);
	}

	/** 縦長の画像で、閉じるボタンだけのダイアログ. */
	public static void startDialogPortraitCloseOnly(Activity a, String message, int imageId, int requestCode) {
		Intent in = getNewIntent(a);
		setMessage(in, message);
		setImageId(in, imageId);
		setPositiveButtonId(in, -1);
		setNegativeButtonId(in, -1);
		in.putExtra(KEY_CLOSE, true);
		in.putExtra(KEY_PORTRAIT, true);
		startDialog(in, a, requestCode);
	}

	public static String getEditData(Intent data) {
		return data.getStringExtra(KEY_EDIT_RESULT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		setContentView(in.getBooleanExtra(KEY_PORTRAIT, false) ? R.layout.dialog_portrait : R.layout.dialog);

		String title = in.getStringExtra(KEY_TITLE);
		TextView tv = (TextView) findViewById(R.id.textViewTitle);
		tv.setText(title);
		tv.setVisibility(title == null ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.textViewMessage)).setText(in.getStringExtra(KEY_MESSAGE));
		((ImageView) findViewById(R.id.imageViewPicture)).setImageResource(in.getIntExtra(KEY_IMAGE, R.drawable.image_icon_quest));

		initButton(R.id.buttonYes, in.getIntExtra(KEY_POSITIVE, R.string.button_yes));
		initButton(R.id.buttonNo, in.getIntExtra(KEY_NEGATIVE, R.string.button_no));
		flag_close = in.getBooleanExtra(KEY_CLOSE, false);
		findViewById(R.id.buttonClose).setVisibility(flag_close ? View.VISIBLE : View.GONE);

		boolean flag_edit = in.getBooleanExtra(KEY_EDIT, false);
		findViewById(R.id.linearLayoutEdit).setVisibility(flag_edit ? View.VISIBLE : View.GONE);
		String def = in.getStringExtra(KEY_EDIT_DEFAULT);
		((EditText) findViewById(R.id.editText)).setText(def == null ? "" : def);
	}

	private void initButton(int viewId, int stringId) {
		Button b = (Button) findViewById(viewId);
		if (stringId == -1) {
			b.setVisibility(View.GONE);
		} else {
			b.setText(stringId);
		}
	}

	private void close(int resultCode) {
		Intent data = new Intent();
		data.putExtra(KEY_EDIT_RESULT, ((EditText) findViewById(R.id.editText)).getText().toString());
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		close(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonYes) {
			close(RESULT_OK);
		} else if (id == R.id.buttonNo) {
			close(flag_close ? RESULT_DELETE : RESULT_CANCELED);
		} else if (id == R.id.buttonClose) {
			close(RESULT_CANCELED);
		}
	}
}
