package com.sollario.readersdk.components.downloads.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.PopoverDownloader;
import com.sollario.readersdk.components.objects.PopoverStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * An edition's popover list: each popover's url and the page it belongs to.
 */
@RunWith(RobolectricTestRunner.class)
public class PopoverListParserTest {

    @Test
    public void popoversKeepTheirPageAndEntriesWithoutUrlAreSkipped() {
        ArrayList<PopoverStub> list = PopoverListParser.parsePopoverList(
                "[{\"url\":\"http://127.0.0.1/a.json\",\"parentpage\":3},{\"parentpage\":4},{\"url\":\"http://127.0.0.1/b.json\"}]");

        assertEquals(2, list.size());
        assertEquals("http://127.0.0.1/a.json", list.get(0).url);
        assertEquals(3, list.get(0).parentPageNumber);
        assertEquals(0, list.get(1).parentPageNumber);
        assertNull(PopoverListParser.parsePopoverList("{\"url\":\"x\"}"));
    }

    /** An edition without popovers: the downloader reports its empty list complete, so the pages go on. */
    @Test
    public void anEmptyPopoverListCompletesTheDownload() {
        final String[] heard = new String[1];
        new PopoverDownloader() {
            {
                mSuccessListener = new Listeners.CompleteFailedListener() {
                    public void complete() {
                        heard[0] = "complete";
                    }

                    public void failed() {
                        heard[0] = "failed";
                    }
                };
                parsePopoverList("[]", false);
            }
        };
        assertEquals("complete", heard[0]);
    }
}
