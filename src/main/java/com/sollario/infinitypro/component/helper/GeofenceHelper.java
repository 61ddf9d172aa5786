/*
 * Downloads a remote list of geofence pushes and registers their fences with location services.
 * initialise, called from an Activity, checks the Google flag, Play services and that the GPS or
 * network location provider is on. If neither provider is on, it asks the user to open location
 * settings; otherwise it calls setupGeofences. setupGeofences starts the receiver service, builds
 * the download URL from the app config and runs the HTTP retriever with a listener. After a
 * successful parse, the listener saves fresh content, merges fences by id and hands them to the
 * requester; isAlreadyWorking is the busy flag shared by initialise, setupGeofences and
 * createInfinityGeofences.
 */
package com.sollario.infinitypro.component.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.location.Geofence;
import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.location.geofencing.GeoFenceParser;
import com.sollario.infinitypro.component.location.geofencing.GeofenceRemover;
import com.sollario.infinitypro.component.location.geofencing.GeofenceRequester;
import com.sollario.infinitypro.component.location.helpers.GeofenceUtils;
import com.sollario.infinitypro.component.location.models.InfinityGeoPush;
import com.sollario.infinitypro.component.location.models.PS_GeoFence;
import com.sollario.infinitypro.component.location.models.SimpleGeofence;
import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GeofenceHelper {

    /**
     * Busy flag and also the monitor for the synchronized blocks. initialise sets it true, then
     * clears it just before calling setupGeofences, and createInfinityGeofences clears it after
     * registering; while the location dialog is shown it stays true.
     */
    public Boolean isAlreadyWorking = false;
    /**
     * Built in setupGeofences from the urls_geofencesUrl template. It is also the key passed back
     * to the retriever when reporting parse success or failure.
     */
    private String geofenceURL;
    /**
     * Set by initialise and setupGeofences, then used for file storage, toasts, Play services
     * checks and retriever callbacks.
     */
    protected Context mActivity;
    protected PS_HttpRetrieverV25 configDownloader;
    public GeofenceRequester mGeofenceRequester;
    public GeofenceRemover mGeofenceRemover;
    /**
     * Recreated in each setupGeofences run, so fences from an earlier run are not sent again with
     * the new ones.
     */
    public ArrayList<Geofence> mCurrentGeofences;
    /**
     * Ids handed to the remover by onUnregisterGeofenceList.
     */
    public ArrayList<String> mGeofenceIdsToRemove;
    public GeofenceUtils.REQUEST_TYPE mRequestType;
    public GeofenceUtils.REMOVE_TYPE mRemoveType;


    public void setupGeofences(Context context){
        try {
            synchronized (isAlreadyWorking){
                // Setup goes on only when not busy and the application singleton exists; otherwise
                // the call does nothing.
                if(!isAlreadyWorking && InfinityProApplication.getInstance() != null){
                    PushSuiteConfig pushSuiteConfig = InfinityProApplication.getPushSuiteConfig();
                    if(pushSuiteConfig != null) {
                        // The receiver service and its action string are set up before any fences
                        // are requested.
                        startListenerService(context);
                        mCurrentGeofences = new ArrayList<>();
                        mActivity = context;
                        geofenceURL = context.getString(R.string.urls_geofencesUrl);
                        // String.replace substitutes every occurrence of a placeholder. A template
                        // containing {APPID} twice gets the app id in both places.
                        geofenceURL = geofenceURL.replace("{APPID}", pushSuiteConfig.mAppId);
                        geofenceURL = geofenceURL.replace("{PLATFORMID}", "2");
                        // The size id is 1 on tablets and 2 on other devices.
                        if(StaticUtils.isTablet(context)){
                            geofenceURL = geofenceURL.replace("{SIZEID}", "1");
                        }else{
                            geofenceURL = geofenceURL.replace("{SIZEID}", "2");
                        }
                        geofenceURL = geofenceURL.replace("{KEY}", pushSuiteConfig.mKey);
                        geofenceURL = geofenceURL.replace("{SECRET}", pushSuiteConfig.mSecret);
                        mGeofenceRequester = new GeofenceRequester(context);
                        mGeofenceRemover = new GeofenceRemover(context);
                        // The parser is given the requester it needs for its own work, including
                        // sendUnfenced.
                        final GeoFenceParser mGeofenceParser = new GeoFenceParser(mGeofenceRequester);
                        PS_HttpRetrieverV25.HttpRetrieverListenerV25 listener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25() {
                            public void cancelled(){}

                            public void failed(DownloaderException dex){
                                try {
                                    // A BADDOWNLOAD_NOCACHE error is ignored. Any other error
                                    // reports the content as unparsed through
                                    // giveCachedConfig(false).
                                    if (!dex.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)) {
                                        giveCachedConfig(false);
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }

                            public void finished(String rawJSONContent, boolean fromCache){
                                try{
                                    // A null parse result does nothing at all: no success report,
                                    // no saving and no registration.
                                    ArrayList<InfinityGeoPush> parsedResult = mGeofenceParser.parse(rawJSONContent);
                                    if (parsedResult != null) {
                                        configDownloader.fileParsedCorrectly(mActivity, geofenceURL, "feeds", fromCache);
                                        // Only freshly downloaded content is written to disk and
                                        // followed by sendUnfenced. Cached content is still
                                        // registered below.
                                        if (!fromCache) {
                                            saveParsedContent(parsedResult);
                                            mGeofenceParser.sendUnfenced(mActivity);
                                        }
                                        createInfinityGeofences(parsedResult);
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        };
                        InfinityProApplication application = InfinityProApplication.getInstance();
                        // If the application returns no retriever, no download happens and the
                        // listener never runs.
                        configDownloader = application.getHttpRetriever(application,geofenceURL, listener);
                        if(configDownloader != null) {
                            configDownloader.execute();
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /*Start the GeoReceiverService service*/
    protected void startListenerService(Context context){
        try {
            // Combines the geofence_intent resource, an underscore and the config_applicationId
            // resource. The result goes into a static field shared with GeofenceUtils users and is
            // then persisted.
            GeofenceUtils.ACTION_RECEIVE_GEOFENCE = context.getString(R.string.geofence_intent) + "_" + context.getString(R.string.config_applicationId);
            SharedPreferences prefs = context.getSharedPreferences("geoFencePreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("receiverKey", GeofenceUtils.ACTION_RECEIVE_GEOFENCE);
            // commit writes synchronously, so the key is stored before the service is started
            // below.
            editor.commit();
            Intent geoIntent = new Intent(context, GeofenceUtils.RECEIVER_SERVICE);
            geoIntent.putExtra("filter", GeofenceUtils.ACTION_RECEIVE_GEOFENCE);
            // Starting the service from the application context keeps the start independent of the
            // calling Activity.
            context.getApplicationContext().startService(geoIntent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void saveParsedContent(ArrayList<InfinityGeoPush> parsedResult){
        try{
            // The file lives in the app's private files directory and is overwritten on every
            // fresh download.
            File savedFile = mActivity.getFileStreamPath("fences.bodge");

            FileOutputStream fos = new FileOutputStream(savedFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Serializes the whole list. If any element is not Serializable, a
            // NotSerializableException is thrown, and the catch below prints it.
            oos.writeObject(parsedResult);
            oos.close();
            fos.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Tells the retriever the content did not parse, then drops the reference, so a second call
     * does nothing.
     */
    protected void giveCachedConfig(boolean fromCache){
        try {
            if(configDownloader != null) {
                configDownloader.fileDidNotParse(mActivity, geofenceURL, "feeds", fromCache, true, false);
                configDownloader = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void createInfinityGeofences(ArrayList<InfinityGeoPush> geoPushes){
        try{
            mRequestType = GeofenceUtils.REQUEST_TYPE.ADD;
            // If combineFences returns null, the resulting NullPointerException is caught below
            // and the flag reset further down is skipped.
            HashMap<String, SimpleGeofence> fences = combineFences(geoPushes);
            Set<Map.Entry<String, SimpleGeofence>> fenceEntrySet = fences.entrySet();

            for(Map.Entry<String, SimpleGeofence> entry : fenceEntrySet){
                // Each merged fence is converted to a Play services Geofence and added to the list
                // that is recreated per setup run.
                mCurrentGeofences.add(entry.getValue().toGeofence());
            }

            try {
                // An UnsupportedOperationException from the requester is shown to the user as the
                // add_geofences_already_requested_error message instead of being rethrown.
                mGeofenceRequester.addGeofences(mCurrentGeofences);
            } catch (UnsupportedOperationException e) {
                Toast.makeText(mActivity, R.string.add_geofences_already_requested_error, Toast.LENGTH_LONG).show();
            }

            isAlreadyWorking = false;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the preference keys that match no current fence's locationID. For example, stored
     * keys {A, B} and fences A and C give [B]. Returns null if an exception occurs.
     */
    private ArrayList<String> checkRemovedFences(ArrayList<PS_GeoFence> ps_fences, SharedPreferences mPrefs){
        ArrayList<String> previouslySavedFences = null;
        try{
            previouslySavedFences = new ArrayList<>();
            HashMap<String,String> currentFences = new HashMap<>();
            for(PS_GeoFence fence : ps_fences){
                currentFences.put(fence.locationID,fence.title);
            }
            Set<String> keys = mPrefs.getAll().keySet();
            for(String key : keys){
                if(!currentFences.containsKey(key)){
                    previouslySavedFences.add(key);
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
            previouslySavedFences = null;
        }

        return previouslySavedFences;
    }

    /**
     * Sets the remove type to LIST and removes the ids in mGeofenceIdsToRemove only when Play
     * services are available; otherwise nothing is removed.
     */
    private void onUnregisterGeofenceList(){
        try {
            mRemoveType = GeofenceUtils.REMOVE_TYPE.LIST;
            // If Google Play services is available
            if (ProStaticUtils.checkPlayServices(mActivity)) {
                try{
                    // An IllegalArgumentException is only printed. An
                    // UnsupportedOperationException shows the
                    // remove_geofences_already_requested_error toast.
                    mGeofenceRemover.removeGeofencesById(mGeofenceIdsToRemove);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (UnsupportedOperationException e) {
                    Toast.makeText(mActivity, R.string.remove_geofences_already_requested_error, Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Merges fences from all pushes by their mId field, not by the map key. When an id repeats,
     * the transition bits are OR-ed into the first stored fence. For example, ENTER (1) from one
     * push and EXIT (2) from another give 3. The first fence object is changed in place, so its
     * push sees the change too. Returns null on any exception.
     */
    private HashMap<String,SimpleGeofence> combineFences(ArrayList<InfinityGeoPush> pushes){
        HashMap<String,SimpleGeofence> combinedFences = null;
        try{
            combinedFences = new HashMap<>();
            for(InfinityGeoPush push : pushes){
                if(push.mFences != null){
                    Set<Map.Entry<String, SimpleGeofence>> fenceEntrySet = push.mFences.entrySet();
                    for(Map.Entry<String, SimpleGeofence> entry : fenceEntrySet){
                        // The lookup uses the fence's own mId, so two pushes that file the same id
                        // under different map keys still merge.
                        if(combinedFences.containsKey(entry.getValue().mId)){
                            SimpleGeofence fence = combinedFences.get(entry.getValue().mId);
                            fence.mTransitionType |= entry.getValue().mTransitionType;
                        }else{
                            combinedFences.put(entry.getValue().mId,entry.getValue());
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            combinedFences = null;
        }

        return combinedFences;
    }

    public void initialise(Activity context){
        try{
            synchronized (isAlreadyWorking){
                if(!isAlreadyWorking) {
                    // Geofencing is attempted only when the application reports isGoogle.
                    if (InfinityProApplication.getInstance().isGoogle) {
                        // Marked busy before the checks, so a second call during the settings
                        // dialog is ignored.
                        isAlreadyWorking = true;
                        mActivity = context;
                        if (ProStaticUtils.checkPlayServices(context)) {
                            if (InfinityProApplication.getPushSuiteConfig() != null) {
                                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                                boolean gps_enabled = false;
                                boolean network_enabled = false;
                                try {
                                    // If querying the providers throws, both flags stay false and
                                    // the settings dialog is shown.
                                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // The dialog is shown only when neither GPS nor network location
                                // is enabled; either one alone is enough to proceed.
                                if (!gps_enabled && !network_enabled) {
                                    // notify user
                                    AlertDialog.Builder locationDia = new AlertDialog.Builder(context);
                                    locationDia.setMessage(context.getString(R.string.dialogs_enableLocationServices));
                                    locationDia.setPositiveButton(context.getString(R.string.dialogs_enableLocation_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                            try {
                                                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                                                // The settings screen is opened for a result
                                                // delivered to the Activity's onActivityResult; this
                                                // class does not restart setup from there.
                                                context.startActivityForResult(callGPSSettingIntent, 786);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    locationDia.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                            try {
                                                paramDialogInterface.dismiss();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    locationDia.show();
                                } else {
                                    // The flag is cleared first because setupGeofences returns
                                    // without doing anything while isAlreadyWorking is true.
                                    isAlreadyWorking = false;
                                    setupGeofences(context);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
