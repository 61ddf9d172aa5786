/*
 * Only declares nested callback interfaces, and nothing here implements or calls them. Most pair a
 * success-style method with a failure-style method, while a few have a single notification method.
 */
package com.sollario.subscriptionsdk;

import com.amazon.device.iap.model.ProductType;
import com.sollario.subscriptionsdk.models.PS_EditionPurchase;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;

import java.util.ArrayList;

public class PS_Misc {
    public interface PurchaseListener {
        public void onPurchaseSuccess();
        public void onPurchaseFail();
    }
    public interface GetProductListener {
        public void onSuccess(final String productName, final String pubGuid);
        public void onFail();
    }

    /**
     * A purchase arrives with its Amazon IAP ProductType plus SKU, currency code, price and
     * transaction id as strings. A revocation carries the receipt id, SKU and device platform.
     */
    public interface ItemPurchaseListener {
        public void onPurchaseFailed();
        public void onItemPurchased(final ProductType productType, final String sku, final String currencyCode, final String price, final String transactionId);
        public void onItemRevoked(final String receiptId, final String sku, final String devicePlatform);
    }

    public interface ItemRevokedListener {
        public void onItemRevoked(String receiptId);
    }

    /**
     * Readiness passes a marketplace string, and the unsupported case passes an integer response
     * code.
     */
    public interface BillingReadyListener {
        public void onBillingReady(String marketPlace);
        public void onBillingNotSupported(int responseCode);
    }

    public interface GetAccessListener {
        public void onAccessGranted();
        public void onAccessDenied();
    }

    public interface ReadyListener {
        public void onReady();
    }

    /**
     * On success the callback receives a list of PS_EditionPurchase objects.
     */
    public interface GetSinglePurchasesListener {
        public void onSuccess(ArrayList<PS_EditionPurchase> purchases);
        public void onFail();
    }

    /**
     * A single no-argument notification with no failure case.
     */
    public interface SubsObserver {
        void onSubsUpdated();
    }

    public interface GetProductsListener {
        public void onSuccess(ArrayList<PS_SubscriptionProduct> products);
        public void onFail();
    }

    public interface TransactionRestoreListener {
        public void onTransactionsRestored();
        public void onTransactionsRestoreFailed();
    }

    /**
     * The failure method carries an int error code, and implementers must override it by the exact
     * name onSubcriptionsFailed.
     */
    public interface SubscriptionsVerifiedListener {
        public void onSubscriptionsVerified();
        public void onSubcriptionsFailed(int errorCode);
    }

    /**
     * A two-method callback with no arguments for either outcome.
     */
    public interface APIFinishedListener {
        void finished();
        void failed();
    }
}
