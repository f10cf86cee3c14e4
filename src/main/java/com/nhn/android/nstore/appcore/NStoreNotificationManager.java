/*
 * Posts, replaces and cancels the store's status-bar notifications through the system
 * NotificationManager. Each public method builds an Intent for its event, wraps it in a
 * PendingIntent, and passes the text and icons to NStoreNotification; it then calls notify with
 * the caller's id, so a later post with the same id replaces the earlier one. Update notifications
 * use a custom icon layout on ICS and later, falling back to the plain form if building it throws.
 * Large icons come from drawable resources or from app icon images cached on external storage,
 * shrunk to at most 148 px. A separate path installs a store APK found in a temporary folder only
 * when its signatures match this app's.
 */
package com.nhn.android.nstore.appcore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.coupon.MyCouponPageActivity;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.main.MyAppsDownloadActivity;
import com.nhn.android.nstore.main.MyAppsUpdateActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.search.ui.UICommonProfile;
import com.nhn.android.support.FileUtils;
import com.nhn.android.support.PackageManagerUtils;
import com.nhn.android.system.AppstoreInstaller;
import com.nhn.android.system.SystemInfo;
import com.nhn.android.thumbnail.FileKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NStoreNotificationManager {
    private static final String TAG = "appstore/NStoreNotificationManager";
    /**
     * Extra key, set to true on activity intents opened from a notification, that lets the target
     * activity recognise that kind of launch.
     */
    public static final String START_FOR_NOTI = "START_FOR_NOTI";
    /**
     * Used both as the notification id and as the PendingIntent request code, so each new coupon
     * notice replaces the previous one.
     */
    private static final int ID_RECOMMENDED_INSTALL_NOTI = 34952;
    /**
     * Cap on real app icons in the update notification. NStoreNotification also reads it to choose
     * where the ellipsis layout begins.
     */
    public static final int MAX_UPDATE_ICON_COUNT = 5;

    public static void notificationCancel(Context context, int uid) {
        NotificationManager mNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotiManager.cancel(uid);
    }

    /**
     * FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent across posts and
     * refreshes its extras each time.
     */
    public static void notificationRecommendedInstall(Context context) {
        boolean startForNoti = true;
        Intent intent = new Intent(context, MyCouponPageActivity.class);
        if (intent != null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(START_FOR_NOTI, startForNoti);
            PendingIntent clickedPIntent = PendingIntent.getActivity(context, ID_RECOMMENDED_INSTALL_NOTI, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification(context, "추천 설치 선물", "유료앱, 인앱 아이템 구매 시 사용가능한 쿠폰 선물이 들어왔어요. 쿠폰함에서 확인해 보세요.", ID_RECOMMENDED_INSTALL_NOTI, clickedPIntent, Notification.FLAG_AUTO_CANCEL, R.drawable.notification, R.drawable.large_notification);
        }
    }

    /**
     * The large icon is looked up through getBitmap with the decimal string of uid as the product
     * id. If no cached icon file is found or it can't be decoded, the smallIcon resource is
     * decoded instead.
     */
    private static void notification(Context context, String title, String desc, int uid, PendingIntent contentIntent, int flag, int smallIcon) {
        NotificationManager mNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap appIconBitmap = getBitmap(context, String.valueOf(uid), smallIcon);
        Notification notification = NStoreNotification.getNotification(context, title, desc, contentIntent, flag, smallIcon, appIconBitmap);
        mNotiManager.notify(uid, notification);
    }

    /**
     * Decodes the large-icon resource on every call. If decoding returns null, NStoreNotification
     * falls back to the legacy layout.
     */
    public static void notification(Context context, String title, String desc, int uid, PendingIntent contentIntent, int flag, int smallIcon, int largeIcon) {
        NotificationManager mNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = NStoreNotification.getNotification(context, title, desc, contentIntent, flag, smallIcon, BitmapFactory.decodeResource(context.getResources(), largeIcon));
        mNotiManager.notify(uid, notification);
    }

    /**
     * Cancels the id first, so the notification is posted afresh rather than updated in place.
     * When subTitle equals title, the content text becomes the ticker instead. For example, title
     * "A", subTitle "A", ticker "B" shows "A" over "B", while subTitle "C" would show "A" over
     * "C".
     */
    private static void notificationWithTickerText(Context context, String title, String subTitle, String ticker, int uid, PendingIntent contentIntent, int flag, int smallIcon, int largeIcon) {
        NotificationManager mNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotiManager.cancel(uid);
        Notification notification = NStoreNotification.getNotificationWithTicker(context, title, TextUtils.equals(title, subTitle) ? ticker : subTitle, ticker, uid, contentIntent, flag, smallIcon,
                BitmapFactory.decodeResource(context.getResources(), largeIcon));
        mNotiManager.notify(uid, notification);
    }

    /**
     * Passing title as subTitle triggers the swap above, so the ticker also serves as the content
     * text.
     */
    public static void notificationWithTickerText(Context context, String title, String ticker, int uid, PendingIntent contentIntent, int flag) {
        notificationWithTickerText(context, title, title, ticker, uid, contentIntent, flag, R.drawable.notification, R.drawable.large_notification);
    }

    public static void notificationEventPushNoti(Context context, String title, String ticker, int notiId, String url) {
        // Passes title as subTitle, so the ticker text also becomes the content text.
        notificationEventPushNoti(context, title, title, ticker, notiId, url);
    }

    /**
     * Opens url in whatever activity handles ACTION_VIEW. Every call uses request code 0 and flags
     * 0. PendingIntent matching compares the intent's data, so different URLs get separate
     * PendingIntents, while a repeated URL reuses the existing one.
     */
    public static void notificationEventPushNoti(Context context, String title, String subTitle, String ticker, int notiId, String url) {
        Intent clicked = new Intent(Intent.ACTION_VIEW);
        if (clicked != null) {
            clicked.setData(Uri.parse(url));
            clicked.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent clickedPIntent = PendingIntent.getActivity(
                    context, 0, clicked, 0);
            notificationWithTickerText(context, title, subTitle, ticker, notiId,
                    clickedPIntent, Notification.FLAG_AUTO_CANCEL, R.drawable.notification, R.drawable.large_notification);
        }
    }

    /**
     * Broadcasts a custom install action rather than starting an activity. The per-product data
     * URI keeps each product's PendingIntent separate despite request code 0, and FLAG_ONE_SHOT
     * lets it be sent once. If no PendingIntent is returned, the id is cancelled instead of
     * posting. The private notification overload looks for a cached large icon under the string
     * form of downloadId.
     */
    public static void notificationDownloadComplete(Context context, String productId, String title, int downloadId, String filePath) {
        Intent clicked = new Intent("com.nhn.android.nstore.ACTION_INSTALL_PENDING_START");
        clicked.setData(Uri.parse("insreg://" + productId + "/"));
        clicked.putExtra("downloadPath", filePath);
        clicked.putExtra("downloadKey", productId);
        PendingIntent clickedPIntent = PendingIntent.getBroadcast(context, 0, clicked, PendingIntent.FLAG_ONE_SHOT);
        if (clickedPIntent != null) {
            notification(context, title + " 다운로드 완료", "설치하기", downloadId, clickedPIntent, Notification.FLAG_AUTO_CANCEL, android.R.drawable.stat_sys_download_done);
        } else {
            notificationCancel(context, downloadId);
        }
    }

    public static void notificationUpdateExist(Context context,
            int notiId, int updateCount, List<String> updatableAppList) {
        // The preference defaults to true, so update notices are on until the user turns them off.
        boolean isCheckedUpdateNoti = StorePreferenceManager.getBooleanValue("keyUseUpdatePushNoti", true);
        // A count of zero or less, a disabled preference or a null list each remove any notice
        // already posted under notiId instead of posting one.
        if (!(updateCount > 0 && isCheckedUpdateNoti && updatableAppList != null)) {
            notificationCancel(context, notiId);
            return;
        }
        Intent clicked = new Intent(context, MyAppsUpdateActivity.class);
        if (clicked != null) {
            clicked.setAction(Intent.ACTION_VIEW);
            clicked.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Using the current time as the intent data makes each intent distinct, so every post
            // gets its own PendingIntent rather than reusing an earlier one.
            String str = "" + System.currentTimeMillis();
            clicked.setData(Uri.parse(str));
            clicked.putExtra(START_FOR_NOTI, true);
            PendingIntent clickedPIntent = PendingIntent.getActivity(
                    context, 0, clicked, PendingIntent.FLAG_UPDATE_CURRENT);
            String message = String.format("앱 업데이트가 %d개 있습니다.", updateCount);
            long currentTime = System.currentTimeMillis();
            // Only ICS and later get the custom icon layout; older versions get plain text with
            // the count message.
            if (SystemInfo.isMoreThanICSVersion()) {
                updateNewNotification(context, message, updateCount,
                        notiId, clickedPIntent, Notification.FLAG_AUTO_CANCEL,
                        R.drawable.notification, R.drawable.large_notification, updatableAppList);
            } else {
                notification(context, "네이버 앱스토어", message, notiId, clickedPIntent, Notification.FLAG_AUTO_CANCEL, R.drawable.notification, R.drawable.large_notification);
            }
            // The last posted count and time are saved on both branches, including after
            // updateNewNotification has fallen back to the plain form.
            StorePreferenceManager.setIntValue("keyLastNotiCount", updateCount);
            StorePreferenceManager.setLongValue("keyLastNotiTime", currentTime);
        }
    }

    /**
     * Looks for AppStore.apk in the external temporary folder. It is handed to the installer only
     * when the file exists and its signatures match this app's.
     */
    public static void notificationAppstoreUpdate(Context context) {
        File f = UICommonProfile.getInstance().getExternalTemporarisFolder(context);
        if (f != null) {
            String filePath = UICommonProfile.getInstance().getExternalTemporarisFolder(context).getPath() + "/AppStore.apk";
            File apk = new File(filePath);
            if (apk.exists() && hasSameSignatureAsApp(context, apk)) {
                AppstoreInstaller.installNotificationAppStore(context, apk);
            }
        }
    }

    /**
     * Returns false when the archive can't be read, has no signatures, or this app's own package
     * info can't be found. Arrays.equals compares element by element, so the signature count and
     * order must match as well as the contents.
     */
    private static boolean hasSameSignatureAsApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo ownInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return ownInfo.signatures != null && Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Any exception while collecting icons or building the custom layout falls back to the plain
     * text notification under the same id, then logs the error.
     */
    private static void updateNewNotification(Context context, String message, int updateCount,
            int notiId, PendingIntent clickedPIntent, int flag, int smallIcon, int largeIcon, List<String> updatableAppList) {
        try {
            updateNotification(context, updateCount,
                    notiId, clickedPIntent, flag, R.drawable.notification, R.drawable.large_notification, updatableAppList);
        } catch (Exception e) {
            // Fall back to the plain notification when the custom layout fails
            NStoreNotificationManager.notification(context, "네이버 앱스토어", message, notiId, clickedPIntent, flag, R.drawable.notification, R.drawable.large_notification);
            NLogger.e(TAG, "업데이트 notification발송 중 오류발생.옛날 notification발송", e);
        }
    }

    /**
     * Collects the icon bitmaps first and builds the custom notification from them. Exceptions
     * from either step propagate to updateNewNotification.
     */
    private static void updateNotification(Context context,
            int updateCount, int notiId, PendingIntent clickedPIntent, int flag, int smallIcon,
            int largeIcon, List<String> updatableAppList) {
        NotificationManager mNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Bitmap> updateAppIconList = getUpdateAppIconList(context, updatableAppList);
        Notification notification = NStoreNotification.getUpdateCountNotification(context, updateCount, clickedPIntent, flag, smallIcon,
                BitmapFactory.decodeResource(context.getResources(), largeIcon), updateAppIconList);
        mNotiManager.notify(notiId, notification);
    }

    /**
     * Takes icons in list order and stops after MAX_UPDATE_ICON_COUNT. When that many were
     * collected, it appends the ellipsis bitmap. For example, 7 apps give 5 icons plus the
     * ellipsis, making 6 entries; 5 apps give the same 6; 3 apps give 3 entries and no ellipsis.
     */
    private static List<Bitmap> getUpdateAppIconList(Context context, List<String> updatableAppList) {
        List<Bitmap> updateIconList = new ArrayList<Bitmap>();
        for (String updatableAppPackageName : updatableAppList) {
            Drawable drawable = PackageManagerUtils.getIconDrawable(context, updatableAppPackageName);
            // The cast assumes the icon is a BitmapDrawable; any other drawable throws
            // ClassCastException, which updateNewNotification catches.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            updateIconList.add(bitmap);
            if (updateIconList.size() == MAX_UPDATE_ICON_COUNT)
                break;
        }
        if (updateIconList.size() == MAX_UPDATE_ICON_COUNT) {
            Bitmap ellipsisBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.update_notification_ellipsis)).getBitmap();
            updateIconList.add(ellipsisBitmap);
        }
        return updateIconList;
    }

    /**
     * Tapping opens the download list. FLAG_ONE_SHOT lets the PendingIntent be sent only once.
     */
    public static void notificationInstalling(Context context, String title, int downloadId) {
        Intent clicked = new Intent(context, MyAppsDownloadActivity.class);
        if (clicked != null) {
            PendingIntent clickedPIntent = PendingIntent.getActivity(context, 0, clicked, PendingIntent.FLAG_ONE_SHOT);
            notification(context, title, "설치중...", downloadId, clickedPIntent, Notification.FLAG_AUTO_CANCEL, android.R.drawable.stat_sys_download_done);
        }
    }

    /**
     * Removes the download's notification under its id when installation begins.
     */
    public static void notificationInstallStart(Context context, int downloadId) {
        NotificationManager mNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotiManager.cancel(downloadId);
    }

    /**
     * The intent is built against the holder's application context, while the PendingIntent is
     * created with the caller's context. SINGLE_TOP with CLEAR_TOP brings an existing download
     * screen forward instead of stacking a new one.
     */
    public static void notificationInstallFail(Context context, String title, int downloadId) {
        Intent clicked = new Intent(AppContextHolder.get(), MyAppsDownloadActivity.class);
        if (clicked != null) {
            clicked.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent clickedPIntent = PendingIntent.getActivity(
                    context, 0, clicked, PendingIntent.FLAG_ONE_SHOT);
            notification(context, title, "설치 중 오류", downloadId, clickedPIntent, Notification.FLAG_AUTO_CANCEL, android.R.drawable.stat_notify_error);
        }
    }

    /**
     * A null launch intent means the package has no launchable entry, for example because it isn't
     * installed. In that case the notification is cancelled rather than offering an "open" action.
     */
    public static void notificationInstallComplete(Context context, String title, String pkgName, int downloadId) {
        Intent clicked = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (clicked != null) {  // 설치여부 확인
            PendingIntent clickedPIntent = PendingIntent.getActivity(context, 0, clicked, 0);
            notification(context, title + " 설치완료", "열기", downloadId, clickedPIntent, Notification.FLAG_AUTO_CANCEL, android.R.drawable.stat_sys_download_done);
        } else {
            notificationCancel(context, downloadId);
        }
    }

    /**
     * Falls back to decoding defaultResourceId when no cached icon file exists or the file can't
     * be decoded. A decoded icon is scaled by its longer side. For example, 296x100 gives scale
     * 2.0 and becomes 148x50, while 120x90 is left unchanged.
     */
    public static Bitmap getBitmap(Context context, String originalProductId, int defaultResourceId) {
        File appIconFile = getFileAppIconFileFromCache(context, originalProductId);
        Bitmap appIconBitmap;
        if (appIconFile == null || !appIconFile.exists()) {
            appIconBitmap = BitmapFactory.decodeResource(context.getResources(), defaultResourceId);
        } else {
            appIconBitmap = FileUtils.getBitmap(context, appIconFile);
            if (appIconBitmap == null) {
                appIconBitmap = BitmapFactory.decodeResource(context.getResources(), defaultResourceId);
            } else {
                double scale = 1;
                int height = appIconBitmap.getHeight();
                int width = appIconBitmap.getWidth();
                // Shrink so that the longer side is at most 148 px
                if (height > 148 || width > 148) {
                    if (height > width) {
                        scale = (double) height / 148;
                    } else {
                        scale = (double) width / 148;
                    }
                    appIconBitmap = Bitmap.createScaledBitmap(appIconBitmap,
                            (int) (width / scale), (int) (height / scale), true);
                }
            }
        }
        return appIconBitmap;
    }

    /**
     * Tries the cached file named "cache_" plus the FileKey of the icon URL first, then the file
     * named after the URL's last path segment. It returns null when the product has no icon URL or
     * neither file exists.
     */
    private static File getFileAppIconFileFromCache(Context context, String originalProductId) {
        String thumnailUrl = StorePackageManager.getInstance().getAppIconImageUrl(originalProductId);
        File appIconFile;
        if (thumnailUrl == null) {
            appIconFile = null;
        } else {
            String fileKey = FileKey.fileKey(thumnailUrl);
            appIconFile = getLocalCache(context, fileKey);
            if (appIconFile == null || !appIconFile.exists()) {
                appIconFile = getAppEndIconFromLocalCache(context, thumnailUrl);
                if (appIconFile == null || !appIconFile.exists()) {
                    appIconFile = null;
                }
            }
        }
        return appIconFile;
    }

    private static File getAppEndIconFromLocalCache(Context context, String thumnailUrl) {
        File externalCacheFile;
        if (thumnailUrl != null && thumnailUrl.contains("/")) {
            // The substring starts at the last "/" and keeps it, so "a/b/icon.png" yields
            // "/icon.png" as the cache file name.
            String fileName = (String) thumnailUrl.subSequence(thumnailUrl.lastIndexOf("/"), thumnailUrl.length());
            externalCacheFile = UICommonProfile.getInstance().getExternalCacheFile(context, fileName);
        } else {
            externalCacheFile = null;
        }
        return externalCacheFile;
    }

    /**
     * Cache files for icons are named with a "cache_" prefix before the key.
     */
    private static File getLocalCache(Context context, String fileKey) {
        return UICommonProfile.getInstance().getExternalCacheFile(context,
                "cache_" + fileKey);
    }
}
