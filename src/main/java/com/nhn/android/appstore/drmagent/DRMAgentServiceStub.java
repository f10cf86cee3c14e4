/*
 * Service-side implementation of ArmAIDL that passes each call to an AgentSDK built from the given
 * context. cmd() first checks a few command prefixes to change local state or log tags, then
 * forwards the full command to AgentSDK. isEnable reports 2 until an "initComplete" command
 * arrives, then 0, and it throws RemoteException whenever the SDK's native layer is unavailable.
 */
package com.nhn.android.appstore.drmagent;

import android.content.Context;
import android.os.RemoteException;

import com.nhn.android.lclient.ArmAIDL;

class DRMAgentServiceStub extends ArmAIDL.Stub{
	private Context context;
	private AgentSDK agentSDK;
	/**
	 * Holds 2 from construction and is set to 0 only by an "initComplete" command; no other value
	 * is ever assigned.
	 */
	private int is_enable = 2;
	public DRMAgentServiceStub(Context _context) {
		init(_context, true);
	}

	public DRMAgentServiceStub(Context _context, boolean bLoaded) {
		init(_context, bLoaded);
	}
	
	private void init(Context _context, boolean bLoaded) {
		context = _context;
		agentSDK = new AgentSDK(context);
	}
	
	@Override
	public int checkLicense(String appCode, String apkHash, String apkVer,
            String sdkVer, String userId, String packageName)
            throws RemoteException {
        AgentSDK.LOG(8, String.format("checkLicense( ... )"));
		return agentSDK.checkLicense(appCode, apkHash, apkVer, sdkVer, userId, packageName);
	}

	@Override
	public String cmd(String command) throws RemoteException {
		if(command.startsWith("initComplete")) {
			is_enable = 0;
		}
		else if(command.startsWith("addLogTag")) {
			// Expects exactly one space and then comma-separated integers. For example, "addLogTag
			// 3,8" adds tags 3 and 8. A token that does not parse is skipped silently and the rest
			// still apply, and any other token count does nothing.
			String[] tokens = command.split(" ");
			if(tokens != null && tokens.length == 2) {
				String[] tags = tokens[1].split(",");
				if(tags != null) {
					for(int i = 0; i < tags.length; i++) {
						try {
							int tag = Integer.valueOf(tags[i]);
							AgentSDK.ADD_LOG_TAG(tag);
						}
						catch(Exception e) {}
					}
				}
			}
		}
		else if(command.startsWith("delLogTag")) {
			String[] tokens = command.split(" ");
			if(tokens != null && tokens.length == 2) {
				String[] tags = tokens[1].split(",");
				if(tags != null) {
					for(int i = 0; i < tags.length; i++) {
						try {
							int tag = Integer.valueOf(tags[i]);
							AgentSDK.REMOVE_LOG_TAG(tag);
						}
						catch(Exception e) {}
					}
				}
			}
		}
		// The initComplete and log-tag commands also fall through to here, so AgentSDK sees every
		// command.
		return agentSDK.cmd(command);
	}

	@Override
	public int checkClientSDK(String clientApkHashB64) throws RemoteException {
		AgentSDK.LOG(8, String.format("checkClientSDK('%s')", clientApkHashB64));
		return agentSDK.checkClientSDK(clientApkHashB64);
	}

	@Override
	public String getSDK(int index) throws RemoteException {
		AgentSDK.LOG(8, String.format("getSDK('%d')", index));
		return agentSDK.getSDK(index);
	}

	@Override
	public int isEnable() throws RemoteException {
		if(agentSDK.isJniEnable() == false) throw new RemoteException();
		return this.is_enable;
	}
}
