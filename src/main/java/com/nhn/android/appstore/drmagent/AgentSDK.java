/*
 * Wraps a native library that the constructor tries to load and exposes a small text command
 * protocol on top of it. cmd runs the "mkdirs", "getFileHash" and "downloadAndSave" commands in
 * Java and passes every other command to the native bridge, or answers with the code 15207 when
 * the library never loaded. checkLicense builds a comma-separated command, sends it through cmd
 * and parses the reply as an integer. getSDK reads a 10 KiB slice of a library file and returns it
 * Base64-encoded. A static bitmask shared by the whole process gates the LOG helper, which other
 * classes in the package also call.
 */
package com.nhn.android.appstore.drmagent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.nhn.android.lclient.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

@SuppressLint("SdCardPath")
class AgentSDK {

    public final static String AGENT_JAR_VER = "1.0.0";
    public final static String AGENT_JAR_TVER = "5";
    /**
     * Bitmask of enabled log categories, shared by all instances because it is static; it starts
     * at 0, so LOG prints nothing until ADD_LOG_TAG sets a bit.
     */
    private static int g_log_tag = 0;

    private DRMAgentServiceJNI jni = new DRMAgentServiceJNI();
    private Context context;
    /**
     * Becomes true only if one of the load attempts below succeeds; cmd checks it before calling
     * the native bridge.
     */
    private boolean jni_so_loaded = false;

