/*
 * Starts one HttpTask on the shared AsyncTask thread pool as soon as it is constructed, so several
 * requests can run in parallel.
 */
package com.ralravia.http;

import android.os.AsyncTask;

import com.ralravia.utils.MyLog;

/** 创建即在后台执行一个HttpTask */
public class AsynHttp extends AsyncTask<Void, Void, Boolean> {
	private HttpTask task;

	public AsynHttp(HttpTask task) {
		this.task = task;
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPreExecute() {
		task.onStart();
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		try {
			// onSuccess runs here on the background thread, so an exception it throws is treated
			// like a failed request and leads to onError.
			task.onSuccess(task.execute());
			return true;
		} catch (Exception e) {
			MyLog.e("AsynHttp", String.valueOf(e));
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			task.onFinished();
		} else {
			task.onError();
		}
	}
}
