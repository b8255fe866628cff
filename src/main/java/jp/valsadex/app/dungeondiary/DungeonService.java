/*
 * Runs as a bound service whose timer thread sleeps turnTime milliseconds and then posts a
 * Runnable to a Handler. That Runnable broadcasts updateView to each IDungeonCallback registered
 * through the Stub. onCreate resolves the foreground methods by reflection before starting the
 * thread, and the compat methods call whichever were found. The loop ends only when mStopFlag is
 * set, by onDestroy or by any client's unregisterCallback. In this class a new thread is started
 * only from onCreate.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DungeonService extends Service {
	private static final String TAG = "DungeonService";
	/**
	 * Default interval in milliseconds; startThread replaces it with the turn_speed system
	 * setting.
	 */
	private static final long TURN_TIME_DEFAULT = 1000;

	/// 常駐化メソッドのシグネチャ
	private static final Class<?>[] mSetForegroundSignature = new Class[] {boolean.class};
	private static final Class<?>[] mStartForegroundSignature = new Class[] {int.class, Notification.class};
	private static final Class<?>[] mStopForegroundSignature = new Class[] { boolean.class};

	/** クエスト終了の通知ID */
	public static final int NOTIFY_ID_QUEST_FINISHED = 2;
	/** タイマー 実行中 */
	private static final int NOTIFY_ID_TIMER_RUNNING = 1;

	////////////////////////////
	// 常駐パラメータ
	private NotificationManager mNM;

	private TimerThread thread;
	/**
	 * volatile so a value set from a binder or main thread is seen by the timer loop on its next
	 * check.
	 */
	private volatile boolean mStopFlag = false;

	// スレッド動作時間(ms)
	private long turnTime = TURN_TIME_DEFAULT;

	// callback リスト
	private final RemoteCallbackList<IDungeonCallback> callbackList = new RemoteCallbackList<>();

	private Context context;

	/**
	 * サービス で提供するStub *-.aidlから自動生成されるクラスを継承 公開するメソッドを実装
	 */
	private final IDungeonService.Stub mDungeonService = new IDungeonService.Stub() {
		@Override
		public void startForeground( )
				throws RemoteException {
			Lib.Logd(this.getClass().toString(), "startForeground    ##################### +");
			startForegroundCompat(0L);
		}

		@Override
		public void stopForeground( )
				throws RemoteException {
			Lib.Logd(this.getClass().toString(), "startForeground    ##################### +");
			stopForegroundCompat(NOTIFY_ID_TIMER_RUNNING);
		}

		@Override
		public void registerCallback(IDungeonCallback cb)
				throws RemoteException {
			Lib.Logd(this.getClass().toString(), "registerCallback    ##################### +");
			callbackList.register(cb);
		}

		@Override
		public void unregisterCallback(IDungeonCallback cb)
				throws RemoteException {
			Lib.Logd(this.getClass().toString(), "unregisterCallback  ##################### -");
			// Unregistering any single client stops the foreground state and the timer loop for
			// every client, not only the caller.
			callbackList.unregister(cb);
			stopForegroundCompat(NOTIFY_ID_TIMER_RUNNING);
			mStopFlag = true;
		}

		@Override
		public void setTurnSpeed( int speed )
				throws RemoteException {
			setSpeed( speed );
		}
	};

	/** Bindが呼び出されたとき */
	@Override
	public IBinder onBind(Intent intent) {
		Lib.Logd(TAG, "WidgetService::onBind =============================================");
		return mDungeonService;
	}

	/** Serviceが生成された時 */
	@Override
	public void onCreate( ){
		super.onCreate();
		context = this;
		Lib.Logd( TAG, "WidgetService::onCreate" );
		Lib.showDebugToast(this, "WidgetService::started WidgetService", Toast.LENGTH_SHORT);

		// Must run before startThread and before any foreground call, since it fills mNM and the
		// Method fields those calls rely on.
		onCreateInitSetForeground();

		startThread();
	}

	/** 全てのClientがServiceから切断されたとき */
	@Override
	public boolean onUnbind(Intent intent) {
		Lib.Logd(TAG, "WidgetService::onUnbind =============================================");
		Lib.showDebugToast(this, "WidgetService:: onUnbind", Toast.LENGTH_SHORT);
		return super.onUnbind(intent);
	}

	/** Serviceがもう不要で破棄されようとする時 */
	@Override
	public void onDestroy() {
		mStopFlag = true;
		stopForegroundCompat( NOTIFY_ID_TIMER_RUNNING );
		super.onDestroy();
		Lib.Logd( TAG, "WidgetService::onDestroy" );
		Lib.showDebugToast(this, "WidgetService:: onDestroy", Toast.LENGTH_SHORT);

	}

	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		Lib.Logd( TAG, "WidgetService::onStart" );
		Lib.showDebugToast( this, "WidgetService::onStart WidgetService", Toast.LENGTH_SHORT);

	}

	public static boolean isExist(){
		return QuestManager.isExist();
	}
	public static void runService( Context context ) {
		if (!isExist()) {
			Intent intent = new Intent(context.getApplicationContext(), DungeonService.class);
			context.getApplicationContext().startService(intent);
		}
	}
	// ##########################################

	// ## タイマースレッドの開始
	private void startThread() {
		setSpeed( G.girl.getSystemSetting().turn_speed );
		mStopFlag = false;
		thread = new TimerThread();
		thread.start();
	}

	//////////////////////////////////////////
	// タイマーThread
	//////////////////////////////////////////
	private class TimerThread extends Thread {

		boolean mFlagFinished = false;
		/**
		 * Created while onCreate constructs the thread, so it is tied to that thread's looper;
		 * runnable executes there, not on the timer thread.
		 */
		Handler handler = new Handler();
		Runnable runnable = new Runnable( ) {
			public void run( ) {
				// Callback実行
				final int N = callbackList.beginBroadcast( );
				// N comes from beginBroadcast, which must be paired with finishBroadcast below. A
				// RemoteException from one client is only printed, and the remaining clients still
				// get updateView.
				for ( int i = 0; i < N; i++ ) {
					try {
						callbackList.getBroadcastItem( i ).updateView( );
					} catch ( RemoteException e ) {
						e.printStackTrace( );
					}
				}
				callbackList.finishBroadcast( );

				// 終了実行の都度計測
				if ( mFlagFinished ) {
					mFlagFinished = false;
				}
			}
		};

		@Override
		public void run( ) {
			// ## 前処理
			PowerManager.WakeLock lock = null;

			Lib.Logd(this.getClass().toString(), "Thread Start ********************************");

			// A partial wake lock keeps the CPU running for the loop unless automatic mode is on;
			// it is released once the loop ends or is interrupted.
			if ( (G.autoSetting == null || ! G.autoSetting.isAutomode() ) ) {
				PowerManager pm = (PowerManager)getSystemService( Context.POWER_SERVICE );
				lock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "DungeonDiary:PARTIAL_WAKE_LOCK" );
				lock.acquire( );
			}
			try {
				// The flag is checked only between ticks, so after a stop the thread can finish
				// its current sleep and post one more tick.
				while ( !mStopFlag ) {
					Thread.sleep( turnTime );
					handler.post( runnable );
				}
			} catch ( InterruptedException e ) {
				e.printStackTrace( );
			}
			// ## 後処理
			if( lock != null )
				lock.release( );

			Lib.Logd(this.getClass().toString(), "timer Thread Stop ********************************");
		}

	}

	/**
	 * The value is used unchecked as the sleep length in milliseconds, so it must not be negative,
	 * which Thread.sleep rejects.
	 */
	void setSpeed( int speed ) {
		turnTime = speed;
		Lib.Logd( "DungeonService", "speed:" + turnTime );
	}
	// ################


	enum STATUS {
		none, dungeon, finished, max,
	}


	// ########################################################
	// 常駐化のメソッド群

	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void startForegroundCompat(long delay) {
		// Builds an ongoing notification that opens HomeBarActivity, attaches the low-importance
		// working channel to it, and shows it under NOTIFY_ID_TIMER_RUNNING.
		Resources res = context.getResources();
		String title = res.getText(R.string.foreground_service_started).toString();

		Intent intent = new Intent( context, HomeBarActivity.class );
		PendingIntent contentIntent = PendingIntent.getActivity( this, 0, intent, PendingIntent.FLAG_MUTABLE );

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentTitle(getText(R.string.app_name))
				.setContentText(title)
				.setSmallIcon(R.drawable.icon_notice)
				.setContentIntent(contentIntent);
		String channelId = "DungeonDiaryChannelWorking";
		NotificationHelper.SetChannel( this, channelId, R.string.notify_channel_working_name, R.string.notiry_channel_working_desc, NotificationManager.IMPORTANCE_LOW, builder );

		startForegroundCompat( NOTIFY_ID_TIMER_RUNNING, builder.build() );
	}
	// 通知を配置して常駐化
	void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if( mStartForeground != null ) {
			// mStartForeground is non-null only when onCreateInitSetForeground found it, and the
			// argument array is reused on every call.
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			invokeMethod(mStartForeground, mStartForegroundArgs );
			return;
		}
		// Fall back on the old API.
		mSetForegroundArgs[0] = Boolean.TRUE;
		// On the older API the service is marked foreground and the notification is then posted
		// through mNM.
		invokeMethod(mSetForeground, mSetForegroundArgs);
		mNM.notify( id, notification);
	}
	// 通知の解除
	void stopForegroundCompat(int id) {
		/*
		 * If we have the new stopForeground API, then use it.
		 */
		if( mStopForeground != null ) {
			// TRUE makes stopForeground remove the notification as well.
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
			return;
		}
		// Fall back on the old API. Note to cancel BEFORE changing the
		// foreground state, since we could be killed at that point.
		mNM.cancel( id );
		mSetForegroundArgs[0] = Boolean.FALSE;
		invokeMethod(mSetForeground, mSetForegroundArgs);
	}

	public void onCreateInitSetForeground(){
		mNM = (NotificationManager)getSystemService( Service.NOTIFICATION_SERVICE);
				try {
			// getMethod also finds inherited public methods. When both are found, the method
			// returns early and mSetForeground stays null, which only the fallback paths read.
			mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature );
			mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature );
			return;
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			mStartForeground = mStopForeground = null;
		}
		try {
			mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature );
		} catch (NoSuchMethodException e) {
			// With neither API available, service creation fails here.
			throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
		}
	}


	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	void invokeMethod(Method method, Object[] args) {
		try {
			// Failures are only logged, so callers get no sign that a foreground change did not
			// happen.
			method.invoke(this, args );
		} catch (InvocationTargetException e) {
			// Should not happen.
			Lib.Logd("ApiDemos", "Unable to invoke method : " + e.getMessage() );
		} catch (IllegalAccessException e) {
			// Should not happen.
			Lib.Logd("ApiDemos", "Unable to invoke method : " + e.getMessage() );
		}
	}

}
