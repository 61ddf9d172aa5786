/*
 * Reconciles single-edition in-app purchases between the store, a local data source and a server,
 * then reports the outcome to subscriptionsVerifiedListener. Google inventory results arrive in
 * singleInventoryQueryListener, while Amazon goes straight to checkExistingProducts. Both paths
 * run checkExistingProducts, whose Semaphore listener then calls getSinglePurchasesFromWeb, the
 * final stage that notifies the listener. Each asynchronous step calls count() on a Semaphore
 * sized to the items it handles. Owned editions are recorded with put, keyed by edition guid or
 * SKU.
 */
package com.sollario.subscriptionsdk.managers.standard;

import android.app.Activity;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.TXLogger;
import com.sollario.subscriptionsdk.api.API_Helper;
import com.sollario.subscriptionsdk.models.PS_EditionPurchase;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;
import com.sollario.subscriptionsdk.sql.IndexedHashMap;
import com.sollario.subscriptionsdk.sql.PS_SubsDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Intended for single edition IAP
 */
public class PS_SingleEditionManager extends PS_IAPSubManager {

	private static final long serialVersionUID = 1L;

	/**
	 * Used only as the bundle argument when stored Amazon purchases are sent to the server in
	 * checkExistingProducts.
	 */
	private String bundleID;
	
	public PS_SingleEditionManager(PS_SubsDataSource mDataSource, Activity context, int platform, IabHelper iabHelper , String mBundleID) {
		super(mDataSource, context, platform, iabHelper);
		bundleID = mBundleID;
	}
	

	/**
	 * Amazon has no inventory query here, so verification starts at the stored-singles stage.
	 */
	@Override
	protected void verifyAmazonProduct() {
		// Verify all singles
		checkExistingProducts();
	}

