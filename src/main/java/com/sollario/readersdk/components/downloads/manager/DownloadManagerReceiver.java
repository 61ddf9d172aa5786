package com.sollario.readersdk.components.downloads.manager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.Consts;

/**
 * Hears DownloadManager's completion broadcast and tells the SollarioDownloadManager whether the
 * download succeeded (passing the local uri of the file) or failed.
 */
public class DownloadManagerReceiver extends BroadcastReceiver {

    /**
     * Both fields must be set before completions arrive. Until then, broadcasts are ignored, not
     * queued.
     */
    public DownloadManager mDownloadManager;
    public SollarioDownloadManager mSollaRioDownloadManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                return;
            }
            // -1 marks an intent without the download id extra.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == -1 || mDownloadManager == null || mSollaRioDownloadManager == null) {
                return;
            }
            Cursor c = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (c != null) {
                try {
                    // An empty cursor means no download has this id, so nothing is reported.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                        if (Consts.isDebug) {
                            Log.i(getClass().getSimpleName(), "[" + downloadId + "][" + uri + "] complete, status " + status);
                        }
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // A file:// uri, or for downloads in the system cache a
                            // content://downloads/all_downloads/<id> uri.
                            String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            mSollaRioDownloadManager.downloadComplete(downloadId, localUri, uri);
                        } else {
                            mSollaRioDownloadManager.cancelDownload(uri, new DownloaderException(DownloaderException.ERROR.EXCEPTION));
                        }
                    }
                } finally {
                    c.close();
                }
            }
        } catch (Exception ex) {
            // Any exception is logged and swallowed, so a bad broadcast cannot crash the receiver.
            ex.printStackTrace();
        }
    }
}
