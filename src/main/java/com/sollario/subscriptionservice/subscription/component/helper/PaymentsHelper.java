/*
 * Wraps a PS_SubscriptionManager to set up billing on Google or Amazon devices, resolve the
 * current account id, run single-item and subscription purchases, and answer access checks.
 * initializePayments builds the manager; its billing-ready callback copies purchasesURL into the
 * login manager, then verifies existing purchases before notifying the PaymentsListener. Each
 * purchase registers an anonymous listener in mPurchaseListeners together with its arguments, and
 * on success adds the purchased id to the recordedpayments string set in the currentUser
 * SharedPreferences. The item-revoked listener removes ids from that same set, and the access
 * checks compare it against the SKUs configured in mProductsUnlock.
 */
package com.sollario.subscriptionservice.subscription.component.helper;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.example.android.trivialdrivesample.util.Base64;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.ServiceConsts;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_ProductsUnlock;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.payments.Infinity_LoginManager;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.payments.PublicKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PaymentsHelper {

	/**
	 * Assigned synchronously by initilizeSubscriptionManager and null until initializePayments
	 * runs. The five-argument single purchase and doSubscriptionPurchase fail immediately while it
	 * is null.
	 */
	public PS_SubscriptionManager mSubscriptionManager;
	/**
	 * Product configuration read by getProductSku, isItemLocked and isAccessAllowed; while it is
	 * null they return "", false and false.
	 */
	public AppConfig_ProductsUnlock mProductsUnlock;
	protected Application mApplication;
	public String mBillingNotSupported;
	public String mBillingNotSupportedForGoogle;
	public String mSelectPrimaryGoogleAccount;
	
	/**
	 * Pending purchases, keyed by the anonymous PS_Misc.PurchaseListener instance. The key
	 * compares by identity because those classes do not override equals. Each value is a packet
	 * {id, position or guid, caller callback}, which the handler looks up through this and removes
	 * once it has reported.
	 */
	public HashMap<Object,Object[]> mPurchaseListeners;

	/**
	 * Copied into the login manager's infinityURL when billing becomes ready, so it must be set
	 * before that callback fires.
	 */
	public String purchasesURL;
	/**
	 * Set by setupAccountId or by picking an account in the dialog, and refilled from preferences
	 * by getUncodedAcountId when it is empty or DEFAULT_USER.
	 */
	public String accountId;

	/**
	 * Set false when the manager reports billing unsupported and back to true when billing becomes
	 * ready.
	 */
	public boolean mBillingSupported = true;

	protected String PACKAGE_NAME; 
	/**
	 * Sentinel account used on Google devices; getAccountId treats it as no account and returns
	 * null.
	 */
	public final static String DEFAULT_USER = "GOOGLE_PLAY_DEFAULT_USER";
	/**
	 * Static and recomputed by every constructor, so all instances share the result of the most
	 * recent manufacturer check.
	 */
	public static boolean isGoogle = false;
	public static final String COMPLETEPRODUCTSLIST = "googlecompleteproductslist";
	public final static String UNIVERSAL_SUB = "00000000-0000-0000-0000-000000000000";

	public PaymentsHelper(Application _application) {
		try {
			this.mApplication = _application;
			this.mPurchaseListeners = new HashMap<>();
			this.mBillingNotSupported = mApplication.getString(R.string.str_failed_to_initialize);
			this.mBillingNotSupportedForGoogle = mApplication.getString(R.string.str_failed_to_initialize_google);

			/*GooglePlayServices Section*/
			this.mSelectPrimaryGoogleAccount = mApplication.getString(R.string.play_services_selectPrimary);
			
			// A device counts as Google unless its manufacturer is "amazon" (compared
			// case-insensitively). This runs last, so if a resource lookup above throws, isGoogle
			// keeps its previous value.
			isGoogle = !"amazon".equalsIgnoreCase(Build.MANUFACTURER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a new manager for the detected platform and returns it at once. Billing readiness and
	 * purchase verification arrive later through paymentsListener, so the returned manager may not
	 * be ready yet.
	 */
	public PS_SubscriptionManager initializePayments(final Activity ctx, final Listeners.PaymentsListener paymentsListener) {

		try {
			// Platform: 0 = Google, 1 = Amazon
			int subOS;
			if (isGoogle) {
				subOS = 0;
			} else {
				subOS = 1;
			}
			
			// Shuts the old instance down before the field is overwritten and its reference lost.
			if (this.mSubscriptionManager != null) {
				mSubscriptionManager.destroy();
			}

			// Read from resources and passed unchanged to the manager's constructor.
			boolean skipLegacy = mApplication.getResources().getBoolean(R.bool.ps_skip_legacy);
			initilizeSubscriptionManager(ctx, subOS, skipLegacy, new PS_Misc.BillingReadyListener() {
				@Override
				public void onBillingReady(String user_id) {
					try {
						mBillingSupported = true;
						// The cast relies on the manager having created its login manager from the
						// Infinity_LoginManager class given at construction. If this cast or any
						// later step throws, the catch still reports paymentsReady.
						Infinity_LoginManager loginManager = (Infinity_LoginManager) (mSubscriptionManager.getLoginManager());
						loginManager.infinityURL = purchasesURL;

						// With a null listener, verification is skipped entirely, not just the
						// notification.
						if (paymentsListener != null) {
							initializePaymentItemVerification(paymentsListener);
						}
					} catch (Exception ex) {
						paymentsListener.paymentsReady();
						ex.printStackTrace();
					}
				}

				@Override
				public void onBillingNotSupported(int mPlatform) {
					try {
						mBillingSupported = false;
						String message = mBillingNotSupported;
						// Platform 0 is Google, matching subOS above, so only Google devices get
						// the Google-specific text appended to the generic message.
						if (mPlatform == 0) {
							message += mBillingNotSupportedForGoogle;
						}
						Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();

						if (paymentsListener != null) {
							paymentsListener.paymentsFailed();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns the field that initilizeSubscriptionManager has already assigned synchronously.
		return this.mSubscriptionManager;
	}

	/**
	 * Records the package name in PACKAGE_NAME as a side effect. The key comes from getPublicKey,
	 * so a subclass override changes which key the manager receives.
	 */
	protected void initilizeSubscriptionManager(final Activity ctx, final int subOS, final boolean skipLegacy, final PS_Misc.BillingReadyListener billingReadyListener) {
		try {
			PACKAGE_NAME = mApplication.getPackageName();
			this.mSubscriptionManager = new PS_SubscriptionManager(ctx, subOS, PACKAGE_NAME,skipLegacy, Infinity_LoginManager.class, billingReadyListener, getPublicKey(), mItemRevokedListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Shares the recordedpayments set with the purchase handlers and access checks. It writes only
     * when the revoked SKU is present, storing a fresh HashSet copy rather than the instance
     * returned by getStringSet.
     */
    private PS_Misc.ItemRevokedListener mItemRevokedListener = new PS_Misc.ItemRevokedListener() {
        /**
         * Called by PS_SubscriptionManager when an item has been
         * revoked and will no longer be accessible by the user.
         *
         * Removes the item from the recorded payments in SharedPreferences.
         */
        @Override
        public void onItemRevoked(String product_sku) {
            SharedPreferences sharedPrefs = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
            Set<String> tempSet = sharedPrefs.getStringSet(ServiceConsts.Payments.RECORDEDPAYMENTS, null);

            // When the set is absent or lacks the SKU, preferences are left untouched.
            if (tempSet != null && tempSet.contains(product_sku)) {
                tempSet.remove(product_sku);
                Set<String> tempSet2 = new HashSet<>(tempSet);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.remove(ServiceConsts.Payments.RECORDEDPAYMENTS);
                editor.putStringSet(ServiceConsts.Payments.RECORDEDPAYMENTS, tempSet2);
                // commit writes synchronously, so later access checks already see the SKU removed.
                editor.commit();
            }
        }
    };

	/* ***PURCHASE VERIFICATION*** */
	/*
	 * PS_SubscriptionManager: verify existing purchases and report the
	 * result to the listener.
	 */
	protected void initializePaymentItemVerification(final Listeners.PaymentsListener paymentsListener) {
		try {
			if (mSubscriptionManager != null) {
				mSubscriptionManager.initialize(new PS_Misc.SubscriptionsVerifiedListener() {
					@Override
					public void onSubscriptionsVerified() {
						try {
							if (paymentsListener != null){
								paymentsListener.paymentsReady();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override
					public void onSubcriptionsFailed(int reason) {
						if (paymentsListener != null){
							paymentsListener.paymentsFailed();
						}
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A subclass can override this to supply a different key; this base version returns the
	 * PublicKey constant.
	 */
	protected String getPublicKey(){
		return PublicKey.GOOGLE_PUBLIC_KEY;
	}


	/**
	 * On Google devices this completes synchronously with DEFAULT_USER. On other devices the id
	 * arrives later from the Amazon in-app purchasing user-data response.
	 */
	public void setupAccountId(Context context, final Listeners.AccountListener accountListener) {

		try{
			if(!isGoogle){
				// The listener must be registered before getUserData is called so the response
				// reaches it.
				PurchasingService.registerListener(context, new PurchasingListener() {
					@Override
					public void onUserDataResponse(final UserDataResponse userDataResponse) {
						try {
							// A non-successful status is ignored, so accountListener is never
							// called in that case.
							if(userDataResponse.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL){
								String userId = userDataResponse.getUserData().getUserId();
								accountId = userId;
								accountListener.accountIdFound();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					//@formatter:off
					@Override
					public void onProductDataResponse(ProductDataResponse productDataResponse) { }
					@Override
					public void onPurchaseResponse(PurchaseResponse purchaseResponse) { }
					@Override
					public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) { }
					//@formatter:on
				});

				PurchasingService.getUserData();
			}else {
				accountId = DEFAULT_USER;
				accountListener.accountIdFound();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/* ***ACCOUNT SELECTION*** */
	/*
	 * PS_SubscriptionManager: Store purchases under the currently logged in
	 * user
	 */
	protected Dialog showAccountDialog(final Context context, final Account[] accounts, final Listeners.AccountListener accountListener) {
		Dialog result = null;
		try {
			// Prepare account list for Dialog:
			List<String> listItems = new ArrayList<String>();
			for (Account account : accounts) {
				listItems.add(account.name);
			}

			// This same array backs the adapter, so a clicked position indexes straight into it.
			final CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View accountSelectionView = inflater.inflate(R.layout.dialog_account_selection, null, false);
			TextView title = (TextView) accountSelectionView.findViewById(R.id.accountSelection_title);
			title.setText(mSelectPrimaryGoogleAccount);

			ListView accountList = (ListView) accountSelectionView.findViewById(R.id.accountSelection_list);
			accountList.setAdapter(new ArrayAdapter<CharSequence>(context, R.layout.listitem_account, charSequenceItems));
			builder.setView(accountSelectionView);
			final Dialog dialog = builder.create();
			result = dialog;

			accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					try {

						String user = (String) charSequenceItems[position];
						accountId = user;
						// The choice is saved before the listener is notified, so the listener can
						// already read it back through getUncodedAcountId.
						saveUser(user);
						accountListener.accountIdFound();
						dialog.dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Writes under key "currentUser" in the "currentUser" preferences file, which is where
	 * getUncodedAcountId reads it back.
	 */
	protected void saveUser(String user) {
		try {

			SharedPreferences sharedPrefs = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("currentUser", user);
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null for an empty id or DEFAULT_USER (case-insensitive). Otherwise it Base64-encodes
	 * the id's bytes in the platform default charset and strips every '=', so an encoding such as
	 * "YWI=" becomes "YWI".
	 */
	public String getAccountId(){
		try{
			if(!TextUtils.isEmpty(accountId) && !DEFAULT_USER.equalsIgnoreCase(accountId)){
				return Base64.encode(accountId.getBytes()).replace("=", "");
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Falls back to the saved user and stores the result back into accountId. For example, with
	 * accountId null and "u1" saved, the field becomes "u1" and "u1" is returned; with nothing
	 * saved, DEFAULT_USER is returned. A saved empty string also yields DEFAULT_USER.
	 */
	public String getUncodedAcountId(){
		try{
			if(TextUtils.isEmpty(accountId)|| DEFAULT_USER.equalsIgnoreCase(accountId)){
				SharedPreferences sharedPrefs = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);	
				accountId = sharedPrefs.getString("currentUser", DEFAULT_USER);
			}
			if(!TextUtils.isEmpty(accountId)){				
				return accountId;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		
		return DEFAULT_USER;
	}

	/* ***Do Purchase*** */
	/*
	 * PS_SubscriptionManager: Purchase an individual story
	 */
	public void doSinglePurchase(final Activity activity, final String editionGuid,final int position, final Listeners.Listener_PaymentResponse listener) {

		try {

			PS_Misc.PurchaseListener purchaseListener = new PS_Misc.PurchaseListener() {
				@Override
				public void onPurchaseSuccess() {

					try {
						// Here this is the anonymous listener itself, the same object used as the
						// map key when the purchase was registered.
						Object[] packet = mPurchaseListeners.get(this);
						if(packet != null){
							String editionGuid = (String) packet[0];
							int position = (int) packet[1];
							Listeners.Listener_PaymentResponse listener = (Listeners.Listener_PaymentResponse) packet[2];

							// A null guid skips recording and reports failure instead.
							if (editionGuid != null) {
								SharedPreferences sharedPrefs = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
								Set<String> tempSet = sharedPrefs.getStringSet(ServiceConsts.Payments.RECORDEDPAYMENTS, null);
								// The ids are collected into a list and then into a HashSet, so a
								// repeat purchase is stored once. For example, saved {A} plus A
								// stays {A}, while plus B gives {A, B}.
								ArrayList<String> savedSku = new ArrayList<String>();
								if (tempSet != null) {
									/*StringSets return old objects so this is to copy over to a newly allocated object*/
									for (String str : tempSet) {
										savedSku.add(str);
									}
								}

								savedSku.add(editionGuid);

								Set<String> tempSet2 = new HashSet<String>(savedSku);
								SharedPreferences.Editor editor = sharedPrefs.edit();
								editor.remove(ServiceConsts.Payments.RECORDEDPAYMENTS);
								editor.putStringSet(ServiceConsts.Payments.RECORDEDPAYMENTS, tempSet2);
								editor.commit();
								
								if (listener!=null){
									listener.onSuccess(editionGuid, position);
								}
							}else{
								if (listener!=null){
									listener.onFailure();
								}
							}
							
							// The entry is removed only when a packet was found.
							mPurchaseListeners.remove(this);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}

				@Override
				public void onPurchaseFail() {
					try {
						Object[] packet = mPurchaseListeners.get(this);
						if(packet != null){
							Listeners.Listener_PaymentResponse listener = (Listeners.Listener_PaymentResponse) packet[2];
							if (listener != null) {
								listener.onFailure();
							}
						}
						mPurchaseListeners.remove(this);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			
			// The handlers' casts depend on this packet order {guid, boxed position, listener}.
			// Registering before the request means a callback fired during requestSinglePurchase
			// still finds its entry.
			final Object[] packet = {editionGuid,position,listener};
			mPurchaseListeners.put(purchaseListener,packet);
			String purchaseId = "";
			// Passes an empty purchaseId in the second argument and editionGuid in the third.
			mSubscriptionManager.requestSinglePurchase(activity, purchaseId, editionGuid, purchaseListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/* ***Do Purchase*** */
	/*
	 * PS_SubscriptionManager: Purchase an individual story
	 */
	public void doSinglePurchase(final Activity activity, final String itemId, final int position, final boolean isConsumeable, final Listeners.Listener_PaymentResponse listener) {

		try {

			PS_Misc.PurchaseListener purchaseListener = new PS_Misc.PurchaseListener() {
				@Override
				public void onPurchaseSuccess() {

					try {
						Object[] packet = mPurchaseListeners.get(this);
						if(packet != null){
							String itemId = (String) packet[0];
							int position = (int) packet[1];
							Listeners.Listener_PaymentResponse listener = (Listeners.Listener_PaymentResponse) packet[2];

							if (itemId != null) {
								SharedPreferences sharedPrefs = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
								Set<String> tempSet = sharedPrefs.getStringSet(ServiceConsts.Payments.RECORDEDPAYMENTS, null);
								ArrayList<String> savedSku = new ArrayList<String>();
								if (tempSet != null) {
									/*StringSets return old objects so this is to copy over to a newly allocated object*/
									for (String str : tempSet) {
										savedSku.add(str);
									}
								}

								savedSku.add(itemId);

								Set<String> tempSet2 = new HashSet<String>(savedSku);
								SharedPreferences.Editor editor = sharedPrefs.edit();
								editor.remove(ServiceConsts.Payments.RECORDEDPAYMENTS);
								editor.putStringSet(ServiceConsts.Payments.RECORDEDPAYMENTS, tempSet2);
								editor.commit();

								if (listener!=null){
									listener.onSuccess(itemId, position);
								}
							}else{
								if (listener!=null){
									listener.onFailure();
								}
							}

							mPurchaseListeners.remove(this);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}

				@Override
				public void onPurchaseFail() {
					try {
						Object[] packet = mPurchaseListeners.get(this);
						if(packet != null){
							Listeners.Listener_PaymentResponse listener = (Listeners.Listener_PaymentResponse) packet[2];
							if (listener != null) {
								listener.onFailure();
							}
						}
						mPurchaseListeners.remove(this);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			final Object[] packet = {itemId,position,listener};
			mPurchaseListeners.put(purchaseListener,packet);

			// Reports failure at once and drops the entry. A null listener throws here, and the
			// exception is caught and printed.
			if(mSubscriptionManager == null){
				listener.onFailure();
				mPurchaseListeners.remove(purchaseListener);
			}else {
				// Hands the consumable flag for itemId to the manager before the purchase request
				// begins.
				mSubscriptionManager.checkIfConsumeable(isConsumeable, itemId);
				String placeholder = "";
				// Argument order is the reverse of the edition overload: itemId goes second and an
				// empty string third.
				mSubscriptionManager.requestSinglePurchase(activity, itemId, placeholder, purchaseListener);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/* ***Do Purchase*** */
	/*
	 * PS_SubscriptionManager: Purchase a subscription
	 */
	public void doSubscriptionPurchase(final Activity activity, final String product_id, final String guid, final PS_Misc.PurchaseListener listener) {

		try {
			final PS_Misc.PurchaseListener purchaseListener = new PS_Misc.PurchaseListener() {
				@Override
				public void onPurchaseSuccess() {

					try {
						Object[] packet = mPurchaseListeners.get(this);
						if(packet != null){
							String product_id = (String) packet[0];
							PS_Misc.PurchaseListener listener = (PS_Misc.PurchaseListener) packet[2];

							if (product_id != null) {
								SharedPreferences sharedPrefs = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
								Set<String> tempSet = sharedPrefs.getStringSet(ServiceConsts.Payments.RECORDEDPAYMENTS, null);
								ArrayList<String> savedSku = new ArrayList<String>();
								if (tempSet != null) {
									/*StringSets return old objects so this is to copy over to a newly allocated object*/
									for (String str : tempSet) {
										savedSku.add(str);
									}
								}

								savedSku.add(product_id);

								Set<String> tempSet2 = new HashSet<String>(savedSku);
								SharedPreferences.Editor editor = sharedPrefs.edit();
								editor.remove(ServiceConsts.Payments.RECORDEDPAYMENTS);
								editor.putStringSet(ServiceConsts.Payments.RECORDEDPAYMENTS, tempSet2);
								editor.commit();

								if (listener!=null){
									listener.onPurchaseSuccess();
								}
							}else{
								if (listener!=null){
									listener.onPurchaseFail();
								}
							}

							mPurchaseListeners.remove(this);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}

				@Override
				public void onPurchaseFail() {
					try {
						Object[] packet = mPurchaseListeners.get(this);
						if(packet != null){
							PS_Misc.PurchaseListener listener = (PS_Misc.PurchaseListener) packet[2];
							if (listener != null) {
								listener.onPurchaseFail();
							}
						}
						mPurchaseListeners.remove(this);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			// Slot 1 holds guid here instead of a position; the handlers read only slots 0 and 2.
			final Object[] packet = {product_id,guid,listener};
			mPurchaseListeners.put(purchaseListener,packet);
			if(mSubscriptionManager == null){
				listener.onPurchaseFail();
				mPurchaseListeners.remove(purchaseListener);
			}else{
				// The guid is passed to the manager alongside product_id.
				mSubscriptionManager.requestSubscriptionPurchase(activity, product_id, guid, purchaseListener);
			}
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the SKU of the first non-subscription product configured for itemGuid, or "" if
	 * there is none. For example, products [subscription S1, single P1, single P2] give P1.
	 */
	public String getProductSku(String itemGuid){
		String productSky = "";
		try{
			if(mProductsUnlock != null && mProductsUnlock.mEditionProductList != null && mProductsUnlock.mEditionProductList.size()>0&& mProductsUnlock.mEditionProductList.containsKey(itemGuid)){
				ArrayList<ProductUnlock> itemAL = mProductsUnlock.mEditionProductList.get(itemGuid);
				if(itemAL != null && itemAL.size() > 0){
					for (ProductUnlock product: itemAL
						 ) {
						if (!product.isSubscription){
							productSky = product.productSku;
							break;
						}
					}
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return productSky;
	}

	/**
	 * True only if some product's SKU is in recordedpayments. For example, SKUs {A, B} against
	 * saved {B, C} give true, and against {C} give false; no saved set gives false. An exception
	 * keeps the starting value of true.
	 */
	protected boolean allowSpecificAccess(ArrayList<ProductUnlock> productAL){
		boolean isAllowed = true;
		try{

			SharedPreferences sharedPrefs = mApplication.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
			Set<String> tempSet = sharedPrefs.getStringSet(ServiceConsts.Payments.RECORDEDPAYMENTS, null);

			if (tempSet != null) {
				boolean matchFound = false;
				for (ProductUnlock itemProduct: productAL
						) {
					for (String temppy: tempSet
							) {
						if(itemProduct.productSku.equals(temppy)){
							matchFound = true;
						}
					}
				}
				if(!matchFound)
					isAllowed = false;
			}else{
				isAllowed = false;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return isAllowed;
	}
	
	/**
	 * Locked means the guid has configured products, whatever has been purchased; isAccessAllowed
	 * decides whether access is granted.
	 */
	public boolean isItemLocked(String itemGuid){
		boolean islocked = false;
		try{
			if(mProductsUnlock != null && mProductsUnlock.mEditionProductList !=null && mProductsUnlock.mEditionProductList.size()>0 && mProductsUnlock.mEditionProductList.containsKey(itemGuid)){
				islocked = true;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return islocked;
	}
	
	/**
	 * Free editions are allowed first. Editions with configured products are allowed only through
	 * allowSpecificAccess. An edition absent from both lists, or a null mProductsUnlock, gives
	 * false.
	 */
	public boolean isAccessAllowed(String editionGuid) {
		boolean isAccessAllowed = false;
		try{
			if(mProductsUnlock != null){
				//Check if edition is free
				if(mProductsUnlock.mFreeEditions != null && mProductsUnlock.mFreeEditions.size() > 0 && mProductsUnlock.mFreeEditions.contains(editionGuid)){
					isAccessAllowed = true;
				}else{
					//Check if edition is paid, or paid based on article
					if(mProductsUnlock.mEditionProductList != null && mProductsUnlock.mEditionProductList.size()>0 && mProductsUnlock.mEditionProductList.containsKey(editionGuid)){

						ArrayList<ProductUnlock> editionAL = mProductsUnlock.mEditionProductList.get(editionGuid);
						isAccessAllowed = allowSpecificAccess(editionAL);
					}
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return isAccessAllowed;
	}

	/**
	 * Defaults to true and becomes false only when a manager exists, both guids are non-null and
	 * requestPermission denies. publicationGuid is passed as both arguments, so editionGuid serves
	 * only in the null check.
	 */
	public boolean isAccessAllowed(String publicationGuid, String editionGuid){
		boolean allowed = true;
		try{
			if(mSubscriptionManager != null && publicationGuid != null && editionGuid != null){

				if(!mSubscriptionManager.requestPermission(publicationGuid,publicationGuid)){
					allowed = false;
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return allowed;
	}

}
