/*
 * Plain data holder for one push: its notification id, its text, an update stamp and attached
 * content.
 */
package com.sollario.infinitypro.component.location.models;

public class PS_Push {

    public int notificationID;
    public String title;
    public String message;
    public String lastUpdated;
    public PS_PushContent content;
}
