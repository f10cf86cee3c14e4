/*
 * Shows, at most once per installed app version, a dialog offering home-screen shortcuts for
 * backup and the app manager, then hands off to an app recommendation screen.
 * showAddShortcutDialog compares the version stored under KEY_APP_VERSION_POPUP with the installed
 * one: on a match it goes straight to the recommendation step, otherwise it stores the new version
 * and shows ShortcutDialog. Inside the dialog, ShortcutDialogAdapter keeps the list of checked
 * shortcuts that the confirm button installs through ShortcutCreator. The confirm button, the
 * cancel button and cancelling the dialog each end in showAppRecommendationPopup, which starts the
 * recommendation activity only when its own stored version is missing or differs from the build
 * version.
 */
package com.nhn.android.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.AppBuild;
import com.nhn.android.appstore.event.AppstoreEventPopupActivity;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.common.ShortcutCreator;
import com.nhn.android.nstore.main.model.ShortcutData;
import com.nhn.android.nstore.main.view.AppRecommendationPopupActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.NClicks;

import java.util.ArrayList;
import java.util.List;

public class AddShortcutDialog {
    /**
     * Holds the most recently created dialog; each call that does not match the stored version
     * replaces it with a new instance.
     */
    private static Dialog mDialog;
    /**
     * These display names also serve as keys in onCheckedChanged to pick the click-stat code.
     */
    public static final String BACK_UP = "앱 백업";
    public static final String APP_MANAGER = "앱 관리자";
    private static final String KEY_APP_VERSION_POPUP = "keyAppVersionShortcutDialog";
    private static final String KEY_APP_VERSION_RECOMMEND_POPUP = "keyAppVersionRecommendationPopUp";

    public static void showAddShortcutDialog(Context context) {
        // 단축 아이콘 팝업을 앱 버전당 한번만 보이도록 마지막으로 보여준 app 버전을 저장한다.
        String preVer = StorePreferenceManager.getStringValue(KEY_APP_VERSION_POPUP, null);
        String curVer = AppCheckUtil.getInstalledVersion(context.getPackageName(), context);

        // A null stored or current version never counts as a match, so the dialog is shown on
        // first run or when the installed version cannot be read.
        if( preVer != null && curVer != null && curVer.equals(preVer) ) {
            showAppRecommendationPopup(context);
        } else {
            // The version is stored before showing, so if show throws, the exception is ignored
            // and the dialog is not offered again for this version.
            StorePreferenceManager.setStringValue(KEY_APP_VERSION_POPUP, curVer);
            mDialog = new ShortcutDialog(context);
            if( mDialog != null && !mDialog.isShowing() ) {
                try {
                    mDialog.show();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * The AppstoreEventPopupActivity is finished before the version check, so that screen closes
     * even when no recommendation is started.
     */
    private static void showAppRecommendationPopup(Context context) {
        // EventPopupActivity에서 호출된 경우 함께 종료되도록 한다.
        if (context instanceof AppstoreEventPopupActivity) {
            ((AppstoreEventPopupActivity)context).finish();
        }

        String preVer = StorePreferenceManager.getStringValue(KEY_APP_VERSION_RECOMMEND_POPUP, null);
        // This compares against AppBuild's version name, not the installed-package version used by
        // showAddShortcutDialog; the stored value is only read here, and the activity starts
        // whenever either value is null or the two differ.
        String curVer = AppBuild.getInstance().getVersionName();
        if ((preVer == null || curVer == null) || !curVer.equals(preVer)) {
            // 앱 버전당 한번만 추천 팝업 표시
            Intent intent = new Intent(context, AppRecommendationPopupActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an AppRecommendationPopupActivity already in the task
            // is brought forward and activities above it are cleared, instead of stacking a second
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Builds a new list on each call, and the adapter also uses it as its mutable selection, so
     * changes never carry over between dialogs. The names must stay equal to BACK_UP and
     * APP_MANAGER for the click stats, and the intent-scheme URI strings are passed to
     * ShortcutCreator unchanged.
     */
    private static List<ShortcutData> getShortcutData() {
        List<ShortcutData> shortcutList = new ArrayList<ShortcutData>();
        shortcutList.add(new ShortcutData(R.drawable.shortcut_backup, BACK_UP,
                "intent://backup?action=start&version=13#Intent;scheme=appstore;action=android.intent.action.VIEW;package=com.nhn.android.appstore;end")
        );
        shortcutList.add(new ShortcutData(R.drawable.shortcut_appmanager, APP_MANAGER,
                "intent://smartcare?action=totalapp&version=14#Intent;scheme=appstore;action=android.intent.action.VIEW;package=com.nhn.android.appstore;end")
        );
        return shortcutList;
    }

    public static class ShortcutDialog extends Dialog {
        private Context mContext;
        private TextView mConfirm;
        private TextView mCancel;
        private ListView mShortcutList;
        /**
         * Both buttons dismiss first and then run the recommendation step; dismiss does not fire
         * the OnCancelListener set in onCreate, so that step runs once per close.
         */
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add_shortcut_popup_confirm :
                        // getChecked returns the adapter's live selection, already updated by
                        // every checkbox toggle.
                        ShortcutDialogAdapter adapter = (ShortcutDialogAdapter)mShortcutList.getAdapter();
                        List<ShortcutData> addList = adapter.getChecked();
                        for (ShortcutData data : addList) {
                            ShortcutCreator.installShortcut(
                                    mContext,
                                    data.name,
                                    data.iconResourceId,
                                    data.intentUri
                            );
                        }
                        dismiss();
                        if (mContext != null) {
                            showAppRecommendationPopup(mContext);
                        }
                        NClicks.send("ico.add");
                        break;
                    case R.id.add_shortcut_popup_cancel :
                        dismiss();
                        if (mContext != null) {
                            showAppRecommendationPopup(mContext);
                        }
                        NClicks.send("ico.cancel");
                        break;
                }
            }
        };

        private class ShortcutDialogAdapter extends BaseAdapter implements CheckBox.OnCheckedChangeListener  {

            private Context mContext;
            /**
             * Fixed array of the shortcuts, indexed by list position; the selection list below
             * starts as the very list passed in.
             */
            private ShortcutData[] mShortcuts;
            // 처음에는 모든 단축 아이콘이 선택된 상태로 시작한다.
            private List<ShortcutData> mSelectedItems;


            public ShortcutDialogAdapter(Context context, List<ShortcutData> shortcutList) {
                mContext = context;
                mShortcuts = shortcutList.toArray(new ShortcutData[0]);
                // Sharing the caller's list instead of copying it is how every shortcut starts out
                // selected; since getShortcutData builds a fresh list, this never affects another
                // dialog.
                mSelectedItems = shortcutList;
            }

            @Override
            public int getCount() {
                return (mShortcuts != null) ? mShortcuts.length : 0;
            }

            @Override
            public Object getItem(int position) {
                return (mShortcuts != null && position >= 0 && position < mShortcuts.length) ? mShortcuts[position] : null;
            }

            @Override
            public long getItemId(int position) {
                // Ids come from the item's hashCode, and out-of-range positions get 0.
                return (mShortcuts != null && position >= 0 && position < mShortcuts.length)  ? mShortcuts[position].hashCode() : 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The check listener is attached only when a row is inflated; recycled rows keep
                // it, and the shortcut a row belongs to is read from its tag rather than from a
                // captured position.
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.add_shortcut_dialog_item_layout, null);
                    convertView.setTag(mShortcuts[position]);
                    CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.add_shortcut_dialog_check);
                    checkBox.setOnCheckedChangeListener(this);
                }

                TextView textView = (TextView)convertView.findViewById(R.id.add_shortcut_dialog_name);
                ImageView imageView = (ImageView)convertView.findViewById(R.id.add_shortcut_dialog_icon);
                textView.setText(mShortcuts[position].name);
                imageView.setImageResource(mShortcuts[position].iconResourceId);
                int padding = ScreenInfo.dp2px(10.0f);
                convertView.setPadding(0, padding, 0, padding);
                // The tag is reset on every bind because a reused row may now show a different
                // position, and onCheckedChanged reads the tag to know which shortcut the checkbox
                // belongs to.
                convertView.setTag(mShortcuts[position]);
                // Tapping anywhere on the row toggles the checkbox, which calls onCheckedChanged,
                // so row taps and box taps update the selection the same way.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox)v.findViewById(R.id.add_shortcut_dialog_check);
                        checkBox.toggle();
                    }
                });
                return convertView;
            }

