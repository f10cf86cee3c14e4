/*
 * Downloads a URL into a local file over HttpURLConnection, and resumes from the bytes already on
 * disk when the server answers with a partial response. download opens the file with its write
 * position at the end, sends a Range header based on that length, and then checks the response
 * code, the content length and the free storage. It then copies the body in 8 KB chunks and
 * reports a percentage to an OnProgressListener after each chunk; the listener can stop the copy.
 * Outcomes are PROGRESS_* codes, and failures are logged through sendDownloadLog with the sizes
 * and timings gathered during the copy.
 */
package com.nhn.android.download;

import com.nhn.android.appstore.common.api.define.ApiServers;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.ui.UICommonProfile;
import com.nhn.android.system.SystemInfo;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

/**
 * java.net.HttpURLConnection을 이용해 파일을 다운로드한다.
 * 
 */
public class HttpUrlDownload {

    private static final String TAG = "appstore/HttpUrlDownload";

    /**
     * 네트워크 연결 타임 아웃
     */
    private static final int CONNECT_TIMEOUT = 20 * 1000;

    /**
     * 네트워크 읽기 타임 아웃
     */
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * Result codes used both as listener return values and as download's return value; only
     * PROGRESS_NORMAL lets a download continue or count as complete.
     */
    public static final int PROGRESS_NORMAL = 1;

    public static final int PROGRESS_CANCEL = 2;

    public static final int PROGRESS_FAIL = 3;

    public static final int PROGRESS_FAIL_NOT_ENOUGH_STORAGE = 4;

    public static final int PROGRESS_RETRY = 5;

    public static final int PROGRESS_FAIL_FORBIDDEN = 6;

    public static final int PROGRESS_PAUSE = 7;

    /**
     * InputStream -> OutputStream의 전환을 위한 버퍼 사이즈.
     */
    private static final int SIZE_INPUT_BUFFER = 8 * 1024; // byte

    /**
     * Pause taken after a SocketException in a foreground download, before PROGRESS_RETRY is
     * returned.
     */
    private static final long RETRY_DELAY = 1000; // millisecond

    /**
     * Called by download on its own thread: onBegin once after the response and storage checks
     * pass, then onProgress after every chunk is written to the file.
     */
    public interface OnProgressListener {

        /**
         * 다운로드를 시작하기 전에 호출
         * 
         * @return 이 값이 1이 아니면 다운로드하지 않는다.
         */
        public int onBegin();

        /**
         * @return 이 값이 1이 아니면 다운로드를 취소한다.
         */
        public int onProgress(int percentage);

        public void onEnd(int result, int totalFileSizeByte);
    }

