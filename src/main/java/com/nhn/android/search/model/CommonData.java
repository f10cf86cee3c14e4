/*
 * Holds the error details that a response model carries, in one ErrorInfo field shared by
 * subclasses.
 */
package com.nhn.android.search.model;

public class CommonData {
	
	public ErrorInfo	errInfo;
	
}
