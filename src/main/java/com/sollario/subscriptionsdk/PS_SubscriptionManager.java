/*
 * Runs in-app billing for one store, Google or Amazon, and answers whether the user may open a
 * publication or an edition. The constructor picks the store's billing manager; when that manager
 * reports billing ready, a per-user data source, login manager, legacy manager, subscription
 * manager and single-edition manager are built. initialize(listener) then runs one verification
 * step at a time (legacy, subscriptions, single editions, login) and tells the listener when the
 * chain ends. Purchase callbacks from either store add the item to the matching manager, may
 * report it to the server or consume it, and tell the caller's current purchase listener. Access
 * checks query the managers in a fixed order, and destroy() sets a flag that every async callback
 * checks before touching the nulled fields.
 */
package com.sollario.subscriptionsdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.model.ProductType;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;
import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.api.API_Helper;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.subscriptionsdk.managers.legacy.PS_LegacyManager;
import com.sollario.subscriptionsdk.managers.login.PS_LoginManager;
import com.sollario.subscriptionsdk.managers.standard.PS_IAPSubManager;
import com.sollario.subscriptionsdk.managers.standard.PS_SingleEditionManager;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;
import com.sollario.subscriptionsdk.sql.IndexedHashMap;
import com.sollario.subscriptionsdk.sql.PS_SubsDataSource;

import java.util.ArrayList;
import java.util.Set;

public class PS_SubscriptionManager {

    /**
     * Store selectors for the constructor's switch; any other value leaves mBillingManager null,
     * so purchase and restore requests are then ignored.
     */
    public static final int GOOGLE = 0;
    public static final int AMAZON = 1;
    /**
     * Compared with each product's item_type in downloadProducts; a product with any other type
     * goes to singleProducts.
     */
    public static String SUBSCRIPTION = "subscription";
    public static String CONSUMBLE = "consumable";
    /**
     * SKUs that the Google listener consumes after purchase when the database check is off. The
     * same list object is handed to both managers, so they see later additions.
     */
    protected ArrayList<String> consumableProducts = new ArrayList<String>();
    public static String ENTITLEMENT = "entitlement";
    /**
     * Stays null until downloadProducts succeeds; getProducts returns it as a cache once set.
     */
    protected ArrayList<PS_SubscriptionProduct> purchaseProducts;
    protected ArrayList<PS_SubscriptionProduct> subscriptionProducts = new ArrayList<>();
    protected ArrayList<PS_SubscriptionProduct> singleProducts = new ArrayList<>();
    public static boolean SANDBOX = false;
    private static String TAG = "PS_SubscriptionManager";
    private Activity mContext;
    private String mBundleID;
    private int mPlatform;
    private PS_BillingManager mBillingManager;
    private PS_LegacyManager mLegacyManager;
    private PS_LoginManager mLoginManager;
    private PS_IAPSubManager mIAPSubManager;
    private PS_SingleEditionManager mSingleEditionsManager;
    private PS_SubsDataSource mDataSource;
    /**
     * A Boolean rather than a boolean, so it stays null until the billing manager calls back with
     * ready or not supported.
     */
    private Boolean mBillingAvailable;
    /**
     * Read from a boolean resource in the constructor. When true, products are downloaded first,
     * the legacy step runs, and purchases are reported to the server.
     */
    private Boolean mCheckPSDatabase;
    /**
     * Counts Amazon subscription verifications still in flight; the stored restore listener fires
     * only once this drops back to zero or below.
     */
    private int mOutstandingRequests=0;

    private PS_Misc.SubscriptionsVerifiedListener mSubscriptionsVerifiedListener;
    private PS_Misc.TransactionRestoreListener mTransactionRestoreListener;

    /**
     * One flag per step of the initialize() chain. Each is set once its step ends, whether it
     * succeeded or failed, and nothing here sets one back to false.
     */
    private boolean mLegacyCheck=false;
    private boolean mSubcheck=false;
    private boolean mSingleCheck=false;
    private boolean mLoginCheck=false;


    /**
     * When true, initialize() skips the legacy step even if the database check is on.
     */
    private boolean mSkipLegacy = false;

    private String mCurrentUser;
    /**
     * Only one purchase listener is held at a time. Each new request replaces it, and store
     * callbacks report to whichever listener is set when they arrive.
     */
    private PS_Misc.PurchaseListener mCurrentPurchaseListener;
    private PS_Misc.ItemRevokedListener mItemRevokedListener;


