/*
 * Serializable holder for a push's rich content, which is stored inside InfinityGeoPush and read
 * back by the notification service.
 */
package com.sollario.infinitypro.component.location.models;

import java.io.Serializable;

public class RichContent implements Serializable{

    public String mRichPushId;
    public String mContentType;
    public String mMailText;
    public String mContentUrl;
    public String mShareLink;
}
