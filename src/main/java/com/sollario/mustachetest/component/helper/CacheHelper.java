package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Consts;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.statics.ReaderManager;

/**
 * Clears the app's caches, and keeps the user's choice of how long downloaded editions are kept
 * (an index into forceClear_delayOptions / forceClear_intValues; -1 while none is chosen).
 */
public class CacheHelper {

    protected static final String PREFS_FORCE_CLEAR_OPTION = "forceClearOption";

    protected MustacheApplication mApplication;

    public CacheHelper(MustacheApplication application) {
        mApplication = application;
    }

    /**
     * Empties the download caches and the app's stored preferences, then starts the app again so
     * that everything is fetched afresh.
     */
    public void clearCache(Context context) {
        try {
            RequestQueueSingleton.getInstance().trashCaches();
            mApplication.clearAppCache();

            // Only an Activity can be restarted. Any other context gets the caches cleared without
            // a restart.
            if (context instanceof Activity) {
                mApplication.restartApp((Activity) context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the downloaded editions older than the chosen number of days. Nothing is deleted
     * while no option is chosen, or when the chosen option keeps editions (0 days).
     */
    public void checkForForceClear() {
        try {
            int option = getSelectedForceClearOption();
            if (option != -1) {
                int[] days = mApplication.getResources().getIntArray(R.array.forceClear_intValues);
                // A stored index beyond the array, such as one saved from a longer list, is
                // ignored instead of throwing.
                if (option < days.length) {
                    ReaderManager.clearOldEditions(days[option]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getSelectedForceClearOption() {
        try {
            return getPreferences().getInt(PREFS_FORCE_CLEAR_OPTION, -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A failed read counts as no choice.
        return -1;
    }

    public void setSelectedForceClearOption(int option) {
        try {
            // commit writes synchronously, so a read right after it sees the new value.
            getPreferences().edit().putInt(PREFS_FORCE_CLEAR_OPTION, option).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected SharedPreferences getPreferences() {
        return mApplication.getSharedPreferences(Consts.USER_PREFS, Context.MODE_PRIVATE);
    }
}
