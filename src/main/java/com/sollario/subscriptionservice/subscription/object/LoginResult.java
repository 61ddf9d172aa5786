/*
 * Serializable holder of one public result string, extended by richer result types.
 */
package com.sollario.subscriptionservice.subscription.object;

import java.io.Serializable;

public class LoginResult implements Serializable{
	public String mResult;
}
