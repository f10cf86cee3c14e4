/*
 * Round trips through DbManager's singleton: a table is created from a map of column names to SQL
 * type declarations and filled with DbRows. One row is updated through insertOrUpdate with a where
 * clause, and values are read back through select or selectAllColumns.
 */
package com.nhn.android.apptoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.nhn.android.nstore.StoreTestCase;

import org.junit.Test;

/** DbManager writes and reads DbRows on the app's SQLite database. */
public class DbManagerTest extends StoreTestCase {

    @Test
    public void insertUpdateAndSelectRows() {
        DbManager db = DbManager.getInstance();
        ContentValues columns = new ContentValues();
        columns.put("pkg", "TEXT PRIMARY KEY");
        columns.put("title", "TEXT");
        assertTrue(db.createTable("dbrow_test", columns));

        DbRow row = new DbRow();
        row.add("pkg", "com.example.memo");
        row.add("title", "Bob's memo");
        // A single new row: insert returns 1.
        assertEquals(1, db.insert("dbrow_test", row));

        DbRow changed = new DbRow();
        changed.add("pkg", "com.example.memo");
        changed.add("title", "메모");
        // The where clause matches the existing row, so it is updated in place and the table still
        // holds one row.
        assertEquals(1, db.insertOrUpdate("dbrow_test", changed, "pkg='com.example.memo'"));
        assertEquals(1, db.getCount("dbrow_test"));

        Cursor c = db.select("dbrow_test", new String[] { "title" }, "pkg='com.example.memo'");
        assertTrue(c.moveToFirst());
        assertEquals("메모", c.getString(0));
        c.close();
    }

    @Test
    public void quotesInValuesAreKept() {
        DbManager db = DbManager.getInstance();
        ContentValues columns = new ContentValues();
        columns.put("title", "TEXT");
        db.createTable("dbrow_quote", columns);
        DbRow row = new DbRow();
        // The apostrophe goes in raw through DbRow.
        row.add("title", "it's");
        db.insert("dbrow_quote", row);

        // Inside the SQL string literal the apostrophe is doubled, so 'it''s' matches the stored
        // value it's.
        Cursor c = db.selectAllColumns("dbrow_quote", "title='it''s'");
        assertTrue(c.moveToFirst());
        assertEquals("it's", c.getString(c.getColumnIndex("title")));
        c.close();
    }
}
