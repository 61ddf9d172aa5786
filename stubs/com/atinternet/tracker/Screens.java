// Stand-in for the AT Internet tracker SDK (com.atinternet.tracker): makes the screen hits of a tracker.
package com.atinternet.tracker;

public class Screens {
    private final Tracker mTracker;

    Screens(Tracker tracker) {
        mTracker = tracker;
    }

    public Screen add(String name) {
        return new Screen(mTracker, name);
    }
}
