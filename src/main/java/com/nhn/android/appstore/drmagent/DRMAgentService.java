/*
 * Android service that hands binding clients a single lazily created DRMAgentServiceStub. On each
 * start it sends "onStartCommand" to that stub, broadcasts a started intent and returns
 * START_STICKY so the system restarts it if it is killed.
 */
package com.nhn.android.appstore.drmagent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class DRMAgentService extends Service {
	private DRMAgentServiceStub binder = null;
	
	@Override
	public IBinder onBind(Intent arg0) {
	        Log.d("LOG_AGENT", String.format("DRMAgentService onBind!!"));
		AgentSDK.LOG(8, String.format("DRMAgentService onBind!!"));
		if(binder == null) {
			binder = new DRMAgentServiceStub(this);
		}
		return binder;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LOG_AGENT", String.format("DRMAgentService onStartCommand!!"));
        AgentSDK.LOG(8, String.format("DRMAgentService onStartCommand!!"));
		// A start can arrive before any bind, so the stub is created here too, on the same field
		// onBind uses.
		if(binder == null) {
			binder = new DRMAgentServiceStub(this);
		}
		try {
			binder.cmd("onStartCommand");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Intent i = new Intent("com.nhn.android.appstore.drmagent.started");
		sendBroadcast(i);
		return START_STICKY;
	}
	
	public boolean onUnbind(Intent intent) {
        Log.d("LOG_AGENT", String.format("DRMAgentService onUnbind!!"));
        AgentSDK.LOG(8, String.format("DRMAgentService onUnbind!!"));
		return super.onUnbind(intent);
	}
}
