/*
 * Keeps the last known network state in static flags and pushes each change to the registered
 * listeners; each setter stores the new flag first, then calls every listener in list order with
 * it.
 */
package com.sollario.readersdk.components.statics;

import com.sollario.readersdk.components.Listeners;

import java.util.ArrayList;

public class NetworkHandler {

    public static boolean isSlowConnection;
    public static boolean isConnected;

    public static ArrayList<Listeners.NetworkListener> mListeners;

    static {
        // Defaults assume a working, fast connection until a setter reports otherwise.
        isSlowConnection = false;
        isConnected = true;
        mListeners = new ArrayList<Listeners.NetworkListener>();
    }

    public static void setSlowConnection(boolean isSlow)
    {
        try
        {
            isSlowConnection = isSlow;

            // An exception from one listener stops delivery to the listeners after it, though the
            // flag has already been updated.
            for(Listeners.NetworkListener listener : mListeners)
                listener.networkSlow(isSlowConnection);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void setIsConnected(boolean isCon)
    {
        try {
            isConnected = isCon;

            for (Listeners.NetworkListener listener : mListeners)
                listener.networkIsConnected(isConnected);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
