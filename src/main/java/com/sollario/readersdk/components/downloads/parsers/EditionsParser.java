package com.sollario.readersdk.components.downloads.parsers;

import android.text.TextUtils;
import android.util.Xml;

import com.sollario.readersdk.components.objects.EditionStub;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the editions XML into EditionStubs, with the tag and attribute names of EditionStub's
 * constants.
 *
 * Editions list: {@code <editions><edition editionguid="E1" name="1 Jan" date="2024-01-01"
 * pages="8" lastmodified="..." publication="Paper" pubGUID="P1"/>...</editions>}.
 *
 * Single edition: {@code <edition eid="E1" pubid="P1"><settings><key>EditionName</key>
 * <value>1 Jan</value>...</settings><page .../>...</edition>}, with the settings keys
 * EditionName, PublishDate, PublicationName and LastModified; the page count is the number of
 * page elements.
 */
public class EditionsParser {

    /**
     * @param pubGuid the publication the list was fetched for; an edition's own pubGUID is used
     *                only when this is empty
     * @return the editions in document order (empty when there are none), or null when the data
     * cannot be parsed
     */
    public static ArrayList<EditionStub> parse(String data, String pubGuid) {
        ArrayList<EditionStub> editions = null;
        try {
            // A null data string fails here, and the catch turns that into a null result.
            XmlPullParser parser = newParser(data);
            editions = new ArrayList<EditionStub>();
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Names match case-sensitively. Only the start tag's attributes are read, so
                // anything nested inside an edition is ignored.
                if (parser.getEventType() == XmlPullParser.START_TAG && EditionStub.EDITION.equals(parser.getName())) {
                    EditionStub stub = new EditionStub();
                    stub.mEditionGuid = parser.getAttributeValue(null, EditionStub.EDITION_GUID);
                    stub.mName = parser.getAttributeValue(null, EditionStub.EDITION_NAME);
                    stub.mDate = parser.getAttributeValue(null, EditionStub.EDITION_DATE);
                    // The page count stays a string as given. A missing attribute leaves it null.
                    stub.mPageCount = parser.getAttributeValue(null, EditionStub.EDITION_PAGES);
                    stub.mLastModified = parser.getAttributeValue(null, EditionStub.EDITION_LASTMODIFIED);
                    stub.mPubName = parser.getAttributeValue(null, EditionStub.EDITION_PUBLICATION_NAME);
                    // Two publication-name attributes are accepted. EDITION_PUBLICATION_NAME wins
                    // when both are present.
                    if (TextUtils.isEmpty(stub.mPubName)) {
                        stub.mPubName = parser.getAttributeValue(null, EditionStub.EDITION_PUB_NAME);
                    }
                    stub.mPubGuid = !TextUtils.isEmpty(pubGuid) ? pubGuid : parser.getAttributeValue(null, EditionStub.EDITION_PUB_GUID);
                    // An edition without a guid cannot be opened or downloaded.
                    if (!TextUtils.isEmpty(stub.mEditionGuid)) {
                        editions.add(stub);
                    }
                }
            }
            editions.trimToSize();
        } catch (Exception ex) {
            ex.printStackTrace();
            // An error part-way through discards the editions already read and gives null, not a
            // partial list.
            editions = null;
        }
        return editions;
    }

    /**
     * @return the edition, or null when the data cannot be parsed or names no edition id
     */
    public static EditionStub parseSingleEdition(String data) {
        EditionStub stub = null;
        try {
            XmlPullParser parser = newParser(data);
            EditionStub edition = new EditionStub();
            String key = null;
            int pages = 0;
            boolean inSettings = false;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // The settings end tag is checked before the start-tag filter, because the
                // continue below skips every end tag.
                if (event == XmlPullParser.END_TAG && EditionStub.SETTINGS.equals(parser.getName())) {
                    inSettings = false;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (EditionStub.EDITION.equals(name)) {
                    // A later edition element overwrites these ids, so the last one read wins.
                    edition.mEditionGuid = parser.getAttributeValue(null, EditionStub.EDITION_EID);
                    edition.mPubGuid = parser.getAttributeValue(null, EditionStub.EDITION_PUBID);
                } else if (EditionStub.SETTINGS.equals(name)) {
                    inSettings = true;
                } else if (inSettings && EditionStub.KEY.equals(name)) {
                    // nextText consumes the element up to its end tag. A key holding nested
                    // elements makes it throw, which fails the whole parse.
                    key = parser.nextText();
                } else if (inSettings && EditionStub.VALUE.equals(name)) {
                    // A value pairs with the key read just before it. A value with no key passes
                    // null, which setSetting ignores.
                    setSetting(edition, key, parser.nextText());
                    key = null;
                } else if (EditionStub.PAGE.equals(name)) {
                    // Pages are counted anywhere in the document, inside settings or not.
                    pages++;
                }
            }
            // With no page elements mPageCount stays null rather than "0".
            if (pages > 0) {
                edition.mPageCount = Integer.toString(pages);
            }
            if (!TextUtils.isEmpty(edition.mEditionGuid)) {
                stub = edition;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            stub = null;
        }
        return stub;
    }

    /**
     * Unknown keys and a null key are ignored. A repeated key keeps its last value.
     */
    protected static void setSetting(EditionStub edition, String key, String value) {
        if (EditionStub.EDITION_SINGLE_EDITION_NAME.equals(key)) {
            edition.mName = value;
        } else if (EditionStub.EDITION_SINGLE_PUBLISH_DATE.equals(key)) {
            edition.mDate = value;
        } else if (EditionStub.EDITION_SINGLE_PUBLICATION_NAME.equals(key)) {
            edition.mPubName = value;
        } else if (EditionStub.EDITION_SINGLE_LASTMODIFIED.equals(key)) {
            edition.mLastModified = value;
        }
    }

    protected static XmlPullParser newParser(String data) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, prefixed names keep their prefix. For example, "x:edition" does not
        // match EDITION.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(data));
        return parser;
    }
}
