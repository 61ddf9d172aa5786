/*
 * Holds an EditionStub with a list of cookie strings.
 */
package com.sollario.readersdk.components.objects;

import java.util.ArrayList;

public class QueueStub {

    public ArrayList<String> mCookies;
    public EditionStub mEditionStub;
}
