/*
 * Backs a list of deleted apps with a cursor from DeletedAppTableManager, showing a title, icon
 * and install button per row. Every load queries in the current sort order, swaps in the new
 * cursor and starts a background task that deletes rows whose package is installed again. If any
 * rows were removed, the task re-queries and passes their package names to an optional listener.
 * mAdjustAsyncTask holds the current task, and a newer task cancels the older one. finish() sets
 * mIsFinishing so pending tasks stop touching the adapter.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.main.myphonemanager.DeletedAppTableManager.DeletedAppSortOrder;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;

import java.util.ArrayList;
import java.util.List;

public class DeletedAppListAdapter extends CursorAdapter {

    DeletedAppTableManager mDbManager = null;
    DeletedAppTableManager.DeletedAppSortOrder mSortOrder = null;

    /**
     * Column positions are looked up once from the first non-null cursor and reused for every
     * later cursor, since all queries read the same table.
     */
    int mTitleIndex = -1;
    int mPackageNameIndex = -1;
    int mIconIndex = -1;

    View.OnClickListener mInstallListener = null;

    public interface OnDataChangedListener {
        void onChanged(List<String> reinstalledlist);
    }

    Handler mHandler = new Handler();
    AdjustAsyncTask mAdjustAsyncTask = null;
    boolean mIsFinishing = false;

    /**
     * Starts with no cursor; loadData installs the first one and its column indices, so the
     * initIndex call after it changes nothing once they are set.
     */
    public DeletedAppListAdapter(Context context, DeletedAppTableManager deletedAppTableManager,
            View.OnClickListener listener) {
        super(context, null);
        mDbManager = deletedAppTableManager;

        mInstallListener = listener;

        mSortOrder = DeletedAppSortOrder.DeletedOrder;

        loadData();

        initIndex(getCursor());
    }

    private void initIndex(Cursor cursor) {
        if (cursor != null && (mTitleIndex == -1 || mPackageNameIndex == -1 || mIconIndex == -1)) {
            mTitleIndex = cursor.getColumnIndex("title");
            mPackageNameIndex = cursor.getColumnIndex("packageName");
            mIconIndex = cursor.getColumnIndex("icon");
        }
    }

    /**
     * The package name tag on the install button lets the one shared listener tell which row was
     * clicked. The icon blob is decoded on each bind, and a null blob leaves the row without an
     * icon.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        String title = cursor.getString(mTitleIndex);
        TextView tv = (TextView) view.findViewById(R.id.app_name);
        tv.setText(title);
        
        String packageName =  cursor.getString(mPackageNameIndex);

        Button installButton = (Button) view.findViewById(R.id.installButton);
        installButton.setTag(packageName);
        installButton.setOnClickListener(mInstallListener);

        byte[] array = cursor.getBlob(mIconIndex);
        Bitmap bm = array != null ? BitmapFactory.decodeByteArray(array, 0, array.length) : null;

        ImageView imageView = (ImageView) view.findViewById(R.id.app_icon);
        imageView.setImageBitmap(bm);
    }

    @Override
    public View newView(Context context, Cursor arg1, ViewGroup arg2) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.appmngr_list_item_deleted, null);
    }

    /**
     * Any running task is cancelled before the cursor is swapped so its stale result is not
     * applied; changeCursor closes the previous cursor.
     */
    private void loadData() {
        if (mAdjustAsyncTask != null) {
            mAdjustAsyncTask.cancel(true);
            mAdjustAsyncTask = null;
        }

        Cursor cursor = mDbManager.getCursor(mSortOrder);
        initIndex(cursor);
        changeCursor(cursor);

        adjustDataAsync(null);
    }

    /**
     * Returns false without reloading when order is null or already in use, for example
     * sort(DeletedOrder) right after construction; otherwise it reloads and returns true.
     */
    public boolean sort(DeletedAppSortOrder order) {
        if (order == null || mSortOrder == order) {
            return false;
        }

        mSortOrder = order;
        loadData();
        return true;
    }

    public void refresh() {
        if (mSortOrder == null) {
            mSortOrder = DeletedAppSortOrder.DeletedOrder;
        }

        loadData();
    }

    /**
     * The older task is cancelled, but the field is then pointed at the new task, so the old
     * task's onCancelled leaves the field alone.
     */
    public void adjustDataAsync(OnDataChangedListener listener) {
        if (mAdjustAsyncTask != null) { // adjust 작업이 이미 진행중이면, 취소 처리를 해준다.
            mAdjustAsyncTask.cancel(true);
        }

        mAdjustAsyncTask = new AdjustAsyncTask(listener);
        mAdjustAsyncTask.execute();
    }

    public void clearList() {
        if (mDbManager != null) {
            mDbManager.dropTable();
            refresh();
        }
    }

    /**
     * The flag is set before cancelling, so a task already past its checks still drops its result
     * in onPostExecute.
     */
    public void finish() {
        mIsFinishing = true;

        if (mAdjustAsyncTask != null) {
            mAdjustAsyncTask.cancel(true);
            mAdjustAsyncTask = null;
        }
    }

    public class AdjustAsyncTask extends AsyncTask<Void, Void, List<String>> {
        private OnDataChangedListener mDataChangedListener = null;

        public AdjustAsyncTask(OnDataChangedListener listener) {
            mDataChangedListener = listener;
        }

        /**
         * Queries a separate cursor from the one on screen and closes it in finally. It returns
         * null when finishing, when the query gives no cursor or no rows, or when nothing changed.
         */
        @Override
        protected List<String> doInBackground(Void... params) {
            if (mIsFinishing || mHandler == null || mDbManager == null) {
                return null;
            }

            if (mSortOrder == null) {
                mSortOrder = DeletedAppSortOrder.DeletedOrder;
            }

            Cursor cursor = mDbManager.getCursor(mSortOrder);

            if (cursor != null) {
                try {
                    return adjustData(cursor);
                } finally {
                    cursor.close();
                }
            }

            return null;
        }

        /**
         * Only a non-null result, meaning at least one row was deleted, triggers a re-query.
         * Example: with rows A, B and C where B is installed again, the result is [B], the list
         * then shows A and C, and the listener receives [B].
         */
        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);

            if (mIsFinishing) {
                return;
            }

            if (result != null) {
                if (mSortOrder == null) {
                    mSortOrder = DeletedAppSortOrder.DeletedOrder;
                }

                changeCursor(mDbManager.getCursor(mSortOrder));

                if (mDataChangedListener != null) {
                    mDataChangedListener.onChanged(result);
                }
            }
        }

        /**
         * The field is cleared only while this task is still the current one, so a cancelled older
         * task never drops a newer task's reference.
         */
        @Override
        protected void onCancelled(List<String> result) {
            if (mAdjustAsyncTask == this) {
                mAdjustAsyncTask = null;
            }
        }

        /**
         * Names are gathered in one pass and deleted afterwards, so the table is not changed while
         * its cursor is being walked. An IllegalStateException yields null, though deletions made
         * before it stay in the table.
         */
        private List<String> adjustData(Cursor cursor) {
            // 삭제된 어플리케이션 목록 중 이미 재설치된 목록 제거
            if (cursor != null && cursor.getCount() > 0 && mContext != null && mDbManager != null) {

                if (mPackageNameIndex == -1) {
                    initIndex(cursor);
                }

                List<String> reinstalledlist = null;
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String pcName = cursor.getString(mPackageNameIndex);
                            if (SmartPhoneCareUtil.getPackageInfo(mContext, pcName) != null) { // 이미 재설치된 패키지
                                if (reinstalledlist == null) {
                                    reinstalledlist = new ArrayList<String>();
                                }

                                reinstalledlist.add(pcName);
                            }
                        } while (cursor.moveToNext());
                    }

                    if (reinstalledlist != null) {
                        for (int i = 0; i < reinstalledlist.size(); ++i) {
                            mDbManager.delete(reinstalledlist.get(i));
                        }
                    }
                } catch (IllegalStateException e) {
                    reinstalledlist = null;
                }

                return reinstalledlist;
            }

            return null;
        }
    }
}
