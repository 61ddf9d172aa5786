package com.sollario.subscriptionservice.subscription.object;

import java.io.Serializable;

/**
 * A store product that unlocks content, with the details the store gives for it.
 */
public class ProductUnlock implements Serializable {
    /**
     * Serializable, so every field must stay a serialisable type for saved copies to load.
     */
    public String productSku;
    public String productName;
    public String productDescription;
    public String productPrice;
    public boolean isSubscription;
}
