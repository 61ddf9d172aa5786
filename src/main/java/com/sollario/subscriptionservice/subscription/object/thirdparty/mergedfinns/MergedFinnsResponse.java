/*
 * Serializable holder of token strings, an error string, unlock names, a user and a numeric expiry
 * value.
 */
package com.sollario.subscriptionservice.subscription.object.thirdparty.mergedfinns;

import java.io.Serializable;
import java.util.ArrayList;

public class MergedFinnsResponse implements Serializable {
    public String error;
    public String refreshToken;
    public String accessToken;
    public ArrayList<String> unlocks;
    public String loginType;
    public MergedFinnsUser user;
    public long expiresIn;
}
