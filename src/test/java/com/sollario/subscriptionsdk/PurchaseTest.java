package com.sollario.subscriptionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.sollario.subscriptionsdk.sql.PS_SubsDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Buying through the subscription manager with Google billing (whose stand-in answers unpaid),
 * and the store of purchases not yet verified.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseTest {

    @Test
    public void onlyAPurchaseTheStoreMakesUnlocksItsEdition() {
        // setup() takes the activity through create, start and resume, so the manager is built on
        // a running activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] readyUser = new String[1];
        PS_SubscriptionManager manager = new PS_SubscriptionManager(activity, PS_SubscriptionManager.GOOGLE,
                activity.getPackageName(), true, null, new PS_Misc.BillingReadyListener() {
                    @Override public void onBillingReady(String user) { readyUser[0] = user; }
                    @Override public void onBillingNotSupported(int platform) { }
                }, "key", null);
        // Runs what is queued on the main looper, so the ready callback has written its user into
        // readyUser before the asserts read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isBillingAvailable());
        assertEquals("GOOGLE_PLAY_DEFAULT_USER", readyUser[0]);

        Outcome refused = new Outcome();
        // With no purchase set for the sku, the request ends in onPurchaseFail, and neither the
        // edition nor a permission under it is unlocked.
        manager.requestSinglePurchase(activity, "sku.edition", "e1", refused);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, refused.result);
        assertFalse(manager.requestPermission("P1", "e1"));
        assertFalse(manager.isEditionPurchased("e1"));

        // From here the same request succeeds, and it unlocks e1 alone.
        IabHelper.setTestPurchase(activity.getApplicationContext(), "sku.edition");
        Outcome bought = new Outcome();
        manager.requestSinglePurchase(activity, "sku.edition", "e1", bought);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bought.result);
        assertTrue(manager.isEditionPurchased("e1"));
        assertTrue(manager.requestPermission("P1", "e1"));
        // A permission holds per edition: P1 under e1 is granted, P1 under e2 is not.
        assertFalse(manager.requestPermission("P1", "e2"));
        manager.destroy();
    }

    @Test
    public void unverifiedPurchasesAreKeptPerUserUntilSettled() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        PS_SubsDataSource store = new PS_SubsDataSource(activity, "u1");
        store.createSubscription("sku.m", "t1", "", "", "u1", "");
        store.createSubscription("sku.m", "t2", "", "", "u2", "");
        assertEquals(1, store.getSubscriptions().size());
        assertEquals("u1", store.getSubscriptions().getByIndex(0).user_id);
        assertEquals(2, store.getAllSubscriptionsMapAnyUser().size());

        store.deleteSubscriptionByToken("t1");
        assertTrue(store.getSubscriptions().isEmpty());
        store.deleteSubscription(store.getAllSubscriptionsMapAnyUser().getByIndex(0).id);
        assertTrue(store.getAllSubscriptionsMapAnyUser().isEmpty());

        store.createSingleEdition("sku.s", "E1", "u1", "t3");
        assertEquals("sku.s", store.getSingles().get("E1").product_id);
        store.deleteSinglePurchase("E1");
        assertTrue(store.getSingles().isEmpty());
        store.destroy();
    }

    /**
     * Keeps the last callback: 1 for success, -1 for failure, 0 while neither has come.
     */
    private static class Outcome implements PS_Misc.PurchaseListener {
        int result;

        @Override public void onPurchaseSuccess() { result = 1; }
        @Override public void onPurchaseFail() { result = -1; }
    }
}
