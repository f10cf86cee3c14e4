/*
 * A mutable error record: the flag, code and message default to no error, 0 and null until the
 * code that builds it fills them in.
 */
package com.nhn.android.search.model;

public class ErrorInfo {
	
	public boolean	isError = false;
	
	public int	errorCode = 0;
	
	/** error message, */
	public String	errorMessage = null;	
	
}
