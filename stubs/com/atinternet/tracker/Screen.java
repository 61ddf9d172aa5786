// Stand-in for the AT Internet tracker SDK (com.atinternet.tracker): one screen view with its custom
// objects, sent through its tracker.
package com.atinternet.tracker;

public class Screen {
    private final Tracker mTracker;
    private final String mName;
    private final CustomObjects mCustomObjects = new CustomObjects();

    Screen(Tracker tracker, String name) {
        mTracker = tracker;
        mName = name;
    }

    public CustomObjects CustomObjects() {
        return mCustomObjects;
    }

    public void sendView() {
        mTracker.send("screen=" + mName + " stc=" + mCustomObjects);
    }
}
