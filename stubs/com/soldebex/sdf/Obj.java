// Stand-in for the Soldebex PDF SDK (com.soldebex.sdf): a PDF object, either a text value or a dictionary of named objects.
package com.soldebex.sdf;

import com.soldebex.common.PDFNetException;

import java.util.LinkedHashMap;
import java.util.Map;

public class Obj {
    private final String mText;
    private final Map<String, Obj> mDict = new LinkedHashMap<String, Obj>();

    public Obj(String text) {
        mText = text;
    }

    /** The value under the key of this dictionary, or null. */
    public Obj findObj(String key) throws PDFNetException {
        return mDict.get(key);
    }

    public String getAsPDFText() throws PDFNetException {
        return mText;
    }

    public Obj putName(String key, String name) throws PDFNetException {
        Obj value = new Obj(name);
        mDict.put(key, value);
        return value;
    }

    public Obj putRect(String key, double x1, double y1, double x2, double y2) throws PDFNetException {
        Obj value = new Obj("[" + x1 + " " + y1 + " " + x2 + " " + y2 + "]");
        mDict.put(key, value);
        return value;
    }

    /** Puts a text value under the key (for the stand-in's own objects). */
    public Obj putText(String key, String text) {
        Obj value = new Obj(text);
        mDict.put(key, value);
        return value;
    }
}
