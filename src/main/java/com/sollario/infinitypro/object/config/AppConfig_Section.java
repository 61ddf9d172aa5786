/*
 * Holds one configured section's id, name and feeds.
 */
package com.sollario.infinitypro.object.config;

import java.util.ArrayList;

public class AppConfig_Section {
    public int mSectionID;
    public String mSectionName;
    public ArrayList<AppConfig_Feed> mFeeds;
}
