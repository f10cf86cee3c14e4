/*
 * Drives the smartphone-care card in the slide menu, which shows a storage ring (installed app
 * count and used space) and a memory ring (percent of RAM in use). Until the user accepts a cover
 * screen and the preference flag is saved, mCovered blocks refreshes and ring clicks.
 * initColleague reads fresh numbers from SmartPhoneCareUtil and paints both rings; setMediator,
 * and onViewCreate or onRefresh while the drawer is open, call it again. Tapping the memory ring
 * runs a cleanup, then PhoneCareHandler animates the memory ring down to zero and back up to the
 * new usage in 15 ms ticks, and the memory buttons stay disabled until the animation ends.
 */
package com.nhn.android.nstore.main.view.mypage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.flick.lib.MenuDrawer;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.myphonemanager.AppManagerActivityLauncher;
import com.nhn.android.nstore.main.myphonemanager.api.bo.MyPhoneManagerApiBO;
import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;

public class SlideSmartPhoneCareView extends BaseSmartPhoneCareView implements ISlideView, View.OnClickListener, MenuDrawer.OnMenuLayerEventListener {

    protected PhoneCareHandler mHandler;
    /**
     * True while the cover is shown; refreshStorage, refreshMemory and both click branches return
     * early while it is set.
     */
    private boolean mCovered = false;
    /**
     * Updated by each refreshStorage call and passed on to the app manager screen when it is
     * launched.
     */
    private int installedAppCount = 0;

    public SlideSmartPhoneCareView(Context context) {
        super(context);
    }

