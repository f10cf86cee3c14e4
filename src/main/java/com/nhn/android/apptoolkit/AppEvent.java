/*
 * Carries an event id and a target object, both set by create and read by AppCoreService.doAction
 * to pick and call an AppCoreRunnable.
 */
package com.nhn.android.apptoolkit;

public class AppEvent {
	int mEventID;
	Object mObject = null;
	int mParam1;
	int mParam2;
	Object mParamObj = null;
	
	public void create(int eventID, Object obj) {
		mEventID = eventID;
		mObject = obj;
	}
	
	public void setParam(int arg1, int arg2, Object obj) {
		
	}
	
	public int getEventID() {
		return mEventID;
	}
	
	public Object getObject() {
		return mObject;
	}
	
	public int getParam1() {
		return mParam1;
	}
	
	public int getParam2() {
		return mParam2;
	}
	
	public Object getParamObj() {
		return mParamObj;
	}

}
