package com.nhn.android.download;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.appcore.AutoInstallManager;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.dao.AppDetailInfoConnector;
import com.nhn.android.nstore.dao.AppInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubStoreServer;

/**
 * Downloads, updates and my apps on a device with an SD card, on Wi-Fi, with the download service
 * bound as Android binds it. Robolectric keeps static state from test to test, where Android starts a new process,
 * so each test starts with the process-wide holders and managers of these jobs made anew.
 */
public abstract class DownloadTestCase extends StoreTestCase {

    protected Application app;
    protected DownloadService service;
    /** Local broadcasts of the download service and the install receivers, in the order sent. */
    protected final List<Intent> localBroadcasts = new CopyOnWriteArrayList<Intent>();
    private final List<Runnable> releases = new CopyOnWriteArrayList<Runnable>();
    private final List<DownloadItemManagerInterface> managers = new CopyOnWriteArrayList<DownloadItemManagerInterface>();

    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localBroadcasts.add(intent);
        }
    };

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        newProcess();

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);

        // BIND_AUTO_CREATE: the service is created for the bind, and the binder its onBind gives
        // for the store's bind intent reaches the connection.
        Intent bind = new Intent(DownloadService.DOWNLOAD_SERVICE);
        service = Robolectric.buildService(DownloadService.class, bind).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(bind));

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_DOWNLOAD_COMPLETED);
        filter.addAction(DownloadService.ACTION_DOWNLOAD_FAILED);
        filter.addAction("com.nhn.android.nstore.ACTION_INSTALLING");
        filter.addAction("com.nhn.android.nstore.ACTION_INSTALL_COMPLETE");
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    @After
    public void tearDownDevice() throws Exception {
        for (Runnable release : releases) {
            release.run();
        }
        // the downloads still queued finish before the next test's process starts
        await("the download queue empty", () -> service.getProcessingCount() == 0);
        for (DownloadItemManagerInterface manager : managers) {
            manager.unregisterReceiver();
            manager.cancelTimer();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        AutoInstallManager.getInstance().clearItem();
        service.onDestroy();
        ProcessHolders.holdThisApplication(app); // drops the binding to this test's service
    }

    /** The state a new process starts with: the singletons of these jobs are made again on first use. */
    private void newProcess() throws Exception {
        ProcessHolders.holdThisApplication(app);
        for (Class<?> type : new Class<?>[] { DataController.class, StorePackageManager.class, AutoInstallManager.class }) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected void signIn(String id) {
        NLoginManager.loginOnDevice(app, LoginType.NORMAL, id, null, false);
        settle(300);
    }

    /** Puts a catalogued app on the device as the package installer would: label, icon, version. */
    protected static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = server.catalog.byPackage(packageName).appName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(packageName, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    /**
     * The system's broadcast after a package was installed or removed. Robolectric registers the
     * manifest's receivers without their data schemes, so it never hands a "package:" broadcast to
     * StorePackageManager: it is delivered here as Android does, to a new instance of it.
     */
    protected void packageBroadcast(String action, String packageName) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        app.sendBroadcast(intent);
        new StorePackageManager().onReceive(app, intent);
        settle(100);
    }

    /** The detail page's data of an app, from the server as the detail page gets it. */
    protected static AppInfo appDetail(String productNo) throws Exception {
        final AppInfo[] info = new AppInfo[1];
        final AppDetailInfoConnector connector = new AppDetailInfoConnector();
        connector.mAppKey = new AppKey();
        connector.mAppKey.mProductNo = productNo;
        connector.open((code, connection) -> {
            info[0] = connector.getAppInfo();
            connection.close();
        });
        await("the detail of " + productNo, () -> info[0] != null);
        return info[0];
    }

    /** A download manager as a screen starts it: receivers, service start, resumed. */
    protected DownloadItemManagerInterface startDownloadManager(Activity activity) throws Exception {
        final boolean[] started = new boolean[1];
        DownloadItemManagerInterface manager = DownloadItemManagerSelector.getInstance(activity);
        manager.registerReceiver();
        manager.serviceStart(new PrepareCallback() {
            @Override
            public void onStart() {
                started[0] = true;
            }

            @Override
            public void onStop() {
            }
        });
        await("the download service bound", () -> started[0]);
        manager.notiOnResume();
        managers.add(manager);
        return manager;
    }

    /** The local broadcast of the given action for the given app, waited for. */
    protected Intent awaitLocalBroadcast(final String action, final String appId) throws Exception {
        await(action + " for " + appId, () -> localBroadcast(action, appId) != null);
        return localBroadcast(action, appId);
    }

    protected Intent localBroadcast(String action, String appId) {
        for (Intent intent : localBroadcasts) {
            if (action.equals(intent.getAction()) && appId.equals(intent.getStringExtra("downloadKey"))) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Keeps the server from answering path until the returned latch is counted down, so a download
     * can be caught while it runs. The endpoint is put back after the test.
     */
    protected CountDownLatch holdAnswers(final String path) throws Exception {
        final StubStoreServer.Endpoint original = server.endpoint(path);
        assertNotNull(path, original);
        final CountDownLatch latch = new CountDownLatch(1);
        server.on(path, request -> {
            latch.await(20, TimeUnit.SECONDS);
            return original.handle(request);
        });
        releases.add(() -> {
            latch.countDown();
            server.on(path, original);
        });
        return latch;
    }

    /** Records on the server that the id took the free app (as a download on another device would). */
    protected static void acquiredElsewhere(String id, String appId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url("/appStoreApp/appStore/getDownloadUrl.json"))
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", StubStoreServer.USER_COOKIE + "=" + id);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("appId=" + appId + "&userId=" + id).getBytes("UTF-8"));
        if (c.getResponseCode() != 200) {
            fail("the server refused " + appId + " to " + id);
        }
        c.disconnect();
    }

    /** Idles the main looper until the condition holds (or fails after 10 s). */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            settle(20);
        }
    }
}
