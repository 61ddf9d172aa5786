package com.sollario.subscriptionservice.subscription.object.thirdparty;

import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable like its parent; mProducts must stay a list of strings to serialise.
 */
public class PaywayUser extends SubscriptionUser implements Serializable {
    public String mUserId;
    public String mAlias;
    public String mEmail;
    public String mFirstName;
    public String mLastName;
    /**
     * Starts null rather than empty.
     */
    public ArrayList<String> mProducts;
}
