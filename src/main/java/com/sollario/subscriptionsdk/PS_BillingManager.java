package com.sollario.subscriptionsdk;

import android.app.Activity;

import com.example.android.trivialdrivesample.util.IabHelper;

/**
 * The store a PS_SubscriptionManager buys and restores through (Google Play or Amazon). A
 * subclass calls onProductsReady() once the store has answered; the listener given to
 * requestProductVerify is fired then, or at once when the store is already ready.
 */
public abstract class PS_BillingManager {

	protected Activity mContext;
	protected String mCurrentUser;
	protected PS_Misc.BillingReadyListener mBillingReadyListener;
	protected PS_Misc.ItemPurchaseListener mItemPurchaseListener;

	private PS_Misc.ReadyListener mReadyListener;
	private boolean mProductsReady = false;

	public PS_BillingManager(Activity context, PS_Misc.BillingReadyListener billingReadyListener, PS_Misc.ItemPurchaseListener itemPurchaseListener) {
		mContext = context;
		mBillingReadyListener = billingReadyListener;
		mItemPurchaseListener = itemPurchaseListener;
	}

	public String getCurrentUser() {
		return mCurrentUser;
	}

	/**
	 * Only one waiting listener is kept: a second call before the store is ready replaces the
	 * first, which then never fires.
	 */
	public void requestProductVerify(PS_Misc.ReadyListener readyListener) {
		if (mProductsReady) {
			readyListener.onReady();
		} else {
			mReadyListener = readyListener;
		}
	}

	protected void onProductsReady() {
		mProductsReady = true;
		if (mReadyListener != null) {
			// Cleared before the call so the listener fires only once, even if onProductsReady
			// runs again.
			PS_Misc.ReadyListener listener = mReadyListener;
			mReadyListener = null;
			listener.onReady();
		}
	}

	/**
	 * Drops a waiting listener so it never fires after teardown; mProductsReady is left as it is.
	 */
	public void destroy() {
		mReadyListener = null;
	}

	public abstract void restoreTransactions(PS_Misc.TransactionRestoreListener transactionRestoreListener);

	public abstract void onTransactionsRestored();

	public abstract void requestSubscriptionPurchase(Activity context, String subID, String pubGUID);

	public abstract void requestEditionPurchase(Activity context, String skuID, String pubGUID);

	public abstract IabHelper getGooglePurchaseHelper();
}
