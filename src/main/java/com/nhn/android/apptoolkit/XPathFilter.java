/*
 * Matches a slash-separated path against a series of tag names, advancing one path name at a time
 * and ignoring case.
 */
package com.nhn.android.apptoolkit;

import java.util.StringTokenizer;

public class XPathFilter {

	String[] mPathElement;
	int mDepth = 0;
	
	public XPathFilter() {
		
	}
	
	public XPathFilter(String XML_XPath) {
		
		StringTokenizer tokenizer = new StringTokenizer( XML_XPath, "/", false);
		
		mPathElement = new String[tokenizer.countTokens()];
		
		int iCount = 0;
		while(tokenizer.hasMoreTokens()) {
			mPathElement[iCount++] = tokenizer.nextToken();
		}
	}
	
	/**
	 * Names that differ from the next expected one are ignored rather than resetting progress. For
	 * "/result/totalCount", "result" then "totalCount" returns true once; mDepth then becomes -1,
	 * so every later call returns false.
	 */
	public boolean checkPath(String query) {
		boolean isMatched = false;
		
		if( mDepth != -1 ) {
			if(mPathElement[mDepth].equalsIgnoreCase(query)) {
				mDepth++;
				
				if( mDepth == mPathElement.length) {
					mDepth = -1;
					isMatched = true;
				}
			}
		}
		
		return isMatched;
	}
	
}
