/*
 * Sets up Android notification channels, which exist only from API 26 (Android O) onward.
 * SetChannel creates or registers the channel and points an optional builder at it; on older
 * versions both methods do nothing, so the builder is left without a channel id. The completion
 * channel shows on the lock screen, while the working channel and any other id have their app icon
 * badge turned off.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    public final static String CHANNEL_ID_WORKING  = "DungeonDiaryChannelWorking"; // 作業中
    public final static String CHANNEL_ID_COMPLETE = "DungeonDiaryChannel";        // 完了

    /**
     * A null builder only registers the channel.
     */
    public static void SetChannel(  Context context, String id, int name, int description, int priority, NotificationCompat.Builder builder ) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            /*****************
             * チャンネル・Notification初期化
             ****************/
            // チャンネル設定
            createChannel(context, id, name, description, priority );
            if ( builder != null ) {
                // 使うチャンネルセットする、チャンネルID
                builder.setChannelId(id);
            }
        }
    }
    /**
     * チャンネル作成
     *  android8以降しか動作しない
     * @param context コンテキスト
     * @param NOTIFICATION_CHANNEL_ID チャンネルID
     * @param channelname チャンネル名称
     * @param channeldesc チャンネル説明
     */
    public static void createChannel( Context context, String NOTIFICATION_CHANNEL_ID, int channelname, int channeldesc, int importance ) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            // The channel name and description are string resource ids, resolved here through the
            // context.
            final String name = context.getString( channelname );
            final String description = context.getString( channeldesc );
            final int importance2 = importance;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance2);
            // チャンネルの説明を登録
            mChannel.setDescription(description);
            // Only CHANNEL_ID_COMPLETE gets public lock screen visibility; every other id takes
            // the else branch with the badge off.
            if (NotificationHelper.CHANNEL_ID_COMPLETE.equals(NOTIFICATION_CHANNEL_ID)) {
                // 公開
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            } else {
                // Android標準ローンチャー上でアプリアイコンにバッジ(アプリのアイコンに表示される未読件数を示す数値)を表示するかどうかを設定
                mChannel.setShowBadge(false);
            }

            // The channel is registered with the system NotificationManager.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // チャンネルを登録
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
