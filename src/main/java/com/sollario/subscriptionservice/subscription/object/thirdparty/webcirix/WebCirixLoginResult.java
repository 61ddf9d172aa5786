/*
 * LoginResult subtype that adds a numeric user id, a token string and a paid-content flag.
 */
package com.sollario.subscriptionservice.subscription.object.thirdparty.webcirix;

import com.sollario.subscriptionservice.subscription.object.LoginResult;

public class WebCirixLoginResult extends LoginResult {
	public int mUserId;
	public String mToken;
	public boolean mAllowedPaidContent;
}
