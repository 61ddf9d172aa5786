package com.sollario.subscriptionsdk.models;

/**
 * A product the purchases API offers for the app; item_type is "subscription" or a single item.
 */
public class PS_SubscriptionProduct {
	public String Guid;
	public String Name;
	public String display_price;
	public String item_type;
	public String product_id;
	/**
	 * False when the answer lacks singlepayment; the strings read by JSON_Helper are empty, not
	 * null, when missing.
	 */
	public boolean singlepayment;
}
