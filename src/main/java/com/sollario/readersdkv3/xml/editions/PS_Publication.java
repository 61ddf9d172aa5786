package com.sollario.readersdkv3.xml.editions;

import java.util.ArrayList;

/**
 * A publication and its editions, from the editions list.
 */
public class PS_Publication {
	public String guid;
	/**
	 * Kept as text, like PS_Edition.pages.
	 */
	public String previewPages;
	public String on;
	public ArrayList<PS_Edition> editions;
}
