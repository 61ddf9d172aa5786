/*
 * Holds content settings: an archive number, three display flags, and the publication and section
 * lists.
 */
package com.sollario.infinitypro.object.config;

import java.util.ArrayList;

public class AppConfig_Content {
    public int mArchive;
    public boolean mMonthSelector, mReverse, mPopup;
    public ArrayList<AppConfig_Publication> mPublications;
    public ArrayList<AppConfig_Section> mSections;
}
