/*
 * QueueStub plus zip file name, zip URL, download id and progress.
 */
package com.sollario.readersdk.components.objects;

public class ZipDownloadStub extends QueueStub {

    public String mFileName;
    public String mZipUrl;
    public long mDownloadId;
    public int mProgress;
}
