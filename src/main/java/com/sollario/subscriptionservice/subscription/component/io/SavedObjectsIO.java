package com.sollario.subscriptionservice.subscription.component.io;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialisation of single objects to files in the app's files directory. The file names are
 * shared between the services and the app (e.g. "webCirixLogin", "savedArticles.bodge").
 */
public class SavedObjectsIO {

    //Object based file saving/loading
    public static void saveToFile(Context c, Object object, String fileName) {
        try {
            // getFileStreamPath resolves a name in the app's private files directory; a name with
            // a path separator throws and nothing is saved.
            File f = c.getFileStreamPath(fileName);
            // Overwrites any earlier file of that name; a failure midway can leave a partial file
            // that loadFile then reads as null.
            FileOutputStream fos = new FileOutputStream(f);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // The object and everything it references must be Serializable, or the write throws
            // and is only logged.
            oos.writeObject(object);
            oos.close();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or cannot be read.
     */
    public static Object loadFile(Context c, String fileName) {
        try {
            File f = c.getFileStreamPath(fileName);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis);
                // Callers cast the result; a class changed incompatibly since saving reads back as
                // null.
                Object obj = ois.readObject();
                ois.close();
                fis.close();
                return obj;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void deleteFile(Context c, String fileName) {
        try {
            File f = c.getFileStreamPath(fileName);
            if (f.exists()) {
                // The result of delete is not checked; a missing file is a no-op.
                f.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
