/*
 * Adapts Amazon's in-app purchasing service to the shared billing-manager base, with one
 * registered PurchasingListener whose callbacks do all the work. The constructor registers that
 * listener and asks for user data and purchase updates. A successful user-data reply stores the
 * user id, fires the ready listener once and requests the full purchase history. Purchase,
 * product-list and restore methods only start asynchronous service calls. Their results arrive in
 * the listener, which reports purchases and revocations to the item-purchase listener and, on the
 * last purchase-updates page, marks products ready and reports the restore outcome. A pending
 * products getter, the restore listener and the purchase GUID are shared between the request
 * methods and these callbacks.
 */
package com.sollario.subscriptionsdk.amazon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionsdk.TXLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PS_AmazonBillingManager extends PS_BillingManager {

    /**
     * One-shot consumer of the next successful product-data reply; while set, that reply goes to
     * it instead of starting purchases, and it is cleared after use.
     */
    private ProductsGetter mProductsGetter;
    /**
     * Set by restoreTransactions and cleared by destroy; it is told whether the restore found any
     * active subscription, or told restored when billing is unavailable.
     */
    private PS_Misc.TransactionRestoreListener mTransactionRestoreListener;

    /**
     * Callback for getSkuProductList; it receives the product map keyed by SKU, as returned by the
     * service.
     */
    public interface ProductsGetter {
        public void getProducts(Map<String, Product> products);
    }

    // The TAG to identify the log entries
    private static final String TAG = "amazon";
    /**
     * Preference key removed from the current user's preferences file when a restore starts.
     */
    private static final String OFFSET = "offset";

    /**
     * GUID of the latest edition purchase request, passed back with each consumable or entitled
     * purchase result; subscription requests leave it unchanged.
     */
    private String PURCHASE_GUID;

    /**
     * This is the instance of the PurchasingListener that is used in the application.
     */

    protected PurchasingListener mDefaultPurchasingListener = new PurchasingListener() {

        @Override
        public void onUserDataResponse(final UserDataResponse response) {
            // Copies the service's sandbox flag into a global; API_Helper reads it to choose the
            // stage or production base URL.
            PS_SubscriptionManager.SANDBOX = PurchasingService.IS_SANDBOX_MODE;
            final UserDataResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    final String customerId = response.getUserData().getUserId();
                    // clearOffset later uses this id as the preferences file name.
                    mCurrentUser = customerId;
                    if(mBillingReadyListener != null){
                        mBillingReadyListener.onBillingReady(customerId);
                        // Cleared so later successful user-data replies, such as those triggered
                        // by restoreTransactions, do not report readiness again.
                        mBillingReadyListener = null;
                    }
                    // true asks for the full purchase history rather than only changes since the
                    // last call; the result comes back through onPurchaseUpdatesResponse.
                    PurchasingService.getPurchaseUpdates(true);
                    break;
                case FAILED:
                case NOT_SUPPORTED:

                    if(mBillingReadyListener != null){
                        // Unlike the success branch, the ready listener is kept here, so a later
                        // failing reply reports again.
                        mBillingReadyListener.onBillingNotSupported(1);
                    }
                    // No purchase-updates request follows on this path, so products are marked
                    // ready and any pending restore is ended here instead.
                    onProductsReady();
                    //billing is not supported so leave restore.
                    if(mTransactionRestoreListener != null){
                        mTransactionRestoreListener.onTransactionsRestored();
                    }
                    break;
            }
        }

        @Override
        public void onProductDataResponse(final ProductDataResponse response) {
            final ProductDataResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    final Map<String, Product> products = response.getProductData();

                    // A pending getter means the request came from getSkuProductList; otherwise it
                    // came from a purchase request.
                    if(mProductsGetter != null){
                        mProductsGetter.getProducts(products);
                        mProductsGetter = null;
                    } else {
                        // Purchase requests ask for one SKU, so this loop normally starts a single
                        // purchase; with more products in the reply, each one would be purchased.
                        for (final String key : products.keySet()) {
                            final Product product = products.get(key);
                            PurchasingService.purchase(product.getSku());
                        }
                    }
                    break;
                case FAILED:
                case NOT_SUPPORTED:
                    // Failure goes to the purchase listener even if the request came from
                    // getSkuProductList, and the pending getter stays set for the next reply.
                    if(mItemPurchaseListener != null){
                        mItemPurchaseListener.onPurchaseFailed();
                    }
                    break;
            }
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse response) {
            Log.i(TAG, "onPurchaseResponse");
            TXLogger.recordActivity(mContext, "onPurchaseResponse: " + response.toString());
            final String wUserId = response.getUserData().getUserId();
            if (!wUserId.equals(mCurrentUser)) {
            }
            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    final Receipt wReceipt = response.getReceipt();
                    switch (wReceipt.getProductType()) {
                        case CONSUMABLE:
                        case ENTITLED:
                            //entitlement or consumable
                            if (mItemPurchaseListener != null) {
                                // Passes the GUID stored by requestEditionPurchase together with
                                // the buyer's id, the SKU and the receipt id.
                                mItemPurchaseListener.onItemPurchased(wReceipt.getProductType(), PURCHASE_GUID, response.getUserData().getUserId(), wReceipt.getSku(), wReceipt.getReceiptId());
                            }
                            // Fulfillment is sent whether or not a listener was present.
                            PurchasingService.notifyFulfillment(wReceipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            break;
                        case SUBSCRIPTION:
                            //subscription
                            PurchasingService.getPurchaseUpdates(false);
                            break;
                    }
                    break;
                case FAILED:
                case INVALID_SKU:
                case ALREADY_PURCHASED:
                    if (mItemPurchaseListener != null) {
                        mItemPurchaseListener.onPurchaseFailed();
                    }
                    break;
            }
        }

        /**
         * The purchase updates response provides information on the user and their previous purchases.
         * Canceled receipts are reported as revoked; subscriptions without a cancel date are reported
         * as purchased and fulfilled, the others as revoked.
         */
        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {

            // done stays true unless another page is requested; purchasesFound becomes true only
            // for a subscription receipt with no cancel date.
            boolean done = true;
            boolean purchasesFound = false;

            final String thisPurchaseUser= response.getUserData().getUserId();
            TXLogger.recordActivity(mContext, "UserID: " + thisPurchaseUser);

            final SharedPreferences prefs = getSharedPreferences(thisPurchaseUser);
            final SharedPreferences.Editor editor = prefs.edit();

            Iterator<Receipt> receipts = response.getReceipts().iterator();

            //loop through purchases
            while(receipts.hasNext()){
                final  Receipt r = receipts.next();
                // This pass runs before the status is checked, so canceled receipts of every
                // product type are reported as revoked.
                if(r.isCanceled()){
                    String sku = r.getSku();
                    TXLogger.recordActivity(mContext, "Item Revoked: " + sku);
                    mItemPurchaseListener.onItemRevoked(thisPurchaseUser, sku, null);

                }
            }

            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    // A fresh iterator is needed because the first pass used up the previous one.
                    receipts = response.getReceipts().iterator();

                    //loop through purchases
                    while(receipts.hasNext()){
                        final  Receipt r = receipts.next();

                        final String sku = r.getSku();
                        TXLogger.recordActivity(mContext, "Receipt: " + r.toString());

                        TXLogger.recordActivity(mContext, "Type: " + r.getProductType());
                        TXLogger.recordActivity(mContext, "SKU: " + sku);

                        switch (r.getProductType()) {

                            // Entitled receipts are neither reported nor fulfilled here, and
                            // consumables match no case.
                            case ENTITLED:
                                //one time consumable
                                break;
                            case SUBSCRIPTION:
                                //subscription
                                final Date endDate = r.getCancelDate();
                                // Newlines are stripped from the receipt id used as the token, but
                                // the fulfillment call below passes the unstripped id.
                                final String  token = r.getReceiptId().replace("\n", "");

                                TXLogger.recordActivity(mContext, "endDate: " + endDate);
                                TXLogger.recordActivity(mContext, "token: " + token);
                                // A subscription with a cancel date is reported as revoked a
                                // second time, now with a token, after the first pass reported it
                                // with null.
                                if (endDate == null) {
                                    //valid subscription
                                    mItemPurchaseListener.onItemPurchased(r.getProductType(), "", thisPurchaseUser, sku, token);
                                    PurchasingService.notifyFulfillment(r.getReceiptId(), FulfillmentResult.FULFILLED);
                                    purchasesFound = true;
                                } else {
                                    //revoked
                                    mItemPurchaseListener.onItemRevoked(thisPurchaseUser, sku, token);
                                }
                                break;
                        }
                    }
                    // When more pages exist, the next page is requested and completion waits for
                    // that reply.
                    if (response.hasMore()) {
                        //setting done to false to not report finished redoing query
                        done = false;
                        PurchasingService.getPurchaseUpdates(false);
                    }

                    break;
            }

            // Reached on the last page or on any status other than SUCCESSFUL. Example: a two-page
            // history with one active subscription on page one. Page one sets purchasesFound, but
            // hasMore sets done to false. Page two finds none, so onTransactionsRestoreFailed is
            // called, because purchasesFound is local to each reply.
            if (done) {

                onProductsReady();
                if(mTransactionRestoreListener != null){
                    if(purchasesFound) {
                        mTransactionRestoreListener.onTransactionsRestored();
                    } else {
                        mTransactionRestoreListener.onTransactionsRestoreFailed();
                    }
                }
            }

        }
    };

    public PS_AmazonBillingManager(final Activity mainActivity, final PS_Misc.BillingReadyListener billingReadyListener, final PS_Misc.ItemPurchaseListener itemPurchaseListener) {

        super(mainActivity, billingReadyListener, itemPurchaseListener);

        /**
         * Register the listener with the PurchasingService, then request user data and purchase updates.
         */
        PurchasingService.registerListener(mainActivity, mDefaultPurchasingListener);
        // The user-data reply fires the ready listener and then requests the full history; the
        // changes-only request on the next line is answered separately.
        PurchasingService.getUserData();
        PurchasingService.getPurchaseUpdates(false);


    }

    @Override
    public void restoreTransactions(final PS_Misc.TransactionRestoreListener transactionRestoreListener) {

        TXLogger.recordActivity(mContext, "Start Restore");
        this.mTransactionRestoreListener = transactionRestoreListener;

        // Runs against the user id stored by the last successful user-data reply. The new
        // user-data request, when it succeeds, triggers a full purchase-updates request whose last
        // page calls the restore listener.
        clearOffset();
        PurchasingService.getUserData();

    }
    @Override
    public IabHelper getGooglePurchaseHelper() {
        // This store has no Google purchase helper.
        return null;
    }

    @Override
    public void onTransactionsRestored() {
        TXLogger.recordActivity(mContext, "Finish Restore");
    }

    @Override
    public void destroy() {
        // Only the restore listener is dropped; the registered purchasing listener stays in place.
        mTransactionRestoreListener = null;
    }

    @Override
    public void requestSubscriptionPurchase(final Activity mainActivity, final String sku, final String GUID){

        TXLogger.recordActivity(mContext, "Request subscription purchase: " + sku);

        Set<String> productSkus = new HashSet<String>();
        productSkus.add(sku);
        PurchasingService.getProductData(productSkus);

    }

    @Override
    public void requestEditionPurchase(final Activity mainActivity, final String sku, final String GUID){

        // Must be stored before the product-data request, because the purchase response reads it.
        PURCHASE_GUID = GUID;

        TXLogger.recordActivity(mContext, "Request single purchase: " + sku);

        Set<String> productSkus = new HashSet<String>();
        productSkus.add(sku);
        PurchasingService.getProductData(productSkus);

    }

    /**
     * Duplicate SKUs collapse in the set. The getter is set before the request so that the reply
     * is routed to it instead of being purchased.
     */
    public void getSkuProductList(final ArrayList<String> skuList, final ProductsGetter productsGetter){
        try {
            Set<String> productSkus = new HashSet<String>(skuList);
            mProductsGetter = productsGetter;
            PurchasingService.getProductData(productSkus);

        } catch (Exception e) {
            // Any exception is printed and not rethrown.
            e.printStackTrace();
        }

    }

    private void clearOffset(){

        // Opens a private file (mode 0) named after the current user through the application
        // context; commit writes synchronously.
        final SharedPreferences prefs = mContext.getApplicationContext().getSharedPreferences(mCurrentUser, 0);
        final SharedPreferences.Editor editor = prefs.edit();

        editor.remove(OFFSET);
        editor.commit();

    }

    /**
     * Uses the same file-naming scheme as clearOffset, but through mContext directly.
     */
    private SharedPreferences getSharedPreferences(final String thisPurchaseUser){
        return mContext.getSharedPreferences(thisPurchaseUser, 0);
    }

}
