/*
 * Singleton kernel that starts and stops the NIO socket manager together with the base kernel and
 * forwards events to AppCoreRunnable objects. It also wraps callbacks from list connections, push
 * image downloaders and JSON connectors in Handler-backed adapters. Each adapter posts the
 * callback as a Message, so the real listener runs on the Looper of the thread that created the
 * adapter. Register methods install an adapter on the source and keep it in a map keyed by that
 * source; unregister methods detach it.
 */
package com.nhn.android.apptoolkit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.network.NioSocketManager;
import com.nhn.android.nstore.dao.push.PushDownloaderHandler;
import com.nhn.android.nstore.dao.push.PushImageDownloader;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.cookie.DateParseException;

public class AppCoreService extends McKernel {
	/**
	 * Created on the first getInstance call; the protected constructor routes other callers
	 * through it.
	 */
	static AppCoreService mInstance = null;

	/**
	 * Only events with this id reach doAction's runner; the default is 0.
	 */
	public int mEventConn = 0;

	/**
	 * Each map keeps an adapter reachable for as long as its source stays registered.
	 */
	Map<HttpJsonDataConnector, JSONDataConnectorListenerImpl> mJSONDataConnetorHandlers = new HashMap<HttpJsonDataConnector, JSONDataConnectorListenerImpl>();

	Map<ListConnection, ListConnectionHandlerImpl> mListConnectionHandlers = new HashMap<ListConnection, ListConnectionHandlerImpl>();

	Map<PushImageDownloader, ListDownloaderHandlerImpl> mListDownloaderHandlers = new HashMap<PushImageDownloader, ListDownloaderHandlerImpl>();

	protected AppCoreService() {
	}

	public static AppCoreService getInstance() {
		if (mInstance == null) {
			mInstance = new AppCoreService();
		}

		return mInstance;
	}

	public void gc() {
		// Pending finalizers run first, so objects they release can be reclaimed by the following
		// collection.
		System.runFinalization();
		Runtime.getRuntime().gc();
	}

	public boolean start() {
		// A socket manager start failure is only logged; the result reflects the kernel start
		// alone.
		try {
			NioSocketManager.getInstance().start();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return super.start();
	}

	public void stop() {
		// Shutdown runs in reverse order of start: kernel first, then sockets.
		super.stop();
		try {
			NioSocketManager.getInstance().stop();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	@Override
	protected int doAction(AppEvent event) {
		// The cast runs before the id check, so every event's object must be an AppCoreRunnable
		// whatever its id. The runner's return value is ignored and 0 is always returned.
		AppCoreRunnable eventRunner = (AppCoreRunnable) event.getObject();
		if (event.getEventID() == mEventConn) {	

			eventRunner.sendEvent(event);
		}

		return 0;
	}

	public static boolean checkPackage(Context ctx, String packageName,
			String className) {
		boolean result = false;

		if ((ctx != null) && (packageName != null) && (className != null)) {
			PackageManager pm = ctx.getPackageManager();

			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			// The two strings are joined directly, so className needs its leading dot: "com.a"
			// plus ".Main" gives "com.a.Main". A null argument returns false.
			ComponentName cn = new ComponentName(packageName, packageName
					+ className);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(cn);

			ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);

			if (resolveInfo != null) {
				result = true;
			}
		}

		return result;
	}

	public void registerToMsgWnd(ListConnection connection,
			ListConnectionHandler handler) {
		// The adapter's Handler binds to the calling thread's Looper, so this must be called on a
		// thread that has one, usually the main thread.
		ListConnectionHandlerImpl h = new ListConnectionHandlerImpl(handler);
		connection.setEventHandler(h);
		mListConnectionHandlers.put(connection, h);
	}

	public void unregisterToMsgWnd(ListConnection connection) {
		connection.setEventHandler(null);
		mListConnectionHandlers.remove(connection);
	}

	public void registerToMsgWnd(PushImageDownloader downloader,
			PushDownloaderHandler handler) {
		ListDownloaderHandlerImpl h = new ListDownloaderHandlerImpl(handler);
		downloader.setEventHandler(h);
		mListDownloaderHandlers.put(downloader, h);
	}

	public void unregisterToMsgWnd(PushImageDownloader downloader) {
		downloader.setEventHandler(null);
		mListDownloaderHandlers.remove(downloader);
	}

	public void registerToMsgWnd(HttpJsonDataConnector connector,
			JSONDataConnectorListener handler) {
		JSONDataConnectorListenerImpl listener = new JSONDataConnectorListenerImpl(
				handler);
		connector.setEventHandler(listener);
		mJSONDataConnetorHandlers.put(connector, listener);
	}

	public void unregisterToMsgWnd(HttpJsonDataConnector connector) {
		connector.setEventHandler(null);
		JSONDataConnectorListenerImpl impl = mJSONDataConnetorHandlers
				.remove(connector);
		if (impl != null) {
			// Clearing the real handler makes already queued result messages drop silently, since
			// handleMessage checks for null.
			impl.mRealHandler = null;
		}
	}

	// Handler

	class ListDownloaderHandlerImpl implements PushDownloaderHandler {
		PushDownloaderHandler mRealHandler = null;

		/**
		 * what 0 delivers onNewItem and what 1 delivers onResult. Only onResult exceptions are
		 * caught and printed.
		 */
		Handler mMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mRealHandler
							.onNewItem((PushImageDownloader.ListDownloadItem) msg.obj);
					break;

				case 1:
					try {
						mRealHandler.onResult(msg.arg1,
								(PushImageDownloader.ListDownloadItem) msg.obj);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				}
			}
		};

		public ListDownloaderHandlerImpl(PushDownloaderHandler realHandler) {
			mRealHandler = realHandler;
		}

		public void onResult(int code, PushImageDownloader.ListDownloadItem item) {
			// The message carries the code in arg1 and the item in obj. Both are read back on the
			// Handler's thread.
			Message msg = mMessageHandler.obtainMessage(0);

			msg.what = 1;
			msg.arg1 = code;
			msg.obj = item;

			if (mMessageHandler != null) {
				mMessageHandler.sendMessage(msg);
			}
		};

		public void onNewItem(PushImageDownloader.ListDownloadItem item) {
			Message msg = mMessageHandler.obtainMessage(0);

			msg.what = 0;
			msg.arg1 = 0;
			msg.obj = item;

			if (mMessageHandler != null) {
				mMessageHandler.sendMessage(msg);
			}
		};
	}

