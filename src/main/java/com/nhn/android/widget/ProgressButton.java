/*
 * A button that shows an app's install or download state, and its download progress as a bar.
 * Callers first register a background, text and colour for each state slot with setButtonStateRes
 * and setDownloadingRes. setButtonState then switches on a code: negative codes are fixed states,
 * and 0 to 100 is a download percentage. refreshProgress maps a download manager's status for
 * mAppKey onto these codes. draw paints nine-patch bars sized to the view behind the normal button
 * drawing.
 */
package com.nhn.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.download.AbstractDownloadItemManager;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.appcore.AutoInstallManager;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;

import java.io.File;

/**
 * 앱의 다운로드/설치 상태와 다운로드 진행률을 보여주는 버튼.
 */
public class ProgressButton extends Button implements AbstractDownloadItemManager.ProgressChangeObserver  {
    public interface ProgressExtraState {

        public boolean getEnable(String appId);
    }

    // indexes for setDownloadingRes()
    public static final int DOWNLOADING = 0;
    /**
     * Indexes 0 and 1 into the four downloading* arrays; DOWNLOAD_PAUSED picks the paused look.
     */
    public static final int DOWNLOAD_PAUSED = 1;

    // indexes for setButtonStateRes()
    public static final int PROGRESS_DOWNLOAD = 0;
    /**
     * The PROGRESS_* values are slots 0 to 9 in the state* arrays. They are separate from the
     * PROGRESS_BUTTON_STATE_* codes passed to setButtonState.
     */
    public static final int PROGRESS_UPDATE = 1;
    public static final int PROGRESS_RUN = 4;
    public static final int PROGRESS_PRICE = 5;
    public static final int PROGRESS_DISABLE = 8;

    public static final int PROGRESS_DOWNLOAD_PAUSED = 9;

    public static final int PROGRESS_INSTALL = 3;
    public static final int PROGRESS_INSTALL_WAITING = 7;
    public static final int PROGRESS_INSTALLING = 6;
    public static final int PROGRESS_WAIT = 2;

    // Application is not installed.
    public static final int PROGRESS_BUTTON_STATE_DOWNLOAD = -1;
    // Application is installed and updatable.
    public static final int PROGRESS_BUTTON_STATE_UPDATE = -2;
    // Application is installed
    public static final int PROGRESS_BUTTON_STATE_RUN = -3;
    // Application is not installed and download button shows price.
    public static final int PROGRESS_BUTTON_STATE_PRICE = -4;
    // Installing apk file
    public static final int PROGRESS_BUTTON_STATE_INSTALLING = -5;
    // Install waiting
    public static final int PROGRESS_BUTTON_STATE_INSTALL_WAITING = -6;

    public static final int PROGRESS_BUTTON_STATE_DISABLE = -7;

    public static final int PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED = -8;

    // states between WAITING and INSTALL are the download progress in percent
    public static final int PROGRESS_BUTTON_STATE_WAITING = 0;
    // Download finished, ready to install
    public static final int PROGRESS_BUTTON_STATE_INSTALL = 100;



    private final static String TAG = "ProgressButton";
    /**
     * Filled through setDownloadingRes; draw needs both ids of a pair to be non-zero before it
     * builds a bar.
     */
    int[] downloadingBgResource = new int[2];
    int[] downloadingProgressResource = new int[2];

    String[] downloadingText = new String[2];
    int[] downloadingTextColor = new int[]{Color.WHITE,Color.WHITE};

    /**
     * mBar and mDownloadBackground are drawn at the view's size when they are built. mBarPaused
     * records whether they came from the paused pair, so draw rebuilds them when that changes.
     */
    private Bitmap mBar = null; // as progress bar
    private Bitmap mDownloadBackground = null;
    private boolean mBarPaused = false; // pair the cached bitmaps were built from
    private Bitmap mDimmedImage = null;
    private String buttonText = ""; // holds text.
    /**
     * Checked only when setButtonState runs for UPDATE, PRICE or DOWNLOAD, so a change shows on
     * the next state change.
     */
    public boolean mEnabled = true;

