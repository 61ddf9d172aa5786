package com.sollario.httputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks and the URL helpers that cache file names are built from.
 */
public class PS_HttpUtils {

	/**
	 * A null active network means none at all; one that exists must also be connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True only when the active network is Wi-Fi. A device on mobile data with Wi-Fi available but
	 * not active gives false.
	 */
	public static boolean isConnectedWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The same digest as PS_HttpRetrieverV25.makeMd5, so every cache file name agrees.
	 */
	public static String makeMd5(String url) {
		return PS_HttpRetrieverV25.makeMd5(url);
	}

	// strips dots and slashes so the URL can be used as a file name
	public static String normalizeUrl(String url) {
		return url.replace(".", "").replace("/", "");
	}
}
