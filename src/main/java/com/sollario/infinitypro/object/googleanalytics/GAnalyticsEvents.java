/*
 * One tracking entry from the downloaded config: category, action and label templates, an enabled
 * switch, and whether it sends an event or a screen view.
 */
package com.sollario.infinitypro.object.googleanalytics;

@SuppressWarnings("unused")
public class GAnalyticsEvents {

    public String mFriendlyName;
    public String mConfigKey;

    public String mCategory;
    public String mAction;
    public String mLabel;

    public boolean mEnabled;
    public boolean mIsEvent;
    public String mEventType;

    public GAnalyticsEvents() {

    }
}
