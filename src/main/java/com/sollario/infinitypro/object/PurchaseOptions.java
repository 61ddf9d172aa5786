/*
 * Holds the purchase choices for one publication: subscriptions, edition strings, a free-access
 * flag, and popup URLs for logged-out and logged-in users. isLoggedIn starts false.
 */
package com.sollario.infinitypro.object;

import java.util.ArrayList;

public class PurchaseOptions {

    public ArrayList<Subscription> subscriptions;
    public ArrayList<String> editions;
    public boolean isFreeAccess;
    public String publicationGuid;
    public String publicationName;
    public boolean isLoggedIn = false;
    public String popupViewUrl;
    public String loggedInpopupviewurl;
}