	class ListConnectionHandlerImpl implements ListConnectionHandler {
		ListConnectionHandler mRealHandler = null;

		/**
		 * what 0 carries progress (code, param) and what 1 carries the result. Only
		 * DateParseException from onResult is caught.
		 */
		Handler mMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mRealHandler.onProgress(msg.arg1, msg.obj);
					break;

				case 1:
					try {
						mRealHandler.onResult(msg.arg1,
								(ListConnection) msg.obj);
					} catch (DateParseException ex) {
						ex.printStackTrace();
					}
					break;
				}
			}
		};

		public ListConnectionHandlerImpl(ListConnectionHandler realHandler) {
			mRealHandler = realHandler;
		}

		@Override
		public void onResult(int nCode, ListConnection connection) {
			Message msg = mMessageHandler.obtainMessage(0);

			msg.what = 1;
			msg.arg1 = nCode;
			msg.obj = connection;

			if (mMessageHandler != null) {
				mMessageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onProgress(int nCode, Object param) {
			Message msg = mMessageHandler.obtainMessage(0);

			msg.what = 0;
			msg.arg1 = nCode;
			msg.obj = param;

			if (mMessageHandler != null) {
				mMessageHandler.sendMessage(msg);
			}
		}
	}

	class JSONDataConnectorListenerImpl implements JSONDataConnectorListener {
		public JSONDataConnectorListener mRealHandler = null;

		final Handler mMessageHandler = new Handler() {
			// Handles only what 1 and ignores null messages. The handler's real listener may be
			// cleared by unregisterToMsgWnd.
			public synchronized void handleMessage(Message msg) {
				if (msg != null) {
					switch (msg.what) {
					case 1:
						try {
							if (mRealHandler != null) {
								mRealHandler.onResult(msg.arg1,
										(HttpJsonDataConnector) msg.obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		};

		public JSONDataConnectorListenerImpl(JSONDataConnectorListener realHandler) {
			mRealHandler = realHandler;
		}

		public void onResult(int nCode, HttpJsonDataConnector connector) {
			Message msg = mMessageHandler.obtainMessage(0);

			msg.what = 1;
			msg.arg1 = nCode;
			msg.obj = connector;

            if (mMessageHandler != null) {
		        mMessageHandler.sendMessage(msg);
            }
		}
	}
}
