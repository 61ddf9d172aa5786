package com.sollario.subscriptionsdk.models;

/**
 * A single edition the purchases API has on record for the user.
 */
public class PS_EditionPurchase {
	/**
	 * Taken from purchase_guid in the API answer by JSON_Helper.parseSinglePayment.
	 */
	public String editionGuid;
}
