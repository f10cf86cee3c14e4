/*
 * A Vector whose elements are ListDataItem objects, grouping several list items together.
 */
package com.nhn.android.apptoolkit;

import java.util.Vector;

public class ListItemTable extends Vector<ListDataItem> {

	private static final long serialVersionUID = -789211747822445917L;

	public ListItemTable(int iDummy) {
		
	}
}
