/*
 * Builds the Notification objects that NStoreNotificationManager posts. Plain title-and-text
 * notifications go through getNotification or getNotificationWithTicker. These use a
 * NotificationCompat builder when SystemInfo.isMoreThanICSVersion() is true and a large icon
 * bitmap is given; otherwise they fill the legacy Notification fields directly. Download-progress
 * and update-count notifications are built on RemoteViews custom layouts. The update layout turns
 * a list of icon bitmaps into child views, switching to an ellipsis layout at the cap set by
 * NStoreNotificationManager.MAX_UPDATE_ICON_COUNT.
 */
package com.nhn.android.nstore.appcore;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.nhn.android.appstore.R;
import com.nhn.android.system.SystemInfo;

import java.util.Date;
import java.util.List;

public class NStoreNotification {

    /**
     * Legacy path: fields are assigned directly, and flag replaces the flags value as a whole.
     * setLatestEventInfo then fills the standard layout with title and desc, using the same
     * contentIntent for taps.
     */
    protected static Notification getOldVersionNotification(Context context, String title, String desc, PendingIntent contentIntent, int flag, int smallIcon) {
        Notification deprecatedNoti = new Notification();
        Notification noti = new Notification();
        noti.icon = smallIcon;
        noti.when = System.currentTimeMillis();
        noti.flags = flag;
        noti.contentIntent = contentIntent;
        noti.setLatestEventInfo(context, title, desc, contentIntent);
        return noti;
    }

    /**
     * Same as the legacy notification, plus a ticker text shown in the status bar when it is
     * posted.
     */
    private static Notification getOldVersionNotificationWithTicker(Context context, String title, String desc,
            String ticker, PendingIntent contentIntent, int flag, int smallIcon) {
        Notification noti = getOldVersionNotification(context, title, desc, contentIntent, flag, smallIcon);
        noti.tickerText = ticker;
        return noti;
    }

    /**
     * Shared builder setup for both builder paths. Auto-cancel is always switched on here, so a
     * tapped notification goes away whatever flag the caller holds. The timestamp is the moment of
     * building.
     */
    private static NotificationCompat.Builder getNotificationBuilder(Context context, String title, String desc, PendingIntent contentIntent, int smallIcon, Bitmap largeIcon) {
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        nb.setAutoCancel(true);
        nb.setContentIntent(contentIntent);
        nb.setContentText(desc);
        nb.setContentTitle(title);
        nb.setSmallIcon(smallIcon);
        nb.setLargeIcon(largeIcon);
        nb.setWhen(System.currentTimeMillis());
        return nb;
    }

    private static Notification getNewVersionNotification(Context context, String title, String desc, PendingIntent contentIntent, int smallIcon, Bitmap largeIcon) {
        NotificationCompat.Builder nb = getNotificationBuilder(context, title, desc, contentIntent, smallIcon, largeIcon);
        return nb.build();
    }

    /**
     * The ticker is the only difference from getNewVersionNotification; both start from the same
     * builder.
     */
    private static Notification getNewVersionNotificationWithTicker(Context context, String title, String desc,
            String tickerText, PendingIntent contentIntent, int smallIcon, Bitmap largeIcon) {
        NotificationCompat.Builder nb = getNotificationBuilder(context, title, desc, contentIntent, smallIcon, largeIcon);
        nb.setTicker(tickerText);
        return nb.build();
    }

    /**
     * Both conditions must hold for the builder path. A null largeIcon sends even a newer device
     * to the legacy path, which shows no large icon. The caller's flag is used only on the legacy
     * path.
     */
    public static Notification getNotification(Context context, String title, String desc, PendingIntent contentIntent, int flag, int smallIcon, Bitmap largeIcon) {
        Notification notification;
        if (SystemInfo.isMoreThanICSVersion() && largeIcon != null) {
            notification = getNewVersionNotification(context, title, desc, contentIntent, smallIcon, largeIcon);
        } else {
            notification = getOldVersionNotification(context, title, desc, contentIntent, flag, smallIcon);
        }
        return notification;
    }

    public static Notification getNotificationWithTicker(Context context, String title, String subTitle, String ticker, int uid, PendingIntent contentIntent, int flag, int smallIcon,
            Bitmap largeIcon) {
        Notification notification;
        if (SystemInfo.isMoreThanICSVersion() && largeIcon != null) {
            notification = getNewVersionNotificationWithTicker(context, title, subTitle, ticker, contentIntent, smallIcon, largeIcon);
        } else {
            notification = getOldVersionNotificationWithTicker(context, title, subTitle, ticker, contentIntent, flag, smallIcon);
        }
        return notification;
    }

