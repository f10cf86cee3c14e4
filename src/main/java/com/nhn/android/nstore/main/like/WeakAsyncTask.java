/*
 * Runs background work for a target object held only through a WeakReference, so the task alone
 * does not keep the target reachable. Each of the three callbacks reads the reference again and
 * forwards to the target-taking variant only if the target is still alive.
 */
package com.nhn.android.nstore.main.like;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget>
extends AsyncTask<Params, Progress, Result> {

	protected WeakReference<WeakTarget> mTarget;

	public WeakAsyncTask(WeakTarget weakTarget) {
		mTarget = new WeakReference<WeakTarget>(weakTarget);
	}

	// Override methods.
	protected final void onPreExecute() {
		WeakTarget target = mTarget.get();
		if (target != null)
			onPreExecute(target);
	}

	protected abstract Result doInBackground(WeakTarget target, Params... params);

	protected final Result doInBackground(Params... params) {
		WeakTarget target = mTarget.get();
		if (target != null)
			return doInBackground(target, params);
		// A collected target yields a null result without calling the subclass.
		return null;
	}

	protected final void onPostExecute(Result result) {
		WeakTarget target = mTarget.get();
		if (target != null)
			onPostExecute(target, result);
	}

	// Methods for subclass
	protected void onPreExecute(WeakTarget target) {
	}

	protected void onPostExecute(WeakTarget target, Result result) {
	}

}
