/*
 * Keeps the list of visible sections and their combined articles in step with the downloaded feed,
 * picking a zone-aware or a plain downloader depending on whether the app config defines section
 * zones. downloadSections either runs an update check, whose listener then starts the full
 * download or reports no update, or downloads the sections directly. notifySectionsChanged
 * rebuilds mAvailableSections, mArticles and mMappedSections from mSections. It then saves the
 * section index, the active state and every zone, and calls each registered sections listener. The
 * inherited downloaders, mSections and mSectionsListener are the shared state these steps pass
 * between them.
 */
package com.sollario.mustachetest.component.helper;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_LastUpdated;
import com.sollario.infinitypro.component.feed.Downloader_Sections;
import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.download.feed.Downloader_LastUpdated_SectionsZones;
import com.sollario.mustachetest.component.download.feed.Downloader_SectionZones;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.component.io.SavedObjectsIO;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;

import java.util.ArrayList;
import java.util.HashMap;

public class MixedSectionsHandler extends SectionsHandler {
    /**
     * Flat list of the articles of every active section, in the order the sections are added. It
     * is cleared and refilled in place on each rebuild, so a held reference sees the new content.
     */
    public ArrayList<Article> mArticles;
    protected MustacheApplication mApplication;
    protected String mAppId;
    /**
     * When true, an update check that finds nothing new still rebuilds the derived lists from the
     * cached sections. notifySectionsChanged resets it to false.
     */
    public boolean mSectionsChanged;
    /**
     * Keyed by section name, so a later section with the same name replaces an earlier one in the
     * map.
     */
    public HashMap<String, Object> mMappedSections;

    public static final String TAG = "MixedSectionsHandler";

