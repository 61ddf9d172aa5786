package com.sollario.mustachetest.component.download.feed;

import android.text.TextUtils;
import android.util.Log;

import com.sollario.infinitypro.component.feed.Downloader_LastUpdated;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.readersdk.components.Consts;

import java.util.ArrayList;

/**
 * Narrows the last-updated check to the active section ids of the given zones, as
 * Downloader_SectionZones does for the sections feed.
 */
public class Downloader_LastUpdated_SectionsZones extends Downloader_LastUpdated {

    /**
     * Set by the caller before the download. When it is null or empty, the base URL is used
     * unchanged.
     */
    public ArrayList<AppConfig_SectionZone> mSectionZones;

    @Override
    protected void setFeedUrl() {
        // The base URL comes first, because the section ids are appended to whatever it built.
        super.setFeedUrl();
        try {
            // The base builds no URL until the first content load has stored an update time.
            if (!TextUtils.isEmpty(mFeedUrl) && mSectionZones != null && mSectionZones.size() > 0) {
                StringBuilder builder = new StringBuilder(mFeedUrl);
                for (AppConfig_SectionZone sectionZone : mSectionZones) {
                    if (sectionZone.mAvailableSections != null && sectionZone.mAvailableSections.size() > 0) {
                        // The parameter is added once, so ids from every zone share one comma
                        // list, e.g. zones with ids 3 and 5 give "&sectionids=3,5".
                        if (builder.indexOf("&sectionids=") == -1) {
                            builder.append("&sectionids=");
                        }
                        for (AppConfig_SectionConfig entry : sectionZone.mAvailableSections) {
                            // Inactive sections are left out of the list.
                            if (entry.isActive) {
                                builder.append(entry.mSectionId);
                                builder.append(",");
                            }
                        }
                    }
                }
                mFeedUrl = builder.toString();
                // Drops the comma that trails the last id.
                if (mFeedUrl.endsWith(",")) {
                    mFeedUrl = mFeedUrl.substring(0, mFeedUrl.length() - 1);
                }
            }
            // Logged only in debug builds.
            if (Consts.isDebug) {
                Log.w("FeedDebug", "mFeedUrl: " + mFeedUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
