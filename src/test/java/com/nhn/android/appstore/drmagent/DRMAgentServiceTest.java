/*
 * Binds DRMAgentService through the application's bindService, as another app would, then calls
 * its ArmAIDL interface. A licence check returns a refusal code, and the file-hash command hashes
 * a file the test writes. The bound binder is wrapped in RemoteBinder before asInterface, so the
 * calls are made as from another process.
 */
package com.nhn.android.appstore.drmagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nhn.android.lclient.ArmAIDL;
import com.nhn.android.nstore.RemoteBinder;
import com.nhn.android.nstore.StoreTestCase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Another app's licence client binds the licence agent, as Android binds it across processes. */
public class DRMAgentServiceTest extends StoreTestCase {

    @Test
    public void aClientIsRefusedItsLicenceAndGetsFileHashes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.nhn.android.lclient.ArmAIDL").setPackage(app.getPackageName());
        DRMAgentService service = Robolectric.buildService(DRMAgentService.class, bind).create().get();
        // Registers the service's binder for its component, so bindService below delivers it to
        // the connection.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DRMAgentService.class),
                service.onBind(bind));
        // An array holds the binder because the anonymous connection can only write through an
        // effectively final local.
        final IBinder[] bound = new IBinder[1];
        app.bindService(bind, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling the main looper runs the connection callback, so the binder is set before the
        // null check.
        ShadowLooper.idleMainLooper();
        assertNotNull(bound[0]);
        ArmAIDL agent = ArmAIDL.Stub.asInterface(new RemoteBinder(bound[0]));

        // the agent's native part can't be had, so every licence is refused with the agent's own code
        assertEquals(15207, agent.checkLicense("APP01", "0f0f", "1.0", "5", "memo", "com.example.puzzle"));

        File apk = new File(app.getCacheDir(), "client.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write("hello".getBytes("UTF-8"));
        out.close();
        // The command is "getFileHash " followed by the path, and the expected value is the
        // agent's hash of the five bytes written above.
        assertEquals("5d41402abc4b2a76b9719d911017c592", agent.cmd("getFileHash " + apk.getPath()));
    }
}