    public MixedSectionsHandler(MustacheApplication context) {
        super(context);
        mApplication = context;
        // Read once here and copied onto whichever downloader runs, just before each download.
        mAppId = mApplication.getString(R.string.config_applicationId);
        // Receives the result of the update check started in downloadSections(true, ...); it must
        // exist before that call, because it is passed to the downloader there.
        mLastUpdatedListener = new Listeners.Listener_LastUpdated() {
            @Override
            public void updateRequired() {
                try {
                    // A required update goes on to the full sections download, with the same
                    // sections listener as a direct download.
                    mSectionsDownloader.mAppPlatId = mAppId;
                    mSectionsDownloader.download(mApplication, mSectionsListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void noUpdate() {
                try {
                    if (mSectionsListener != null) {
                        mSectionsListener.noUpdate();
                    }
                    // No new feed data, but locally changed sections still need their lists
                    // rebuilt and listeners told; this is reported as coming from cache.
                    if (mSectionsChanged) {
                        notifySectionsChanged(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void downloadFailed() {
                // A failed check is reported to the sections listener as "no update", so callers
                // carry on with what they have; unlike noUpdate, pending local changes are not
                // applied here.
                try {
                    if (mSectionsListener != null) {
                        mSectionsListener.noUpdate();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * With bUpdateCheck true, only asks whether the feed changed and lets mLastUpdatedListener
     * decide the next step; with false, downloads sections straight away. Exceptions are printed
     * and swallowed, so the caller gets no failure signal.
     */
    @Override
    public void downloadSections(boolean bUpdateCheck, String strUserId) {
        try {
            if (bUpdateCheck) {
                // Each downloader is created once and reused, so the choice between the zone and
                // plain variant is fixed on first use.
                if (mLastUpdatedDownloader == null) {
                    if (mApplication.mAppConfigRoot.mSectionZones != null) {
                        mLastUpdatedDownloader = new Downloader_LastUpdated_SectionsZones();
                        ((Downloader_LastUpdated_SectionsZones) mLastUpdatedDownloader).mSectionZones = mApplication.mAppConfigRoot.mSectionZones;
                    } else {
                        mLastUpdatedDownloader = new Downloader_LastUpdated();
                    }

                }
                // Keep the user for a download that follows the update check
                if (mSectionsDownloader != null)
                    mSectionsDownloader.mUserId = strUserId;
                mLastUpdatedDownloader.mAppPlatId = mAppId;
                mLastUpdatedDownloader.download(mApplication, mLastUpdatedListener);
            } else {
                if (mSectionsDownloader == null) {

                    if (mApplication.mAppConfigRoot.mSectionZones != null) {
                        mSectionsDownloader = new Downloader_SectionZones();
                        ((Downloader_SectionZones) mSectionsDownloader).mSectionZones = mApplication.mAppConfigRoot.mSectionZones;
                    } else {
                        mSectionsDownloader = new Downloader_Sections();
                    }

                    // Date formats are copied only when settings exist; otherwise the downloader's
                    // format fields are left as they were.
                    if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mSettings != null) {
                        mSectionsDownloader.mFormat = mApplication.mAppConfigRoot.mSettings.mDateFormat;
                        mSectionsDownloader.mShortFormat = mApplication.mAppConfigRoot.mSettings.mDateFormatShort;
                        mSectionsDownloader.mLongFormat = mApplication.mAppConfigRoot.mSettings.mLongDateFormat;
                    }
                    mSectionsDownloader.mDisableDateConversion = mApplication.mDisableDateConversion;
                }

                mSectionsDownloader.mAppPlatId = mAppId;
                mSectionsDownloader.mUserId = strUserId;
                mSectionsDownloader.mPlaceholder = "file://" + MustacheApplication.mImageHandler.mPlaceHolderPath;
                mSectionsDownloader.download(mApplication, mSectionsListener);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void notifySectionsChanged(boolean bFromCache) {
        try {
            // Cleared first, so a later noUpdate does not repeat the rebuild, even if a step below
            // throws.
            mSectionsChanged = false;

            // Collections are cleared rather than replaced, so outside references stay valid;
            // mSectionColours is emptied here and not refilled by this method.
            if (mSectionColours == null) {
                mSectionColours = new HashMap<String, Integer>();
            } else {
                mSectionColours.clear();
            }

            if (mAvailableSections == null) {
                mAvailableSections = new ArrayList<Section>();
            } else {
                mAvailableSections.clear();
            }

            if (mArticles == null) {
                mArticles = new ArrayList<Article>();
            } else {
                mArticles.clear();
            }

            if (mApplication.mAppConfigRoot.mSectionZones != null) {
                ArrayList<AppConfig_SectionZone> zones = mApplication.mAppConfigRoot.mSectionZones;
                // Only a config with exactly one zone, named "Sections" in any case and missing
                // its available or default list, gets its lists built from every downloaded
                // section. Configs with more zones must supply their own lists.
                if(zones.size() == 1){
                    AppConfig_SectionZone zoneSection = zones.get(0);
                    //Check if this is the section
                    if(zoneSection.mName.equalsIgnoreCase("Sections") && (zoneSection.mAvailableSections == null || zoneSection.mDefaultSections == null)){

                        //Build configs for the zone
                        ArrayList<AppConfig_SectionConfig> mavailableSections = new ArrayList<AppConfig_SectionConfig>();

                        //Fill with all existing sections
                        for(Section section  : mSections){
                            // Each config copies the section's active flag, colour, index, name
                            // and id.
                            AppConfig_SectionConfig aConfig = new AppConfig_SectionConfig();
                            aConfig.isActive = section.isActive;
                            aConfig.mColour = section.sectionColour;
                            aConfig.mIndex = section.index;
                            aConfig.mName = section.name;
                            aConfig.mSectionId = section.sectionId;
                            mavailableSections.add(aConfig);
                        }

                        //Optimise
                        mavailableSections.trimToSize();

                        //Create copy
                        zoneSection.mAvailableSections = mavailableSections;
                        // The default list is a separate list holding the same config objects, so
                        // adding or removing items in one does not change the other, but edits to
                        // an item show in both.
                        zoneSection.mDefaultSections = new ArrayList<AppConfig_SectionConfig>(mavailableSections);

                        //Apply saved state to this zone
                        Parser_Config.updateSectionZoneFromSaved(mApplication,zoneSection);
                    }
                }

                //Add to available sections
                for (AppConfig_SectionZone zone : zones) {
                    // Sections are taken in zone-config order, not mSections order. Each active
                    // config is matched by id against mSections, and a section active in more than
                    // one zone is added once per zone, articles included.
                    for (AppConfig_SectionConfig section : zone.mAvailableSections) {
                        if (section.isActive) {
                            for (Section sect : mSections) {
                                if (sect.sectionId == section.mSectionId) {
                                    mAvailableSections.add(sect);

                                    if(sect.Articles != null) {
                                        mArticles.addAll(sect.Articles);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Without zones, both the order and the active flags come straight from mSections.
                for (Section section : mSections) {
                    if (section.isActive) {
                        mAvailableSections.add(section);

                        if(section.Articles != null) {
                            mArticles.addAll(section.Articles);
                        }
                    }
                }
            }


            //Optimise
            mArticles.trimToSize();
            mAvailableSections.trimToSize();

            //Build map!
            if (mMappedSections == null) {
                mMappedSections = new HashMap<String, Object>();
            } else {
                mMappedSections.clear();
            }

            for (Section section : mAvailableSections) {
                mMappedSections.put(section.name, section);
            }

            //Store data
            saveSectionsIndex();
            // Calls the override below, which also writes the zone files.
            saveSectionsActive();

            if(mSectionsListeners != null && mSectionsListeners.size() > 0){
                for(Listeners.Listener_Sections listener : mSectionsListeners){
                    // Every listener receives the same mAvailableSections instance, which the next
                    // rebuild clears and refills.
                    listener.downloadComplete(mAvailableSections, bFromCache);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the base save first, then writes each zone to a file named "zoneFile_" plus the zone
     * name, e.g. zone "Sections" goes to "zoneFile_Sections". Zones sharing a name write to the
     * same file, and a failure while saving zones does not undo the base save.
     */
    @Override
    protected void saveSectionsActive(){
        //Save sections
        super.saveSectionsActive();

        try {
            //Save Sections Zones
            if (mApplication.mAppConfigRoot.mSectionZones != null && mApplication.mAppConfigRoot.mSectionZones.size() > 0) {
                for (AppConfig_SectionZone zone : mApplication.mAppConfigRoot.mSectionZones) {
                    SavedObjectsIO.saveToFile(mApplication, zone, "zoneFile_" + zone.mName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
