/*
 * Client side of the service link. connect binds through the IDungeonService action, limited to
 * this app's package, and registers a callback stub once connected. Each updateView from the
 * service is posted to handler and runs QuestManager.tickTime while holding lockObject. Calls made
 * while serviceIf is null, before connection or after disconnection, are skipped.
 */
package jp.valsadex.app.dungeondiary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

public class DungeonServiceAdapter {
	// serviceリクエスト発行
	private Intent intent = null;
	// serviceインターフェース
	private IDungeonService serviceIf = null;

	private Object lockObject = new Object();


	// callback をわたす
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// service接続
			serviceIf = IDungeonService.Stub.asInterface(service);
			try {
				// callback を登録
				serviceIf.registerCallback(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName arg0) {
			serviceIf = null;
		}
	};

	// Serviceからのイベントを処理する。
	private Handler handler = new Handler();
	RunnableUpdateView invalidate = new RunnableUpdateView();
	/**
	 * updateView arrives on a binder thread. Posting to handler, which was created with the
	 * adapter, runs the tick on the thread that built the adapter.
	 */
	private IDungeonCallback callback = new IDungeonCallback.Stub() {

		// クエスト更新(Serviceから呼び出し)
		public void updateView() throws RemoteException {
			// UIスレッドでクエストの時間を進める。
			handler.post(invalidate);
		}
	};

	// UIスレッドでクエストの時間を進める。
	private class RunnableUpdateView implements Runnable {
		public void run() {
			synchronized( lockObject ) {
				QuestManager.tickTime( );
			}
		}
	}


	/**
	 * サービスバインド -> サービス取得
	 * @param context
	 */
	public void connect( Context context ){
		intent = new Intent(IDungeonService.class.getName());
		intent.setPackage( context.getPackageName() );
		context.bindService( intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * サービス解除 - > unbind
	 * @param context
	 */
	public void release( Context context ){
		// Unregistering also makes the service set its stop flag, which ends its timer thread; the
		// adapter then unbinds and stops the service. connect must have run first, because
		// unbindService rejects a connection that was never bound.
		try {
			if (serviceIf != null) {
				// callback の登録を解除
				serviceIf.unregisterCallback( callback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(connection);

		// サービス停止
		if( null != intent ){
			context.stopService( intent );
			intent = null;
		}
	}

	public void startForegroundService() {
		try {
			if( serviceIf != null ) {
				serviceIf.startForeground( );
			}
		} catch( RemoteException e) {
			e.printStackTrace( );
		}
	}

	public void stopForegroundService( ) {
		try {
			if( serviceIf != null ) {
				serviceIf.stopForeground( );
			}
		} catch( RemoteException e) {
			e.printStackTrace( );
		}
	}

	/**
	 * スレッドの動作間隔を設定
	 * @param speed
	 */
	public void setTurnSpeed( int speed ){
		if( serviceIf != null ) {
			try {
				serviceIf.setTurnSpeed( speed );
			} catch ( RemoteException e ) {
				e.printStackTrace( );
			}
		}
	}
}
