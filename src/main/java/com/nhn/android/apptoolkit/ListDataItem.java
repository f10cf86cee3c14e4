/*
 * A Vector of strings that holds one item of list data; ListItemTable, a Vector of these items,
 * groups them into a table.
 */
package com.nhn.android.apptoolkit;

import java.util.Vector;

//------------------------------------------------------------------------------
// 목록 데이터 Item
//------------------------------------------------------------------------------
public class ListDataItem extends Vector<String> {

	private static final long serialVersionUID = -5464100510066352772L;

	public ListDataItem(int iDummy) {

	}
}
