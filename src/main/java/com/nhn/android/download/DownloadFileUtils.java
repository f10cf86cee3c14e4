/*
 * Maps download URLs to file names and paths in the app's external temporary folder. It reads,
 * checks and deletes those files by package, looking up the stored file name and expected total
 * size through StorePackageManager. Partial-download checks compare the file's length on disk with
 * that stored size. The remaining helpers turn byte counts into display text with Android's
 * Formatter.
 */
package com.nhn.android.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.search.ui.UICommonProfile;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadFileUtils {
    private final static String TAG = "appstore/DownloadFileUtils";

    public static String guessFileName(String fullPath, String dp_url,
                                       String contentDisposition, String contentType, boolean retryDown) {
            String parseFileName = null;
          	Uri uri = Uri.parse(dp_url);
        	parseFileName = uri.getLastPathSegment();
             if (retryDown) {
                // retry 때는 삭제 안함
                NLogger.i(TAG, "retry download");
            } else {
                File targetFile = new File(fullPath + "/" + parseFileName);
                if (targetFile.exists()) {
                    targetFile.delete();
                }
           }
        return parseFileName;
    }
    
    public static String getCreateFilePath(Context context, String dp_url, boolean retryDown) {
        String filePath = null;
        UICommonProfile.getInstance().createCacheFolder(context);
        File downloadPath = UICommonProfile.getInstance().getExternalTemporarisFolder(context);
        // Any exception here, such as a null temporary folder, is swallowed and leaves filePath
        // null.
        try {
            String filename = guessFileName(downloadPath.toString(), dp_url, null, null, retryDown);
            // download 폴더위치
            filePath = downloadPath.toString() + "/" + filename;
        } catch (Exception e) {
        }

        return filePath;
    }

    public static String getFilePath(Context context, String fileName) {
        File downloadPath = UICommonProfile.getInstance().getExternalTemporarisFolder(context);

        // Returns null when the file name is empty or the temporary folder is unavailable, so
        // callers must check before building a File.
        if (!TextUtils.isEmpty(fileName) && downloadPath != null) {
            return downloadPath.toString() + "/" + fileName;
        }

        return null;
    }

    public static String getFileName(String dp_url) {
        String parseFileName = null;
        if (TextUtils.isEmpty(dp_url)) {
            return null;
        }
        Uri uri = Uri.parse(dp_url);
        parseFileName = uri.getLastPathSegment();
        return parseFileName;
    }

    /**
     * Progress is the truncated percentage of the stored total already on disk, so 30 MB of 120 MB
     * gives 3000 / 120 = 25. It is 0 with no stored total, and exceeds 100 if the file is longer
     * than the stored size.
     */
    public static int getPartialDownloadProgress(String pkg){
        NLogger.i(TAG, "getPartialDownloadProgress, 부분파일접근");
        int progress = 0;
        long totalSize = getTotalFileSize(pkg);
        if (totalSize > 0) {
            long fileSize = getRemainFileSize(pkg);
            progress = totalSize > 0 ? (int) (fileSize * 100 / totalSize) : 0;
        }
        return progress;
    }

    /**
     * An empty or unparsable stored size yields 0, which the callers here treat as no known total.
     */
    public static long getTotalFileSize(String pkg){
        String totalFileSize = StorePackageManager.getInstance().getFileSize(pkg);

        long size=0;
        if (!TextUtils.isEmpty(totalFileSize)) {
            try {
                size = Long.parseLong(totalFileSize);
            } catch (Exception e) {

            }
        }
        return size;
    }

    /**
     * Returns the on-disk length only when it lies strictly between 0 and the total size. A
     * missing file, an unknown total, or a length equal to or above the total all give 0.
     */
    public static long getPartialFileSizeIfExist(String pkg) {
        long totalFileSize = getTotalFileSize(pkg);
        long fileSize = 0;
        if (totalFileSize > 0) {
            fileSize = getRemainFileSize(pkg);
            if (!(fileSize > 0 && totalFileSize > fileSize)) {
                fileSize =  0;
            }
        }

        return fileSize;
    }

    public static boolean isPartialFile(String pkg) {
        NLogger.i(TAG, "isPartialFile, 부분파일접근");
        long fileSize = getPartialFileSizeIfExist(pkg);
        return fileSize > 0;
    }

    /**
     * Returns the current length of the package's stored file in the temporary folder, or 0 when
     * there is no path or no file.
     */
    private static long getRemainFileSize(String pkg ) {
        String filename = StorePackageManager.getInstance().getFileName(pkg);
        String installPath = getFilePath(AppContextHolder.get(), filename);
        long remainFileSize = 0;

        if (!TextUtils.isEmpty(installPath)) {
            File installfile = new File(installPath);
            if (installfile != null && installfile.exists()) {
                remainFileSize = installfile.length();
            }
        }
        return remainFileSize;
    }

    /** 확장 메모리 apk 삭제 */
    public static void removeFileIfExist(AppKey key) {
        // A null key or an empty original product id does nothing.
        if(key != null && !TextUtils.isEmpty(key.getOriginalProductId())) {
            removeFileIfExist(key.getOriginalProductId());
        }
    }

    /** 확장 메모리 apk 삭제 */
    public static void removeFileIfExist(String pkg) {
        // A missing file name, path or file makes this a no-op, and the result of delete is not
        // checked.
        String filename = StorePackageManager.getInstance().getFileName(pkg);

        String installPath = getFilePath(AppContextHolder.get(), filename);
        if (!TextUtils.isEmpty(installPath)) {
            File installfile = new File(installPath);
            if (installfile != null && installfile.exists()) {
                installfile.delete();
            }
        }
    }

    /**
     * Deletes each entry in the temporary folder except AppStore.apk. File.delete removes only
     * files and empty directories, so non-empty subfolders remain.
     */
    public static void removeTempApkFiles() {
        File downloadPath = UICommonProfile.getInstance().getExternalTemporarisFolder(AppContextHolder.get());
        if(downloadPath != null) {
            File[] fileList = downloadPath.listFiles();
            if(fileList != null && fileList.length > 0) {
                for(File file : fileList) {
                	if (!file.getName().equals("AppStore.apk")) {
                		file.delete();
                	}
                }
            }
        }
    }

    /**
     * A string that does not parse as an int is returned unchanged, including sizes above
     * Integer.MAX_VALUE such as "3000000000".
     */
    public static String getFormattedFileSize(String fileSize, Context context) {
        try {
            return getFormattedFileSize(Integer.parseInt(fileSize), context);
        } catch (Exception e) {
            return fileSize;
        }
    }

    /**
     * 단위전환. 파일사이즈를 문자열로 반환한다.
     *
     * @param size 파일사이즈(byte)
     * @param context 파일사이즈값을 String으로 표현하기 위해 사용되며 Activity,Service등의 Context를 사용합니다. <code><small>Formatter.formatFileSize()</small></code>
     * @return 문자열로 표현된 파일사이즈
     */
    public static String getFormattedFileSize(long size, Context context) {
        try {
            return Formatter.formatFileSize(context, size);
        } catch (Exception e) {
            return String.valueOf(size);
        }
    }


    /**
     * 단위전환. 파일사이즈를 단위 표시 없이 문자열로 반환한다.
     *
     * @param size 파일사이즈(byte)
     * @param context 파일사이즈값을 String으로 표현하기 위해 사용되며 Activity,Service등의 Context를 사용합니다. <code><small>Formatter.formatFileSize()</small></code>
     * @return 문자열로 표현된 파일사이즈
     */
    public static String getFormattedFileSizeWithoutMB(long size,Context context) {
        // Drops the last two characters of the formatted text, so "1.50 MB" becomes "1.50 " with
        // its trailing space.
        try {
            String convertedSize = Formatter.formatFileSize(context, size);
            if(convertedSize!=null && convertedSize.length()>2) {
                return convertedSize.substring(0,convertedSize.length()-2);
            }

        } catch (Exception e) {

        }

        // This is reached when formatting throws or gives two characters or fewer. It uses integer
        // division into kilobytes, so 1536 bytes gives 1, and the fraction digits are always
        // empty.
        DecimalFormat formatter = new DecimalFormat(".##");

        return formatter.format(size / 1024); //kb
    }

    /**
     * Uses the same lookup as removeFileIfExist but only tests existence, so an empty file still
     * counts as present.
     */
    public static boolean isExist(String pkg) {
        String filename = StorePackageManager.getInstance().getFileName(pkg);

        String installPath = getFilePath(AppContextHolder.get(), filename);
        if (!TextUtils.isEmpty(installPath)) {
            File installfile = new File(installPath);
            if (installfile != null && installfile.exists()) {
                return true;
            }
        }
        return false;
    }
}
