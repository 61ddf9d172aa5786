package com.sollario.readersdk.components.downloads.parsers;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses an edition's page list off the main thread into page groups (the reader's spreads) and
 * reports them, with the page count, to listener.
 *
 * The default format lists each page as a "page" element whose attributes carry the ReaderPage
 * fields: pdfUrl (required), pageIdentifier, thumbnailPageIdentifier and preview. Subclasses read
 * other formats by overriding doInBackground.
 *
 * A group holds one inner list per page. Double paging keeps page 1 alone and pairs the pages
 * after it (2-3, 4-5, ...); otherwise every page is its own group.
 */
public class EditionPageGroupParser extends AsyncTask<String, Void, ArrayList<ArrayList<ArrayList<ReaderPage>>>> {

    /**
     * Set both fields before execute. doInBackground reads isDoublePaged on the worker thread.
     */
    public boolean isDoublePaged = false;
    public Listeners.EditionParserListener listener;
    /**
     * Not reset between calls to groupPages. An AsyncTask executes only once, so each instance
     * parses one edition.
     */
    protected int mTotalPages = 0;

    @Override
    protected ArrayList<ArrayList<ArrayList<ReaderPage>>> doInBackground(String... params) {
        try {
            // Only the first parameter is read. Empty input ends in editionParseFailed.
            String rawString = params[0];
            if (TextUtils.isEmpty(rawString)) {
                return null;
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(rawString));

            ArrayList<ReaderPage> pages = new ArrayList<ReaderPage>();
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Page tags match ignoring case, unlike in EditionsParser, which compares names
                // exactly.
                if (parser.getEventType() == XmlPullParser.START_TAG && EditionStub.PAGE.equalsIgnoreCase(parser.getName())) {
                    ReaderPage page = new ReaderPage();
                    page.pdfUrl = parser.getAttributeValue(null, "pdfUrl");
                    page.pageIdentifier = parser.getAttributeValue(null, "pageIdentifier");
                    page.thumbnailPageIdentifier = parser.getAttributeValue(null, "thumbnailPageIdentifier");
                    page.preview = parser.getAttributeValue(null, "preview");
                    // Pages without a pdfUrl are dropped before numbering, so pageNum counts only
                    // the kept pages.
                    if (!TextUtils.isEmpty(page.pdfUrl)) {
                        pages.add(page);
                    }
                }
            }
            return groupPages(pages);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Numbers the pages from 1, counts them into mTotalPages and groups them; null for no pages.
     */
    protected ArrayList<ArrayList<ArrayList<ReaderPage>>> groupPages(ArrayList<ReaderPage> pages) {
        if (pages == null || pages.size() == 0) {
            return null;
        }
        ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups = new ArrayList<ArrayList<ArrayList<ReaderPage>>>();
        ArrayList<ArrayList<ReaderPage>> group = new ArrayList<ArrayList<ReaderPage>>();
        int length = pages.size();
        // With 6 pages double paged the groups are [1], [2,3], [4,5], [6]. Single paged, there are
        // six groups of one.
        for (int pageNumber = 0; pageNumber < length; pageNumber++) {
            ReaderPage page = pages.get(pageNumber);
            page.pageNum = Integer.toString(pageNumber + 1);
            ArrayList<ReaderPage> single = new ArrayList<ReaderPage>();
            single.add(page);
            group.add(single);
            // A group closes after pages 1, 3, 5... when double paged, and the last page always
            // closes its group.
            if (!isDoublePaged || pageNumber == length - 1 || (pageNumber % 2) == 0) {
                group.trimToSize();
                pageGroups.add(group);
                group = new ArrayList<ArrayList<ReaderPage>>();
            }
            mTotalPages++;
        }
        pageGroups.trimToSize();
        return pageGroups;
    }

    @Override
    protected void onPostExecute(ArrayList<ArrayList<ArrayList<ReaderPage>>> result) {
        // Runs on the main thread. Without a listener the result is dropped.
        if (listener != null) {
            if (result != null) {
                listener.editionParsed(result, mTotalPages);
            } else {
                listener.editionParseFailed();
            }
        }
    }
}