    private String[] stateText = new String[10];
    private int[] stateResource = new int[10];
    private int[] stateTextColor = new int[10];
    /**
     * True once setButtonStateRes has filled a slot; most setButtonState branches do nothing for
     * an unfilled slot.
     */
    private boolean [] stateInit = new boolean[10];
    public long mDownloadId = -1;
    /**
     * App id string used as the key for download manager calls, AppKey lookups and file helpers.
     */
    public String mAppKey = null;
    public String mVersionCode = "0";

    public String mCurrency;
    public float nPrice;

    /**
     * Holds either a negative fixed-state code or a download percentage from 0 to 100.
     */
    private int nState=PROGRESS_BUTTON_STATE_RUN; // button state
    /**
     * Percentage behind the bar; setButtonState sets it to 0 for the fixed states other than
     * paused.
     */
    private int nProgress; // 현재 progress.

    // declaration for convenience
    private Paint paint;
    protected Context mContext;

    ////////////////////////////////////////////////////////////////////////////////////////////
    /// CONSTRUCTOR & INITIALIAZATION
    ////////////////////////////////////////////////////////////////////////////////////////////

    public ProgressButton(Context context, AttributeSet attr) {
        super(context, attr);
        this.mContext = context;
        this.nState = PROGRESS_BUTTON_STATE_RUN;
        mBar = null;
    }

