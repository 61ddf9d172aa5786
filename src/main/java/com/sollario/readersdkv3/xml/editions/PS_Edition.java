package com.sollario.readersdkv3.xml.editions;

import java.util.ArrayList;

/**
 * An edition of the editions list; PS_PublicationHandler fills it from the edition attributes.
 */
public class PS_Edition {
	public String editionguid;
	public String pubguid;
	public String name;
	public String date;
	public String url;
	public String pubName;
	public String lastmodified;
	/**
	 * The page count as the list gives it; callers parse it with Integer.parseInt.
	 */
	public String pages;
	/**
	 * Starts null rather than empty; a supplement is itself a PS_Edition and can hold its own
	 * supplements.
	 */
	public ArrayList<PS_Edition> supplements;
}