    /**
     * Fills the caller's RemoteViews in place and attaches it by reference as contentView. That is
     * why setting the icon after the attachment still reaches the posted view. deleteIntent fires
     * when the user clears the notification, and clickedPIntent fires when they tap it.
     */
    public static Notification getDownloadProgressNotification(Context context,
            RemoteViews mRemoteView, String titleFile, int flag, PendingIntent clickedPIntent, PendingIntent clearedPIntent, int smallIcon,
            Bitmap largeIcon) {

        mRemoteView.setTextViewText(R.id.title, titleFile);
        // Determinate bar with maximum 100, starting at 0.
        mRemoteView.setProgressBar(R.id.progress_bar, 100, 0, false);

        Notification noti = new Notification();
        noti.icon = smallIcon;
        noti.when = System.currentTimeMillis();
        // A fresh Notification starts with flags 0, so OR-ing here gives the same result as
        // assigning flag.
        noti.flags |= flag;
        noti.contentIntent = clickedPIntent;
        noti.deleteIntent = clearedPIntent;
        noti.contentView = mRemoteView;
        // Uses the large icon bitmap when there is one; otherwise the small icon resource is shown
        // in its place.
        if (largeIcon != null) {
            mRemoteView.setImageViewBitmap(R.id.appIcon, largeIcon);
        } else {
            mRemoteView.setImageViewResource(R.id.appIcon, smallIcon);
        }

        return noti;
    }

    /**
     * Builds a new update layout on each call. Each non-null bitmap in updateAppIconList becomes
     * one child view in the icon area, and null entries are skipped without shifting the index
     * used for the layout choice.
     */
    public static Notification getUpdateCountNotification(Context context,
            int updateCount, PendingIntent clickedPIntent, int flag, int smallIcon,
            Bitmap largeIcon, List<Bitmap> updateAppIconList) {

        RemoteViews mRemoteView = new RemoteViews(context.getPackageName(),
                R.layout.appstore_update_notification);
        // Empties the icon area so it holds only the children added below.
        mRemoteView.removeAllViews(R.id.update_notification_update_app_icon_area);

        for (int i = 0; i < updateAppIconList.size(); i++) {
            Bitmap updateAppIcon = updateAppIconList.get(i);
            if (updateAppIcon != null) {
                RemoteViews child;
                // With a cap of 5, indices 0 to 3 use the app-icon child layout and index 4 onward
                // uses the ellipsis child layout. For example, a list of 6 bitmaps gives four icon
                // children and two ellipsis children. Both layouts receive the bitmap in the same
                // view id.
                if (i >= NStoreNotificationManager.MAX_UPDATE_ICON_COUNT - 1) {
                    child = new RemoteViews(context.getPackageName(),
                            R.layout.appstore_update_notification_child_ellipsis);
                } else {
                    child = new RemoteViews(context.getPackageName(),
                            R.layout.appstore_update_notification_child_app_icon);
                }
                child.setImageViewBitmap(R.id.update_notification_app_icon,
                        updateAppIcon);
                mRemoteView.addView(R.id.update_notification_update_app_icon_area, child);
            }
        }

        // The resource string serves as a format pattern, with updateCount as its one argument.
        mRemoteView.setTextViewText(R.id.update_notification_count,
                String.format(
                        context.getResources().getString(R.string.update_notification_count),
                        updateCount));
        // Formats the current time with the device's time format, which follows the user's 12- or
        // 24-hour setting.
        mRemoteView.setTextViewText(R.id.update_notificaition_time,
                DateFormat.getTimeFormat(context).format(new Date()));

        Notification noti = new Notification();
        noti.icon = smallIcon;
        noti.when = System.currentTimeMillis();
        noti.flags |= flag;
        noti.contentIntent = clickedPIntent;
        noti.contentView = mRemoteView;
        if (largeIcon != null) {
            mRemoteView.setImageViewBitmap(R.id.update_notification_appstore_icon, largeIcon);
        } else {
            mRemoteView.setImageViewResource(R.id.update_notification_appstore_icon, smallIcon);
        }

        return noti;
    }
}
