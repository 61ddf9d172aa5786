/*
 * Persists received geo pushes as one Java-serialized ArrayList in an app-private file, and
 * records viewed pushes as keys in a SharedPreferences file. Writers rewrite the whole file each
 * time: saveFile reads the list, appends and serializes it back, and deleteEntries serializes the
 * list it is given after removing entries. getInboxCount combines both stores to report how many
 * pushes exist and how many still count as unread. Errors are caught and printed inside each
 * method; a missing or unreadable file makes readPushFile return null.
 */
package com.sollario.infinitypro.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollario.infinitypro.component.location.models.InfinityGeoPush;
import com.sollario.infinitypro.component.location.models.PS_Push;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSaveLoad
{
    //Bodge File Path
    private static final String FILE_PATH = "push_objects.bodge";
    /**
     * SharedPreferences file whose keys are viewed push ids; values are empty strings and only the
     * presence of a key matters.
     */
    private static final String VIEWED_PATH = "viewedPushContent";

    public static void saveFile(Context context, InfinityGeoPush push) throws Exception
    {
        // Read-modify-write: the whole stored list is loaded, the push is added at the end, and
        // the full list overwrites the file. A null read, from no file yet or an unreadable one,
        // starts a new one-item list.
        try {
            //Read push objects
            ArrayList<InfinityGeoPush> pushObjects = readPushFile(context);
            //Add object
            if(pushObjects != null){pushObjects.add(push);} else {pushObjects = new ArrayList<>(); pushObjects.add(push);}
            //Save file
            FileOutputStream fos = new FileOutputStream(context.getFileStreamPath(FILE_PATH));
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(pushObjects);
            fos.flush();
            oos.close();
            fos.close();
        }catch (Exception ex){ex.printStackTrace();}
    }

    public static ArrayList<InfinityGeoPush> readPushFile(Context context) throws Exception
    {
        try {
            // Same location that getFileStreamPath gives the writers, inside getFilesDir.
            File file = new File(context.getFilesDir() +File.separator+FILE_PATH);
            if(file.exists())
            {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object o = ois.readObject();
                // Any other deserialized type falls through to the null return, as do a missing
                // file and any exception.
                if(o instanceof ArrayList)
                {
                    return (ArrayList<InfinityGeoPush>)o;
                }
            }
        }catch (Exception ex){ex.printStackTrace();}
        return null;
    }

    public static void deleteEntries(Context context, ArrayList<InfinityGeoPush> pushObjects, ArrayList<Integer> entriesToRemove) throws Exception
    {
        try
        {
            // Removing from the end first keeps the remaining indices valid; this relies on
            // entriesToRemove being ascending, and it reverses the caller's list in place.
            // Example: indices [1,3] on five items become [3,1], so item 3 goes, then item 1,
            // leaving items 0, 2 and 4.
            Collections.reverse(entriesToRemove);
            for(int i: entriesToRemove)
            {
                // i is an unboxed int, so this is remove by index, not remove by value.
                pushObjects.remove(i);
            }

            FileOutputStream fos = new FileOutputStream(context.getFileStreamPath(FILE_PATH));
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(pushObjects);
            fos.flush();
            oos.close();
            fos.close();
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Builds {"Push":{...,"Content":{...}}} followed by the separator "||"; a push with null
     * content yields an empty string, and a JSON error still returns what was built so far plus
     * the separator.
     */
    private static String createJSON(PS_Push push)
    {
        JSONObject root = new JSONObject();

        JSONObject pushObject = new JSONObject();
        try {
            pushObject.put("NotificationID",""+push.notificationID);
            pushObject.put("Title", push.title);
            pushObject.put("Message",push.message);

            if(push.content != null)
            {
                JSONObject pushContent = new JSONObject();
                pushContent.put("Type",push.content.type);
                pushContent.put("Value",push.content.value);
                pushContent.put("Caption",push.content.caption);

                pushObject.put("Content",pushContent);

                root.put("Push",pushObject);
            }else{return "";}
        } catch (JSONException e) { e.printStackTrace();} return root.toString() + "||";
    }

    public static void readPush(Context context, InfinityGeoPush push)
    {
        try{
            SharedPreferences shared =  context.getSharedPreferences(VIEWED_PATH, 0);
            SharedPreferences.Editor editor = shared.edit();
            // Marks the push viewed by storing its id as a key; getInboxCount checks only
            // contains, so the value is irrelevant.
            editor.putString(push.mPushId,"");
            editor.commit();
        }catch (Exception ex){ex.printStackTrace();}
    }

    public static int[] getInboxCount(Context context)
    {
        // count[0] is the number of stored pushes and count[1] the number still unread.
        int[] count = {0,1};

        try
        {
            ArrayList<InfinityGeoPush> pushObjects = readPushFile(context);
            //Check null
            if(pushObjects != null)
            {
                int unread = pushObjects.size();

                if(unread > 0) {
                    count[0] = unread;
                    //Minus viewed objects and those without rich content
                    SharedPreferences shared = context.getSharedPreferences(VIEWED_PATH, 0);
                    for (InfinityGeoPush push: pushObjects) {
                        // A push stops counting as unread if it was viewed or has no rich content;
                        // either condition subtracts once. Example: five pushes, two viewed and
                        // another one without rich content, gives {5, 2}.
                        if (shared.contains(push.mPushId) || push.mRichContent == null) {
                            unread = unread - 1;
                        }
                    }
                    count[1] = unread;
                }
                else
                {
                    count[1] = 0;
                }
            }
            else
            {
                count[1] = 0;
            }
        }catch(Exception ex){ex.printStackTrace();}
        return count;
    }
}
