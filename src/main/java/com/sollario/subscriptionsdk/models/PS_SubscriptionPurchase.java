package com.sollario.subscriptionsdk.models;

import java.io.Serializable;

/**
 * A subscription or single purchase: the store's product and token, the user it belongs to and
 * the publication or edition it unlocks.
 */
public class PS_SubscriptionPurchase implements Serializable {

	/**
	 * Fixed, so saved copies still deserialise after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	public long id;
	public String user_id;
	public String product_id;
	public String publication_guid;
	public String edition_guid;
	/**
	 * Filled from purchase_token by JSON_Helper and from the token column by PS_SubsDataSource.
	 */
	public String google_token;
	public String end_date;

	public PS_SubscriptionPurchase() {
	}

	public PS_SubscriptionPurchase(String pubGuid, String endDate) {
		publication_guid = pubGuid;
		end_date = endDate;
	}
}
