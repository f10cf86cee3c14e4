/*
 * Wraps a one-table SQLite database of string entries keyed by an autoincrement _id. The
 * constructor only builds the helper. open must be called before any other method, since it is
 * what assigns database, and close releases it. Rows can be inserted, updated by id and column,
 * deleted by id, and read back by a list of ids.
 */
package com.nhn.android.nstore.main.view;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class TestDBAdapter {
	

	private static final String DATABASE_NAME = "downloaditem.db";
	private static final String DATABASE_TABLE = "itemQueueTable";
	/**
	 * The table has just the _id and teststring columns; the constructor passes version 1 to the
	 * helper.
	 */
	private static final String DATABASE_QUERY_CREATE =
            "create table " + DATABASE_TABLE + " ( _id integer primary key autoincrement, teststring String)";

	
	DBHelper helper;
	SQLiteDatabase database;
	String[] columnList = {BaseColumns._ID, "teststring"};
	
	public TestDBAdapter(Context context) {
		helper = new DBHelper(context, DATABASE_NAME, null, 1);
	}
	
	public TestDBAdapter open() {
		database = helper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		database.close();
	}
	
	/**
	 * Returns the new row id cast to int; SQLiteDatabase.insert returns -1 when the insert fails.
	 */
	public int insertEntry(String value) {
		ContentValues returnValue = new ContentValues();
		returnValue.put("teststring", value);
		long id = database.insert(DATABASE_TABLE, null, returnValue);
		return (int)id;
	}
	
	/**
	 * True when at least one row with this id was deleted.
	 */
	public synchronized boolean removeEntry(long rowIndex) {
		return database.delete(DATABASE_TABLE, BaseColumns._ID + "=" + rowIndex, null) > 0;
	}
	/**
	 * The three update methods differ only in value type. key names the column to set, and each
	 * returns true when a row with that id changed.
	 */
	public synchronized boolean updateStringEntry(long rowIndex, String key, String value) {
		ContentValues updateValue = new ContentValues();
		updateValue.put(key, value);
		return database.update(DATABASE_TABLE, updateValue, BaseColumns._ID + "=" + rowIndex, null) > 0;
	}
	
	public synchronized boolean updateLongEntry(long rowIndex, String key, long value) {
		ContentValues updateValue = new ContentValues();
		updateValue.put(key, value);
		return database.update(DATABASE_TABLE, updateValue, BaseColumns._ID + "=" + rowIndex, null) > 0;
	}
	
	public synchronized boolean updateIntegerEntry(long rowIndex, String key, int value) {
		ContentValues updateValue = new ContentValues();
		updateValue.put(key, value);
		return database.update(DATABASE_TABLE, updateValue, BaseColumns._ID + "=" + rowIndex, null) > 0;
	}
	
	
	/**
	 * Ids 3 and 7 give the selection _id IN (?,?) with arguments {"3","7"}; with no ids, both
	 * selection and arguments are null, so every row is returned.
	 */
	public synchronized Cursor requestQuery(long ... ids) {
		int length = ids.length;
		String []filterList = new String[length];
		StringBuilder selection = new StringBuilder(BaseColumns._ID + " IN (");
		
		for(int i=0;i<length;i++) {
			filterList[i] = String.valueOf(ids[i]);
			selection.append(i == 0 ? "?" : ",?");
		}
		selection.append(")");
		
		return database.query(DATABASE_TABLE, columnList, length > 0 ? selection.toString() : null, length > 0 ? filterList : null, null, null, null);

	}
	
	class DBHelper extends SQLiteOpenHelper{

		public DBHelper(Context context, String name, CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_QUERY_CREATE);
			
		}

		/**
		 * Any version change drops the table with all its rows and recreates it empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
		
	}
}
