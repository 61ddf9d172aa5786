package com.sollario.readersdk.components.downloads.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollario.readersdk.components.objects.EditionStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The editions list and the single edition, as ReaderManager hands them to EditionsParser.
 */
@RunWith(RobolectricTestRunner.class)
public class EditionsParserTest {

    @Test
    public void editionsListKeepsOrderAndTakesThePublicationFetched() {
        // The second edition has no editionguid and is dropped. pubGUID in the XML is ignored in
        // favour of the argument. The publication name comes from publication, or from pubname
        // where that is absent.
        String xml = "<editions>"
                + "<edition editionguid=\"E2\" name=\"2 Jan\" date=\"2024-01-02\" pages=\"12\" lastmodified=\"LM2\" publication=\"Test Paper\" pubGUID=\"OTHER\"/>"
                + "<edition name=\"no guid\"/>"
                + "<edition editionguid=\"E1\" name=\"1 Jan\" date=\"2024-01-01\" pages=\"8\" pubname=\"Old Name\"/>"
                + "</editions>";
        ArrayList<EditionStub> editions = EditionsParser.parse(xml, "P1");

        assertEquals(2, editions.size());
        EditionStub first = editions.get(0);
        assertEquals("E2", first.mEditionGuid);
        assertEquals("2 Jan", first.mName);
        assertEquals("2024-01-02", first.mDate);
        assertEquals("12", first.mPageCount);
        assertEquals("LM2", first.mLastModified);
        assertEquals("Test Paper", first.mPubName);
        assertEquals("P1", first.mPubGuid);
        assertEquals("E1", editions.get(1).mEditionGuid);
        assertEquals("Old Name", editions.get(1).mPubName);

        // An empty list gives an empty result; malformed XML gives null.
        assertTrue(EditionsParser.parse("<editions/>", "P1").isEmpty());
        assertNull(EditionsParser.parse("<editions><edition", "P1"));
    }

    @Test
    public void singleEditionReadsItsSettingsAndCountsPages() {
        // Settings are read as key/value sibling pairs. The page count is the number of page
        // elements, kept as a string.
        String xml = "<edition eid=\"E9\" pubid=\"P9\"><settings>"
                + "<key>EditionName</key><value>Sunday</value>"
                + "<key>PublishDate</key><value>2024-02-04</value>"
                + "<key>PublicationName</key><value>Weekly</value>"
                + "<key>LastModified</key><value>LM9</value>"
                + "</settings><pages><page/><page/><page/></pages></edition>";
        EditionStub edition = EditionsParser.parseSingleEdition(xml);

        assertEquals("E9", edition.mEditionGuid);
        assertEquals("P9", edition.mPubGuid);
        assertEquals("Sunday", edition.mName);
        assertEquals("2024-02-04", edition.mDate);
        assertEquals("Weekly", edition.mPubName);
        assertEquals("LM9", edition.mLastModified);
        assertEquals("3", edition.mPageCount);

        // An edition without eid, pubid or settings values gives null, as does input that is not
        // XML.
        assertNull(EditionsParser.parseSingleEdition("<edition><settings/></edition>"));
        assertNull(EditionsParser.parseSingleEdition("not xml"));
    }
}
