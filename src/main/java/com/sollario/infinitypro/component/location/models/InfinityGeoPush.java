package com.sollario.infinitypro.component.location.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Wrapper for the Infinity Push wrapped
 * geofence. This allows multiple fences to
 * reference the same push, from normal to rich content.
 */
public class InfinityGeoPush implements Serializable{
    public String mPushText;
    public String mPushId;
    public String mStartDate;
    public String mEndDate;
    public RichContent mRichContent;
    /**
     * Keyed by fence id, so several fences can resolve to this one push; null means the push is
     * matched by its own id instead.
     */
    public HashMap<String, SimpleGeofence> mFences;
}