    /**
     * onProgressListener must be non-null once the checks pass, because onBegin is called on it
     * directly. isBackgroundDownload only changes how a SocketException is handled.
     */
    public static int download(final String url, String path,
            boolean isBackgroundDownload, OnProgressListener onProgressListener) {

        int ret = PROGRESS_FAIL;

        boolean notEnoughSpace = false;
        int result = 0;

        // 이어 받기
        long fileLenDownloaded = 0;
        // Expected final file length: the bytes kept on disk plus the body length the server
        // announces.
        long fileLenTotal = 0;

        // percentage 계산에 필요한 수치들.
        long startTime = 0;
        long readStartTime = 0;
        long actualDownloadedSize = 0;

        // Sizes of the most recent reads, at most 20, kept by setReadedBytesNumber.
        Queue<Integer> readedBytesQueue = new LinkedList<Integer>();

        HttpURLConnection httpConn = null;

        BufferedInputStream inputStream = null;
        RandomAccessFile outputFileStream = null;

        try {
            // Opens or creates the file with the write position at its current end, so a resumed
            // body is appended after the bytes already stored.
            outputFileStream = seekFile(path);
            fileLenDownloaded = outputFileStream.length();

            URL APKURL = new URL(url);
            httpConn = (HttpURLConnection) APKURL.openConnection();

            // Adds a Range header only when the file already holds bytes.
            httpConn = setRequestHeader(httpConn, fileLenDownloaded);

            httpConn.connect();

            switch (httpConn.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                // A 200 means the server sent the whole file, so writing restarts at offset 0 and
                // the stored length no longer counts toward the total.
                fileLenDownloaded = 0; // 서버가 제공을 안해준다는건데 첫부터 받자.
                outputFileStream.seek(fileLenDownloaded);
                break;

            // 이어받기
            case HttpURLConnection.HTTP_PARTIAL:
                // not thing to do
                break;

            // These early returns still run the finally block, which closes the file and
            // disconnects. The value returned is the one given here, because later changes to ret
            // in finally do not alter an already evaluated return value.
            case HttpURLConnection.HTTP_FORBIDDEN:
                return PROGRESS_FAIL_FORBIDDEN;

            default:
                NLogger.i(TAG, "defalt http response error "
                        + httpConn.getResponseCode());
                return PROGRESS_FAIL;
            }

            // Without a known length, the completeness check at the end of download cannot work.
            if (isEmptyContentLength(httpConn)) {
                return PROGRESS_FAIL;
            }

            // Example: 4,000 bytes on disk and a 206 with Content-Length 6,000 give a total of
            // 10,000. After a 200 with Content-Length 6,000, the total is 6,000.
            fileLenTotal = fileLenDownloaded + httpConn.getContentLength(); // donwloaded
                                                                // file length
                                                                // + contents
                                                                // length will
                                                                // be read

            notEnoughSpace = notEnoughStorage(fileLenTotal);

            // True here means free space is short. It returns before any body is read.
            if (notEnoughSpace) {
                return PROGRESS_FAIL_NOT_ENOUGH_STORAGE;                
            }

            inputStream = new BufferedInputStream(httpConn.getInputStream());

            byte[] buf = new byte[SIZE_INPUT_BUFFER];

            actualDownloadedSize = fileLenDownloaded;
            // 3. 읽어오는 루프
            // 얼마나 읽었는지 기록.
            result = onProgressListener.onBegin();
            // Any other value from onBegin skips the copy and becomes the return value unchanged.
            if (PROGRESS_NORMAL == result) {

                startTime = System.currentTimeMillis();
                while (true) {
                    readStartTime = System.currentTimeMillis();
                    // read returns -1 only at the end of the stream. A stall longer than
                    // READ_TIMEOUT raises SocketTimeoutException instead.
                    int readed = inputStream.read(buf);
                    if (readed == -1) {
                        break; // End of stream
                    }
                    outputFileStream.write(buf, 0, readed);
                    setReadedBytesNumber(readedBytesQueue, readed);

                    actualDownloadedSize += readed;

                    if (null != onProgressListener) {
                        if(fileLenTotal <= 0){
                            result = onProgressListener.onProgress(0);
                        } else {
                            // The multiplication is done in long before the division. Example:
                            // 2,500 of 10,000 bytes gives 250,000 / 10,000 = 25.
                            final int percentage = (int) (100 * actualDownloadedSize / fileLenTotal);
                            result = onProgressListener.onProgress(percentage);
                            // The extra 150 ms per chunk applies only when the total is known. An
                            // interrupt during the sleep ends the download as PROGRESS_FAIL.
                            if (SystemInfo.isSlowIOGalaxy()) {
                                Thread.sleep(150);
                            }
                        }	                        
                        // A cancel, a pause or an unknown code stops reading, and that code
                        // becomes the return value; the partial file is left on disk.
                        if (result != PROGRESS_NORMAL) {
                            if (result == PROGRESS_CANCEL) {
                                NLogger.i(TAG, "다운로드 취소");
                            } else if (result == PROGRESS_PAUSE) {
                                NLogger.i(TAG, "다운로드 중지");
                            } else {
                                NLogger.i(TAG, "onProgress에서 리턴된 값이 정상이 아닙니다. : "
                                        + result);
                            }
                            break; // 중단 리턴값
                        }
                    }
                }
            }
            ret = result;
        } catch (MalformedURLException e) {
            NLogger.e(TAG, "downloadedUrl:  " + url + ", filePath:  " + path, e);
            ret = PROGRESS_FAIL;
        } catch (FileNotFoundException e) {
            NLogger.e(TAG, "downloadedUrl:  " + url + ", filePath:  " + path, e);
            ret = PROGRESS_FAIL;
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is not a SocketException, so a timeout fails here whatever
            // isBackgroundDownload is. This catch must come before IOException because it is a
            // subclass.
            ret = PROGRESS_FAIL;
            sendDownloadLog(url, path, readedBytesQueue,
                    actualDownloadedSize, fileLenDownloaded, fileLenTotal,
                    readStartTime, startTime, e);
        } catch (SocketException e) {
            // Background downloads fail without logging. Foreground downloads log the error, wait
            // RETRY_DELAY and return PROGRESS_RETRY so the caller can try again.
            if (!isBackgroundDownload) {
                ret = PROGRESS_RETRY;
                sendDownloadLog(url, path, readedBytesQueue,
                        actualDownloadedSize, fileLenDownloaded, fileLenTotal,
                        readStartTime, startTime, e);
                // 잠시 쉬었다가 요청한다.
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException ignore) {
                    NLogger.i(TAG, ignore.getMessage());
                }
            } else {
                ret = PROGRESS_FAIL;
            }
        } catch (IOException e) {
            ret = PROGRESS_FAIL;
            sendDownloadLog(url, path, readedBytesQueue,
                    actualDownloadedSize, fileLenDownloaded, fileLenTotal,
                    readStartTime, startTime, e);
        } catch (InterruptedException e) {
            NLogger.e(TAG, "downloadedUrl:  " + url + ", filePath:  " + path, e);
            ret = PROGRESS_FAIL;
        } finally {
            // 4. 스트림을 닫고 종료한다.
            try {
                // A normal finish counts as success only when the file length equals fileLenTotal.
                // Example: 9,000 bytes on disk against a total of 10,000 turns the result into
                // PROGRESS_FAIL.
                if (ret == PROGRESS_NORMAL) {
                    if (outputFileStream != null
                            && outputFileStream.length() != fileLenTotal) {
                        ret = PROGRESS_FAIL;
                    }
                    if (outputFileStream != null) {
                        outputFileStream.close();
                        outputFileStream = null;
                    }                    
                } else if (outputFileStream != null) {
                    outputFileStream.close();
                    outputFileStream = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (FileNotFoundException e) {
                ret = PROGRESS_FAIL;
                NLogger.e(TAG, "downloadedUrl:  " + url + ", filePath:  " + path, e);
            } catch (IOException e) {
                ret = PROGRESS_FAIL;
                sendDownloadLog(url, path, readedBytesQueue,
                        actualDownloadedSize, fileLenDownloaded, fileLenTotal,
                        readStartTime, startTime, e);
            } catch (Exception e) {
                ret = PROGRESS_FAIL;
                sendDownloadLog(url, path, readedBytesQueue,
                        actualDownloadedSize, fileLenDownloaded, fileLenTotal,
                        readStartTime, startTime, e);
            }

            // The disconnect runs even when closing the streams threw, since those exceptions are
            // caught above.
            if (httpConn != null) {
                // socket connection 종료
                httpConn.disconnect();
            }
        }
        return ret;
    }

    /**
     * Mode "rw" creates the file if it does not exist. A path that cannot be created surfaces as
     * FileNotFoundException in download.
     */
    private static RandomAccessFile seekFile(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        if (file.length() > 0) {
            file.seek(file.length());
            NLogger.i(TAG, path + "'s file size = " + file.length());
        }
        return file;
    }

    private static boolean isEmptyContentLength(HttpURLConnection httpConn) {
        // HttpURLConnection reports -1 when the length is unknown or too large for an int.
        return httpConn.getContentLength() == -1;
    }

    private static boolean notEnoughStorage(long fileLenTotal) {
        // buffer 공간 확보
        long remainStorage = UICommonProfile.getFreeStorage();
        long bufferStorage = DownloadBufferStorage.getBuffer();
        
        // True when free space cannot hold the whole file plus the reserve from
        // DownloadBufferStorage. Example: 50 MB free, a 40 MB total and a 15 MB reserve need 55
        // MB, so it returns true.
        return remainStorage < fileLenTotal + bufferStorage ;
    }

    /**
     * 서버에 요청할 header값들을 세팅한다.
     * 
     * @param httpConn
     * @param fileLenDownloaded
     * @return
     * @throws IOException
     */
    private static HttpURLConnection setRequestHeader(
            HttpURLConnection httpConn, long fileLenDownloaded)
            throws IOException {
        httpConn.setConnectTimeout(CONNECT_TIMEOUT);
        httpConn.setReadTimeout(READ_TIMEOUT);
        if (fileLenDownloaded > 0) {
            // The value "bytes=N-" asks for everything from offset N to the end, where N is the
            // number of bytes already stored. A server that ignores it answers 200, and the
            // download restarts from zero.
            httpConn.setRequestProperty("range", String.format("bytes=%s-",
                    Long.toString(fileLenDownloaded)));
        }
        // Without compression, the Content-Length equals the bytes written to the file, which the
        // final length check relies on.
        httpConn.setRequestProperty("Accept-Encoding", "identity"); // no gzip
        httpConn.setRequestProperty("connection", "close");

        String cookie = LoginManager.getInstance().getCookie();
        if (cookie != null) {
            httpConn.setRequestProperty("Cookie", cookie);
        }
        
        // A failure to get the User-Agent is logged, and the request is sent without that header.
        try {
            httpConn.setRequestProperty("User-Agent", ApiServers.getUserAgent());
        } catch (Exception e) {
            NLogger.e(TAG, "com.nhn.android.appstore의 패키지 정보를 찾을 수 없습니다.", e);
        }
        return httpConn;
    }

    private static void sendDownloadLog(String url, String filePath,
            Queue<Integer> readedBytesQueue, long actualDownloadedSize,
            long fileLenDownloaded, long fileLenTotal, long readStartTime,
            long startTime, Throwable e) {
        // Both durations end now: one runs from the start of the last read, the other from the
        // start of the copy loop.
        long endTime = System.currentTimeMillis();
        NLogger.e(TAG,
				"apk다운로드 예외발생\ndownloadedUrl:  " + url + "\n"
                        + printSizeLog(actualDownloadedSize, fileLenDownloaded,
                                fileLenTotal, endTime - readStartTime,
                                endTime - startTime), e);
    }

    private static String printSizeLog(long actualFileSize, long existFileSize,
            long sourceFileSize, long spentTime, long millisFromStart) {

    	try {

    		// Any formatting failure is printed and yields an empty string, so this method does
    		// not throw into the log call.
    		return String.format(
                    "다운로드한 사이즈= %d exist파일사이즈= %d 원본사이즈= %d 버퍼당소요시간= %.2f초 전체소요시간= %.2f초",
                    actualFileSize, existFileSize, sourceFileSize,
                    getDifferSeconds(spentTime), getDifferSeconds(millisFromStart));
    	} catch (Exception e) {
            e.printStackTrace();
        }    		
        return "";
    }

    private static float getDifferSeconds(long spentTime) {
        // Converts milliseconds to seconds, so 1,500 becomes 1.5; zero or negative input gives 0.
        return spentTime > 0 ? spentTime / 1000f : 0f;
    }

    /**
     * 최근에 읽은 바이트 수를 최대 20개까지 보관한다.
     */
    private static void setReadedBytesNumber(Queue<Integer> readedBytesQueue,
            int value) {
        // Once 20 entries are held, the oldest is removed before the new one is added, so the
        // queue keeps only the latest 20 read sizes.
        if (readedBytesQueue.size() >= 20) {
            readedBytesQueue.poll();
            readedBytesQueue.offer(value);
        } else {
            readedBytesQueue.offer(value);
        }
    }

    private static String print(Queue<Integer> readedBytesQueue) {
        return readedBytesQueue.toString();
    }
}
