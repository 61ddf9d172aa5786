package com.sollario.readersdkv3.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.sollario.readersdkv3.xml.editions.PS_Publication;
import com.sollario.readersdkv3.xml.links.PS_Link;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server answers the reader reads: the editions list, the page links and the search results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PS_XmlParserTest {

    /**
     * E1 and E2 share a date. Only E1 has lastmodified and url. previewPages sits on the root
     * element.
     */
    private static final String EDITIONS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<editions previewPages=\"2\" on=\"1\">"
            + "<edition editionguid=\"E1\" name=\"Monday\" date=\"2024-01-01\" pages=\"8\" lastmodified=\"L1\" publication=\"Test Paper\" url=\"U1\"/>"
            + "<edition editionguid=\"E2\" name=\"Monday Extra\" date=\"2024-01-01\" pages=\"4\" publication=\"Test Paper\"/>"
            + "<edition editionguid=\"E3\" name=\"Tuesday\" date=\"2024-01-02\" pages=\"12\" publication=\"Test Paper\"/>"
            + "</editions>";

    @Test
    public void editionsListGivesThePublicationAndItsEditions() {
        // With false, no supplements are detected and all three editions are listed. pubguid comes
        // from the argument.
        PS_Publication publication = new PS_XmlParser().parsePublicationListResponse(EDITIONS, "P1", false);

        assertEquals("P1", publication.guid);
        assertEquals("2", publication.previewPages);
        assertEquals(3, publication.editions.size());
        PS_Edition first = publication.editions.get(0);
        assertEquals("E1", first.editionguid);
        assertEquals("P1", first.pubguid);
        assertEquals("Monday", first.name);
        assertEquals("2024-01-01", first.date);
        assertEquals("8", first.pages);
        assertEquals("L1", first.lastmodified);
        assertEquals("Test Paper", first.pubName);
        assertEquals("U1", first.url);
    }

    @Test
    public void detectSupplementsFilesASameDateEditionUnderTheFirst() {
        // With true, E2 has the same date as E1 and moves into E1's supplements, so the list
        // shrinks to two.
        PS_Publication publication = new PS_XmlParser().parsePublicationListResponse(EDITIONS, "P1", true);

        assertEquals(2, publication.editions.size());
        assertEquals("E1", publication.editions.get(0).editionguid);
        assertEquals(1, publication.editions.get(0).supplements.size());
        assertEquals("E2", publication.editions.get(0).supplements.get(0).editionguid);
        assertEquals("E3", publication.editions.get(1).editionguid);
    }

    @Test
    public void linksAreGroupedByPage() {
        String xml = "<links>"
                + "<link pnum=\"2\" x=\"10\" y=\"20\" w=\"30\" h=\"5\" url=\"http://a.example/\" rect=\"true\""
                + " color=\"ff0000\" borderColor=\"00ff00\" border=\"true\" tran=\"0.5\"/>"
                + "<link pnum=\"2\" x=\"1\" y=\"2\" w=\"3\" h=\"4\" url=\"http://b.example/\"/>"
                + "<link pnum=\"5\" x=\"1\" y=\"2\" w=\"3\" h=\"4\" url=\"http://c.example/\"/>"
                + "</links>";
        // The map is keyed by pnum, and links on the same page keep document order.
        HashMap<Integer, ArrayList<PS_Link>> links = new PS_XmlParser().parseLinksResponse(xml, 1);

        assertEquals(2, links.size());
        assertEquals(2, links.get(2).size());
        assertEquals(1, links.get(5).size());
        PS_Link link = links.get(2).get(0);
        assertEquals(10, link.x, 0);
        assertEquals(20, link.y, 0);
        assertEquals(30, link.w, 0);
        assertEquals(5, link.h, 0);
        assertEquals(0.5, link.tran, 0);
        assertEquals("http://a.example/", link.url);
        assertEquals("ff0000", link.color);
        assertEquals("00ff00", link.borderColor);
        assertTrue(link.isRect);
        assertTrue(link.showBorder);
        assertFalse(link.isVideo);
        // Without rect, border and tran, the flags read false and tran reads 0.
        PS_Link plain = links.get(2).get(1);
        assertFalse(plain.isRect);
        assertFalse(plain.showBorder);
        assertEquals(0, plain.tran, 0);
    }

    @Test
    public void videoLinksAreMarkedByTheirHost() {
        String xml = "<links>"
                + "<link pnum=\"1\" x=\"1\" y=\"1\" w=\"1\" h=\"1\" url=\"https://www.youtube.com/watch?v=abc\"/>"
                + "<link pnum=\"1\" x=\"1\" y=\"1\" w=\"1\" h=\"1\" url=\"https://vimeo.com/123\"/>"
                + "</links>";
        // isVideo follows the url's host, and isYoutube or isVimeo tells the two apart.
        ArrayList<PS_Link> links = new PS_XmlParser().parseLinksResponse(xml, 2).get(1);

        assertTrue(links.get(0).isVideo);
        assertTrue(links.get(0).isYoutube);
        assertFalse(links.get(0).isVimeo);
        assertTrue(links.get(1).isVideo);
        assertTrue(links.get(1).isVimeo);
        assertFalse(links.get(1).isYoutube);
    }

    @Test
    public void brokenLinksResponseKeepsWhatWasRead() {
        String xml = "<links><link pnum=\"1\" x=\"1\" y=\"1\" w=\"1\" h=\"1\" url=\"http://a.example/\"/><link pnum=";
        // Links read before the XML breaks off are kept.
        HashMap<Integer, ArrayList<PS_Link>> links = new PS_XmlParser().parseLinksResponse(xml, 1);

        assertEquals(1, links.get(1).size());
        // Input that is not XML gives an empty map, not null.
        assertTrue(new PS_XmlParser().parseLinksResponse("not xml", 1).isEmpty());
    }

    @Test
    public void searchResultsAreReadFromTheServiceAnswer() {
        // Result fields are "@"-prefixed keys, and the summary comes from "#text".
        String json = "{\"search\":{\"results\":{\"result\":["
                + "{\"@pnum\":3,\"@eid\":\"E1\",\"@name\":\"Monday\",\"#text\":\"first hit\"},"
                + "{\"@pnum\":7,\"@eid\":\"E2\",\"@name\":\"Tuesday\",\"#text\":\"second hit\"}]}}}";
        PS_SearchResults results = new PS_XmlParser().parseSearchResultsResponse(json);

        assertEquals(2, results.count);
        assertEquals(3, results.results.get(0).pnum);
        assertEquals("E1", results.results.get(0).eid);
        assertEquals("Monday", results.results.get(0).name);
        assertEquals("first hit", results.results.get(0).summary);
        assertEquals("E2", results.results.get(1).eid);
    }

    @Test
    public void aSingleSearchResultCounts() {
        String json = "{\"search\":{\"results\":{\"result\":"
                + "{\"@pnum\":3,\"@eid\":\"E1\",\"@name\":\"Monday\",\"#text\":\"only hit\"}}}}";
        // A single result given as an object rather than an array still counts.
        PS_SearchResults results = new PS_XmlParser().parseSearchResultsResponse(json);

        assertEquals(1, results.count);
        assertEquals("only hit", results.results.get(0).summary);
        // An empty answer gives a count of 0.
        assertEquals(0, new PS_XmlParser().parseSearchResultsResponse("").count);
    }
}
