/*
 * Keeps a map from publication key to purchase record that the SDK checks for access. Once the
 * APP_SUBSCRIPTION entry exists, containsKey grants every key. verifyProducts stores the listener
 * and user, then branches on platform. For 0 it runs an asynchronous Google inventory query whose
 * listener adds entries from developer payloads. For 1 it checks each stored subscription with the
 * server and uses a Semaphore to fire the verified callback once all are done. destroy sets a flag
 * that the callbacks check before notifying.
 */
package com.sollario.subscriptionsdk.managers.standard;

import android.app.Activity;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.R;
import com.sollario.subscriptionsdk.TXLogger;
import com.sollario.subscriptionsdk.api.API_Helper;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;
import com.sollario.subscriptionsdk.sql.IndexedHashMap;
import com.sollario.subscriptionsdk.sql.PS_SubsDataSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Extends LinkedHashMap, so entries keep insertion order and putting an existing key replaces its
 * purchase.
 */
public class PS_IAPSubManager extends LinkedHashMap<String, PS_SubscriptionPurchase> {
	
	private static final long serialVersionUID = 1L;

	protected static String TAG = "PS_SubscriptionManager";
	private static String APP_SUBSCRIPTION = "00000000-0000-0000-0000-000000000000";

	protected String mCurrentUser;
	
	protected Activity mContext;	
	protected int mPlatform;
	
	protected IabHelper iabHelper;
	
    protected boolean isDestroyed = false;
    
    protected PS_Misc.SubscriptionsVerifiedListener subscriptionsVerifiedListener;

    protected boolean mCheckPSDatabase;
    
    public ArrayList<String> consumableProducts;
    
    protected PS_SubsDataSource mDataSource; 
    
    protected ArrayList<PS_SubscriptionProduct> googleProducts;
    
    public PS_IAPSubManager(
    		PS_SubsDataSource dataSource,
    		Activity context, 
    		int platform, 
    		IabHelper iabHelper) {
    	
    	mDataSource = dataSource;
    	
    	mContext = context;
    	mPlatform = platform;
    	
    	this.iabHelper = iabHelper;
    	
    	mCheckPSDatabase = context.getResources().getBoolean(R.bool.checkpsdatabase);
    }
    
	/**
	 * Once APP_SUBSCRIPTION is present, containsKey returns true for every key, although get is
	 * not overridden and can still return null for those keys.
	 */
	@Override
	public boolean containsKey(Object apiName) {
		
		if(super.containsKey(APP_SUBSCRIPTION))
			return true;
		
		return super.containsKey(apiName);
	}

    /**
     * Callbacks already running still arrive, so the checks on isDestroyed decide whether the
     * listener hears about them.
     */
    public void destroy() {
        isDestroyed = true;
        mContext = null;
        mDataSource = null;
    }

    public void verifyProducts(
            PS_Misc.SubscriptionsVerifiedListener subscriptionsVerifiedListener,
            String currentUser, 
            ArrayList<PS_SubscriptionProduct> googleProducts) {

        this.subscriptionsVerifiedListener = subscriptionsVerifiedListener;
      
        mCurrentUser = currentUser;
                
        // Only platforms 0 and 1 are handled, and any other value returns without calling the
        // listener.
        switch (mPlatform) {
            case 0: // Google
            	
                verifyGoogleProduct(googleProducts);

                break;

            case 1: // Amazon

                verifyAmazonProduct();

                break;
        }
    }

    
    // GOOGLE SPECIFIC -------------------------------------------------------------------    
    protected void verifyGoogleProduct(ArrayList<PS_SubscriptionProduct> googleProducts){
    	
    	// Stored so the shared inventory listener can walk these products when the query returns.
    	this.googleProducts = googleProducts;
    	
        iabHelper.queryInventoryAsync(getInventoryListener());          
    }
    
    /**
     * Returns the one shared listener field, and subclasses can override this to use a different
     * listener.
     */
    protected IabHelper.QueryInventoryFinishedListener getInventoryListener(){      
        
    	return inventoryQueryListener;
    }
    
