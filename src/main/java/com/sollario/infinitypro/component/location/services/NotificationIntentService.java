/*
 * Runs on IntentService's worker thread and turns a comma-separated id list into notifications.
 * The ids are push ids when the intent carries the USEPUSHIDS key; otherwise they are geofence ids
 * that arrive with a transition from GeoFenceReceiver. Both paths load the InfinityGeoPush list
 * serialized in the app file "fences.bodge", match the ids against it, and pass each match to
 * sendNotification. That method skips any push whose id is already in the inbox read through
 * PushSaveLoad. Otherwise it posts the notification, saves the push and, for a rich push, tells
 * the application that the inbox changed, and this save is what stops the same push from showing
 * twice.
 */
package com.sollario.infinitypro.component.location.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.InboxActivity;
import com.sollario.infinitypro.component.PushSaveLoad;
import com.sollario.infinitypro.component.location.models.InfinityGeoPush;
import com.sollario.infinitypro.component.location.models.RichContent;
import com.sollario.infinitypro.component.location.models.SimpleGeofence;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class NotificationIntentService extends IntentService {

    /**
     * The name is used to label the worker thread.
     */
    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    /**
     * The notificationid is the push id parsed as an int, and it also serves as the Android
     * notification id, so a later notify with the same id replaces the earlier notification.
     */
    private void sendNotification(int notificationid, String title, String message, InfinityGeoPush push){

        try {
            //Check if the message has been sent already, if it has been ignore
            if (!checkPushExists(String.valueOf(notificationid))) {

                Intent notificationIntent;
                // Rich pushes open the inbox with the id nested under
                // "pushNotification"/"richpush"; other pushes open the app's start.
                if (push.mRichContent != null) {
                    notificationIntent = new Intent(this, InboxActivity.class);
                    Bundle pushB = new Bundle();
                    Bundle richContent = new Bundle();
                    richContent.putInt("richpush", notificationid);
                    pushB.putBundle("pushNotification", richContent);
                    notificationIntent.putExtras(pushB);
                } else {
                    notificationIntent = new Intent(this, InfinityProApplication.getMainActivity());
                }

                // SINGLE_TOP hands the intent to an activity already at the top of its task
                // instead of creating a new one.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The notification id is the request code, so each notification keeps its own
                // PendingIntent and extras.
                PendingIntent notificationPendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                builder.setSmallIcon(getPushIcon());
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setContentIntent(notificationPendingIntent);
                // Uses the device's default sound, vibration and lights.
                builder.setDefaults(Notification.DEFAULT_ALL);
                // Tapping the notification also dismisses it.
                builder.setAutoCancel(true);

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.notify(notificationid, builder.build());
                if (push!=null)
                {
                    try {
                        // Saving after notify makes the next checkPushExists for this id return
                        // true; a failed save is only printed.
                        PushSaveLoad.saveFile(this,push);
                        //Notify the app that new push received
                        if (push.mRichContent!=null && getApplication() != null)
                        {
                            // The application object must be an InfinityProApplication, or this
                            // cast throws and the catch below absorbs it.
                            InfinityProApplication application = (InfinityProApplication) getApplication();
                            application.notifyInboxUpdate();
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            }
        }
        catch (Exception ex)
        {ex.printStackTrace();}
    }

    /**
     * Supplies the small icon for every geofence notification; subclasses can override it to use a
     * different one.
     */
    protected Integer getPushIcon()
    {
        return R.drawable.ic_launcher;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try
        {
            // Intents without extras are ignored.
            if (intent.getExtras() != null) {

                // This extra carries the comma-separated id list rather than a status message.
                String id = intent.getExtras().getString("com.example.android.geofence.EXTRA_GEOFENCE_STATUS");

                //See if we are using push ids to look up pushes OR if we are using geoids to filter pushes.
                if (intent.getExtras().containsKey("com.sollario.pushsuite.USEPUSHIDS")) {
                    parsePushIds(id);
                } else {
                    // A missing transition extra reads as 0, which matches only fences whose
                    // mTransitionType is 0.
                    int transition = intent.getExtras().getInt("com.example.android.geofence.EXTRA_GEOFENCE_TRANSITION");
                    filterNotification(id, transition);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a notification for each listed push id found in the stored list; ids with no match are
     * skipped.
     */
    protected void parsePushIds(String id)
    {
        try
        {
            if (!TextUtils.isEmpty(id)) {
                // For example, "12,7" gives ["12","7"]. If an id appears twice, it is normally
                // sent once, because the first send saves it and checkPushExists then rejects the
                // second.
                String[] splitId = id.split(",");
                int idLength = splitId.length;

                if (idLength > 0) {
                    String currentId;
                    //Read file to check for existing ids
                    ArrayList<InfinityGeoPush> geoPushes = readExistingFences();

                    // A missing or empty stored list means there is nothing to send.
                    if (geoPushes != null && geoPushes.size() > 0) {

                        int notificationId = -1;
                        String title = "";
                        String message = "";
                        RichContent richContent;

                        for (int i = 0; i < idLength; i++) {

                            currentId = splitId[i];

                            for (InfinityGeoPush geoPush : geoPushes) {

                                // Only the first stored push with this id is sent, because of the
                                // break below.
                                if (geoPush.mPushId.equals(currentId)) {
                                    // A push id that is not a decimal int throws
                                    // NumberFormatException here, and the outer catch then
                                    // abandons every remaining id.
                                    notificationId = Integer.parseInt(geoPush.mPushId);
                                    title = geoPush.mPushText;
                                    message = "";
                                    //Check if this is a rich push object
                                    if (geoPush.mRichContent != null) {
                                        richContent = geoPush.mRichContent;
                                        // A rich push uses its mail text as the body, while a
                                        // plain push gets an empty body.
                                        message = richContent.mMailText;
                                    }

                                    sendNotification(notificationId, title, message, geoPush);
                                    //Set the tracker to -1 to ensure that the geoPush is not sent more than once.
                                    notificationId = -1;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Sends the pushes tied to triggered geofences. A push with a fence map matches when the
     * geofence id is a key in that map and the fence's transition type equals the event's. A push
     * without a fence map matches only when its own push id equals the geofence id.
     */
    private void filterNotification(String id, int transition) {

        try {
            if (!TextUtils.isEmpty(id)) {

                String[] splitId = id.split(",");
                int idLength = splitId.length;

                if (idLength > 0) {
                    String currentId;
                    int notificationId;
                    //Read file to check for existing ids
                    ArrayList<InfinityGeoPush> geoPushes = readExistingFences();

                    if (geoPushes != null && geoPushes.size() > 0) {

                        String title="";
                        String message="";
                        SimpleGeofence geoFence;
                        // Concatenated push ids, each wrapped in "," so a test matches whole ids.
                        String hits = "";
                        RichContent richContent;

                        for (int i = 0; i < idLength; i++) {
                            currentId = splitId[i];
                            // Reset for each geofence id; title and message carry over between
                            // iterations but are always set before a send.
                            notificationId = -1;
                            for (InfinityGeoPush geoPush : geoPushes) {

                               // A fenced push is checked against every triggered id, so it can
                               // match more than once; hits lasts for the whole call and lets the
                               // push fire only once.
                               if (geoPush.mFences!=null) {
                                    geoFence = geoPush.mFences.get(currentId);
                                    // Example: with hits ",12," a push "1" tests for ",1,", so it
                                    // is not mistaken for 12, while a second fence belonging to
                                    // push 12 is skipped.
                                    if (geoFence!=null && !hits.contains("," + geoPush.mPushId + ",")) {
                                        // This is exact equality, and since ENTER is 1 and EXIT is
                                        // 2, a fence stored with a combined type such as 3 never
                                        // matches.
                                        if (geoFence.mTransitionType == transition) {
                                            hits += "," + geoPush.mPushId + ",";
                                            notificationId = Integer.parseInt(geoPush.mPushId);
                                            if (geoPush.mRichContent != null) {
                                                richContent = geoPush.mRichContent;
                                                title = geoPush.mPushText;
                                                message = richContent.mMailText;
                                            }
                                            else{
                                                    title = geoPush.mPushText;
                                                    message = "";
                                            }
                                            sendNotification(notificationId, title,message,geoPush);
                                        }
                                    }
                                }
                                else if (geoPush.mPushId.equals(currentId)) {
                                    // A fenceless push matches only when its own id equals the
                                    // geofence id.
                                    notificationId = Integer.parseInt(geoPush.mPushId);
                                    title = geoPush.mPushText;
                                    message = "";
                                    if (geoPush.mRichContent != null) {
                                        richContent = geoPush.mRichContent;
                                        message = richContent.mMailText;
                                    }

                                    sendNotification(notificationId, title,message,geoPush);
                                    notificationId = -1;
                                    // Stops scanning for this id, so no push after the first
                                    // fenceless match, fenced or not, is checked against it.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Reports whether the saved inbox already holds a push with this id; a read failure, a missing
     * inbox or an empty inbox all count as not sent.
     */
    public boolean checkPushExists(String id)
    {
        ArrayList<InfinityGeoPush> inbox = new ArrayList<InfinityGeoPush>();
        try {
            inbox = PushSaveLoad.readPushFile(this);
        }catch (Exception e){}

        if (inbox!=null && inbox.size() > 0)
        {
            for (InfinityGeoPush push : inbox)
            {
               // Compares each saved push's id with the given string using equals.
               if (push.mPushId.equals(id))
               { return true;}
            }
            return false;
        }
        return false;
    }

    /**
     * Loads the push list serialized in the app's private file "fences.bodge". It returns null
     * when the file is absent, holds something other than an ArrayList, or cannot be read.
     */
    @SuppressWarnings("unchecked")
    protected ArrayList<InfinityGeoPush> readExistingFences() {
        //Load the existing file into memory
        try {
            // getFileStreamPath resolves the name inside the app's private files directory.
            File file = getFileStreamPath("fences.bodge");
            if (file.exists())
            {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object obj = ois.readObject();

                // Only the list type is checked, not its elements, so an element of another type
                // fails later with a ClassCastException inside the callers' try blocks.
                if (obj instanceof ArrayList){
                    return (ArrayList<InfinityGeoPush>) obj;
                }
            }
        }
        catch (Exception ex){ex.printStackTrace();}
        return null;
    }
}
