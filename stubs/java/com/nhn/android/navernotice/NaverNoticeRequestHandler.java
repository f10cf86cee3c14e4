/*
 * Stand-in for the notice library's list request (NaverNoticeRequestHandler), which can't be had
 * here. It fetches the notice list over HTTP (GET) from the URL NaverNoticeManager builds; when
 * common-config.properties has the key "notice-host" (for example http://127.0.0.1:8080), that
 * scheme and host replace the ones in the URL, path and query stay.
 *
 * Format of the list the server answers (text/plain, UTF-8):
 *   - one notice per line, fields separated by a TAB, in this order:
 *       seq  type  title  content  link  closeOption  osVersion  required  updateVersion  updateVersionName
 *     seq and type are integers (type 1 notice, 2 update, 3 event popup, 4 event page);
 *     closeOption as NaverNoticeData.getCloseOPT; osVersion "ALL" or e.g. "4.4,5.0";
 *     required "Y"/"N"; updateVersion a version code.
 *   - an empty field is null; missing trailing fields are null; an empty osVersion means "ALL".
 *   - inside a field "\n" stands for a new line, "\t" for a tab and "\\" for a backslash.
 *   - blank lines and lines starting with '#' are skipped; a line whose seq or type is not a
 *     number is skipped.
 * Example (<TAB> is a tab character):
 *   7<TAB>1<TAB>점검 안내<TAB>오늘 밤 점검이 있습니다.\n이용에 참고하세요.<TAB>http://127.0.0.1:8080/notice/7
 *   9<TAB>2<TAB>업데이트<TAB>새 버전이 나왔습니다.<TAB><TAB><TAB>ALL<TAB>N<TAB>200<TAB>2.0.0
 */
package com.nhn.android.navernotice;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nhn.android.nstore.appcore.AppstoreAppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NaverNoticeRequestHandler {

    private static final String TAG = "NaverNoticeRequest";

    static final String CONFIG_NOTICE_HOST = "notice-host";

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    /**
     * Fetches off the main thread, then hands the list (null when the request failed) to the
     * manager and lets it finish on the main thread.
     */
    public void requestNaverNotice(final String url, final Context context, final NaverNoticeManager manager) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NaverNoticeData> notices = null;
                try {
                    notices = fetch(url);
                } catch (IOException e) {
                    Log.w(TAG, "notice request failed: " + url, e);
                }

                final List<NaverNoticeData> result = notices;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.noticeAction(result);
                        manager.onPostExecute();
                    }
                });
            }
        }, "NaverNoticeRequest").start();
    }

    /**
     * Blocking GET and parse. Throws IOException for a failed request or a status other than 200.
     */
    static List<NaverNoticeData> fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        if (NaverNoticeManager.sWebViewUserAgent != null) {
            connection.setRequestProperty("User-Agent", NaverNoticeManager.sWebViewUserAgent);
        }

        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("notice list answered " + status);
            }

            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                return parse(reader);
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The URL with the configured notice host, or as given when none is configured.
     */
    static String resolveUrl(String url) {
        String host = AppstoreAppConfig.getInstance().getValue(CONFIG_NOTICE_HOST, null);
        if (host == null || host.length() == 0) {
            return url;
        }

        Uri uri = Uri.parse(url);
        StringBuilder sb = new StringBuilder(host);
        while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/') {
            sb.setLength(sb.length() - 1);
        }
        if (uri.getEncodedPath() != null) {
            sb.append(uri.getEncodedPath());
        }
        if (uri.getEncodedQuery() != null) {
            sb.append('?').append(uri.getEncodedQuery());
        }
        return sb.toString();
    }

    static List<NaverNoticeData> parse(Reader in) throws IOException {
        List<NaverNoticeData> notices = new ArrayList<NaverNoticeData>();
        BufferedReader reader = new BufferedReader(in);
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }

            String[] fields = line.split("\t", -1);
            NaverNoticeData notice = new NaverNoticeData();
            try {
                notice.seq = Integer.parseInt(fields[0].trim());
                notice.type = Integer.parseInt(field(fields, 1).trim());
            } catch (RuntimeException e) {
                Log.w(TAG, "skipped notice line: " + line);
                continue;
            }
            notice.title = field(fields, 2);
            notice.content = field(fields, 3);
            notice.linkURL = field(fields, 4);
            notice.closeOPT = field(fields, 5);
            notice.osVersion = field(fields, 6);
            if (notice.osVersion == null) {
                notice.osVersion = "ALL";
            }
            notice.required = field(fields, 7);
            notice.updateVersion = field(fields, 8);
            notice.updateVersionName = field(fields, 9);
            notices.add(notice);
        }
        return notices;
    }

    /**
     * The unescaped field, or null when it is empty or missing.
     */
    private static String field(String[] fields, int index) {
        if (index >= fields.length || fields[index].length() == 0) {
            return null;
        }

        String raw = fields[index];
        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\' && i + 1 < raw.length()) {
                char next = raw.charAt(++i);
                if (next == 'n') {
                    sb.append('\n');
                } else if (next == 't') {
                    sb.append('\t');
                } else {
                    sb.append(next);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
