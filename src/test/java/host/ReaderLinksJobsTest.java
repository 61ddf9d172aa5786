package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderArticlePopups;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The links on the e-paper's pages, from the app's start: article pop-ups, and links other apps open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderLinksJobsTest {

    private final AppHost mHost = new AppHost();

    @After
    public void stop() {
        mHost.stop();
    }

    /** The web view shown on screen (a pager keeps its neighbours' pages laid out beside it). */
    private static WebView shownWebView(View view) {
        // A pager lays out neighbouring pages beside the shown one. Only a view whose left edge
        // lies in [0, root width) counts. Worked example: on a 1080-wide screen the next page at x
        // = 1080 is skipped.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        if (view instanceof WebView && view.isShown() && at[0] >= 0 && at[0] < view.getRootView().getWidth()) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = shownWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void articleLinkOpensItsPopupWhereTextSizeAndShareWork() throws Exception {
        ReaderMenuJobsTest.openReader(mHost);
        mHost.step("pagelink:A1");
        mHost.expectTop(Activity_Mixed_ReaderArticlePopups.class);
        mHost.expect("Ten dishes to try in Lisbon", "By Ana Costa", "1 / 2");

        // The pop-up's body is loaded over the content server's root, where its relative stylesheet lies.
        WebView page = shownWebView(mHost.top().getWindow().getDecorView());
        assertEquals("http://127.0.0.1:8765/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        // Robolectric's WebView renders nothing; the page reports that it finished, as a device's does.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:8765/");

        mHost.step("tap:textsize_up");
        assertEquals("javascript:increaseText()", shadowOf(page).getLastLoadedUrl());

        mHost.step("tap:share");
        // The share intent is the last one handed to other apps.
        Intent chooser = mHost.mOtherApps.get(mHost.mOtherApps.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ten dishes to try in Lisbon http://127.0.0.1:8765/articles/A1.html", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webAndVideoLinksAreOpenedByOtherApps() throws Exception {
        ReaderMenuJobsTest.openReader(mHost);
        mHost.step("pagelink:travel/lisbon");
        mHost.step("pagelink:ytlisbon01");

        List<Intent> opened = mHost.mOtherApps;
        // At least two, because earlier intents may come first; only the last two are checked, in
        // tap order. The failure message lists them with the screen's texts.
        assertTrue(opened + "\n" + mHost.texts(), opened.size() >= 2);
        assertEquals(Intent.ACTION_VIEW, opened.get(opened.size() - 2).getAction());
        assertEquals("http://127.0.0.1:8765/travel/lisbon.html", opened.get(opened.size() - 2).getDataString());
        assertEquals(Intent.ACTION_VIEW, opened.get(opened.size() - 1).getAction());
        assertEquals("http://youtube.com/watch?v=ytlisbon01", opened.get(opened.size() - 1).getDataString());
        // Opening the links hands them to other apps and leaves the reader on page 1.
        mHost.expect("1 / 2");
    }
}
