/*
 * Runs one background update pass. checkUpdateRun stores the info URL and the result handler and
 * starts a thread on this instance. run downloads a properties file, reads CLIENT_FILE/CLIENT_HASH
 * and AGENT_FILE/AGENT_HASH from it, and brings two library files under inka_arm into line with
 * those hashes. The properties file is fetched by this class's own downloader, while hash checks
 * and retried downloads go through the DRMAgentManager passed in. The caller learns the outcome
 * only as an empty message on its handler: 0 for success, 2 for failure.
 */
package com.nhn.android.appstore.drmagent;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

class DRMAgentLiveupdate implements Runnable {
    private final String TAG = "liveUpdate";
    private DRMAgentManager armAgent = null;
    private Context context = null;
    private final String LIVEUPDATE_INFO_TMP_FILENAME = ".arm.ik6";
    private final String ARMIK2_FILENAME = "libarmik2.so";
    private final String ARMIK3_FILENAME = "libarmik3.so";
    private Handler returnHandler = null;

    /**
     * Replaced by checkUpdateRun before the thread starts, so this default is used only when run
     * is called directly.
     */
    private String LIVEUPDATE_INFO_URL = "http://203.0.113.10/@Liveupdate/NHN_ARM_LJ04A/agentInfo.info";

    public DRMAgentLiveupdate(Context _context, DRMAgentManager _armAgent) {
        context = _context;
        armAgent = _armAgent;
    }

    /**
     * Both fields are written before start(), so the new thread sees them.
     */
    public void checkUpdateRun(String liveUpdateServerUrl, Handler _returnHandler) {
        returnHandler = _returnHandler;
        LIVEUPDATE_INFO_URL = liveUpdateServerUrl;
        new Thread(this).start();
    }

    /**
     * Sends nothing when no handler was given.
     */
    private void return_value(boolean result) {
        if (returnHandler != null) {
            returnHandler.sendEmptyMessage(result ? 0 : 2);
        }
    }

    Handler return_handler = new Handler();

    /**
     * Runs up to three rounds. Each round compares the local file's hash with the expected one,
     * ignoring case, and stops on a match; otherwise it downloads the file again. A null local
     * hash counts as a mismatch. For example, a stale file is downloaded in round 1 and matches in
     * round 2, giving true. The download made in round 3 is never checked, so three mismatches
     * give false.
     */
    private boolean check_update(final String local, final String url, final String url_hash) {
        boolean result = false;

        if (url == null) {
            Log.d(TAG, "check_update url is null!!");
            return false;
        }

        if (url_hash == null) {
            Log.d(TAG, "check_update url_hash is null!!");
            return false;
        }

        String upperUrlHash = url_hash.toUpperCase();

        final int max_try = 3;

        for (int i = 0; i < max_try; i++) {
            String strLocalHash = null;
            strLocalHash = armAgent.getFileHash(local);

            if (strLocalHash != null) {
                if (strLocalHash.toUpperCase().compareTo(upperUrlHash) == 0) {
                    result = true;
                    break;
                } else {
                    Log.d(TAG, String.format("strLocalHash : %s", strLocalHash));
                    Log.d(TAG, String.format("strUrlHash   : %s", upperUrlHash));
                }
            }
            // The download result is ignored; the next round's hash comparison decides.
            armAgent.downloadAndSave(url, local);
        }

        if (result == false) {
            Log.d(TAG, "Update failed!!");
        }

        return result;
    }

    /**
     * The files are written in the app's private data folder, built from the package name.
     */
    @Override
    public void run() {
        String basePath = String.format("/data/data/%s", context.getPackageName());

        boolean success = true;

        String tempFilename = String.format("%s/%s", basePath, LIVEUPDATE_INFO_TMP_FILENAME);
        try {
            boolean bDownLoad = downloadAndSave(LIVEUPDATE_INFO_URL, tempFilename);
            if (bDownLoad == false) {
                // liveupdate 실패
                return_value(/* LIVEUPDATE_FAIL */false);
                return;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            // liveupdate 실패
            return_value(/* LIVEUPDATE_FAIL */false);
            return;
        }

        Properties p = new Properties();
        try {
            p.load(new FileInputStream(tempFilename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // liveupdate 실패
            return_value(/* LIVEUPDATE_FAIL */false);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            // liveupdate 실패
            return_value(/* LIVEUPDATE_FAIL */false);
            return;
        } finally {
            // prpperity file delete
            File file = new File(tempFilename);
            file.delete();
        }

        // update armik3
        String local;
        String url;
        String urlHash;

        local = String.format("%s/inka_arm/%s", basePath, ARMIK3_FILENAME);
        url = p.getProperty("CLIENT_FILE");
        urlHash = p.getProperty("CLIENT_HASH");

        // A missing CLIENT_FILE skips that update and still counts as success. A URL without a
        // hash fails, because check_update rejects a null hash.
        if (url != null && check_update(local, url, urlHash) == false) {
            success = false;
        }

        // The second library is updated only if the first update succeeded.
        if (success) {
            // update armik2
            local = String.format("%s/inka_arm/%s", basePath, ARMIK2_FILENAME);
            url = p.getProperty("AGENT_FILE");
            urlHash = p.getProperty("AGENT_HASH");

            if (url != null && check_update(local, url, urlHash) == false) {
                success = false;
            }
        }

        return_value(success);
    }

    /**
     * Unlike the copy in AgentSDK, this version rethrows any failure as IOException, so it either
     * returns true or throws. run treats both a false result and an exception as failure.
     */
    private boolean downloadAndSave(String serverURL, String savePath) throws IOException {
        boolean bReturn = false;
        String filePath = savePath.substring(0, savePath.lastIndexOf(File.separator));
        File file = new File(filePath);
        file.mkdirs(); // ディレクトリーが存在しなかったら、ディレクトリーを生成する。

        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);

            URL url = new URL(serverURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            byte[] read_buffer = new byte[4 * 1024];
            long nWriteBytes = 0;
            while (true) {
                int nRead = inputStream.read(read_buffer, 0, read_buffer.length);
                if (nRead <= 0) {
                    Log.d("LIVEUPDATE", String.format("download file : %s:%d(byte)", savePath,
                            nWriteBytes));
                    break;
                }
                fos.write(read_buffer, 0, nRead);
                nWriteBytes += nRead;
            }
            bReturn = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                fos.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bReturn;
    }
}
