/*
 * Plain field holder: title, description, remote and local URI, status, id.
 */
package com.sollario.readersdk.components.objects;

public class DownloadStub {
    public String title;
    public String description;
    public String uri;
    public String localUri;
    public int status;
    public long id;
}