    public SlideSmartPhoneCareView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void initColleague() {
        // A new handler is made on each call, and it binds to the looper of the calling thread.
        mHandler = new PhoneCareHandler();
        // The preference only goes from false to true through the button below, so once the user
        // agrees the cover is never shown again.
        if (StorePreferenceManager.getBooleanValue("key_use_smartphonecare", false) == false) {
            mCovered = true;
            findViewById(R.id.layout_cover).setVisibility(View.VISIBLE);
            findViewById(R.id.button_use).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StorePreferenceManager.setBooleanValue("key_use_smartphonecare", true);
                    // The flag is cleared before the refresh calls, because both of them return at
                    // once while mCovered is true.
                    mCovered = false;
                    refreshStorage();
                    refreshMemory(false);
                    findViewById(R.id.layout_cover).setVisibility(View.GONE);
                    NClicks.send("mys.agree");
                }
            });
        }

        refreshStorage();
        refreshMemory(false);
        // The array holds total, available and used memory in MB; the ring's max is total and its
        // progress is used, so its percent is the share of RAM in use.
        int memInfo[] = SmartPhoneCareUtil.getMemoryInfoInMB(mActivity);

        // 메모리 정보
        mCircleMemory.setProgress(memInfo[2]);
        mCircleMemory.setMax(memInfo[0]);
        mCircleMemory.setText(String.format("%d%%", (int) mCircleMemory.getPercent()));
        // The memory color setter takes a fraction from 0 to 1, so the percent is divided by 100
        // (for example, 62% gives 0.62).
        setCircleMemoryColorSetting(mCircleMemory.getPercent() / 100.0f);
        mMemoryLabel.setText(setTextConvertMemroySpanable(mCircleMemory.getPercent(), (int) (mCircleMemory.getPercent()),
                getDescriptionLabel(mCircleMemory.getPercent())));

    }

    @Override
    public void clearColleague() {
    }

    @Override
    public void setMediator(NStoreActivity mediator) {
        super.setMediator(mediator);
        initColleague();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_storage_layout:
            case R.id.button_jumpto_list:
                if (mCovered == true) {
                    return;
                }
                NClicks.send("mys.myapp");
                // The shared singleton's paging index and collection are reset before the app
                // manager is launched.
                MyPhoneManagerApiBO.getInstance().lastIndexCount = 0;
                MyPhoneManagerApiBO.getInstance().collection.clear();
                AppManagerActivityLauncher.launchMyAppManageActivity(mActivity, installedAppCount);
                break;
            case R.id.circle_memory_layout:
            case R.id.button_refresh_memory:
                if (mCovered == true) {
                    return;
                }
                NClicks.send("mys.memory");
                // The refresh icon spins until the MSG_FROM_ZERO phase of the handler stops it.
                refreshingLoadImage(true);
                refreshMemory(true);
                break;
        }
    }

    private void refreshingLoadImage(boolean running) {
        if (running) {
            Drawable loadDrawable = mActivity.getResources().getDrawable(R.drawable.icon_refresh);
            setLoadingDrawable(loadDrawable);

            mRefreshImage.startAnimation(mRotateAnimation);
        } else {
            mRefreshImage.clearAnimation();
        }
    }

    private void setLoadingDrawable(Drawable loadImage) {
        mRefreshImage.setImageDrawable(loadImage);
    }

    public void refreshStorage() {
        if (mCovered) {
            return;
        }
        // The array holds total, available and used storage in MB, in that order.
        int storageInfo[] = SmartPhoneCareUtil.getStorageInfoInMB();
        installedAppCount = PhoneDataController.getInstance(mActivity).appInstallCount();

        /* 저장공간 정보 */

        mCircleStorage.setMax(storageInfo[0]); // 전체 용량
        mCircleStorage.setProgress(storageInfo[2]); // 사용량
        mCircleStorage.setText(String.format("%d개", installedAppCount));
        // Unlike the memory setter, the storage color setter receives the percent itself and not a
        // 0-1 fraction.
        setCircleStoreageColorSetting(mCircleStorage.getPercent());

        // MB are turned into GB for the label, for example 32768 MB total and 20480 MB used give
        // 32.0 and 20.0.
        float gigaBytesFull = ((float) storageInfo[0]) / 1024f;
        float gigaBytesUsed = ((float) storageInfo[2]) / 1024f;
        mTextStorage.setText(setTextConvertStoreSpanable(mCircleStorage.getPercent(), gigaBytesUsed, gigaBytesFull));

    }

    public void refreshMemory(boolean cleanup) {
        if (mCovered) {
            return;
        }
        if (cleanup == true) {
            SmartPhoneCareUtil.cleanup(getContext());

            // Both memory controls stay unclickable until the handler's MSG_FROM_ZERO phase
            // finishes, so a second cleanup cannot start while the animation runs.
            mButtonMemory.setClickable(false);
            mButtonMemoryLayout.setClickable(false);
            // arg1 carries the progress before cleanup, which is where the down animation starts;
            // the 100 ms delay gives the kill calls time before available memory is read again.
            Message msg = mHandler.obtainMessage(MSG_AFTER_CLEANUP, mCircleMemory.getProgress(), 0);
            mHandler.sendMessageDelayed(msg, 100);
        } else {
            int availableMb = SmartPhoneCareUtil.getAvailableMemoryInfoInMB(getContext());
            // Used memory is the ring's current max minus what is free now, for example max 3000
            // and available 1200 give 1800 used and a value of 60.0.
            int used = mCircleMemory.getMax() - availableMb;
            mCircleMemory.setProgress(used);
            mCircleMemory.setText(String.format("%d%%", (int) (mCircleMemory.getPercent())));
            setCircleMemoryColorSetting((float) (used) / mCircleMemory.getMax());
            float value = (((float) used / mCircleMemory.getMax() * 100));
            mMemoryLabel.setText(setTextConvertMemroySpanable(value, (int) (mCircleMemory.getPercent()), getDescriptionLabel(value)));
        }
    }

    @Override
    public void onViewCreate() {
        // The view is only rebuilt while the slide drawer is open.
        if (mActivity.mSlideMenuController != null && mActivity.mSlideMenuController.isDrawerOpened()) {
            initColleague();
        }
    }

    @Override
    public void onRefresh() {
        if (mActivity.mSlideMenuController != null && mActivity.mSlideMenuController.isDrawerOpened()) {
            initColleague();
        }
    }

    /**
     * Animates the memory ring in two phases, using a Scroller only as a time-based interpolator
     * on its x value (y stays 0). MSG_AFTER_CLEANUP sets up the first phase, MSG_TO_ZERO moves
     * down to 0, and MSG_FROM_ZERO moves up to the new usage. arg1 and arg2 carry the start and
     * target values from one tick to the next.
     */
    protected class PhoneCareHandler extends Handler {

        private Scroller mScroller;

        public PhoneCareHandler() {
            mScroller = new Scroller(getContext());
        }

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
            int fromValue = msg.arg1;
            int toValue = msg.arg2;
            int availableMb;
            int curr;

            switch (msg.what) {
                case MSG_AFTER_CLEANUP:
                    // The target is worked out here, after the 100 ms delay, so it reflects memory
                    // freed by the cleanup.
                    availableMb = SmartPhoneCareUtil.getAvailableMemoryInfoInMB(getContext());
                    int used = mCircleMemory.getMax() - availableMb;
                    toValue = used;

                    // 뷰 비활성화
                    mButtonMemory.setClickable(false);
                    mButtonMemoryLayout.setClickable(false);

                    // Any scroll still running is stopped first, so a new animation always starts
                    // from a clean state.
                    mScroller.forceFinished(true);
                    // A negative dx moves from the old progress to 0 over 700 ms, for example from
                    // 1800 with dx -1800.
                    mScroller.startScroll(fromValue, 0, -fromValue, 0, 700);

                    this.sendMessageDelayed(obtainMessage(MSG_TO_ZERO, fromValue, toValue), 15);

                    break;
                case MSG_TO_ZERO:
                    // computeScrollOffset advances the interpolated position to the current time
                    // before getCurrX reads it.
                    mScroller.computeScrollOffset();
                    curr = mScroller.getCurrX();
                    mCircleMemory.setProgress(curr);
                    mCircleMemory.setText(String.format("%d%%", (int) mCircleMemory.getPercent()));
                    setProgressText();

                    // Reaching 0 ends the down phase even if the scroller time has not run out.
                    if (mScroller.isFinished() || curr == 0) {
                        // 다음 애니메이션 보여야 함
                        mScroller.forceFinished(true);

                        // The second phase runs from 0 up to the target over 700 ms, and the ring
                        // color is switched to the target ratio at once.
                        mScroller.startScroll(0, 0, toValue, 0, 700);
                        setCircleMemoryColorSetting((float) toValue / mCircleMemory.getMax());
                        this.sendMessageDelayed(obtainMessage(MSG_FROM_ZERO, fromValue, toValue), 15);
                    } else {
                        // Each tick posts itself again with the same what and arguments, 15 ms
                        // apart, until the phase ends.
                        this.sendMessageDelayed(obtainMessage(what, fromValue, toValue), 15);
                    }

                    break;

                case MSG_FROM_ZERO:
                    mScroller.computeScrollOffset();
                    curr = mScroller.getCurrX();
                    mCircleMemory.setProgress(curr);
                    mCircleMemory.setText(String.format("%d%%", (int) mCircleMemory.getPercent()));
                    setProgressText();
                    if (mScroller.isFinished() || curr == 0) {
                        mScroller.forceFinished(true);

                        // 뷰 활성화
                        mButtonMemory.setClickable(true);
                        mButtonMemoryLayout.setClickable(true);
                        // This is the only place that stops the refresh spin and re-enables the
                        // memory controls after a cleanup.
                        refreshingLoadImage(false);

                        // The label is rebuilt from the ring's final percent.
                        float value = mCircleMemory.getPercent();

                        mMemoryLabel.setText(setTextConvertMemroySpanable(value, (int) (mCircleMemory.getPercent()), getDescriptionLabel(value)));
                    } else {
                        this.sendMessageDelayed(obtainMessage(what, fromValue, toValue), 15);
                    }
                    break;
            }
        }
    }
}
