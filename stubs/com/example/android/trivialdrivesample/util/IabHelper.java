// Stand-in for the Play billing helper of Google's TrivialDrive sample (com.example.android.trivialdrivesample.util).
// A billing stand-in that answers unpaid: setup succeeds, the inventory owns nothing and a purchase flow
// ends in a failed result, unless a test's own call to setTestPurchase has let that purchase through.
// What is owned belongs to the app (its Application context), so a test's purchase ends with that test's app.
// Product details (title and description) name each sku asked for, as no store catalogue is at hand. Results reach their
// listeners on the main thread, as the real helper's do.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public class IabHelper {
    private static final String TAG = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** Skus whose next purchase a test has let through, by app; empty in the app. */
    private static final Map<Context, Set<String>> sTestPurchases = new WeakHashMap<Context, Set<String>>();
    /** Purchases owned, by app and sku. */
    private static final Map<Context, Map<String, Purchase>> sOwned = new WeakHashMap<Context, Map<String, Purchase>>();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
        // The public key is ignored; the real helper verifies each purchase signature with it.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** For tests only: lets the app's next purchase flow of the sku succeed. */
    public static synchronized void setTestPurchase(Context app, String sku) {
        testPurchases(app).add(sku);
    }

    private static Set<String> testPurchases(Context app) {
        if (!sTestPurchases.containsKey(app)) {
            sTestPurchases.put(app, new HashSet<String>());
        }
        return sTestPurchases.get(app);
    }

    private static Map<String, Purchase> owned(Context app) {
        if (!sOwned.containsKey(app)) {
            sOwned.put(app, new LinkedHashMap<String, Purchase>());
        }
        return sOwned.get(app);
    }

    /**
     * Setup always succeeds, even when repeated, where the real helper throws
     * IllegalStateException once set up.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase purchase : owned(mContext).values()) {
                inventory.addPurchase(purchase);
            }
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, sku, sku, sku, ""));
            }
        }
        return inventory;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        try {
            // Queried on the calling thread, where the real helper uses a thread of its own.
            final Inventory inventory = queryInventory(false, null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                }
            });
        } catch (IabException e) {
            e.printStackTrace();
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        purchase(ITEM_TYPE_INAPP, sku, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        purchase(ITEM_TYPE_SUBS, sku, listener, extraData);
    }

    private void purchase(String itemType, String sku, final OnIabPurchaseFinishedListener listener, String extraData) {
        final IabResult result;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (testPurchases(mContext).remove(sku)) {
                purchase = new Purchase(itemType, UUID.randomUUID().toString(), mContext.getPackageName(), sku,
                        UUID.randomUUID().toString(), extraData);
                owned(mContext).put(sku, purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } else {
                Log.i(TAG, "purchase of " + sku + " not made: no payment here");
                result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No payment can be made here");
            }
        }
        final Purchase made = purchase;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, made);
            }
        });
    }

    /**
     * Subscriptions are consumed too; the real helper reports a failed result for them.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result;
        synchronized (IabHelper.class) {
            if (owned(mContext).remove(purchase.getSku()) != null) {
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** The stand-in starts no purchase activity, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
