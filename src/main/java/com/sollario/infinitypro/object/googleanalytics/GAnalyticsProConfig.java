/*
 * Downloaded analytics settings: a tracking ID, event entries keyed by name, and custom dimension
 * templates keyed by dimension index.
 */
package com.sollario.infinitypro.object.googleanalytics;

import android.util.SparseArray;

import java.util.HashMap;

@SuppressWarnings("unused")
public class GAnalyticsProConfig {
    public String mTrackingID = null;
    public String mAppID = null;
    public String mProfileID = null;
    public HashMap<String, GAnalyticsEvents> mEventList;
    public SparseArray<String> mCustomDimensions;
}
