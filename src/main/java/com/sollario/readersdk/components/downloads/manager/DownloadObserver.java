package com.sollario.readersdk.components.downloads.manager;

import android.app.DownloadManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.sollario.readersdk.components.Listeners;

/**
 * Watches the downloads provider and reports, for each running download, its percentage, and for
 * each failed one its failure, both keyed by the download's remote uri.
 */
public class DownloadObserver extends ContentObserver {

    public DownloadManager mDownloadManager;
    public Listeners.DownloadProgressListener mProgressListener;

    /**
     * The handler picks the thread onChange runs on. A null handler leaves it to an arbitrary
     * thread.
     */
    public DownloadObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        // Routes the one-argument callback to the two-argument one, so both callbacks run the same
        // query.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri changed) {
        try {
            if (mDownloadManager == null || mProgressListener == null) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            // The status filter is a bitmask, so this single query returns both running and failed
            // rows.
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_FAILED);
            Cursor c = mDownloadManager.query(query);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                        if (status == DownloadManager.STATUS_FAILED) {
                            // A failed row is reported on every change notification for as long as
                            // it stays in the provider, so a listener can hear of it more than
                            // once.
                            mProgressListener.failed(id, uri);
                        } else if (status == DownloadManager.STATUS_RUNNING) {
                            long soFar = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // The total is -1 until the server has sent its length.
                            if (total > 0) {
                                // soFar * 100 is computed as a long before the cast. For example,
                                // 512000 of 2048000 bytes gives 25.
                                mProgressListener.progressUpdate(id, (int) (soFar * 100 / total), uri);
                            }
                        }
                    }
                } finally {
                    c.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
