package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The jobs of the reader's menu (Reader.Menu of the "reader" sample publication), from the app's start:
 * page browser, sections, sharing, printing, supplements, and the reader's adverts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMenuJobsTest {

    /**
     * Built with "reader", the publication whose Reader.Menu these tests use.
     */
    private final AppHost mHost = new AppHost("reader");

    @After
    public void stop() {
        mHost.stop();
    }

    /** From the start, the e-paper from the menu: its help closed and its download declined, at page 1. */
    static void openReader(AppHost host) throws IOException {
        host.openLatestEdition();
        host.step("tap:Cancel");
        host.expect("1 / 2");
    }

    /** The text handed to the share chooser last. */
    private String lastShared() {
        // Throws when nothing has been shared yet, so callers wait for a non-empty list first.
        Intent chooser = mHost.mOtherApps.get(mHost.mOtherApps.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void pageBrowserShowsThePagesThumbnailsAndJumpsToOne() throws Exception {
        openReader(mHost);
        mHost.step("tap:More options");
        mHost.step("tap:Pages");
        mHost.expect("Close", "1", "2");
        mHost.step("tap:2");
        mHost.expect("2 / 2");
    }

    /** Whether the section at the list's position shows the served image of the edition's page. */
    private static boolean showsPage(RecyclerView list, int position, int page) {
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(position);
        // A card that is not yet bound gives null and so false, which lets waitUntil retry.
        Drawable image = card == null ? null : ((ImageView) card.itemView.findViewById(R.id.card_reader_section_image)).getDrawable();
        // The image fades in over the placeholder: the loaded image is the transition's last layer.
        image = image instanceof LayerDrawable ? ((LayerDrawable) image).getDrawable(((LayerDrawable) image).getNumberOfLayers() - 1) : image;
        // Pixel (1, 1) of the shown bitmap is compared with the served file, read from a path
        // relative to the working directory.
        return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getPixel(1, 1)
                == BitmapFactory.decodeFile("stubs/contentserver/sample/img/page/E1/" + page + ".png").getPixel(1, 1);
    }

    @Test
    public void sectionsListTheEditionsSectionsWithTheirPagesAndOpenOne() throws Exception {
        openReader(mHost);
        mHost.step("tap:More options");
        mHost.step("tap:Sections");
        mHost.expect("Food", "Travel");
        RecyclerView list = mHost.top().findViewById(R.id.readersections_recyclerView);
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> showsPage(list, 0, 1) && showsPage(list, 1, 2)));
        mHost.step("tap:Travel");
        mHost.expectTop(Activity_Mixed_Reader.class);
        mHost.expect("2 / 2");
    }

    @Test
    public void sharePageAndShareEditionHandTheirLinksToOtherApps() throws Exception {
        openReader(mHost);
        mHost.step("tap:More options");
        mHost.step("tap:Share page");
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> !mHost.mOtherApps.isEmpty()));
        // endsWith, so only the page link's query matters and not the server part in front of it.
        assertTrue(lastShared(), lastShared().endsWith("launch.aspx?eid=E1&pnum=1"));

        mHost.step("tap:More options");
        mHost.step("tap:Share edition");
        // 2, because the page share already added one intent.
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> mHost.mOtherApps.size() == 2));
        assertTrue(lastShared(), lastShared().endsWith("launch.aspx?eid=E1"));
    }

    @Test
    public void printPageHandsThePageToAndroidsPrintSystem() throws Exception {
        openReader(mHost);
        // sPrinted is static and outlives one test, so the count before the tap is kept. Worked
        // example: 3 before means waiting for 4 and reading index 3.
        int printed = ShadowPrintSpooler.sPrinted.size();
        mHost.step("tap:More options");
        mHost.step("tap:Print page");
        assertTrue(mHost.waitUntil(AppHost.PATIENCE, () -> ShadowPrintSpooler.sPrinted.size() == printed + 1));
        File job = ShadowPrintSpooler.sPrinted.get(printed);
        // ISO_8859_1 maps each byte to one char, so "%PDF" is compared byte for byte.
        assertTrue(new String(Files.readAllBytes(job.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    public void supplementsFromTheReaderMenuListEachSupplementsEditions() throws Exception {
        openReader(mHost);
        mHost.step("tap:More options");
        mHost.step("tap:Supplements");
        mHost.expect("WEEKEND", "Weekend 5 December 2026");
        mHost.step("tap:Right Arrow Icon");
        mHost.expect("GARDENS", "Gardens Winter 2026");
    }

    @Test
    public void magazinesFromTheMainMenuListEachSupplementsEditions() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Howto");
        mHost.step("tap:Menu");
        mHost.step("tap:Magazines");
        mHost.expect("Weekend 5 December 2026", "Gardens >");
        mHost.step("tap:Gardens >");
        mHost.expect("Gardens Winter 2026", "< Weekend");
    }

    @Test
    public void readerBannerAndInterstitialFillNothingAndTheReaderGoesOn() throws Exception {
        openReader(mHost);
        mHost.expect("Advertisement");
        mHost.step("swipe");
        // The swipe reaches page 2 with the banner still there.
        mHost.expect("2 / 2", "Advertisement");
        // Passes for both GONE and INVISIBLE; the interstitial only has to be off screen.
        assertNotEquals(View.VISIBLE, mHost.top().findViewById(R.id.pdf_interstitial_container).getVisibility());
    }
}
