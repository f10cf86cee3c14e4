/*
 * Action strings for broadcasts about download and install progress, shared by the senders and
 * receivers of those broadcasts. The file holds only these constants; for example,
 * DownloadPausedBroadCastReceiver sends AFTER_ACTION_NETWORK_OFFLINE after cancelling downloads.
 */
package com.nhn.android.nstore;

public class DownloadManagerBroadCastAction {

    public static final String ERROR_INSUFFICIENT_SPACE = "com.nhn.android.nstore.ERROR_INSUFFICIENT_SPACE"; //다운로드시 용량부족 에러 발생

    public static final String DOWNLOAD_FAIL = "com.nhn.android.nstore.DOWNLOAD_FAIL";

    public static final String AFTER_ACTION_DOWNLOAD_COMPLETE = "com.nhn.android.nstore.AFTER_ACTION_DOWNLOAD_COMPLETE";

    public static final String AFTER_ACTION_NETWORK_OFFLINE = "com.nhn.android.nstore.AFTER_ACTION_NETWORK_OFFLINE";

    public static final String ACTION_INSTALL_START = "com.nhn.android.nstore.ACTION_INSTALL_START";

    public static final String ACTION_INSTALL_PENDING_START = "com.nhn.android.nstore.ACTION_INSTALL_PENDING_START";

    public static final String ACTION_INSTALLING = "com.nhn.android.nstore.ACTION_INSTALLING";

    /**
     * The value has a double underscore after "ACTION", so filters must use this constant rather
     * than a string built from its name.
     */
    public static final String ACTION_TIMER_INSTALLING = "com.nhn.android.nstore.ACTION__TIMER_INSTALLING";

    public static final String ACTION_INSTALL_COMPLETE = "com.nhn.android.nstore.ACTION_INSTALL_COMPLETE";

    public static final String ACTION_INSTALL_FAIL = "com.nhn.android.nstore.ACTION_INSTALL_FAIL";

}