    public ProgressButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.mContext = context;
        this.nState = PROGRESS_BUTTON_STATE_RUN;
        mBar = null;
    }

    public ProgressButton(Context context) {
        super(context);
        this.nState = PROGRESS_BUTTON_STATE_RUN;
        this.mContext = context;
        mBar = null;
    }



    /**
     * Removes every child of the parent and adds back only this button, so the parent must be a
     * FrameLayout and any siblings are dropped.
     */
    public void resizeButton() {
        FrameLayout parent = (FrameLayout) getParent();
        parent.removeAllViews();
        parent.addView(this);
    }


    /**
     * buttonState must be a slot from 0 to 9, or the array write throws.
     */
    public void setButtonStateRes(int buttonState, int id, String text, int textColor) {
        stateResource[buttonState] = id;
        stateText[buttonState] = text;
        stateTextColor[buttonState] = textColor;
        stateInit[buttonState]=true;
    }

    /**
     * state must be DOWNLOADING or DOWNLOAD_PAUSED.
     */
    public void setDownloadingRes(int state,int bgRes, int progressRes,String text,int textColor){
        downloadingBgResource[state] = bgRes;
        downloadingProgressResource[state] = progressRes;
        downloadingText[state] = text;
        downloadingTextColor[state] = textColor;
    }

    public boolean isInitializedState(int progressButtonState){
        return stateInit[progressButtonState];
    }

    public void setDownloadId(long downloadId){
        mDownloadId = downloadId;
    }

    /**
     * Passes the same code as both arguments; the second one only matters for the paused state.
     */
    public void setButtonState(int progressButtonStatus) {
        setButtonState(progressButtonStatus,progressButtonStatus);
    }

    /**
     * If a branch finds its slot unfilled, nState, background and colour stay as they were. The
     * code after the switch still recomputes nProgress and sets the previous buttonText again.
     */
    public void setButtonState(int buttonProgress,int requestProgress) {

        // check if requested state is installed.
        setClickable(true);
        switch (buttonProgress) {
            // When disabled, this shows the DISABLE slot's look but keeps the UPDATE text and
            // state. An unfilled DISABLE slot holds id 0, which setBackgroundResource treats as no
            // background.
            case PROGRESS_BUTTON_STATE_UPDATE:
                if(!isInitializedState(PROGRESS_UPDATE))
                    break;

                nState = PROGRESS_BUTTON_STATE_UPDATE;
                if (mEnabled) {
                    setBackgroundResource(stateResource[PROGRESS_UPDATE]);
                    setTextColor(stateTextColor[PROGRESS_UPDATE]);
                    setClickable(true);
                } else {
                    setBackgroundResource(stateResource[PROGRESS_DISABLE]);
                    setTextColor(stateTextColor[PROGRESS_DISABLE]);
                    setClickable(false);
                }
                buttonText = stateText[PROGRESS_UPDATE];
                break;

            case PROGRESS_BUTTON_STATE_DISABLE:
                if(!isInitializedState(PROGRESS_DISABLE))
                    break;

                nState = PROGRESS_BUTTON_STATE_DISABLE;
                setBackgroundResource(stateResource[PROGRESS_DISABLE]);
                buttonText = stateText[PROGRESS_DISABLE];
                setTextColor(stateTextColor[PROGRESS_DISABLE]);
                break;

            case PROGRESS_BUTTON_STATE_RUN:
                if(!isInitializedState(PROGRESS_RUN))
                    break;
                // A known package that is no longer installed drops to the DOWNLOAD state. After
                // that nested call returns, the code after the switch runs once more with the
                // DOWNLOAD text and nProgress 0.
                String pkgName = StorePackageManager.getInstance().getPackageName(AppKey.selectAppKeyByAppId(mAppKey));
                if(!TextUtils.isEmpty(pkgName) && !AppCheckUtil.isInstalledPackage(pkgName,mContext)){
                    NLogger.i("append","삭제되었으나 상태값 업데이트 느려서");
                    setButtonState(PROGRESS_BUTTON_STATE_DOWNLOAD);
                    break;
                }
                if(!TextUtils.isEmpty(pkgName)) {
                    // No launch intent means the app cannot be opened, so the button is greyed out
                    // and made unclickable.
                    if(AppCheckUtil.getLaunchIntent(mContext,pkgName)==null){
                        setClickable(false);

                        setTextColor(Color.parseColor("#FFA3A3A3"));
                        setBackgroundResource(R.drawable.btn_white_disable);
                    }else {
                        setTextColor(stateTextColor[PROGRESS_RUN]);
                        setBackgroundResource(stateResource[PROGRESS_RUN]);
                    }
                }else {
                    setTextColor(Color.parseColor("#FFFFFFFF"));
                }
                nState = PROGRESS_BUTTON_STATE_RUN;
                buttonText = stateText[PROGRESS_RUN];
                break;

            case PROGRESS_BUTTON_STATE_PRICE:
                if(!isInitializedState(PROGRESS_PRICE))
                    break;

                nState = PROGRESS_BUTTON_STATE_PRICE;
                if (mEnabled) {
                    setBackgroundResource(stateResource[PROGRESS_PRICE]);
                    setTextColor(stateTextColor[PROGRESS_PRICE]);
                    setClickable(true);
                } else {
                    setBackgroundResource(stateResource[PROGRESS_DISABLE]);
                    setTextColor(stateTextColor[PROGRESS_DISABLE]);
                    setClickable(false);
                }
                // "0" shows whole won: 1500.7 becomes "1500원". "1" and "2" prefix the float: 0.99
                // becomes "$0.99". Any other code keeps the previous text, and a null currency
                // gives "1500.7원".
                if (mCurrency != null){
                    if (mCurrency.equals("0")) // KRW
                        buttonText = String.valueOf((int) nPrice) + "원";
                    else if (mCurrency.equals("1")) // USD
                        buttonText = "$" + String.valueOf(nPrice);
                    else if (mCurrency.equals("2"))
                        buttonText = "￡" + String.valueOf(nPrice);
                } else
                    buttonText = String.valueOf(nPrice) + "원";
                break;

            case PROGRESS_BUTTON_STATE_DOWNLOAD:
                if(!isInitializedState(PROGRESS_DOWNLOAD))
                    break;

                nState = PROGRESS_BUTTON_STATE_DOWNLOAD;
                if (mEnabled) {
                    setBackgroundResource(stateResource[PROGRESS_DOWNLOAD]);
                    setTextColor(stateTextColor[PROGRESS_DOWNLOAD]);
                    setClickable(true);
                } else {
                    setBackgroundResource(stateResource[PROGRESS_DISABLE]);
                    setTextColor(stateTextColor[PROGRESS_DISABLE]);
                    setClickable(false);
                }
                buttonText = stateText[PROGRESS_DOWNLOAD];
                break;

            // No slot check here; the background is cleared so the paused bar that draw paints
            // stays visible.
            case PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED:
                setBackgroundDrawable(null);
                nState = PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED;
                buttonText = downloadingText[DOWNLOAD_PAUSED];
                setTextColor(downloadingTextColor[DOWNLOAD_PAUSED]);
                setClickable(true);
                break;


            // Code 0 is both "waiting" and a 0 % progress, so nProgress becomes 0.
            case PROGRESS_BUTTON_STATE_WAITING: // waiting
                if(!isInitializedState(PROGRESS_WAIT))
                    break;

                nState = PROGRESS_BUTTON_STATE_WAITING;
                setBackgroundResource(stateResource[PROGRESS_WAIT]);
                setTextColor(stateTextColor[PROGRESS_WAIT]);
                buttonText = stateText[PROGRESS_WAIT];
                setClickable(true);
                break;

            case PROGRESS_BUTTON_STATE_INSTALL: // install
                if(!isInitializedState(PROGRESS_INSTALL))
                    break;

                nState = PROGRESS_BUTTON_STATE_INSTALL;
                setClickable(true);
                setBackgroundResource(stateResource[PROGRESS_INSTALL]);
                buttonText = stateText[PROGRESS_INSTALL];
                setTextColor(stateTextColor[PROGRESS_INSTALL]);

                break;

            // Clickability is not touched, so it stays true from the top of the method.
            case PROGRESS_BUTTON_STATE_INSTALL_WAITING: // Waiting for install.
                if(!isInitializedState(PROGRESS_INSTALL_WAITING))
                    break;
                nState = PROGRESS_BUTTON_STATE_INSTALL_WAITING;
                setBackgroundResource(stateResource[PROGRESS_INSTALL_WAITING]);
                buttonText = stateText[PROGRESS_INSTALL_WAITING];
                setTextColor(stateTextColor[PROGRESS_INSTALL_WAITING]);
                break;

            case PROGRESS_BUTTON_STATE_INSTALLING: // installing
                if(!isInitializedState(PROGRESS_INSTALLING))
                    break;
                nState = PROGRESS_BUTTON_STATE_INSTALLING;
                setBackgroundResource(stateResource[PROGRESS_INSTALLING]);
                buttonText = stateText[PROGRESS_INSTALLING];
                setTextColor(stateTextColor[PROGRESS_INSTALLING]);
                setClickable(false);
                break;

            // Any other code, normally a percentage from 1 to 99. The background is cleared so the
            // bar shows. The text is the downloading text or, when that is null, the number: 42
            // becomes "42%".
            default:
                nState = buttonProgress;
                setBackgroundDrawable(null);
                setTextColor(downloadingTextColor[DOWNLOADING]);
                if(downloadingText[DOWNLOADING] == null)
                    buttonText = buttonProgress+"%";
                else
                    buttonText = downloadingText[DOWNLOADING];
                setClickable(true);
        }
        // nProgress takes buttonProgress when it is from 0 to 100, requestProgress when paused,
        // and 0 otherwise: setButtonState(DOWNLOAD_PAUSED, 37) leaves 37. A null buttonText skips
        // this block, so the text and progress stay as they were.
        if (buttonText != null) {
            if(buttonProgress >= 0 && buttonProgress <= 100){
                nProgress = buttonProgress;
            }else if(buttonProgress == PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED){
                nProgress = requestProgress;
            }else{
                nProgress = 0;
            }
            setText(buttonText);
            invalidate();
        }
    }


    public void setMinWidth(float width) {
        // Treats width as dp and converts it through ScreenInfo.dp2px; the inherited int overload
        // takes pixels.
        setMinWidth(ScreenInfo.dp2px(width));
    }

    public void setButtonEnable(boolean enabled) {
        mEnabled = enabled;
    }


    /**
     * Stretches a nine-patch bitmap into a new ARGB_8888 bitmap of width by height.
     * Bitmap.createBitmap throws if either size is 0 or less, so the view must be laid out first.
     */
    public static Bitmap get_ninepatch(int width, int height, Bitmap bitmap) {
        byte[] chunk = bitmap.getNinePatchChunk();
        NinePatchDrawable np_drawable = new NinePatchDrawable(bitmap, chunk,
                new Rect(), null);

        np_drawable.setBounds(0, 0, width, height);
        Bitmap output_bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output_bitmap);
        np_drawable.draw(canvas);

        return output_bitmap;
    }

    public int getButtonState() {
        return nState;
    }

    public int getButtonProgress() {
        return nProgress;
    }


    public boolean isDownloadPased(){
        // True only for the paused state with a progress from 1 to 99.
        return nState == PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED && nProgress>0 && nProgress <100;
    }

    public boolean isDownloading(){
        // True only for nState from 1 to 99; waiting (0) and install (100) are excluded.
        return nState>PROGRESS_BUTTON_STATE_WAITING && nState<PROGRESS_BUTTON_STATE_INSTALL;
    }
    /*
     * Progress Bar를 새로 정의한 draw 함수
     */
    @Override
    public void draw(Canvas canvas) {
            // 이미지에 대해 9패치 작업이 되어 있지 않을 경우, 나인패치를 만든다.
        int bgResource = downloadingBgResource[DOWNLOADING];
        int progressResource = downloadingProgressResource[DOWNLOADING];
        if(isDownloadPased()){
            bgResource = downloadingBgResource[DOWNLOAD_PAUSED];
            progressResource = downloadingProgressResource[DOWNLOAD_PAUSED];
        }


        if (isDownloading() || isDownloadPased()) {

            // Rebuilt when there are no bars yet or the paused flag changed; a later size change
            // alone does not rebuild them.
            if ((mBar == null || mBarPaused != isDownloadPased()) && bgResource != 0 && progressResource != 0) {
                mBarPaused = isDownloadPased();
                Bitmap backBitmap = BitmapFactory.decodeResource(getResources(),bgResource);
                mDownloadBackground = get_ninepatch(getWidth(), getHeight(), backBitmap);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),progressResource);
                mBar = get_ninepatch(getWidth(), getHeight(), bitmap);
            }

            if (mBar != null) {
                //progress 진행률에 따라서 보여지는 비트맵 이미지 영역
                float percent = mBar.getWidth() / 100f; // 백분율(progress가 아님)
                int bmpHeight = mBar.getHeight();
                int bmpWidth = (int) (nProgress * percent);

                //진행률의 width 길이를 정해주는 Rect
                Rect ing = new Rect(0, 0, bmpWidth, bmpHeight);
                Rect comp = new Rect(0, 0, mBar.getWidth(), bmpHeight);

                // The background is drawn across the full width, then the bar is drawn over only
                // the filled part. Source and destination rects are the same, so nothing is
                // scaled.
                canvas.drawBitmap(mDownloadBackground, comp, comp, paint);
                canvas.drawBitmap(mBar, ing, ing, paint);
            }
        }

        // Called last so the button's own text is drawn over the bars.
        super.draw(canvas);
    }

    /**
     * 다운로드 상태에 맞게 버튼 상태를 바꾸고 현재 progress 값을 돌려준다.
     */
    @Override
    public int refreshProgress(DownloadItemManagerInterface manager) {
        // Returns the code or percentage it applied. It returns -1 when nothing was set here, and
        // also for status 9, for unknown statuses and after the reset path.
        int currentProgress = -1;
        int status = manager.getDownloadStatus(mAppKey);
        switch (status) {
            case 0:
                setButtonState(PROGRESS_BUTTON_STATE_DOWNLOAD);
                currentProgress = PROGRESS_BUTTON_STATE_DOWNLOAD;
                break;
            case 1:
                setButtonState(PROGRESS_BUTTON_STATE_RUN);
                currentProgress = PROGRESS_BUTTON_STATE_RUN;
                break;
            case 4:
            case 8:
                // The size of the partial file picks the outcome: 0 or less resets the download, 1
                // to 99 shows paused, and 100 or more shows install.
                int fileProgress = DownloadFileUtils.getPartialDownloadProgress(mAppKey);
                if (fileProgress <= 0)
                    initialDownloadWhenDownloadPaused(manager);
                else if(fileProgress > 0 && fileProgress < ProgressButton.PROGRESS_BUTTON_STATE_INSTALL){
                    setButtonState(PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED,fileProgress);
                    currentProgress = fileProgress;
                } else {
                    setButtonState(PROGRESS_BUTTON_STATE_INSTALL);
                    currentProgress = PROGRESS_BUTTON_STATE_INSTALL;
                }
                break;

            case 5:
                int progress = manager.getProgress(mAppKey);
                currentProgress = progress;
                // progress를 알 수 없으면 받다 만 파일의 크기로 상태를 정한다.
                if (progress == -1) {
                    if (mAppKey != null) {
                        AppKey appKey = AppKey.selectAppKeyByAppId(mAppKey);
                        if (appKey != null) {
                            String destFile = null;
                            if (mContext != null)
                                destFile = DownloadFileUtils.getFilePath(mContext,NStoreBaseDataConnector.getFileName(appKey));
                            if (destFile != null) {
                                File f = new File(destFile);
                                if (f.exists()) {
                                    long totalSize = DownloadFileUtils.getTotalFileSize(appKey.getOriginalProductId());
                                    long partial = f.length();
                                    if (totalSize > 0 && totalSize > partial && partial > 0) {
                                        NLogger.i(TAG, "downloading이지만 progress = -1");
                                        StorePackageManager.getInstance().setPkgInstallStatus(mAppKey, 10);
                                        // Multiplying in long avoids overflow on large files. A
                                        // 3,000,000 of 12,000,000 byte file gives 25; the check
                                        // above keeps the result from 0 to 99.
                                        setButtonState((int) (partial * 100 / totalSize));
                                    } else {
                                        NLogger.i(TAG, "설치버튼 노출");
                                        StorePackageManager.getInstance().setPkgInstallStatus(mAppKey, 4);
                                        setButtonState(PROGRESS_BUTTON_STATE_INSTALL);
                                    }
                                    // Leaves the switch so setButtonState(progress) below is
                                    // skipped.
                                    break;
                                }
                            }
                        }
                    }
                }
                setButtonState(progress);
                break;
            case 6:
                // When memory is low, the app is marked installable (status 4) and the install
                // button shows instead of the installing state.
                if (AutoInstallManager.getInstance().isLowMemory()) {
                    StorePackageManager.getInstance().setPkgInstallStatus(mAppKey, 4);
                    setButtonState(PROGRESS_BUTTON_STATE_INSTALL);
                    currentProgress = PROGRESS_BUTTON_STATE_INSTALL;
                } else {
                    setButtonState(PROGRESS_BUTTON_STATE_INSTALLING);
                    currentProgress = PROGRESS_BUTTON_STATE_INSTALLING;
                }
                break;
            case 7:
                setButtonState(PROGRESS_BUTTON_STATE_UPDATE);
                currentProgress = PROGRESS_BUTTON_STATE_UPDATE;
                break;
            case 9:
                    setButtonState(PROGRESS_BUTTON_STATE_DISABLE);
                    break;
                // Uses the manager's progress, or the partial file's when that is -1. A partial
                // file outside 1 to 99 resets the download; a null mAppKey changes nothing.
                case 10:
                    if(mAppKey != null) {
                        currentProgress = manager.getProgress(mAppKey);
                        int partialDownloadProgress = DownloadFileUtils.getPartialDownloadProgress(mAppKey);
                        NLogger.i(TAG,partialDownloadProgress +", "+currentProgress);
                        if (0 < partialDownloadProgress && partialDownloadProgress < 100) {
                            if (currentProgress == -1) {
                                currentProgress = partialDownloadProgress;
                            }
                            setButtonState(PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED,currentProgress);
                        }else{
                            initialDownloadWhenDownloadPaused(manager);
                        }
                    }
                    break;
                // Sets the state from the device: installed and up to date gives RUN, installed
                // but older gives UPDATE, and anything else gives DOWNLOAD.
                case 1000:
                    if (mAppKey != null) {
                        AppKey appKey = AppKey.selectAppKeyByAppId(mAppKey);
                        if (appKey != null) {
                            String versionCode = String.valueOf(appKey.mRelVerCode);
                            if (AppCheckUtil.isInstalledPackage(appKey.mPkgName,mContext)){
                             if (AppCheckUtil.isLastestUpdate(appKey.mPkgName,versionCode,appKey.mRelVerName,mContext)) {
                                    currentProgress = PROGRESS_BUTTON_STATE_RUN;
                                    setButtonState(currentProgress);
                                }else {
                                 setButtonState(PROGRESS_BUTTON_STATE_UPDATE);
                                 currentProgress = PROGRESS_BUTTON_STATE_UPDATE;
                             }
                            }else {
                                setButtonState(PROGRESS_BUTTON_STATE_DOWNLOAD);
                                currentProgress = PROGRESS_BUTTON_STATE_DOWNLOAD;
                            }
                        } else {
                            setButtonState(PROGRESS_BUTTON_STATE_DOWNLOAD);
                            currentProgress = PROGRESS_BUTTON_STATE_DOWNLOAD;
                        }
                    } else {
                        setButtonState(PROGRESS_BUTTON_STATE_DOWNLOAD);
                        currentProgress = PROGRESS_BUTTON_STATE_DOWNLOAD;
                    }
                    break;
                default:
                    break;
        }
        // Redraws so draw repaints the bars for the new nProgress.
        invalidate();
        return currentProgress;
    }

    /**
     * 다운로드 받다가 날아가거나 멈추고 재시도 후 아무일도 없었을때 초기 다운로드 화면으로 이동
     */
    private void initialDownloadWhenDownloadPaused(DownloadItemManagerInterface manager){
        // Order: pick the target state, remove the manager's item, delete the partial file, reset
        // the status and download id to -1, then show the state. Codes 7 and 0 are the statuses
        // refreshProgress maps to UPDATE and DOWNLOAD.
        int pkgStatus = 0;
        if(StorePackageManager.getInstance().isPkgUpdatable(new AppKey(mAppKey))){
            pkgStatus = 7;
        }
        int progressState = getProgressButtonState(pkgStatus);
        manager.removeItem(mAppKey);
        DownloadFileUtils.removeFileIfExist(mAppKey);
        StorePackageManager.getInstance().setPkgInstallStatus(mAppKey, pkgStatus);
        StorePackageManager.getInstance().setDownloadId(mAppKey, -1);
        setButtonState(progressState);
    }

    private int getProgressButtonState(int pkgStatus){
        return pkgStatus == 7
                ? PROGRESS_BUTTON_STATE_UPDATE : PROGRESS_BUTTON_STATE_DOWNLOAD;
    }

    @Override
    public void setDownloadComplete(final String appId) {

        // Matches the id ignoring case, then posts to the view's thread and sends message 0 to a
        // Handler stored as the view's tag, if there is one.
        if(appId != null && appId.equalsIgnoreCase(mAppKey)) {
            post(new Runnable() {
                @Override
                public void run() {

                    Object tag = getTag();
                    if(tag != null && tag instanceof Handler){
                        ((Handler) tag).sendEmptyMessage(0);
                    }

                }
            });
        }


    }

    @Override
    public String getAppId() {
        // Returns mAppKey, the same id setDownloadComplete compares against.
        return mAppKey;
    }

    public void setButtonStateWhenJustDownloadStart(){
        // A paused download keeps its percentage; any other state shows waiting (0).
        if(isDownloadPased()){
            setButtonState(PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED, nProgress);
        }else{
            setButtonState(PROGRESS_BUTTON_STATE_WAITING);
        }

    }
}