    /**
     * Instantiated by reflection in onBillingIntialized, so a replacement class needs an
     * accessible no-argument constructor and must extend PS_LoginManager for the cast to pass.
     */
    protected Class mLoginManagerClass= PS_LoginManager.class;

    /**
     * Purchase listener from the open iab.
     */
    private IabHelper.OnIabPurchaseFinishedListener mGooglePurchaseListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
                    // A failed Google purchase goes straight to onPurchaseFail, with no destroyed
                    // check on this path.
                    if (result.isFailure()) {
                        if (mCurrentPurchaseListener != null) {
                            mCurrentPurchaseListener.onPurchaseFail();
                        }
                    } else {
                        // After destroy() the managers are null, so a late success returns here
                        // without telling the purchase listener.
                        if (isDestroyed) {
                            return;
                        }
                        final String packageName = purchase.getPackageName();
                        final String SKU = purchase.getSku();
                        final String token = purchase.getToken();
                        final String eGuid = purchase.getDeveloperPayload();
                        final String orderID = purchase.getOrderId();

                        // "subs" is the Google item type for subscriptions; every other type takes
                        // the single-edition path. The entry is keyed by the developer payload
                        // with an empty purchase object, so requestPermission grants access at
                        // once, before any server call ends.
                        if (purchase.getItemType().equals("subs")) {
                            mIAPSubManager.put(purchase.getDeveloperPayload(), new PS_SubscriptionPurchase());
                            if (mCheckPSDatabase) {
                                // Both finished and failed end in doSuccessfulPurchase, so the
                                // caller sees success whatever the server reports.
                                API_Helper.addGoogleSubscription(mContext,
                                        packageName, mCurrentUser, SKU, token, orderID,
                                        new PS_Misc.APIFinishedListener() {

                                            @Override
                                            public void finished() {
                                                doSuccessfulPurchase();
                                            }

                                            @Override
                                            public void failed() {
                                                doSuccessfulPurchase();
                                            }
                                        });
                            } else {
                                doSuccessfulPurchase();
                            }
                        } else {
                            Log.d(TAG, "Purchased: " + purchase.getOriginalJson());
                            // A single purchase is keyed by its developer payload (eGuid), which
                            // is what isEditionPurchased and requestPermission look up as the
                            // edition guid.
                            mSingleEditionsManager.put(eGuid, new PS_SubscriptionPurchase());
                            if (mCheckPSDatabase) {
                                // With the database check on, every single purchase is consumed
                                // once the server call finishes, whether or not its SKU is in
                                // consumableProducts; if the server call fails it is not consumed.
                                API_Helper.addGoogleSinglePurchase(mContext,
                                        packageName, mCurrentUser, SKU, token, eGuid, orderID,
                                        new PS_Misc.APIFinishedListener() {

                                            @Override
                                            public void finished() {
                                                mBillingManager
                                                        .getGooglePurchaseHelper().consumeAsync(purchase,
                                                        new IabHelper.OnConsumeFinishedListener() {
                                                            @Override
                                                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                                // A failed consume is only logged; the purchase is
                                                                // still reported as a success below.
                                                                if (result.isFailure()) {
                                                                    TXLogger.recordActivity(mContext, "consumeGooglePurchase:failed, purchase:"+purchase.getOriginalJson());
                                                                    Log.d(TAG, "Failure consuming. Try again on app start");
                                                                }else{
                                                                    TXLogger.recordActivity(mContext, "consumeGooglePurchase:finished, purchase:"+purchase.getOriginalJson());
                                                                    Log.d(TAG, "Consumed single purchase");
                                                                }
                                                                doSuccessfulPurchase();
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void failed() {
                                                Log.d(TAG, "Failure consuming. Try again on app start");
                                                TXLogger.recordActivity(mContext, "consumeGooglePurchase:failed");
                                                doSuccessfulPurchase();
                                            }
                                        });
                            }else{
                                // Without the database check, only SKUs registered through
                                // checkIfConsumeable are consumed. For example, with
                                // consumableProducts ["coins"], a purchase of "coins" is consumed,
                                // while "issue1" stays owned and reports success directly.
                                boolean consumePurchase = false;
                                for(String currentSku : consumableProducts){
                                    if(currentSku.equals(SKU)){
                                        consumePurchase = true;
                                    }
                                }
                                if (consumePurchase) {
                                    mBillingManager
                                            .getGooglePurchaseHelper().consumeAsync(purchase,
                                            new IabHelper.OnConsumeFinishedListener() {
                                                @Override
                                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                    if (result.isFailure()) {
                                                        TXLogger.recordActivity(mContext, "consumeGooglePurchase:failed, purchase:"+purchase.getOriginalJson());
                                                        Log.d(TAG, "Failure consuming. Try again on app start");
                                                    }else{
                                                        TXLogger.recordActivity(mContext, "consumeGooglePurchase:finished, purchase:"+purchase.getOriginalJson());
                                                        Log.d(TAG, "Consumed single purchase");
                                                    }
                                                    doSuccessfulPurchase();
                                                }
                                            });
                                }else{
                                    doSuccessfulPurchase();
                                }
                            }
                        }
                    }

                }
            };