	@Override
	protected IabHelper.QueryInventoryFinishedListener getInventoryListener() {
		return singleInventoryQueryListener;
	}
	
	
	protected IabHelper.QueryInventoryFinishedListener singleInventoryQueryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {

			// A failed query still runs the stored-singles and server stages, while also reporting
			// the failure code; a null inventory only reports failure and runs neither.
			if (result.isFailure()) {
				checkExistingProducts();
				subscriptionsVerifiedListener.onSubcriptionsFailed(result.getResponse());
			} else if (inv == null) {
				subscriptionsVerifiedListener.onSubcriptionsFailed(result.getResponse());
			} else {
				
				// With mCheckPSDatabase set, each configured Google product is registered with the
				// server before consuming; otherwise owned SKUs are only recorded locally.
				if (mCheckPSDatabase) {
					// Every branch of the loop below calls count() once per product. For example,
					// with three products of which one is purchased, two count immediately and the
					// third counts after the consume result or the API failure.
					int count = googleProducts.size();
					final Semaphore semaphore = new Semaphore(count, new SemaphoreListener() {
						@Override
						public void onFinished() {
							checkExistingProducts();
						}
					});
					// Register each purchase with the server, then consume it
					for (final PS_SubscriptionProduct product : googleProducts) {
						final String sku = product.product_id;
						if (inv.hasPurchase(sku)) {
							final Purchase purchase = inv.getPurchase(sku);
							// Only "inapp" items are treated as single editions; any other item
							// type is skipped and counted.
							if (purchase.getItemType().equals("inapp")) {
								Log.d(TAG, "Purchased: " + purchase.getOriginalJson());
								String packageName = purchase.getPackageName();
								String SKU = purchase.getSku();
								String token = purchase.getToken();
								String eGuid = purchase.getDeveloperPayload();
								String orderID = purchase.getOrderId();
								// Keyed by the developer payload, and recorded before the server
								// call, so the edition is marked owned even if registration fails.
								put(eGuid, new PS_SubscriptionPurchase());
								API_Helper.addGoogleSinglePurchase(mContext,
										packageName,
										mCurrentUser,
										SKU,
										token,
										eGuid,
										orderID,
										new PS_Misc.APIFinishedListener(){
											@Override
											public void finished() {
												// Consumption happens only after the server accepted
												// the purchase; on API failure the purchase is not
												// consumed and stays in the inventory for a later
												// query.
												iabHelper.consumeAsync(purchase,
													new IabHelper.OnConsumeFinishedListener() {
														public void onConsumeFinished(Purchase purchase, IabResult result) {
															if (result.isFailure()) {
																Log.d(TAG, "Failure consuming. Try again on app start");
															} else {
																Log.d(TAG, "Consumed single purchase");
															}
															semaphore.count();
														}
													}); // end consuming
											}

											@Override
											public void failed() {
												Log.d(TAG, "Failure consuming. Try again on app start");
												semaphore.count();
											}
										});
						}
							else {
								Log.d(TAG, "Checking Single Edition: HAS SUB");
								semaphore.count();
							}
					}else {
						Log.d(TAG, "Checking Single Edition: NO Purchase");
						semaphore.count();
					}
					}
				} else {

						// Without the server check, purchases are keyed by SKU instead of
						// developer payload.
						List<String> listSku = inv.getAllOwnedSkus();
						if (listSku != null && listSku.size() > 0) {
							int count = listSku.size();
							final Semaphore semaphore = new Semaphore(count, new SemaphoreListener() {
								@Override
								public void onFinished() {
									checkExistingProducts();
								}
							});
							// Record owned single purchases, consuming the consumable ones
							for (String sku : listSku) {

								final Purchase purchase = inv.getPurchase(sku);

								if (purchase.getItemType().equals("inapp")) {

									Log.d(TAG, "Purchased: " + purchase.getOriginalJson());
									String SKU = purchase.getSku();
									put(SKU, new PS_SubscriptionPurchase());

									boolean consumePurchase = false;

									// Linear scan; only SKUs listed in consumableProducts are
									// consumed, the rest stay owned in the store.
									for (String s : consumableProducts) {
										if (s.equals(SKU)) {
											consumePurchase = true;
										}
									}

									if (consumePurchase) {
										iabHelper.consumeAsync(purchase,
												new IabHelper.OnConsumeFinishedListener() {
													public void onConsumeFinished(Purchase purchase, IabResult result) {
														if (result.isFailure()) {
															Log.d(TAG, "Failure consuming. Try again on app start");
														} else {
															Log.d(TAG, "Consumed single purchase");
														}
														semaphore.count();
													}
												});
									} else {
										Log.d(TAG, "Non-consumed single purchase");
										semaphore.count();
									}

								} else {
									Log.d(TAG, "Checking Single Edition: HAS SUB");
									semaphore.count();
								}
							}
						} else {
							// With nothing owned, no Semaphore is needed and the next stage starts
							// directly.
							Log.d(TAG, "No Single Editions");
							checkExistingProducts();
						}
					}
			}
		}
	};
	
	
	/**
	 * Reads stored singles from mDataSource and, on Amazon (mPlatform 1) with mCheckPSDatabase
	 * set, sends each to the server, counting once per purchase. The Semaphore's onFinished then
	 * moves on to the server fetch.
	 */
	protected void checkExistingProducts() {

		
		final IndexedHashMap<String, PS_SubscriptionPurchase> unverifiedSubscriptions = mDataSource.getSingles();
		int count = unverifiedSubscriptions.size();
		Log.d(TAG, "Unverified count " + count);
		final Semaphore semaphore = new Semaphore(count, new SemaphoreListener() {
			@Override
			public void onFinished() {
				getSinglePurchasesFromWeb();
			}
		});
		// Stored Amazon singles are sent to the server for verification
		if (mPlatform == 1 && count > 0) {
			
			for (int i = 0; i < unverifiedSubscriptions.size(); i++) {
				final PS_SubscriptionPurchase unverifiedSubscription = unverifiedSubscriptions
						.getByIndex(i);
					if (mCheckPSDatabase) {
						// Add Amazon single purchase on the server
						API_Helper.addAmazonSinglePurchase(	mContext,
								bundleID,
								mCurrentUser, 
								unverifiedSubscription.product_id,
								unverifiedSubscription.google_token,
								unverifiedSubscription.edition_guid, new PS_Misc.APIFinishedListener() {
									@Override
									public void finished() {
										// Remove the verified purchase from the local store
										mDataSource.deleteSinglePurchase(unverifiedSubscription.edition_guid);
										semaphore.count();
									}
							
									@Override
									public void failed() {											
										TXLogger.recordActivity(mContext, "Amazon could not add: " + unverifiedSubscription.edition_guid );
										// The edition is still marked owned locally even though
										// the server did not record it.
										put(unverifiedSubscription.edition_guid, new PS_SubscriptionPurchase());
										semaphore.count();
									}});
					}
				}
			} 
	}
	
	/**
	 * Final stage: asks the server for this user's single purchases on the current platform and
	 * package, then records each edition guid. Success and failure both end with
	 * onSubscriptionsVerified, so a server outage leaves only the editions already recorded. An
	 * empty list records nothing but still notifies.
	 */
	private void getSinglePurchasesFromWeb() {
		// Fetch single purchases from the server
		API_Helper.getSinglePurchase(mContext, mCurrentUser,
				mPlatform, mContext.getPackageName(), new PS_Misc.GetSinglePurchasesListener() {
					@Override
					public void onSuccess(ArrayList<PS_EditionPurchase> singlePurchases) {
						for (PS_EditionPurchase singlePurchase : singlePurchases) {
							put(singlePurchase.editionGuid, new PS_SubscriptionPurchase());
							Log.d(TAG, "Putting " + singlePurchase.editionGuid);
							
						}
						// Skipped when isDestroyed is set, so no callback reaches the listener
						// after the manager is marked destroyed.
						if (!isDestroyed) subscriptionsVerifiedListener.onSubscriptionsVerified();
					}

					@Override
					public void onFail() {
						if (!isDestroyed) subscriptionsVerifiedListener.onSubscriptionsVerified();
					}
				});
	}

}
