package com.sollario.mustachetest.component.helper;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Registered with the application to learn when its UI goes to the background. isBackground is
 * read and cleared by MustacheApplication.checkLoginStillValid when an activity comes back.
 */
public class MemoryHandler implements ComponentCallbacks2 {

    public boolean isBackground = false;

    public MemoryHandler() {
    }

    /**
     * Lower levels, which arrive while the UI is still visible, leave the flag as it is.
     */
    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN and every higher level mean no activity of the app is visible.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            isBackground = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
