/*
 * Decides whether a content Uri picked for upload points to a file whose extension is in an
 * allowed list. The Uri is resolved through the app-wide ContentResolver to its MediaStore DATA
 * path. getFileName takes the last path segment, and the text after the final dot is compared
 * case-insensitively with each allowed extension.
 */
package com.nhn.android.support;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;

/**
 * 파일관련 유틸입니다.
 * 
 */
public class ProfileFileUtils {

    private static final String TAG = "appstore/FileUtils";

    private static final String DOT_REGULAR_EXPRESSION = "\\.";

    /**
     * 업로드 가능한 extension인지 검사합니다.
     * 
     * @param uploadImagePath
     * @param extensions 업로드 가능한 extension들
     * @return true/false
     */
    public static boolean isAvailableUploadExtension(Uri uploadImagePath, String... extensions) {
        Cursor selectedFileCursor = null;
        try {
            ContentResolver resolver = AppContextHolder.get().getContentResolver();

            selectedFileCursor = resolver.query(uploadImagePath, null, null, null, null);

            // Only the first row is read. Any exception on the way, such as an empty cursor or a
            // null DATA value, is logged by the catch below and the method returns false.
            selectedFileCursor.moveToNext();

            String absoluteFilePath = selectedFileCursor
                    .getString(selectedFileCursor.getColumnIndex(MediaColumns.DATA));

            String fileName = getFileName(absoluteFilePath);
            if (fileName == null) {
                NLogger.e(TAG, "파일명 에러. 절대경로명 = " + absoluteFilePath);
                return false;
            } else {
                // Splitting on a literal dot drops trailing empty parts. So "photo.JPG" gives
                // [photo, JPG] and matches "jpg", while "photo." gives [photo] and fails the
                // length check.
                String[] arrFileName = fileName.split(DOT_REGULAR_EXPRESSION);

                if (arrFileName == null || arrFileName.length < 2) {
                    NLogger.e(TAG, "파일명 확장자 에러. 파일명 = " + fileName);
                    return false;
                }

                for (String criteria : extensions) {
                    if (criteria.equalsIgnoreCase(arrFileName[arrFileName.length - 1])) {
                        return true;
                    }
                }

                NLogger.i(TAG, "지원하지 않는 확장자. 확장자 = " + arrFileName[arrFileName.length - 1] + ", 가능한 파일확장자 = "
                        + getExtensionsStringForDebug(extensions));
                return false;
            }
        } catch (Exception e) {
            NLogger.e(TAG, e.getMessage(), e);
        } finally {
            // The cursor is closed on every exit, including the early returns inside the try.
            if (selectedFileCursor != null) {
                selectedFileCursor.close();
            }
        }

        return false;
    }

    /**
     * Joins the extensions with ", " and no trailing separator, e.g. {jpg, png} becomes "jpg,
     * png". An empty array gives an empty string.
     */
    private static String getExtensionsStringForDebug(String[] extensions) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < extensions.length; i++) {
            sb.append(extensions[i]);
            if (i == extensions.length - 1) {
                break;
            }

            sb.append(", ");
        }

        return sb.toString();
    }

    /**
     * 파일 이름 추출
     * 
     * @param path 경로명
     * @return 파일명
     */
    public static String getFileName(String path) {
        final String REGULAR_EXPRESSION = "/";

        // 1. split file path
        String[] splitedFilePaths = path.split(REGULAR_EXPRESSION);

        if (splitedFilePaths != null) {
            String fileNameCandidate = splitedFilePaths[splitedFilePaths.length - 1];

            // 2. check contains DOT
            if (fileNameCandidate != null && fileNameCandidate.indexOf(".") > 0) {
                return fileNameCandidate;
            }
        }

        return null;
    }

}
