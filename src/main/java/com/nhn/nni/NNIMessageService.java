/*
 * Hosts a started service that loads a separately downloaded dex library at runtime and forwards
 * its work to a controller class inside that library through reflection. onCreate starts an
 * upgrade through NNIDexManager; when the download completes, onUpgradeComplete loads the
 * controller class on a helper thread while the calling thread polls for it, gets its singleton,
 * hands it this service as context and calls its create hook. Until that happens, register and
 * unregister intents are queued in waitingSubscribeRequests, one per service id, and replayed
 * afterwards. Status goes out as plain broadcasts per subscribed service id when the controller
 * cannot be reached, and failures while loading the library or in invokeFunc or invokeFunc1Arg
 * kill the process.
 */
package com.nhn.nni;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import com.nhn.nni.upgrade.NNIDexManager;
import com.nhn.nni.upgrade.NNIVersionChecker;

import dalvik.system.DexClassLoader;

import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * 1. 기능
 * - NPush Service와 dex library의 class loader중간 service.
 * - dex 로드가 끝나기 전에 들어온 구독 요청은 보관했다가 로드가 끝나면 전달한다.
 * </pre>
 */
public class NNIMessageService extends Service {

    private static final boolean FORCE_INFORM_STATUS = true;

    /**
     * Fully qualified name of the controller class looked up inside the loaded dex; the METHOD_
     * names below are public methods of that class resolved by name through reflection, so
     * renaming any of them in the library breaks the matching call here.
     */
    private static final String CLASS_NPUSH_NETWORK_CONTROLLER = "com.nhn.nni.network.NNINetworkController";

    private static final String METHOD_GET_INSTANCE = "getInstance";
    private static final String METHOD_SET_SERVICE_CONTEXT = "setServiceContext";
    private static final String METHOD_SERVICE_PROC_ONCREATE = "SERVICE_procOnCreate";
    private static final String METHOD_SERVICE_HANDLE_REQUEST_INTENT = "SERVICE_handleRequestIntent";
    private static final String METHOD_SERVICE_INFORM_STATUS = "SERVICE_informStatusToSubscribers";
    private static final String METHOD_SERVICE_ONDESTROY = "SERVICE_onDestroy";

    private NNIDexManager dexManager;
    /**
     * Non-null once loadClasses has run; onStartCommand and onDestroy treat it as "library
     * loaded", and onUpgradeComplete uses it to tell a first load from a later one.
     */
    private DexClassLoader dexLoader = null;

    /**
     * Set in upgrade() and cleared only at the end of onUpgradeComplete; while true,
     * onStartCommand queues or drops intents instead of dispatching them, and onDestroy skips the
     * library's destroy hook.
     */
    private boolean isBeingUpgrade = false;

    /**
     * Synchronized wrapper because the main thread adds to it while the "Dex Loader" thread can
     * read it through forceInformStatus and getSubscribedServiceIdList.
     */
    private final List<Intent> waitingSubscribeRequests = Collections.synchronizedList(new ArrayList<Intent>());

    /**
     * Tracks whether upgradeRetryNetworkReceiver is currently registered, so onDestroy and the
     * receiver itself unregister it at most once.
     */
    private boolean isRegistered = false;

