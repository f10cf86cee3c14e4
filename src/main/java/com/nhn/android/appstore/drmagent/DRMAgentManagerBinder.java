/*
 * Wraps a service connection: on connect it turns the raw binder into the ArmAIDL interface, sends
 * one setup command through it, and then passes the event on to an optional caller-supplied
 * ServiceConnection. command() is the only path for sending text over the binder, and it returns
 * null when no binder is held or the remote call throws. setContext must be called before the
 * connection completes, because onServiceConnected reads the context's package name.
 */
package com.nhn.android.appstore.drmagent;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nhn.android.lclient.ArmAIDL;

class DRMAgentManagerBinder implements ServiceConnection {
    private ArmAIDL binder = null;
    private ServiceConnection serviceConnection = null;
    private Context context = null;

    public void setOnServiceConnection(ServiceConnection conn) {
            this.serviceConnection = conn;
    }

    public void setContext(Context context) {
            this.context = context;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
            binder = ArmAIDL.Stub.asInterface(service);
            if(binder != null) {
                    //SDK가 필요로 하는 디렉토리를 생성한다
                    command(String.format("mkdirs /data/data/%s/inka_arm", context.getPackageName()));
            }
            if(serviceConnection != null) {
                    serviceConnection.onServiceConnected(name, service);
            }
    }
    public void onServiceDisconnected(ComponentName name) {
            if(serviceConnection != null) {
                    serviceConnection.onServiceDisconnected(name);
            }

            // The binder is cleared after the listener is told, so later command() calls log and
            // return null instead of calling a dead interface.
            binder = null;
    }
    
    public String command(String strCommand) {
            if(binder == null) {
                    AgentSDK.LOG(8, String.format("binder is null!!"));
            }
            else {
                try {
                        return binder.cmd(strCommand);
                } catch(Exception e) {
                        e.printStackTrace();
                }
            }
            return null;
    }
}
