/*
 * Ties one download id to its listeners and ZipDownloadStub entries; both lists stay null until
 * assigned.
 */
package com.sollario.readersdk.components.objects;

import com.sollario.readersdk.components.Listeners;

import java.util.ArrayList;

public class ManagedDownloadStub {
    public ArrayList<Listeners.ManagedDownloadListener> mManagedDownloadListeners;
    public ArrayList<ZipDownloadStub> mZipDownloadStubs;
    public long mDownloadId;
}
