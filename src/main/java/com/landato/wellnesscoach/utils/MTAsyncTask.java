/*
 * Base background task with empty hooks; subclasses override doInBackground and onPostExecute and
 * call startTask, which uses the thread-pool executor from Honeycomb on so tasks can run in
 * parallel.
 */
package com.landato.wellnesscoach.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public class MTAsyncTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public <T> void startTask() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			this.execute();
		}
	}
}
