/*
 * Process-wide singleton that apps use to start, stop, restart and bind the agent service and to
 * send it text commands. The configuration and license methods format commands such as "setValue
 * Key=value" or "revokeLicense a,b,c" and pass them to the binder's command method. Icommand turns
 * the reply into an int and Vcommand discards it. checkLiveupdateRun hands this instance to a new
 * updater, whose hash and download requests come back through getFileHash and downloadAndSave.
 */
package com.nhn.android.appstore.drmagent;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;

public class DRMAgentManager {
	/**
	 * Created lazily under the class lock in getInstance, so every caller shares one instance.
	 */
	private static DRMAgentManager agentManager = null;

	private Context context = null;
	private DRMAgentManagerBinder agentManagerBinder = new DRMAgentManagerBinder();
	private boolean binded = false;
	private Context bindContext = null;

	/**
	 * Stored by init with spaces replaced by underscores and sent by initComplete; it stays
	 * "0.0.0" if init was never called.
	 */
	private String nhnVer = "0.0.0";

	private DRMAgentManager() {
	}

	public static synchronized DRMAgentManager getInstance() {
		if (agentManager == null) {
			agentManager = new DRMAgentManager();
		}
		return agentManager;
	}

	// ----------------------------------------------------------------
	// Agentサービスを開始/停止するためのメソッド
	// ----------------------------------------------------------------

	public synchronized void startArmServicese(Context context) {
		AgentSDK.LOG(AgentSDK.LOG_AGENT, String.format("called startArmService!!"));
		this.context = context;

		Intent intent = new Intent(context, DRMAgentService.class);
		context.startService(intent);
	}

	public synchronized void stopArmServicese(Context context) {
		AgentSDK.LOG(AgentSDK.LOG_AGENT, String.format("called stopArmServicese!!"));

		this.context = context;
		Intent intent = new Intent(context, DRMAgentService.class);
		context.stopService(intent);
	}

	public synchronized void restartArmServicese(Context context) {
		AgentSDK.LOG(AgentSDK.LOG_AGENT, String.format("called restartArmService!!"));

		this.context = context;
		Intent intent = new Intent(context, DRMAgentService.class);
		context.stopService(intent);
		context.startService(intent);
	}

	/**
	 * binded holds what bindService returned; unbindArmService acts only when it is true.
	 */
	public synchronized boolean bindArmService(Context context, ServiceConnection serviceConnection) {
		bindContext = context;

		agentManagerBinder.setContext(context);
		agentManagerBinder.setOnServiceConnection(serviceConnection);
		Intent intent = new Intent(context, DRMAgentService.class);
		// Third parameter: create the service automatically when binding
		binded = context.bindService(intent, agentManagerBinder, Context.BIND_AUTO_CREATE);
		return binded;
	}

	/**
	 * Clearing both fields makes a second unbind a no-op.
	 */
	public synchronized void unbindArmService() {
		if (!binded || bindContext == null) {
			return;
		}
		bindContext.unbindService(agentManagerBinder);
		bindContext = null;
		binded = false;
	}

	public void checkLiveupdateRun(Context _context, String liveupdateServerUrl,
            Handler returnHandler) {
		// A new updater is created for each call and runs on its own thread, so this method
		// returns at once.
		DRMAgentLiveupdate agentLiveupdate = new DRMAgentLiveupdate(_context, this);
		agentLiveupdate.checkUpdateRun(liveupdateServerUrl, returnHandler);
	}

	/******************************************************************************
	 * ArmService Input Comman Interface
	 *****************************************************************************/

	/*
	 * armServiceのinitialize処理を行う。
	 */
	public int init(Context _context, String nhnVer) {

		AgentSDK.LOG(AgentSDK.LOG_AGENT, String.format("init!!"));
		context = _context;

		// Example: for the package com.example.app the command is "init
		// /data/data/com.example.app/inka_arm/libarmik2.so,/data/data/com.example.app/lib/libarmik2.so,com.example.app".
		// A null nhnVer throws NullPointerException before any command is sent.
		String strPackageName = context.getPackageName();
		this.nhnVer = nhnVer.replace(' ', '_');

		// 再利用API
		int result = Icommand(String.format("init /data/data/%s/inka_arm/libarmik2.so,"
                + "/data/data/%s/lib/libarmik2.so,%s", strPackageName, strPackageName,
                strPackageName));

		// The device model is sent only after a successful init, with spaces replaced, so "Pixel
		// 7" becomes "Pixel_7".
		if (result == 0) {
			String strModel = android.os.Build.MODEL;
			strModel = strModel.replace(' ', '_');
			Vcommand(String.format("setValue DeviceModel=%s", strModel));
		}

		return result;
	}

	/*
	 * arm初期化完了の通知 DRM Server との交信に必要な情報を arm agent に設定したあとで呼び出す。 戻り値は特に指定しない。
	 */
	public void initComplete() {
		// ANDROID_VER Setting
		Vcommand(String.format("setValue android.os.Build.VERSION.RELEASE=%s",
                android.os.Build.VERSION.RELEASE));
		// AGENT_JAR_TVER Setting
		Vcommand(String.format("setValue AGENT_JAR_TVER=%s", AgentSDK.AGENT_JAR_TVER));
		// NHN_AGENT_VER Setting
		Vcommand(String.format("setValue NHN_AGENT_VER=%s", nhnVer));

		Vcommand("initComplete");
	}

