/*
 * Maps XPath strings to the table column names they fill for one table. Entries are keyed by
 * XPath, and ScanListXmlParser reads these keys as the element names it scans for. The mapping can
 * be filled through create with an array of pairs or through addColumnXPath.
 */
package com.nhn.android.apptoolkit;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class XPathColumnList {

	String mTableName;
	
	Map<String, XPathColumnPair> mDataMap = new HashMap<String, XPathColumnPair>();
	
	class XPathColumnPair {
		public String mXPath;
		public String mColumn;
		
		public XPathColumnPair(String column, String XPath) {
			mXPath = XPath;
			mColumn = column;
		}
	};
	
	XPathColumnList() {
		
	}
	
	public static XPathColumnList newInstance() {
		return new XPathColumnList();
	}
	
	public void create(String sTableName) {
		mTableName = sTableName;
	}
	
	//--------------------------------------------------------------------------------
	// Table의 컬럼이름과 일치하는 XPath 
	//--------------------------------------------------------------------------------
	public void create(String sTableName, Pair[] xPathColumnPairs) {
		
		mTableName = sTableName;
		
		// Each pair's first value is taken as the column and its second as the XPath; both are
		// cast to String, so values of other types throw ClassCastException.
		for(Pair pair : xPathColumnPairs) {
			addColumnXPath((String) pair.first, (String) pair.second);
		}
	}
	
	public String getColumn(String sXPath) {
		
		XPathColumnPair pair = mDataMap.get(sXPath); 
		// An XPath with no mapping gives null rather than a column name.
		if(pair == null) {
			return null;
		}
		else {
			return pair.mColumn;
		}
	}
	
	//--------------------------------------------------------------------------------
	// Table의 컬럼이름과 일치하는 XPath 
	//--------------------------------------------------------------------------------
	public int addColumnXPath(String column, String XPath) {
		
		XPathColumnPair pair = new XPathColumnPair(column, XPath);
		
		// Keyed by XPath: adding the same XPath again replaces its column, and the returned size
		// does not grow.
		mDataMap.put(XPath, pair);
		
		return mDataMap.size();
	}
	
	public String serialize() {
		return null;
	}
	
	public int length() {
		return mDataMap.size();
	}
}
