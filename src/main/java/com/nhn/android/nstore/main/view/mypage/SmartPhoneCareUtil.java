/*
 * Collects device data for the care screen: installed non-system apps, total and free storage and
 * RAM in MB, package sizes, and permission lists. It also frees memory by killing background
 * processes of running packages, except launchers, this app, packages starting with com.android,
 * and two fixed lists of music player and download manager packages. Listing non-system apps also
 * registers each app not yet known with PhoneDataController, so counting installed apps has that
 * side effect. Every size method returns an int array of total, available and used MB, worked out
 * in bytes and truncated by integer division.
 */
package com.nhn.android.nstore.main.view.mypage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;

import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SmartPhoneCareUtil {

    public static int getInstalledApplicationCount(Context context) {
        // Goes through getNoneSystemApplicatInfos, so counting also registers any app
        // PhoneDataController does not know yet.
        List<ApplicationInfo> infos = getNoneSystemApplicatInfos(context);
        return infos.size();
    }

    public static List<ApplicationInfo> getNoneSystemApplicatInfos(Context context) {
        // This empty list is what the caller gets if the package manager call itself throws.
        List<ApplicationInfo> infos = new ArrayList<ApplicationInfo>();
        try {
            infos = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            // The loop runs backwards so that remove(i) only shifts entries that have already been
            // visited.
            for (int i = infos.size() - 1; i >= 0; i--) {
                ApplicationInfo info = infos.get(i);
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    infos.remove(i);
                }

                if (info.packageName != null && info.packageName.equals(context.getPackageName())) {
                    infos.remove(i);
                }

                // Only user apps other than this one are registered; apps already known are
                // skipped, so their permission lists are not fetched again.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && info.packageName != null && !info.packageName.equals(context.getPackageName())) {
                    PhoneDataController phoneDataController = PhoneDataController.getInstance(context);
                    if (phoneDataController.isAppExsist(info.packageName) == false) {
                        String[] pmList = SmartPhoneCareUtil.getAppPermissionList(context, info.packageName);
                        phoneDataController.addAppInfo(info.packageName, pmList, info);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return infos;
    }

    public static JSONArray getInstalledAppPkgNames(Context context) {
        // Unlike the method above, this one neither removes entries from the list nor registers
        // apps; it only copies matching package names.
        List<ApplicationInfo> infos = new ArrayList<ApplicationInfo>();
        JSONArray pkgNameArray = new JSONArray();
        try {
            infos = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo info : infos) {
                // Entries with a null package name pass this test and are added as they are.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (info.packageName == null || !info.packageName.equals(context.getPackageName()))) {
                    pkgNameArray.put(info.packageName);
                }
            }
        } catch (RuntimeException e) {
            // Null, not an empty array, tells the caller that listing failed.
            pkgNameArray = null;
        }
        return pkgNameArray;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Returns null when the package is not installed.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo;
    }

    /**
     * Calls the package manager's getPackageSizeInfo through reflection. The result arrives later
     * through the observer, as code plus data plus cache size in bytes, or -1 when the stats call
     * fails. The return value only tells whether the call was made without throwing, not whether a
     * size will follow.
     */
    public static boolean requestPackageSize(Context context, final String packageName, final OnPackageSizeCallback callback) {
        final PackageManager pm = context.getPackageManager();
        boolean method_get = false;
        try {
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    if (succeeded) {
                        long sizeInfo = pStats.codeSize + pStats.dataSize + pStats.cacheSize;
                        callback.onPackageSize(packageName, sizeInfo);
                    } else {
                        callback.onPackageSize(packageName, -1);
                    }
                }
            });
            method_get = true;
        } catch (Exception e) {
        }
        return method_get;
    }

    /**
     * 스토리지 공간의 용량을 구합니다. 기기 내부 저장공간 + 확장 저장공간
     */
    public static int[] getStorageInfoInMB() {
        int info[] = new int[3];

        // 기기 내부 저장공간 구하기
        String dataPath = Environment.getDataDirectory().getAbsolutePath();
        StatFs dataStatFs = new StatFs(dataPath);
        long bSize = dataStatFs.getBlockSize();
        long bCount = dataStatFs.getBlockCount();
        long aCount = dataStatFs.getAvailableBlocks();

        // Bytes are block count times block size, computed in long so large partitions do not
        // overflow.
        long tSize = (bCount * bSize);
        long aSize = (aCount * bSize);

        // 확장 저장공간 구하기
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Emulated external storage lives on the data partition already counted, so adding it
            // would count the same space twice.
            if (isExternalStorageEmulated()) {
                // phone storage가 곧 external storage
            } else {
                String extPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                StatFs extStatFs = new StatFs(extPath);

                long ebSize = extStatFs.getBlockSize();
                long ebCount = extStatFs.getBlockCount();
                long eaCount = extStatFs.getAvailableBlocks();

                long etSize = (ebCount * ebSize);
                long eaSize = (eaCount * ebSize);

                tSize += etSize;
                aSize += eaSize;
            }
        }
        // Used space is taken from the byte totals before truncation, so info[2] can differ from
        // info[0] minus info[1] by 1 MB.
        long uSize = (tSize - aSize);

        // Integer division truncates, for example 1,000,000 blocks of 4096 bytes is 4,096,000,000
        // bytes and gives 3906 MB.
        info[0] = (int) (tSize / (1024 * 1024)); // Total
        info[1] = (int) (aSize / (1024 * 1024)); // Available
        info[2] = (int) (uSize / (1024 * 1024)); // Used

        return info;
    }

    public static int[] getMemoryInfoInMB(Context context) {
        int info[] = new int[3];

        // Fallback total in bytes, kept if /proc/meminfo cannot be read.
        long totalMemory = 100;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        // On API 17 and above the total comes from MemoryInfo.totalMem.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            totalMemory = mi.totalMem;
        } else {
            String filePath = "/proc/meminfo";
            String line;
            String[] arrayOfString;

            try {
                FileReader fr = new FileReader(filePath);
                BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
                // Only the first line is read, and the second whitespace-separated token is taken
                // as kB, for example a first line of MemTotal, 1024000 and kB gives 1024000 times
                // 1024 bytes, which is 1000 MB.
                line = localBufferedReader.readLine();
                arrayOfString = line.split("\\s+");
                totalMemory = Integer.valueOf(arrayOfString[1]) * 1024L;
                localBufferedReader.close();
            } catch (Exception e) {
            }
        }

        // Available memory always comes from ActivityManager, whichever way the total was found.
        long usedMemory = totalMemory - mi.availMem;

        info[0] = (int) (totalMemory / (1024 * 1024)); // Total
        info[1] = (int) (mi.availMem / (1024 * 1024)); // Available
        info[2] = (int) (usedMemory / (1024 * 1024)); // Used

        return info;
    }

    public static int getAvailableMemoryInfoInMB(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // Returns free RAM only, in MB, truncated.
        return (int) (mi.availMem / (1024 * 1024));
    }

    private static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * 실행중인 패키지의 패키지 명들을 반환합니다.
     */
    private static List<String> getRunningAppPackageNameListV2(Context context) {
        List<String> packageNameList = new ArrayList<String>();
        ActivityManager activityManager = getActivityManager(context);

        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        // A package can run in several processes, so names are added only once each; processes
        // with no package list are skipped.
        for (ActivityManager.RunningAppProcessInfo process : processList) {
            if (process == null || process.pkgList == null || process.pkgList.length == 0) {
                continue;
            }
            if (process.pkgList != null) {
                for (String pkgName : process.pkgList) {
                    if (!packageNameList.contains(pkgName)) {
                        packageNameList.add(pkgName);
                    }
                }
            }
        }
        return packageNameList;
    }

    /**
     * 런쳐 앱패키지 List 정보를 반환합니다.
     */
    private static List<String> getLauncherPackage(Context context) {
        List<String> strLauncher = new ArrayList<String>();
        Intent mainintent = new Intent(Intent.ACTION_MAIN);
        mainintent.addCategory(Intent.CATEGORY_HOME);
        // Every activity that answers the home intent counts, so all installed launchers are
        // protected, not only the default one.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(mainintent, 0);
        if (!list.isEmpty()) {
            for (ResolveInfo info : list) {
                String packageName = info.activityInfo.packageName;
                if (!strLauncher.contains(packageName)) {
                    strLauncher.add(packageName);
                }
            }
        }
        return strLauncher;
    }

    private static List<String> serviceList(Context context) {
        List<String> packageNameList = new ArrayList<String>();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // At most 50 running services are read; package names are logged and kept with duplicates.
        List<ActivityManager.RunningServiceInfo> rs = activityManager.getRunningServices(50);

        for (int i = 0; i < rs.size(); i++) {
            ActivityManager.RunningServiceInfo rsi = rs.get(i);
            Log.d("run service", "Package Name : " + rsi.service.getPackageName());
            packageNameList.add(rsi.service.getPackageName());
        }

        return packageNameList;
    }

    private static List<String> processList(Context context) {
        List<String> packageNameList = new ArrayList<String>();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();

        // Collects process names, which can differ from package names, and logs each one.
        for (int i = 0; i < appList.size(); i++) {
            ActivityManager.RunningAppProcessInfo rapi = appList.get(i);
            packageNameList.add(rapi.processName);
            Log.d("run Process", "Package Name : " + rapi.processName);
        }

        return packageNameList;
    }

    /**
     * 메모리를 정리합니다. 런쳐앱 / 다운로드 매니져 / 음악 플레이어 / 자체 앱 / com.android 패키지를 제외한 실행중인 앱들을 Kill합니다.
     */
    public static void cleanup(Context context) {
        ActivityManager activityManager = getActivityManager(context);

        // Running packages are listed first, then the launchers, and both lists are checked for
        // each package before any kill.
        List<String> pkgNameList = getRunningAppPackageNameListV2(context);

        // 홈 앱들..
        List<String> launcherList = getLauncherPackage(context);

        for (String pkg : pkgNameList) {
            // 홈 런쳐앱/모바일 스토어/다운로드 매니저/음악/안드로이드 포함 제외
            if (launcherList.contains(pkg) || context.getPackageName().contains(pkg) || pkg.startsWith("com.android")
                    || MUSIC_PLAYER.contains(pkg) || DOWNLOAD_MANAGER.contains(pkg)) {
                continue;
            }
            try {
                // A failed kill is logged and the loop carries on with the next package.
                activityManager.killBackgroundProcesses(pkg);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public interface OnPackageSizeCallback {
        /**
         * sizeInfo is the total in bytes, or -1 when the size could not be read.
         */
        public void onPackageSize(String packagename, long sizeInfo);
    }

    /**
     * float 타입을 소수점 두자리까지 String을 반환 만약 0.00 로 나온다면 0 으로 반환한다. 예를 들어 12.34 는 12.34 12.30 는 12.3 으로
     * 반환한다.
     */
    public static String convertToTwoDecimalPlacesString(float value) {
        String valueString = "";
        // Only an exact zero takes this branch; tiny values such as 0.001 format to 0.00 and are
        // trimmed to 0 below.
        if (value == 0.0f) {
            valueString = "0";
        } else {
            // The format uses the default locale, so the separator may be a comma; the trimming
            // does not depend on it.
            valueString = String.format("%.2f", value);
            if (valueString.charAt(valueString.length() - 1) == '0') {
                valueString = valueString.substring(0, valueString.length() - 1);
                // With two trailing zeros, two more characters go, the zero and the separator, so
                // 12.00 becomes 12.0 and then 12.
                if (valueString.charAt(valueString.length() - 1) == '0') {
                    valueString = valueString.substring(0, valueString.length() - 2);
                }
            }
        }
        return valueString;
    }

    public static boolean isExternalStorageEmulated() {
        boolean result = false;
        // Below Honeycomb the result is always false, so getStorageInfoInMB adds external storage
        // whenever it is mounted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            result = Environment.isExternalStorageEmulated();
        }

        return result;
    }

    public static String[] getAppPermissionList(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the app asks for none, and that case returns null
            // as well.
            String[] permission = packageInfo.requestedPermissions;
            if (permission != null) {
                return permission;
            }
        } catch (Exception e) {
        }

        // Null covers both an app with no requested permissions and a failed lookup.
        return null;
    }

    /**
     * Download manager packages that cleanup must not kill; matching is by exact string equality.
     */
    private static final class DOWNLOAD_MANAGER {

        private static final String[] sPackageList = new String[] { "com.android.providers.downloads.ui" };

        /**
         * 해당 패키지가 다운로드 매니저에 등록되어 있는 패키지인지 여부를 반환함. <br/>
         * 
         * @return contain: true/ not: false
         */
        public static boolean contains(String pacakge) {
            for (String listedPackage : sPackageList) {
                if (listedPackage.equals(pacakge)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Music player packages protected from cleanup, so that playback is not stopped; matched by
     * exact name, linear scan.
     */
    private static final class MUSIC_PLAYER {

        private static final String[] sPackageList = new String[] { "com.samsung.sec.android.MusicPlayer", "com.sec.android.app.music",
                "com.google.android.music", "com.htc.music", "com.android.musicfx", "com.pantech.app.music", "com.android.music",
                "com.motorola.cmp", "com.miui.player", "com.sonyericsson.music", "com.android.mediacenter",
                "com.lge.music", "com.arcsoft.music_player" };

        /**
         * 해당 패키지가 음악플레이어에 등록되어 있는 패키지인지 여부를 반환함. <br/>
         * 
         * @return contain: true/ not: false
         */
        public static boolean contains(String pacakge) {
            for (String musicPackage : sPackageList) {
                if (musicPackage.equals(pacakge)) {
                    return true;
                }
            }
            return false;
        }
    }

}
