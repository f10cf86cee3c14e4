/*
 * Records an uninstalled app in the deleted-app table off the UI thread, storing its title,
 * package name and icon bitmap. Once the background step ends, it runs an optional callback on the
 * UI thread.
 */
package com.nhn.android.nstore.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.nhn.android.nstore.main.model.MyAppInfo;
import com.nhn.android.nstore.main.myphonemanager.DeletedAppTableManager;

public class AddDeletedAppAsyncTask extends AsyncTask<MyAppInfo, Void, Void> {
	private DeletedAppTableManager mDeletedAppDbManager;
	private Activity activity;
	private PostExecuteCallback postExecuteCallback;

	public interface PostExecuteCallback {
		public void postExecute();
	}

	/**
	 * Without a callback, onPostExecute does nothing beyond the default.
	 */
	public AddDeletedAppAsyncTask(Activity activity) {
		this.activity = activity;
		this.mDeletedAppDbManager = DeletedAppTableManager.getInstance();
	}

	public AddDeletedAppAsyncTask(Activity activity, PostExecuteCallback postExecuteCallback) {
		this.activity = activity;
		this.mDeletedAppDbManager = DeletedAppTableManager.getInstance();
		this.postExecuteCallback = postExecuteCallback;
	}

	@Override
	protected Void doInBackground(MyAppInfo... params) {
		// Only the first argument is used; nothing is stored when the activity is finishing or no
		// argument was passed.
		if (!isFinishing() && params != null && params.length > 0) {
			MyAppInfo deletedAppInfo = params[0];
			Bitmap iconBitmap = convertToBitmapFromDrawable(deletedAppInfo.icon);

			// Icons that are not BitmapDrawables convert to null, so such apps are not added to
			// the table.
			if (iconBitmap != null) {
				mDeletedAppDbManager.add(deletedAppInfo.title, deletedAppInfo.packageName, iconBitmap);
			}
		}
		return null;
	}

	private boolean isFinishing() {
		return activity.isFinishing();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs even when nothing was stored.
		if (postExecuteCallback != null) {
			postExecuteCallback.postExecute();
		}
	}

	/**
	 * Drawable to Bitmap convert 용.
	 */
	private Bitmap convertToBitmapFromDrawable(Drawable drawable) {
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}

		return null;
	}
}
