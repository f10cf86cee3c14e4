/*
 * Event that carries a list event code together with the ListConnection and the
 * ListConnectionHandler it concerns; create fills these fields and sets the inherited event ID.
 */
package com.nhn.android.apptoolkit;

//------------------------------------------------------------------------------
// 목록관련 Event.
//------------------------------------------------------------------------------
public class ListEvent extends AppEvent {

	int mIdListConn = 1;
	
	int	  mListEvent = 0;
	ListConnection mConnection = null;
	ListConnectionHandler mEventHandler = null;
	
	public void create(int event, ListConnection connection, ListConnectionHandler handler) {
		// mEventID is inherited from AppEvent; with mIdListConn at its default of 1, every
		// ListEvent built through create gets event ID 1.
		mEventID = this.mIdListConn;
		mConnection = connection;
		mEventHandler = handler;
		mListEvent = event;
	}
}
