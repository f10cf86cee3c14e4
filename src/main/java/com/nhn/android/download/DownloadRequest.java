/*
 * Keeps one process-wide connection to the download service and forwards add, cancel, progress, id
 * lookup and pause calls to it. The calls go through the local binder's DownloadService object
 * when mLocal is set, or through the IDownloadService proxy otherwise. start must run first, and
 * the connection must report back before any forwarding call has an effect; until then each call
 * returns its default (0, false or -1) or does nothing. The connection callbacks lock the same
 * monitor as the synchronized methods, so the service references change atomically with respect to
 * forwarding calls. Callers learn of connect and disconnect through the PrepareCallback passed to
 * start.
 */
package com.nhn.android.download;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.nhn.android.log.NLogger;

import java.util.ArrayList;

public class DownloadRequest implements DownloadRequestInterface {
	private static final String TAG = "appstore/DownloadRequest";
	private static DownloadRequest mThis = null;
	private Application mApplication = null;
	private boolean mLocal = false;
	private DownloadService mService = null;
	private IDownloadService mIService = null;
	private PrepareCallback mPrepareCallback;
	private boolean isBound = false;
	/**
	 * Fills in exactly one of mService or mIService depending on mLocal, which is what
	 * isStartCompleted tests, then notifies the callback from the most recent start call.
	 */
	private class DownloadServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (DownloadRequest.this) {
				if (true == mLocal) {
					mService = ((DownloadService.LocalBinder) service)
							.getService();
				} else {
					mIService = IDownloadService.Stub.asInterface(service);
				}

