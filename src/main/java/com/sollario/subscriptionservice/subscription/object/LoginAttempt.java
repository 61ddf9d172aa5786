package com.sollario.subscriptionservice.subscription.object;

import com.sollario.subscriptionservice.subscription.component.Listeners;

/**
 * A login in progress: the credentials, the caller's listener and the listener the services
 * report to.
 */
public class LoginAttempt {
    /**
     * Plain holder with no checks; any field may be null.
     */
    public String mUserName;
    public String mPassword;
    public Listeners.Listener_SubscriptionLogin mListener;
    public Listeners.Listener_SubscriptionLogin mAttemptListener;
    public String[] extraParams;
}
