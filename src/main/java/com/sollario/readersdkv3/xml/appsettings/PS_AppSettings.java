package com.sollario.readersdkv3.xml.appsettings;

import java.util.ArrayList;

/**
 * The app settings PS_AppSettingsManager hands out.
 */
public class PS_AppSettings {
	/**
	 * Starts as an empty list rather than null.
	 */
	public ArrayList<PS_PublicationSettings> publications = new ArrayList<PS_PublicationSettings>();
	/**
	 * Set only when links are to be drawn in red; null otherwise.
	 */
	public String useRedLinks;
}
