// Stand-in for the AT Internet tracker SDK (com.atinternet.tracker): the hits kept back, sent to the log
// on dispatch.
package com.atinternet.tracker;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Offline {
    private final List<String> mHits = new ArrayList<String>();

    Offline() {}

    synchronized void store(String hit) {
        mHits.add(hit);
    }

    public synchronized int count() {
        return mHits.size();
    }

    public synchronized void dispatch() {
        for (String hit : mHits) {
            Log.i(Tracker.TAG, "hit " + hit);
        }
        mHits.clear();
    }
}
