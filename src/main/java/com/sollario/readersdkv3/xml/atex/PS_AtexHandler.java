/*
 * Turns an XML string whose root is an items element into a list of AtexObject records, one per
 * itemData child, and converts those records to and from JSON text. parse builds a pull parser and
 * hands it to readFeed, which walks the root's children and passes each itemData to readEntry.
 * readEntry sends each child element, by name, to a small reader that checks the start tag, reads
 * the text and checks the end tag. Every reader, and skip, must leave the parser on the END_TAG of
 * the element it was given, because each loop stops at the first END_TAG it meets. The four values
 * given to the constructor are copied into every record, and toString with fromString lets a
 * record be saved and restored as JSON.
 */
package com.sollario.readersdkv3.xml.atex;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PS_AtexHandler {
    /**
     * Passing null as the namespace to require means only the event type and the name are checked,
     * not the namespace.
     */
    private static final String ns = null;
    /**
     * Set once by the constructor and copied into every AtexObject that readEntry builds.
     */
    private String eName, eid, pid, pubName;

    public PS_AtexHandler(String eid, String eName, String pid, String pubName){
        this.eid = eid;
        this.eName = eName;
        this.pid = pid;
        this.pubName = pubName;
    }

    /**
     * Takes the whole document as a string, and throws XmlPullParserException if the XML is
     * malformed or the first element is not items.
     */
    public List<AtexObject> parse(String in) throws XmlPullParserException, IOException {
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        // With namespace processing off, getName returns the tag as written, prefix included, so a
        // prefixed tag will not match the plain names compared below.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(in));
        // nextTag skips the prolog and whitespace and stops on the root start tag, which readFeed
        // requires.
        parser.nextTag();
        return readFeed(parser);
    }

    /**
     * Returns the entries in document order; an empty items element gives an empty list.
     */
    private List<AtexObject> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<AtexObject> entries = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "items");
        // Each child is consumed up to its own END_TAG by readEntry or skip, so the first END_TAG
        // this loop sees is the one that closes items.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace between children are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals("itemData")) {
                AtexObject entry = readEntry(parser);
                if(entry != null) {
                    entries.add(entry);
                }
            } else {
                // Any other child element is passed over whole, nested content included.
                skip(parser);
            }
        }
        return entries;
    }

    // Reads a single itemData element into an AtexObject; returns null if the element could not be read.
    private AtexObject readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Any exception while reading this itemData, including a bad number or a missing type, is
        // caught below, so the entry yields null and readFeed drops it. The parser is then moved
        // on to the element's END_TAG, so the outer loop carries on with the next item.
        AtexObject obj = null;
        // The depth of itemData's START_TAG is also the depth of its matching END_TAG, which the
        // recovery loop in the catch block looks for.
        int entryDepth = parser.getDepth();
        try {
            parser.require(XmlPullParser.START_TAG, ns, "itemData");

            // Fields whose element is missing keep these defaults: null for the first five, an
            // empty string for the rest, and zero for the four numbers.
            String type = null,
                    file = null,
                    fileExt = null,
                    source = null,
                    target = null,
                    desc = "",
                    advertiserName = "",
                    advertiserID = "",
                    adType = "",
                    tracking = "",
                    bgColour = "",
                    bgAlpha = "",
                    borderColour = "",
                    borderAlpha = "";
            boolean isAdvert = false;
            double xpos = 0, ypos = 0, width = 0, height = 0;
            boolean border = false;
            // Never set from the XML, so parsed records always start with false.
            boolean downloadedAsync = false;

            // On success the loop ends on itemData's END_TAG, where readFeed expects to resume.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Children may appear in any order, and a repeated element overwrites the earlier
                // value.
                if (name.equals("type")) {
                    type = readType(parser);
                } else if (name.equals("xpos")) {
                    xpos = readXpos(parser);
                } else if (name.equals("ypos")) {
                    ypos = readYpos(parser);
                } else if (name.equals("width")) {
                    width = readWidth(parser);
                } else if (name.equals("height")) {
                    height = readHeight(parser);
                } else if (name.equals("file")) {
                    file = readFile(parser);
                } else if (name.equals("fileExt")) {
                    fileExt = readFileExt(parser);
                } else if (name.equals("source")) {
                    source = readSource(parser);
                } else if (name.equals("target")) {
                    target = readTarget(parser);
                } else if (name.equals("id3_title")) {
                    advertiserID = readID3Title(parser);
                } else if (name.equals("id3_artist")) {
                    advertiserName = readID3Artist(parser);
                } else if (name.equals("id3_album")) {//Typically advertType
                    adType = readID3Album(parser);
                } else if (name.equals("desc")) {
                    desc = readDesc(parser);
                } else if (name.equals("tracking")) {
                    tracking = readTracking(parser);
                } else if (name.equals("bgColour")) {
                    bgColour = readBgColour(parser);
                } else if (name.equals("bgAlpha")) {
                    bgAlpha = readBgAlpha(parser);
                } else if (name.equals("borderColour")) {
                    borderColour = readBorderColour(parser);
                } else if (name.equals("borderAlpha")) {
                    borderAlpha = readBorderAlpha(parser);
                } else if(name.equalsIgnoreCase("border")) {
                    border = readBorder(parser);
                } else if(name.equalsIgnoreCase("param1") && TextUtils.isEmpty(target) && (type.equalsIgnoreCase("video") || type.equalsIgnoreCase("vimeo"))) {
                    target = readParam1(parser);
                }else{
                    skip(parser);
                }
            }
            // The flag rests only on id3_title: an empty or absent id3_title leaves the record
            // marked as not an advert, while an id3_title of 12 sets isAdvert true.
            if(advertiserID.length() > 0){
                //Its an advert
                isAdvert = true;
            }
            obj = new AtexObject(type, xpos, ypos, width, height, file, fileExt, source, target, eid, eName, pid, pubName, advertiserName, advertiserID, adType, desc, isAdvert, tracking, bgColour, bgAlpha, borderColour, borderAlpha, border, downloadedAsync);
        }catch(Exception ex){
            ex.printStackTrace();
            // Advances until the END_TAG at the entry's own depth, so elements closing at deeper
            // levels are passed by; END_DOCUMENT stops the loop if the input ends first.
            while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == entryDepth)
                    && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                parser.next();
            }
        }
        return obj;
    }

    /**
     * Pattern shared by the string readers: require the start tag, read the text, then require the
     * end tag, which readText has already moved onto.
     */
    private String readType(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "type");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "type");
        return title;
    }

    /**
     * Like the other number readers, this throws NumberFormatException when the text is not a
     * number or the element is empty.
     */
    private double readXpos(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "xpos");
        double xpos = readDouble(parser);
        parser.require(XmlPullParser.END_TAG, ns, "xpos");
        return xpos;
    }

    private double readYpos(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "ypos");
        double ypos = readDouble(parser);
        parser.require(XmlPullParser.END_TAG, ns, "ypos");
        return ypos;
    }

    private double readWidth(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "width");
        double width = readDouble(parser);
        parser.require(XmlPullParser.END_TAG, ns, "width");
        return width;
    }

    private double readHeight(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "height");
        double height = readDouble(parser);
        parser.require(XmlPullParser.END_TAG, ns, "height");
        return height;
    }

    private String readFile(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "file");
        String file = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "file");
        return file;
    }

    private String readTarget(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "target");
        String target = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "target");
        return target;
    }

    private String readDesc(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "desc");
        String desc = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "desc");
        return desc;
    }

    private String readSource(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "source");
        String source = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "source");
        return source;
    }

    private String readFileExt(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "fileExt");
        String fileExt = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "fileExt");
        return fileExt;
    }

    private String readID3Title(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "id3_title");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "id3_title");
        return title;
    }

    private String readID3Artist(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "id3_artist");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "id3_artist");
        return title;
    }

    private String readID3Album(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "id3_album");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "id3_album");
        return title;
    }

    private String  readTracking(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "tracking");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "tracking");
        return title;
    }

    private String readBgColour(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "bgColour");
        String colour = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "bgColour");
        return colour;
    }
    private String readBgAlpha(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "bgAlpha");
        String alpha = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "bgAlpha");
        return alpha;
    }
    private String readBorderColour(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "borderColour");
        String colour = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "borderColour");
        return colour;
    }
    private String readBorderAlpha(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "borderAlpha");
        String alpha = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "borderAlpha");
        return alpha;
    }
    /**
     * Boolean.parseBoolean is true only for the text true in any case, so anything else, including
     * an empty element, gives false.
     */
    private boolean readBorder(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "border");
        String border = readText(parser);
        boolean hasBorder = Boolean.parseBoolean(border);
        parser.require(XmlPullParser.END_TAG, ns, "border");
        return hasBorder;
    }

    /**
     * After reading the text, nextTag moves onto the closing tag so the caller's END_TAG check
     * passes. An empty element leaves result as an empty string, and parseDouble then throws
     * NumberFormatException.
     */
    private double readDouble(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return Double.parseDouble(result);
    }

    /**
     * Returns the element's text. For an empty element it returns an empty string, and next has
     * already landed on the END_TAG. Only one text event is read, so text followed by a child
     * element fails the caller's END_TAG check.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private String readParam1(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "param1");
        String target = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "param1");
        return target;
    }

    /**
     * Must be called on a START_TAG. depth counts open tags: for <a><b/></a> it goes 1, then 2 at
     * b's start, 1 at b's end and 0 at a's end, leaving the parser on a's END_TAG.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /*Internal class used as holder*/
    public static class AtexObject {
        /**
         * readyToRender, bitmapFile and pnum are never set by parse; they keep their defaults
         * unless a caller sets them or fromString restores them.
         */
        public boolean readyToRender = false;
        public String type,
                bitmapFile,
                file,
                fileExt,
                source,
                target,
                desc,
                eName,
                eid,
                pid,
                pubName,
                advertiserName,
                advertiserID,
                advertType,
                tracking,
                bgColour,
                bgAlpha,
                borderColour,
                borderAlpha;
        public boolean isAdvert = false;//Flag used to know if this is an advert or not
        public double xpos, ypos, width, height;
        public int pnum;
        public boolean border;
        public boolean downloadedAsync = false;

        /**
         * Used only by fromString, which fills the fields itself.
         */
        private AtexObject(){

        }

        /**
         * Copies each argument into its field; advertType receives the value read from id3_album,
         * and advertiserID the value from id3_title.
         */
        private AtexObject(String type, double xpos, double ypos, double width, double height, String file, String fileExt, String source, String target, String eid, String eName, String pid, String pubName, String advertiserName, String advertiserID, String advertType, String desc, boolean isAdvert, String tracking, String bgColour, String bgAlpha, String borderColour, String borderAlpha, boolean border, boolean downloadedAsync){
            this.type = type;
            this.xpos = xpos;
            this.ypos = ypos;
            this.width = width;
            this.height = height;
            this.file = file;
            this.fileExt = fileExt;
            this.source = source;
            this.target = target;
            this.eid = eid;
            this.eName = eName;
            this.pid = pid;
            this.pubName = pubName;
            this.advertiserName = advertiserName;
            this.advertiserID = advertiserID;
            this.advertType = advertType;
            this.desc = desc;
            this.isAdvert = isAdvert;
            this.tracking = tracking;
            this.bgColour = bgColour;
            this.bgAlpha = bgAlpha;
            this.borderColour = borderColour;
            this.borderAlpha = borderAlpha;
            this.border = border;
            this.downloadedAsync = downloadedAsync;
        }

        @Override
        public String toString(){
            // Field names become JSON keys, except bgColour and borderColour, which are written as
            // bgColor and borderColor; fromString reads the same keys.
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("readyToRender", readyToRender);
                jObj.put("bitmapFile", bitmapFile);
                jObj.put("pnum", pnum);
                jObj.put("type", type);
                // JSONObject.put rejects NaN and infinite doubles with JSONException, so a
                // coordinate parsed from NaN makes the catch leave out this and every later field.
                jObj.put("xpos", xpos);
                jObj.put("ypos", ypos);
                jObj.put("width", width);
                jObj.put("height", height);
                // A null string field is left out of the output, since put with a null value
                // removes the key.
                jObj.put("file", file);
                jObj.put("fileExt", fileExt);
                jObj.put("source", source);
                jObj.put("target", target);
                jObj.put("desc", desc);
                jObj.put("eid", eid);
                jObj.put("eName", eName);
                jObj.put("pid", pid);
                jObj.put("pubName", pubName);
                jObj.put("advertiserName", advertiserName);
                jObj.put("advertiserID", advertiserID);
                jObj.put("advertType", advertType);
                jObj.put("isAdvert", isAdvert);
                if(tracking != null) {
                    jObj.put("tracking", tracking);
                }
                if(bgColour != null) {
                    jObj.put("bgColor", bgColour);
                }
                if(bgAlpha != null) {
                    jObj.put("bgAlpha", bgAlpha);
                }
                if(borderColour != null) {
                    jObj.put("borderColor", borderColour);
                }
                if(borderAlpha != null) {
                    jObj.put("borderAlpha", borderAlpha);
                }
                jObj.put("border", border);
                jObj.put("downloadedAsync", downloadedAsync);
            }catch(JSONException e){
                e.printStackTrace();
            }
            return jObj.toString();
        }

        /**
         * Returns null when str is not valid JSON. Missing keys fall back to false, 0 or an empty
         * string from optString, so a field that was null when written comes back as an empty
         * string.
         */
        public static AtexObject fromString(String str){
            AtexObject obj;
            try {
                obj = new AtexObject();
                JSONObject jObj = new JSONObject(str);
                obj.readyToRender = jObj.optBoolean("readyToRender");
                obj.bitmapFile = jObj.optString("bitmapFile");
                obj.pnum = jObj.optInt("pnum");
                obj.type = jObj.optString("type");
                // The explicit default of 0 replaces the NaN that optDouble gives for a missing
                // key.
                obj.xpos = jObj.optDouble("xpos", 0);
                obj.ypos = jObj.optDouble("ypos", 0);
                obj.width = jObj.optDouble("width", 0);
                obj.height = jObj.optDouble("height", 0);
                obj.file = jObj.optString("file");
                obj.fileExt = jObj.optString("fileExt");
                obj.source = jObj.optString("source");
                obj.target = jObj.optString("target");
                obj.desc = jObj.optString("desc");
                obj.eid = jObj.optString("eid");
                obj.eName = jObj.optString("eName");
                obj.pid = jObj.optString("pid");
                obj.pubName = jObj.optString("pubName");
                obj.advertiserName = jObj.optString("advertiserName");
                obj.advertiserID = jObj.optString("advertiserID");
                obj.advertType = jObj.optString("advertType");
                obj.isAdvert = jObj.optBoolean("isAdvert");
                obj.tracking = jObj.optString("tracking");
                obj.bgAlpha = jObj.optString("bgAlpha");
                obj.bgColour = jObj.optString("bgColor");
                obj.borderAlpha = jObj.optString("borderAlpha");
                obj.borderColour = jObj.optString("borderColor");
                obj.border = jObj.optBoolean("border");
                obj.downloadedAsync = jObj.optBoolean("downloadedAsync");
            }catch(Exception e){
                obj=null;
            }
            return obj;
        }

    }

}
