/*
 * Caches the default display's metrics, density and pixel width for the whole process, so view
 * holders can convert configured sizes to pixels without a system-service lookup each time. Each
 * value is read on the first call that passes a non-null Context and kept from then on, so later
 * calls return the first reading.
 */
package com.sollario.dynamicmenu;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Singleton to hold items thoughout the lifetime of the app
 */
public class MenuSingleton {
    private static MenuSingleton ourInstance = new MenuSingleton();
    /**
     * -1 marks a value not yet read; a getter called with a null Context before that returns -1,
     * or null for the metrics.
     */
    private float mScreenDensity = -1f;
    private int mScreenWidth = -1;
    private DisplayMetrics mDisplayMetrics;


    public static MenuSingleton getInstance() {
        return ourInstance;
    }

    private MenuSingleton() {
    }

    public float getScreenDensity(Context context){
        if(mScreenDensity == -1f && context != null) {
            mScreenDensity = getDisplayMetrics(context).density;
        }
        return mScreenDensity;
    }

    public int getScreenWidth(Context context){
        if(mScreenWidth == -1 && context != null) {
            mScreenWidth = getDisplayMetrics(context).widthPixels;
        }
        return mScreenWidth;
    }

    public DisplayMetrics getDisplayMetrics(Context context){
        if(mDisplayMetrics == null && context != null) {
            mDisplayMetrics = new DisplayMetrics();
            // The metrics object is filled in place and then shared by the density and width
            // getters.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(mDisplayMetrics);
        }
        return mDisplayMetrics;
    }
}