    public AgentSDK(Context context) {
        this.context = context;

        // The load is tried up to three times, with a one-second pause before each retry, so the
        // constructor can block its calling thread for about two seconds. An interrupted sleep is
        // ignored and the next attempt runs at once.
        try {
            // .soファイルのロードを試す。
            System.loadLibrary("armik1");
            jni_so_loaded = true;
        } catch (UnsatisfiedLinkError e) {

            // 失敗した場合は1秒sleepしてから再試行する。
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e3) {
            }

            try {
                // 再度、.soファイルのロードを試す。
                System.loadLibrary("armik1");
                jni_so_loaded = true;

            } catch (UnsatisfiedLinkError e1) {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e4) {
                }

                try {
                    System.loadLibrary("armik1");
                    jni_so_loaded = true;
                } catch (UnsatisfiedLinkError e2) {
                    jni_so_loaded = false;
                }
            }
        }

        // Creates the private folder that getClientCorePath checks first for an updated copy of
        // the library; a failure to create it is ignored.
        String folderFormat = "/data/data/%s/inka_arm";
        File armFolder = new File(String.format(folderFormat, context.getPackageName()));
        if (!armFolder.exists()) {
            try {
                armFolder.mkdirs();
            } catch (Exception e) {
            }
        }
    }

    public boolean isJniEnable() {
        return jni_so_loaded;
    }

    /**
     * Logs the hash and returns the fixed value 15204 whatever the input is.
     */
    public int checkClientSDK(String strHash) {
        LOG(8, String.format("checkClientSDK('%s')", strHash));
        return 15204;
    }

    /**
     * nIndex selects the chunk: reading starts at byte 10240 * nIndex, so index 2 reads bytes
     * 20480 to 30719. A short last chunk yields fewer bytes, and a start past the end yields 0
     * bytes and an empty string. The offset is computed in int arithmetic, so a negative index or
     * one above 209715 gives a negative offset; seek then throws IOException, readFile swallows
     * it, and the result is also an empty string.
     */
    public String getSDK(final int nIndex) throws RemoteException {
        LOG(8, String.format("get client SDK data index[%d]", nIndex));

        String path = getClientCorePath(context);
        int buff_size = 10 * 1024;
        byte[] buffer = new byte[buff_size];
        int nSize = readFile(path, buffer, buffer.length * nIndex, buff_size);

        // Only a missing file (-1) triggers the fallback; if the fallback file is also missing,
        // null is returned.
        if (nSize < 0) {
            path = String.format("/data/data/%s/lib/libarmik3.so", context.getPackageName());
            nSize = readFile(path, buffer, buffer.length * nIndex, buff_size);
            if (nSize < 0) {
                return null;
            }
        }

        return Base64.encodeToString(buffer, 0, nSize, Base64.NO_WRAP);
    }

    // ライセンス機能テーマメソッド
    public int checkLicense(final String strAppCode, final String strApkHash,
            final String strApkVer, final String strSdkVer, final String userId, final String packageName) throws RemoteException
    {
        LOG(8, String.format("checkLicense appCode[%s], apkHash[%s], apkVer[%s], sdkVer[%s]",
                strAppCode, strApkHash, strApkVer, strSdkVer));

        // 再利用API
        String get = cmd(String.format("checkLicense %s,%s,%s,%s,%s,%s", strAppCode, strApkHash,
                strApkVer, strSdkVer, userId != null ? userId : "null", packageName));

        // The reply must be numeric; Integer.valueOf throws NumberFormatException to the caller
        // for anything else. A null userId is sent as the literal text "null".
        int ret = Integer.valueOf(get);
        LOG(8, String.format("%d", ret));
        return ret;
    }

    /**
     * Commands are matched by prefix, so any command that starts with one of these words takes
     * that branch. The argument is the text after a single space; a path that contains a space
     * splits into more than two tokens and is ignored.
     */
    public String cmd(final String command) throws RemoteException {
        if (command.startsWith("mkdirs") == true) {
            String[] token = command.split(" ");
            if (token.length == 2) {
                File file = new File(token[1]);
                file.mkdirs();
            }
            // Returns "" whether or not the directory was created.
            return "";
        }

        if (command.startsWith("getFileHash") == true) {
            String[] token = command.split(" ");
            if (token.length == 2) {
                return Utility.getFileHash(token[1], "MD5");
            } else {
                return "";
            }
        }

        // Expects "url,path" as one token. The answer is "OK" or "NO", or "" for malformed input
        // or when closing the output stream throws.
        if (command.startsWith("downloadAndSave") == true) {
            String[] token = command.split(" ");
            if (token.length == 2) {
                String[] files = token[1].split(",");
                if (files.length == 2) {
                    try {
                        return downloadAndSave(files[0], files[1]) ? "OK" : "NO";
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "";
        }

        // The fallback code is formatted with the default locale.
        if (jni_so_loaded) {
            return jni.command(command);
        } else {
            return String.format(Locale.getDefault(), "%d", 15207);
        }
    }

    // ----------------------------------------------------------------
    // private method
    // ----------------------------------------------------------------
    private String getClientCorePath(Context context) {
        // Prefers the copy under inka_arm, which the live update writes. Otherwise it returns the
        // lib path without checking that it exists, so getSDK's fallback may try that same path a
        // second time.
        String path = String.format("/data/data/%s/inka_arm/libarmik3.so", context.getPackageName());
        File file = new File(path);
        if (file.exists()) {
            return file.getAbsolutePath();
        }

        path = String.format("/data/data/%s/lib/libarmik3.so", context.getPackageName());
        return path;
    }

    /**
     * Returns -1 only for a null buffer or a missing file. Any other I/O error is printed, and the
     * method returns the number of bytes read before it.
     */
    private int readFile(String strFilePath, byte[] pBuffer, long seek, int nReadSize) {
        RandomAccessFile raf = null;
        int read_bytes = 0;

        if (pBuffer == null) {
            return -1;
        }

        if (pBuffer.length < nReadSize) {
            pBuffer = new byte[nReadSize];
        }
        try {
            raf = new RandomAccessFile(strFilePath, "r");
            raf.seek(seek);

            // RandomAccessFile.read may return fewer bytes than asked, so the loop keeps filling
            // at offset read_bytes until nReadSize is used up or the end of the file is reached.
            while (nReadSize > 0) {
                int read = raf.read(pBuffer, read_bytes, nReadSize);
                if (read <= 0) {
                    break;
                }

                read_bytes += read;
                nReadSize -= read;
            }
        } catch (FileNotFoundException e) {
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return read_bytes;
    }

    /**
     * Each category is a separate bit so several can be combined in g_log_tag; LOG_TRACE is bit
     * 15, value 32768.
     */
    final static int LOG_REQUEST = 1;
    final static int LOG_RESPONSE = 2;
    final static int LOG_LICENSE = 4;
    final static int LOG_AGENT = 8;

    final static int LOG_RODB = 32;
    final static int LOG_UTIL = 64;

    final static int LOG_TRACE = 1 << 15;

    public static void ADD_LOG_TAG(int tag) {
        g_log_tag |= tag;
    }

    public static void REMOVE_LOG_TAG(int tag) {
        g_log_tag &= ~tag;
    }

    /**
     * A message is printed if its tag shares any bit with the mask. The switch matches only exact
     * single values, so a combined tag such as 3 passes the check but gets an empty prefix.
     */
    public static void LOG(int tag, String strMsg) {
        // check Log flag
        if ((g_log_tag & tag) == 0) {
            return;
        }

        String strTag = "";
        switch (tag) {
        case LOG_REQUEST:
            strTag = "[REQUEST] ";
            break;
        case LOG_RESPONSE:
            strTag = "[RESPONSE] ";
            break;
        case LOG_LICENSE:
            strTag = "[LICENSE] ";
            break;
        case LOG_AGENT:
            strTag = "[AGENT] ";
            break;
        case LOG_RODB:
            strTag = "[RODB] ";
            break;
        case LOG_UTIL:
            strTag = "[UTIL] ";
            break;
        case LOG_TRACE:
            strTag = "[TRACE] ";
            break;
        }

        // All categories go to logcat at debug level under one fixed tag.
        Log.d("INKA_ARM", strTag + strMsg);
    }

    /**
     * Returns true only after the whole response body has been streamed to the file. Any exception
     * during connecting or reading is printed and gives false, including an HTTP error raised by
     * getInputStream or a timeout after 3 seconds. Because savePath is opened for writing first, a
     * failed download leaves an empty or partial file.
     */
    private boolean downloadAndSave(String serverURL, String savePath) throws IOException {
        boolean bReturn = false;

        // savePath must contain a separator; otherwise substring(0, -1) throws
        // StringIndexOutOfBoundsException, which escapes cmd because cmd catches only IOException.
        String filePath = savePath.substring(0, savePath.lastIndexOf(File.separator));
        File file = new File(filePath);
        file.mkdirs();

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
            byte[] read_buffer = new byte[4096];
            long nWriteBytes = 0;
            while (true) {
                int nRead = inputStream.read(read_buffer, 0, read_buffer.length);
                if (nRead <= 0) {
                    break;
                }

                fos.write(read_buffer, 0, nRead);
                nWriteBytes += nRead;
            }
            Log.d("LIVEUPDATE", String.format("download file : %s:%d(byte)", savePath,
                    nWriteBytes));
            bReturn = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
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
