/*
 * Turns an intent carrying a comma-separated id string into local notifications. onHandleIntent
 * reads the ids. If a use-push-ids key is present, it treats them as push ids (parsePushIds);
 * otherwise it treats them as fence ids paired with a transition code (filterNotification). Both
 * match the ids against the push list serialized in fences.bodge and hand each hit to
 * sendNotification. sendNotification skips a push already in the saved inbox and posts a
 * notification that opens the inbox for rich pushes or the main activity otherwise. It then saves
 * the push, and for rich pushes tells the application the inbox changed. IntentService runs
 * onHandleIntent on a worker thread, one intent at a time.
 */
package com.sollario.mustachetest.component.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.activity.InboxActivity;
import com.sollario.infinitypro.component.PushSaveLoad;
import com.sollario.infinitypro.component.location.models.InfinityGeoPush;
import com.sollario.infinitypro.component.location.models.RichContent;
import com.sollario.infinitypro.component.location.models.SimpleGeofence;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.MixedMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class MixedNotificationIntentService extends IntentService {

    public MixedNotificationIntentService()
    {
        // The name is given to the IntentService worker thread.
        super("MixedNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {


                //GET DATA FROM INTENT
                if (intent.getExtras() != null) {
                    // The comma-separated id list, or null if the extra is absent.
                    String message = intent.getExtras().getString("com.example.android.geofence.EXTRA_GEOFENCE_STATUS");

                    // Only the key's presence matters; its value is never read.
                    if (intent.getExtras().containsKey("com.sollario.pushsuite.USEPUSHIDS")) {
                        parsePushIds(message);
                    } else {
                        //GET TRANSITION TYPE
                        int transitionCode = intent.getExtras().getInt("com.example.android.geofence.EXTRA_GEOFENCE_TRANSITION");
                        filterNotification(message, transitionCode);
                    }

                }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Processes ids in input order and notifies the first stored push whose mPushId equals each
     * one. Ids with no match are skipped. For example, "12,40" against stored pushes 40 and 12
     * sends 12 first, then 40.
     */
    protected void parsePushIds(String pushIds)
    {
        try {
            if (!TextUtils.isEmpty(pushIds)) {

                    // split drops trailing empty strings: "5,7," gives ["5","7"].
                    String[] allPushIds = pushIds.split(",");

                    if (allPushIds != null && allPushIds.length > 0) {
                        int allPushIdsLength = allPushIds.length;
                        int pushId = -1;

                        String title = "";
                        String subject = "";
                        RichContent rC;

                        //READ ALL FENCES
                        ArrayList<InfinityGeoPush> geoPushes = readExistingFences();

                        // A missing, unreadable or empty fence file means nothing is sent.
                        if (geoPushes != null && geoPushes.size() > 0) {

                            for (int y = 0; y < allPushIdsLength; y++) {

                                String allPushId = allPushIds[y];

                                for (InfinityGeoPush geoPush : geoPushes) {

                                    if (geoPush.mPushId.equals(allPushId)) {

                                        // Without rich content, the subject is left empty.
                                        rC = null;

                                        // A non-numeric push id throws NumberFormatException. The
                                        // outer catch then ends processing of every remaining id.
                                        pushId = Integer.parseInt(geoPush.mPushId);
                                        title = geoPush.mPushText;
                                        subject = "";
                                        if (geoPush.mRichContent != null) {
                                            rC = geoPush.mRichContent;
                                            subject = rC.mMailText;
                                        }

                                        sendNotification(pushId, title, subject, geoPush);
                                        pushId = -1;
                                        // Stops at the first matching push, so later pushes with
                                        // the same id are never sent for this entry.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * For each fence id, scans every push. A push with a fence map is sent if that map holds the
     * fence id, the fence's transition type equals the code, and the push has not already been
     * sent in this call. A push without a fence map is sent when its own id equals the fence id.
     */
    private void filterNotification(String ids, int transitionCode) {
        try {
            if (!TextUtils.isEmpty(ids)) {
                String[] allIds = ids.split(",");

                if (allIds != null && allIds.length > 0) {
                    int allIdsLength = allIds.length;

                    String title = "";
                    String subject = "";
                    RichContent rC;
                    // comma-terminated list of push ids already notified
                    String alreadySent = "";

                    //READ ALL FENCES
                    ArrayList<InfinityGeoPush> geoPushes = readExistingFences();

                    if (geoPushes != null && geoPushes.size() > 0) {

                        for (int y = 0; y < allIdsLength; y++) {

                            String idF = allIds[y];
                            // Declared per fence id. Both branches set it before every send.
                            int pushId = -1;

                            SimpleGeofence fence;

                            for (InfinityGeoPush geoPush : geoPushes) {

                                if (geoPush.mFences != null) {
                                    if ((fence = geoPush.mFences.get(idF)) != null) {

                                        // Wrapping both sides in commas makes this a whole-id
                                        // match. With alreadySent "12,3,", the test searches
                                        // ",12,3," for ",2," and fails, so id 2 is not mistaken
                                        // for part of 12.
                                        if (!("," + alreadySent).contains("," + geoPush.mPushId + ","))
                                        {
                                            // A transition mismatch leaves the push unrecorded, so
                                            // another fence id in the same call can still send it.
                                            if (fence.mTransitionType == transitionCode)
                                            {
                                                //ADD TO HIT ARRAY
                                                alreadySent += geoPush.mPushId + ",";

                                                rC = null;

                                                pushId = Integer.parseInt(geoPush.mPushId);
                                                if (geoPush.mRichContent != null) {
                                                    rC = geoPush.mRichContent;
                                                    title = geoPush.mPushText;
                                                    subject = rC.mMailText;
                                                } else {
                                                    title = geoPush.mPushText;
                                                    subject = "";
                                                }
                                                sendNotification(pushId, title, subject, geoPush);
                                            }
                                        }
                                    }
                                } else {
                                    // The break below ends the scan of pushes for this id. Pushes
                                    // after it with fence maps are then not checked against this
                                    // fence id.
                                    if (geoPush.mPushId.equals(idF)) {
                                        rC = null;

                                        pushId = Integer.parseInt(geoPush.mPushId);
                                        title = geoPush.mPushText;
                                        subject = "";
                                        if (geoPush.mRichContent != null) {
                                            rC = geoPush.mRichContent;
                                            subject = rC.mMailText;
                                        }

                                        sendNotification(pushId, title, subject, geoPush);
                                        pushId = -1;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * A read failure counts as an empty inbox and returns false. True only when a saved push's id
     * string equals id exactly. A push stored as "007" is parsed to 7 and checked as "7", which
     * does not equal "007".
     */
    public boolean checkPushExists(String id) {
        ArrayList<InfinityGeoPush> inbox = new ArrayList<>();

        try {
            //CHECK IF PUSH EXISTS, IF SO - BREAK
            inbox = PushSaveLoad.readPushFile(this);
        } catch (Exception ex) {

        }

        if (inbox != null && inbox.size() > 0) {
            for(InfinityGeoPush geoPush : inbox)
            {
                if (geoPush.mPushId.equals(id))
                {
                    return true;
                }
            }

            //IF HERE - FILE HASNT BEEN FOUND
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the list deserialized from fences.bodge in the app's private files directory.
     * Returns null when the file is missing, unreadable or holds something other than an
     * ArrayList. Element types are unchecked by the cast and surface only when callers iterate.
     */
    protected ArrayList<InfinityGeoPush> readExistingFences()
    {

        try {
            FileInputStream fis;
            ObjectInputStream ois;
            File file = getFileStreamPath("fences.bodge");
            if (file.exists()) {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                Object obj;
                if ((obj = ois.readObject()) instanceof ArrayList<?>) {
                    return (ArrayList<InfinityGeoPush>) obj;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;

    }


    private void sendNotification(int id, String title, String subject, InfinityGeoPush push) {
        try {

            // Posting happens only for pushes absent from the saved inbox.
            if (!checkPushExists(String.valueOf(id))) {

                //PUSH DOESN'T EXIST - BUILD NOTIFICATION
                Intent notificationIntent;

                if (push.mRichContent != null) {
                    //GO TO INBOX

                    notificationIntent = new Intent(this, InboxActivity.class);
                    Bundle pushB = new Bundle();
                    Bundle rich = new Bundle();
                    // The push id travels as an int under "richpush", nested in a bundle keyed
                    // "pushNotification".
                    rich.putInt("richpush", id);
                    pushB.putBundle("pushNotification", rich);
                    notificationIntent.putExtras(pushB);
                } else {
                    //GO TO MAIN
                    notificationIntent = new Intent(this, MixedMainActivity.class);
                }

                // If the target activity is already on top, it receives the intent in onNewIntent
                // instead of starting a new instance.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent notificationPendingIntent;

                // The push id is the request code, so each notification keeps its own
                // PendingIntent and extras.
                notificationPendingIntent = PendingIntent.getActivity(getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(this);

                //DEFAULT
                builder.setSmallIcon(getPushIcon());
                builder.setContentTitle(title);
                builder.setContentText(subject);
                builder.setContentIntent(notificationPendingIntent);
                // Uses the default sound, vibration and lights.
                builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                // Tapping the notification also dismisses it.
                builder.setAutoCancel(true);

                // The notification id is the push id, so posting the same id again replaces the
                // earlier notification.
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);

                // Builds the notification and issues it.
                mNotificationManager.notify(id, builder.build());

                if (push != null) {
                    try {
                        // Saving comes after notify. A failure here leaves the notification shown
                        // but the push unsaved.
                        PushSaveLoad.saveFile(this, push);

                        if (push.mRichContent != null) {
                            if (getApplication() != null) {
                                // The cast requires the application class to be
                                // InfinityProApplication. Otherwise the ClassCastException is
                                // caught below, after the push was already saved.
                                InfinityProApplication application = (InfinityProApplication) getApplication();
                                application.notifyInboxUpdate();
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected Integer getPushIcon()
    {
        // Protected so a subclass can supply a different small icon.
        return R.mipmap.ic_launcher;
    }
}
