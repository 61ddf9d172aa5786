/*
 * Turns JSON text from popover and asset feeds into plain Java values: a Popover with its text
 * fields and tracking map, or a list of asset URLs. Each public method parses inside a try block
 * and returns null when the text cannot be parsed, so callers must check for null. parseTracking
 * is the helper parsePopover uses for the nested tracking object.
 */
package com.sollario.readersdk.components.downloads.parsers;

import android.text.TextUtils;

import com.sollario.readersdk.components.objects.Popover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopoverParser {

    /**
     * The opt getters turn missing string keys into empty strings and a missing parentpage into 0;
     * a null or malformed input throws inside the try, and the method then returns null.
     */
    public static Popover parsePopover(String popover) {
        Popover data = null;
        try {
            JSONObject obj = new JSONObject(popover);

            if (obj != null) {
                data = new Popover();
                data.headline = obj.optString("headline");
                data.author = obj.optString("author");
                data.shareLink = obj.optString("sharelink");
                data.parentPage = obj.optInt("parentpage");
                data.body = obj.optString("body");
                JSONObject tracking = obj.optJSONObject("tracking");
                if(tracking != null) {
                    // The map replaces the field only when it has at least one entry, so an empty
                    // tracking object leaves mTracking as the Popover constructor set it.
                    HashMap<String, String> mTracking = parseTracking(tracking);
                    if(mTracking != null && mTracking.size()> 0) {
                        data.mTracking = mTracking;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Copies each top-level key into a map and turns every value into its string form with
     * optString, so nested objects or numbers are kept as text.
     */
    protected static HashMap<String, String> parseTracking(JSONObject obj) {
        HashMap<String, String> data = null;
        try   {
            Iterator<String> iter = obj.keys();
            data = new HashMap<>();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = obj.optString(key);
                data.put(key, value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            data = null;
        }

        return data;
    }

    /**
     * Parses {"assets" : [{"url" : "link1"}, ... , {"url" : "link6"}]}
     */
    public static ArrayList<String> parseAssetsList(String popover) {
        // Returns null when there is no non-empty assets array; otherwise the list may still be
        // empty, since non-object entries and entries without a non-empty url are skipped, e.g.
        // [{"url":"a"},{},"x"] gives ["a"].
        ArrayList<String> data = null;
        try {
            JSONObject obj = new JSONObject(popover);

            if (obj != null) {
                JSONArray assets = obj.optJSONArray("assets");
                if(assets != null) {
                    int n = assets.length();
                    if(n > 0) {
                        data = new ArrayList<>();
                        for(int i = 0; i < n; i++) {
                            JSONObject asset = assets.optJSONObject(i);
                            if(asset != null) {
                                String sUrl = asset.optString("url");
                                if(!TextUtils.isEmpty(sUrl)) {
                                    data.add(sUrl);
                                }
                            }
                        }
                        data.trimToSize();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            data = null;
        }
        return data;
    }

}
