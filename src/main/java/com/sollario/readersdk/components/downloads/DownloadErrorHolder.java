/*
 * Translates Volley failures into a small DownloadError set and then into a localised message, in
 * two static steps that a caller chains: volleyErrorToDownloadError first, then
 * downloadErrorToUserMessage with a Context for the string lookup.
 */
package com.sollario.readersdk.components.downloads;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;

public class DownloadErrorHolder
{
    public enum DownloadError
    {
        //Network based
        NO_CONNECTION,        //IOException NoConnectionError
        CONTENT_UNAVAILABLE,  //404
        SERVICE_UNAVAILABLE,   //503
        NETWORK_ERROR,     //protocol errors
        CONNECTION_TIMEOUT, //client timeout
        UNKNOWN
    }

    //NoConnectionError, AuthFailureError, ServerError, NetworkError, ParseError, TimeoutError
    public static DownloadError volleyErrorToDownloadError(VolleyError ve)
    {
        // HTTP status wins over the error class: a ServerError carrying 404 becomes
        // CONTENT_UNAVAILABLE, while one carrying 500 falls through to the type checks and ends as
        // UNKNOWN. ve must not be null.
        if (ve.networkResponse != null)
        {
            switch (ve.networkResponse.statusCode)
            {
                case 503:
                    return DownloadError.SERVICE_UNAVAILABLE;
                case 404:
                    return DownloadError.CONTENT_UNAVAILABLE;
                default:
                    break;
            }
        }

        DownloadError toReturn;
        // NoConnectionError extends NetworkError in Volley, so it is excluded here to let it reach
        // the NO_CONNECTION branch below; the order of these checks matters.
        if (ve instanceof NetworkError && !(ve instanceof NoConnectionError))
            toReturn = DownloadError.NETWORK_ERROR;
        else if (ve instanceof ParseError)
            toReturn = DownloadError.UNKNOWN;
        else if (ve instanceof ServerError)
            toReturn = DownloadError.UNKNOWN;
        else if (ve instanceof NoConnectionError)
            toReturn = DownloadError.NO_CONNECTION;
        else if (ve instanceof TimeoutError)
            toReturn = DownloadError.CONNECTION_TIMEOUT;
        else
        {
            if (Consts.isDebug) Log.w("Robin", "Convert VolleyError - VolleyError unknown");
            toReturn = DownloadError.UNKNOWN;
        }

        return toReturn;
    }

    public static String downloadErrorToUserMessage(Context ctx, DownloadError err)
    {
        try
        {
            // Starts at the generic message so any case without its own string still has text.
            int stringID = R.string.Unexpected_Error;
            switch (err)
            {
                case NO_CONNECTION:
                    stringID = R.string.No_Internet_Connection;
                    break;
                case UNKNOWN:
                    stringID = R.string.Unexpected_Error;
                    break;
                case CONNECTION_TIMEOUT:
                    stringID = R.string.Connection_TimedOut;
                    break;
                // Protocol-level network errors share the no-internet message with NO_CONNECTION.
                case NETWORK_ERROR:
                    stringID = R.string.No_Internet_Connection;
                    break;
                case CONTENT_UNAVAILABLE:
                    stringID = R.string.Content_Unavailable;
                    break;
                case SERVICE_UNAVAILABLE:
                    stringID = R.string.Service_Unavailable;
                    break;
            }

            return ctx.getString(stringID);
        }
        catch (Exception ex)
        {
            // A null err throws on the switch and a missing resource throws in getString; both are
            // caught and yield an empty string, so callers must be ready for empty text.
            ex.printStackTrace();
        }
        return "";
    }
}
