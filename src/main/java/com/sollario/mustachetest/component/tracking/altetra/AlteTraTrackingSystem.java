/*
 * Sends app analytics to Altetra Insight through one Tracker that the constructor builds for the
 * given site ID. The constructor starts the library, tags the tracker with the app name and
 * version, then calls updateUserId. updateUserId loads a user ID from shared preferences, or
 * generates and stores one, and registers it as an external user ID. trackEvent and trackState
 * both pass to track, which sends an active-time hit or a page view depending on the name. No feed
 * download is involved, so the downloader and its listener are null.
 */
package com.sollario.mustachetest.component.tracking.altetra;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.altetra.insight.AltetraInsight;
import com.altetra.insight.PageViewEventBuilder;
import com.altetra.insight.Tracker;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.infinitypro.component.tracking.TrackingSystem;
import com.sollario.subscriptionservice.subscription.component.ServiceStaticUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The AlteTraTrackingSystem class. This class will provide tracking capabilities (if enabled) to
 * Altetra Insight.
 */
public class AlteTraTrackingSystem extends TrackingSystem {

    /**
     * Assigned in the constructor; if setup fails before newTracker, it stays null, later calls
     * throw inside their try blocks, and the errors are only printed.
     */
    protected Tracker mTracker;
    protected String siteID;

    public AlteTraTrackingSystem(InfinityProApplication infinityProApplication, String _siteID) {
        super(infinityProApplication);

        // Any failure here, such as the package lookup, is printed and swallowed, so the object
        // can exist only partly set up.
        try{
            siteID = _siteID;
            AltetraInsight.init(mApplication);
            String appName = mApplication.getName();
            PackageInfo packageInfo = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
            String appVersion = packageInfo.versionName;

            mTracker = AltetraInsight.newTracker(_siteID);
            mTracker.setCustomParameter("xyz-app", appName);
            mTracker.setCustomParameter("xyz-appv", appVersion);

            // Must run after mTracker is assigned, because it reads from and writes to the
            // tracker.
            updateUserId();


        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void updateUserId(){
        try {

            // username is always empty, so the preference key is just ALTETRA_USERID.
            String username = "";
            SharedPreferences profsettings = mApplication.getSharedPreferences("userPreferences", 0);
            String altetraUserId;

            // Reusing the stored ID keeps the same ID across launches; only when it is missing is
            // a new one generated and committed synchronously.
            if (profsettings.contains(AlteTraConsts.ALTETRA_USERID + username)) {
                altetraUserId = profsettings.getString(AlteTraConsts.ALTETRA_USERID + username, "");
            } else {
                altetraUserId = ServiceStaticUtils.generateUdid(mApplication, username);
                SharedPreferences.Editor prefEditor = profsettings.edit();
                prefEditor.putString(AlteTraConsts.ALTETRA_USERID + username, altetraUserId);
                prefEditor.commit();
            }

            if (!TextUtils.isEmpty(altetraUserId)) {

                boolean externalIdAlreadyAdded = false;

                // Scans slots 0 to 4 for an eit/eid pair whose eid equals the ID. If one matches,
                // the ID is not set again.
                for(int x = 0; x < 5; x++){
                    if(!TextUtils.isEmpty(mTracker.get("eit"+x)) && !TextUtils.isEmpty(mTracker.get("eid" + x))){
                        if(mTracker.get("eid" + x).equals(altetraUserId)){
                            externalIdAlreadyAdded = true;
                        }
                    }
                }

                if(!externalIdAlreadyAdded){
                    Map<String, String> externalUserIds = new LinkedHashMap<>();
                    externalUserIds.put("xyz", altetraUserId);
                    mTracker.setExternalUserIds(externalUserIds);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null because this system downloads no config.
     */
    @Override
    public Downloader_Feed getDownloader() {
        return null;
    }

    @Override
    public Listeners.Listener_FeedDownloads getDownloadListener() {
        return null;
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, String> params) {
        try{
            track(eventName, params);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void trackState(String stateName, HashMap<String, String> params) {
        try{
            track(stateName, params);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void track(String name, HashMap<String, String> params){
        try{
            // For an ActiveTime name, the event ID is the value under the "ActiveTime" key in
            // params; if it is missing or empty, nothing is sent.
            if(name.equals(AlteTraConsts.ConfigKeys.ACTIVETIME)){

                String eventID = "";
                Set<Map.Entry<String, String>> es = params.entrySet();
                for (Map.Entry<String, String> entry : es) {
                    if(entry.getKey().equals(AlteTraConsts.ConfigKeys.ACTIVETIME)){
                        eventID = entry.getValue();
                    }
                }

                if(!TextUtils.isEmpty(eventID)){
                    mTracker.trackActiveTime(eventID);
                }

            }else{
                // Any other name needs both a link and an event ID; the link serves as both the
                // page location and the referral URL.
                String link = "";
                String eventID = "";
                Set<Map.Entry<String, String>> es = params.entrySet();
                for (Map.Entry<String, String> entry : es) {
                    if(entry.getKey().equals(AlteTraConsts.ALTETRA_LINK)){
                        link = entry.getValue();
                    }
                    if(entry.getKey().equals(AlteTraConsts.ALTETRA_EVENTID)){
                        eventID = entry.getValue();
                    }
                }

                if(!TextUtils.isEmpty(link) && !TextUtils.isEmpty(eventID)){
                    Map<String, String> event = new PageViewEventBuilder().setLocation(link).setReferralUrl(link).build();
                    mTracker.trackEvent(eventID, event);
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
