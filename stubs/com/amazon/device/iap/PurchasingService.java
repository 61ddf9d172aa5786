// Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap), the Amazon app store's billing.
// It answers unpaid: the user is this install's store user, the product data names the skus asked for,
// nothing is owned and a purchase fails.
// Answers reach the registered listener on the main thread, as the store's do.
package com.amazon.device.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    private static final String TAG = "PurchasingService";
    public static boolean IS_SANDBOX_MODE = true;

    private static Context sContext;
    private static PurchasingListener sListener;

    private PurchasingService() {}

    public static synchronized void registerListener(Context context, PurchasingListener listener) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sListener = listener;
    }

    public static RequestId getUserData() {
        return answer(new Answer() {
            @Override
            public void to(PurchasingListener listener) {
                listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, userData()));
            }
        });
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        return answer(new Answer() {
            @Override
            public void to(PurchasingListener listener) {
                // The reset flag is ignored and no receipts come back, unlike Amazon's store,
                // which returns the user's receipts.
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData(), new ArrayList<Receipt>()));
            }
        });
    }

    /** Product data for each sku asked for; the stand-in knows no catalogue, so each is named by its sku. */
    public static RequestId getProductData(final Set<String> skus) {
        return answer(new Answer() {
            @Override
            public void to(PurchasingListener listener) {
                Map<String, Product> products = new LinkedHashMap<String, Product>();
                for (String sku : skus) {
                    products.put(sku, new Product(sku, ProductType.ENTITLED, sku, "", ""));
                }
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products));
            }
        });
    }

    public static RequestId purchase(final String sku) {
        return answer(new Answer() {
            @Override
            public void to(PurchasingListener listener) {
                // Always FAILED with no receipt, unlike Amazon's store, which runs the purchase
                // flow.
                Log.i(TAG, "purchase of " + sku + " not made: no payment here");
                listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, userData(), null));
            }
        });
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        // Only logged; Amazon's store records the fulfillment.
        Log.i(TAG, "fulfillment of " + receiptId + ": " + result);
    }

    private interface Answer {
        void to(PurchasingListener listener);
    }

    /** Answers the registered listener on the main thread; with none registered there is no one to answer. */
    private static RequestId answer(final Answer answer) {
        final PurchasingListener listener = sListener;
        if (listener == null) {
            Log.w(TAG, "no PurchasingListener registered");
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (PurchasingService.class) {
                        answer.to(listener);
                    }
                }
            });
        }
        return new RequestId();
    }

    /** This install's store user, made once and kept in the app's preferences. */
    private static UserData userData() {
        SharedPreferences preferences = sContext.getSharedPreferences("amazon_iap_stand_in", Context.MODE_PRIVATE);
        String userId = preferences.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString("userId", userId).commit();
        }
        return new UserData(userId);
    }
}
