/*
 * Holds an EditionStub together with a PS_LastModifiedDownloader and one of its progress
 * listeners; fields only, no behavior.
 */
package com.sollario.readersdk.components.objects;

import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader;

public class BackupDownloadStub {
    public EditionStub mEditionStub;
    public PS_LastModifiedDownloader mDownloader;
    public PS_LastModifiedDownloader.PS_BinaryFileProgressListener mListener;
}
