/*
 * Decides an app's button and badge state by comparing the store's version data with the installed
 * package from PackageManager, parsing a price string and checking whether a downloaded file
 * exists. isLastestUpdate combines the installed version code and version name. allStateCheck and
 * updateStateCheck use it together with the price and file checks, while downloadStateCheck only
 * asks whether the package is installed. The three state methods differ mainly in the order they
 * test these conditions and in their default result. isNewContents decides the New badge from a
 * registration day and a seven-day window measured from getToday, which a configured date can
 * override.
 */
package com.nhn.android.nstore.appcore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.bo.StorePackageManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 업데이트 유무 체크시 공통사용 함수 클래스
 */
public class UpdateCheckUtil {

    public static final String TAG = "UpdateCheckUtil";
    
    public static final int TYPE_NEW_BADGE = 0;
    public static final int TYPE_UPDATE_BADGE = 1;

    /**
     * 버전 업데이트 확인
     */
    public static boolean isLastestUpdate(final String pkgName, final String versionCode, final String appVersion,
                                          Context context) {
        String instVersionName = null;
        int instVersionCode = -1;
        boolean result = false;

        instVersionName = getInstalledVersion(pkgName, context);

        if (versionCode != null) {
            instVersionCode = getInstalledVersionCode(pkgName, context);
            // When the store gives a version code, the numbers are compared: an installed code of
            // 12 against "12" counts as latest. A package that is not installed has code -1, so it
            // fails against any non-negative code. A non-numeric versionCode makes Integer.valueOf
            // throw NumberFormatException, and it is not caught here.
            int vCode = Integer.valueOf(versionCode);
            if (instVersionCode >= vCode)
                result = true;
        } else if (appVersion != null && appVersion.equalsIgnoreCase(instVersionName))
            result = true;
        else
            result = false;

        return result;
    }

    /**
     * 설치된 버전명
     */
    public static String getInstalledVersion(final String pkgName, Context context) {
        // Returns null when the package is not installed. Other exceptions are printed and also
        // give null.
        String instVersionName = null;
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            instVersionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instVersionName;
    }

