package com.sollario.readersdk.components.downloads.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sollario.infinitypro.component.feed.parser.Parser_EditionPageGroup;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Page lists grouped into the reader's spreads, and the result reaching the reader's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class EditionPageGroupParserTest {

    private static String pages(int count) {
        StringBuilder xml = new StringBuilder("<pages>");
        for (int i = 1; i <= count; i++) {
            xml.append("<page pdfUrl=\"http://127.0.0.1/p").append(i).append(".pdf\" pageIdentifier=\"T").append(i).append("\"/>");
        }
        return xml.append("</pages>").toString();
    }

    private static String shape(ArrayList<ArrayList<ArrayList<ReaderPage>>> groups) {
        StringBuilder s = new StringBuilder();
        for (ArrayList<ArrayList<ReaderPage>> group : groups) {
            s.append("[");
            for (ArrayList<ReaderPage> page : group) {
                s.append(page.get(0).pageNum).append(page == group.get(group.size() - 1) ? "" : ",");
            }
            s.append("]");
        }
        return s.toString();
    }

    @Test
    public void doublePagingKeepsTheCoverAloneAndPairsTheRest() {
        EditionPageGroupParser single = new EditionPageGroupParser();
        assertEquals("[1][2][3][4]", shape(single.doInBackground(pages(4))));

        EditionPageGroupParser doubled = new EditionPageGroupParser();
        doubled.isDoublePaged = true;
        ArrayList<ArrayList<ArrayList<ReaderPage>>> groups = doubled.doInBackground(pages(5));
        assertEquals("[1][2,3][4,5]", shape(groups));
        assertEquals("http://127.0.0.1/p2.pdf", groups.get(1).get(0).get(0).pdfUrl);

        EditionPageGroupParser even = new EditionPageGroupParser();
        even.isDoublePaged = true;
        assertEquals("[1][2,3][4]", shape(even.doInBackground(pages(4))));
    }

    @Test
    public void listenerHearsThePagesOrTheFailure() {
        final Object[] heard = new Object[2];
        Listeners.EditionParserListener listener = new Listeners.EditionParserListener() {
            @Override
            public void editionParseFailed() {
                heard[0] = "failed";
            }

            @Override
            public void editionParsed(ArrayList<ArrayList<ArrayList<ReaderPage>>> pages, int pageCount) {
                heard[0] = pages;
                heard[1] = pageCount;
            }
        };

        EditionPageGroupParser parser = new EditionPageGroupParser();
        parser.listener = listener;
        parser.onPostExecute(parser.doInBackground(pages(3)));
        assertEquals(3, ((ArrayList<?>) heard[0]).size());
        assertEquals(3, heard[1]);

        EditionPageGroupParser empty = new EditionPageGroupParser();
        empty.listener = listener;
        empty.onPostExecute(empty.doInBackground("<pages></pages>"));
        assertEquals("failed", heard[0]);
    }

    @Test
    public void serverPageListBuildsPageUrlsAndSections() {
        Parser_EditionPageGroup parser = new Parser_EditionPageGroup();
        parser.mBaseUrl = "http://127.0.0.1/{EGUID}/{PAGE_ID}.pdf";
        parser.mEditionGuid = "E1";
        parser.isDoublePaged = true;
        String xml = "<pages sectionPages=\"News:0|Sport:2\">"
                + "<page androidPageGuid=\"A1\" iosPageGuid=\"I1\"/>"
                + "<page androidPageGuid=\"A2\" iosPageGuid=\"I2\"/>"
                + "<page androidPageGuid=\"A3\"/>"
                + "<page androidPageGuid=\"A4\" iosPageGuid=\"I4\"/>"
                + "</pages>";
        // doInBackground is reached through the base type, as the reader's helpers hold it.
        EditionPageGroupParser asBase = parser;
        ArrayList<ArrayList<ArrayList<ReaderPage>>> groups = asBase.doInBackground(xml);

        // The page without an iosPageGuid is dropped, leaving three pages: [1][2,3].
        assertEquals("[1][2,3]", shape(groups));
        ReaderPage third = groups.get(1).get(1).get(0);
        assertEquals("http://127.0.0.1/E1/A4.pdf", third.pdfUrl);
        assertEquals("Sport1", third.sectionString);
        assertEquals(3, parser.mTotalPages);
        assertEquals("News1", groups.get(0).get(0).get(0).sectionString);
        assertNull(((EditionPageGroupParser) new Parser_EditionPageGroup()).doInBackground(""));
    }

    @Test
    public void aCoverBeforeTheFirstSectionStillGroups() {
        Parser_EditionPageGroup parser = new Parser_EditionPageGroup();
        parser.mBaseUrl = "http://127.0.0.1/{EGUID}/{PAGE_ID}.pdf";
        parser.mEditionGuid = "E1";
        String xml = "<pages sectionPages=\"Sport:1\">"
                + "<page androidPageGuid=\"A1\" iosPageGuid=\"I1\"/>"
                + "<page androidPageGuid=\"A2\" iosPageGuid=\"I2\"/>"
                + "</pages>";
        ArrayList<ArrayList<ArrayList<ReaderPage>>> groups = ((EditionPageGroupParser) parser).doInBackground(xml);

        assertEquals("[1][2]", shape(groups));
        assertEquals("Sport1", groups.get(1).get(0).get(0).sectionString);
    }

    @Test
    public void aSavedPageCopiesAsASavedPage() {
        SavedReaderPage page = new SavedReaderPage();
        page.pdfUrl = "http://127.0.0.1/p2.pdf";
        page.pageNum = "2";
        page.editionGuid = "E1";
        page.pageNumber = 2;
        page.pageCount = 8;

        SavedReaderPage copy = page.clone();

        assertEquals("http://127.0.0.1/p2.pdf", copy.pdfUrl);
        assertEquals("2", copy.pageNum);
        assertEquals("E1", copy.editionGuid);
        assertEquals(2, copy.pageNumber);
        assertEquals(8, copy.pageCount);
    }
}
