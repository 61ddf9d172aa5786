package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.soldebex.pdf.PDFViewCtrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The reader's jobs that ask the content server for more than the pages, from the app's start: search,
 * the cover and page images (the sample's one-colour placeholders, drawn as a person sees them), and the
 * edition read as one PDF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderContentJobsTest {

    /** The colours of the sample's images of page 1 (the cover) and page 2 (stubs/contentserver/sample/img/page/E1). */
    private static final int PAGE_1 = 0xFFC85A28;
    /**
     * getPixel returns ARGB, so both colours carry full alpha (FF) to compare equal.
     */
    private static final int PAGE_2 = 0xFF286EAA;

    private final AppHost mHost = new AppHost();

    @After
    public void stop() {
        mHost.stop();
    }

    /** Whether an image on screen shows the colour. */
    private boolean showsImage(int colour) {
        // Searches the whole window of the top activity, not one container.
        return showsImage(mHost.top().getWindow().getDecorView(), colour);
    }

    private static boolean showsImage(View view, int colour) {
        // Only images that are shown and laid out are sampled. createBitmap rejects a zero width
        // or height, so unlaid views are skipped here.
        if (view instanceof ImageView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // The image is drawn as it appears on screen, with scaling, rather than read from its
            // drawable.
            view.draw(new Canvas(bitmap));
            // The images are one colour, so the centre pixel is enough. Worked example: a 300×200
            // view is sampled at (150, 100).
            if (bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2) == colour) {
                return true;
            }
        }
        // Depth-first search that stops at the first match; a view that is not a ViewGroup ends
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsImage(((ViewGroup) view).getChildAt(i), colour)) {
                return true;
            }
        }
        return false;
    }

    /** From the start, Menu, E-paper and its help open the latest edition; the download question gets the answer. */
    private void openLatestEdition(String answer) throws Exception {
        mHost.openLatestEdition();
        // The answer given here decides whether the edition is downloaded as well as opened.
        mHost.step("tap:" + answer);
        mHost.expectTop(Activity_Mixed_Reader.class);
    }

    /** The reader's PDF view on screen. */
    private static PDFViewCtrl pdfView(View view) {
        // Returns the first PDFViewCtrl in depth-first order, or null when there is none.
        if (view instanceof PDFViewCtrl) {
            return (PDFViewCtrl) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PDFViewCtrl found = pdfView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void searchFindsTheWordsOfAPageAndOpensIt() throws Exception {
        openLatestEdition("Cancel");
        mHost.expect("1 / 2");
        mHost.step("tap:More options");
        mHost.step("tap:Search");

        // A word on no page.
        mHost.step("tap:Search");
        mHost.step("type:id/search_src_text=zebra");
        mHost.step("enter");
        mHost.expect("No results");

        // A word of page 2: its result shows the page's image and words, and opens the reader there.
        mHost.step("tap:Search");
        mHost.step("type:id/search_src_text=porto");
        mHost.step("enter");
        mHost.expect("Page 2", "where to stay in Porto");
        // The result image loads after its text, so this waits. texts() is the message if the wait
        // fails.
        assertTrue(mHost.texts(), mHost.waitUntil(AppHost.PATIENCE, () -> showsImage(PAGE_2)));
        mHost.step("tap:Page 2");
        mHost.expectTop(Activity_Mixed_Reader.class);
        mHost.expect("2 / 2");
    }

    @Test
    public void downloadsAndArchiveShowTheEditionCover() throws Exception {
        // Download, so that Downloads has this edition to list.
        openLatestEdition("Download");
        mHost.expect("1 / 2");

        mHost.step("tap:More options");
        mHost.step("tap:Downloads");
        mHost.expectTop(Activity_Mixed_ReaderSavedEditionsPro.class);
        mHost.expect("1 December 2026");
        assertTrue(mHost.texts(), mHost.waitUntil(AppHost.PATIENCE, () -> showsImage(PAGE_1)));
        mHost.step("back");

        mHost.step("tap:More options");
        mHost.step("tap:Archive");
        mHost.expect("Archive", "1 December 2026");
        assertTrue(mHost.texts(), mHost.waitUntil(AppHost.PATIENCE, () -> showsImage(PAGE_1)));
    }

    /** A build of the app with the single-PDF reader: values-mcc999-mnc17/bools.xml, which only this test selects. */
    @Test
    @Config(qualifiers = "+mcc999-mnc17")
    public void singlePdfReaderReadsTheEditionAsOnePdf() throws Exception {
        openLatestEdition("Cancel");
        mHost.expect("1 / 2");

        // The whole edition came as one PDF of two pages; the page strip turns its pages.
        PDFViewCtrl pdf = pdfView(mHost.top().getWindow().getDecorView());
        // getDoc() stays null until the PDF has loaded.
        assertTrue(mHost.texts(), mHost.waitUntil(AppHost.PATIENCE, () -> pdf.getDoc() != null));
        assertEquals(2, pdf.getDoc().getPageCount());
        mHost.step("tap:id/pageNavigation_right");
        mHost.expect("2 / 2");
        // getCurrentPage() counts from 1, the same as the "2 / 2" label.
        assertEquals(2, pdf.getCurrentPage());
        mHost.step("tap:id/pageNavigation_left");
        mHost.expect("1 / 2");
        assertEquals(1, pdf.getCurrentPage());
    }
}
