/*
 * Flattens a list of BackUpInfo into HTTP form parameters and multipart file parts for a backup
 * request. getPostData joins package names, URL-encoded app names and install times into three
 * comma-separated strings whose positions line up by index. It also adds the logged-in member id
 * and the device model. getFileData builds one FilePart per entry, named by package name and
 * carrying the icon bytes.
 */
package com.nhn.android.nstore.main.backup;

import android.os.Build;

import com.nhn.android.login.LoginManager;
import com.nhn.android.network.FilePart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BackUpApiParamGenerator {

    private static final String DELEMETER = ",";


    /**
     * Example: entries ("a.b", "X Y", 10) and ("c.d", "Z", 20) give packageName "a.b,c.d", appName
     * "X+Y,Z" and installYmdt "10,20"; an empty list gives three empty strings.
     */
    public static List<NameValuePair> getPostData(List<BackUpInfo> backupList) {

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();

        StringBuilder packageName = new StringBuilder();
        StringBuilder appName = new StringBuilder();
        StringBuilder installTime = new StringBuilder();

        for (int i = 0; i < backupList.size(); i++) {

            packageName.append(backupList.get(i).packageName);
            // URL-encoding turns a comma inside an app name into %2C, so names cannot be mistaken
            // for the separator.
            appName.append(getEncodedAppName(backupList.get(i).appName.toString()));
            installTime.append(String.valueOf(backupList.get(i).installTime));

            // Appends a comma to all three builders after every entry except the last, so each
            // string ends with exactly size-1 separators and no trailing comma.
            addDeleteter(i, backupList, packageName, appName, installTime);
        }

        paramList.add(new BasicNameValuePair("packageName", packageName.toString()));
        paramList.add(new BasicNameValuePair("appName", appName.toString()));
        paramList.add(new BasicNameValuePair("installYmdt", installTime.toString()));

        paramList.add(new BasicNameValuePair("memberId", LoginManager.getInstance().getNaverId()));
        paramList.add(new BasicNameValuePair("deviceModelName", android.os.Build.MODEL));

        return paramList;
    }

    private static String getEncodedAppName(String appName) {

        // Stays null if UTF-8 is unsupported; StringBuilder.append(null) then writes the text
        // "null" into the joined string.
        String encodedAppName = null;
        try {
            encodedAppName = URLEncoder.encode(appName.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodedAppName;

    }

    private static void addDeleteter(int i, List<BackUpInfo> backupList, StringBuilder... dataArray) {

        if (!isLast(i, backupList)) {
            for (StringBuilder data : dataArray) {
                data.append(DELEMETER);
            }
        }
    }

    private static boolean isLast(int loopIndex, List<BackUpInfo> loopList) {

        return loopIndex == (loopList.size() - 1);
    }

    public static List<FilePart> getFileData(List<BackUpInfo> backupList) {

        List<FilePart> filePartList = new ArrayList<FilePart>();

        for (BackUpInfo backupInfo : backupList) {

            // An entry whose icon could not be produced passes null data into its FilePart.
            FilePart filePart = new FilePart(backupInfo.packageName, backupInfo.data);
            filePartList.add(filePart);
        }

        return filePartList;
    }

}
