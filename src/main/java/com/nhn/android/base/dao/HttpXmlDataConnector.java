/*
 * ListConnection variant that stores parsed rows in a database table: updateRow inserts or
 * replaces each row in mTableName before delegating, getTable selects mColumnNames from it, and
 * close also unregisters from AppCoreService's message window.
 */
package com.nhn.android.base.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.ListConnectionHandler;

public class HttpXmlDataConnector extends ListConnection {

	protected String mTableName = "";
	protected String mRequestURL = "";
	protected String[] mColumnNames = null;
	protected ContentValues mColumns = new ContentValues();

	protected void setXPathFilter() {
		mDbManager.createTable(mTableName, mColumns);
	}

	public boolean open(ListConnectionHandler handler) {
		// Always a GET on mRequestURL; the handler argument is not passed on.
		return openURL(mRequestURL, METHOD_GET);
	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow subRow) {
		mDbManager.insertOrReplace(mTableName, dbRow);

		return super.updateRow(dbRow, subRow);
	}

	public Cursor getTable() {
		return DbManager.getInstance().select(mTableName, mColumnNames, null);
	}

	@Override
	public void close() {
		super.close();
		AppCoreService.getInstance().unregisterToMsgWnd(this);
	}

}
