package com.sollario.subscriptionservice.subscription.object.thirdparty.webcirix;

import java.io.Serializable;

/**
 * Serializable, so it can be written by SavedObjectsIO; every field is plain text.
 */
public class WebCirixUserToken implements Serializable {
	public String mUser;
	public String mUserSubscriptions;
	public String mSessionId;
	/**
	 * Kept as text; nothing here parses the expiry.
	 */
	public String mExpires;
}
