/*
 * Holds compile-time flags, preference key names and a permission request code.
 */
package com.sollario.subscriptionservice.subscription.component;

public class ServiceConsts {
	public final static boolean isDebug = false;
	public final static boolean isTestPayments = false;
	
	public final static String GOOGLEREFRESHT = "googlerefreshtoken";
	
	public static final int REQUEST_PERMISSION = 180;
	
	public class Payments{
		/**
		 * SharedPreferences key of the string set that holds recorded purchase ids.
		 */
		public static final String RECORDEDPAYMENTS = "recordedpayments";
	}
}
