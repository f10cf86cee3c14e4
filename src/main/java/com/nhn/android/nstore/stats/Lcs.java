/*
 * Sends one statistics GET request to the configured LCS host on a background thread. The request
 * carries the device ID, an optional duration, a user-agent string, the cached NNB cookie and the
 * login cookie. On an HTTP 200 reply it looks for an NNB value in the Set-Cookie headers; when
 * that value differs from the cached one, it saves it to StorePreferenceManager for the next
 * instance. The constructor reads that preference, so StorePreferenceManager must be initialised
 * before an Lcs is created.
 */
package com.nhn.android.nstore.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.appcore.DeviceInfo;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class Lcs {
    
    /**
     * Encoded once at class load with the one-argument URLEncoder.encode, which uses the platform
     * default charset.
     */
    private static final String CLIENT_NAME = URLEncoder.encode("client://appstore.android");
    private static final String USER_AGENT_APPS = "nApps (Android OS %s; %s; AppStore; %s)";

    private String SEND_URL = null;
    private String mBCooike = null;
    private String mUserAgentData = null;

    private int mDuration = 0;

    public Lcs() {
        mBCooike = StorePreferenceManager.getStringValue(StorePreferenceManager.PREF_KEY_LCS_BCOOKIE_DATA, null);
    }

    public void sendLCS(Context context, int duration) {
        // Built on the caller's thread because it needs the Context; the worker only receives the
        // finished string and the duration.
        final String userAgentData = getUserAgentAppsData(context);
        final int sendDuration = duration;
        Thread thread = new Thread(null, new Runnable() {
            public void run() {
                // Holding the instance lock while setting the fields and sending keeps two sends
                // on one Lcs from mixing their user agent and duration. sendLCSData re-enters the
                // same lock.
                synchronized (Lcs.this) {
                    mUserAgentData = userAgentData;
                    mDuration = sendDuration;
                    doSendLcs.run();
                }
            }
        }, "SendLCS");
        thread.start();
    }

    static public String getUserAgentAppsData(Context context) {

        // Fallback versions: "x.x" when the package is not found, "r.e" after a RuntimeException,
        // and "e.e" for any other exception.
        String appVersion = "x.x";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nf) {
        } catch (RuntimeException re) {
            appVersion = "r.e";
        } catch (Exception e) {
            appVersion = "e.e";
        }

        String version = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        return String.format(USER_AGENT_APPS, version, model, appVersion);
    }

    static public String findCookieValue(String cookie, String name) {
        if (cookie == null || cookie.length() <= 0)
            return null;
        // Example: "NNB=ABC; Path=/" splits into "NNB=ABC" and "Path=/", then "NNB=ABC" splits
        // into "NNB" and "ABC", giving "ABC". A bare "NNB" gives "", and "k=a=b" gives only "a".
        String fields[] = cookie.split(";\\s*");
        for (int j = 0; j < fields.length; j++) {
            String[] fdata = fields[j].split("=");
            if (name.equals(fdata[0]))
                return fdata.length >= 2 ? fdata[1] : "";
        }
        return null;
    }

    /**
     * Checked I/O failures are printed and swallowed here; unchecked ones end the worker thread.
     */
    Runnable doSendLcs = new Runnable() {

        public void run() {

            try {
                sendLCSData();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private synchronized void sendLCSData() throws ClientProtocolException, IOException {

        String hostUrl = AppstoreAppConfig.getInstance().getValue("lcs-host", "https://lcs.naver.com");

        String idKey = DeviceInfo.getUniqueDeviceId();
        // A positive duration adds du=<duration>; zero or a negative value omits the parameter.
        if(mDuration > 0)
            SEND_URL = String.format(hostUrl+"/m?u=%s&ni=%s&du=%d&EOU", CLIENT_NAME, idKey, mDuration );
        else
            SEND_URL = String.format(hostUrl+"/m?u=%s&ni=%s&EOU", CLIENT_NAME, idKey );

        URL url = new URL(SEND_URL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", mUserAgentData);
        
        StringBuilder sb = new StringBuilder();
        // The Cookie header is "NNB=<cached>;<login cookie>" when both exist, a single part when
        // only one exists, and no header at all when neither does.
        if (mBCooike != null && mBCooike.length() > 0) {
            sb.append("NNB=");
            sb.append(mBCooike);
            NLogger.d("Lcs", "sendLCSData() set mBCooike = " + mBCooike);
        }

        String cookieInfo = LoginManager.getInstance().getCookie();
        if (cookieInfo != null && cookieInfo.length() > 0) {
            if (sb.length() > 0)
                sb.append(";");
            sb.append(cookieInfo);
            NLogger.d("Lcs", "sendLCSData() login cookie added");
        }

        if (sb.length() > 0)
            conn.addRequestProperty("Cookie", sb.toString());

        try {
        conn.connect(); // Open

        // Only a 200 reply is checked for a new NNB; any other code leaves the cached value
        // untouched.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

            String nnb = null;
            Map<String, List<String>> headerDatas = conn.getHeaderFields();

            if (headerDatas != null && headerDatas.containsKey("set-cookie")) {
                Collection<String> setCookieHeaders = headerDatas.get("set-cookie");

                if (setCookieHeaders == null)
                    return;

                // Headers are scanned in order, and the first one carrying NNB wins.
                for (final String items : setCookieHeaders) {

                    nnb = findCookieValue(items, "NNB");
                    if (nnb != null)
                        break;
                }

                if (nnb != null && !nnb.equals(mBCooike)) {

                    StorePreferenceManager.setStringValue(StorePreferenceManager.PREF_KEY_LCS_BCOOKIE_DATA, nnb);
                    mBCooike = nnb;
                    NLogger.d("Lcs", "sendLCSData() new mBCooike = " + mBCooike);
                }
            }
        }

        } finally {
            // Runs on every path once the try is entered, including the early return for a null
            // Set-Cookie list.
            conn.disconnect();
        }
    }
}
