/*
 * Refreshes a set of app widgets on a background thread, calling G.Init first when G.girl is null
 * and otherwise polling until G.item is set. The refresh holds G.widget_sync_object. When
 * UpdateService started the thread, it then lowers that service's thread count and stops the
 * service once the count reaches zero.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;

class UpdateThreadForService extends Thread {
	Context context;
	int[] appWidgetIds;
	WidgetBase.UpdateService service;
	@Override
	public void run() {
		Lib.Logd("UpdateThreadForService", "start");
		int i;
		if( G.girl == null ){
			G.Init(context);
		} else {
			i = 0;
			// wait for the item data to be loaded elsewhere
			while( G.item == null ){
				try{
					Thread.sleep(100);
				} catch( InterruptedException e ){
				}
				// Returns after 101 sleeps of 100 ms, roughly ten seconds, without updating any
				// widget.
				if( ++i > 100 ){
					Lib.Logd("UpdateThreadForService", "give up!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					return;
				}
			}
		}
		
		{
			Lib.Logd("UpdateThreadForService", "update start----------------------------------");
			for( int i2: appWidgetIds){
				Lib.Logd("UpdateThreadForService", "update id: " + i2);
			}
			synchronized (G.widget_sync_object) {
				WidgetBase.updateAllWidget(context, appWidgetIds);
			}
			Lib.Logd("UpdateThreadForService", "update end  ----------------------------------");
		}
		if( this.service != null){
			synchronized( this.service ){
				Lib.Logd("UpdateThreadForService", "left thread before: "+this.service.getCount());
				this.service.setCount(this.service.getCount() - 1);
				Lib.Logd("UpdateThreadForService", "left thread after : "+this.service.getCount());
				if( this.service.getCount() <= 0){
					this.service.stopSelf();
				}
			}
		}
		Lib.Logd("UpdateThreadForService", "end");
		context = null;
	}
}
