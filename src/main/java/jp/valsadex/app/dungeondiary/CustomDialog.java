/*
 * Shows Android alert dialogs. The openYesNoDialog overloads either resolve a message resource or
 * default the title to the app name, and they all end in the CharSequence version that builds the
 * dialog. openMessageDialog shows a notice with a single button.
 */
package jp.valsadex.app.dungeondiary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Resources;

public class CustomDialog {

	// Yes or No の選択ダイアログを出す
	// 出すだけなので、後に閉じる目的で
	// HashMap<key, DialogInterface>などを
	// 使う場合は注意
	public static void openYesNoDialog(
			Context c,
			int title, CharSequence message,
			int yes_text, int no_text,
			OnCancelListener cancel_listener,
			DialogInterface.OnClickListener yes_listener) {
		
		// Both buttons send their clicks to yes_listener, so that listener tells them apart by the
		// which argument Android passes to onClick.
		new AlertDialog.Builder(c)
		.setTitle(title)
		.setOnCancelListener(cancel_listener)
		.setMessage(message)
		.setPositiveButton(yes_text, yes_listener)
		.setNegativeButton(no_text, yes_listener)
		.show();
	}
	
	// Yes or No の選択ダイアログを出す
	// 出すだけなので、後に閉じる目的で
	// HashMap<key, DialogInterface>などを
	// 使う場合は注意
	public static void openYesNoDialog(
			Context c,
			int title, int message_id,
			int yes_text, int no_text,
			OnCancelListener cancel_listener,
			DialogInterface.OnClickListener yes_listener) {
		
		// ほとんどYesNoは決められた言葉なので
		// ソースコードの見通しのため
		// Strings にまとめる
		Resources r = c.getResources();
		// The id is resolved to text here so that the CharSequence overload can build the dialog.
		CharSequence message = r.getString(message_id);

		CustomDialog.openYesNoDialog(c, title, message, yes_text, no_text, cancel_listener, yes_listener);
	}

	// Yes or No の選択ダイアログを出す
	// 出すだけなので、後に閉じる目的で
	// HashMap<key, DialogInterface>などを
	// 使う場合は注意
	// ２ボタンタイプはメッセージの適切な長さが分からないので
	// ダメ元リソースバージョンも用意
	public static void openYesNoDialog(
			Context c,
			String message,
			int yes_text, int no_text,
			OnCancelListener cancel_listener,
			DialogInterface.OnClickListener yes_listener) {
		
		// Overloads that take no title use the app name as the title.
		CustomDialog.openYesNoDialog(c, R.string.app_name, message, yes_text, no_text, cancel_listener, yes_listener);
	}
	
	// Yes or No の選択ダイアログを出す
	// 出すだけなので、後に閉じる目的で
	// HashMap<key, DialogInterface>などを
	// 使う場合は注意
	// ２ボタンタイプはメッセージの適切な長さが分からないので
	// ダメ元リソースバージョンも用意
	public static void openYesNoDialog(
			Context c,
			int message_id,
			int yes_text, int no_text,
			OnCancelListener cancel_listener,
			DialogInterface.OnClickListener yes_listener) {
		
		// ほとんどYesNoは決められた言葉なので
		// ソースコードの見通しのため
		// Strings にまとめる
		Resources r = c.getResources();
		CharSequence message = r.getString(message_id);

		CustomDialog.openYesNoDialog(c, R.string.app_name, message, yes_text, no_text, cancel_listener, yes_listener);
	}

	public static void openMessageDialog(
			Context c,
			int title, int message, int yes_text, 
			OnCancelListener cancel_listener,
			DialogInterface.OnClickListener yes_listener) {
		
		// Only a positive button is added, so the dialog closes through that button or through
		// cancelling, which reaches cancel_listener.
		new AlertDialog.Builder(c)
		.setTitle(title)
		.setOnCancelListener(cancel_listener)
		.setMessage(message)
		.setPositiveButton(yes_text, yes_listener)
		.show();
	}

}
