package com.sollario.subscriptionservice.subscription.service.thirdparty.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.util.ArrayList;

/**
 * Subscription service backed by the Google payments helper
 */
public class GoogleService extends SubscriptionService {
	
	//Class references 
	protected PaymentsHelper mPaymentsHelper;
	/**
	 * Notified via ready() on both payments success and failure, so ready() signals that setup is
	 * complete, not that it succeeded.
	 */
	public Listeners.Listener_GoogleService mGoogleListener;
	
	//Shared preferences files
	public static final String FILE_USER = "currentUser";
	
	//Memory storage
	public boolean hasAppSubscriptions = false; 
	public boolean hasReaderSubscriptions = false;
	public boolean hasSinglePurchase = false;
	
	/**
	 * The three flags are worked out once, here, from the helper's product lists. Later changes to
	 * those lists do not update them. A null paymentsHelper throws, and the exception is caught,
	 * leaving all three flags false.
	 */
	public GoogleService(Context context, AppConfig_SubscriptionModule config, PaymentsHelper paymentsHelper) {
		super(context, config, null);
		
		try{
			mPaymentsHelper = paymentsHelper;
			
			if(mPaymentsHelper.mProductsUnlock != null){
				///////////////////////
				//App Products
				if(mPaymentsHelper.mProductsUnlock.mApp != null && mPaymentsHelper.mProductsUnlock.mApp.size() > 0){
					for(ProductUnlock product : mPaymentsHelper.mProductsUnlock.mApp){
						// A single subscription product is enough to set the flag, so the loop
						// stops at the first one.
						if(product.isSubscription){
							hasAppSubscriptions = true;
							break;
						}
					}
				}
				
				///////////////////////
				//Reader Products
				if(mPaymentsHelper.mProductsUnlock.mReader != null && mPaymentsHelper.mProductsUnlock.mReader.size() > 0){
					for(ProductUnlock product : mPaymentsHelper.mProductsUnlock.mReader){
						if(product.isSubscription){
							hasReaderSubscriptions = true;
							break;
						}
					}
				}
				
				///////////////////////
				//Single Purchase
				if(mPaymentsHelper.mProductsUnlock.mEditionProductList != null && mPaymentsHelper.mProductsUnlock.mEditionProductList.size() > 0){
					hasSinglePurchase = true;
				}
			}		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void login(Listeners.Listener_SubscriptionLogin loginListener) {
		try{
			login(mUser, mPassword, loginListener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * This service never accepts username/password login. Only the listener, if present, is told
	 * of the failure.
	 */
	@Override
	public void login(String userName, String password, Listeners.Listener_SubscriptionLogin loginListener, String... params) {
		/*
		 * Username/password login is not supported, always reports failure
		 */
		
		if(loginListener != null){
			try{
				loginListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void parseResponse(SubscriptionResponse result) {
		// not used
	}

	@Override
	public void loadUserCredentials() {
		try{
			/*
			 * Reports success; login state is set once payments are ready
			 */
			if(mExternalListener != null){
				// Nothing is read from storage here. isLoggedIn is set later, by paymentsReady or
				// savePaymentsSuccess.
				mExternalListener.successful();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void saveUserCredentials() {
		// not used
	}

	@Override
	public ArrayList<String> getCustomCookies() {
		return null;
	}
	
	@Override
	public void logout() {
		super.logout();
		
		try{
			// The base logout runs first. Then the "currentUser" preference file is wiped
			// synchronously with commit, so the clear has finished before isLoggedIn is reset.
			SharedPreferences currentUserSettings = mContext.getSharedPreferences(FILE_USER, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = currentUserSettings.edit();
			editor.clear();
			editor.commit();
			isLoggedIn = false;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Save out if the payment callback was successful
	 * @param loggedIn
	 */
	public void savePaymentsSuccess(boolean loggedIn){
		try{
			isLoggedIn = loggedIn;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the payments helper this may setup the account id, if not already found
	 * from previously storing 
	 * @param activity - Payment calls need an activity reference
	 */
	public void initialisePayments(Activity activity) {
		try{
			startPayments(activity);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the payments helper this may setup the account id, if not already found
	 * from previously storing 
	 * @param activity - Payment calls need an activity reference
	 */
	public void startPayments(final Activity activity) {
		try{
			//Get account id first
			if(TextUtils.isEmpty(mPaymentsHelper.getAccountId())){
				mPaymentsHelper.setupAccountId(activity, new Listeners.AccountListener() {
					@Override
					public void accountIdFound() {
						try{
							if(mPaymentsHelper != null){
								loadSubscriptionsManager(activity);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}else{
				//Account id exists, we just need to initialize the helper
				loadSubscriptionsManager(activity);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the payments subscriptionManager - Will enable subscription checking
	 * @param activity
	 */
	protected void loadSubscriptionsManager(final Activity activity) {
		try{
			mPaymentsHelper.initializePayments(activity, new Listeners.PaymentsListener() {
				@Override
				public void paymentsReady() {
					try{
						//Flag user as logged in when the subscription manager holds this key
						if(mPaymentsHelper != null 
						&& mPaymentsHelper.mSubscriptionManager != null
						&& mPaymentsHelper.mSubscriptionManager.getSubsManager() != null
						&& mPaymentsHelper.mSubscriptionManager.getSubsManager().containsKey("00000000-0000-0000-0000-000000000000")){
							isLoggedIn = true;
						}
						
						//Notify
						if(mGoogleListener != null){
							mGoogleListener.ready();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void paymentsFailed() {
					try{
						//Notify
						if(mGoogleListener != null){
							mGoogleListener.ready();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public ArrayList<ProductUnlock> getInAppPurchases(){
		// Returns null rather than an empty list when there are no app products.
		ArrayList<ProductUnlock> items = null;

		try{
			if(mPaymentsHelper.mProductsUnlock != null
			&& mPaymentsHelper.mProductsUnlock.mApp != null
			&& mPaymentsHelper.mProductsUnlock.mApp.size() > 0){
				items = mPaymentsHelper.mProductsUnlock.mApp;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return items;
	}

	@Override
	public boolean hasLocks(String itemGuid) {		
		try{
			if(mPaymentsHelper != null){
				// When a helper exists, its answer replaces the base class check entirely. The
				// base class is consulted only without a helper, or when the helper throws.
				return mPaymentsHelper.isItemLocked(itemGuid);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return super.hasLocks(itemGuid);
	}

	@Override
	public void checkSinglePurchaseOption(final Activity activity, final String itemGuid, final Listeners.Listener_PaymentResponse response) {
		try{
			//Check if we can dismiss lock as already unlocked via this item SKU
			boolean purchased = mPaymentsHelper.isAccessAllowed(itemGuid);
			if(purchased){
				if(response != null){
					// An item that is already purchased reports success with position -1 and
					// starts no purchase.
					response.onSuccess(itemGuid, -1);
				}
			}else{	
				String sku = mPaymentsHelper.getProductSku(itemGuid); 
				mPaymentsHelper.doSinglePurchase(activity, sku, -1, false, new Listeners.Listener_PaymentResponse() {
					@Override
					public void onSuccess(Object purchaseId, int position) {
						try{
							if(response != null){
								// The helper's position is dropped and -1 is always passed on.
								response.onSuccess(purchaseId, -1);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {
						try{
							if(response != null){
								response.onFailure();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public SubscriptionUser getUser() {
		//Unsupported 
		return null;
	}

	@Override
	public void verifyLogin() {
		throw new UnsupportedOperationException("Not implemented!");
	}
}
