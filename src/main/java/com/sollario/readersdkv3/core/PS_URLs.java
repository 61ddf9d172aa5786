package com.sollario.readersdkv3.core;

/**
 * Remote endpoints and local folder names used to build download URLs and file paths.
 */
public class PS_URLs {
		
	public static final String SEARCH_URL_OLD = "http://find.readerhost.example/android.aspx";
	/**
	 * Not final: set at start from a string resource (V3_Application.onCreate); the reader's search
	 * builds its queries on it.
	 */
	public static String SEARCH_URL = "https://reader.readerhost.example/html5/searchjson.aspx";	
	public static final String SHARE_URL = "https://viewer.readerhost.example/launch.aspx";	
	public static final String PDF_URL = "https://pdfsrv.readerhost.example/get_pdf_page.aspx";	

	public static final String THUMBS_FILE_LOCATION = "thumbs";
	public static final String FEED_FILE_LOCATION = "feeds";
	public static final String PDF_FILE_LOCATION = "pdf";
	public static final String PDF_PAGE_FILE_LOCATION = "pdfpage";
	/**
	 * Not final: set at start from the urls_root setting (V3_Application.onCreate); getFullPDFLocation
	 * reads it on each call.
	 */
	public static String EDITION_URL = "https://files.readerhost.example/zip/";
	public static final String EDITION_THUMB_INDEXURL = "https://viewer.readerhost.example/get_image.aspx?";
	/**
	 * The publication GUID is appended directly to the end of this URL.
	 */
	public static final String EDITION_LIST_URL = "https://api.readerhost.example/list_editions_android.aspx?includepubname=true&publicationguid=";
	public static final String APP_SETTINGS_URL = "https://api.readerhost.example/get_app_xml.aspx?";
	
	
}