            public List<ShortcutData> getChecked() {
                return mSelectedItems;
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Assumes the checkbox's direct parent is the row root that carries the
                // ShortcutData tag.
                View itemView = (View)compoundButton.getParent();
                ShortcutData data = (ShortcutData)itemView.getTag();
                if (checked) {
                    // Checking adds the item to the selection; unchecking removes the first equal
                    // entry. For example, unchecking backup leaves only the app manager to be
                    // installed on confirm.
                    mSelectedItems.add(data);
                    if (BACK_UP.equals(data.name)) {
                        // 백업 항목이 체크된 경우
                        NClicks.send("ico.buon");
                    } else if (APP_MANAGER.equals(data.name)) {
                        // 앱 관리자 항목이 체크된 경우
                        NClicks.send("ico.mngon");
                    }
                } else {
                    mSelectedItems.remove(data);
                    if (BACK_UP.equals(data.name)) {
                        // 백업 항목이 해제된 경우
                        NClicks.send("ico.buoff");
                    } else if (APP_MANAGER.equals(data.name)) {
                        // 앱 관리자 항목이 해제된 경우
                        NClicks.send("ico.mngoff");
                    }
                }
            }
        }

        public ShortcutDialog(Context context) {
            // The translucent no-title theme leaves the look of the dialog to the custom layout
            // and the dim setting in onCreate.
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Dims whatever lies behind the dialog to 80% through a new LayoutParams applied to
            // the window.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.80f;
            getWindow().setAttributes(lp);

            setContentView(R.layout.add_shortcut_dialog_layout);
            mConfirm = (TextView)findViewById(R.id.add_shortcut_popup_confirm);
            mCancel = (TextView)findViewById(R.id.add_shortcut_popup_cancel);
            mShortcutList = (ListView)findViewById(R.id.add_shortcut_popup_list);

            // Each dialog gets its own shortcut list, so the selection starts full every time the
            // dialog is created.
            mShortcutList.setAdapter(new ShortcutDialogAdapter(mContext, getShortcutData()));
            mShortcutList.setDivider(new ColorDrawable(0xffebebeb));
            mShortcutList.setDividerHeight(ScreenInfo.dp2px(1.0f));

            mConfirm.setOnClickListener(mOnClickListener);
            mCancel.setOnClickListener(mOnClickListener);

            // Cancelling, for example with the back key, takes the same exit as the cancel button:
            // the recommendation step plus the ico.cancel stat.
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mContext != null) {
                        showAppRecommendationPopup(mContext);
                    }

                    NClicks.send("ico.cancel");
                }
            });
        }
    }
}