    protected IabHelper.QueryInventoryFinishedListener inventoryQueryListener = new IabHelper.QueryInventoryFinishedListener() {
		
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {

			if (result.isFailure()) {

				if (!isDestroyed)
					subscriptionsVerifiedListener.onSubcriptionsFailed(result.getResponse());
					
			} else {

				if (inv == null) {
					subscriptionsVerifiedListener.onSubcriptionsFailed(result.getResponse());
					
					return;
				}
				
				// With the flag set, only the configured products are checked, in list order. The
				// first owned subscription decides the entry and ends the loop, while owned
				// non-subscription items are skipped.
				if (mCheckPSDatabase) {
					
					Iterator<PS_SubscriptionProduct> googleItr = googleProducts.iterator();
					
					while(googleItr.hasNext()) {
						
						String sku = googleItr.next().product_id;
						
						if (inv.hasPurchase(sku)) {

							// Only purchases of type "subs" add entries, and one-time items fall
							// through.
							if (inv.getPurchase(sku).getItemType().equals("subs")){
								
								Log.d(TAG,"Checking SUBS Manager: Has sub "+inv.getPurchase(sku).getOriginalJson());

								if(inv.getPurchase(sku).getDeveloperPayload().isEmpty()){
									// No payload means no linked publication,
									// so grant the app-wide subscription
									put(APP_SUBSCRIPTION, new PS_SubscriptionPurchase());
									TXLogger.recordActivity(mContext, "retrieveGoogleV3Subscription:upgrade:finished, purchase:"+inv.getPurchase(sku).getOriginalJson());
									break;
								}
								else{
									// They have an sub with a linked InAppPublication ID set
									// so give them access to that edition
									put(inv.getPurchase(sku).getDeveloperPayload(), new PS_SubscriptionPurchase());
									TXLogger.recordActivity(mContext, "retrieveGoogleV3Subscription:finished, purchase:"+inv.getPurchase(sku).getOriginalJson());
									break;
								}								
							}
						}
						else {
							Log.d(TAG,"Checking SUBS Manager: NO Purchase");
						}
					}
				}
				else {
					// Without the flag, every owned SKU is scanned and the first subscription
					// decides. For example, owned items [an in-app edition, a subscription with
					// payload "abc"] skip the edition and put the key "abc".
					List<String> listSku = inv.getAllOwnedSkus();
					
					if (listSku != null && listSku.size() > 0){
						
						Iterator<String> googleItr = listSku.iterator();
						
						while (googleItr.hasNext()) {
							
							String sku = googleItr.next();
							
							if (inv.getPurchase(sku).getItemType().equals("subs")) {
								
								Log.d(TAG, "Checking SUBS Manager: Has sub " + inv.getPurchase(sku).getOriginalJson());
					
								if (inv.getPurchase(sku).getDeveloperPayload().isEmpty()) {

									// No payload means no linked publication,
									// so grant the app-wide subscription
									put(APP_SUBSCRIPTION, new PS_SubscriptionPurchase());
									TXLogger.recordActivity(mContext, "retrieveGoogleV3Subscription:upgrade:finished, purchase:"+inv.getPurchase(sku).getOriginalJson());
								}
								else{

									// They have an sub with a linked InAppPublication ID set
									// so give them access to that edition
									put(inv.getPurchase(sku).getDeveloperPayload(), new PS_SubscriptionPurchase());
									TXLogger.recordActivity(mContext, "retrieveGoogleV3Subscription:finished, purchase:"+inv.getPurchase(sku).getOriginalJson());
								}
								
								break;
							}
						}
					}
				}
				
				// This is reported even when no subscription was found, in which case the map
				// simply gains no entry.
				if (!isDestroyed)
					subscriptionsVerifiedListener.onSubscriptionsVerified();
			}
		}
	}; 
    
    
    
    // AMAZON SPECIFIC -------------------------------------------------------------------
	protected class Semaphore {

		private int count;
		private SemaphoreListener listener;

		public Semaphore(int startCount, SemaphoreListener listener) {
			this.count = startCount;
			this.listener = listener;

			if (startCount <= 0)
				listener.onFinished();
		}

		public void count() {
			this.count--;

			if (count <= 0 && listener != null)
				listener.onFinished();
		}
	}

	protected interface SemaphoreListener {
		public void onFinished();
	}
	
    /**
     * Without a network, or after destroy, no verification is attempted and the verified callback
     * is fired directly unless destroyed.
     */
    protected void verifyAmazonProduct() {
           
        if (PS_HttpUtils.isNetworkAvailable(mContext) && !isDestroyed) {
        	
        	IndexedHashMap<String, PS_SubscriptionPurchase> unverifiedSubscriptions = mDataSource.getSubscriptions();

            int count = unverifiedSubscriptions.size();

    		// One count per stored subscription, and each one either finishes verification or
    		// counts down at once.
    		Semaphore semaphore = new Semaphore(count, new SemaphoreListener() {
				
				@Override
				public void onFinished(){
					
                    if (!isDestroyed)
                        subscriptionsVerifiedListener.onSubscriptionsVerified();
				}
			});

            for (int i=0; i<unverifiedSubscriptions.size(); i++){

            	final PS_SubscriptionPurchase unverifiedSubscription = unverifiedSubscriptions.getByIndex(i);

                // Records of other users are skipped unless the platform is 0, but they still
                // count down so the total can reach zero.
                if (unverifiedSubscription.user_id.equals(mCurrentUser) || (mPlatform == 0)){

                    API_Helper.verifyAmazonSubscription(
                    		unverifiedSubscription.product_id, 
                    		unverifiedSubscription.user_id, 
                    		unverifiedSubscription.google_token, 
                    		mContext.getPackageName(), 
                    		mContext, 
                    		new API_Helper.VerifySubscriptionListener() {
                      
		                        @Override
		                        public void onVerified(PS_SubscriptionPurchase subscription) {
		
		                            if (!isDestroyed) {
		                            	
		                                if (subscription != null) {

		                                    // The verified record is keyed by its own
		                                    // publication_guid.
		                                    put(subscription.publication_guid, subscription);

		                                    // When the server returns a different token, the
		                                    // stored row is replaced by the returned record.
		                                    if (!subscription.google_token.equals(unverifiedSubscription.google_token)) {

		                                    	mDataSource.deleteSubscription(unverifiedSubscription.id);
		                                    	mDataSource.createSubscription(subscription);
		                                    }
		                                }
		                                else {
		                                    // Verification failed, so delete this subscription
		                                	mDataSource.deleteSubscription(unverifiedSubscription.id);
		                                }
		                                
		                                // The count happens only when not destroyed, so after
		                                // destroy the finishing callback is not reached.
		                                semaphore.count();	                         
		                            }
		                        }
		                    }
                    );
                }
                else {
                    semaphore.count();
                }
            }
        }
        else {
            if (!isDestroyed)
                subscriptionsVerifiedListener.onSubscriptionsVerified();
        }
    }
}
