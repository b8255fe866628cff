/*
 * Builds a notification channel from an ID, a user-visible name and an importance level; the
 * NotificationChannel class exists only from API 26.
 */
package jp.valsadex.app.dungeondiary;

import android.app.NotificationChannel;

final class NotificationChannelHelper {
    static NotificationChannel createChannel(
            String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
