/*
 * Closes the activity after a delay. autoFinish starts a thread that sleeps for the given
 * milliseconds and then posts finish() to the handler, so finish runs on the thread that created
 * the activity.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Handler;

public class AutoFinishActivity extends CheckableForegroundActivity {
	private long autofinish_time;
	Handler handler = new Handler();

	protected void autoFinish(
			long autofinish_time ) {

		this.autofinish_time = autofinish_time;

		new Thread() {
			public void run() {
				try {
					sleep( AutoFinishActivity.this.autofinish_time );
				} catch (InterruptedException e) {
				}
				Runnable mUpdateTimeTask = new Runnable() {
					public void run() {
						finish();
					}
				};
				handler.post( mUpdateTimeTask );
			}
		}.start();
	}


}