    /**
     * Volatile because the "Dex Loader" thread writes it while loadClasses polls it on another
     * thread; without it the polling loop might never see the class and would run until its
     * timeout.
     */
    private volatile Class<?> cNPushNetworkController;
    /**
     * Singleton returned by the library's getInstance; every reflective call uses it as the
     * receiver, so it must be set before procOnCreate, informStatusToSubscribers or either invoke
     * helper can succeed.
     */
    private Object oNPushNetworkController;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {

        // Any uncaught exception on any thread logs and then kills the whole process, so a failure
        // inside reflected library code never leaves the service half-initialised.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Logger.e("Main Thread is going to Die!!!", ex);

                Process.killProcess(Process.myPid());
            }
        });

        // Called only for its side effect of initialising the client type; the return value is
        // ignored.
        NNIConstant.getClientType(getApplicationContext()); // initialize client type;
        Logger.d("NPushMessageService onCreate : " + getApplication().getPackageName());

        // Load dex
        upgrade();
    }

    /**
     * Handles three cases: with no library loaded yet it loads one and, if the singleton was
     * obtained, runs the create hook; with a library already loaded and loadNewDex true it clears
     * the updated flag and kills the process instead of loading a second copy; otherwise it
     * changes nothing. It then broadcasts completion, clears isBeingUpgrade and replays queued
     * requests, returning true on every path that returns.
     */
    private boolean onUpgradeComplete(String dexPath, boolean loadNewDex) {

        boolean needProcCreate = false;

        Logger.d("NPushMessageService onUpgradeComplete : dexPath=" + dexPath + ", loadNewDex=" + loadNewDex);

        if (dexLoader == null) {
            Logger.d("[Upgrade] load dex library");
            loadClasses(dexPath);

            if (oNPushNetworkController != null) {
                needProcCreate = true;
            }
        } else if (loadNewDex) {
            NNIPreferences.setUpdated(getApplicationContext(), false);
            Logger.d("[Upgrade] old dex was loaded, kill process");
            Process.killProcess(Process.myPid());
        } else {
            Logger.d("upgrade : latest dex is loaded. do nothing");
            needProcCreate = false;
        }

        // Noti dex load complete
        Intent resultIntent = new Intent().setAction(NNIIntent.ACTION_FROM_NNI_EVENT);
        resultIntent.putExtra("id", "Dex Library Load Completed");
        sendBroadcast(resultIntent);

        Logger.d("[Upgrade] upgrade : ]]------------------end");
        // The create hook must run before procWaitingRequests so the library already holds this
        // service as its Context when the queued intents reach it.
        if (needProcCreate) {
            procOnCreate();
        }

        // Cleared before replaying, so intents arriving from now on go straight to the library
        // through onStartCommand rather than into a queue that is about to be emptied.
        isBeingUpgrade = false;
        procWaitingRequests();

        return true;
    }

    /**
     * Creates a DexClassLoader over dexPath, writing optimised output to the app's files directory
     * with the app's own class loader as parent, then waits in two stages: a helper thread retries
     * loadClass while this thread polls for its result, then the singleton is fetched.
     */
    private void loadClasses(final String dexPath) {

        Logger.d("NPushMessageService loadClasses : dexPath=" + dexPath);

        // 1. load dex library (create)
        dexLoader = new DexClassLoader(dexPath, getFilesDir().getAbsolutePath(), null, getClassLoader());
        // The helper sleeps 100 ms before each attempt and retries only on ClassNotFoundException,
        // at most 5000 / 100 = 50 times; success resets the persisted failure count to 0, any
        // other exception kills the process, and after 50 misses it broadcasts
        // STAT_DEX_LOAD_FAILED and kills.
        Thread dexloader = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean loadState = true;
                final int LOAD_WAIT_SPAN_MILLIS = 100;
                final int MAX_LOAD_WAIT_MILLIS = 5000;
                final int MAX_RETRY_COUNT = MAX_LOAD_WAIT_MILLIS / LOAD_WAIT_SPAN_MILLIS;
                int count = 0;
                while (loadState) {
                    if (count < MAX_RETRY_COUNT) {
                        try {
                            Logger.d("Class load Thread Start");
                            Thread.sleep(LOAD_WAIT_SPAN_MILLIS);
                            // Writing the volatile field is what releases the polling loop in step
                            // 2.
                            cNPushNetworkController = dexLoader.loadClass(CLASS_NPUSH_NETWORK_CONTROLLER);
                            NNIPreferences.setDexLoadFailedCount(getApplicationContext(), 0);
                            loadState = false;
                            Logger.d("Class load Finish");
                        } catch (ClassNotFoundException classNfe) {
                            Logger.v("[Dex Loader Thread.loadClasses count:" + count + "/" + MAX_RETRY_COUNT);
                            count++;
                            // Don't need stack
                        } catch (Exception e) {
                            Logger.e("[Upgrade] error on load dex library!! kill process!!", e);
                            Process.killProcess(Process.myPid());
                        }
                    } else {
                        Logger.e("[Upgrade] error on load dex library!! kill process!!");
                        forceInformStatus(NNIIntent.STAT_DEX_LOAD_FAILED);
                        Process.killProcess(Process.myPid());
                    }
                }
            }
        }, "Dex Loader");

        dexloader.start();

        // 2. create obj (create)
        final int MAX_LOAD_TIMEOUT_MILLIS = 59 * 1000; // long wait for miss case.
        final int LOAD_WAIT_INTERVAL = 100;
        final int MAX_LOAD_RETRY_COUNT = MAX_LOAD_TIMEOUT_MILLIS / LOAD_WAIT_INTERVAL;
        int waitCount = 0;
        while (cNPushNetworkController == null) {
            waitCount++;
            try {
                // waitCount is incremented before this check, so the timeout branch runs on the
                // 591st pass.
                if (waitCount > MAX_LOAD_RETRY_COUNT) {
                    Logger.e("[Upgrade] Can't wait dex loading!! kill process!!");
                    int dexLoadFailedCount = NNIPreferences.getDexLoadFailedCount(getApplicationContext());
                    NNIPreferences.setDexLoadFailedCount(getApplicationContext(), ++dexLoadFailedCount);
                    forceInformStatus(NNIIntent.STAT_DEX_LOAD_FAILED, dexLoadFailedCount, null);
                    Process.killProcess(Process.myPid());
                } else {
                    Thread.sleep(LOAD_WAIT_INTERVAL);
                }
            } catch (Exception e) {
                Logger.e("[Upgrade] error occurred while waiting dex loading!! kill process!!", e);
                forceInformStatus(NNIIntent.STAT_DEX_LOAD_FAILED, -1, e.getMessage());
                Process.killProcess(Process.myPid());
            }
        }

        // 3. getInstance (singleton get)
        try {
            // getInstance is static and takes no arguments, so it is invoked with a null receiver;
            // the returned object becomes the receiver for all later reflective calls.
            oNPushNetworkController = cNPushNetworkController.getMethod(METHOD_GET_INSTANCE).invoke(null);

        } catch (Exception e) {
            Logger.e("[Upgrade] error on load dex library!! kill process!!", e);
            forceInformStatus(NNIIntent.STAT_DEX_LOAD_FAILED, -1, e.getMessage());
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Gives the library this service as its Context before calling its create hook; both calls go
     * through the invoke helpers, which kill the process on failure.
     */
    private void procOnCreate() {

        Logger.d("NPushMessageService procOnCreate");
        invokeFunc1Arg(METHOD_SET_SERVICE_CONTEXT, Context.class, this);
        invokeFunc(METHOD_SERVICE_PROC_ONCREATE);
    }

    /**
     * Replays queued intents in arrival order and then empties the queue; because
     * addIntentToSubscribeArray keeps one intent per service id, only the latest register or
     * unregister for each id is replayed.
     */
    private void procWaitingRequests() {

        Logger.d("NPushMessageService.procWaitingRequests()");

        if (waitingSubscribeRequests.size() != 0) {
            for (Intent intent : waitingSubscribeRequests) {
                handleRequestIntent(intent);
            }

            waitingSubscribeRequests.clear();
        } else {
            Logger.d("NPushMessageService.procWaitingRequests : no waiting list");
        }
    }

    /**
     * Null intents are skipped; every other intent is passed unchanged to the library's request
     * handler.
     */
    private void handleRequestIntent(Intent intent) {
        if (intent != null) {
            invokeFunc1Arg(METHOD_SERVICE_HANDLE_REQUEST_INTENT, Intent.class, intent);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        if (intent != null) {
            Logger.d("NPushMessageService onStartCommand : intent.getAction()=" + intent.getAction());
        }

        // Intents are dispatched only when a library is loaded and no upgrade is running;
        // otherwise the else branch decides what to keep.
        if (!isBeingUpgrade && dexLoader != null) {

            // When NNIVersionChecker reports that this is not the latest service, this instance
            // stops itself and passes the same intent back to startService, returning
            // START_NOT_STICKY so the system does not recreate it.
            if (!NNIVersionChecker.isLatestService(this)) {
                Logger.d("NPushMessageService onStartCommand : priority is low - start another service.");
                startAnotherService(intent);
                return Service.START_NOT_STICKY;
            }

            if (intent != null) {
                // An upgrade request re-enters upgrade(), which sets isBeingUpgrade again, so
                // later intents are queued until that upgrade completes.
                if (NNIIntent.INTENT_UPGRADE_DEX.equals(intent.getAction())) {
                    Logger.d("NPushMessageService onStartCommand : upgrade requested");
                    upgrade();
                } else {
                    handleRequestIntent(intent);
                }
            }

        } else {
            // While loading, only register and unregister intents are queued; a get-state request
            // is answered at once with a "Dex Library Loading" event whose category is the
            // serviceid extra or, without one, the target package of the "app" PendingIntent.
            // Other actions are dropped.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(NNIIntent.ACTION_REGISTER)
                        || intent.getAction().equals(NNIIntent.ACTION_UNREGISTER)) {
                    addIntentToSubscribeArray(intent);

                } else if (intent.getAction().equals(NNIIntent.ACTION_GET_STATE)) {
                    PendingIntent targetApp = intent.getParcelableExtra("app");
                    String serviceId = intent.getStringExtra("serviceid");
                    if (serviceId == null) {
                        serviceId = targetApp.getTargetPackage();
                    }

                    Intent resultIntent = new Intent().setAction(NNIIntent.ACTION_FROM_NNI_EVENT).addCategory(serviceId);
                    resultIntent.putExtra("id", "Dex Library Loading");
                    sendBroadcast(resultIntent);
                }
            }

            Logger.d("NPushMessageService onStartCommand : dexLoader is null. store subscribe info only.");
        }

        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    // 아직 동적 로드 되지 않았지만 구독 요청이 들어온 정보를 저장한다.
    private void addIntentToSubscribeArray(Intent intent) {

        // Requests without a serviceid extra are discarded, since the queue is keyed by that id.
        String checkServiceId = intent.getStringExtra("serviceid");
        if (TextUtils.isEmpty(checkServiceId)) {
            return;
        }

        // Removes at most one earlier intent with the same id and then appends the new one, so the
        // newest request wins and moves to the end: [A-register, B-register] plus A-unregister
        // gives [B-register, A-unregister]. The break stops iteration right after the list has
        // been modified.
        for (Intent tempIntent : waitingSubscribeRequests) {
            String tempServiceId = tempIntent.getStringExtra("serviceid");

            // 이전 요청 중 serviceId 가 같은게 있다면 이 인텐트는 큐에서 삭제한다.
            if (!TextUtils.isEmpty(tempServiceId) && tempServiceId.equals(checkServiceId)) {
                waitingSubscribeRequests.remove(tempIntent);
                break;
            }
        }

        waitingSubscribeRequests.add(intent);
    }

    private void startAnotherService(Intent intent) {
        // Stops this instance first, then re-sends the original intent through startService.
        stopSelf();
        startService(intent);
    }

    @Override
    public void onDestroy() {

        Logger.d("NPushMessageService onDestroy");

        if (isRegistered) {
            unregisterReceiver(upgradeRetryNetworkReceiver);
            isRegistered = false;
        }

        // The library's destroy hook is called only when a library is loaded and no upgrade is in
        // progress.
        if (dexLoader != null) {

            if (!isBeingUpgrade) {
                invokeFunc(METHOD_SERVICE_ONDESTROY);
            }
        }

        // Broadcast with no category, so it is not addressed to a particular service id.
        Intent resultIntent = new Intent(NNIIntent.ACTION_FROM_NNI_EVENT);
        resultIntent.putExtra("id", "Service onDestroy");
        sendBroadcast(resultIntent);

        Logger.d("NPushMessageService onDestroy : kill process to unload dex");
    }

    /**
     * Without a files directory there is nowhere to write the dex or its optimised output, so the
     * service stops itself. Otherwise it announces STAT_UPGRADE_STARTED (on the first run the
     * controller is not loaded, so this falls back to forceInformStatus), marks the upgrade as
     * running and starts a fresh NNIDexManager with a new listener.
     */
    private void upgrade() {

        if (getFilesDir() == null) {
            stopSelf();

            Logger.d("NPushMessageService upgrade() : can't write a file to local folder.");
        } else {

            Logger.d("[Upgrade] upgrade : start------------------[[");

            informStatusToSubscribers(NNIIntent.STAT_UPGRADE_STARTED);
            isBeingUpgrade = true;
            dexManager = new NNIDexManager(this);
            dexManager.setOnUpdateListener(new NNIDexManager.OnUpdateListener() {

                @Override
                public void onUpdateComplete() {

                    Logger.d("[Upgrade] onUpdateComplete : done");

                    // Loads "nni_classes.zip" from the manager's local library location with
                    // loadNewDex false, so an already loaded library is left in place.
                    String localLibPath = dexManager.getLocalLibraryPath("nni_classes.zip");
                    // onUpgradeComplete returns true on every path that returns, so
                    // STAT_UPGRADE_FINISHED follows each completed load.
                    if (onUpgradeComplete(localLibPath, false)) {
                        informStatusToSubscribers(NNIIntent.STAT_UPGRADE_FINISHED);
                    }
                }

                @Override
                public void onFailedNetworkUnavailable() {
                    Logger.d("[Upgrade] onFailedNetworkUnavailable : wait until network's available");

                    // Listens for connectivity changes; upgradeRetryNetworkReceiver retries the
                    // same download once a network is available.
                    registerReceiver(upgradeRetryNetworkReceiver, new IntentFilter(
                            ConnectivityManager.CONNECTIVITY_ACTION));
                    isRegistered = true;
                }
            });

            dexManager.startUpgrade();
        }
    }

    /**
     * Tries the library's own status method first; any exception, including a NullPointerException
     * while the class is not yet loaded, falls back to broadcasting the status directly.
     */
    private void informStatusToSubscribers(int status) {

        Logger.d("NPushMessageService informStatusToSubscribers : status=" + status);

        try {
            Method method = cNPushNetworkController.getMethod(METHOD_SERVICE_INFORM_STATUS, int.class);
            method.invoke(oNPushNetworkController, status);

        } catch (Exception e) {
            Logger.w("NPushMessageService informStatusToSubscribers : dex's NOT ready");
            forceInformStatus(status);
        }
    }

    private void forceInformStatus(int status) {
        forceInformStatus(status, -1, null);
    }

    /**
     * Sends one broadcast per subscribed service id, using the id as the category and putting the
     * status in the "state" extra; with no ids nothing is sent.
     */
    private void forceInformStatus(int status, int dexLoadFailedCount, String e) {
        List<String> serviceIdList = getSubscribedServiceIdList();

        if (serviceIdList.size() > 0) {
            for (String serviceId : serviceIdList) {
                Intent informIntent = new Intent(NNIIntent.ACTION_FROM_NNI_EVENT).addCategory(serviceId);
                informIntent.putExtra("state", status);

                Logger.d("NPushMessageService informStatusToSubscribers : broadcast status=" + status + " to "
                        + serviceId);
                sendBroadcast(informIntent);
            }
        }
    }

    /**
     * Merges the persisted subscription list with queued intents: a register adds its id if
     * missing and an unregister removes it, so stored [A, B] with queue [C-register, A-unregister]
     * yields [B, C]. A missing stored list starts empty, and intents with an empty action are
     * skipped.
     */
    private List<String> getSubscribedServiceIdList() {

        List<String> serviceIdList = NNIPreferences.loadSubscribedServiceIdList(this);
        if (serviceIdList == null) {
            serviceIdList = new ArrayList<String>();
        }

        for (Intent unhandledIntent : waitingSubscribeRequests) {

            if (!TextUtils.isEmpty(unhandledIntent.getAction())) {

                String action = unhandledIntent.getAction();
                String serviceId = unhandledIntent.getStringExtra("serviceid");
                if (action.equals(NNIIntent.ACTION_REGISTER)) {
                    if (!serviceIdList.contains(serviceId)) {
                        serviceIdList.add(serviceId);
                    }
                } else if (action.equals(NNIIntent.ACTION_UNREGISTER)) {
                    if (serviceIdList.contains(serviceId)) {
                        serviceIdList.remove(serviceId);
                    }
                }
            }
        }

        return serviceIdList;
    }

    /**
     * Registered only after a download failed for lack of network; on the first change reporting a
     * connected and available network it unregisters itself and restarts the download on the
     * existing dexManager.
     */
    private final BroadcastReceiver upgradeRetryNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkAvailable(intent)) {
                Logger.d("[Upgrade] connectivity changed : network is available. retry upgrade!!");
                if (isRegistered) {
                    unregisterReceiver(upgradeRetryNetworkReceiver);
                    isRegistered = false;
                }

                dexManager.startUpgrade();
            } else {
                Logger.w("[Upgrade] connectivity changed : network is NOT available.");
            }
        }

        private boolean isNetworkAvailable(Intent intent) {

            NetworkInfo nwInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Any broadcast other than a connectivity change, or one without network info, counts
            // as no network.
            if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || nwInfo == null) {
                return false;
            }

            return nwInfo.isConnected() && nwInfo.isAvailable();
        }
    };

    /**
     * Calls a public no-argument method of the controller by name on the singleton and returns its
     * result (null for void); any failure, including a missing method or an unloaded class, kills
     * the process.
     */
    private Object invokeFunc(String funcName) {
        Object ret = null;
        try {
            Logger.v("NPushMessageService invokeFunc : invoke " + funcName);
            Method method = cNPushNetworkController.getMethod(funcName);
            ret = method.invoke(oNPushNetworkController);
        } catch (Exception e) {
            Logger.e("NPushMessageService invokeFunc : error on invoke " + funcName + "!! kill process!!", e);
            Process.killProcess(Process.myPid());
        }
        return ret;
    }

    /**
     * Same as invokeFunc with one parameter; cls must match the declared parameter type because
     * getMethod looks up exact parameter types, and a null arg fails at the logging call inside
     * the try, which also kills the process.
     */
    private Object invokeFunc1Arg(String funcName, Class<?> cls, Object arg) {
        Object ret = null;
        try {
            Logger.v("NPushMessageService invokeFunc : invoke " + funcName + " with param : " + arg.toString());
            Method method = cNPushNetworkController.getMethod(funcName, cls);
            ret = method.invoke(oNPushNetworkController, arg);
        } catch (Exception e) {
            Logger.e("NPushMessageService invokeFunc : error on invoke " + funcName + "!! kill process!!", e);
            Process.killProcess(Process.myPid());
        }
        return ret;
    }
}
