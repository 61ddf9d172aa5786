/*
 * Serializable SubscriptionUser subtype that adds name, email and alias strings.
 */
package com.sollario.subscriptionservice.subscription.object.thirdparty.mergedfinns;

import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;

import java.io.Serializable;

public class MergedFinnsUser extends SubscriptionUser implements Serializable {
    public String firstName;
    public String lastName;
    public String email;
    public String alias;
}
