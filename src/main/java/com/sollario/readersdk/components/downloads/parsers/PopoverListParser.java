package com.sollario.readersdk.components.downloads.parsers;

import android.text.TextUtils;

import com.sollario.readersdk.components.objects.PopoverStub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses an edition's popover list: [{"url" : "link1", "parentpage" : 3}, ...].
 */
public class PopoverListParser {

    /**
     * Entries without a "url" are skipped; a missing "parentpage" gives 0. Returns null when the
     * input is not a JSON array.
     */
    public static ArrayList<PopoverStub> parsePopoverList(String popoverList) {
        ArrayList<PopoverStub> data = null;
        try {
            JSONArray array = new JSONArray(popoverList);
            data = new ArrayList<PopoverStub>();
            int n = array.length();
            for (int i = 0; i < n; i++) {
                // Elements that are not objects, such as strings or nested arrays, are skipped.
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    String url = obj.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        PopoverStub stub = new PopoverStub();
                        stub.url = url;
                        // optInt also accepts numeric strings, so "3" gives 3.
                        stub.parentPageNumber = obj.optInt("parentpage");
                        data.add(stub);
                    }
                }
            }
            data.trimToSize();
        } catch (Exception ex) {
            ex.printStackTrace();
            // A single malformed input makes the whole result null.
            data = null;
        }
        return data;
    }
}
