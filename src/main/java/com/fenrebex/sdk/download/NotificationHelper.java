/*
 * Shows and updates one notification identified by notificationId, reusing a single builder across
 * show calls. The first call builds it with packaged drawables looked up by name, and it sets the
 * title only then. Later calls change the text and intent, and the large icon if one was given
 * through setLargeIcon. On Android O and above, every show creates a silent high-importance
 * channel named after the id, and cancel deletes that channel.
 */
package com.fenrebex.sdk.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenrebex.sdk.utils.ResourceUtils;

final class NotificationHelper {

    /**
     * Only used by show calls after the first, because the first call takes its icon from
     * resources.
     */
    Bitmap largeIcon;
    Context context;
    boolean silent;
    boolean ongoing;
    private int notificationId;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    NotificationHelper(Context context, int notificationId, boolean silent, boolean ongoing) {
        this.context = context;
        this.notificationId = notificationId;
        this.silent = silent;
        this.ongoing = ongoing;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    final void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    final void cancel() {
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Deleting the channel also removes the notifications posted to it; below O the
                // notification is cancelled directly.
                notificationManager.deleteNotificationChannel(notificationId + "");
            } else {
                notificationManager.cancel(notificationId);
            }
        }
    }

    @SuppressLint("NewApi")
    final void show(PendingIntent flag, String title, String message) {
        Notification notification;
        // The title is set only here, so later calls cannot change it.
        if (builder == null) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    ResourceUtils.getResourceId(context, "drawable", "kd_notifi_icon"));
            int utils = ResourceUtils.getResourceId(context, "drawable", "kd_status_icon");
            builder = new NotificationCompat.Builder(context).setContentTitle(title)
                    .setContentText(message).setContentIntent(flag).setLargeIcon(icon)
                    .setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(utils);
        } else {
            if (largeIcon != null) builder.setLargeIcon(largeIcon);
            builder.setContentText(message);
            builder.setContentIntent(flag);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationId + "",
                    "应用通知", NotificationManager.IMPORTANCE_HIGH);
            // A null sound keeps the channel quiet. Creating a channel with an existing id again
            // on each call is allowed by the platform.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(notificationId + "");
            builder.setPriority(Notification.PRIORITY_HIGH);
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            // getNotification is the only build path before Jelly Bean.
            notification = builder.getNotification();
        }
        // Posting with the same id replaces the earlier notification instead of adding another.
        notificationManager.notify(notificationId, notification);
    }
}
