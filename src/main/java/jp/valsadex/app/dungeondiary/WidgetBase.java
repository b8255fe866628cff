/*
 * Updates the home-screen widgets of the Widget and Widget2x2 providers with an image from
 * WidgetImage.build(context). Below API 26, onUpdate passes the ids to UpdateService, which counts
 * its worker threads and stops itself when the last one ends; from API 26 a worker thread is
 * started directly. Each id's update skips ids the system setting marks invalid, sets the bitmap
 * and a click intent for HomeBarActivity, pushes the RemoteViews and recycles the bitmap.
 * UpdateJobService runs the same worker flow under JobScheduler.
 */
package jp.valsadex.app.dungeondiary;

import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

public class WidgetBase extends AppWidgetProvider
{
	/**
	 * Boolean extra, set to true, put on each widget's click intent.
	 */
	public static final String EXTRA_LAUNCH_WIDGET = "launch.widget";
	/**
	 * Key for the widget id array carried in service intents and job extras.
	 */
	private static final String KEY_APP_WIDGET_IDS = "appWidgetIds";
	
	public WidgetBase()
	{
	}
	
	/**
	 * Reads both providers' ids on the caller's thread, then refreshes them on a new UpdateThread.
	 */
	public static void updateAllWidget(Context context)
	{
		UpdateThread thread = new UpdateThread();
		thread.context = context;
		thread.appWidgetIds = WidgetBase.getWidgetIdList(context);
		thread.start();
	}
	/**
	 * Updates ids in order. The first RuntimeException, including the one a null array causes,
	 * stops the remaining ids and is only printed.
	 */
	public static void updateAllWidget(Context context, int[] ids)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		try{
			for( int i=0; i<ids.length; i++){
				updateAppWidget(context, appWidgetManager, ids[i]);
			}
		} catch( RuntimeException e ){
			e.printStackTrace();
		}
	}

	@Override 
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
		Lib.Logd("onUpdate", "start: ids" + appWidgetIds.length);
		
		// From API 26 background service starts are restricted, so the ids go to a thread started
		// right here; below 26 UpdateService takes them.
		if( Build.VERSION.SDK_INT < 26 ){
			Intent in = new Intent(context ,UpdateService.class);
	        in.putExtra(KEY_APP_WIDGET_IDS, appWidgetIds);
			context.startService(in);
		} else {
			// 多重起動しちゃうよ
			UpdateThreadForService thread = new UpdateThreadForService();
			// No service is set on this thread, so it skips the count bookkeeping; every onUpdate
			// starts another thread.
			thread.context = context;
			thread.appWidgetIds = appWidgetIds;
			thread.start();
		}
		Lib.Logd("onUpdate", "end");
    }
    
	static void updateAppWidget(Context context, int appWidgetId)
	{
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	updateAppWidget(context, appWidgetManager, appWidgetId);
	}
	/**
	 * G.girl must be set before this runs, because getSystemSetting is called on it directly; the
	 * service threads call G.Init first when it is null.
	 */
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		if( G.girl.getSystemSetting().isInvalidId(appWidgetId) ){
			Lib.Logd("onUpdate", "through invalid id: " + appWidgetId);
			return;
		}

		// Get the layout for the Text View
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        
        //通常の絵
        Bitmap bitmap = drawImage(context, views, appWidgetId);
		
		// Create an Intent to launch HomeBarActivity
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra(EXTRA_LAUNCH_WIDGET, true);
		intent.setClassName("jp.valsadex.app.dungeondiary",  "jp.valsadex.app.dungeondiary.HomeBarActivity");
		intent.addCategory("android.intent.category.LAUNCHER");
		// Intent.filterEquals ignores extras but not the type. A per-id type therefore keeps
		// widgets from sharing one PendingIntent for request code 0, which FLAG_UPDATE_CURRENT
		// would otherwise overwrite with the last widget's id.
		intent.setType(String.valueOf(appWidgetId));
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Lib.Logd("flag", String.format("flag: %08X", intent.getFlags()));
		
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.imageView, pendingIntent);
        
        // Tell the AppWidgetManager to perform an update on the current app widget
        Lib.Logd("updateAppWidget!!!!!!!!!!!!!!!!!!!!!!!", "appWidgetId"+String.valueOf(appWidgetId));
        try
        {
        	appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        catch( RuntimeException e) {
        	e.printStackTrace();
        } catch ( OutOfMemoryError e ){
        	e.printStackTrace();
        }
        finally{
        	// drawImage returns null when building failed; the bitmap is recycled whether or not
        	// the update call succeeded.
        	if( bitmap != null ){
        		bitmap.recycle();
        	}
        }
	}
	/**
	 * Returns the built bitmap, or null when WidgetImage.build threw or ran out of memory; the
	 * caller owns a non-null result and recycles it.
	 */
	static Bitmap drawImage(Context context, RemoteViews views, int appWidgetId)
	{
		Bitmap bitmap = null;
        try
        {
            bitmap = WidgetImage.build(context);
            views.setImageViewBitmap(R.id.imageView, bitmap);
        } catch (RuntimeException e ){
        	e.printStackTrace();
        } catch ( OutOfMemoryError e ){
        	e.printStackTrace();
        }
        return bitmap;
	}
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
    }
    /**
     * 最初のウィジット
     */
	@Override
    public void onEnabled(Context context) {
    	super.onEnabled(context);
    }
    /**
     * 最後のウィジット
     * onDeletedのあと
     */
	@Override
    public void onDisabled(Context context) {
		super.onDisabled(context);
    }
	
	@Override
	public void onReceive(Context context, Intent in)
	{
		super.onReceive(context, in);
	}
	
	/**
	 * True only when id is a current Widget instance; Widget2x2 ids and unknown ids give false.
	 */
	public static boolean isWidget1x1(Context context, int id)
	{
		ComponentName componentName;
        AppWidgetManager appWidgetManager;
        int widgetIds[];
        
        appWidgetManager = AppWidgetManager.getInstance(context);
        componentName = new ComponentName(context, Widget.class);
        widgetIds = appWidgetManager.getAppWidgetIds(componentName);
        for( int i: widgetIds)
        {
        	if( id == i ) return true;
        }
        return false;
	}
	public static int[] getWidgetIdList(Context context)
	{
		ComponentName componentName1;
		ComponentName componentName2;
        AppWidgetManager appWidgetManager;
        int[] widgetIds1;
        int[] widgetIds2;
        
        appWidgetManager = AppWidgetManager.getInstance(context);
        componentName1 = new ComponentName(context, Widget.class);
        componentName2 = new ComponentName(context, Widget2x2.class);
        widgetIds1 = appWidgetManager.getAppWidgetIds(componentName1);
        widgetIds2 = appWidgetManager.getAppWidgetIds(componentName2);
        return Lib.addIntArray(widgetIds1 ,widgetIds2);
	}
	
	public static int getWidgetCount(Context context)
	{
		return 0;
	}
	
	/**
	 * Started service used below API 26. count is the number of worker threads still running.
	 * onStart raises it and each UpdateThreadForService lowers it, both under this service's
	 * monitor, and the thread that brings it to zero calls stopSelf.
	 */
	public static class UpdateService extends Service {
		private int count = 0;
	    public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		@Override
	    public void onCreate() {
	        super.onCreate();
	        Lib.Logd("UpdateService", "onCreate() ###################################");
	    }
	    @Override
	    public void onStart(Intent in, int startId) {
	    	// A null intent or missing extras stops the service at once.
	    	if( in == null || in.getExtras() == null){
	    		this.stopSelf();
	    		return;
	    	}
	        int[] ids = in.getExtras().getIntArray(KEY_APP_WIDGET_IDS);
	        // Extras that hold no id array start nothing and leave the service running.
	        if( ids != null ){
	        	Lib.Logd("UpdateService", "onStart() ids:"+ids.length+"!!!!!!!!!!!!!!!!!!!!!!!!");
				// count is raised before start inside the lock, so a finishing thread cannot see
				// zero and stop the service before this thread is counted.
				synchronized (this) {
	        		UpdateThreadForService thread = new UpdateThreadForService();
	        		thread.context = this;
					thread.appWidgetIds = ids;
					thread.service = this;
	    			this.count++;
					thread.start();
	        	}
	        }
	    }
	    @Override
	    public IBinder onBind(Intent in) {
	        return null;
	    }
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        Lib.Logd("UpdateService", "onDestroy() ##############################");
	    }
	}
	
	
	
	/**
	 * Runs the UpdateService flow under JobScheduler. onStartJob returns true so the job stays
	 * active while its threads work, and the thread that drops count to zero calls jobFinished.
	 */
	public static class UpdateJobService extends JobService {
		private int count = 0;
	    public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
	    @Override
	    public boolean onStartJob(JobParameters params) {
	        // When the extras hold no id array, no thread starts, yet true is still returned.
	        int[] ids = params.getExtras().getIntArray(KEY_APP_WIDGET_IDS);
	        if( ids != null ){
	        	Lib.Logd("UpdateService", "onStart() ids:"+ids.length+"!!!!!!!!!!!!!!!!!!!!!!!!");
				synchronized (this) {
	        		UpdateThreadForJobService thread = new UpdateThreadForJobService();
	        		thread.params = params;
	        		thread.context = this;
					thread.appWidgetIds = ids;
					thread.service = this;
	    			this.count++;
					thread.start();
	        	}
	        }
            return true;
	    }
        @Override
		public boolean onStopJob(JobParameters params) {
        	Lib.Logd("onStopJob", "called");
    		return false;
		}
    	/**
    	 * Follows the same wait-then-update steps as UpdateThreadForService, but service must be
    	 * non-null and completion calls jobFinished instead of stopSelf.
    	 */
    	class UpdateThreadForJobService extends Thread {
    		Context context;
    		int[] appWidgetIds;
    		UpdateJobService service;
    		JobParameters params;
    		@Override
    		public void run() {
    			Lib.Logd("UpdateThreadForService", "start");
    			int i;
    			if( G.girl == null ){
    				G.Init(context);
    			} else {
	    			i = 0;
	    			while( G.item == null ){
	    				try{
	    					Thread.sleep(100);
	    				} catch( InterruptedException e ){
	    				}
	    				// After 101 polls, about ten seconds, the thread returns without updating.
	    				if( ++i > 100 ){
							Lib.Logd("UpdateThreadForService", "give up!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    					return;
	    				}
	    			}
    			}
    			Lib.Logd("UpdateThreadForService", "update start----------------------------------");
    			for( int i2: appWidgetIds){
    				Lib.Logd("UpdateThreadForService", "update id: " + i2);
    			}
    			synchronized (G.widget_sync_object) {
    				updateAllWidget(this.context, this.appWidgetIds);
    			}
    			Lib.Logd("UpdateThreadForService", "update end  ----------------------------------");
    			synchronized( this.service ){
    				Lib.Logd("UpdateThreadForService", "left thread before: "+this.service.getCount());
    				this.service.setCount(this.service.getCount() - 1);
    				Lib.Logd("UpdateThreadForService", "left thread after : "+this.service.getCount());
    				// Passing false reports the work done with no reschedule.
    				if( this.service.getCount() <= 0){
    					this.service.jobFinished(this.params, false);
    				}
    			}
    			Lib.Logd("UpdateThreadForService", "end");
    			this.context = null;
    		}
    	}
	}
}
