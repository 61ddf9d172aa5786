package host;

import static org.junit.Assert.assertEquals;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Purchases and restore from the login screen, and the gates of the reader's bookmarks, locked articles and
 * comments, from the app's start, against the content server's articles publication: the login publication
 * whose SollaRio login also unlocks articles and comments, with a protected article in its feed and a
 * bookmarks item in its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GateJobsTest {

    private final AppHost mHost = new AppHost("articles");

    /**
     * Every test starts on the main screen of the articles publication, with the terms accepted.
     */
    @Before
    public void start() throws Exception {
        mHost.start();
        mHost.step("tap:Agree");
        mHost.step("tap:Howto");
        mHost.expectTop(MixedMainActivity.class);
    }

    @After
    public void stop() {
        mHost.stop();
    }

    @Test
    public void aPurchaseFromTheLoginScreenClosesItAndOpensTheEpaper() throws Exception {
        // The test purchase is set before the flow starts, so the store grants the monthly
        // subscription. Without it, the store refuses.
        IabHelper.setTestPurchase(RuntimeEnvironment.getApplication(), "com.sollario.droid.foodandtravel.reader.monthly");
        mHost.step("tap:Menu");
        mHost.step("tap:E-paper");
        mHost.step("tap:id/subscriptionsLogin_subscribeButton");
        mHost.step("tap:id/rowPurchaseButton");
        // The tap on the root view closes the reader's help screen, which shows the first time the
        // reader opens.
        mHost.step("tap:id/rootView");
        mHost.expectTop(Activity_Mixed_Reader.class);
        // Only the purchase unlocks the reader here; no login was made.
        assertEquals(SubscriptionsHelper.LOGIN_STATUS.VERIFIED, readerStatus());
    }

    @Test
    public void aRestoreWithNothingOwnedTellsTheUserAndLeavesTheReaderLocked() throws Exception {
        mHost.step("tap:Menu");
        mHost.step("tap:E-paper");
        mHost.step("tap:id/subscriptionsLogin_subscribeButton");
        mHost.step("tap:Restore");
        mHost.expectToast("The purchase did not complete.");
        mHost.expect("com.sollario.droid.foodandtravel.reader.monthly");
        assertEquals(SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN, readerStatus());
    }

    @Test
    public void aBookmarkedPageThatNeedsTheLoginOpensAfterIt() throws Exception {
        mHost.step("tap:Menu");
        mHost.step("tap:E-paper");
        logIn();
        mHost.step("tap:id/rootView");
        // Declines the reader's offer to download the edition, then turns to page 2 to bookmark
        // it.
        mHost.step("tap:Cancel");
        mHost.step("tap:id/pageNavigation_right");
        mHost.step("tap:More options");
        mHost.step("tap:Add bookmark");
        mHost.step("back");

        mHost.step("tap:Menu");
        mHost.step("tap:My account");
        // While logged in, the login button logs out, and OK confirms it. The bookmark stays
        // behind the login.
        mHost.step("tap:id/subscriptionsLogin_loginButton");
        mHost.step("tap:OK");
        mHost.step("back");
        mHost.step("tap:Menu");
        mHost.step("tap:Bookmarks");
        mHost.expectTop(Activity_Mixed_ReaderBookmarked.class);
        mHost.step("tap:1 December 2026 Page 2");
        mHost.expect("Subscriber login");
        logIn();
        mHost.expectTop(Activity_Mixed_Reader.class);
        // "2 / 2" shows the reader opened on the bookmarked page, not on the first one.
        mHost.expect("2 / 2");
    }

    @Test
    public void aProtectedArticleOpensAfterTheLoginAndCommentsAskForIt() throws Exception {
        // Article a1 opens without a login, but its comments ask for one.
        mHost.step("link:article://a1");
        mHost.expect("Lisbon's food is best eaten by the sea.");
        mHost.step("link:comment://a1");
        mHost.expectTop(Activity_Mixed_FragmentHolderPro.class);
        mHost.expect("Subscriber login");
        mHost.step("back");

        // The next article is the protected one, which shows its title with Login and Subscribe
        // instead of its text.
        mHost.step("swipe");
        mHost.expect("Winter soups", "Login", "Subscribe");
        mHost.step("tap:Subscribe");
        // No test purchase is set here, so the store refuses.
        mHost.step("tap:id/rowPurchaseButton");
        mHost.expectToast("The purchase did not complete.");
        mHost.step("back");
        mHost.step("tap:Login");
        logIn();
        mHost.expect("Soup is the simplest supper.");
    }

    private SubscriptionsHelper.LOGIN_STATUS readerStatus() {
        // The reader's lock is checked on edition E1.
        return ((MustacheApplication) RuntimeEnvironment.getApplication()).requiresPurchase(ReaderManager.findEdition("E1"));
    }

    private void logIn() throws IOException {
        mHost.step("type:id/subscriptionsLogin_username=reader@example.com");
        mHost.step("type:id/subscriptionsLogin_password=tagliatelle");
        mHost.step("tap:id/subscriptionsLogin_loginButton");
    }
}
