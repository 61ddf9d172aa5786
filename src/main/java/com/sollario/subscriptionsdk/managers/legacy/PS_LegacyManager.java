package com.sollario.subscriptionsdk.managers.legacy;

import android.app.Activity;

import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.api.API_Helper;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Subscriptions bought before in-app billing, looked up on the purchases API by bundle and
 * device. Keyed by lower-case publication guid, as PS_SubscriptionManager.requestPermission
 * looks them up.
 */
public class PS_LegacyManager extends LinkedHashMap<String, PS_SubscriptionPurchase> {

	private static final long serialVersionUID = 1L;

	protected Activity mContext;
	protected String mBundleId;
	protected boolean isDestroyed = false;

	public PS_LegacyManager(Activity context, String bundleId) {
		mContext = context;
		mBundleId = bundleId;
	}

	public void doLegacyCheck(final PS_Misc.SubscriptionsVerifiedListener listener) {
		API_Helper.checkLegacySubscription(mBundleId, mContext, new API_Helper.VerifySubscriptionListener() {
			@Override
			public void onVerified(PS_SubscriptionPurchase verifiedSubscription) {
				// An answer arriving after destroy() is dropped, and the listener is not told.
				if (isDestroyed) {
					return;
				}
				if (verifiedSubscription != null) {
					// Lower-cased with a fixed locale so the key does not depend on the case the
					// API sends or on the device locale.
					put(verifiedSubscription.publication_guid.toLowerCase(Locale.ENGLISH), verifiedSubscription);
				}
				// Called even when no subscription came back; the map then holds no legacy
				// purchase.
				listener.onSubscriptionsVerified();
			}
		});
	}

	public void destroy() {
		isDestroyed = true;
		mContext = null;
	}
}
