/*
 * Loads Typeface objects from the app's assets or from file paths and keeps each one that loads in
 * a process-wide map keyed by the path string. Later requests for the same path return that stored
 * instance. An asset load is tried only when the name appears in the listing of the assets "fonts"
 * folder, and a file load only when the file exists. Any failure yields null and caches nothing,
 * so the next call tries again.
 */
package com.sollario.readersdk.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class FontCache {
    /**
     * Keyed by the raw path only, so an asset path and a file path with the same text share one
     * entry.
     */
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    /**
     * Defaults to loading from assets.
     */
    public static Typeface get(String typePath, Context ctx) {
       return get(typePath, ctx, true);
    }

    public static Typeface get(String typefaceAssetPath, Context ctx, boolean fromAssets) {
        try {
            Typeface tf = null;
            // A null or empty path returns null without touching the cache.
            if (!TextUtils.isEmpty(typefaceAssetPath)) {
                if (fontCache.containsKey(typefaceAssetPath)) {
                    tf = fontCache.get(typefaceAssetPath);
                } else {
                    if (fromAssets) {
                        AssetManager assets = ctx.getAssets();

                        String[] assetList = assets.list("fonts");

                        boolean assetExists = false;

                        if (assetList != null && assetList != null && assetList.length > 0) {
                            List<String> assetItems = Arrays.asList(assetList);

                            if (assetItems != null && assetItems.size() > 0) {
                                // "fonts/Body.ttf" is checked as "Body.ttf". The listing holds
                                // only direct children of fonts, so a nested "fonts/a/b.ttf"
                                // becomes "a/b.ttf" and is never found.
                                assetExists = assetItems.contains(typefaceAssetPath.replace("fonts/", ""));
                                if (assetExists) {
                                    tf = Typeface.createFromAsset(assets, typefaceAssetPath);
                                }
                            }
                        }
                    } else {
                        File path = new File(typefaceAssetPath);
                        if (path != null && path.exists()) {
                            tf = Typeface.createFromFile(typefaceAssetPath);
                        } else {
                            Log.e(FontCache.class.getSimpleName(), "Error - [" + typefaceAssetPath + "] does not exist");
                        }
                    }

                    if (tf != null) {
                        fontCache.put(typefaceAssetPath, tf);
                    }
                }
            }
            return tf;
        }catch(Exception e){
            try{
                e.printStackTrace();
            }
            catch(Exception e1){
                e.printStackTrace();
            }
        }
        return null;
    }
}
