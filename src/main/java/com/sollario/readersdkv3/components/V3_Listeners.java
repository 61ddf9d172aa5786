package com.sollario.readersdkv3.components;

import android.view.MotionEvent;

/**
 * Holds the callback interfaces used across the reader SDK v3.
 */
public class V3_Listeners {

	/**
	 * Progress of a download or unzip: updates as a percentage, then either finished or interupted.
	 */
	public interface ProgressListener {
		/**
		 * A percentage, 0 to 100, as the edition downloaders publish it.
		 */
		public void updateProgress(Integer progress);
		public void finished();
		public void interupted();
	}

	public interface GetAccessListener {
		/**
		 * One of these two is called for each access check.
		 */
		public void onAccessGranted();
		public void onAccessDenied();
	}

	public interface GenericListener {
		public void finished();
	}

	public interface DownloaderListener {
		public void started();
		public void progressUpdate(Integer progress);
		public void finished();
		public void cancelled();
	}

	public interface ConfirmationListener {
		public void positive();
		public void negative();
	}

	public interface OnReaderSingleTapListener {
		/**
		 * Gets the MotionEvent of the tap.
		 */
		public void onReaderSingleTap(MotionEvent event);
	}
}
