package com.sollario.mustachetest.component.download.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollario.mustachetest.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_ProductsUnlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The product-unlock feed: which store products unlock the app, the reader or single editions,
 * and which editions are free.
 */
@RunWith(RobolectricTestRunner.class)
public class Downloader_ProductUnlockTest {

    /** Hands a feed to the downloader's parser as a finished download would. */
    static class FeedParser extends Downloader_ProductUnlock {
        AppConfig_ProductsUnlock mResult;
        boolean mCompleted;

        /**
         * The subclass reaches parseResult directly and records what the listener receives, so no
         * download takes place.
         */
        void parse(String feed) {
            downloadListener = new Listeners.Listener_ProductUnlock() {
                @Override
                public void downloadComplete(AppConfig_ProductsUnlock productConfig) {
                    mCompleted = true;
                    mResult = productConfig;
                }

                @Override
                public void downloadFailed() {
                }
            };
            parseResult(feed);
        }
    }

    @Test
    public void productsAreSortedByWhatTheyUnlockAndUuidsAreFreeEditions() {
        FeedParser parser = new FeedParser();
        // App holds an empty SKU, which is dropped. App and Reader products are subscriptions. A
        // product under any other key, such as "ED-1", is a single-edition purchase.
        parser.parse("{\"App\":[\"app.monthly\",\"\"],\"Reader\":[\"reader.yearly\"],"
                + "\"ED-1\":[\"edition.single\"],"
                + "\"FreeEditions\":[\"123e4567-e89b-12d3-a456-426614174000\",\"free.not.a.uuid\"]}");

        AppConfig_ProductsUnlock unlocks = parser.mResult;
        // The size is 1 because the empty SKU was skipped.
        assertEquals(1, unlocks.mApp.size());
        assertEquals("app.monthly", unlocks.mApp.get(0).productSku);
        assertTrue(unlocks.mApp.get(0).isSubscription);
        assertTrue(unlocks.mReader.get(0).isSubscription);
        assertEquals("edition.single", unlocks.mEditionProductList.get("ED-1").get(0).productSku);
        assertFalse(unlocks.mEditionProductList.get("ED-1").get(0).isSubscription);
        assertEquals(1, unlocks.mFreeEditions.size());
        assertEquals("123e4567-e89b-12d3-a456-426614174000", unlocks.mFreeEditions.get(0));
        // A non-UUID under FreeEditions is a product of its own key, not a free edition.
        assertEquals("free.not.a.uuid", unlocks.mEditionProductList.get("FreeEditions").get(0).productSku);
    }

    @Test
    public void aFeedWithNoProductsUnlocksNothing() {
        FeedParser parser = new FeedParser();
        // This holds a free edition but no product at all.
        parser.parse("{\"FreeEditions\":[\"123e4567-e89b-12d3-a456-426614174000\"],\"App\":[]}");

        // No products still counts as a completed download. It reports a null config, and
        // downloadFailed is not called.
        assertTrue(parser.mCompleted);
        assertNull(parser.mResult);
    }
}
