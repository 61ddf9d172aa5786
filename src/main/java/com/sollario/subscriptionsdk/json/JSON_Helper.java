package com.sollario.subscriptionsdk.json;

import android.text.TextUtils;

import com.sollario.subscriptionsdk.models.PS_EditionPurchase;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the purchases API's answers into the models, with the same keys the app posts
 * (user_id, product_id, purchase_token, purchase_guid).
 */
public class JSON_Helper {

	/**
	 * The single editions on record, one per purchase_guid.
	 */
	public static ArrayList<PS_EditionPurchase> parseSinglePayment(JSONArray jArray) throws JSONException {
		ArrayList<PS_EditionPurchase> purchases = new ArrayList<PS_EditionPurchase>();
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject obj = jArray.getJSONObject(i);
			PS_EditionPurchase purchase = new PS_EditionPurchase();
			// getString throws when purchase_guid is missing, failing the whole array rather than
			// skipping that entry.
			purchase.editionGuid = obj.getString("purchase_guid");
			purchases.add(purchase);
		}
		return purchases;
	}

	/**
	 * Returns null when the answer names no publication, as it does for a subscription that was
	 * not verified.
	 */
	public static PS_SubscriptionPurchase parseJSONSubscription(JSONObject jsonObj) {
		// optString gives an empty string for a missing key, so the fields below are never null.
		String publicationGuid = jsonObj.optString("publication_guid");
		if (TextUtils.isEmpty(publicationGuid)) {
			return null;
		}
		PS_SubscriptionPurchase purchase = new PS_SubscriptionPurchase(publicationGuid, jsonObj.optString("end_date"));
		purchase.user_id = jsonObj.optString("user_id");
		purchase.product_id = jsonObj.optString("product_id");
		purchase.edition_guid = jsonObj.optString("edition_guid");
		purchase.google_token = jsonObj.optString("purchase_token");
		return purchase;
	}

	/**
	 * Missing keys become empty strings or false, so no product is dropped for a missing field; a
	 * non-object entry throws.
	 */
	public static ArrayList<PS_SubscriptionProduct> parseJSONProducts(JSONArray jArray) throws JSONException {
		ArrayList<PS_SubscriptionProduct> products = new ArrayList<PS_SubscriptionProduct>();
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject obj = jArray.getJSONObject(i);
			PS_SubscriptionProduct product = new PS_SubscriptionProduct();
			product.Guid = obj.optString("Guid");
			product.Name = obj.optString("Name");
			product.display_price = obj.optString("display_price");
			product.item_type = obj.optString("item_type");
			product.product_id = obj.optString("product_id");
			// False when the key is missing.
			product.singlepayment = obj.optBoolean("singlepayment");
			products.add(product);
		}
		return products;
	}
}
