/*
 * Keeps a SQLite table of removed apps, one row per package with a title, the package name and an
 * optional PNG icon, through a lazily created singleton over the shared DbManager. add creates the
 * table on first use and replaces any earlier row for the same package, so later reads see only
 * the newest entry. Each query, count and delete first checks that the table exists and returns
 * false, 0 or a null cursor when it does not. Each write runs in its own transaction, which is
 * marked successful only after the statement returns without throwing.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nhn.android.apptoolkit.DbManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DeletedAppTableManager {
	public enum DeletedAppSortOrder {
		DeletedOrder, KoreanAlphabet,
	}

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static DeletedAppTableManager instance = null;

	private DbManager mDbManager = DbManager.getInstance();

	private DeletedAppTableManager() {
	}

	public static DeletedAppTableManager getInstance() {
		if (instance == null)
			instance = new DeletedAppTableManager();
		return instance;
	}

	public boolean isTableExist() {
		return mDbManager.isTableExist(TABLE_NAME);
	}

	/**
	 * Returns true at once if the table already exists. Otherwise it builds the schema from
	 * DB_COLUMNS, mapping each column name to its SQL type, and returns what DbManager.createTable
	 * reports, or false if that throws.
	 */
	boolean createTable() {
		boolean bResult = false;
		if (mDbManager.isTableExist(TABLE_NAME)) {
			bResult = true;
		} else {
			ContentValues values = new ContentValues();
			for (int i = 0; i < DB_COLUMNS.length; i++) {
				values.put(DB_COLUMNS[i][0], DB_COLUMNS[i][1]);
			}
			mDbManager.getDB().beginTransaction();
			try {
				bResult = mDbManager.createTable(TABLE_NAME, values);
				mDbManager.getDB().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbManager.getDB().endTransaction();
			}
		}
		return bResult;
	}

	/**
	 * Returns false without touching the database when the title or package name is null or empty.
	 */
	public boolean add(String sTitle, String sPackageName, Bitmap bitmap) {
		boolean bResult = false;
		if (TextUtils.isEmpty(sTitle) || TextUtils.isEmpty(sPackageName)) {
			return bResult;
		}

		if (!isTableExist()) {
			createTable();
		}

		// Removing the old row first keeps at most one row per package added through this method.
		if (isExist(sPackageName)) {
			delete(sPackageName);
		}

        byte[] imageBytes = null;       
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            // Sizes the buffer for raw 32-bit pixels, so PNG output rarely has to grow it; for
            // example, 48 x 48 x 4 = 9216 bytes.
            int initialSize = bitmap.getWidth() * bitmap.getHeight() * 4;
            ByteArrayOutputStream out = null;

            try {
                out = new ByteArrayOutputStream(initialSize);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                imageBytes = out.toByteArray();                 
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

		ContentValues values = new ContentValues();
		values.put(COLUMN_TITLE, sTitle);
		values.put(COLUMN_PACKAGE_NAME, sPackageName);
		// With no usable bitmap, or when compression fails, the icon column is left out and stays
		// NULL.
		if(imageBytes != null) {
            values.put(COLUMN_ICON, imageBytes);
		}

		SQLiteDatabase db = mDbManager.getDB();
		mDbManager.getDB().beginTransaction();
		try {
			long insertResult = db.insert(TABLE_NAME, null, values);
			mDbManager.getDB().setTransactionSuccessful();
			// SQLiteDatabase.insert returns -1 when the row could not be inserted.
			if (-1 != insertResult) {
				bResult = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDbManager.getDB().endTransaction();
		}
		return bResult;
	}

	boolean delete(String sPackageName) {
		boolean bResult = false;
		int deleteCount = 0;
		if (isTableExist()) {
			SQLiteDatabase db = mDbManager.getDB();
			mDbManager.getDB().beginTransaction();
			try {
				deleteCount = db.delete(TABLE_NAME, COLUMN_PACKAGE_NAME + "=?",
						new String[]{sPackageName});
				mDbManager.getDB().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbManager.getDB().endTransaction();
			}
			// True only when at least one row matched. It is also false when the table is absent.
			if (deleteCount > 0) {
				bResult = true;
			}
		}
		return bResult;
	}

	void dropTable() {
		mDbManager.dropTable(TABLE_NAME);
	}

	/**
	 * Returns null when the table is missing or the query throws. Otherwise the caller owns the
	 * cursor and must close it.
	 */
	Cursor getCursor(DeletedAppSortOrder sortOrder) {
		Cursor cursor = null;
		if (mDbManager.isTableExist(TABLE_NAME)) {
			mDbManager.getDB().beginTransaction();
			try {
				// The default order is _id descending, which puts the newest inserted rows first,
				// because SQLite normally gives an INTEGER PRIMARY KEY a rising rowid.
				String strTableColumn = COLUMN_ID;
				strTableColumn += " COLLATE LOCALIZED DESC";

				// KoreanAlphabet switches to title ascending under the LOCALIZED collation, which
				// follows the device locale. A null order keeps the default.
				if (sortOrder != null && sortOrder == DeletedAppSortOrder.KoreanAlphabet) {
					strTableColumn = COLUMN_TITLE;
					strTableColumn += " COLLATE LOCALIZED ASC";
				}
				cursor = mDbManager.selectByOrder(TABLE_NAME, null, null, strTableColumn);
				mDbManager.getDB().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbManager.getDB().endTransaction();
			}
		}
		return cursor;
	}

	public boolean isExist(String sPackageName) {
		boolean bResult = false;
		if (isTableExist()) {
			SQLiteDatabase db = mDbManager.getDB();
			mDbManager.getDB().beginTransaction();
			Cursor cursor = null;
			try {
				cursor = db.query(TABLE_NAME, null, COLUMN_PACKAGE_NAME
						+ "=?", new String[]{sPackageName}, null, null, null);
				// One matching row is enough. The cursor is closed in finally whether or not the
				// query succeeds.
				if (cursor != null && cursor.getCount() > 0) {
					bResult = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				mDbManager.getDB().endTransaction();
			}
		}
		return bResult;
	}

	public int getCount() {
		int nCount = 0;
		if (isTableExist()) {
			nCount = mDbManager.getCount(TABLE_NAME);
		}
		return nCount;
	}

	static final String TABLE_NAME = "deletedapp_tbl";
	static final String COLUMN_ID = "_id";
	static final String COLUMN_TITLE = "title";
	static final String COLUMN_PACKAGE_NAME = "packageName";
	static final String COLUMN_ICON = "icon";

	/**
	 * Pairs of column name and SQL type passed to createTable. _id is the only key, so the schema
	 * itself does not stop duplicate package names.
	 */
	static final String[][] DB_COLUMNS = {
			{COLUMN_ID, "INTEGER PRIMARY KEY"},
			{COLUMN_TITLE, "STRING"},
			{COLUMN_PACKAGE_NAME, "STRING"},
			{COLUMN_ICON, "BLOB"}
	};
}
