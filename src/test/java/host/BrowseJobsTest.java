package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.activity.Activity_Mixed_Articles;
import com.sollario.mustachetest.activity.Activity_Mixed_Bookmarked;
import com.sollario.mustachetest.activity.Activity_Mixed_SavedArticles;
import com.sollario.mustachetest.activity.Activity_Mixed_Settings;
import com.sollario.mustachetest.activity.Activity_Mixed_Splashscreen;
import com.sollario.mustachetest.activity.Activity_Search_Articles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen and its drawer menu, browsing sections and articles, saved articles and article
 * search, and the settings screens, each reached from the app's start against the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * Not final: the regional test puts its own host here, and stop() then stops whichever host
     * the test last assigned.
     */
    private AppHost mHost = new AppHost();

    @After
    public void stop() {
        mHost.stop();
    }

    /**
     * Consent, then Howto, leaves the app on the main screen's sections, where every test here
     * starts.
     */
    private void startToSections() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Howto");
    }

    private String texts() {
        return mHost.texts();
    }

    /** The intent the app last handed to another app, as the chooser wraps it. */
    private Intent lastChosen() {
        // The latest intent handed out is last in the list; with none recorded, size() - 1 is -1
        // and the lookup fails the test.
        Intent chooser = mHost.mOtherApps.get(mHost.mOtherApps.size() - 1);
        // The app hands out its shares and mails through a chooser, and the intent it built
        // travels inside as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The HTML of the page on screen. */
    private String page() {
        // Returns "" when no loaded page is on screen, so a contains() check fails with the page
        // as its message instead of throwing.
        WebView web = pageOnScreen(mHost.top().getWindow().getDecorView());
        return web == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Depth-first, and the first match wins: a WebView that is shown, lies within the screen's
     * width and has been loaded with data.
     */
    private static WebView pageOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Pages laid side by side sit left or right of the screen. On a root 360 px wide, a page
        // at x = 360 is skipped along with its whole subtree.
        if (!view.isShown() || at[0] < 0 || at[0] >= view.getRootView().getWidth()) {
            return null;
        }
        // A WebView never loaded with data is passed over, so the search goes on to its siblings.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = pageOnScreen(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A: the header's menu item opens the drawer; its items share the app, send feedback, open the settings and jump to a section. */
    @Test
    public void drawerMenuOpensAndItsItemsAct() throws Exception {
        startToSections();
        // The drawer starts closed. texts() as the message shows the screen's text when the check
        // fails.
        assertFalse(texts(), texts().contains("Favourites"));
        mHost.step("tap:Menu");
        mHost.expect("Favourites", "Search articles");

        mHost.step("tap:Share this app");
        assertEquals(Intent.ACTION_SEND, lastChosen().getAction());
        assertTrue(lastChosen().getStringExtra(Intent.EXTRA_TEXT), lastChosen().getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id="));
        // Choosing a drawer item also closes the drawer.
        assertFalse(texts(), texts().contains("Favourites"));

        mHost.step("tap:Menu");
        mHost.step("tap:Send feedback");
        assertEquals("feedback@localhost", lastChosen().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("App feedback", lastChosen().getStringExtra(Intent.EXTRA_SUBJECT));

        mHost.step("tap:Menu");
        mHost.step("tap:Settings");
        mHost.expectTop(Activity_Mixed_Settings.class);
        mHost.step("back");

        mHost.step("tap:Menu");
        mHost.step("tap:Travel");
        mHost.expect("A weekend in the Alps");
    }

    /** B: a section's article link opens the article in the section's pages, and a swipe turns to the next article. */
    @Test
    public void sectionLinkOpensArticleAndSwipeTurnsToTheNext() throws Exception {
        startToSections();
        mHost.step("tap:Travel");
        mHost.expect("Slow travel by boat");

        mHost.step("link:article://a3");
        // The position counts the articles within the section, so the swipe below moves to the
        // second of the two.
        mHost.expect("The train climbs through the valley.", "Travel: 1 of 2");

        mHost.step("swipe");
        mHost.expect("The ferry leaves at dusk.", "Travel: 2 of 2");
    }

    /**
     * D and B: the search finds only the matching article; on its screen the header sizes the text,
     * switches to night mode, saves and shares it; the saved articles list then holds it and opens it.
     */
    @Test
    public void searchedArticleIsSizedNightModedSavedSharedAndListed() throws Exception {
        startToSections();
        mHost.step("tap:Search");
        mHost.expectTop(Activity_Search_Articles.class);
        mHost.step("tap:id/action_search");
        mHost.step("type:id/search_src_text=lisbon");
        mHost.step("enter");
        // expect() returns the screen's text. Checking that the other article is absent shows the
        // search filtered the list.
        assertFalse(mHost.expect("Ten dishes to try in Lisbon").contains("Winter soups"));

        mHost.step("tap:Ten dishes to try in Lisbon");
        mHost.expectTop(Activity_Mixed_Articles.class);
        // Articles start at 12pt. One tap on Aa sends resize(14) to the loaded page as a
        // javascript: URL, so the page's HTML still holds the 12pt.
        assertTrue(page(), page().contains("font-size:12pt"));
        mHost.step("tap:Aa");
        WebView article = pageOnScreen(mHost.top().getWindow().getDecorView());
        assertEquals("javascript:resize(14);", shadowOf(article).getLastLoadedUrl());

        MustacheApplication app = MustacheApplication.getInstance();
        mHost.step("tap:Night");
        assertTrue(app.mIsNightMode);
        // Night mode swaps the article's stylesheet in the page's HTML, besides setting the flag.
        assertTrue(page(), page().contains("article-night/article-night.css"));

        mHost.step("tap:Save");
        // Exactly one bookmark, the Lisbon article, whose id a1 also appears in the share link
        // below.
        assertEquals(1, app.mBookmarkHandler.mBookmarked.size());
        assertEquals("a1", app.mBookmarkHandler.mBookmarked.get(0).uniqueId);

        mHost.step("tap:Share");
        assertTrue(lastChosen().getStringExtra(Intent.EXTRA_TEXT), lastChosen().getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8765/s/a1"));

        // Close leaves the article, and back returns to the main screen, whose menu holds
        // Favourites.
        mHost.step("tap:Close");
        mHost.step("back");
        mHost.step("tap:Menu");
        mHost.step("tap:Favourites");
        mHost.expectTop(Activity_Mixed_Bookmarked.class);
        assertFalse(mHost.expect("Ten dishes to try in Lisbon").contains("Winter soups"));
        mHost.step("tap:Ten dishes to try in Lisbon");
        mHost.expectTop(Activity_Mixed_SavedArticles.class);
        mHost.expect("Lisbon's food is best eaten by the sea.");
    }

    /** E: each screen the settings list offers does its work. */
    @Test
    public void settingsScreensEachDoTheirWork() throws Exception {
        startToSections();
        mHost.step("tap:Menu");
        mHost.step("tap:Settings");
        MustacheApplication app = MustacheApplication.getInstance();

        mHost.step("tap:Night mode");
        mHost.step("tap:id/settings_nightMode_switch");
        assertTrue(app.mIsNightMode);
        // The choice is stored, not only kept in memory, so it persists.
        assertTrue(app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).getBoolean("isNightMode", false));
        mHost.step("back");

        mHost.step("tap:Remove old editions");
        mHost.step("tap:Delay");
        mHost.step("tap:14 Days");
        mHost.step("tap:OK");
        // Choosing 14 Days stores option 1. The dialog after it confirms the removal runs now.
        assertEquals(1, app.mCacheHelper.getSelectedForceClearOption());
        mHost.expect("Editions older than 14 days will be removed now.");
        mHost.step("tap:OK");
        mHost.step("back");

        mHost.step("tap:Notifications");
        mHost.step("tap:id/settings_notifications_switch");
        // Turning notifications on asks for the permission before anything else.
        mHost.expect("Permission needed");
        mHost.step("tap:OK");
        mHost.step("back");

        mHost.step("tap:Privacy policy");
        mHost.expect("http://127.0.0.1:8765/privacy.html");
        mHost.step("back");

        mHost.step("tap:Sections");
        // The toggle turns off the Food section, as the check after the two backs shows.
        mHost.step("tap:id/settings_activeToggle");
        mHost.step("back");
        mHost.step("back");
        assertFalse(mHost.expect("A weekend in the Alps").contains("Food"));

        mHost.step("tap:Menu");
        mHost.step("tap:Settings");
        mHost.step("tap:Clear cache");
        mHost.step("tap:Clear");
        // Clearing the cache sends the app back to its splash screen.
        mHost.expectTop(Activity_Mixed_Splashscreen.class);
    }

    /**
     * A and B on the content server's regional publication: the terms are accepted,
     * a zone is chosen and sets the paper, the Travel section is the native list, and the menu offers
     * the zones again.
     */
    @Test
    public void termsThenZoneThenNativeSectionList() throws Exception {
        // Replaces the default host, so stop() ends this regional one.
        mHost = new AppHost("regional");
        mHost.start();
        mHost.step("tap:Agree");
        // On this publication, consent is followed by the terms, and the stored flag below shows
        // they were accepted.
        mHost.expect("Continue");
        mHost.step("tap:Continue");
        assertTrue(MustacheApplication.getInstance().getSharedPreferences("userPreferences", Context.MODE_PRIVATE).getBoolean("acceptedTermsAndConditions", false));

        mHost.expect("Food and Travel North");
        mHost.step("tap:Food and Travel South");
        mHost.step("tap:Howto");
        MustacheApplication app = MustacheApplication.getInstance();
        // The chosen zone sets the app's default publication. Choosing again from the menu changes
        // it.
        assertEquals("PUB-SOUTH", app.getDefaultInfinityPublication().mPublicationGuid);

        mHost.step("tap:Travel");
        mHost.step("tap:A weekend in the Alps");
        mHost.expect("The train climbs through the valley.");
        mHost.step("back");

        mHost.step("tap:Menu");
        mHost.step("tap:Choose region");
        mHost.step("tap:Food and Travel North");
        assertEquals("PUB-NORTH", app.getDefaultInfinityPublication().mPublicationGuid);
    }
}
