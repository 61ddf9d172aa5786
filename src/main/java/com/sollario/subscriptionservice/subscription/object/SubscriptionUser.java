package com.sollario.subscriptionservice.subscription.object;

import java.io.Serializable;

/**
 * The logged-in user a service returns from getUser(); each provider's user extends it.
 */
public class SubscriptionUser implements Serializable {
}
