/*
 * Shows a modal dialog while slow work runs on a background thread, then hands control back to the
 * thread that built this object through its Handler. doLoadingDialog runs G.Init under a random
 * fortune message and calls the LoadingDialogCallback. It then either closes itself or shows a
 * close button, depending on a stored auto-close flag. doWaitDialog runs WaitDialogInterface work
 * and always closes when done. The auto-close flag is read from shared preferences when the
 * loading dialog is built, changed by its checkbox and written back on dismiss; isInitialized
 * shows the loading dialog only while G.girl is still null.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog
implements
		CompoundButton.OnCheckedChangeListener,
		DialogInterface.OnDismissListener,
		View.OnClickListener
{
	/**
	 * Default id for the no-argument constructor; doWaitDialog passes dialog_id to both
	 * WaitDialogInterface callbacks.
	 */
	public static final int DIALOG_LOADING = 0;
	private Dialog dialog;
	private ProgressBar progress;
	Handler mHandler = new Handler();
	/**
	 * Created on the thread that constructs this object and bound to that thread's Looper, so
	 * finishRunnable runs there. The constructing thread must have a Looper, such as the UI
	 * thread, or the Handler constructor throws.
	 */
	Handler handler = new Handler();
	private Button buttonClose;
	private int dialog_id;

	/**
	 * The false here lasts only until load() runs in doLoadingDialog; the stored default is true.
	 */
	private boolean flag_auto_close = false;

	private static final String KEY_FLAG_AUTO_CLOSE = "flag.autoclose";
	/**
	 * Returns true when G.girl is already set. Otherwise it shows the loading dialog and returns
	 * false, and the caller learns of completion through callbackLoadFinished, which runs on this
	 * thread's Looper.
	 */
	public static boolean isInitialized(Activity activity, LoadingDialogCallback callback)
	{
		if ( G.girl != null ) {
			return true;
		} else {
			Dialog dialog = new LoadingDialog().doLoadingDialog( activity, callback );
			dialog.setOwnerActivity( activity );
			dialog.show();
			return false;
		}
	}

	LoadingDialog()
	{
		this.dialog_id = DIALOG_LOADING;
	}
	LoadingDialog( int dialog_id )
	{
		this.dialog_id = dialog_id;
	}
	/**
	 * Passes six random picks to loading_fortune_format in this order: two weather texts, then
	 * money, item, quest and romance luck, each drawn by Lib.getRandomText from its string array.
	 */
	public static String getDungeonFortuneMessage(Context context)
	{
		return String.format(
				context.getString( R.string.loading_fortune_format ),
				Lib.getRandomText( context, R.array.loading_weather ),
				Lib.getRandomText( context, R.array.loading_weather2 ),
				Lib.getRandomText( context, R.array.loading_money_luck ),
				Lib.getRandomText( context, R.array.loading_item_luck ),
				Lib.getRandomText( context, R.array.loading_quest_luck ),
				Lib.getRandomText( context, R.array.loading_romance )
			);
	}
	LoadingDialogCallback callback;
	Context context;
	/**
	 * Builds but does not show the loading dialog, and starts a thread that runs G.Init. Each call
	 * replaces callback, context and dialog, and the runnable reads those fields when it runs, so
	 * an earlier call's thread acts on the newest dialog.
	 */
	public Dialog doLoadingDialog( Context context, LoadingDialogCallback callback )
	{
		Lib.Logd( "LoadingDialog", "doLoadingDialog");
		this.callback = callback;
		this.context = context;
		dialog = new Dialog(context, R.style.CustomTheme_Dialog);

		LayoutInflater inflater =
			(LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE
			);
		View view = inflater.inflate( R.layout.loading, null);
		dialog.addContentView(
			view,
			new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT
			)
		);

		dialog.setTitle(R.string.title_dungeon_fortune);

		ImageView image = (ImageView) view.findViewById( R.id.imageViewPicture );
		image.setImageResource( R.drawable.image_dialog_master );
		String message_fortune = getDungeonFortuneMessage(context);
		TextView textMessage = (TextView) view.findViewById( R.id.textViewMessage );
		textMessage.setText( message_fortune );
		// Back cannot close the dialog before G.Init finishes; it becomes cancelable only in the
		// manual-close branch below.
		dialog.setCancelable(false);

		// Must run before the checkbox is set up, so the box shows the stored flag rather than the
		// field's initial false.
		load(context);
		CheckBox check = (CheckBox) view.findViewById(R.id.checkBoxAutoClose);
		check.setChecked( flag_auto_close );
		// Attached after setChecked. From here on each toggle only updates the field, and
		// onDismiss saves it.
		check.setOnCheckedChangeListener(this);
		buttonClose = (Button)view.findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(this);
		// Hidden while loading; in the manual-close branch it takes the progress bar's place.
		buttonClose.setVisibility( View.GONE );
		dialog.setOnDismissListener(this);

		progress = (ProgressBar)view.findViewById(R.id.progressBar);
		progress.animate();

		Thread thread = new Thread() {
			public void run() {
				Lib.Logd( "LoadingDialog", "doLoadingDialog loding --------------------");
				// G.Init runs on this worker thread, off the thread that owns the dialog views.
				G.Init(LoadingDialog.this.context.getApplicationContext());
				Lib.Logd( "LoadingDialog", "doLoadingDialog load finished !!!!!!!!!!!!!!!!!!" );

				Runnable finishRunnable = new Runnable() {
					public void run() {
						// The callback runs before the dialog closes or shows its button.
						// flag_auto_close is read only after it, so toggling the checkbox during
						// loading changes which branch runs.
						LoadingDialog.this.callback.callbackLoadFinished();

						try {
							if ( flag_auto_close )
							{
								dialog.dismiss();
							}
							else
							{
								dialog.setCancelable(true);
								progress.setVisibility(View.GONE);
								buttonClose.setVisibility(View.VISIBLE);
							}
						}
						catch ( IllegalArgumentException e )
						{
							// already dismissed
						}
					}
				};

				// 終わったら渾身の非同期処理
				handler.post(finishRunnable);
			}

		};
		thread.start();

		return dialog;
	}

	private void load(Context context)
	{
		flag_auto_close = loadSetting(context);
	}

	public static boolean loadSetting(Context context)
	{
		SharedPreferences sp =
				DataStore.getDefaultSharedPreferences(context.getApplicationContext());
		// A missing key gives true, so until the user unticks the box the dialog closes by itself
		// after loading.
		return sp.getBoolean(KEY_FLAG_AUTO_CLOSE, true);
	}

	private void save(Context context)
	{
		saveSetting(context, flag_auto_close);
	}

	public static void saveSetting(Context context, boolean flag)
	{
		SharedPreferences sp =
				DataStore.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(KEY_FLAG_AUTO_CLOSE, flag);
		ed.commit();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		flag_auto_close = isChecked;
	}

	/**
	 * Only doLoadingDialog registers this listener, so only the loading dialog saves the flag.
	 */
	public void onDismiss(DialogInterface dialog)
	{
		save(context);
		context = null;
	}

	@Override
	public void onClick( View v )
	{
		if ( v.getId() == R.id.buttonClose )
		{
			dialog.dismiss();
		}
	}


	WaitDialogInterface wait_dialog_if;
	/**
	 * Builds a wait dialog from the same layout with a random title and message picked from the
	 * given array ids and the given image, and hides the checkbox and close button. A worker
	 * thread runs callbackWaitDialogThreadWorking, then callbackWaitDialogCallback runs on the
	 * handler's thread before the dialog is dismissed. Both callbacks receive dialog_id, so one
	 * interface can tell several dialogs apart; call show() to display it.
	 */
	public Dialog doWaitDialog( Context context, WaitDialogInterface wait_dialog_if, int title_id, int message_id, int image_id)
	{
		Lib.Logd( "LoadingDialog", "doWaitDialog");
		this.context = context;
		this.wait_dialog_if = wait_dialog_if;
		dialog = new Dialog(context, R.style.CustomTheme_Dialog);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View view = inflater.inflate( R.layout.loading, null);
		dialog.addContentView(
			view,
			new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			)
		);

		// title_id is a string-array id handed to getRandomText, not a plain string id.
		dialog.setTitle(
				Lib.getRandomText( context, title_id )
			);

		ImageView image = (ImageView) view.findViewById( R.id.imageViewPicture );
		image.setImageResource( image_id );
		String work_message = Lib.getRandomText( context, message_id );
		TextView textMessage = (TextView) view.findViewById( R.id.textViewMessage );
		textMessage.setText( work_message );
		dialog.setCancelable(false);

		view.findViewById(R.id.checkBoxAutoClose).setVisibility(View.GONE);
		view.findViewById(R.id.buttonClose).setVisibility(View.GONE);

		Thread thread = new Thread() {
			public void run() {
				LoadingDialog.this.wait_dialog_if.callbackWaitDialogThreadWorking( dialog_id );

				Runnable finishRunnable = new Runnable() {
					public void run() {
						LoadingDialog.this.wait_dialog_if.callbackWaitDialogCallback( dialog_id );

						try {
							dialog.dismiss();
						}
						catch ( IllegalArgumentException e )
						{
							// already dismissed
						}
					}
				};

				// 終わったら渾身の非同期処理
				handler.post(finishRunnable);
				// Cleared on the worker thread right after posting; finishRunnable reads only
				// wait_dialog_if and dialog, not context.
				LoadingDialog.this.context = null;
			}

		};
		thread.start();

		return dialog;
	}

	/**
	 * Shows the dialog that doWaitDialog built.
	 */
	public void show()
	{
		// dialog is null until doLoadingDialog or doWaitDialog has run; whichever ran last is the
		// one shown.
		dialog.show();
	}
}
