/*
 * Requests an app list from a remote JSON endpoint and stores each returned entry in the main
 * local table. requestNaverAppList sets up filters for the top-level code and message nodes and
 * for the per-entry nodes under /result, builds the URL, and then calls open. During parsing,
 * onStartParse begins a database transaction, and updateRow renames each row's fields, adds
 * install state from the package manager and upserts the row. onEndParse then marks the
 * transaction successful and ends it. isResultSuccess reads the parsed code node, so it is only
 * meaningful after parsing.
 */
package com.nhn.android.nstore.naverappcenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.DevCenterBaseDataConnector;
import com.nhn.android.nstore.main.view.ServiceTypeCode;

public class NaverAppListConnector extends DevCenterBaseDataConnector {
    /**
     * The host comes from app config, with a built-in default when the key is absent.
     */
    private static final String REQUEST_URL = AppstoreAppConfig.getInstance().getValue("apigw-host",
            "http://apis.naver.com");
    /**
     * These are the fields collected for each entry under /result; updateRow renames several of
     * them before the row is stored.
     */
    private static final String[] NODES = new String[] { "appId", "appVerCd", "appNm", "pkgNm", "appThmnlImgUrl",
            "verNm", "modYmdt", "fileSize", "appPrc", "appDigest", "appType", };

    NaverAppListConnector() {
        // The table must exist before updateRow inserts into it.
        NStoreBaseDataConnector.createTable();
        mMethod = 0;
    }

    public boolean requestNaverAppList(JSONDataConnectorListener handler) {
        String[] JNODES = new String[] {
                "code",
                "message",
        };

        // The code and message values end up in mJNodeList, which isResultSuccess scans.
        setNodeFilters(JNODES);

        setJPathNodeList("/result", NODES);

        mRequestURL = REQUEST_URL + "/appStoreApp/appStore/getAppListByNaver.json";

        return open(handler);
    }

    @Override
    public boolean open(JSONDataConnectorListener handler) {
        boolean result = super.open(handler);
        AppCoreService.getInstance().registerToMsgWnd(this, handler);
        return result;
    }

    @Override
    protected boolean updateRow(DbRow row, DbRow subRow) {
        row.replaceName("appId", "originalProductId");
        row.replaceName("appVerCd", "appVersionCode");
        row.replaceName("appNm", "productName");
        row.replaceName("pkgNm", "pkgName");
        row.replaceName("appThmnlImgUrl", "thumbUrl");
        row.replaceName("modYmdt", "lasUpdateDate");
        row.replaceName("appPrc", "purchasedPrice");
        // Returns -1 when the package is not installed, for example a listed app absent from the
        // device.
        int insverCode = getVersionCode(row.getValue("pkgName"));
        row.add("insverCode", insverCode);
        // The tabs are built as soon as the answer is parsed, before updateStatuses has run, so a
        // new row carries its package state (1 installed, 3 not) from here.
        row.add("pkgStatus", insverCode == -1 ? 3 : 1);
        row.add("serviceStatusCode", ServiceTypeCode.SERVICE.code);
        row.add("isNaverApp", 1);

        // The upsert is keyed on originalProductId, so a repeated id updates the existing row. It
        // must come after the renames, because the key is read under the new name.
        DbManager.getInstance()
                .insertOrUpdate(NStoreBaseDataConnector.MAIN_TABLE, row,
                        AppKey.makePrimaryCondition(row.getValue("originalProductId")));

        return super.updateRow(row, subRow);
    }

    private int getVersionCode(String pkgName) {
        PackageInfo pkgInfo;
        int versionCode = -1;
        try {
            pkgInfo = AppContextHolder.get().getPackageManager().getPackageInfo(pkgName, 0);

            versionCode = pkgInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    @Override
    protected boolean updateNode(NameValuePair pair) {
        return super.updateNode(pair);
    }

    @Override
    public void onResult(int resultCode, Object param) {
        super.onResult(resultCode, param);
    }

    public boolean isResultSuccess() {
        for (NameValuePair pair : mJNodeList) {
            if (pair.mName.equals("code")) {
                // Only an exact "0" counts as success, so "1" or a missing code node gives false.
                return "0".equals(pair.mValue);
            }
        }
        return false;
    }

    @Override
    public void onStartParse() {
        // One transaction spans every row upsert made while parsing.
        DbManager.getInstance().getDB().beginTransaction();
        super.onStartParse();
    }

    @Override
    public void onEndParse() {
        try {
            DbManager.getInstance().getDB().setTransactionSuccessful();
        } finally {
            // Placed in finally so the transaction is ended even if marking it successful throws.
            DbManager.getInstance().getDB().endTransaction();
        }
        super.onEndParse();
    }
}
