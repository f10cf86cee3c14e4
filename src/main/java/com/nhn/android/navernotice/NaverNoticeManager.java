/*
 * Fetches a list of notices from a remote notice service for the running app, filters them, and
 * shows them one at a time as alert dialogs or a browser activity. A single shared instance holds
 * the context, the current list and the pass flags, while static fields written by init hold the
 * server type, app code and tracking tags read when building the request URL. init must set an app
 * code before requestNaverNotice starts a request through NaverNoticeRequestHandler. noticeAction
 * takes the fetched list and filters it; onPostExecute then handles update notices or starts
 * showing. Each dialog button marks its notice and calls showNotices again, so notices chain in
 * type order 2, 1, 3, 4 until none is left, when the completion callback fires and the pass flag
 * is reset.
 */
package com.nhn.android.navernotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.update.AppStoreAppUpdateBO;
import com.nhn.android.nstore.main.AppEmptyHomePage;
import com.nhn.android.nstore.main.NStoreActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class NaverNoticeManager {

    /**
     * Server type values select the base address in getNaverNoticeUrl; any other value falls
     * through to the real server's address.
     */
    public static final int SERVER_TYPE_REAL = 0;
    public static final int SERVER_TYPE_REAL_TEST = 1;
    public static final int SERVER_TYPE_ALPHA = 2;

    /**
     * Static configuration shared across the package, written by init and setWebViewUserAgentTag.
     * A null sAppCode means init has not run, and both requestNaverNotice and checkNewNoticeCount
     * refuse to start in that state.
     */
    static int sServerType = SERVER_TYPE_REAL;
    static String sAppCode = null;
    static String sNClicksUserAgent = null;
    static String sWebViewUserAgent = null;
    static String sNClicksReferer = null;

    public interface LoginRequestHandler {
        void onRequestLogin();

        void onRequestLogout();

        int getSharedAccountCount();
    }

    /**
     * check(type) lets the app claim a notice type. When it returns true, showNotice passes the
     * whole list to onShowNotice, builds no dialog for that type, and still returns false, so
     * showNotices goes on to ask about the next type.
     */
    public interface OnShowNoticeListener {
        boolean check(int type);

        void onShowNotice(List<NaverNoticeData> noticeLists);
    }

    public interface OnUriLinkListener {
        boolean onRequest(String uri, Activity activity);
    }

    /**
     * Receives the new-notice count; checkNewNoticeCountFinished always reports 0 through it.
     */
    public interface NewNoticeCountRequestHandler {
        void onNewNoticeCount(int count);
    }

    /**
     * When set, onPostExecute hands it the update notice and shows no dialogs itself.
     */
    public interface NaverNoticeAPIComplete {
        void onApiComplete(NaverNoticeData noticeData);
    }

    public LoginRequestHandler mLoginRequestHandler = null;
    public OnShowNoticeListener mOnShowNoticeListener = null;
    public OnUriLinkListener mOnCustomSchemeListener = null;

    private NaverNoticeAPIComplete apiCompleteListener = null;
    private NewNoticeCountRequestHandler newNoticeCountRequestHandler = null;

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static NaverNoticeManager instance;
    /**
     * Last context handed in. It is used for dialogs, saved preferences and starting activities,
     * and is cleared by finish or when showUpdateNoticePopup finds no required update.
     */
    protected Context context;

    /**
     * Set by noticeAction and filtered in place. It is dropped at the end of onPostExecute and
     * emptied by finish.
     */
    protected List<NaverNoticeData> noticeLists;

    /**
     * When true, onPostExecute shows nothing and only fires the completion callback.
     */
    protected boolean justCheckBrandNewNotices = false;
    /**
     * Once forceShowNotices sets this, hasBrandNewNotices always returns false; nothing here sets
     * it back.
     */
    private boolean forceShowNotices = false;

    /**
     * Time in milliseconds of the last count check. Zero means no check yet, and init resets it so
     * the next checkNewNoticeCount always runs.
     */
    private static long refreshTime;

    /**
     * Set by the update button when the notice is marked required. showUpdateNoticePopup acts only
     * while it is true and clears it before showing.
     */
    private static boolean isUpdateRequired = false;

    /**
     * Blocks a second requestNaverNotice while a pass is running. It is reset when onPostExecute
     * finishes without showing, when showNotices runs out of notices, or by finish.
     */
    private boolean didExecuted = false;
    /**
     * Records whether the last onPostExecute found a type 2 notice.
     */
    boolean isUpdate = false;

    /**
     * On a WEBNOTICE_CONFIRM message it continues the chain with the next notice. Other classes
     * reach it through getConfirmHandler. Built with no Looper argument, it binds to the looper of
     * the thread that first creates the manager, so that thread must have one.
     */
    private final Handler confirmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NaverNoticeWebViewFragment.WEBNOTICE_CONFIRM:
                    NaverNoticeManager.this.showNotices();
                    break;
            }
        }
    };

    /**
     * Besides creating the instance, this sets the process-wide org.xml.sax.driver property so SAX
     * parsing uses the XmlPull SAX2 driver class.
     */
    private static NaverNoticeManager getNewInstance() {
        instance = new NaverNoticeManager();

        instance.setJustCheckBrandNewNotice(false);
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        return instance;
    }

    /**
     * Creates the instance on first call and returns the same object on every later call.
     */
    public static NaverNoticeManager getInstance() {
        return instance == null ? getNewInstance() : instance;
    }

    public void setLoginRequestHandler(LoginRequestHandler listener) {
        mLoginRequestHandler = listener;
    }

    public void setOnShowNoticeListener(OnShowNoticeListener listener) {
        mOnShowNoticeListener = listener;
    }

    public void setOnUriLinkListener(OnUriLinkListener listener) {
        mOnCustomSchemeListener = listener;
    }

    public void setApiCompleteListener(NaverNoticeAPIComplete apiCompleteListener) {
        this.apiCompleteListener = apiCompleteListener;
    }

    private CompletedNaverNotice completedNaverNoticeHandler;

    public interface CompletedNaverNotice {
        void onCompletedNaverNotice();
    }

    public void setCompletedNaverNoticeHandler(CompletedNaverNotice completedNaverNotice) {
        this.completedNaverNoticeHandler = completedNaverNotice;
    }

    public void setJustCheckBrandNewNotice(boolean justCheckBrandNewNotices) {
        this.justCheckBrandNewNotices = justCheckBrandNewNotices;
    }

    /**
     * 공지관리 시스템 연계를 위한 초기화
     * 
     * @param serverType 서버 종류 (SERVER_TYPE_REAL, SERVER_TYPE_REAL_TEST, SERVER_TYPE_ALPHA)
     * @param appCode 공지관리 시스템 연계를 위해 받은 appCode
     * @param nClicksUserAgent NClicks 를 위한 UserAgentTag
     * @param nClicksReferer NClicks 레퍼러
     */
    public void init(int serverType, String appCode, String nClicksUserAgent,
            String nClicksReferer) {
        // These are static, so a later init call on any instance replaces the settings for all
        // code that reads them.
        sServerType = serverType;
        sAppCode = appCode;
        sNClicksUserAgent = nClicksUserAgent;
        sNClicksReferer = nClicksReferer;

        // Clearing the timestamp makes the next checkNewNoticeCount skip its one-hour throttle.
        NaverNoticeManager.refreshTime = 0;
    }

    public void setWebViewUserAgentTag(String tag) {
        sWebViewUserAgent = tag;
    }

    /**
     * Returns true only when a request was actually started. It returns false for a null context,
     * a missing app code, or a pass that is already running.
     */
    public boolean requestNaverNotice(Context context) {

        if (context == null) {
            return false;
        }
        this.context = context;

        boolean isNotInitialized = sAppCode == null;

        if (isNotInitialized) {
            return false;
        } else {
            // didExecuted is set before the request starts, so a second call returns false until
            // the pass ends and one of the reset points clears it.
            if (!didExecuted) {
                didExecuted = true;
            } else {
                return false;
            }
        }

        // The URL is built after the context is stored, so getNaverNoticeUrl can read the app's
        // version code from it.
        NaverNoticeRequestHandler naverNoticeRequestHandler = new NaverNoticeRequestHandler();
        naverNoticeRequestHandler.requestNaverNotice(getNaverNoticeUrl(), context, this);

        return true;
    }

    public boolean checkNewNoticeCount(Context context,
            NewNoticeCountRequestHandler noticeCountRequestHandler) {
        // Both the app code and a handler are required; without them nothing is stored and false
        // is returned.
        boolean isNotInitialized = sAppCode == null || noticeCountRequestHandler == null;
        if (isNotInitialized) {
            return false;
        }

        this.newNoticeCountRequestHandler = noticeCountRequestHandler;

        boolean needCheckNewNoticeCount = true;

        // Throttle example: if refreshTime is 10:00 and this runs at 10:30, 30 minutes is under
        // the 60-minute window, so no check starts. The method still returns true.
        long current = Calendar.getInstance().getTimeInMillis();

        if (NaverNoticeManager.refreshTime > 0) {
            // 60m
            long duration = 1 * 60 * 60 * 1000;

            if (current - NaverNoticeManager.refreshTime < duration) {
                needCheckNewNoticeCount = false;
            }
        }

        // The timestamp is written before the check starts, so calls made while it is in flight
        // are throttled too.
        if (needCheckNewNoticeCount) {
            NaverNoticeManager.refreshTime = current;

            NewNoticeCountHandler countHandler = new NewNoticeCountHandler();
            countHandler.checkNewNoticeCount(noticeCountRequestHandler, context);
        }

        return true;
    }

    /**
     * Reports a count of 0 to the last stored count handler, if any.
     */
    void checkNewNoticeCountFinished() {
        if (newNoticeCountRequestHandler != null) {
            newNoticeCountRequestHandler.onNewNoticeCount(0);
        }
    }

    /**
     * Returns the stored update notice only while its version is above the installed version code.
     * Otherwise, or with no context, it returns null.
     */
    public NaverNoticeData getSavedUpdateInfo() {
        if (context != null) {
            NaverNoticeData savedData = NaverNoticeUtil.getSavedUpdateNoticeInfo(context);
            if (savedData != null && isValidUpdateVersion(savedData)) {
                return savedData;
            }
        }
        return null;
    }

    /**
     * Runs only after an update button set isUpdateRequired. It shows a non-cancelable dialog
     * whose single button is the update button.
     */
    public void showUpdateNoticePopup(Context context) {
        if (context != null && isUpdateRequired) {
            this.context = context;

            NaverNoticeData updateData = getSavedUpdateInfo();
            if (updateData != null && "Y".equals(updateData.getRequired())) {
                final NaverNoticeData notice = updateData;

                AlertDialog.Builder ab = new AlertDialog.Builder(context);
                ab.setTitle(notice.getTitle());
                ab.setMessage(notice.getContent());
                ab.setCancelable(false);

                // The flag is cleared before showing, so the popup appears at most once per press
                // of the update button.
                isUpdateRequired = false;

                final Intent intent = new Intent(context, NaverNoticeBrowser.class);
                intent.putExtra("mode", NaverNoticeWebViewFragment.EVENT_PANEL);
                intent.putExtra("seq", notice.getSeq());
                if (notice.getLinkURL() != null) {
                    intent.setData(Uri.parse(notice.getLinkURL()));
                }

                setUpdateButton(ab, notice, context.getResources().getString(
                        R.string.notice_popup_update_now));

                // A failure to show the dialog is printed and swallowed.
                try {
                    ab.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // With no required update saved, the context is dropped.
                this.context = null;
            }
        }
    }

    /**
     * Replaces the current list with the fetched one and filters it in place. Removed update
     * notices are gone from the caller's list too.
     */
    public void noticeAction(List<NaverNoticeData> data) {
        noticeLists = data;
        filterNoticeList();
    }

    /**
     * First keeps only the highest update notice. Then it marks each notice valid or not; only
     * valid notices are shown by showNotice or counted by hasBrandNewNotices.
     */
    private void filterNoticeList() {
        filterUpdateNotice();

        if (noticeLists != null && noticeLists.size() > 0 && context != null) {
            for (int i = 0; i < noticeLists.size(); i++) {
                NaverNoticeData notice = noticeLists.get(i);

                // Every notice starts invalid, so each continue below leaves it hidden.
                notice.setValidNotice(false);

                int type = notice.getType();

                // For non-event types, an already confirmed notice is skipped. The exception is a
                // type 2 notice whose saved update time is older than a day (or was reset to 0),
                // which stays eligible.
                if (type != 4) {

                    if (context == null) {
                        break;
                    }

                    if (NaverNoticeUtil.isConfirmedNotice(context, notice.getSeq())) {
                        if (notice.getType() != 2
                                || !isValidSavedUpdate()) {
                            continue;
                        }
                    }
                } else {
                    // Event notices are skipped while their close-option time lies in the future.
                    // Example: closeOptionTime = now + 3600000 gives diffTime = -3600000, so the
                    // notice is skipped. If reading the option throws, validity falls back to the
                    // confirmation state, and the checks below still run.
                    if (notice.getType() == 4) {
                        try {

                            NaverNoticeUtil.removeEventSaveData(context, notice.getSeq());
                            long closeOptionTime = NaverNoticeUtil.getSaveCloseOption(context,
                                    String.valueOf(notice.getSeq()));

                            long currentTime = System.currentTimeMillis();
                            long diffTime = currentTime - closeOptionTime;

                            if (closeOptionTime != -1 && closeOptionTime > 0 && diffTime < 0) {
                                continue;
                            }

                        } catch (Exception e) {
                            boolean isConfirmedNotice = NaverNoticeUtil.isConfirmedNotice(context,
                                    notice.getSeq());
                            if (isConfirmedNotice) {
                                notice.setValidNotice(false);
                            } else {
                                notice.setValidNotice(true);
                            }
                        }
                    }
                }

                // Every type must list the device's OS release, or ALL, to stay eligible.
                if (!isValidOsVersion(notice)) {
                    continue;
                }

                // An update notice must be for a version above the installed version code.
                if (type == 2 && !isValidUpdateVersion(notice)) {
                    continue;
                }

                // An event notice is valid only when a close option is stored for its seq (a value
                // other than -1). If reading it throws, validity falls back to whether the notice
                // was never confirmed.
                if (notice.getType() == 4) {
                    try {
                        if (NaverNoticeUtil.getSaveCloseOption(context,
                                String.valueOf(notice.getSeq())) != -1) {
                            notice.setValidNotice(true);
                        } else {
                            notice.setValidNotice(false);
                        }
                    } catch (Exception e) {
                        boolean isConfirmedNotice = NaverNoticeUtil.isConfirmedNotice(context,
                                notice.getSeq());
                        if (isConfirmedNotice) {
                            notice.setValidNotice(false);
                        } else {
                            notice.setValidNotice(true);
                        }
                    }
                } else {
                    notice.setValidNotice(true);
                }
            }
        }
    }

    /**
     * Runs once the fetch is done. If any update notice exists, each one found is saved, and the
     * last one goes to apiCompleteListener when set. Failing that, it shows notices when the
     * context is the archive activity. With no update notice it starts showNotices.
     */
    void onPostExecute() {
        if (!justCheckBrandNewNotices) {

            NaverNoticeData notice = null;

            if (noticeLists != null) {
                isUpdate = false;
                for (int i = 0; i < noticeLists.size(); i++) {
                    NaverNoticeData item = noticeLists.get(i);
                    // Every update notice in the list is saved. After the loop notice holds the
                    // last update notice found, and that entry is what the listener below receives.
                    if (2 == item.getType()) {
                        notice = item;
                        isUpdate = true;
                        NaverNoticeUtil.saveUpdateNoticeInfo(context, notice);
                    }
                }

                // With no update notice, the show chain takes over, and its end also fires the
                // completion callback and resets didExecuted.
                if (!isUpdate) {
                    showNotices();
                    return;
                }

                // The API listener takes precedence. Both branches return before the list and flag
                // reset below.
                if (apiCompleteListener != null && notice != null) {
                    apiCompleteListener.onApiComplete(notice);
                    return;
                } else if (context != null && context instanceof NaverNoticeArchiveActivity) {
                    showNotices();
                    return;
                }
            }
        }
        // Reached when justCheckBrandNewNotices is set, the list is null, or an update notice
        // exists with neither a listener nor the archive activity. The callback fires once and is
        // then cleared.
        if (completedNaverNoticeHandler != null) {
            completedNaverNoticeHandler.onCompletedNaverNotice();
            completedNaverNoticeHandler = null;
        }

        noticeLists = null;
        didExecuted = false;
    }

    /**
     * Keeps only the highest-version update notice. Example: versions 1.5, 2.0, 1.8 in order. 1.5
     * is kept first. 2.0 is higher, so 1.5 is queued for removal and 2.0 is kept. 1.8 is not
     * higher, so it is queued. With equal versions the earlier notice stays. A version that fails
     * to parse aborts the method before any removal.
     */
    private void filterUpdateNotice() {

        // 업데이트 공지 중 버전이 가장 높은 것만 남기고 나머지는 제거함.

        try {

            NaverNoticeData upgradeNoticeData = null;

            if (noticeLists != null && noticeLists.size() > 0) {

                List<Integer> removeWillNotice = new ArrayList<Integer>();

                for (int i = 0; i < noticeLists.size(); i++) {
                    NaverNoticeData notice = noticeLists.get(i);
                    if (2 == notice.getType()) {

                        float noticeFloatver = Float.parseFloat(notice.getUpdateVersion());

                        if (upgradeNoticeData == null) {
                            upgradeNoticeData = notice;
                        } else {
                            float upgradeNoticeFloatver = Float.parseFloat(upgradeNoticeData
                                    .getUpdateVersion());

                            if (upgradeNoticeFloatver < noticeFloatver) {
                                removeWillNotice.add(upgradeNoticeData.getSeq());
                                upgradeNoticeData = notice;
                            } else {
                                removeWillNotice.add(notice.getSeq());
                            }
                        }
                    }
                }

                // Removals are done after the scan so the list is not changed while it is being
                // indexed.
                for (int j = 0; j < removeWillNotice.size(); j++) {
                    removeNoticeBySeq(removeWillNotice.get(j));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes only the first notice with the given seq.
     */
    private void removeNoticeBySeq(int seq) {
        if (noticeLists != null && noticeLists.size() > 0) {

            for (int i = 0; i < noticeLists.size(); i++) {
                NaverNoticeData notice = noticeLists.get(i);
                if (notice.getSeq() == seq) {
                    noticeLists.remove(notice);
                    break;
                }
            }
        }
    }

    /**
     * Returns true when no update time is saved (0) or more than a day has passed since it.
     * Example: saved 90000000 ms ago, which exceeds 86400000, so it returns true. A saved time in
     * the future, or one within 24 hours, gives false.
     */
    private boolean isValidSavedUpdate() {

        // 저장된 업데이트 시간으로부터 하루가 지났는지 계산
        boolean isValid = true;

        long savedMillisecond = NaverNoticeUtil.getSavedUpdateTime(context);

        if (savedMillisecond != 0) {
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            long currentMillisecond = date.getTime();

            long duration = currentMillisecond - savedMillisecond;

            if (duration < 0) {
                isValid = false;
            } else {
                if (duration <= 86400000L) {
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    /**
     * Reduces the device release to major.minor before matching. For example, "4.4.2" has '.' at
     * index 3 and becomes "4.4". "4.10" has a digit there and stays "4.10". Releases of three
     * characters or fewer, such as "10", are kept whole.
     */
    protected boolean isValidOsVersion(NaverNoticeData noticeData) {
        boolean isValid = true;

        String strver = Build.VERSION.RELEASE;

        if (strver.length() > 3) {
            String extra = strver.substring(3, 4);
            try {
                Integer.parseInt(extra); // a digit here means a two-digit minor version, ex) 4.10
                strver = strver.substring(0, 4);
            } catch (Exception e) {
                // ex) 2.3.7 -> 2.3
                strver = strver.substring(0, 3);
            }
        }

        // The notice's value is a comma-separated list matched case-insensitively per token.
        // Tokens are not trimmed, so entries must not contain spaces to match.
        StringTokenizer st = new StringTokenizer(noticeData.getOsVersion(), ",");
        while (st.hasMoreTokens()) {
            String firmwareVersion = st.nextToken();
            if (firmwareVersion.equalsIgnoreCase("ALL")
                    || strver.equalsIgnoreCase(firmwareVersion)) {
                return isValid;
            }
        }

        return false;
    }

    /**
     * Compares the installed version code with the notice's update version as floats. Example:
     * versionCode 120 and updateVersion "121" give true. A null context, a missing package or a
     * version that fails to parse gives false.
     */
    private boolean isValidUpdateVersion(NaverNoticeData noticeData) {
        boolean isValid = false;

        try {

            if (context != null) {

                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                float currentAppVersion = packageInfo.versionCode;
                float webVinfo = Float.parseFloat(noticeData.getUpdateVersion());
                if (currentAppVersion < webVinfo) {
                    isValid = true;
                }
            }
        } catch (Exception e) {

        }

        return isValid;
    }

    /**
     * True when any notice in the current list is still marked valid, unless forceShowNotices was
     * called.
     */
    public boolean hasBrandNewNotices() {
        if (!forceShowNotices && noticeLists != null && noticeLists.size() > 0) {
            for (int i = 0; i < noticeLists.size(); i++) {
                NaverNoticeData notice = noticeLists.get(i);
                if (notice.getValidNotice()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the flag that hides new-notice status, then starts the show chain.
     */
    public void forceShowNotices() {
        forceShowNotices = true;
        showNotices();
    }

    /**
     * Shows at most one notice per call, trying types in the order 2, 1, 3, 4. Dialog buttons call
     * back here, so repeated calls walk through the list. When no type yields a notice, the
     * completion callback fires once and the pass is marked finished.
     */
    public void showNotices() {
        if (context == null) {
            return;
        }

        if (showNotice(2)) {

        } else if (showNotice(1)) {

        } else if (showNotice(3)) {

        } else if (showNotice(4)) {

        } else {
            if (completedNaverNoticeHandler != null) {
                completedNaverNoticeHandler.onCompletedNaverNotice();
                completedNaverNoticeHandler = null;
            }
            didExecuted = false;
        }
    }

    /**
     * Returns true only when a notice of this type was displayed. Listener hand-off, skipped
     * notices and an empty match all return false.
     */
    private boolean showNotice(int noticeType) {
        if (noticeLists != null) {
            if (mOnShowNoticeListener != null && mOnShowNoticeListener.check(noticeType)) {
                mOnShowNoticeListener.onShowNotice(noticeLists);
            } else {
                for (int i = 0; i < noticeLists.size(); i++) {
                    NaverNoticeData notice = noticeLists.get(i);
                    if (notice.getValidNotice() && notice.getType() == noticeType) {
                        // An event notice opens the browser activity in event-panel mode with its
                        // seq and close option. It is marked invalid at once so the next pass
                        // moves past it.
                        if (noticeType == 4) {
                            // 이벤트 공지인 경우 공지 브라우저로 이동
                            Intent intent = new Intent(context, NaverNoticeBrowser.class);
                            intent.putExtra("mode", NaverNoticeWebViewFragment.EVENT_PANEL);
                            intent.setData(Uri.parse(notice.getLinkURL()));
                            intent.putExtra("seq", notice.getSeq());
                            intent.putExtra("closeOption", notice.getCloseOPT());
                            intent.putExtra("eventtype", true);
                            context.startActivity(intent);
                            notice.setValidNotice(false);
                        } else {
                            // A notice without content is skipped. An update notice is still
                            // saved, so getSavedUpdateInfo can return it later.
                            if (notice.getContent() == null || "".equals(notice.getContent())) {
                                if (noticeType == 2) {
                                    NaverNoticeUtil.saveUpdateNoticeInfo(context, notice);
                                }
                                continue;
                            }
                            // A required update always gets a dialog and is saved. An optional one
                            // is shown only under the conditions below.
                            if (notice.getType() == 2) {
                                if ("Y".equals(notice.getRequired())) {
                                    showNoticeDialog(notice);
                                    NaverNoticeUtil.saveUpdateNoticeInfo(context, notice);
                                } else {
                                    // An optional update dialog appears only on that activity
                                    // while it has no web2appFlow and needs no self-upgrade;
                                    // otherwise it is skipped like a notice without content, and
                                    // the pass goes on.
                                    if (context instanceof NStoreActivity) {
                                        if (((NStoreActivity) context).web2appFlow == null
                                                && !((NStoreActivity) context).isNeedSelfUpgrade()) {
                                            showNoticeDialog(notice);
                                            return true;
                                        }
                                    }
                                    continue;
                                }
                            } else {
                                // Types 1 and 3 are shown unconditionally here.
                                showNoticeDialog(notice);
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public Handler getConfirmHandler() {
        return confirmHandler;
    }

    /**
     * Builds a non-cancelable dialog whose buttons depend on the link and type. An http, https or
     * javascript link opens the browser activity. Any other non-null link becomes an ACTION_VIEW
     * intent. Most buttons mark the notice confirmed and call showNotices to show the next one.
     */
    private void showNoticeDialog(final NaverNoticeData notice) {
        try {
            AlertDialog.Builder ab = new AlertDialog.Builder(context);
            ab.setTitle(notice.getTitle());
            ab.setMessage(notice.getContent());
            ab.setCancelable(false);

            Intent intent = null;

            String strUri = notice.getLinkURL();

            if (URLUtil.isHttpUrl(strUri) || URLUtil.isHttpsUrl(strUri)
                    || URLUtil.isJavaScriptUrl(strUri)) {
                intent = new Intent(context, NaverNoticeBrowser.class);
                intent.putExtra("mode", NaverNoticeWebViewFragment.EVENT_PANEL);
                intent.setData(Uri.parse(strUri));
                intent.putExtra("seq", notice.getSeq());
            } else if (strUri != null) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(strUri));
            }

            final Intent intent1 = intent;

            // A notice with no link gets a single OK button; type 3 reports evt.ok and all others
            // nrm.ok.
            if (strUri == null || strUri.length() == 0) {

                ab.setPositiveButton(context.getResources().getString(R.string.notice_popup_ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                confirmedNotice(notice);
                                showNotices();
                                if (notice.getType() == 3) {
                                    NClickSender.send("evt.ok");
                                } else {
                                    NClickSender.send("nrm.ok");
                                }
                            }

                        });

            } else if (notice.getType() == 1) {
                // Go confirms the notice, shows the next one, then starts the link intent.
                ab.setPositiveButton(context.getResources().getString(R.string.notice_popup_go),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                if (context != null) {
                                    confirmedNotice(notice);
                                    showNotices();
                                    context.startActivity(intent1);
                                    NClickSender.send("nrm.go");
                                }
                            }
                        });

                // Cancel also confirms the notice, so it is not offered again on later fetches.
                ab.setNeutralButton(context.getResources().getString(R.string.notice_popup_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                confirmedNotice(notice);
                                showNotices();
                                NClickSender.send("nrm.cancel");
                            }
                        });
            } else if (notice.getType() == 3) {
                // Same pair of buttons as type 1, with event-specific labels and tracking codes.
                ab.setPositiveButton(context.getResources().getString(R.string.notice_popup_event_go),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                if (context != null) {
                                    confirmedNotice(notice);
                                    showNotices();
                                    context.startActivity(intent1);
                                    NClickSender.send("evt.go");
                                }
                            }
                        });

                ab.setNeutralButton(context.getResources().getString(R.string.notice_popup_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                confirmedNotice(notice);
                                showNotices();
                                NClickSender.send("evt.cancel");
                            }
                        });
            } else if (notice.getType() == 2) {

                // A required update gets only the update button. An optional one also gets Later,
                // which hides it for this pass without confirming it.
                NaverNoticeUtil.saveUpdateNoticeInfo(context, notice);

                if (notice.getRequired() != null && "Y".equals(notice.getRequired().trim())) {
                    setUpdateButton(ab, notice, context.getResources().getString(
                            R.string.notice_popup_update_now));
                } else {
                    setLaterButton(ab, notice, context.getResources().getString(
                            R.string.notice_popup_later));
                    setUpdateButton(ab, notice, context.getResources().getString(
                            R.string.notice_popup_update_now));
                }
            } else {
                // Any other type, such as 4, gets no dialog from here.
                return;
            }

            // If showing fails, the context is cast to NStoreActivity and switched to an empty
            // home page. A context of another type throws at the cast and lands in the outer
            // catch.
            try {
                ab.show();
            } catch (Exception e) {
                ((NStoreActivity) context).replaceFragment(new AppEmptyHomePage(),-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the notice for this pass and saves its seq as confirmed, so filterNoticeList skips it
     * on later fetches.
     */
    private void confirmedNotice(NaverNoticeData notice) {
        notice.setValidNotice(false);
        NaverNoticeUtil.addConfirmedNotice(context, notice.getSeq(), true);
    }

    /**
     * Uses the neutral slot, so it can sit beside Later in the positive slot.
     */
    private void setUpdateButton(AlertDialog.Builder ab, final NaverNoticeData notice,
            String btnLabel) {
        ab.setNeutralButton(btnLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                if (context != null) {

                    // 저장된 업데이트 시간 초기화
                    NaverNoticeUtil.setSavedUpdateTime(context, 0);

                    confirmedNotice(notice);
                    if (notice.getRequired() != null && "Y".equals(notice.getRequired().trim())) {
                        isUpdateRequired = true;
                    } else {
                        isUpdateRequired = false;
                    }

                    // The chain continues before the upgrade starts, so a following notice may
                    // open together with it.
                    showNotices();

                    if (context instanceof NStoreActivity) {

                        ((NStoreActivity) context).setNeedSelfUpgrade(true);

                        // The version string is truncated to an int, for example "121.0" becomes
                        // 121. This runs only when the context is NStoreActivity.
                        AppStoreAppUpdateBO.getInstance().updateAppstoreApp(
                                (NStoreActivity) context, (int) Float.parseFloat(notice.getUpdateVersion()),
                                notice.getRequired());
                    }

                    if (isUpdateRequired) {
                        NClickSender.send("upd.mandatory");
                    } else {
                        NClickSender.send("upd.update");
                    }
                }
            }
        });
    }

    /**
     * Fills the positive slot. It only hides the notice for this pass and continues the chain;
     * nothing is saved, so the next fetch offers the update again.
     */
    private void setLaterButton(AlertDialog.Builder ab, final NaverNoticeData notice,
            String btnLable) {
        ab.setPositiveButton(btnLable, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                if (context != null) {
                    Calendar calendar = Calendar.getInstance();
                    Date date = calendar.getTime();
                    date.getTime();

                    notice.setValidNotice(false);
                    showNotices();

                    NClickSender.send("upd.later");
                }
            }
        });
    }

    /**
     * Appends the app code, a fixed API version 3.0 and the installed version code to the base
     * address for the configured server. Example: app code "abc" with version code 120 adds
     * "&app=abc&ver=3.0&appVer=120". With no context or no package info, the placeholder "xxx" is
     * sent.
     */
    protected String getNaverNoticeUrl() {
        String retv = "https://api.notices.example/notice/list.nhn?os=android";

        switch (sServerType) {
            case SERVER_TYPE_REAL_TEST:
                retv = "https://api.notices.example/notice/list.nhn?os=android&br=test";
                break;
            case SERVER_TYPE_ALPHA:
                retv = "https://alpha.api.notices.example/notice/list.nhn?os=android";
                break;
            default:
                break;
        }

        StringBuilder stb = new StringBuilder(retv);
        stb.append("&app=").append(sAppCode);
        stb.append("&ver=").append("3.0");
        stb.append("&appVer=");

        // Application Version Code를 가져오기 위한 파트
        String versionCode = "xxx";
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionCode = String.valueOf(pInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        stb.append(versionCode);
        return stb.toString();
    }

    /**
     * Empties the current list in place, allows a new request, and drops the context. It does not
     * clear the listeners or the static configuration.
     */
    public void finish() {
        if (noticeLists != null) {
            noticeLists.clear();
        }

        didExecuted = false;

        if (context != null) {
            context = null;
        }
    }

}
