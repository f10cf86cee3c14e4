/*
 * Keeps one shared SQLite database, nstore.db, behind a lazily created singleton and offers table
 * creation, queries and inserts built from SQL fragments passed in by callers. open builds the
 * SQLiteOpenHelper and a writable connection, and close releases both. Every data method reaches
 * the database through getDB, so open must run first; after close those methods do nothing and
 * return null, false, 0 or -1. Cursors returned by the select methods belong to the caller, who
 * must close them.
 */
package com.nhn.android.apptoolkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nhn.android.log.NLogger;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DbManager
{
	static private final String	DATABASE_NAME		= "nstore.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases that already exist,
	 * which drops the tables listed there.
	 */
	static private final int	DATABASE_VERSION	= 9;

	private DatabaseHelper		mDbHelper;
	private SQLiteDatabase		mDb					= null;
	private static DbManager	mDbManager			= null;

	/**
	 * Set by open and only read into error log messages; it is static, so it stays true even after
	 * close.
	 */
	private static boolean		isInitialized		= false;

	private static final String	TAG					= "appstore/DBManger";		

	/**
	 * Opens nstore.db at DATABASE_VERSION and makes sure the android_metadata table exists after
	 * both creation and upgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			createTable(db);
		}

		/**
		 * Drops the obsolete tables when the version grows and recreates the metadata table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			if(oldVersion < newVersion) { // 업데이트 또는 크로스 플랫폼 DB 업데이트
				db.execSQL("DROP TABLE IF EXISTS " + "AppList_TBL1_27");
				db.execSQL("DROP TABLE IF EXISTS " + "AppList_TBL1_28");
				db.execSQL("DROP TABLE IF EXISTS " + "AppList_TBL1_29");
				db.execSQL("DROP TABLE IF EXISTS " + "AppList_TBL1_30");
				db.execSQL("DROP TABLE IF EXISTS " + "AppList_TBL1_31");
				db.execSQL("DROP TABLE IF EXISTS " + "AppList_TBL1_32");
				db.execSQL("DROP TABLE IF EXISTS " + "NaverApps_Info");
			}
			// Runs whether or not tables were dropped; IF NOT EXISTS keeps it harmless when the
			// metadata table is already there.
			createTable(db);
		}

		private void createTable(SQLiteDatabase db)
		{
			// Produces CREATE TABLE IF NOT EXISTS android_metadata(locale TEXT DEFAULT 'ko_KR').
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "android_metadata" + "(locale " + "TEXT" + " DEFAULT '"
					+ "ko_KR" + "')");
		}
	}

	/**
	 * Each call builds a new helper and replaces the previous connection reference. If
	 * getWritableDatabase throws, the error is logged and the context's openOrCreateDatabase is
	 * tried with the same file name. Failures are logged rather than thrown, so mDb can stay null;
	 * getDB then asks the helper again. Returns this so callers can write getInstance().open(ctx).
	 */
	public synchronized DbManager open(Context ctx) throws SQLException
	{
		mDbHelper = new DatabaseHelper(ctx);
		if (mDbHelper != null) {
			isInitialized = true;
		} else {
			NLogger.e(TAG, "mDbHelper가 initialize되어 있지 않습니다. null로 확인됨.");
		}
		// Locks the helper, as getDB and close do, so no connection is handed out while it is
		// being opened.
		synchronized (mDbHelper) {
			try {
				mDb = mDbHelper.getWritableDatabase();
			} catch (Exception e) {
				NLogger.e(TAG, "db 객체를 가져오는 도중 오류 발생함.", e);
			}

			try {
				if (mDb == null) {
					mDb = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
				}
			} catch (Exception e) {
				NLogger.e(TAG, "openOrCreateDatabase 메소드 호출중 오류 발생", e);
			}
		}
		return this;
	}

	/**
	 * Closes the connection before the helper and nulls both, so later getDB calls return null
	 * until open runs again. A second call returns at once.
	 */
	public synchronized void close()
	{
		if (mDbHelper == null) {
			return;
		}
		synchronized (mDbHelper) {
			if (mDb != null) {
				mDb.close();
				mDb = null;
			}
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	public static synchronized DbManager getInstance()
	{
		if (mDbManager == null) {
			mDbManager = new DbManager();
		}
		return mDbManager;
	}

	private DbManager()
	{

	}

	/**
	 * Hands back the cached connection while it is still open and otherwise asks the helper for a
	 * writable one. Returns null before open or after close, which each caller below checks.
	 */
	public synchronized SQLiteDatabase getDB()
	{
		if (mDbHelper != null) {
			synchronized (mDbHelper) {
				return (mDb != null && mDb.isOpen()) ? mDb : mDbHelper.getWritableDatabase();
			}
		}
		return null;
	}
	
	/**
	 * Each entry of columnNameValus is a column name mapped to its type text. For {id: "INTEGER",
	 * title: "TEXT"} the statement is "CREATE TABLE IF NOT EXISTS T (id INTEGER,title TEXT);",
	 * with columns in the set's iteration order. An empty set gives "()", which SQLite rejects, so
	 * the method returns false. True means the statement ran without an exception.
	 */
	public boolean createTable(String tableName, ContentValues columnNameValus)
	{
		boolean result;
		String sql = "CREATE TABLE IF NOT EXISTS ";
		
		sql += tableName;
		sql += " ";
		
		sql += "(";
		Set<Map.Entry<String, Object>> set = columnNameValus.valueSet();
		Iterator<Map.Entry<String, String>> itor = (Iterator)set.iterator();
		while(itor.hasNext()) {
			Map.Entry<String, String> entry = itor.next();
			sql += entry.getKey();
			sql += " ";
			sql += entry.getValue();
			
			// Adds a comma only between entries, never after the last one.
			if (itor.hasNext()) {
				sql += ",";
			}
		}
		sql += ");";
		
		try {
			SQLiteDatabase mDb = getDB();
			if (mDb != null) {
				mDb.execSQL(sql);
				result = true;
			} else {
				NLogger.e(TAG, "createTable, mDbHelper가 null입니다. initiazlied :  " + isInitialized);
				result = false;
			}			
		} catch (Exception e) {
			NLogger.e(TAG, "sql 실행도중 오류 발생" + " sql 구문 : " + sql, e);
			result
			 = false;
		}
		
		return result;
	}

	/**
	 * Failures, including having no connection, are only logged.
	 */
	public void dropTable(String tableName)
	{
		try {
			SQLiteDatabase mDb = getDB();
			if (mDb != null) {
				mDb.execSQL("DROP TABLE IF EXISTS " + tableName);
			} else {
				NLogger.e(TAG, "dropTable, mDbHelper가 null입니다. initiazlied :  " + isInitialized);
			}			
		} catch (Exception e) {
			NLogger.e(TAG, "table 삭제 중 오류 발생, table name : " + tableName, e);
		}
	}

	/**
	 * condition is used as the WHERE clause with no bound arguments, and a null condition selects
	 * every row. Returns null when there is no connection or the query throws.
	 */
	public Cursor select(String tableName, String[] columns, String condition)
	{
		Cursor cur = null;
		try {
			SQLiteDatabase mDb = getDB();
			if (mDb != null) {
				cur = mDb.query(tableName, columns, condition, null, null, null, null);
			} else {
				NLogger.e(TAG, "select, mDbHelper가 null입니다. initiazlied :  " + isInitialized);
			}			
		} catch (Exception e) {
			NLogger.e(TAG, "select 도중 오류 발생, table name : " + tableName + ", columns : " + Arrays.asList(columns) + ", condition : " + condition, e);
		}
		return cur;
	}

	public Cursor selectAllColumns(String tableName, String condition)
	{
		Cursor cur = null;
		try {
			// condition is required text: a null is formatted as the word null, giving WHERE null,
			// which matches no rows.
			String format = String.format("SELECT * FROM %s WHERE %s", tableName, condition);
			SQLiteDatabase mDb = getDB();
			if (mDb != null) {
				cur = mDb.rawQuery(format, null);
			} else {
				NLogger.e(TAG, "selectAllColumns, mDbHelper가 null입니다. initiazlied :  " + isInitialized);
			}			
		} catch (Exception e) {
			NLogger.e(TAG, "selectAllColumns 도중 오류 발생, table name : " + tableName + ", condition : " + condition , e);
		}
		return cur;
	}

	/**
	 * cases is appended after "*" as extra result columns. For example "CASE WHEN x=1 THEN 0 ELSE
	 * 1 END AS rank" with order "rank" sorts on that computed column.
	 */
	public Cursor selectByCase(String tableName, String cases, String order)
	{
		Cursor cur = null;
		try {
			SQLiteDatabase mDb = getDB();
			if (mDb != null) {
				cur = mDb.rawQuery("SELECT *, " + cases + " FROM " + tableName + " ORDER BY " + order, null);
			} else {
				NLogger.e(TAG, "selectByOrder, mDbHelper가 null입니다. initiazlied :  " + isInitialized);
			}			
		} catch (Exception e) {
			NLogger.e(TAG, "selectByOrder 도중 오류 발생, table name : " + tableName + ", cases : " + cases + ", order : " + order, e);
		}
		return cur;
	}

	public Cursor selectByOrder(String tableName, String[] columns, String condition, String order)
	{
		Cursor cur = null;
		try {
			SQLiteDatabase mDb = getDB();
			if (mDb != null) {
				cur = mDb.query(tableName, columns, condition, null, null, null, order);
			} else {
				NLogger.e(TAG, "selectByOrder, mDbHelper가 null입니다. initiazlied :  " + isInitialized);
			}			
		} catch (Exception e) {
			NLogger.e(TAG, "selectByOrder 도중 오류 발생, table name : " + tableName + ", columns : " + Arrays.asList(columns) + ", condition : " + condition + ", order : " + order, e);			
		}
		return cur;
	}

	/**
	 * Delegates to insertOrReplace, so a row that conflicts with a unique key replaces the
	 * existing one.
	 */
	public long insert(String tableName, DbRow row)
	{
		return insertOrReplace(tableName, row);
	}

	/**
	 * command is the statement head, such as "INSERT OR IGNORE". Every value is written as a
	 * quoted SQL literal, so a value O'Neil becomes 'O''Neil' and a null value becomes the empty
	 * string ''. Returns 1 when the statement ran and 0 otherwise, without checking whether a row
	 * actually changed.
	 */
	public long insert(String tableName, String command, DbRow row)
	{
		long rows = 0;
		String columnNames = row.getColumnNames(",", "(", ")");
		StringBuffer sql = new StringBuffer(command);
		sql.append(" INTO ");
		sql.append(tableName);
		sql.append(columnNames);
		sql.append(" VALUES (");
		int i;
		String col;
		// Writes all values but the last with a trailing comma; the last one is written after the
		// loop and closes the VALUES list.
		for (i = 0; i < row.getLength() - 1; i++) {
			sql.append("'");
			col = row.getValue(i);
			if (col != null) {
				sql.append(col.replaceAll("'", "''"));
			}
			sql.append("',");
		}
		sql.append("'");
		col = row.getValue(i);
		if (col != null) {
			sql.append(col.replace("'", "''"));
		}
		sql.append("');");
		try {
			SQLiteDatabase mDb = getDB();
			if (mDb != null) {
				mDb.execSQL(sql.toString());
				rows = 1;
			} else {
				NLogger.e(TAG, "insert, mDbHelper가 null입니다. initiazlied :  " + isInitialized);
			}			
		} catch (Exception e) {
			NLogger.e(TAG, "insert 도중 오류 발생, table name : " + tableName + ", command : " + command, e);
		}
		return rows;
	}

	public long insertOrReplace(String tableName, DbRow row)
	{
		return insert(tableName, "INSERT OR REPLACE", row);
	}

	public long insertOrIgnore(String tableName, DbRow row)
	{
		return insert(tableName, "INSERT OR IGNORE", row);
	}

	/**
	 * First inserts the row only if it does not conflict with an existing one, then updates the
	 * rows matched by condition with the same values. The return value is the update count alone;
	 * the insert result is not used.
	 */
	public long insertOrUpdate(String tableName, DbRow row, String condition)
	{
		SQLiteDatabase mDb = getDB();
		long rows = 0;
		if (mDb == null) {
			NLogger.e(TAG, "insertOrUpdate, mDbHelper가 null입니다. initiazlied :  " + isInitialized);
			return rows;
		}
		long ignoreRow = insertOrIgnore(tableName, row);
		rows = mDb.update(tableName, row.getConentValues(), condition, null);
		return rows;
	}

	public boolean isTableExist(String tableName)
	{
		// The table name is bound as a parameter, so it is compared as text against sqlite_master.
		// Exceptions are printed, and the result is false in that case.
		String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' and name=?";
		Cursor cursor = null;
		
		boolean result = false;
		
		SQLiteDatabase db = getDB();						
		if (db != null) {
			try {
				cursor = db.rawQuery(sql, new String[] { tableName });

				if (cursor != null) {
					cursor.moveToFirst();

					if (cursor.getCount() > 0) {
						if (cursor.getInt(0) > 0) {
							result = true;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns -1 when there is no connection or no result row. Query exceptions are not caught
	 * here and reach the caller.
	 */
	public int getCount(String tableName)
	{
		String sql = String.format("SELECT COUNT(*) FROM %s", tableName);
		
		Cursor cursor = null;
		int count = -1;
		
		SQLiteDatabase mDb = getDB();						
		if (mDb != null) {			
			try {
				cursor = mDb.rawQuery(sql, null);
				if (cursor != null && cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return count;
	}

	public boolean updateRawQuery(String tableName, String query)
	{
		Cursor cursor = null;
		boolean result = false;
		
		SQLiteDatabase db = getDB();						
		if (db != null) {			
			try {
				// Reads total_changes() before the query and compares it afterwards. getCount is
				// evaluated first, which runs the statement; the result is true when the statement
				// returned rows or changed any.
				long before = changeCount(db);
				cursor = db.rawQuery(query, null);
				if (cursor != null && (cursor.getCount() != 0 || changeCount(db) > before)) {
					result = true;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return result;
	}

	/**
	 * total_changes() counts every row changed on this connection since it opened; 0 is returned
	 * if no row comes back.
	 */
	private static long changeCount(SQLiteDatabase db)
	{
		Cursor c = db.rawQuery("SELECT total_changes()", null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

}
