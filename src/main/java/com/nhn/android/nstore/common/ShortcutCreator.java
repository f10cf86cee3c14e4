package com.nhn.android.nstore.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import com.nhn.android.appstore.R;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.main.NStoreIntroActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.net.URISyntaxException;

/**
 * 홈 화면 바로가기 아이콘을 만든다.
 * 
 * Shortcuts are requested from the launcher with the INSTALL_SHORTCUT broadcast, which needs the
 * com.android.launcher.permission.INSTALL_SHORTCUT permission. The launcher gives no answer, so
 * the store's own shortcut is remembered with a flag in the preferences.
 */
public class ShortcutCreator {
    private static final String TAG = "appstore/ShortcutCreator";

    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /** 같은 바로가기가 있으면 다시 만들지 않도록 런처에 알린다. */
    private static final String EXTRA_DUPLICATE = "duplicate";

    /**
     * 아이콘 리소스와 intent uri로 바로가기를 만든다.
     * 
     * @param context context
     * @param name 바로가기 이름
     * @param iconResourceId 아이콘 리소스 아이디
     * @param intentUri 실행할 intent (Intent.URI_INTENT_SCHEME 형식)
     */
    public static void installShortcut(Context context, String name, int iconResourceId, String intentUri) {
        Intent shortcutIntent;
        try {
            shortcutIntent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            NLogger.e(TAG, "바로가기 intent uri가 올바르지 않습니다. : " + intentUri, e);
            return;
        }

        sendInstallShortcut(context, name, shortcutIntent,
                Intent.ShortcutIconResource.fromContext(context, iconResourceId));
    }

    /**
     * 설치된 앱의 바로가기를 앱 이름과 아이콘으로 만든다. 실행할 화면이 없는 앱이면 만들지 않는다.
     * 
     * @param pkgName 패키지명
     */
    public static void createShortcutByPkgName(String pkgName) {
        Context context = AppContextHolder.get();
        if (context == null || pkgName == null) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
        if (launchIntent == null) {
            NLogger.i(TAG, "실행할 화면이 없어 바로가기를 만들지 않습니다. : " + pkgName);
            return;
        }

        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            NLogger.i(TAG, "설치되어 있지 않은 패키지입니다. : " + pkgName);
            return;
        }

        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setComponent(launchIntent.getComponent());

        String name = String.valueOf(pm.getApplicationLabel(info));
        Bitmap icon = toBitmap(pm.getApplicationIcon(info));

        sendInstallShortcut(context, name, shortcutIntent, icon);
    }

    /**
     * 앱스토어 바로가기를 만들고 만들었음을 기록한다.
     */
    public static void createAppstoreAppShortcut(Context context) {
        if (context == null) {
            return;
        }

        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setComponent(new ComponentName(context, NStoreIntroActivity.class));

        String name = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));

        sendInstallShortcut(context, name, shortcutIntent,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.appstore_icon));

        StorePreferenceManager.setBooleanValue(StorePreferenceManager.PREF_KEY_SHOUTCUT_INSTALL, true);
    }

    /**
     * @return 앱스토어 바로가기를 만든 적이 있으면 true
     */
    public static boolean isAppstoreAppShortcutExist() {
        return StorePreferenceManager.getBooleanValue(StorePreferenceManager.PREF_KEY_SHOUTCUT_INSTALL, false);
    }

    /**
     * @param icon a Bitmap, or an Intent.ShortcutIconResource naming a drawable
     */
    private static void sendInstallShortcut(Context context, String name, Intent shortcutIntent, Parcelable icon) {
        Intent installIntent = new Intent(ACTION_INSTALL_SHORTCUT);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        if (icon instanceof Bitmap) {
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        }
        installIntent.putExtra(EXTRA_DUPLICATE, false);

        context.sendBroadcast(installIntent);
        NLogger.i(TAG, "install shortcut : " + name);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
