/*
 * Loads the user's purchased-app list page by page and turns each returned app into a DbRow keyed
 * by local column names, which insertData later writes into MAIN_TABLE. Each request method sets
 * isRequestAll, the node filters and a paged URL, then calls open, which registers with the
 * message window after the base open. While parsing, updateRow collects rows and counts them, and
 * onEndParse copies the server's totalCount into mPurchasedListCount. Nothing in this class clears
 * mDbRowList or mTotalCount, so reusing one instance for several pages makes them accumulate
 * across responses until insertData writes all of them.
 */
package com.nhn.android.nstore.dao.devcenter;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.bo.AppKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PurchasedListConnector extends DevCenterBaseDataConnector {
	static String REQEUST_URL = AppstoreAppConfig.getInstance().getValue("dev-myapps",
	        API_HOST + "/appStoreApp/appStore/getMyAppListV2.json");

	static String[] NODES = { "payment", "productTypeCode", "purchaseDate", "developerName", "productName",
	        "productId", "packageName", "price", "recentDownloadUrl", "recentThumbnailUrl", "recentAppVersionCode",
	        "lastDistributionDate" };
	
	boolean isRequestAll = false;
	
	boolean mIsUpdateList = false;
	
	List<DbRow> mDbRowList = new ArrayList<DbRow>();
	
	int mTotalCount = 0;
	//구매내역 목록 
	int mPurchasedListCount = 0;
	
    Vector<DbRow> mUpdateCodeList = null; 
    
	public PurchasedListConnector() {
		
	}
	
	/**
	 * The query starts with '&', so the final URL looks like "...json?&userId=...". mUserId is the
	 * encoded id from the base constructor.
	 */
	StringBuilder createStatusParam(int start, int display) {
		StringBuilder request = new StringBuilder();			
		request.append("&userId=");
		request.append(mUserId);
		request.append("&deviceId=");
		request.append(mDeviceId);
		request.append("&sortType=date");
    	request.append("&start=");
    	request.append(start);
    	request.append("&display=");
    	request.append(display);

       return request; 
	}
	
	
	/**
	 * Requests one large page: start 1, display 2000.
	 */
	public boolean requestAllAppCodeList(JSONDataConnectorListener onParseListener) {
		isRequestAll = true;
		
		String[] JNODES = { "code", "message","totalCount" };
		setNodeFilters(JNODES);
		setJPathNodeList("/result/appList", NODES);
   	    
   	    mRequestURL = REQEUST_URL + "?" + createStatusParam(1, 2000).toString();

		return open(onParseListener);
	}
	
	/**
	 * Paging variant with a fixed page size of 200, starting from the caller's startl.
	 */
	public boolean requestAllAppCodeList(JSONDataConnectorListener onParseListener,int startl) {
		isRequestAll = true;
		
		String[] JNODES = { "code", "message","totalCount" };
		setNodeFilters(JNODES);
		setJPathNodeList("/result/appList", NODES);
   	    
   	    mRequestURL = REQEUST_URL + "?" + createStatusParam(startl, 200).toString();

		return open(onParseListener);
	}	
	
	
	/**
	 * The node filter omits "totalCount", so a response from this call leaves mPurchasedListCount
	 * at its previous value.
	 */
	public boolean requestAppCodeList(int start,int display,JSONDataConnectorListener onParseListener) {
		isRequestAll = true;
		
		String[] JNODES = { "code", "message"};
		String[] JSUBNODES = {"price","payment","productTypeCode","purchaseDate",
				"developerName","productName","productId"};
		
		setNodeFilters(JNODES);
		setJPathNodeList("/result/appList", NODES);
   	    
   	    mRequestURL = REQEUST_URL + "?" + createStatusParam(start,display).toString();

		return open(onParseListener);
	}	
	
	@Override
	public boolean open(JSONDataConnectorListener onParseListener) {
		// The base open encrypts the URL first. Registration still happens even when that returns
		// false.
		boolean ret = super.open(onParseListener);
		AppCoreService.getInstance().registerToMsgWnd(this, onParseListener);
		return ret;
	}
	
	/**
	 * Copies only non-null server fields and renames them to table column names. For example,
	 * "price" becomes purchasedPrice and "lastDistributionDate" becomes lasUpdateDate. The
	 * download URL is reduced to its file name via DownloadFileUtils.getFileName. Every row is
	 * flagged with isPurchasedApp 1.
	 */
	@Override
	protected boolean updateRow(DbRow row, DbRow subRow) {
		DbRow tempRow = new DbRow();
		
		if(row.getValue("packageName") != null){
			tempRow.add("pkgName", row.getValue("packageName"));
		}
		if(row.getValue("productTypeCode") != null){
			tempRow.add("productTypeCode", row.getValue("productTypeCode"));
		}
		
		if(row.getValue("verNm") != null){
			tempRow.add("verNm", row.getValue("verNm"));
		}
		
		if(row.getValue("appName") != null){
			tempRow.add("productName", row.getValue("appName"));
		}
		
		if(row.getValue("developerName") != null){
			tempRow.add("appDeveloperName", row.getValue("developerName"));
		}
		
		if(row.getValue("productId") != null){
			tempRow.add("originalProductId", row.getValue("productId"));
		}
		
		if(row.getValue("purchaseDate") != null){
			tempRow.add("purchaseDate", row.getValue("purchaseDate"));
		}
		
		if(row.getValue("price") != null){
			tempRow.add("purchasedPrice", row.getValue("price"));
		}
		
		if(row.getValue("serviceStatusCode") != null){
			tempRow.add("serviceStatusCode", row.getValue("serviceStatusCode"));
		}
		
		if(row.getValue("recentThumbnailUrl") != null){
			tempRow.add("thumbUrl", row.getValue("recentThumbnailUrl"));
		}
		
		if(row.getValue("recentDownloadUrl") != null){
			tempRow.add("fileName", DownloadFileUtils.getFileName(row.getValue("recentDownloadUrl")));
		}
		
		if(row.getValue("recentAppVersionCode") != null){
			tempRow.add("appVersionCode", row.getValue("recentAppVersionCode"));
		}
		
		if(row.getValue("lastDistributionDate") != null){
			tempRow.add("lasUpdateDate", row.getValue("lastDistributionDate"));
		}
		
		tempRow.add("isPurchasedApp", 1);
		
		mDbRowList.add(tempRow);
		// Counts rows actually parsed on this instance, which can differ from the server's
		// totalCount kept in mPurchasedListCount.
		mTotalCount = mTotalCount +1;
		
		
		return super.updateRow(row, subRow);
	}

	@Override
	protected boolean updateNode(NameValuePair nameValue) {
		return super.updateNode(nameValue);
	}

	@Override
	public void onResult(int what, Object object) {
		super.onResult(what, object);
	}
	
	public int getTotalCount(){
		return mTotalCount;
	}
	
	//구매내역 목록 (mPurchasedListCount)
	public int getPurchasedListCount(){
		return mPurchasedListCount;
	}
	
	
	/**
	 * Runs one transaction over every collected row. A row whose originalProductId already exists
	 * in MAIN_TABLE is updated from its content values; otherwise it is inserted through the
	 * compiled statement.
	 */
	public void insertData(){
		
		String insertSQL = getInsertStatement();
		DbManager.getInstance().getDB().beginTransaction();
		SQLiteStatement insertStmt = DbManager.getInstance().getDB().compileStatement(insertSQL);
		Cursor c = null;
		
		try{
			for(DbRow row : mDbRowList){
				// Looks the row up by its primary condition built from originalProductId; the
				// cursor is only used for its count.
				c = DbManager.getInstance().select(MAIN_TABLE, new String[] { "originalProductId" }, AppKey.makePrimaryCondition(row.getValue("originalProductId")));
				if (c != null && c.getCount() > 0) {
					DbManager.getInstance().getDB().update(MAIN_TABLE, row.getConentValues(), AppKey.makePrimaryCondition(row.getValue("originalProductId")), null);
				} else {
					insertStmt = bindString(insertStmt, row);
					insertStmt.execute();
					// Clears the bindings so the same compiled statement can be reused for the
					// next row.
					insertStmt.clearBindings();
				}
				if(c != null){
					c.close();
				}
			}
			
		}catch(Exception e){
		}
		
		try {
			DbManager.getInstance().getDB().setTransactionSuccessful();
		}finally{
			DbManager.getInstance().getDB().endTransaction();
		}

		
		
	}
	
	public List<DbRow> getDbRowList(){
		return mDbRowList;
	}
	

	
	/**
	 * Runs at the end of each parse. A non-numeric totalCount throws NumberFormatException.
	 */
	private void setPurchasedListCount() {
		for (NameValuePair nameValue : mJNodeList) {
			if (nameValue.mName.equals("totalCount")) {
				mPurchasedListCount = Integer.parseInt(nameValue.mValue);
				
			}
		}
	}
	
	/**
	 * Only the first "code" node is checked. "0" means success, and a response with no code node
	 * counts as failure.
	 */
	public boolean isResultSuccess() {
		for (NameValuePair nameValue : mJNodeList) {
			
			if (nameValue.mName.equals("code")) {
				return "0".equals(nameValue.mValue);
			}
		}

		return false;
	}
	
	@Override
	public void onStartParse() {
		super.onStartParse();
		
		
	}
	
	@Override
	public void onEndParse() {
		
		// The count is set before super.onEndParse runs, so it is already current for anything
		// that call triggers.
		setPurchasedListCount();
		super.onEndParse();
		
	}
	
	/**
	 * Fourteen columns and fourteen placeholders. The column order must match the bind order in
	 * bindString.
	 */
	private String getInsertStatement() {

		StringBuilder sb = new StringBuilder();
		
		sb.append("INSERT INTO ").append(MAIN_TABLE).append(" (");
		sb.append("pkgName").append(", ");
		sb.append("productTypeCode").append(", ");
		sb.append("appVersionName").append(", ");
		sb.append("productName").append(", ");
		sb.append("appDeveloperName").append(", ");
		sb.append("originalProductId").append(", ");
		sb.append("purchaseDate").append(", ");
		sb.append("purchasedPrice").append(", ");
		sb.append("serviceStatusCode").append(", ");
		sb.append("thumbUrl").append(", ");
		sb.append("fileName").append(", ");
		sb.append("appVersionCode").append(", ");
		sb.append("lasUpdateDate").append(", ");
		sb.append("isPurchasedApp");


		sb.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");


		return sb.toString();
	}
	
	/**
	 * Binds positions 1 to 14 in the same order as getInsertStatement's columns, reading the keys
	 * that updateRow stored.
	 */
	private SQLiteStatement bindString(SQLiteStatement stmt, DbRow row) {

		int position = 1;

		stmt.bindString(position++, row.getValue("pkgName"));
		stmt.bindString(position++, row.getValue("productTypeCode"));
		stmt.bindString(position++, row.getValue("verNm"));
		stmt.bindString(position++, row.getValue("productName"));
		stmt.bindString(position++, row.getValue("appDeveloperName"));
		stmt.bindString(position++, row.getValue("originalProductId"));
		stmt.bindString(position++, row.getValue("purchaseDate"));
		stmt.bindString(position++, row.getValue("purchasedPrice"));
		stmt.bindString(position++, row.getValue("serviceStatusCode"));
		stmt.bindString(position++, row.getValue("thumbUrl"));
		stmt.bindString(position++, row.getValue("fileName"));
		stmt.bindString(position++, row.getValue("appVersionCode"));
		stmt.bindString(position++, row.getValue("lasUpdateDate"));
		stmt.bindString(position++, row.getValue("isPurchasedApp"));

		return stmt;

	}
	
}
