package com.sollario.readersdkv3.xml.appsettings;

/**
 * A publication of the app settings; its GUID selects the publication's edition list.
 */
public class PS_PublicationSettings {
	/**
	 * Null until set; nothing here checks its format.
	 */
	public String GUID;
}
