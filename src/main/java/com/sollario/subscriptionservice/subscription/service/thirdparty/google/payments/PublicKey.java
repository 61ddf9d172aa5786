/*
 * Holds one public, non-final static string, so any code can read or reassign it.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.google.payments;

public class PublicKey
{
    public static String GOOGLE_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
}
