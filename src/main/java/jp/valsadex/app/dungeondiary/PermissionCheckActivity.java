/*
 * Base activity that checks one runtime permission and reports the outcome through
 * CallbackPermission. If the permission is already granted, the callback fires at once with true.
 * Otherwise the permission is requested with localRequestId as the request code, and
 * onRequestPermissionsResult passes that code back with the outcome. Only one callback is held at
 * a time, so each new CheckPermission call replaces the previous listener.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 *  パーミッションチェック
 */
public class PermissionCheckActivity extends Activity {
    /**
     * The listener from the latest CheckPermission call; a result for an earlier request also goes
     * to it.
     */
    private CallbackPermission callbackPermission;
    private int localRequestId;

    /**
     * チェック開始
     *  コールバック登録
     * @param permissionName
     * @param localRequestId
     * @param callbackPermission
     */
    public void CheckPermission(String permissionName, int localRequestId, CallbackPermission callbackPermission) {
        this.callbackPermission = callbackPermission;
        this.localRequestId = localRequestId;
        if( ContextCompat.checkSelfPermission( this, permissionName )  != PackageManager.PERMISSION_GRANTED ) {
            // 権限が無いときはすでに確認済みか否かを判定
            if( ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
                requestPermission( permissionName, localRequestId  );
            } else {
                // 説明が不要な場合もそのまま要求する
                requestPermission( permissionName, localRequestId  );
            }
        } else {
            callbackResult( localRequestId, true );
        }
    }
    /**
     * リクエスト
     * @param permissionName
     * @param localRequestId
     */
    private void requestPermission(String permissionName, int localRequestId) {
        ActivityCompat.requestPermissions(this, new String[]{permissionName}, localRequestId );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        // An empty grantResults array, as when the request is interrupted, counts as denied; only
        // the first entry is checked because only one permission is requested.
        boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        callbackResult( requestCode, result  );
    }

    /**
     * @param requestId
     * @param result
     */
    private void callbackResult( int requestId, boolean result  ) {
        // With no registered callback the result is dropped.
        if ( this.callbackPermission != null ) {
            this.callbackPermission.callbackPermissionRequestResult( requestId, result );
        }
    }
    /**
     *  パーミッションチェックのコールバック
     */
    public interface CallbackPermission {
        /**
         * パーミッションチェック結果
         * @param requestId リクエストID
         * @param result 結果
         */
        void callbackPermissionRequestResult(int requestId, boolean result );

    }
}
