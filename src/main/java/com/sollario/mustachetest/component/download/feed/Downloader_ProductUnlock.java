/*
 * Downloads the product-unlock configuration feed and turns it into an AppConfig_ProductsUnlock
 * for a Listener_ProductUnlock. setFeedUrl builds the address from string resources. parseResult
 * walks each top-level key of the JSON object and splits that key's array into free-edition ids
 * and ProductUnlock SKUs. Lists under the "App" and "Reader" keys fill the two subscription slots,
 * and any other key becomes an edition entry stored under its own name.
 */
package com.sollario.mustachetest.component.download.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.readersdkv3.core.IndexedHashMap;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_ProductsUnlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Downloader_ProductUnlock extends Downloader_Feed {

	@Override
	protected void setFeedUrl() {
		try {
			// Kindle builds read a separate URL resource, and both forms then get the same
			// placeholder substitution.
			if (UpdatedStaticUtils.isKindle()) {
				mFeedUrl = context.getString(R.string.urls_configproducts_kindle);
			} else {
				mFeedUrl = context.getString(R.string.urls_configproducts);
			}
			// Fills {APP_ID} and {PLATFORM_ID} from configuration resources. A failure here is
			// only logged, leaving mFeedUrl at whatever was assigned before it.
			mFeedUrl = mFeedUrl.replace("{APP_ID}", context.getString(R.string.config_applicationId)).replace("{PLATFORM_ID}", context.getString(R.string.config_platformId));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void parseResult(String result) {
		try {
			// An empty or null result returns without calling the listener. Malformed JSON is
			// caught below, also without a callback.
			if (!TextUtils.isEmpty(result)) {
				JSONObject rootJson = new JSONObject(result);
				if (rootJson != null) {
					boolean isEmpty = true;
					AppConfig_ProductsUnlock productsUnlock = new AppConfig_ProductsUnlock();
					Iterator<String> keys = rootJson.keys();
					while(keys.hasNext()) {
						String specificKey = keys.next();
						ArrayList<ProductUnlock> arrayList = new ArrayList<ProductUnlock>();
						ArrayList<String> freeEditions = new ArrayList<String>();
						JSONArray akeyJSON = rootJson.optJSONArray(specificKey);
						if (akeyJSON != null) {
							int listL1 = akeyJSON.length();
							for (int i = 0; i < listL1; i++) {
								String item = akeyJSON.optString(i);
								if (!TextUtils.isEmpty(item)) {
									// UUID entries are free editions, anything else is a product SKU
									try {
										// The exception alone decides the branch. Any item
										// UUID.fromString accepts goes to freeEditions, and
										// anything else becomes a product. For key "Reader"
										// holding ["sku.monthly", a UUID], the SKU becomes a
										// subscription product and the UUID is held only until the
										// FreeEditions check below.
										UUID.fromString(item);
										freeEditions.add(item);
									} catch (IllegalArgumentException e) {
										ProductUnlock product = new ProductUnlock();
										product.productSku = item;
										// Products under any other key, such as an edition name,
										// are flagged as non-subscriptions.
										product.isSubscription = specificKey.equalsIgnoreCase("App") || specificKey.equalsIgnoreCase("Reader");
										arrayList.add(product);
									}
								}
							}
							if (arrayList.size() > 0) {
								if (specificKey.equalsIgnoreCase("App")) {
									productsUnlock.mApp = arrayList;
									isEmpty = false;
								} else if (specificKey.equalsIgnoreCase("Reader")) {
									productsUnlock.mReader = arrayList;
									isEmpty = false;
								} else {
									if (productsUnlock.mEditionProductList == null) {
										productsUnlock.mEditionProductList = new IndexedHashMap<String, ArrayList<ProductUnlock>>();
									}
									productsUnlock.mEditionProductList.put(specificKey, arrayList);
									isEmpty = false;
								}
							}
							// UUIDs are kept only under the "FreeEditions" key and are dropped
							// under any other key. Free editions alone do not clear isEmpty.
							if (freeEditions.size() > 0 && specificKey.equalsIgnoreCase("FreeEditions")) {
								productsUnlock.mFreeEditions = freeEditions;
							}
						}
					}
					// A feed that yields no product list, even one with free editions, is reported
					// to the listener as a null config.
					if (isEmpty) {
						productsUnlock = null;
					}
					if (downloadListener != null) {
						((Listeners.Listener_ProductUnlock)downloadListener).downloadComplete(productsUnlock);
						return;
					}
				}
				if (downloadListener != null) {
					downloadListener.downloadFailed();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