	/*
	 * ユーザーID を arm に設定する。
	 */
	public void setUserId(String userId) throws IllegalArgumentException {
		AgentSDK.LOG(AgentSDK.LOG_AGENT, String.format("setUserId('%s')", userId));
		// Null is rejected before any command is sent; the value is not checked for spaces.
		if (userId == null) {
			throw new IllegalArgumentException("userId is null");
		}

		Vcommand(String.format("setValue UserId=%s", userId));
	}

	/*
	 * デバイスID を arm に設定する。
	 */
	public void setDeviceId(String deviceId) throws IllegalArgumentException {
		AgentSDK.LOG(AgentSDK.LOG_AGENT, String.format("setDeviceId('%s')", deviceId));
		if (deviceId == null) {
			throw new IllegalArgumentException("deviceId is null");
		}

		Vcommand(String.format("setValue DeviceId=%s", deviceId));
	}

	/*
	 * DRM Server のurl を設定する。
	 */
	public void setDrmLicenseServerUrl(String drmServerUrl) throws IllegalArgumentException {
		AgentSDK.LOG(AgentSDK.LOG_AGENT, String.format("setDrmLicenseServerUrl('%s')", drmServerUrl));

		// No null check here, so a null url is sent as the text "null".
		Vcommand(String.format("setValue DrmServerUrl=%s", drmServerUrl));
	}

	/*
	 * ライセンス自動Check の時間間隔を設定する。
	 */
	public void setLicenseAutocheckPeriod(int hours) throws IllegalArgumentException {
		AgentSDK.LOG(AgentSDK.LOG_AGENT, String.format("setLicenseAutocheckPeriod('%d')", hours));
		// Zero or negative values are rejected before any command is sent.
		if (hours <= 0) {
			throw new IllegalArgumentException("hours <= 0");
		}

		Vcommand(String.format("setValue AutocheckPeriod=%d", hours));
	}

	/*
	 * 全てのライセンスの状態を確認する。
	 */
	synchronized public int checkAllLicenses() {
		AgentSDK.LOG(AgentSDK.LOG_AGENT, String.format("checkAllLicenses()"));

		// 再利用API
		return Icommand(String.format("checkAllLicenses"));
	}

	/*
	 * appcode に対応するライセンスを削除する。
	 */
	synchronized public int revokeLicense(String appCode, String packageName, String userId) {
		AgentSDK.LOG(AgentSDK.LOG_AGENT, String.format("revokeLicense('%s','%s')", appCode,
                userId));

		// 再利用API
		return Icommand(String.format("revokeLicense %s,%s,%s", appCode != null ? appCode
                : "null", packageName != null ? packageName : "null", userId != null ? userId
                : "null"));
	}

	/*
	 * Arm agent が使う DRM Agent sdk のバージョンを返す。
	 */
	public String getVersion() {
		// Returns the raw reply, unparsed.
		String ret = agentManagerBinder.command(String.format("getValue Version"));

		AgentSDK.LOG(AgentSDK.LOG_AGENT, String.format("%s = getVersion()", ret));
		return ret;
	}

	// DRM Update
	public int checkDrmUpdate(String updateServerUrl) {
		// TODO: 未実装
		return 0;
	}

	/*
	 * Debug/Test のためのLog Tag の追加/削除
	 */
	public void armAddLogTag(int tag) {
		// Updates both the service's log mask and this process's AgentSDK mask.
		agentManagerBinder.command(String.format("addLogTag %d", tag));
		AgentSDK.ADD_LOG_TAG(tag);
	}

	public void armDelLogTag(int tag) {
		agentManagerBinder.command(String.format("delLogTag %d", tag));
		AgentSDK.REMOVE_LOG_TAG(tag);
	}

	/**
	 * Returns the raw reply; DRMAgentLiveupdate treats null as a mismatch.
	 */
	public String getFileHash(String filepath) {
		return agentManagerBinder.command(String.format("getFileHash %s", filepath));
	}

	public String downloadAndSave(String serverURL, String savePath) {
		return agentManagerBinder.command(String.format("downloadAndSave %s,%s", serverURL, savePath));
	}

	public void test(String param) {
		Vcommand("test " + param);
	}

	// ----------------------------------------------------------------
	// private method
	// ----------------------------------------------------------------

	private int Icommand(String cmd) {
		// Any reply that is not a plain integer, such as null, "" or "OK", gives 2.
		String result = agentManagerBinder.command(cmd);
		int nResultCode = 2;
		try {
			nResultCode = Integer.valueOf(result);
		} catch (Exception e) {
		}
		return nResultCode;
	}

	/**
	 * Wraps any failure of the command itself in IllegalArgumentException, which the setters
	 * declare in their throws clauses.
	 */
	private void Vcommand(String cmd) throws IllegalArgumentException {
		try {
			agentManagerBinder.command(cmd);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
