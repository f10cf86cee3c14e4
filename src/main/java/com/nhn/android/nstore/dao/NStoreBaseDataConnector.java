/*
 * Gives an HTTP JSON connector base and a set of static helpers over one SQLite table of store
 * apps, where each row holds one product's purchase, download, install and version data and is
 * keyed by originalProductId. The instance side creates the table and captures the login id and
 * cookie when it is constructed, passes the request URL through AppStoreMACManager before the base
 * class opens the request, and records the response's code and message nodes. The static side
 * builds WHERE clauses from status codes, price flags and purchase-date periods, then reads or
 * updates rows through DbManager's shared database. Methods that return a Cursor hand it to the
 * caller, who must close it; most other readers close their own cursor and return a sentinel such
 * as -1, null or "" when no row matches.
 */
package com.nhn.android.nstore.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.nhn.android.appstore.common.security.AppStoreMACManager;
import com.nhn.android.appstore.common.util.AppstoreSimpleDateUtils;
import com.nhn.android.appstore.common.util.StringUtils;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.main.view.ServiceTypeCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class NStoreBaseDataConnector extends HttpJsonDataConnector {
    private final static String TAG = "NStoreBaseDataConnector";

    /**
     * Name of the integer column declared first in createColumns.
     */
    public static final String ID = "_id";

    // 설치/다운로드 상태의 앱들 구분을위한 상태값 LIST 화면등에 그려줄때 공통으로 사용할 LIST 아님!!
    private static final String PURCHASED_LIST_WITH_INSTALLING_CONDITION = " OR (installStatus > 3  AND installStatus < 9)";

    /**
     * Appended with AND inside the period clause built by getPeriodConditionWithInstallStatus, so
     * it keeps only rows whose installStatus lies outside 4..8. For a period clause P the result
     * reads "(P AND (installStatus <= 3 OR installStatus >= 9))".
     */
    private static String ONLY_PURCHASED_LIST_CONDITION = " AND (installStatus <= 3 OR installStatus >= 9)";

    /**
     * Read from AppstoreAppConfig once, when the class is initialised, and falls back to the
     * built-in default when the key has no value.
     */
    public static String API_HOST = AppstoreAppConfig.getInstance().getValue("nstore-api",
            "http://apis.appstore.example/appStoreApp/nstore");

    /**
     * The table every query and update in this class targets; its name comes from configuration
     * with a fallback. It is static and not final, so reassigning it redirects all later calls.
     */
    public static String MAIN_TABLE = AppstoreAppConfig.getInstance().getValue("table.name.applist", "AppList_TBL1_33");

    /**
     * Rows whose released version code is above the installed one and whose pkgStatus is 1; the
     * format call yields "pkgStatus=1". getUpdateList, getUpdatableList and
     * getDownloadPausedListAtUpdate all reuse this clause.
     */
    private static String updateCondition = "(appVersionCode>insverCode AND "
                + (String.format("pkgStatus=%d", 1)) + ")";

    /**
     * Filled from the "code" node by updateNode and stays "0" until such a node arrives; getCode
     * turns it into an int.
     */
    public String mCode = "0"; // 결과 코드
    /**
     * Filled from the "message" node by updateNode.
     */
    public String mMessage = "";

    /**
     * Login id taken once in the constructor; it does not follow later logins or logouts.
     */
    public String mUserId = "";

    /**
     * Makes sure the table exists before any instance work, then copies the current login id and
     * cookie; mCookie is a field of the base class.
     */
    public NStoreBaseDataConnector() {
        super();

        createTable();

        mUserId = LoginManager.getInstance().getNaverId();
        mCookie = LoginManager.getInstance().getCookie();
    }

    /**
     * Maps each column name to its SQL type declaration for DbManager.createTable. getColumnNames
     * reads the same map, so a column added here also appears in every full-row select.
     */
    public static ContentValues createColumns() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, "INTEGER");
        contentValues.put("installStatus", "INTEGER"); // 설치 상태
        contentValues.put("pkgStatus", "INTEGER"); // 패키지 상태
        contentValues.put("downloadId", "STRING"); 
        contentValues.put("serviceStatusCode", "INTEGER");
        contentValues.put("pkgName", "STRING");
        contentValues.put("productNo", "STRING");
        // Declared as the primary key, so the table holds at most one row per original product id;
        // most lookups here match on it.
        contentValues.put("originalProductId", "STRING PRIMARY KEY "); 
        contentValues.put("purchaseDate", "TEXT");
        contentValues.put("lasUpdateDate", "TEXT");
        contentValues.put("thumbUrl", "STRING"); 
        contentValues.put("productName", "STRING"); 
        contentValues.put("appDeveloperName", "STRING"); 
        contentValues.put("purchasedPrice", "STRING"); 
        contentValues.put("productTypeCode", "STRING"); 
        contentValues.put("appType", "STRING"); 
        contentValues.put("appRepresentImageUrl", "STRING"); 
        contentValues.put("appVideoThumbnailUrl", "STRING"); 
        contentValues.put("appVideoUrl", "STRING");  
        contentValues.put("appVersionName", "STRING"); 
        contentValues.put("appVersionCode", "STRING"); 
        contentValues.put("fileSize", "INTEGER"); 
        contentValues.put("fileName", "STRING"); 
        contentValues.put("insverCode", "INTEGER");
        contentValues.put("verNm", "STRING");
        contentValues.put("installStartTime", "TEXT");
        contentValues.put("categoryAppListUrl", "STRING");
        contentValues.put("appDigest", "INTEGER");
        contentValues.put("ageGrade", "STRING");
        contentValues.put("otherPkgName", "STRING"); // 기존에 존재하는 패키지명
        contentValues.put("isNaverApp", "INTEGER DEFAULT 0");
        contentValues.put("isPurchasedApp", "INTEGER DEFAULT 0");
        // Defaults to -1, the same value getDownloadAppVersionCode returns when no row matches, so
        // a missing row and a never-set value read alike.
        contentValues.put("downloadVersionCode", "INTEGER DEFAULT -1"); // 다운로드 받은 App의 버전
        contentValues.put("downloadStartTime", "TEXT"); // 다운로드 시작한 시간
        contentValues.put("progress", "INTEGER"); // 다운로드 진행률
        return contentValues;
    }

    /**
     * Delegates to DbManager with the column map and returns true whatever DbManager did; it runs
     * each time a connector is constructed.
     */
    public static boolean createTable() {
        DbManager.getInstance().createTable(MAIN_TABLE, createColumns());
        return true;
    }

    /**
     * Turns the value into an SQL string literal for WHERE clauses built by concatenation.
     * String.valueOf makes a null value the text "null", and sqlEscapeString wraps the text in
     * single quotes and doubles any quote inside it, so O'Neil becomes 'O''Neil'.
     */
    private static String quoteLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Replaces mRequestURL with its encrypted form and only then opens the request through the
     * base class. If encryption throws, it returns false and nothing is opened. The field is
     * overwritten, so mRequestURL must be set again before each call.
     */
    @Override
    public boolean open(JSONDataConnectorListener handler) {
        try {
        	mRequestURL = AppStoreMACManager.getEncryptUrl(mRequestURL);
        }
        catch (Exception e) {
        	e.printStackTrace();
        	return false;
        }

        return super.open(handler);
    }

    /**
     * Builds the projection for full-row queries from the keys of createColumns. The order comes
     * from how ContentValues iterates its entries, not from the order of the put calls, so callers
     * should find columns with getColumnIndex rather than by position.
     */
    public static String[] getColumnNames() {
        ContentValues contetValues = createColumns();

        Set<Map.Entry<String, Object>> columns = contetValues.valueSet();

        String[] columnNames = new String[contetValues.size()];

        int i = 0;

        for (Map.Entry<String, Object> column : columns) {
            columnNames[i] = column.getKey();
            i++;
        }

        return columnNames;
    }

    /**
     * Looks the product up through AppKey.makePrimaryCondition and returns the first row's
     * fileSize as text. It returns null when there is no cursor or no row, and it closes the
     * cursor in both cases.
     */
    public static String getFileSize(String productId) {
        String result = null;

        String[] columns = new String[] {
            "fileSize"
        };

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, columns, AppKey.makePrimaryCondition(productId));

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(0);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }
    
    /**
     * Matches on originalProductId through a bound argument, so the id needs no escaping. It
     * returns true only when at least one row changed; any exception is logged and gives false.
     */
    public static boolean updateFileSize(String productId, String size) {
    	boolean result = false;
    	
    	try {
    		ContentValues values = new ContentValues();
    		values.put("fileSize", size);
    		
    		SQLiteDatabase db = DbManager.getInstance().getDB();
    		
    		int count = db.update(MAIN_TABLE, values, "originalProductId=?", new String[] { productId });
    		
    		if (count > 0) {
    			result = true;
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return result;
    }
    
    /**
     * Returns rows in service state that either pass updateCondition or carry an otherPkgName with
     * pkgStatus 3. The WHERE clause reads "serviceStatusCode=<code> AND
     * ((appVersionCode>insverCode AND pkgStatus=1) OR (otherPkgName!= '' AND pkgStatus=3))".
     * Sorting by pkgStatus DESC puts the pkgStatus 3 rows first, each group newest lasUpdateDate
     * first. An exception leaves the result null; the caller closes the cursor.
     */
    public static Cursor getUpdateList() {

        String[] columnNames = getColumnNames();

        Cursor cursor = null;

        String otherAppUpdateCondition = "(otherPkgName!= ''"
                + " AND " + String.format("pkgStatus=%d", 3)
                + ")";

        try {
            cursor = DbManager.getInstance().selectByOrder(
                          MAIN_TABLE, columnNames,
                          "serviceStatusCode=" + ServiceTypeCode.SERVICE.code
                          + " AND (" + updateCondition + " OR " + otherAppUpdateCondition + ")",
                          "pkgStatus DESC, lasUpdateDate DESC");
        }
        catch (Exception e) {
        }

        return cursor;
    }
    
    /**
     * Like getUpdateList but with only the updateCondition branch, so rows matched only through
     * otherPkgName are left out; the rows are ordered by lasUpdateDate, newest first.
     */
    public static Cursor getUpdatableList() {

        String[] columnNames = getColumnNames();

        Cursor cursor = null;

        try {
            cursor = DbManager.getInstance().selectByOrder(
                          MAIN_TABLE, columnNames,
                          "serviceStatusCode=" + ServiceTypeCode.SERVICE.code
                          + " AND " + updateCondition, "lasUpdateDate DESC");
        }
        catch (Exception e) {
        }

        return cursor;
    }

    /**
     * Turns the period filter into a clause that also admits rows with installStatus 4..8, then
     * selects all columns ordered by purchaseDate, newest first. There is no catch here, so query
     * exceptions reach the caller.
     */
    public static Cursor getPurchasedList(String filter) {
    	
        String[] columnNames = getColumnNames();

        // 구매 목록에서 리스트 앱에 대한 정보도 가져온다.
        String condtion = getPeriodConditionWithInstall(filter);

        return getPurchaseListCursor(columnNames, condtion);
    }

    /**
     * Always requires isPurchasedApp = 1 and serviceStatusCode >= 1. It adds a price clause only
     * when exactly one flag is set: usePay=true and isFreee=false gives "... AND
     * (purchasedPrice>0)", and both flags equal gives no price clause.
     */
    public static Cursor getPurchasedListByFilter(boolean usePay, boolean isFreee) {

        String[] columnNames = getColumnNames();

        String selectQuery = "isPurchasedApp = 1" + " AND serviceStatusCode >= 1";
        String payCondition = getFilterCondition(usePay, isFreee);

        if (payCondition != null) {
            selectQuery = selectQuery + " AND (" +  payCondition + ")";
        }

        return getPurchaseListCursor(columnNames, selectQuery);
    }

    /**
     * Purchased rows in service state with pkgStatus 3, narrowed by price only when exactly one
     * flag is set, newest purchase first. With both flags false it matches getDeletedAppList. A
     * query exception gives null.
     */
    public static Cursor getDeletedListByFilter(boolean pay, boolean nonpaid) {
    	Cursor resultCursor = null;
    	
    	String payCondition = getFilterCondition(pay, nonpaid);
        String condtion = "isPurchasedApp=1" + " AND pkgStatus=3"
                + " AND serviceStatusCode=" + ServiceTypeCode.SERVICE.code;
        
        if (payCondition != null) {
            condtion = condtion + " AND (" + payCondition + ")";
        }
        
        try {
        	resultCursor = DbManager.getInstance().selectByOrder(MAIN_TABLE, getColumnNames(), condtion, "purchaseDate desc");
		} catch (Exception e) {
		}
        
        return resultCursor;
    }
    
    /**
     * Returns a clause only when exactly one flag is true: (true,false) gives "purchasedPrice>0",
     * (false,true) gives "purchasedPrice=0", and (true,true) or (false,false) gives null, which
     * callers read as no price filter.
     */
    private static String getFilterCondition(boolean pay, boolean nonpaid) {
        String payCondition = null;
        boolean purchased = pay || nonpaid; // 둘중 하나만 체크된 경우

        if (purchased && !(pay && nonpaid)) {
            if (pay) {
                payCondition = "purchasedPrice>0";
            }
            else if (nonpaid) {
                payCondition = "purchasedPrice=0";
            }
        }
        return payCondition;
    }

    /**
     * With no period clause (empty, "ALL" or an unknown code) it returns only the purchased and
     * service filter. Otherwise the installing-range clause is ORed inside the same parentheses,
     * so rows with installStatus 4..8 pass whatever their date. For "REC3" it yields "... AND
     * (purchaseDate > '<three months ago>' OR (installStatus > 3 AND installStatus < 9))". The
     * outer parentheses stop the OR from escaping the AND filters before it.
     */
    private static String getPeriodConditionWithInstall(String filter) {
        String periodCondtion = getPeriodCondition(filter);

        if (periodCondtion == null) {
            return "isPurchasedApp = 1" + " AND serviceStatusCode >= 1";
        }
        
        return "isPurchasedApp = 1" + " AND serviceStatusCode >= 1" + " AND (" 
               + periodCondtion + PURCHASED_LIST_WITH_INSTALLING_CONDITION + ")";
    }
    
    /**
     * The opposite of getPurchasedList: a period filter keeps only rows outside installStatus
     * 4..8. With no period filter, installStatus is not checked at all.
     */
    public static Cursor getOnlyPurchasedAppList(String filter) {
    	     String[] columnNames = getColumnNames();
    	
    	    String condtion = getPeriodConditionWithInstallStatus(filter);
            return getPurchaseListCursor(columnNames, condtion);
    }
    
    /**
     * Shared select for the purchase lists, newest purchase first. It has no try/catch, so a
     * failing query throws to the caller instead of returning null.
     */
    private static Cursor getPurchaseListCursor(String[] columnNames, String condtion) {
        return DbManager.getInstance().selectByOrder(MAIN_TABLE, columnNames, condtion,
                                                     "purchaseDate desc");
    }

    /**
     * "REC1", "REC3" and "REC6" keep purchases after the date 1, 3 or 6 months back; "AFT6" keeps
     * those before the date 6 months back. Any other non-empty value, "ALL" or an empty value
     * returns null. Both bounds are strict, so a purchaseDate equal to the 6-month cutoff falls in
     * neither REC6 nor AFT6. The test compares text, so stored purchaseDate values must share the
     * format getCompareDate produces, and that format's text order must match time order.
     */
    private static String getPeriodCondition(String param) {
        String condtion = null;

        if (!StringUtils.isEmpty(param) && !StringUtils.equalsSame(param, "ALL")) {

            if (StringUtils.equalsSame(param, "REC1")) {

                condtion = "purchaseDate"
                           + " > '" + getCompareDate(-1) + "'";

            }
            else if (StringUtils.equalsSame(param, "REC3")) {
                condtion = "purchaseDate"
                           + " > '" + getCompareDate(-3) + "'";

            }
            else if (StringUtils.equalsSame(param, "REC6")) {
                condtion = "purchaseDate"
                           + " > '" + getCompareDate(-6) + "'";
            }
            else if (StringUtils.equalsSame(param, "AFT6")) {
                condtion = "purchaseDate"
                           + " < '" + getCompareDate(-6) + "'";
            }
        }

        return condtion;
    }
    
    private static String getPeriodConditionWithInstallStatus(String filter) {
    	String periodCondtion = getPeriodCondition(filter);
    	
    	if (periodCondtion  == null) {
    		return "isPurchasedApp = 1" + " AND serviceStatusCode >= 1";
    	}
    	
    	return "isPurchasedApp = 1" + " AND serviceStatusCode >= 1" + " AND ("
                + periodCondtion + ONLY_PURCHASED_LIST_CONDITION + ")";
    }

    /**
     * Moves the current time by the given number of months, negative meaning back, and formats it
     * for the database. Calendar.add clamps the day of month, so stepping back one month from
     * March 31 lands on the last day of February.
     */
    private static String getCompareDate(int month) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.add(Calendar.MONTH, month);

        return AppstoreSimpleDateUtils.toNStoreDatabaseDateFormat(cal.getTime());
    }

    /**
     * 다운로드정보 관리 함수
     */
    public static long getDownloadId(String productId) {
        // Stays -1 when the product has no row.
        long downloadId = -1;

        String[] columns = new String[] {
            "downloadId"
        };

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, columns,
                                                       "originalProductId=" + quoteLiteral(productId));

        if (cursor != null && cursor.moveToFirst()) {
            downloadId = cursor.getLong(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return downloadId;
    }

    /**
     * Updates through a bound argument and returns true when at least one row matched.
     */
    public static boolean setDownloadId(String productId, long downloadId) {
        ContentValues updateValue = new ContentValues();
        updateValue.put("downloadId", (int)downloadId);

        SQLiteDatabase db = DbManager.getInstance().getDB();

        int count = db.update(MAIN_TABLE, updateValue, "originalProductId=?",
                              new String[] { String.valueOf(productId) });

        return (count > 0);
    }

    public static int getDownloadProgress(String productId) {
        // Stays -1 when no row matches.
        int downloadProgress = -1;

        String[] columns = new String[] {
            "progress"
        };

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, columns,
                                                       "originalProductId=" + quoteLiteral(productId));

        if (cursor != null && cursor.moveToFirst()) {
            downloadProgress = cursor.getInt(0);
            cursor.close();
        }

        return downloadProgress;
    }

    /**
     * Stores the progress value as given and returns true when at least one row matched; no range
     * is enforced.
     */
    public static boolean setDownloadProgress(String productId, int downloadProgress) {
        ContentValues updateValue = new ContentValues();
        updateValue.put("progress", downloadProgress);

        SQLiteDatabase db = DbManager.getInstance().getDB();

        int count = db.update(MAIN_TABLE, updateValue, "originalProductId=?",
                              new String[] { String.valueOf(productId) });

        return (count > 0);
    }

    /**
     * Returns {productNo, originalProductId} from the first row whose downloadId matches, or null.
     * The id is written into the clause as an unquoted number, so 42 gives "downloadId=42".
     */
    public static String[] getAppKeyFromDownloadId(long downloadId) {
        String[] appKey = null;
        String[] columns = new String[] {
            "productNo", "originalProductId"
        };

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, columns,
                                                       String.format("downloadId=%s", downloadId));

        if (cursor != null && cursor.moveToFirst()) {
            appKey = new String[] {
                cursor.getString(0), cursor.getString(1)
            };
        }

        if (cursor != null) {
            cursor.close();
        }

        return appKey;
    }
    
    /**
     * Opens a transaction on DbManager's shared database. SQLiteDatabase transactions belong to
     * the calling thread, so endTransaction must run on the same thread.
     */
    public static void beginTransaction() {

        SQLiteDatabase db = DbManager.getInstance().getDB();

        db.beginTransaction();
    }

    /**
     * Marks the open transaction successful and ends it, so the work since beginTransaction is
     * committed; this class has no rollback path. If setTransactionSuccessful throws
     * IllegalStateException, the exception is logged and the finally block still calls
     * endTransaction.
     */
    public static void endTransaction() {

        SQLiteDatabase db = DbManager.getInstance().getDB();

        try {
            db.setTransactionSuccessful();
        }
        catch (IllegalStateException e) {
        	e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }
    
    /**
     * Matches on pkgName, not on the product key, so every row sharing that package name gets both
     * values. Failures are only logged.
     */
    public static void updateAppStatuses(String pkgName, int installStatus, int pkgStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put("installStatus", installStatus);
            values.put("pkgStatus", pkgStatus);

            DbManager.getInstance().getDB().update(MAIN_TABLE, values,
                                                  "pkgName=?", new String[] { pkgName });
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * 패키지 상태 및 설치된 버전 정보 업데이트 함수
     */
    public static boolean updatePkgStatus(AppKey key, int pkgStatus) {
        // Writes the new pkgStatus together with the key's installed version code into insverCode.
        // Both feed updateCondition and isPkgUpdatable, so after this call a row can move into or
        // out of the update lists.
        boolean result = false;

        try {
            ContentValues values = new ContentValues();

            values.put("pkgStatus", pkgStatus);
            values.put("insverCode", key.mPkgVerCode);

            SQLiteDatabase db = DbManager.getInstance().getDB();

            // The key's own condition string is used as the raw WHERE clause, with no bound
            // arguments.
            int count = db.update(MAIN_TABLE, values, key.getPrimaryCondition(), null);

            NLogger.d("PKG", "updateInstallStatus count=" + Integer.toString(count));

            if (count > 0) {
                result = true;
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Checks that the row exists by selecting it first, then overwrites appVersionCode. It returns
     * false when there is no cursor or no row, and true only when the update touched a row.
     */
    public static boolean updateRelPkgCode(AppKey key, int relVerCode) {
        boolean result = false;

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, 
                new String[] {
                "appVersionCode"
        },
        key.getPrimaryCondition());

        if (cursor != null) {
           if(cursor.moveToFirst()) {
              ContentValues values = new ContentValues();
              values.put("appVersionCode", relVerCode);

              SQLiteDatabase db = DbManager.getInstance().getDB();

              int count = db.update(MAIN_TABLE, values, key.getPrimaryCondition(), null);

              if (count > 0) {
                  result = true;
              }
              else {
            	  result = false;
              }
           }

           cursor.close();
        }

        return result;
    }
    
    /**
     * Returns the first matching row's productName, or null when there is no row; the cursor is
     * closed on both paths.
     */
    public static String getTitleByKey(AppKey key) {
        String title = null;

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] { "productName" },
                                                       key.getPrimaryCondition());

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex("productName");
                title = cursor.getString(nameIndex);
            }

            cursor.close();
        }

        return title;
    }
    
    /**
     * Returns the cursor already moved to its first row, even when the result is empty, so callers
     * must check the position before reading and must close it. An exception gives null.
     */
    public static Cursor getPkgNames(String originalProductId) {
        Cursor result = null;

        try {
            String whoseClause = "originalProductId=" + quoteLiteral(originalProductId);

            result = DbManager.getInstance().select(MAIN_TABLE, new String[] { "pkgName", "otherPkgName" },
                                                    whoseClause);

            if (result != null) {
                result.moveToFirst();
            }
        }
        catch (Exception e) {
        }

        return result;
    }
    
    /**
     * Returns null when no row matches or an exception occurs, whereas getPackageName returns "".
     */
    public static String getPkgName(String originalProductId) {
        String result = null;

        try {
            String whoseClause = "originalProductId=" + quoteLiteral(originalProductId);

            Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] { "pkgName" },
                                                           whoseClause);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex("pkgName");
                    result = cursor.getString(nameIndex);
                }

                cursor.close();
            }
        }
        catch (Exception e) {
        }

        return result;
    }
    
    /**
     * Runs a select to confirm the row exists before updating. The result is true only when the
     * row was found and the update changed it; a null cursor, a missing row or an exception gives
     * false.
     */
    public static boolean updateInstallStatus(AppKey key, int installStatus) {
        boolean result = false;

        try {
            Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] {
                "installStatus"
            },
                                                           key.getPrimaryCondition());

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("installStatus", installStatus);

                    SQLiteDatabase db = DbManager.getInstance().getDB();

                    int count = db.update(MAIN_TABLE, values, key.getPrimaryCondition(), null);

                    if (count > 0) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {
                    result = false;
                }

                cursor.close();
            }
        }
        catch (Exception e) {
    		e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Same flow as the two-argument overload, but it also writes versionCode into insverCode, so
     * an update-list check sees the new installed version.
     */
    public static boolean updateInstallStatus(AppKey key, int installStatus, int versionCode) {
        boolean result = false;

        try {
            Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] {
                "installStatus"
            },
                                                           key.getPrimaryCondition());

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("installStatus", installStatus);
                    values.put("insverCode", versionCode);  

                    SQLiteDatabase db = DbManager.getInstance().getDB();

                    int count = db.update(MAIN_TABLE, values, key.getPrimaryCondition(), null);

                    if (count > 0) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {
                    result = false;
                }

                cursor.close();
            }
        }
        catch (Exception e) {
     		e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Updates through a bound argument; failures are ignored and nothing is returned.
     */
    public static void updateFileName(String originalProductId, String fileName) {
        try {
            String whoseClause = "originalProductId=?";

            ContentValues values = new ContentValues();
            values.put("fileName", fileName);

            DbManager.getInstance().getDB().update(MAIN_TABLE, values, whoseClause, new String[] { originalProductId });
        }
        catch (Exception e) {
        	
        }
    }
    
    /**
     * 파일네임 정보 처리 함수
     */
    public static String getFileName(String originalProductId) {
        // The finally block closes the cursor on every path, including after an exception, which
        // leaves the result null.
        String result = null;
        Cursor cursor = null;

        try {
            cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] {
                "fileName"
            },
                                                           "originalProductId=" + quoteLiteral(originalProductId));

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int fileNameIdx = cursor.getColumnIndex("fileName");

                    result = cursor.getString(fileNameIdx);
                }
            }
        }
        catch (Exception e) {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
     
    /**
     * Returns null for a null key instead of throwing; otherwise it looks up the key's original
     * product id.
     */
    public static String getFileName(AppKey appKey) {
        if (appKey == null) {
            return null;
        }

        return getFileName(appKey.getOriginalProductId());
    }
    
    /**
     * 패키지 & 서비스 상태정보 관리 함수
     */
    public static int getPkgStatus(AppKey appKey) {
        // Returns -1 when no row matches. appKey must be non-null, since its condition is read
        // before any check.
        int result = -1;

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] {
            "pkgStatus"
        },
                                                       appKey.getPrimaryCondition());

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int pkgStatusIdx = cursor.getColumnIndex("pkgStatus");

                result = cursor.getInt(pkgStatusIdx);
            }

            cursor.close();
        }

        return result;
    }
    
    /**
     * Returns -1 when no row matches; productKey must be non-null.
     */
    public static int getServiceStatus(AppKey productKey) {
        int result = -1;

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] {
            "serviceStatusCode"
        },
                                                       productKey.getPrimaryCondition());

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int statusIdx = cursor.getColumnIndex("serviceStatusCode");

                result = cursor.getInt(statusIdx);
            }

            cursor.close();
        }

        return result;
    }
    

    /**
     * 업데이트 관련 처리 함수
     */
    public static void updateServiceStatus(String originalProductId, ServiceTypeCode serviceTypeCode) {
        // Stores the enum's numeric code. The list queries compare serviceStatusCode with
        // SERVICE.code, so any other value drops the row from them.
        try {
            String whoseClause = "originalProductId=?";

            ContentValues values = new ContentValues();
            values.put("serviceStatusCode", serviceTypeCode.code);

            DbManager.getInstance().getDB().update(MAIN_TABLE, values, whoseClause, new String[] { originalProductId });
        }
        catch (Exception e) {
        	
        }
    }

    /**
     * Returns "" for a null key or a missing row, and keeps "" if the query throws.
     */
    public static String getPackageName(AppKey appKey) {
        String result = "";

        try {
            if (appKey == null) {
                return result;
            }

            Cursor cursor = DbManager.getInstance().select(MAIN_TABLE,
                                                           new String[] { "pkgName" },
                                                           appKey.getPrimaryCondition());

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int packageNameIndex = cursor.getColumnIndex("pkgName");
                    result = cursor.getString(packageNameIndex);
                }

                cursor.close();
            }
        }
        catch (Exception e) {
        	
        }

        return result;
    }
    
    /**
     * Compares the released version (appVersionCode) with the installed one (insverCode). An
     * insverCode of -1 gives false, as does a missing row. For example 12 against 10 gives true,
     * while 10 against 10 gives false. The cursor is closed before the comparison on every branch.
     */
    public static boolean isPkgUpdatable(AppKey appKey) {
        boolean result = false;
        String[] column = new String[] {
            "appVersionCode", "insverCode"
        };

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, column, appKey.getPrimaryCondition());

        if (cursor != null && cursor.moveToFirst()) {
            int relVerCode = cursor.getInt(0);
            int pkgVerCode = cursor.getInt(1);

            cursor.close();

            if (pkgVerCode == -1) {
                return false;
            }

            if (relVerCode > pkgVerCode) {
                result = true;
            }
            else {
                result = false;
            }
        }
        else if (cursor != null) {
            cursor.close();
        }

        return result;
    }
    
    /**
     * Returns -1 when no row matches or when the query throws; the finally block always closes the
     * cursor.
     */
    public static int getInstallStatus(String originalProductId) {
        Cursor cursor = null;
        final int ERROR = -1;
        int ret = ERROR;

        try {
            cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] {
                "installStatus"
            },
                                                    "originalProductId=" + quoteLiteral(originalProductId));

            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("installStatus");
                ret = cursor.getInt(index);
            }
        }
        catch (Exception e) {
            ret = ERROR;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Returns null rather than an empty cursor when no row has installStatus 4. A returned cursor
     * is already on its first row, and the caller closes it.
     */
    public static Cursor getDownloadedItems() {
        String column[] = new String[] {
            "originalProductId"
        };

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, column, "installStatus=4");

        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            cursor = null;
        }

        return cursor;
    }

    /**
     * Same contract as getDownloadedItems, limited to one product id, so it returns at most one
     * row.
     */
    public static Cursor getDownloadedItemsById(String originalProductId) {
        String column[] = new String[] {
            "originalProductId"
        };

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, column, "installStatus=4 AND "
                + "originalProductId=" + quoteLiteral(originalProductId));

        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            cursor = null;
        }

        return cursor;
    }
    
    /**
     * Counts rows with installStatus 4 and pkgStatus 1. No rows, a null cursor and a failure all
     * give 0; the ordering has no effect on the count.
     */
    public static int getDownloadedUpdateAppCount() {
        String[] columnNames = new String[] {
            "originalProductId"
        };

        Cursor cursor = null;
        final int ERROR = 0;
        int count = ERROR;

        try {
            cursor = DbManager.getInstance().selectByOrder(
                          MAIN_TABLE, columnNames,
                          "installStatus=4 AND pkgStatus=1",
                          "lasUpdateDate DESC");

            if (cursor != null) {
                count = cursor.getCount();
            }
        }
        catch (Exception e) {
        	return ERROR;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Compares the downloadId column with the given text as a quoted literal. It returns an AppKey
     * with only mOriginalProductId set, or null; the finally block closes the cursor even after
     * the early return.
     */
    public static AppKey getAppKeyFromUrl(String downloadUrl) {
        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] { "originalProductId" },
                                                       "downloadId=" + quoteLiteral(downloadUrl));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int productNoIndex = cursor.getColumnIndex("originalProductId");

                    AppKey appKey = new AppKey();
                    appKey.mOriginalProductId = cursor.getString(productNoIndex);

                    return appKey;
                }
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
            finally {
                cursor.close();
            }
        }

        return null;
    }
    
    /**
     * Returns the first matching row's thumbUrl, or null when there is no row or reading throws.
     */
    public static String getAppIconImageUrl(String productId) {
        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] { "thumbUrl" },
                                                       "originalProductId=" + quoteLiteral(productId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int thumbUrlIndex = cursor.getColumnIndex("thumbUrl");

                    String thumbUrl = cursor.getString(thumbUrlIndex);

                    cursor.close();

                    return thumbUrl;
                }
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
        }

        return null;
    }
    
    /**
     * 패키지를 통한 AppKey를 가져오는 함수
     */
    public static AppKey getAppKeyFromPkg(String packageName) {
        // Uses the first row with this package name and fills only the original product id and the
        // released version code; it returns null when nothing matches. The finally block closes
        // the cursor on every path.
        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE,
                                                       new String[] { "originalProductId", "appVersionCode" },
                                                       "pkgName=" + quoteLiteral(packageName));

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int productNoIndex = cursor.getColumnIndex("originalProductId");
                    int versionNoIndex = cursor.getColumnIndex("appVersionCode");

                    AppKey appKey = new AppKey();
                    appKey.mOriginalProductId = cursor.getString(productNoIndex);
                    appKey.mRelVerCode = cursor.getInt(versionNoIndex);

                    return appKey;
                }
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
            finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the code node held text that is not a
     * number.
     */
    public int getCode() {
        return Integer.parseInt(mCode);
    }
    
    /**
     * Appends the appId and deviceId keys, and adds usedId with the login id only while logged in.
     * It returns the builder's length after appending.
     */
    protected int addUserParam(StringBuilder strBuf) {
        strBuf.append("appId=");
        strBuf.append("");

        if (LoginManager.getInstance().isLoggedIn()) {
            strBuf.append("&usedId=");
            strBuf.append(LoginManager.getInstance().getNaverId());
        }

        strBuf.append("&deviceId=");

        return strBuf.length();
    }

    /**
     * Records the "code" and "message" values from each node it receives, then returns whatever
     * the base class returns for the same node.
     */
    @Override
    protected boolean updateNode(NameValuePair explorer) {
        if (explorer.mName.equals("code")) {
            mCode = explorer.mValue;
        }
        else if (explorer.mName.equals("message")) {
            mMessage = explorer.mValue;
        }

        return super.updateNode(explorer);
    }

	public boolean setStarScoreInTable(String starScore) {
		
		return false;
	}
	
	public boolean setFavoriteInTable(boolean isFavorite) {
			 
		return false;
	}
	
	/**
	 * update install start time as a current time
	 */
	public static boolean setInstallStartTime(final AppKey appKey) {
    	// Stores the current local time with the pattern "yyyy-MM-dd HH:mm:ss".
    	// getInstallStartTime parses with the same pattern, so the two must change together.
    	final SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    	
    	final String today = timeformat.format(new Date());
    	
    	ContentValues updateValue = new ContentValues();
        updateValue.put("installStartTime", today);

        SQLiteDatabase db = DbManager.getInstance().getDB();
        int count = db.update(MAIN_TABLE, updateValue, appKey.getPrimaryCondition(), null);
        return (count > 0);
    }
    
    /**
     * remove install start time from local DB
     */
    public static boolean removeInstallStartTime(final AppKey appKey) {
    	// Overwrites installStartTime instead of deleting the row; it returns true when the row
    	// existed.
    	final String today = "";    	 
    	ContentValues updateValue = new ContentValues();
        updateValue.put("installStartTime", today);
        SQLiteDatabase db = DbManager.getInstance().getDB();
        int count = db.update(MAIN_TABLE, updateValue, appKey.getPrimaryCondition(), null);
        return (count > 0);
    }
 
    /**
     * Returns null when no row matches, when the stored value is null or empty, or when the text
     * does not parse with "yyyy-MM-dd HH:mm:ss". A parse failure is silently ignored.
     */
    public static Date getInstallStartTime(final AppKey appKey) {
    	Date startDate = null;
    	String installStartTimeValue = null;
    	
    	String[] columns = new String[] {
            "installStartTime", "originalProductId"
        };

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, columns, appKey.getPrimaryCondition());

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return startDate;
        }

        if (cursor.moveToFirst()) {
        	installStartTimeValue = cursor.getString(0);
        	
        	if (installStartTimeValue != "" && installStartTimeValue != null) {
        		
        		cursor.close();
        		
	        	try {
	        		final SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	        		startDate = timeformat.parse(installStartTimeValue);
	        	} catch (ParseException ignore) { }
        	} 
        	else {
        		cursor.close();
        		NLogger.w("base", "empty install time value!!");
        	}
        }
        
    	return startDate;
    }
    
    public static int getPkgStatusWhenCancel(AppKey appKey) {
    	// Only the key's package name is used; the table is not read.
    	return getPkgStatusWhenCancel(appKey.mPkgName);
    }
    
    public static int getPkgStatusWhenCancel(String packageName) {
    	// The result depends only on whether the package is installed on the device: installed
    	// gives 1, otherwise 0.
    	if (AppCheckUtil.isInstalledPackage(packageName, AppContextHolder.get())) {
            return 1;
        }

    	return 0;
    }
    
    public static String getMinAgeGrade(String originalProductId) {
        // Returns "" when no row matches or the query throws.
        String result = "";
        String whoseClause = "originalProductId=" + quoteLiteral(originalProductId);

        try {
            Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] { "ageGrade" }, whoseClause);

            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Purchased rows in service state with pkgStatus 3, newest purchase first; it matches
     * getDeletedListByFilter(false, false). An exception is logged and gives null.
     */
    public static Cursor getDeletedAppList() {

        Cursor cursor = null;

        String condition = "isPurchasedApp=1" + " AND pkgStatus=3"
                + " AND serviceStatusCode=" + ServiceTypeCode.SERVICE.code;

        try {
            cursor = DbManager.getInstance().selectByOrder(MAIN_TABLE, getColumnNames(), condition,
                                                           "purchaseDate desc");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;

    }
    
    /**
     * Returns installStatus, pkgName and isPurchasedApp for every row whose isPurchasedApp is 0,
     * unordered; the caller closes the cursor.
     */
    public static Cursor getNotPurchasedApp() {

        Cursor cursor = null;

        String[] colunms = new String[] {
            "installStatus",
            "pkgName", "isPurchasedApp"
        };
        String condition = "isPurchasedApp=0";

        try {
            cursor = DbManager.getInstance().select(MAIN_TABLE, colunms, condition);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }
    
    /**
     * Returns every row with installStatus 5, unordered, or null if the query throws.
     */
    public static Cursor getDownloadingAppList() {

        Cursor cursor = null;

        String[] colunms = new String[] {
        		"installStatus",
            "originalProductId"
        };
        String condition = "installStatus=5";

        try {
            cursor = DbManager.getInstance().select(MAIN_TABLE, colunms, condition);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }
    
    /**
     * Returns every column of the product's row, with the cursor not moved; the caller positions
     * and closes it.
     */
    public static Cursor getAppInfo(String originProductId) {

        Cursor cursor = null;

        String[] colunms = getColumnNames();
        String condition = "originalProductId=" + quoteLiteral(originProductId);

        try {
            cursor = DbManager.getInstance().select(MAIN_TABLE, colunms, condition);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }
    
    /**
     * True only when the first matching row holds exactly 1. No row, any other value or an
     * exception gives false, and the finally block closes the cursor even after the early return.
     */
    public static boolean isPurchasedApp(String productId) {
    	String condition = "originalProductId=" + quoteLiteral(productId);

    	Cursor cursor = null;
    	
        try {
        	cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] { "isPurchasedApp" }, condition);

        	if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            	int isPurchased = cursor.getInt(0);
            	
            	if (isPurchased == 1) {
            		 return true;
            	}
            }
        }
        catch (Exception e) {
        	
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        
        return false;
    }
    
    /**
     * Same test keyed on package name; when several rows share the name, only the first returned
     * row decides.
     */
    public static boolean isPurchasedAppByPkgName(String pkgName) {
    	String condition = "pkgName=" + quoteLiteral(pkgName);

    	Cursor cursor = null;
    	
        try {
        	cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] { "isPurchasedApp" }, condition);

        	if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
        		int isPurchased = cursor.getInt(0);
            	
            	if (isPurchased == 1) {
            		return true;
            	} 
            }
        }
        catch (Exception e) {
        	
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        
        return false;
    }
    
    /**
     * True only when insverCode is -1 and otherPkgName is not null; a missing row or an exception
     * gives false.
     */
    public static boolean isSpecialApp(String productId) {
    	String condition = "originalProductId=" + quoteLiteral(productId);

    	Cursor cursor = null;
    	
        try {
        	cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] { "insverCode", "otherPkgName" }, condition);

        	if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
        		int installedVersionCode = cursor.getInt(0);
            	
            	if (installedVersionCode == -1) {
                	String otherName = cursor.getString(1);
                	if (otherName != null) {
                		return true;
                	}
            	} 
            }
        }
        catch (Exception e) {
        	
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        
        return false;
    }
    
    /**
     * In SQL, NULL != '' is not true, so rows whose otherPkgName is NULL are left out along with
     * rows holding an empty string.
     */
    public static Cursor getSpecialAppList() {

        Cursor cursor = null;

        String condition = "otherPkgName!= ''";
        
        String[] columns = new String[] { "pkgName", "otherPkgName", "appVersionCode", "isPurchasedApp"};
        
        try {
            cursor = DbManager.getInstance().select(MAIN_TABLE, columns, condition);
        }
        catch (Exception e) {
        	
        }

        return cursor;
    }

    /**
     * Deletes whole rows whose otherPkgName equals the argument and returns true when at least one
     * row was removed.
     */
    public static boolean removeSpecialApp(String pkgName) {
        boolean result = false;

        try {
        	SQLiteDatabase db = DbManager.getInstance().getDB();
        	int count = db.delete(MAIN_TABLE, "otherPkgName=?", new String[] { pkgName });

            if (count > 0) {
                result = true;
            }
        }
        catch (Exception e) {
        	
        } 
  
        return result;
    }
    
    /**
     * Keeps the rows but clears otherPkgName to an empty string, which drops them from
     * getSpecialAppList and from the otherPkgName branch of getUpdateList.
     */
    public static boolean removeOtherPkgName(String pkgName) {
        boolean result = false;

        try {
        	SQLiteDatabase db = DbManager.getInstance().getDB();
        	ContentValues values = new ContentValues();
    		values.put("otherPkgName", "");
    		
    		int count = db.update(MAIN_TABLE, values, "otherPkgName=?", new String[] { pkgName });

            if (count > 0) {
                result = true;
            }
        }
        catch (Exception e) {
        	
        } 
 
        return result;
    }
    
    /**
     * Confirms the row exists, then stores 1 or 0 under the same quoted condition. It returns
     * false for a null cursor, a missing row or an exception.
     */
    public static boolean updateIsPurchasedApp(String productId, boolean isPurchased) {
        try {
        	boolean result = false;
        	
        	String condition = "originalProductId=" + quoteLiteral(productId);
            Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] {
                "isPurchasedApp"
            },
                                                           condition);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("isPurchasedApp", isPurchased ? 1 : 0);

                    SQLiteDatabase db = DbManager.getInstance().getDB();

                    int count = db.update(MAIN_TABLE, values, condition, null);

                    if (count > 0) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {
                    result = false;
                }

                cursor.close();
            }
            return result;
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        
        return false;
    }

    /**
     * Same flow keyed on pkgName; the update changes every row with that package name, not only
     * the first one found.
     */
    public static boolean updateIsPurchasedAppByPkgName(String packageName, boolean isPurchased) {
        try {
        	boolean result = false;
        	
        	String condition = "pkgName=" + quoteLiteral(packageName);
            Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, new String[] {
                "isPurchasedApp"
            },
            condition);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("isPurchasedApp", isPurchased ? 1 : 0);

                    SQLiteDatabase db = DbManager.getInstance().getDB();

                    int count = db.update(MAIN_TABLE, values, condition, null);

                    if (count > 0) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {
                    result = false;
                }

                cursor.close();
            }
            return result;
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        
        return false;
    }
    
    public static int getDownloadAppVersionCode(String originalProductId) {
        // Stays -1 when no row matches, the same value as the column default.
        int result = -1;

        String columns[] = new String[] {
            "downloadVersionCode"
        };

        Cursor cursor = DbManager.getInstance().select(MAIN_TABLE, columns,
                                                       "originalProductId=" + quoteLiteral(originalProductId));

        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }
    
    /**
     * Updates through a bound argument; it returns true when a row matched and false on failure.
     */
    public static boolean setDownloadAppVersionCode(String originalProductId, int appVersionCode) {
    	boolean result = false;

        try {
            ContentValues updateValue = new ContentValues();
            updateValue.put("downloadVersionCode", appVersionCode);

            SQLiteDatabase db = DbManager.getInstance().getDB();
            int count = db.update(MAIN_TABLE, updateValue, "originalProductId=?",
                                  new String[] { String.valueOf(originalProductId) });

            if (count > 0) {
                result = true;
            }
        }
        catch (Exception e) {
        }
        
        return result;
    }
    
    /**
     * Rows that pass updateCondition, are in service state and have installStatus 10, unordered;
     * the result is null if the query throws.
     */
    public static Cursor getDownloadPausedListAtUpdate() {

        String[] columnNames = new String[] { "originalProductId" };

        Cursor cursor = null;

        try {
            cursor = DbManager.getInstance().select(
                         MAIN_TABLE, columnNames,
                         "serviceStatusCode=" + ServiceTypeCode.SERVICE.code + " AND " + updateCondition
                         + " AND installStatus=10");
        }
        catch (Exception e) {
        }

        return cursor;
    }
    
    /**
     * The format builds "installStatus IN (5,10, 4)". No ordering is requested, so the row order
     * is not defined.
     */
    public static Cursor getDownloadingListForDownloadManager() {

        Cursor cursor = null;

        String condition = String.format("installStatus IN (%d,%d, %d)",
                5, 10, 4);

        try {
            cursor = DbManager.getInstance().selectByOrder(MAIN_TABLE, getColumnNames(), condition, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }
    
    /**
     * Uses millisecond precision ("yyyy-MM-dd HH:mm:ss.SSS"), unlike installStartTime, and matches
     * through AppKey.makePrimaryCondition.
     */
    public static boolean updateDownloadStartTime(String originalProductId) {
    	final SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    	ContentValues updateValue = new ContentValues();
    	String now = timeformat.format(new Date());
        updateValue.put("downloadStartTime", now);

        SQLiteDatabase db = DbManager.getInstance().getDB();

        int count = db.update(MAIN_TABLE, updateValue,  AppKey.makePrimaryCondition(originalProductId), null);

        return (count > 0);
    }
    
    /**
     * Inserts or updates the row for this product with just four columns, so other columns of an
     * existing row are left unchanged. The byte size is stored as text, and the method always
     * returns true.
     */
    public static boolean saveRecommendationAppInfo(String originalProductId, String prodName, String iconImgUrl, int byteSize) {
        DbRow dbRow = new DbRow();
        dbRow.add("productName", prodName);
        dbRow.add("thumbUrl", iconImgUrl);
        dbRow.add("originalProductId", originalProductId);
        dbRow.add("fileSize", String.valueOf(byteSize));

        DbManager.getInstance().insertOrUpdate(MAIN_TABLE, dbRow, "originalProductId=" + quoteLiteral(originalProductId));

        return true;
    }
    
    /**
     * Returns every column for rows with installStatus 6, or null if the query throws; the caller
     * closes the cursor.
     */
    public static Cursor getInstallingAppInfoList() {

        String[] columnNames = null;
        Cursor cursor = null;

        columnNames = getColumnNames();

        String condtion = String.format("installStatus = %d", 6);

        try {
            cursor = DbManager.getInstance().select(MAIN_TABLE, columnNames, condtion);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }
}
