/*
 * Persists reader data in the app's internal files with Java object serialization and clears
 * downloaded edition files. saveToFile writes any object under a name; the three map loaders and
 * loadEdition read it back, giving an empty map or null instead of throwing. deleteEdition and
 * deletePage work under filesDir/pdfs/<publication guid>/<edition guid>/ and check the saved page
 * and edition maps to decide which files a saved item still needs. getEditionDownloadSize sums
 * file sizes recursively over that same layout. Every method catches its own exceptions and only
 * prints the stack trace.
 */
package com.sollario.readersdk.components.io;

import android.content.Context;
import android.util.Log;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SavedReaderContentIO {
    /**
     * Names passed to Context.getFileStreamPath; saveToFile must be given the same name a loader
     * reads, or the data does not round-trip.
     */
    public final static String TIMESTAMPS = "editionPageTimeStamp";
    public final static String SAVED_EDITIONS = "savedEditions.bodge";
    public final static String SAVED_EDITION_PAGES = "savedEditionPages.bodge";

    //Object based file saving/loading
    public static void saveToFile(Context c, Object object, String fileName) {
        try {
            // FileOutputStream truncates an existing file, so each save replaces the whole stored
            // object. Anything in the graph that is not Serializable makes writeObject throw; that
            // is caught and printed, so the caller is not told the save failed.
            File f = c.getFileStreamPath(fileName);
            FileOutputStream fos = new FileOutputStream(f);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.close();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty map when the file is missing or reading fails, but null when the file holds
     * something other than a HashMap. The cast checks no keys or values, so a wrongly typed entry
     * only fails with ClassCastException where it is used.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, SavedReaderPage> loadSavedPages(Context c) {
        HashMap<String, SavedReaderPage> savedItems = null;
        try {
            File f = c.getFileStreamPath(SAVED_EDITION_PAGES);
            if(f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object obj = ois.readObject();
                if(obj instanceof HashMap<?,?>) { savedItems = (HashMap<String,SavedReaderPage>) obj; }
                ois.close();
                fis.close();
            }
            else {
                savedItems = new HashMap<>();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            savedItems = new HashMap<>();
        }
        return savedItems;
    }

    /**
     * Same fallbacks as loadSavedPages; deletePage looks entries up by edition guid.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, EditionStub> loadSavedEditions(Context c) {
        HashMap<String, EditionStub> savedItems = null;
        try {
            File f = c.getFileStreamPath(SAVED_EDITIONS);
            if(f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object obj = ois.readObject();
                if(obj instanceof HashMap<?,?>) { savedItems = (HashMap<String,EditionStub>) obj; }
                ois.close();
                fis.close();
            }
            else {
                savedItems = new HashMap<>();
            }
        }
        catch (Exception e) { e.printStackTrace(); savedItems = new HashMap<>(); }
        return savedItems;
    }

    /**
     * Same fallbacks again; each value is an Object array whose element types are not checked.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object[]> loadTimeStamps(Context c) {
        HashMap<String, Object[]> savedItems = null;
        try {
            File f = c.getFileStreamPath(TIMESTAMPS);
            if(f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object obj = ois.readObject();
                if(obj instanceof HashMap<?,?>) { savedItems = (HashMap<String,Object[]>) obj; }
                ois.close();
                fis.close();
            }
            else {
                savedItems = new HashMap<>();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            savedItems = new HashMap<>();
        }
        return savedItems;
    }

    /**
     * Returns null when the file is absent, holds something other than an EditionStub, or cannot
     * be read, including when its stored serialVersionUID no longer matches the class.
     */
    public static EditionStub loadEdition(Context c, String fileName) {
        try {
            File f = c.getFileStreamPath(fileName);
            if(f.exists()) {
                EditionStub stub = null;
                FileInputStream fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object obj = ois.readObject();
                if(obj instanceof EditionStub) { stub = (EditionStub) obj; }
                ois.close();
                fis.close();
                return stub;
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return null;
    }



    /**
     * Empties an edition's download folder except for files that saved pages still need. The
     * keep-list is built from every saved page, not only this edition's, so a file survives if any
     * saved page's key equals its name.
     */
    public static void deleteEdition(Context c, EditionStub editionStub) {
        if(editionStub != null) {
            try {
                String directory = c.getFilesDir().toString() + "/pdfs/" + editionStub.mPubGuid + "/" + editionStub.mEditionGuid + "/";
                File editionDirectory = new File(directory);
                if(editionDirectory != null) {
                    // list() gives null when the folder is missing or not a directory, which skips
                    // the cleanup. Only top-level names are examined, and File.delete returns
                    // false for a non-empty subfolder.
                    String[] directoryEntrys = editionDirectory.list();
                    if(directoryEntrys != null && directoryEntrys.length > 0) {

                        HashMap<String,SavedReaderPage> savedPages = SavedReaderContentIO.loadSavedPages(c);
                        ArrayList<String> keys = new ArrayList<>();
                        if(savedPages != null && savedPages.size() > 0) {
                            Set<Map.Entry<String, SavedReaderPage>> set = savedPages.entrySet();

                            for (Map.Entry<String, SavedReaderPage> entry : set) {
                                SavedReaderPage pageStub = entry.getValue();
                                if(pageStub != null) {
                                    // Each saved page protects two names: the hash of its PDF URL
                                    // and the hash of its image URL.
                                    String key = ReaderManager.hash(pageStub.pdfUrl);
                                    keys.add(key);
                                    // The image URL is the urls_getImage text with {EID} and
                                    // {HEIGHT} replaced, then page number and publication guid
                                    // appended; page 3 of publication P adds "&pnum=3&pguid=P". If
                                    // this differs from the name the image was stored under, the
                                    // image is deleted below.
                                    key = ReaderManager.hash(ReaderManager.getString(R.string.urls_getImage).replace("{EID}", pageStub.editionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize) + "&pnum=" + pageStub.pageNumber + "&pguid=" + pageStub.publicationGuid);
                                    keys.add(key);
                                }
                            }
                            keys.trimToSize();
                        }

                        for (String fileName : directoryEntrys) {
                            boolean wasDeleted = false;
                            // Linear lookup per entry; any name not produced by a saved page is
                            // deleted.
                            if(keys.contains(fileName) == false) {
                                File file = new File(directory + fileName);
                                wasDeleted = file.delete();
                            }
                            // Kept entries are logged too, with false.
                            if(Consts.isDebug) { Log.w("SavedReaderContentIO", "Deleted: [" + fileName + "] " + wasDeleted); }
                        }
                    }
                }
            }
            catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    /**
     * Deletes one page's PDF, named by the hash of its pdfUrl, if present, unless a saved edition
     * exists under the page's edition guid; then the file is left for that edition.
     */
    public static void deletePage(Context c, SavedReaderPage savePage) {
        try {
            if(savePage != null) {
                String directory = c.getFilesDir().toString() + "/pdfs/" + savePage.publicationGuid + "/" + savePage.editionGuid + "/";
                File editionDirectory = new File(directory);
                if(editionDirectory != null) {
                    //Check if file is single page or part of larger edition.
                    boolean wasDeleted = false;
                    String fileName = ReaderManager.hash(savePage.pdfUrl);
                    File file = new File(directory + fileName);
                    HashMap<String,EditionStub> savedEditions = loadSavedEditions(c);
                    // A null map (stored object not a HashMap) or an empty one means no saved
                    // edition can own the page, so the file is deleted if it exists.
                    if(savedEditions != null && savedEditions.size() > 0) {
                        EditionStub checkEdition = savedEditions.get(savePage.editionGuid);
                        if(checkEdition == null) {
                            //Not Part of edition, single page, delete
                            if(file != null && file.exists()) {
                                wasDeleted = file.delete();
                            }
                        }
                    }
                    else {
                        //Not Part of edition, single page, delete
                        if(file != null && file.exists()) {
                            wasDeleted = file.delete();
                        }
                    }
                    if(Consts.isDebug) { Log.w("SavedReaderContentIO", "Deleted [" + fileName + "]: " + wasDeleted); }
                }
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Bytes under the edition folder, or 0 when it is absent, not a directory, or reading fails.
     */
    public static long getEditionDownloadSize(Context c, String pubGuid, String editionGuid) {
        try {
            String directory = c.getFilesDir().toString() + "/pdfs/" + pubGuid + "/" + editionGuid + "/";
            File editionDirectory = new File(directory);
            if(editionDirectory != null && editionDirectory.isDirectory()) {
                return getSizeForDile(editionDirectory);
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return 0;
    }

    /**
     * A directory with children returns the sum of its children; a file or an empty directory
     * returns File.length. A folder with 100- and 250-byte files and a subfolder holding one
     * 50-byte file gives 400.
     */
    protected static long getSizeForDile(File directory) {

        try {
            if(directory != null && directory.isDirectory()) {
                File[] children = directory.listFiles();
                if(children != null && children.length > 0) {
                    int size = 0;
                    for(File child:children) { size += getSizeForDile(child); }
                    return size;
                }
            }
            // A null argument throws here; the catch turns that into 0.
            return directory.length();
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return 0;
    }
}
