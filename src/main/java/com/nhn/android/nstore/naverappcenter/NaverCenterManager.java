/*
 * Lists and counts the apps flagged isNaverApp=1 in NStoreBaseDataConnector.MAIN_TABLE by running
 * selections through the DbManager singleton. The static condition strings are the building
 * blocks: each query takes UPDATE_CONDITION or NEWDOWNLOAD_CONDITION and may add an installStatus
 * clause with " AND ". Methods that return a Cursor hand an open cursor to the caller, who must
 * close it; after a caught exception they print it and return null. The count and id-list methods
 * close their own cursor in finally. The instance methods only delegate to their static
 * counterparts.
 */
package com.nhn.android.nstore.naverappcenter;

import android.content.ContentValues;
import android.database.Cursor;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NaverCenterManager {
    private static final String TAG = "appstore/NaverCenterManager";
    public static int mUpdatableCount = 0;
    public static int mDownloadableCount = 0;
    
    /**
     * Expands to "appVersionCode>insverCode AND pkgStatus=1 AND isNaverApp=1", so a row matches
     * only when its appVersionCode is greater than its insverCode.
     */
    private static String UPDATE_CONDITION = "appVersionCode>insverCode AND " + String.format("pkgStatus=%d", 1)
            + " AND isNaverApp=1";
    
    /**
     * Expands to "pkgStatus=3 AND isNaverApp=1"; unlike UPDATE_CONDITION it does not compare
     * version codes.
     */
    private static String NEWDOWNLOAD_CONDITION = String.format("pkgStatus=%d", 3) 
            + " AND isNaverApp=1";
    /**
     * Kept in parentheses so the OR stays grouped when it is joined to another condition with AND.
     */
    private static String DOWNLOADING_CONDITION = "(installStatus=4 OR installStatus=5)";
    private static String DOWNLOAD_PAUSED_CONDITION = "(installStatus=10)";
    
    //네이버앱센터 업데이트탭에 등록할 테이블 name과 (데이터 타입리스트)
    public static ContentValues createColumns () {
        // Maps each column name to its SQL type text; pkgNm carries the PRIMARY KEY clause, so a
        // second put for a name would replace the first rather than add a column.
        ContentValues contentValue = new ContentValues();
        contentValue.put("appId", "INTEGER");        
        contentValue.put("appVerCd", "STRING");
        contentValue.put("appNm", "STRING");
        contentValue.put("pkgNm", "STRING PRIMARY KEY ");
        contentValue.put("appThmnlImgUrl", "STRING");
        contentValue.put("verNm", "STRING");
        contentValue.put("modYmdt", "INTEGER");
        contentValue.put("fileSize", "INTEGER");
        contentValue.put("appPrc", "INTEGER");
        contentValue.put("appDigest", "STRING");
        contentValue.put("pkgStatus", "STRING");
        contentValue.put("appType", "STRING");
        contentValue.put("_id", "INTEGER");        
        return contentValue;
    }
    
    static String[] getColumnNames () {
        ContentValues contetValues = createColumns(); 
        // valueSet() comes from a map, so the names come out in its iteration order, which is not
        // guaranteed to follow the put order in createColumns.
        Set<Map.Entry<String, Object>> columns = contetValues.valueSet();
        // Sized from size(), so it always holds exactly one slot per column put in createColumns
        // (13 now).
        String names[] = new String[contetValues.size()];
        
        int i = 0;
        for( Map.Entry<String, Object> entry : columns ) {
            names[i] = entry.getKey();
            ++i;
        }
        
        return names;
    }
    /**
     * 네이버앱의 설치상태와 패키지명 목록
     */
    public static Cursor getNaverAppList(){
        // Stays null when select throws, so callers must handle a null result as well as an empty
        // cursor.
        Cursor cursor = null;
        String[] columns = new String[]{ "installStatus", "pkgName" };
        String selection = "isNaverApp=1";
        try{
            // Returns only installStatus and pkgName for every Naver app, with no status filter or
            // ordering; the caller owns and must close the cursor.
            cursor =  DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE, columns, selection);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
    /**
	 * 네이버<br>앱센터 업데이트탭의 업데이트 목록
	 */
    public Cursor getUpdateList(){
        return getUpdateAppList();
    }    
    /**
     * 네이버<br>앱센터 업데이트탭의 업데이트 목록
     */
    public static Cursor getUpdateAppList(){
        Cursor cursor = null;
        String where = UPDATE_CONDITION;
        try {   
            // appType, lasUpdateDate 순으로 정렬
            cursor = DbManager.getInstance().selectByOrder(NStoreBaseDataConnector.MAIN_TABLE,
                    NStoreBaseDataConnector.getColumnNames(),
                    where,
                    "appType DESC, lasUpdateDate DESC");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return cursor;
    }      
    public static Cursor getDownloadedUpdateAppList(){
        Cursor cursor = null;
        // Adds an installStatus test to the update condition, giving "appVersionCode>insverCode
        // AND pkgStatus=1 AND isNaverApp=1 AND installStatus=4".
        String where = UPDATE_CONDITION // 업데이트다운로드 조건
                + " AND " 
                + String.format("installStatus=%d", 4);
        try {   
            // appType, lasUpdateDate 순으로 정렬
            cursor = DbManager.getInstance().selectByOrder(NStoreBaseDataConnector.MAIN_TABLE,
                    NStoreBaseDataConnector.getColumnNames(),
                    where,
                    "appType DESC, lasUpdateDate DESC");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return cursor;
    }      
    public static int getDownloadedUpdateAppCount(){
        int count = 0;
        Cursor cursor = null;
        String where = UPDATE_CONDITION // 업데이트다운로드 조건
                + " AND " 
                + String.format("installStatus=%d", 4);
        try {   
            // Selects only originalProductId because just the row count is needed.
            cursor = DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE,
                    new String[]{"originalProductId"},
                    where);
            if(cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception ex) {
            // The return inside catch still runs the finally block, so the cursor is closed before
            // 0 is returned.
            return 0;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }       
    /**
     * 네이버<br>앱센터 업데이트탭의 다운로드 목록
     */
    public Cursor getNewDownloadList(){
            return getNewDownloadAppList();
    }
    /**
     * 네이버<br>앱센터 업데이트탭의 미설치 어플 목록
     */
    public static Cursor getNewDownloadAppList(){
        Cursor cursor = null;
        String where = NEWDOWNLOAD_CONDITION;
        try {   
            // appType, lasUpdateDate 순으로 정렬
            cursor = DbManager.getInstance().selectByOrder(NStoreBaseDataConnector.MAIN_TABLE,
                    NStoreBaseDataConnector.getColumnNames(),
                    where,
                    "appType DESC, lasUpdateDate DESC");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return cursor;
    }   
    public static Cursor getDownloadedNewDownloadAppList(){
        Cursor cursor = null;
        // Adds the same installStatus=4 test as the update lists, but to NEWDOWNLOAD_CONDITION,
        // giving "pkgStatus=3 AND isNaverApp=1 AND installStatus=4".
        String where = NEWDOWNLOAD_CONDITION // 신규다운로드 조건
                        + " AND " 
                        + String.format("installStatus=%d", 4);
        try {   
            // appType, lasUpdateDate 순으로 정렬
            cursor = DbManager.getInstance().selectByOrder(NStoreBaseDataConnector.MAIN_TABLE,
                    NStoreBaseDataConnector.getColumnNames(),
                    where,
                    "appType DESC, lasUpdateDate DESC");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return cursor;
    }   
    public static int getDownloadedNewDownloadAppCount(){
        int count = 0;
        Cursor cursor = null;
        
        String where = NEWDOWNLOAD_CONDITION // 신규다운로드 조건
        + " AND " 
        + String.format("installStatus=%d", 4);
        try {   
            cursor = DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE,
                    new String[]{"originalProductId"},
                    where);
            if(cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception ex) {
            return 0;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }   
    /**
     * 네이버<br>앱센터 업데이트탭의 설치 목록
     */
    public Cursor getInstalledList(){
            return getInstalledAppList();
    }
    /**
     * 네이버<br>앱센터 업데이트탭의 설치된 어플 목록
     */
    public static Cursor getInstalledAppList(){
        Cursor cursor = null;
        // Uses equal version codes where UPDATE_CONDITION uses greater-than, so for pkgStatus=1
        // rows this list and the update list never share a row.
        String where = "appVersionCode=insverCode AND " 
        + String.format("pkgStatus=%d", 1)
        + " AND "
        + "isNaverApp= 1";
        try {   
            // appType, lasUpdateDate 순으로 정렬
            cursor = DbManager.getInstance().selectByOrder(NStoreBaseDataConnector.MAIN_TABLE,
                    NStoreBaseDataConnector.getColumnNames(),
                    where,
                    "appType DESC, lasUpdateDate DESC");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
       
        return cursor;
    }    
    public static int getNaverAppUpdatingCount(){
        Cursor cursor = null;
        int updatingCount = 0;
        String[] columns = new String[]{ "originalProductId",};
        // Matches rows that meet the update condition and have installStatus 4 or 5.
        String selection = UPDATE_CONDITION +
                        " AND " + DOWNLOADING_CONDITION ;
        try{
            cursor =  DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE, columns, selection);
            // There is no null check here, so if select returns null the exception is caught and
            // the method returns 0.
            updatingCount = cursor.getCount();
        }catch (Exception e) {
            e.printStackTrace();
		}finally{
            if(cursor != null){
                cursor.close();
            }
        }    	
        return updatingCount;
    }
    public static int getNaverAppDownloadingCount(){
        Cursor cursor = null;
        int downloadingCount = 0;
        String[] columns = new String[]{ "originalProductId",};
        // Matches rows that meet the new-download condition and have installStatus 4 or 5.
        String selection = NEWDOWNLOAD_CONDITION +
                " AND " + DOWNLOADING_CONDITION ;
        try{
            cursor =  DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE, columns, selection);
            downloadingCount = cursor.getCount();
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }       
        return downloadingCount;
    }
    public static ArrayList<String> getUpdatingList(){
        Cursor cursor = null;
        // Holds one originalProductId string per matching row, in the order the cursor returns
        // them.
        ArrayList<String> updatingList = new ArrayList<String>();
        String[] columns = new String[]{ "originalProductId" };
        String selection = UPDATE_CONDITION +
                        " AND " + DOWNLOADING_CONDITION ;
        try{
            cursor =  DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE, columns, selection);
            while(cursor.moveToNext()){
                updatingList.add(cursor.getString(0));
            }
        }catch (Exception e) {
        	// On any failure the caller gets null, not an empty list; an empty list means the
        	// query succeeded but no row matched.
        	return null;
		}finally{
            if(cursor != null){
                cursor.close();
            }
        }        
        return updatingList;
    }
    public static ArrayList<String> getDownloadingList(){
        Cursor cursor = null;
        ArrayList<String> downloadingList = new ArrayList<String>();
        String[] columns = new String[]{ "originalProductId" };
        String selection = NEWDOWNLOAD_CONDITION +
                " AND " + DOWNLOADING_CONDITION ;
        try{
            cursor =  DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE, columns, selection);
            while(cursor.moveToNext()){
                downloadingList.add(cursor.getString(0));
            }
        }catch (Exception e) {
            // Same contract as getUpdatingList: null on failure, empty list when nothing matches.
            return null;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }        
        return downloadingList;
    }
    
    public static List<String> getDownloadPausedListAtNaverCenterUpdate(){
        Cursor cursor = null;
        String[] columns = new String[]{ "originalProductId" };
        // Selects update-condition rows with installStatus=10 and leaves the query and cursor
        // handling to makeAppIdList.
        String selection = UPDATE_CONDITION +
                " AND " + DOWNLOAD_PAUSED_CONDITION ;
        
        return makeAppIdList(cursor, columns, selection);
    }
    
    public static List<String> getDownloadPausedListAtNaverCenterNew(){
        Cursor cursor = null;
        String[] columns = new String[]{ "originalProductId" };
        // The same paused-status test as the update variant, applied to NEWDOWNLOAD_CONDITION
        // rows.
        String selection = NEWDOWNLOAD_CONDITION +
                " AND " + DOWNLOAD_PAUSED_CONDITION ;
        
        return makeAppIdList(cursor, columns, selection);
    }
    
    /**
     * Runs the query itself and assigns its result to the cursor parameter, then reads the first
     * column of each row as a string. It returns null on any exception and an empty list when the
     * cursor is null or has no rows. The cursor is always closed in finally.
     */
    private static List<String> makeAppIdList(Cursor cursor, String[] columns, String selection){
        List<String> pausedAppIdList = new ArrayList<String>();
        
        try{
            cursor =  DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE, columns, selection);
            if(cursor != null && cursor.getCount() > 0){                
                while(cursor.moveToNext()){
                    pausedAppIdList.add(cursor.getString(0));
                }
            }
        }catch (Exception e) {
            return null;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }       
        return pausedAppIdList;
    }
}
