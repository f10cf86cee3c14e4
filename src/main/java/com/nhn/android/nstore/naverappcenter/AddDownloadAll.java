/*
 * Background task that queues a list of apps for download and records them locally; subclasses
 * supply the hooks it calls. On the worker thread it first calls updateFileSize. For a non-empty
 * list it then marks downloading as started, hands titles and product IDs to the download manager,
 * and, in one database transaction, sets each app's install status and adds it to the downloading
 * list. onPostExecute then calls refreshCursor on the UI thread.
 */
package com.nhn.android.nstore.naverappcenter;

import android.os.AsyncTask;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;

import java.util.ArrayList;
import java.util.List;

abstract class AddDownloadAll extends AsyncTask<List<AppKey>, Void, List<AppKey>> {

    private static final String TAG = "appstore/AddDownloadAll";

    public AddDownloadAll() {
    }

    /**
     * 전달받은 앱 목록 전체를 다운로드 목록에 추가한다.
     */
    @Override
    protected List<AppKey> doInBackground(List<AppKey>... params) {
        // Only the first list passed to execute is used; any further lists are ignored.
        List<AppKey> appKeyList = params[0];

        updateFileSize();
        addDownloadAll(appKeyList);

        NLogger.i(TAG, "end add");

        return appKeyList;
    }

    @Override
    protected void onPostExecute(List<AppKey> result) {

        refreshCursor();
        super.onPostExecute(result);
    }

    private void addDownloadAll(List<AppKey> appKeyList) {
        // A null or empty list skips all queuing, but updateFileSize has already run and
        // refreshCursor still runs afterwards.
        if (appKeyList == null || appKeyList.size() == 0)
            return;
        setDownloadStarted(true);
        addAll(appKeyList);
        updateAllPkgInstallStatus(appKeyList);
        NLogger.i(TAG, "end local db update");
    }

    private void updateAllPkgInstallStatus(List<AppKey> appKeyList) {
        // The status writes are grouped in one database transaction, and the finally block always
        // tries to end it.
        DbManager.getInstance().getDB().beginTransaction();

        for (AppKey appKey : appKeyList) {
            StorePackageManager.getInstance().setPkgInstallStatus(appKey, 5);
            getDownloadingList().add(appKey.mOriginalProductId);
        }

        try {
            DbManager.getInstance().getDB().setTransactionSuccessful();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        finally {
            if (DbManager.getInstance().getDB() != null) {
                DbManager.getInstance().getDB().endTransaction();
            }
        }
    }

    private void addAll(List<AppKey> appKeyList) {
        List<String> titleList = new ArrayList<String>();
        List<String> originalProductIdList = new ArrayList<String>();
        // Keys that are null or have no stored title are skipped. A title and its product ID are
        // added together, so both lists stay index-aligned for addDownloadAll.
        for (AppKey appKey : appKeyList) {
            if (appKey == null) {
                NLogger.i(TAG, "appKey is null");
                continue;
            }
            NLogger.i(TAG, appKey.getPrimaryCondition());
            String title = StorePackageManager.getInstance().getTitleByKey(appKey);
            if (title != null){
                titleList.add(title);
                originalProductIdList.add(appKey.mOriginalProductId);
            }
        }
        NLogger.i(TAG, "start addAll");
        getDownloadItemManagerInterface().addDownloadAll(originalProductIdList, titleList);
        NLogger.i(TAG, "end addAll");
    }

    abstract void refreshCursor();

    abstract void updateFileSize();

    abstract ArrayList<String> getDownloadingList();

    abstract void setDownloadStarted(boolean b);

    abstract DownloadItemManagerInterface getDownloadItemManagerInterface();
}