    /**
     * @param context - Activity context
     * @param platform - GOOGLE or AMAZON
     * @param skipLegacy - set true to skip legacy check
     * @param billingReadyListener - Optional, told whether billing is ready or not supported
     * @param publicKey  - Publickey used to verify Google In-app purchases
     * @param itemRevokedListener - Used to intercept and handle revoked Amazon entitlements.
     *                            Optional.
     */
    public PS_SubscriptionManager(Activity context, int platform, String bundleID, boolean skipLegacy, Class LoginManagerClass, PS_Misc.BillingReadyListener billingReadyListener,
                                  String publicKey, PS_Misc.ItemRevokedListener itemRevokedListener) {
        // Fields are stored before the billing manager is created, because its ready callback
        // reads mBundleID, mPlatform and mContext through onBillingIntialized.
        mSkipLegacy = skipLegacy;
        mContext = context;
        this.mPlatform = platform;
        this.mBundleID = bundleID;
        // checkpsdatabase is an app resource, so each build can turn server product download, the
        // legacy check and purchase reporting on or off.
        mCheckPSDatabase = context.getResources().getBoolean(R.bool.checkpsdatabase);
        mItemRevokedListener = itemRevokedListener;

        // Wraps the caller's listener so that availability is recorded and the managers exist
        // before the caller's onBillingReady runs; getters used there therefore return built
        // managers. The not-supported path forwards mPlatform rather than its own argument.
        PS_Misc.BillingReadyListener thisBillingReaderListener = new PS_Misc.BillingReadyListener() {
            @Override
            public void onBillingReady(String user_id) {
                mBillingAvailable = true;
                onBillingIntialized(user_id);
                if (billingReadyListener != null) {
                    billingReadyListener.onBillingReady(user_id);
                }
            }

            @Override
            public void onBillingNotSupported(int platform) {
                mBillingAvailable = false;
                if (billingReadyListener != null) {
                    billingReadyListener.onBillingNotSupported(mPlatform);
                }
            }
        };

        //Override login manager if passed in
        if (LoginManagerClass != null){
            // Replaces the default PS_LoginManager class used when billing becomes ready.
            mLoginManagerClass = LoginManagerClass;
        }

        // Both purchase listener fields are set by their field initializers, which run before this
        // constructor body, so they are non-null when passed here.
        switch (mPlatform) {
            case GOOGLE:
                mBillingManager = new PS_GoogleBillingManager(context,thisBillingReaderListener,publicKey, mGooglePurchaseListener);
                break;
            case AMAZON:
                mBillingManager = new PS_AmazonBillingManager(context,thisBillingReaderListener, mAmazonItemPurchaseListener);
                break;
        }
    }

    /**
     * Null until billing reports ready, and again after destroy().
     */
    public PS_LoginManager getLoginManager(){
        return mLoginManager;
    }
    /**
     * @return true if billing is available
     */
    public Boolean isBillingAvailable() {
        return mBillingAvailable;
    }

