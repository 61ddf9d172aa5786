package com.sollario.readersdkv3.download;

import android.content.Context;
import android.os.AsyncTask;

import com.sollario.readersdkv3.components.V3_Listeners;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.sql.PS_EditionDataSource;
import com.sollario.readersdkv3.sql.models.PS_EditionModel;

/**
 * Base of the whole-edition downloads that PS_DownloadManager runs one at a time. Subclasses do
 * the download in doInBackground, publishing progress in percent and returning whether it
 * completed; the listener then hears finished, or interupted on failure or cancel.
 */
public abstract class PS_EditionDownloader extends AsyncTask<String, Integer, Boolean> {

	protected PS_EditionModel edition;
	protected PS_EditionDataSource editionDataSource;
	protected Context context;
	protected V3_Application application;
	protected V3_Listeners.ProgressListener progressListener;

	public void setEdition(PS_EditionModel edition) {
		this.edition = edition;
	}

	public PS_EditionModel getEdition() {
		return edition;
	}

	public String getEditionGuid() {
		// Throws NullPointerException if setEdition has not been called.
		return edition.guid;
	}

	public void setEditionDataSource(PS_EditionDataSource editionDataSource) {
		this.editionDataSource = editionDataSource;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setApplication(V3_Application application) {
		this.application = application;
	}

	public void setProgressListener(V3_Listeners.ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * Cancels the task; onCancelled then reports interupted to the listener.
	 */
	public void doCancel(boolean mayInterruptIfRunning) {
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute. doInBackground must
		// still check isCancelled to stop.
		cancel(mayInterruptIfRunning);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// Drops progress that was published before a cancel but delivered after it.
		if (!isCancelled() && progressListener != null) {
			progressListener.updateProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (progressListener != null) {
			// Unboxed here, so doInBackground must not return null.
			if (result) {
				progressListener.finished();
			} else {
				progressListener.interupted();
			}
		}
		// Cleared so the listener gets at most one final callback.
		progressListener = null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (progressListener != null) {
			// This is the only final callback for a cancelled task.
			progressListener.interupted();
		}
		progressListener = null;
	}
}
