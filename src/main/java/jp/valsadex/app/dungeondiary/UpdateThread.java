/*
 * Refreshes the given widget ids on a background thread, then drops its context reference.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

class UpdateThread extends Thread {
	Context context;
	int[] appWidgetIds;
	@Override
	public void run() {
		Lib.Logd("UpdateThread", "start");
		WidgetBase.updateAllWidget(context, appWidgetIds);
		Lib.Logd("UpdateThread", "end");
		context = null;
	}
}
