package com.sollario.subscriptionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.sollario.subscriptionsdk.json.JSON_Helper;
import com.sollario.subscriptionsdk.models.PS_EditionPurchase;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;
import com.sollario.subscriptionsdk.sql.PS_SubsDataSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Buying through the subscription manager with Google billing (whose stand-in answers unpaid),
 * the purchases API's answers, and the store of purchases not yet verified.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseTest {

    @Test
    public void onlyAPurchaseTheStoreMakesUnlocksItsEdition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] readyUser = new String[1];
        PS_SubscriptionManager manager = new PS_SubscriptionManager(activity, PS_SubscriptionManager.GOOGLE,
                activity.getPackageName(), true, null, new PS_Misc.BillingReadyListener() {
                    @Override public void onBillingReady(String user) { readyUser[0] = user; }
                    @Override public void onBillingNotSupported(int platform) { }
                }, "key", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isBillingAvailable());
        assertTrue(readyUser[0] != null);

        Outcome refused = new Outcome();
        manager.requestSinglePurchase(activity, "sku.edition", "e1", refused);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, refused.result);
        assertFalse(manager.requestPermission("P1", "e1"));
        assertFalse(manager.isEditionPurchased("e1"));

        IabHelper.setTestPurchase("sku.edition");
        Outcome bought = new Outcome();
        manager.requestSinglePurchase(activity, "sku.edition", "e1", bought);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bought.result);
        assertTrue(manager.isEditionPurchased("e1"));
        assertTrue(manager.requestPermission("P1", "e1"));
        assertFalse(manager.requestPermission("P1", "e2"));
        manager.destroy();
    }

    @Test
    public void purchasesApiAnswersAreRead() throws Exception {
        PS_SubscriptionPurchase sub = JSON_Helper.parseJSONSubscription(new JSONObject(
                "{\"publication_guid\":\"P1\",\"purchase_token\":\"t1\",\"user_id\":\"u1\",\"product_id\":\"sku.m\"}"));
        assertEquals("P1", sub.publication_guid);
        assertEquals("t1", sub.google_token);
        assertEquals("u1", sub.user_id);
        assertNull(JSON_Helper.parseJSONSubscription(new JSONObject("{\"error\":\"not verified\"}")));

        ArrayList<PS_SubscriptionProduct> products = JSON_Helper.parseJSONProducts(new JSONArray(
                "[{\"Guid\":\"g1\",\"Name\":\"Monthly\",\"display_price\":\"1.99\",\"item_type\":\"subscription\",\"product_id\":\"sku.m\",\"singlepayment\":false},"
                        + "{\"Guid\":\"g2\",\"Name\":\"Issue\",\"item_type\":\"consumable\",\"product_id\":\"sku.s\",\"singlepayment\":true}]"));
        assertEquals(2, products.size());
        assertEquals(PS_SubscriptionManager.SUBSCRIPTION, products.get(0).item_type);
        assertEquals("Monthly", products.get(0).Name);
        assertTrue(products.get(1).singlepayment);

        ArrayList<PS_EditionPurchase> singles = JSON_Helper.parseSinglePayment(new JSONArray("[{\"purchase_guid\":\"E7\"}]"));
        assertEquals("E7", singles.get(0).editionGuid);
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

    private static class Outcome implements PS_Misc.PurchaseListener {
        int result;

        @Override public void onPurchaseSuccess() { result = 1; }
        @Override public void onPurchaseFail() { result = -1; }
    }
}