    /**
     * 설치된 버전 코드
     */
    public static int getInstalledVersionCode(final String pkgName, Context context) {
        PackageInfo pkgInfo = null;
        // -1 means not installed or not readable.
        int instVersionCode = -1;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            instVersionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            NLogger.d(TAG, "Not Installed Package");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instVersionCode;
    }
    static final int MAX_NEW_APP_SHOWING_DATE = 7;
    /**
     * 1000 × 60 × 60 × 24 × 7 = 604,800,000 milliseconds, the seven-day window for New badges.
     */
    static final long MILLISECOND_OF_SHOWING_DATE = 1000L * 60L * 60L * 24L * (long) MAX_NEW_APP_SHOWING_DATE;
    /**
     * Parses an eight-digit year-month-day, a space, then a 24-hour time. The same instance is
     * shared by getToday and isNewContents.
     */
    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);

    private static Date getToday() {
        Date date;

        // A non-empty config value replaces the current time in badge checks. An empty value, or
        // one that fails to parse, falls back to the real current time.
        String fakeDate = AppstoreAppConfig.getInstance().getValue("appdownload_fake_today", "");

        if (TextUtils.isEmpty(fakeDate)) {
            date = new Date();
        } else {
            try {
                NLogger.d("APPDOWNLOADER", "it's fake today : " + fakeDate);
                date = simpleDateFormat.parse(fakeDate);
            } catch (ParseException e) {
                date = new Date();
            }
        }

        return date;
    }

    /**
     * New뱃지 체크
     */
    public static boolean isNewContents(Context context, String day, String newContents, String pkgName) {

        boolean result = false;

        if (newContents != null && day != null && pkgName != null) {

            Date currentDate = getToday();
            // 현재 날짜 기준 7일 이내에 등록된 경우만 New Contents를 보여준다.
            long sevenDaysAgo = currentDate.getTime() - MILLISECOND_OF_SHOWING_DATE;
            // getToday returns a new Date on each call, so moving it back seven days only changes
            // this local cutoff.
            currentDate.setTime(sevenDaysAgo);

            // Only "Y" in either case turns the flag on. Any other value, including an empty one,
            // means not new.
            boolean newContentsFlag = newContents.equalsIgnoreCase("Y") ? true : false;
            boolean isInstalledApp = StorePackageManager.getInstance().isPkgInstalled(context, pkgName);

            Date validDate = null;
            try {
                // The day is expected as eight digits with midnight appended. A parse failure
                // returns false at once.
                validDate = simpleDateFormat.parse(day + " 00:00:00");
            } catch (ParseException e) {
                return result;
            }

            // New only when the flag is set, the registration midnight falls after the cutoff and
            // the app is not installed. A day three days ago passes, while one eight days ago does
            // not.
            if (newContentsFlag && currentDate.before(validDate) && !isInstalledApp) {
                result = true;
            }

        }
        return result;
    }

    /**
     * 기본 상태 리턴
     * 01. App Open
     * 02. Install
     * 03. Download
     * 04. Price
     */
    public static String allStateCheck(final Context context, final String pkgName, final String appVersion,
                                       final String versionCode, final String productState, final String orgFilePath) {

        // The default is "DOWNLOAD". Only NameNotFoundException is caught, so a missing package
        // simply leaves pkgInfo null.
        String returnString = "DOWNLOAD";
        PackageInfo pkgInfo = null;

        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (pkgName != null) {
            boolean isInstallPkg, isLastestUpdate, isPrice;
            isLastestUpdate = false;
            isPrice = false;
            isInstallPkg = pkgInfo != null ? true : false;

            if (isInstallPkg) {
                isLastestUpdate = isLastestUpdate(pkgName, versionCode, appVersion, context) ? true : false;
            }
            if (productState != null) {
                try {
                    // The price counts only when it parses to a non-zero number. "0", "0.0" and
                    // non-numeric text all count as free.
                    float price = Float.parseFloat(productState);
                    isPrice = price != 0 ? true : false;
                } catch (NumberFormatException e) {
                    isPrice = false;
                }
            }

            boolean isFileExist = isFileExist(orgFilePath);

            // APP OPEN
            if (isLastestUpdate)
                returnString = "OPEN";
                // PRICE
            else if (isPrice)
                returnString = "PRICE";
                // INSTALL
            else if (isFileExist) {
                returnString = "INSTALL";
            }
            // UPDATE
            else if (isInstallPkg)
                returnString = "UPDATE";
        } else {
            // Without a package name, only the downloaded file can change the default.
            boolean isFileExist = isFileExist(orgFilePath);
            if (isFileExist)
                returnString = "INSTALL";
        }

        return returnString;

    }

    /**
     * 기본 상태 리턴
     * 01. Last Update
     * 02. Install
     * 03. Update
     * 04. Price
     */
    public static String updateStateCheck(final Context context, final String pkgName, final String appVersion,
                                          final String versionCode, final String productState, final String orgFilePath) {

        // The default is "NOT_INSTALLED", and a null package name returns it without checking the
        // file.
        String returnString = "NOT_INSTALLED";
        PackageInfo pkgInfo = null;

        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (pkgName != null) {
            boolean isInstallPkg, isLastestUpdate, isPrice;
            isLastestUpdate = false;
            isPrice = false;
            isInstallPkg = pkgInfo != null ? true : false;

            if (isInstallPkg) {
                isLastestUpdate = isLastestUpdate(pkgName, versionCode, appVersion, context) ? true : false;
            }
            if (productState != null) {
                try {
                    float price = Float.parseFloat(productState);
                    isPrice = price != 0 ? true : false;
                } catch (NumberFormatException e) {
                    isPrice = false;
                }
            }

            boolean isFileExist = isFileExist(orgFilePath);

            // LAST_UPDATE
            if (isLastestUpdate)
                returnString = "LAST_UPDATE";
                // PRICE
            else if (isPrice)
                returnString = "PRICE";
                // INSTALL
            else if (isFileExist) {
                returnString = "INSTALL";
            } else if (isInstallPkg)
                returnString = "UPDATE";
        }

        return returnString;

    }

    /**
     * 기본 상태 리턴
     * 01. Install
     * 02. App Open
     * 03. Price
     * 04. Download
     */
    public static String downloadStateCheck(final Context context, final String pkgName, final String appVersion,
                                            final String versionCode, final String productState, final String orgFilePath) {

        // The default is "OPEN", so a null package name with no file still returns it.
        String returnString = "OPEN";
        PackageInfo pkgInfo = null;

        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (pkgName != null) {
            boolean isInstallPkg, isPrice;
            isPrice = false;
            isInstallPkg = pkgInfo != null ? true : false;

            if (productState != null) {
                try {
                    float price = Float.parseFloat(productState);
                    isPrice = price != 0 ? true : false;
                } catch (NumberFormatException e) {
                    isPrice = false;
                }
            }

            boolean isFileExist = isFileExist(orgFilePath);

            // INSTALL
            if (isFileExist) {
                returnString = "INSTALL";
            } else if (isInstallPkg)
                // APP OPEN
                returnString = "OPEN";
                // PRICE
            else if (isPrice)
                returnString = "PRICE";
                // DOWNLOAD
            else
                returnString = "DOWNLOAD";
        } else {
            boolean isFileExist = isFileExist(orgFilePath);
            if (isFileExist)
                returnString = "INSTALL";
        }

        return returnString;

    }

    private static boolean isFileExist(String orgFilePath) {
        // new File(null) throws NullPointerException, so every caller needs a non-null
        // orgFilePath.
        File f = new File(orgFilePath);
        return f.exists();
    }

}
