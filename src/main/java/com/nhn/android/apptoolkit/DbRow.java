package com.nhn.android.apptoolkit;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * DB 에 넣을 한 행. 칼럼 이름과 값을 넣은 순서대로 보관한다.
 * 같은 이름을 다시 add 하면 뒤에 하나 더 붙고, 이름으로 찾을 때는 앞의 것이 나온다.
 */
public class DbRow
{
	private final ArrayList<String> mNames = new ArrayList<String>();
	private final ArrayList<String> mValues = new ArrayList<String>();

	public DbRow()
	{
	}

	public void add(String name, String value)
	{
		mNames.add(name);
		mValues.add(value);
	}

	public void add(String name, int value)
	{
		add(name, String.valueOf(value));
	}

	/**
	 * Replaces the value of the named column, or adds the column when the row lacks it.
	 */
	public void setValue(String name, String value)
	{
		int index = mNames.indexOf(name);
		if (index < 0) {
			add(name, value);
		} else {
			mValues.set(index, value);
		}
	}

	/**
	 * Null when the row has no such column.
	 */
	public String getValue(String name)
	{
		int index = mNames.indexOf(name);
		return index < 0 ? null : mValues.get(index);
	}

	public String getValue(int index)
	{
		return mValues.get(index);
	}

	public int getLength()
	{
		return mNames.size();
	}

	/**
	 * Renames the first column called oldName; the value and position stay.
	 */
	public void replaceName(String oldName, String newName)
	{
		int index = mNames.indexOf(oldName);
		if (index >= 0) {
			mNames.set(index, newName);
		}
	}

	/**
	 * The column names in order, joined by separator and wrapped in open and close, e.g. "(a,b,c)".
	 */
	public String getColumnNames(String separator, String open, String close)
	{
		StringBuilder sb = new StringBuilder(open);
		for (int i = 0; i < mNames.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(mNames.get(i));
		}
		sb.append(close);
		return sb.toString();
	}

	/**
	 * The row as ContentValues for SQLiteDatabase.update. A repeated name keeps its last value.
	 */
	public ContentValues getConentValues()
	{
		ContentValues values = new ContentValues();
		for (int i = 0; i < mNames.size(); i++) {
			values.put(mNames.get(i), mValues.get(i));
		}
		return values;
	}
}