				mPrepareCallback.onStart();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			synchronized (DownloadRequest.this) {
				mService = null;
				mIService = null;

				// Clears both references so forwarding calls fall back to their defaults, but
				// leaves isBound and mConnection set, so a later start only logs instead of
				// binding again.
				mPrepareCallback.onStop();
			}
		}
	}

	private DownloadServiceConnection mConnection = null;

	private DownloadRequest(Application application, boolean local) {
		mApplication = application;
		mLocal = local;
	}

	public static synchronized DownloadRequest getInstance(Application application, boolean local) {
		if(application == null) {
			return null;
		}
		// The first call fixes both the Application and the local flag; later calls with a
		// different flag still get the existing instance.
		if (mThis == null) {
			mThis = new DownloadRequest(application, local);
		}

		return mThis;
	}

	/**
	 * Always returns true; whether the connection succeeded is reported only through the callback,
	 * which is replaced on every call.
	 */
	public synchronized boolean start(PrepareCallback cb) {
		mPrepareCallback = cb;
		if (false == isStartCompleted()) {
			Intent intent = new Intent("com.nhn.android.nstore.DOWNLOAD_SERVICE");
			intent.setPackage(mApplication.getPackageName());
			// The extra is added after startService, so only the bind request carries the local
			// flag.
			mApplication.startService(intent);
			if (mLocal) {
				intent.putExtra("local", true);
			}

			if(!isBound) {
				mConnection = new DownloadServiceConnection();
				NLogger.d(TAG, "mConnection : " + mConnection);
				NLogger.i(TAG, mApplication.getClass().getSimpleName());
				// isBound records whether bindService accepted the request, not whether the
				// connection has arrived; it keeps repeated start calls during that wait from
				// binding twice.
				isBound = mApplication.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				NLogger.d(TAG, "bind service result : " + isBound);
			} else {
				NLogger.d(TAG, "이미 bindService가 되어 있습니다.");
			}
		} else {
			// Already connected: the callback fires synchronously on the caller's thread.
			cb.onStart();
		}
		return true;
	}

	public synchronized void stop() {
		// Runs when connected or merely bound; unbindService does not deliver
		// onServiceDisconnected, so the references and the flag are reset here by hand.
		if ((true == isStartCompleted() || isBound) && mConnection != null) {
			NLogger.i(TAG, "unbindService mConnection : " + mConnection);
			mApplication.unbindService(mConnection);
			mConnection = null;
			mService = null;
			mIService = null;
			isBound = false;
		}

		// onStop is called even if nothing was bound, as long as start has set a callback.
		if (mPrepareCallback != null) {
			mPrepareCallback.onStop();
		}
	}

	/**
	 * Returns 0 when not connected or when the remote call fails.
	 */
	public synchronized int getProcessingCount() {
		int ret = 0;
		if (true == isStartCompleted()) {
			if (true == mLocal) {
				ret = mService.getProcessingCount();
			} else {
			    try {
			        ret = mIService.getProcessingCount();
			    } catch (RemoteException e) {
			        NLogger.e(TAG, "현재 다운로드 중인 아이템 갯수를 구하는 도중 오류가 발생함.", e);
			    }
			}
		}

		return ret;
	}

	public int add(String productID, String filename) {
		return addService(productID, filename, null);
	}

	public int add(String productID, String filename, boolean isForceNewDownload) {
		if (isForceNewDownload) {
			return addForceNewDownload(productID, filename, null);
		}

		return addService(productID, filename, null);
	}
	
	public int addAppStore(String productID, String filename, String smsText) {
        return addService(productID, filename, smsText);
    }
	
	/**
	 * Routes to addBackgroundDownload, with isLNP as its last argument.
	 */
	public int add(String productID, String filename, boolean isForceNewDownload, boolean isLNP) {
		return addBackgroundDownload(productID, filename, null, isLNP);
	}

	/**
	 * Returns the service's id for the new item, or 0 when not connected or when the remote call
	 * throws.
	 */
	private synchronized int addService(String productID, String filename, String smsText) {
		int nID = 0;
		if (true == isStartCompleted()) {
			if (true == mLocal) {
				nID = mService.add(productID, filename, smsText);
			} else {
                try {
                    nID = mIService.add(productID, filename, smsText);
                } catch (RemoteException e) {
                    NLogger.e(TAG, "addService fail - originalProductId : " + productID, e);
                }
			}
		}
		return nID;
		
	}

	private synchronized int addForceNewDownload(String productID, String filename, String smsText) {
		int nID = 0;
		if (true == isStartCompleted()) {
			if (true == mLocal) {
				nID = mService.addForceNewDownload(productID, filename, smsText);
			} else {
                try {
                    nID = mIService.addForceNewDownload(productID, filename, smsText);
                } catch (RemoteException e) {
                    NLogger.e(TAG, "addService fail - originalProductId : " + productID, e);
                }
			}
		}
		return nID;
		
	}

	private synchronized int addBackgroundDownload(String productID, String filename, String smsText, boolean isLNPDownload) {
		int nID = 0;
		if (true == isStartCompleted()) {
			if (true == mLocal) {
				nID = mService.addBackgroundDownload(productID, filename, smsText, isLNPDownload);
			} else {
                try {
                    nID = mIService.addBackgroundDownload(productID, filename, smsText, isLNPDownload);
                } catch (RemoteException e) {
                    NLogger.e(TAG, "addService fail - originalProductId : " + productID, e);
                }
			}
		}
		return nID;

	}

	/**
	 * Both cancel variants return false when not connected or when the remote call throws.
	 */
	public synchronized boolean cancel(int nID) {
		boolean result = false;
		if (true == isStartCompleted()) {
			if (true == mLocal) {
				result = mService.cancel(nID);
			} else {
			    try {
			        result = mIService.cancel(nID);
			    } catch (RemoteException e) {
			        e.printStackTrace();
			    }
			}
		}

		return result;
	}

	public synchronized boolean cancelByKey(String productId) {
		boolean result = false;
		if (true == isStartCompleted()) {
			if (true == mLocal) {
				result = mService.cancelByKey(productId);
			} else {
                try {
                    result = mIService.cancelByKey(productId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
			}
		}

		return result;
	}

	/**
	 * Not synchronized itself, but every caller in this class holds the instance lock, so it reads
	 * the references consistently with the connection callbacks.
	 */
	private boolean isStartCompleted() {
		boolean ret = false;

		if (true == mLocal) {
			if (mService != null) {
				ret = true;
			}
		} else {
			if (mIService != null) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Both getProgress variants and getDownloadId return -1 when not connected or when the remote
	 * call throws.
	 */
	public synchronized int getProgress(int nID) {
		int result = -1;
		if (true == isStartCompleted()) {
			if (true == mLocal) {
				result = mService.getProgress(nID);
			} else {
                try {
                    result = mIService.getProgress(nID);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
			}
		}

		return result;
	}

	public synchronized int getProgress(String downloadKey) {
		int result = -1;
		if (true == isStartCompleted()) {
			if (true == mLocal) {
				result = mService.getProgressByKey(downloadKey);
			} else {
                try {
                    result = mIService.getProgressByKey(downloadKey);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
			}
		}

		return result;
	}

	public synchronized int getDownloadId(String uniqueKey) {
		int result = -1;
		if (true == isStartCompleted()) {
			if (true == mLocal) {
				result = mService.getDownloadIdByKey(uniqueKey);
			} else {
                try {
                    result = mIService.getDownloadIdByKey(uniqueKey);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
			}
		}

		return result;
	}
	
	public ArrayList<String> getAllDownloadIds() {
		return new ArrayList<String>();
	}

	/**
	 * Silently does nothing before the connection is up.
	 */
	@Override
	public synchronized void pauseByKey(String downloadKey) {
		if (true == isStartCompleted()) {
			if (true == mLocal) {
				mService.pauseByKey(downloadKey);
			} else {
                try {
                    mIService.pauseByKey(downloadKey);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
			}
		}
	}
}
