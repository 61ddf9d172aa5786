package com.sollario.readersdkv3.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches one image and hands the bitmap to the listener, or null when it could not be loaded.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private BitmapDownloadedListener listener;

	public DownloadImageTask(BitmapDownloadedListener listener) {
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap bitmap = null;
		try {
			// Only the first url is used. With none, the index exception is caught and the
			// listener gets null.
			InputStream in = new URL(urls[0]).openStream();
			// decodeStream returns null for data it cannot decode.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (listener != null) {
			// Runs on the UI thread. A null result means the load failed.
			listener.finished(result);
		}
	}

	public interface BitmapDownloadedListener {
		public void finished(Bitmap bitmap);
	}
}
