/*
 * A circular progress view that shows one app's download state, driven by a download manager
 * through ProgressChangeObserver. refreshProgress asks the manager for the status of mAppKey and
 * maps it to a display value, which setCircleView turns into label text, text color and arc
 * progress. Labels and color resources are stored per state slot by setButtonStateRes;
 * setCircleView reads only slots 0, 2 and 3, so those must be set before any refresh. setAppKey
 * must also run first so the queries use the right id. When the manager reports completion for
 * this app, a message goes to a Handler kept in the view's tag.
 */
package com.nhn.android.nstore.main.backup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.nhn.android.appstore.R;
import com.nhn.android.download.AbstractDownloadItemManager;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.main.view.mypage.CircleProgress;

public class BackUpCircleProgress extends CircleProgress implements AbstractDownloadItemManager.ProgressChangeObserver {

    private static final float DEFAULT_STROKE_WIDTH = 10;
    protected static final String TAG = "appstore/BackupCircleProgress";
    /**
     * Parallel arrays indexed by state slot 0 to 8; stateInit records which slots have been
     * filled.
     */
    private String[] stateText = new String[9];
    private int[] stateTextColor = new int[9];
    private boolean[] stateInit = new boolean[9];
    private String downloadingText = null;
    public String mAppKey = null;
    public Context context;

    public BackUpCircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setDefaultResource();
    }

    public BackUpCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setDefaultResource();
    }

    public BackUpCircleProgress(Context context) {
        super(context);
        this.context = context;
        setDefaultResource();
    }

    private void setDefaultResource() {

        setStrokeWidth(DEFAULT_STROKE_WIDTH);

        // Color resources are read as strings and parsed, so each must resolve to a color string
        // such as "#RRGGBB" that Color.parseColor accepts.
        setTextColor(Color.parseColor(context.getResources().getString(R.color.backup_circle_progress)));
        setProgressColor(Color.parseColor(context.getResources().getString(R.color.backup_circle_progress)));
        setProgressBackgroundColor(Color.parseColor(context.getResources().getString(R.color.backup_circle_progress_bg)));

    }

    /**
     * 다운로드 진행 상태
     *
     * @param status
     * @param text
     * @param colorResID
     */
    public void setButtonStateRes(int status, String text, int colorResID) {
        // A status outside 0 to 8 throws ArrayIndexOutOfBoundsException; colorResID is a resource
        // id that is resolved only when the slot is drawn.
        stateText[status] = text;
        stateTextColor[status] = colorResID;
        stateInit[status] = true;
    }

    public void setDownloadingRes(String text) {
        downloadingText = text;
    }

    public boolean isInitializedState(int status) {
        return stateInit[status];
    }

    private void setTextColorByParsing(int textColor) {
        // A slot that was never set holds 0, which is not a resource id, so getString throws
        // Resources.NotFoundException; the slots used by setCircleView must therefore be
        // initialized first.
        String stateColor = context.getResources().getString(textColor);
        setTextColor(Color.parseColor(stateColor));
    }

    /**
     * Maps -1 and -2 to slot 0, 0 to slot 2 and 100 to slot 3. Any other value shows a percentage, or
     * downloadingText if set, in slot 0's color.
     */
    private void setCircleView(int value) {
        switch (value) {
            case -1:
            case -2:
            {
                setText(stateText[0]);
                setTextColorByParsing(stateTextColor[0]);
                break;
            }
            case 0:
            {
                setText(stateText[2]);
                setTextColorByParsing(stateTextColor[2]);
                break;
            }
            case 100:
            {
                setText(stateText[3]);
                setTextColorByParsing(stateTextColor[3]);
                break;
            }
            default:
                // any other value is shown as a progress percentage
            {
                if (downloadingText == null) {
                    setText(value + "%");
                } else {
                    setText(downloadingText);
                }
                setTextColorByParsing(stateTextColor[0]);
                break;
            }
        }

        // The arc is drawn only for values strictly between 0 and 100. 0, 100 and negative values
        // clear it, so 37 shows "37%" with a 37 arc, while a finished download shows slot 3's text
        // with an empty ring.
        if (value > 0 && value < 100) {
            setProgress(value);
        } else {
            setProgress(0);
        }
    }

    @Override
    public int refreshProgress(DownloadItemManagerInterface iManager) {
        // -1 is drawn through slot 0; it is also what the caller gets for any unmatched status,
        // and in that case the view is not touched.
        int returnValue = -1;
        int downloadState = iManager.getDownloadStatus(mAppKey);

        // Statuses are matched as raw numbers: 0 maps to display value 0, both 4 and 8 map to 100,
        // 5 uses the manager's progress, and 1000 is resolved through the installed-app check.
        switch (downloadState) {
            case 0:
                returnValue = 0;
                setCircleView(returnValue);
                break;
            case 4:
            case 8:
                returnValue = 100;
                setCircleView(returnValue);
                break;
            case 5:
                //다운로드중
                returnValue = iManager.getProgress(mAppKey);
                setCircleView(returnValue);

                break;
            case 1000:

                if (mAppKey != null) {
                    // Looks up the stored package name and release version for this id; a null
                    // result leaves the default -1 display.
                    AppKey appKey = AppKey.selectAppKeyByAppId(mAppKey);
                    if (appKey != null) {
                        String releaseVersionCode = String.valueOf(appKey.mRelVerCode);
                        if (AppCheckUtil.isInstalledPackage(appKey.mPkgName, context)) {
                            //설치된 경우
                            if (AppCheckUtil.isLastestUpdate(appKey.mPkgName, releaseVersionCode, appKey.mRelVerName, context)) {
                                // The view is drawn with -1 (slot 0) before returnValue becomes
                                // -3, so an up-to-date installed app shows slot 0 while the caller
                                // receives -3.
                                setCircleView(returnValue);
                                returnValue = -3;

                            } else {
                                //업데이트 가능
                                returnValue = -2;
                                // -2 also falls into slot 0 in setCircleView; only the returned
                                // value differs from the not-installed case.
                                setCircleView(returnValue);
                            }
                        } else {
                            setCircleView(returnValue);
                        }
                    } else {
                        //정보 없음, 기본값 전달
                        setCircleView(returnValue);
                    }
                } else {
                    //앱 키 미지정
                    setCircleView(returnValue);
                }

                break;
            default:
                break;
        }
        return returnValue;
    }

    @Override
    public void setDownloadComplete(final String productId) {

        // The id match ignores case. post() runs the Runnable on the view's UI thread, so the
        // Handler in the tag is reached from that thread whatever thread reported completion.
        if (productId != null && productId.equalsIgnoreCase(mAppKey)) {
            this.post(new Runnable() {
                @Override
                public void run() {

                    NLogger.i(TAG, "다운로드 완료 mAppKey," + mAppKey);
                    Object tag = BackUpCircleProgress.this.getTag();
                    if (tag != null && tag instanceof Handler) {
                        Handler handler = (Handler) tag;
                        // The message carries no what code; the handler must read the product id
                        // from the bundle's "appId" key.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("appId", productId);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setAppKey(String productId) {
        mAppKey = productId;
    }

    @Override
    public String getAppId() {
        return mAppKey;
    }

}