    /**
     * Runs from the billing-ready callback. It builds the data source for this user id and every
     * manager that the initialize() chain and the access checks read, replacing any built by an
     * earlier call.
     */
    private void onBillingIntialized(String user_id) {
        mCurrentUser = user_id;
        mDataSource = new PS_SubsDataSource(mContext,mCurrentUser);

        try {
            // If instantiation throws either caught exception, the stack trace is printed and
            // mLoginManager keeps its previous value, which is null on the first call.
            mLoginManager = (PS_LoginManager)mLoginManagerClass.newInstance();
            mLoginManager.initialise(mContext);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The store's Google purchase helper is passed to both managers; it stays null when there
        // is no billing manager.
        IabHelper googlePurchaseHelper = null;
        if (mBillingManager != null) {
           googlePurchaseHelper = mBillingManager.getGooglePurchaseHelper();
        }

        mLegacyManager = new PS_LegacyManager(mContext,mBundleID);
        mIAPSubManager = new PS_IAPSubManager(mDataSource
                , mContext, mPlatform, googlePurchaseHelper);
        mSingleEditionsManager = new PS_SingleEditionManager(mDataSource
                , mContext, mPlatform, googlePurchaseHelper, mBundleID);
        //add consumable products to both managers so it can handle all consumables
        if(mIAPSubManager != null) {
            // Hands the shared consumable list to both new managers so SKUs registered before
            // billing was ready still apply.
            mIAPSubManager.consumableProducts = consumableProducts;
        }
        if(mSingleEditionsManager != null) {
            mSingleEditionsManager.consumableProducts = consumableProducts;
        }

    }

    public void initialize(PS_Misc.SubscriptionsVerifiedListener subscriptionsVerifiedListener) {
        mSubscriptionsVerifiedListener = subscriptionsVerifiedListener;

        // The chain below uses managers built in onBillingIntialized, so it depends on billing
        // having become ready before onReady is delivered.
        mBillingManager.requestProductVerify(new PS_Misc.ReadyListener() {
            @Override
            public void onReady() {
                if (mCheckPSDatabase) {
                    // With the database check on, the product list is fetched and split first, and
                    // the chain starts only after that.
                    downloadProducts();
                } else {
                    initialize();
                }
            }
        });
    }

    protected void downloadProducts() {
        getProducts(new PS_Misc.GetProductsListener() {
            @Override
            public void onSuccess(ArrayList<PS_SubscriptionProduct> products) {
                purchaseProducts = products;
                // Products are appended to the existing lists, and each one goes to exactly one of
                // subscriptionProducts or singleProducts.
                for(PS_SubscriptionProduct prod : products){
                    if (prod.item_type.equals(SUBSCRIPTION)) {
                        subscriptionProducts.add(prod);
                    }else{
                        //other than subscription are single items
                        singleProducts.add(prod);
                    }
                }
                initialize();
            }

            @Override
            public void onFail() {
                // On failure the user sees a toast, purchaseProducts stays null, and the verified
                // callback still fires so the app can carry on without the chain having run.
                Toast.makeText(
                   mContext,"Could not verify subscriptions at this time. " +
                                "Please reload the app to try again", Toast.LENGTH_LONG
                )
                   .show();
                // destroy() nulls this listener, so the flag guards the call.
                if (!isDestroyed) {
                    mSubscriptionsVerifiedListener.onSubscriptionsVerified();
                }
            }
        });
    }

    /**
     * Each call does at most one step and returns; that step's callback sets its flag and calls
     * again. With the database check on and skipLegacy false, the first call runs legacy, the next
     * runs subscriptions, then singles, then login, and the fifth notifies the listener. Failures
     * advance the chain exactly like successes.
     */
    protected void initialize() {
        if (isDestroyed){
            return;
        }
        // Re-reads the user on every step, because the billing manager's user can differ from the
        // id passed when billing became ready.
        mCurrentUser = mBillingManager.getCurrentUser();

        // The legacy step runs only while the database check is on, legacy is not skipped, and
        // legacy has not yet finished.
        if (!mCheckPSDatabase || mLegacyCheck || mSkipLegacy) {
            if (!mSubcheck) {
                // purchaseProducts is passed as it stands, so it is null when the database check
                // is off or the download failed.
                mIAPSubManager.verifyProducts(new PS_Misc.SubscriptionsVerifiedListener() {
                    @Override
                    public void onSubscriptionsVerified() {
                        mSubcheck = true;
                        initialize();
                    }

                    @Override
                    public void onSubcriptionsFailed(int reason) {
                        mSubcheck = true;
                        initialize();
                    }
                }, mCurrentUser, purchaseProducts);
            } else if (!mSingleCheck) {
                // Single editions are verified only when the subscription manager holds no
                // entries; otherwise the step is marked done without a request.
                if (mIAPSubManager.isEmpty()) {
                    //only check singles if no subscription was found
                    mSingleEditionsManager.verifyProducts(new PS_Misc.SubscriptionsVerifiedListener() {

                        @Override
                        public void onSubscriptionsVerified() {
                            mSingleCheck = true;
                            initialize();
                        }

                        @Override
                        public void onSubcriptionsFailed(int result) {
                            mSingleCheck = true;
                            initialize();
                        }
                    }, mCurrentUser, purchaseProducts);
                } else {
                    mSingleCheck = true;
                    initialize();
                }
            } else {
                if (!mLoginCheck) {
                    //Only perform this once
                    mLoginManager.doLoginCheck(new PS_Misc.SubscriptionsVerifiedListener() {

                        @Override
                        public void onSubscriptionsVerified() {
                            mLoginCheck = true;
                            initialize();
                        }

                        @Override
                        public void onSubcriptionsFailed(int reason) {
                            mLoginCheck = true;
                            initialize();
                        }
                    });
                } else {
                    // Final step. Any later call to initialize() with all flags set goes straight
                    // here and notifies the listener again.
                    mSubscriptionsVerifiedListener.onSubscriptionsVerified();
                }
            }
        } else {
            // The legacy check runs before any other step; both outcomes set mLegacyCheck, which
            // opens the first branch on the next call.
            mLegacyManager.doLegacyCheck(new PS_Misc.SubscriptionsVerifiedListener() {
                @Override
                public void onSubscriptionsVerified() {
                    mLegacyCheck = true;
                    initialize();
                }

                @Override
                public void onSubcriptionsFailed(int reason) {
                    mLegacyCheck = true;
                    initialize();
                }
            });
        }
    }

    /*
     * Check if product can be consumed and add it to the list so it can be consumed later
     */
    public void checkIfConsumeable(boolean isConsumeable, String sku){
        // Does nothing for false or an empty SKU and never adds a duplicate SKU. Any exception is
        // printed and swallowed, so the caller gets no error.
        try {
            if(isConsumeable){
                if (!TextUtils.isEmpty(sku)){
                    boolean isAlreadyPresent = false;
                    for(String currentSku : consumableProducts){
                        if(currentSku.equals(sku)){
                            isAlreadyPresent = true;
                        }
                    }
                    if(isAlreadyPresent == false){
                        consumableProducts.add(sku);
                        // Reassigns the shared list to whichever managers already exist; managers
                        // built later get it in onBillingIntialized.
                        if(mIAPSubManager != null) {
                            mIAPSubManager.consumableProducts = consumableProducts;
                        }
                        if(mSingleEditionsManager != null) {
                            mSingleEditionsManager.consumableProducts = consumableProducts;
                        }
                    }
                }

            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * False until billing is ready and the subscription manager holds at least one entry.
     */
    public boolean doesAppUseSubscription(){
        return mIAPSubManager != null && !mIAPSubManager.isEmpty();
    }
    public boolean doesAppHaveSinglePurchases(){
        return mSingleEditionsManager != null && !mSingleEditionsManager.isEmpty();
    }

    public Set<String> getPurchasedEditions() {
        // Returns null rather than an empty set before billing is ready or after destroy().
        return mSingleEditionsManager != null ? mSingleEditionsManager.keySet() : null;
    }


    /**
     * The listener is left in place afterwards, so it keeps getting results until
     * clearPurchaseListener or the next request replaces it.
     */
    protected void doSuccessfulPurchase() {
        if (mCurrentPurchaseListener != null) {
            mCurrentPurchaseListener.onPurchaseSuccess();
        }
    }

    public void requestSubscriptionPurchase(Activity context,
                                            String itemId, String pubGuid,
                                            PS_Misc.PurchaseListener purchaseListener) {

        // With no billing manager (unknown platform or after destroy), the request is dropped and
        // the listener is neither stored nor called.
        if (mBillingManager != null) {
            mCurrentPurchaseListener = purchaseListener;
            mBillingManager.requestSubscriptionPurchase(context,itemId,pubGuid);
        }
    }

    public void requestSinglePurchase(Activity context,
                                      String itemId,
                                      String editionGuid,
                                      PS_Misc.PurchaseListener purchaseListener) {
        // Stores the listener before starting the purchase so the store callback can find it.
        if (mBillingManager != null) {
            mCurrentPurchaseListener = purchaseListener;
            mBillingManager.requestEditionPurchase(context,itemId,editionGuid);
        }
    }

    public void clearPurchaseListener() {
        mCurrentPurchaseListener = null;
    }

    /**
     * The restore listener is kept in a field rather than only captured, because Amazon
     * subscription verifications in mAmazonItemPurchaseListener may also fire it. Whichever path
     * fires it first sets the field to null, so it is called at most once.
     */
    public void restoreTransactions(final PS_Misc.TransactionRestoreListener transactionRestoreListener) {
        if (mBillingManager != null) {
            mTransactionRestoreListener = transactionRestoreListener;
            mBillingManager.restoreTransactions(new PS_Misc.TransactionRestoreListener() {
                @Override
                public void onTransactionsRestored() {
                    if (!isDestroyed) {
                        // Marking subscriptions as checked makes a later initialize() call skip
                        // the subscription step.
                        mSubcheck = true;
                        if (mTransactionRestoreListener != null) {
                            mTransactionRestoreListener.onTransactionsRestored();
                            mTransactionRestoreListener = null;
                        }
                    }
                }

                @Override
                public void onTransactionsRestoreFailed() {
                    if (!isDestroyed && mTransactionRestoreListener != null) {
                        mTransactionRestoreListener.onTransactionsRestoreFailed();
                        mTransactionRestoreListener = null;
                    }
                }
            });
        }
    }

    /**
     * Checks access to a publication or edition and reports it through the listener.
     */
    public void requestPermission(String publicationGuid, String editionGuid,
                                  PS_Misc.GetAccessListener getAccessListener) {
        // publicationGuid must be non-null; it is lowercased before lookup, while editionGuid is
        // used exactly as given.
        publicationGuid = publicationGuid.toLowerCase();

        // Checks run in this order: legacy, subscription, login publication, login credit for the
        // edition, then purchased single edition. The first match grants access, and managers not
        // yet built are skipped.
        if (mLegacyManager != null && mLegacyManager.containsKey(publicationGuid)) {
            //Legacy
            getAccessListener.onAccessGranted();
        } else if (mIAPSubManager != null && mIAPSubManager.containsKey(publicationGuid)) {
            //Subscriptions
            getAccessListener.onAccessGranted();
        } else if (mLoginManager != null && mLoginManager.containsKey(publicationGuid)) {
            getAccessListener.onAccessGranted();
        } else if (mLoginManager != null && mLoginManager.containsCredit(editionGuid)) {
            getAccessListener.onAccessGranted();
        } else if (mSingleEditionsManager != null && mSingleEditionsManager.containsKey(editionGuid)) {
            getAccessListener.onAccessGranted();
        } else {
            getAccessListener.onAccessDenied();
        }
    }

    /**
     * Same as above but not using a listener
     */
    public boolean requestPermission(String publicationGuid, String editionGuid) {
        // Same lookup order as the listener version above, returning the result instead.
        publicationGuid = publicationGuid.toLowerCase();
        if (mLegacyManager != null && mLegacyManager.containsKey(publicationGuid))
            return true;
        else if (mIAPSubManager != null && mIAPSubManager.containsKey(publicationGuid))
            return true;
        else if (mLoginManager != null && mLoginManager.containsKey(publicationGuid))
            return true;
        else if (mLoginManager != null && mLoginManager.containsCredit(editionGuid))
            return true;
        else if (mSingleEditionsManager != null &&
                mSingleEditionsManager.containsKey(editionGuid))
            return true;
        else
            return false;
    }

    /**
     * Checks whether that particular edition has been paid for (ie: list of owned issues)
     * this does't include subscriptions.
     */
    public boolean isEditionPurchased(String editionGuid) {
        // Looks only at login credits and single-edition purchases, so an edition covered by a
        // subscription or legacy access returns false here.
        if (mLoginManager != null && mLoginManager.containsCredit(editionGuid)) {
            return true;
        } else if (mSingleEditionsManager != null && mSingleEditionsManager.containsKey(editionGuid)) {
            return true;
        }

        return false;

    }

    /**
     * Notified after an Amazon subscription is verified or a simulated purchase is stored; there
     * is no way to remove an observer.
     */
    private ArrayList<PS_Misc.SubsObserver> mObservers = new ArrayList<PS_Misc.SubsObserver>();


    public void addObserver(PS_Misc.SubsObserver observer) {
        mObservers.add(observer);
    }

    private void notifyObservers() {
        for (PS_Misc.SubsObserver aMObservable : mObservers) {
            aMObservable.onSubsUpdated();
        }
    }

    public void simulatePuchase(String item_id, String purchase_token) {
        // Verifies the given token with the server under the fixed user "testuser" and, when a
        // purchase comes back, stores it under its publication guid and notifies observers.
        // mIAPSubManager must already exist.
        API_Helper.verifyAmazonSubscription(item_id, "testuser", purchase_token,
                mContext.getPackageName(), mContext, new API_Helper.VerifySubscriptionListener() {
                    @Override
                    public void onVerified(PS_SubscriptionPurchase subscription) {
                        if (subscription != null) {
                            mIAPSubManager.put(subscription.publication_guid, subscription);
                            notifyObservers();
                        }
                    }
                });
    }

    /**
     * Set by destroy(); async callbacks check it because the managers and context they use are
     * nulled there.
     */
    private boolean isDestroyed = false;

    public void getProducts(PS_Misc.GetProductsListener listener) {
        // Returns the cached list when downloadProducts has filled it; otherwise fetches from the
        // API without caching the result here.
        if(purchaseProducts != null){
            listener.onSuccess(purchaseProducts);
        }else {
            API_Helper.getProducts(mPlatform, mBundleID, mContext, listener);
        }
    }

    public ArrayList<PS_SubscriptionProduct> getProductList(){
        // Returns the cached list itself, not a copy; null before a successful download.
        if(purchaseProducts != null){
            return purchaseProducts;
        }
        return null;
    }

    public ArrayList<PS_SubscriptionProduct> getSubscriptionList(){
        // Returns the live list filled by downloadProducts, empty until then.
        if(subscriptionProducts != null){
            return subscriptionProducts;
        }
        return null;
    }

    public ArrayList<PS_SubscriptionProduct> getSingleProductList(){
        // Returns the live list filled by downloadProducts, empty until then.
        if(singleProducts!= null){
            return singleProducts;
        }
        return null;
    }

    public PS_IAPSubManager getSubsManager() {
        return mIAPSubManager;
    }

    public 	PS_SingleEditionManager getSingleEditionManager(){return mSingleEditionsManager;}

    /**
     * @return the billing manager so it can be shared, or null if billing is not available
     */
    public PS_BillingManager getBillingManager() {
        // Returns the manager only when billing reported ready.
        return isBillingAvailable() ? mBillingManager : null;
    }

    public void destroy() {
        // The flag is set first so that callbacks arriving during or after teardown return early
        // instead of using the nulled fields.
        isDestroyed = true;
        mContext = null;

        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        mBillingManager = null;

        if (mDataSource != null) {
            mDataSource.destroy();
        }
        mDataSource = null;

        if (mLegacyManager != null) {
            mLegacyManager.destroy();
        }
        mLegacyManager = null;

        if (mLoginManager != null) {
            mLoginManager.destroy();
        }
        mLoginManager = null;

        if (mIAPSubManager != null) {
            mIAPSubManager.destroy();
        }
        mIAPSubManager = null;

        if (mSingleEditionsManager != null) {
            mSingleEditionsManager.destroy();
        }
        mSingleEditionsManager = null;

        mSubscriptionsVerifiedListener = null;
        mTransactionRestoreListener = null;
    }

    private PS_Misc.ItemPurchaseListener mAmazonItemPurchaseListener = new PS_Misc.ItemPurchaseListener() {
        @Override
        public void onItemPurchased(ProductType item_type, String eGuid, String user_id, String product_id, String purchase_token) {
            if (isDestroyed) {
                return;
            }
            // The billing-ready callback may not have set the user yet; the billing manager's user
            // is used then.
            if (mCurrentUser == null) {
                //fall back to the user known by the billing manager
                mCurrentUser = mBillingManager.getCurrentUser();
            }
            // Consumables and entitlements are both stored as single editions keyed by eGuid,
            // which grants edition access at once; any other type is treated as a subscription.
            if (item_type == ProductType.CONSUMABLE || item_type == ProductType.ENTITLED) {
                mSingleEditionsManager.put(eGuid, new PS_SubscriptionPurchase());
                API_Helper.addAmazonSinglePurchase(mContext, mBundleID, user_id, product_id, purchase_token, eGuid, new PS_Misc.APIFinishedListener() {
                    @Override
                    public void finished() {
                        doSuccessfulPurchase();
                    }

                    // The caller still sees success; when the server call fails, the purchase is
                    // also written to the local data source.
                    @Override
                    public void failed() {
                        doSuccessfulPurchase();
                        if (mDataSource != null) {
                            mDataSource.createSingleEdition(product_id, eGuid, user_id, purchase_token);
                        }
                    }
                });
            } else {
                // A placeholder row with empty fields is written under the purchase token so the
                // purchase is recorded locally while verification is pending.
                if (mDataSource != null) {
                    // we'll replace this record on successful verification
                    // or remove on failure to verify
                    mDataSource.createSubscription(product_id, purchase_token, "", "", user_id, "");
                }
                // Incremented before the request and decremented when it returns, so a restore in
                // progress waits for all pending verifications.
                mOutstandingRequests++;
                API_Helper.verifyAmazonSubscription(product_id, user_id, purchase_token,
                        mContext.getPackageName(), mContext, new API_Helper.VerifySubscriptionListener() {
                            @Override
                            public void onVerified(PS_SubscriptionPurchase subscription) {
                                if (isDestroyed) {
                                    return;
                                }
                                if (subscription != null) {
                                    if (mDataSource != null) {
                                        // Replaces the placeholder: the row with the verified
                                        // token is deleted, then the full verified record is
                                        // inserted.
                                        mDataSource.deleteSubscriptionByToken(subscription.google_token);
                                        mDataSource.createSubscription(subscription);
                                    }
                                    // Only purchases that belong to the current user enter the
                                    // in-memory map and grant access; other users' purchases stay
                                    // in the database only.
                                    if (mCurrentUser.equals(user_id)) {
                                        mIAPSubManager.put(subscription.publication_guid, subscription);
                                    }
                                    notifyObservers();
                                    doSuccessfulPurchase();
                                } else {
                                    // A null result means verification failed, so the placeholder
                                    // row is removed and the purchase listener gets a failure.
                                    mDataSource.deleteSubscriptionByToken(purchase_token);
                                    if (mCurrentPurchaseListener != null) {
                                        mCurrentPurchaseListener.onPurchaseFail();
                                    }
                                }
                                mOutstandingRequests--;
                                // Fires the pending restore listener once no verifications remain,
                                // then clears it so it is not called twice.
                                if (mTransactionRestoreListener != null && mOutstandingRequests <= 0) {
                                    mTransactionRestoreListener.onTransactionsRestored();
                                    mTransactionRestoreListener = null;
                                }
                            }
                        });
            }
        }

        @Override
        public void onItemRevoked(String user_id, String item_id, String token) {
            // A revoke with a token removes the matching subscription row from the database,
            // leaving the in-memory map unchanged; without a token it goes to the app's listener
            // by item id, if one was given.
            if (token != null) {
                if (mDataSource != null) {
                    mDataSource.deleteSubscriptionByToken(token);
                }
            } else {
                if (mItemRevokedListener != null) {
                    mItemRevokedListener.onItemRevoked(item_id);
                }
            }
        }

        @Override
        public void onPurchaseFailed() {
            // Reports a failed Amazon purchase to the current listener, if one is set.
            if (mCurrentPurchaseListener != null) {
                mCurrentPurchaseListener.onPurchaseFail();
            }
        }
    };

    public boolean hasUnverifiedSubscription(){
        // Opens a temporary data source with an empty user id and counts subscription rows for any
        // user, so it returns true when any subscription row exists. It needs mContext, so it
        // cannot be used after destroy().
        PS_SubsDataSource dataSource = new PS_SubsDataSource(mContext,"");
        IndexedHashMap<String, PS_SubscriptionPurchase> subs = dataSource.getAllSubscriptionsMapAnyUser();
        boolean hasSubscriptions;
        if (subs.size() > 0){
            hasSubscriptions = true;
        }else{
            hasSubscriptions = false;
        }
        // Closes the temporary data source before returning so it does not outlive this check.
        dataSource.destroy();
        return hasSubscriptions;
    }

}
