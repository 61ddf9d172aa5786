package com.sollario.mustachetest.component.download.feed;

import android.util.Log;

import com.sollario.infinitypro.component.feed.Downloader_Sections;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.readersdk.components.Consts;

import java.util.ArrayList;

/**
 * Narrows the sections feed to the active section ids of the given zones.
 */
public class Downloader_SectionZones extends Downloader_Sections {

    public ArrayList<AppConfig_SectionZone> mSectionZones;

    @Override
    protected void setFeedUrl() {
        super.setFeedUrl();
        try {
            if (mSectionZones != null && mSectionZones.size() > 0) {
                StringBuilder builder = new StringBuilder(mFeedUrl);
                for (AppConfig_SectionZone sectionZone : mSectionZones) {
                    if (sectionZone.mAvailableSections != null && sectionZone.mAvailableSections.size() > 0) {
                        // The parameter is added once, so ids from every zone share one comma
                        // list, e.g. zones with ids 3 and 5 give "&sectionids=3,5".
                        if (builder.indexOf("&sectionids=") == -1) {
                            builder.append("&sectionids=");
                        }
                        for (AppConfig_SectionConfig entry : sectionZone.mAvailableSections) {
                            if (entry.isActive) {
                                builder.append(entry.mSectionId);
                                builder.append(",");
                            }
                        }
                    }
                }
                mFeedUrl = builder.toString();
                // Drops the comma that trails the last id. If no section is active the URL ends
                // with "&sectionids=" and nothing after it.
                if (mFeedUrl.endsWith(",")) {
                    mFeedUrl = mFeedUrl.substring(0, mFeedUrl.length() - 1);
                }
             }
            if (Consts.isDebug) {
                Log.w("FeedDebug", "mFeedUrl: " + mFeedUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
