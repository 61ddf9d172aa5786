/*
 * Holds process-wide reader state: device-size and Kindle flags, switches read from resources, the
 * loaded publications with their editions, and the settings and download managers. onCreate fills
 * these and overwrites the mutable PS_URLs.SEARCH_URL and EDITION_URL from string resources, so
 * URL helpers such as getFullPDFLocation see the configured values. Edition lookups read the
 * publication at selectedPublication, or the first one while it is -1. redownloadEditions replaces
 * that list when its request finishes. The tracking, Atex, link and access hooks have empty
 * bodies, so any effect must come from an overriding subclass; requestDownloadPermission grants
 * access at once.
 */
package com.sollario.readersdkv3.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV2;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.components.V3_Listeners;
import com.sollario.readersdkv3.download.PS_DownloadManager;
import com.sollario.readersdkv3.xml.PS_XmlParser;
import com.sollario.readersdkv3.xml.appsettings.PS_PublicationSettings;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.sollario.readersdkv3.xml.editions.PS_Publication;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class V3_Application extends Application{
	
	public static final String GOOGLE = "google";
	public static final String AMAZON = "amazon";
	public static final boolean isDebug = false;
	
	public ArrayList<PS_Publication> publications = new ArrayList<PS_Publication>();
	protected PS_AppSettingsManager appSettingsManager;
	protected PS_DownloadManager downloadManager;
	public Boolean usesPayments = false;
	/**
	 * Index into publications; -1 means none chosen, and the lookups then fall back to index 0.
	 * Any other value must be a valid index, or get throws.
	 */
	public int selectedPublication = -1;
	public boolean isTab = false;
	public boolean isMidTab = false;
	public boolean isXLargeTab = false;
	public boolean isKindle = false;
	public boolean isReaderRunning = false;
	public boolean isDynamic;
	/**
	 * Passed to the parser in redownloadEditions.
	 */
	public boolean detectSupplements;
	public String mOperatingSystem;
	

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Need to set here via resources, as it can be changed in xml files
		isDynamic = getResources().getBoolean(R.bool.v3_is_dynamic);
		detectSupplements = getResources().getBoolean(R.bool.v3_detect_supplements);
		isTab = isTablet();
		isMidTab = isMidTablet();
		isXLargeTab = isXLargeTablet();
		isKindle = isKindle();
		mOperatingSystem = getResources().getString(R.string.ps_operating_system);
		PS_URLs.SEARCH_URL = getString(R.string.urls_readerSearch);
		// Appends "pdf/" to the configured root, so a root ending in a slash gives root + "pdf/";
		// getFullPDFLocation then adds the edition GUID and "/edition.pdf".
		PS_URLs.EDITION_URL = getString(R.string.urls_root) + PS_URLs.PDF_FILE_LOCATION + "/";
		// Created last, through an overridable factory, so the configuration above is already
		// loaded.
		downloadManager = initializeDownloadManager();
		
	}
	
	/**
	 * Each call builds a new manager with its own notification helper; onCreate calls it once.
	 */
	protected PS_DownloadManager initializeDownloadManager(){
		return new PS_DownloadManager(this, new PS_NotificationHelper(this));
	}
	
	public PS_DownloadManager getDownloadManager(){
		return downloadManager;
	}
	
	/**
	 * True only for LARGE screens. isTablet accepts LARGE or XLARGE, so an XLARGE device gets
	 * isTab and isXLargeTab true but isMidTab false.
	 */
	public boolean isMidTablet(){
		return ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	public boolean isTablet() {
	    boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	            == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	public boolean isXLargeTablet() {
	    return ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	            == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
	
	public boolean isKindle() {
	    // Lowercases with Locale.US so the match does not depend on the device language.
	    return Build.MANUFACTURER.toLowerCase(Locale.US).contains("amazon");
	}
	
	public void doAtexAction(Context context, PS_AtexHandler.AtexObject item){}

	public void atexObjectServed(Context context, PS_AtexHandler.AtexObject item) {}

	public void doLinkAction(Context context, String url, PS_Edition edition, int pnum) {}

	public PS_AppSettingsManager getAppSettingsManager(){
		// Created on first use and reused afterwards.
		if(appSettingsManager == null){
			appSettingsManager = new PS_AppSettingsManager(this); 
		}
		return appSettingsManager;
	}
	
	public ArrayList<PS_Edition> getEditions(){
		// Returns null when no publications are loaded.
		if(publications != null && publications.size() > 0){
			if(selectedPublication > -1){
				return publications.get(selectedPublication).editions;
			}else{
				return publications.get(0).editions;
			}
		}else{
			return null;
		}
	}
	
	public PS_Edition getEdition(String editionGuid){
		if(publications != null && publications.size() > 0){
			ArrayList<PS_Edition> array;
			if(selectedPublication > -1){
				array = publications.get(selectedPublication).editions;
			}else{
				array = publications.get(0).editions;
			}
			// Linear scan by GUID; a null editionGuid never equals a stored GUID, so the result is
			// null.
			for (PS_Edition edition : array) {
				if(edition.editionguid.equals(editionGuid)){
					return edition;
				}
			}
			return null;
		}else{
			return null;
		}
	}
	
	public PS_Edition getLatestEdition(){
		// Ignores selectedPublication and takes the first publication's first edition; that
		// publication must have at least one edition, or get(0) throws.
		return publications.size() > 0 ? publications.get(0).editions.get(0) : null;
	}
	
	public void trackDownload(String pageName, String editionName){}
	
	public void trackEdition(String pageName, String editionName){}
	
	public void trackPage(String editionName, String pageNum, Boolean isFullEdition, String pDate){}

	public void accessDenied(Context context, String pguid, String eguid, String reason) {}

	public void requestDownloadPermission(Context context, String pguid, String eguid, boolean purchasedIn, V3_Listeners.GetAccessListener onResult){
		// Grants synchronously, before this method returns.
		onResult.onAccessGranted();
	}
	
	public void redownloadEditions(){
		// Always uses the first configured publication; its GUID completes the edition-list URL.
		final PS_PublicationSettings pub = getAppSettingsManager().getAppSettings()
				.publications.get(0);
		new PS_HttpRetrieverV2(this, PS_URLs.EDITION_LIST_URL + pub.GUID, new PS_HttpRetrieverV2.HttpRetrieverListenerV2() {

			@Override
			public void finished(String html) {
				PS_XmlParser parser = new PS_XmlParser();
				PS_Publication publication = parser.parsePublicationListResponse(html, pub.GUID, detectSupplements);
				// On success the list becomes exactly one publication, while selectedPublication
				// keeps its old value. On failure or cancellation the list is left unchanged.
				publications.clear();
				publications.add(publication);
			}

			@Override
			public void failed(DownloaderException ex) {}

			@Override
			public void cancelled() {}
				
			}).execute();
		
	}

	public String getFeedbackEmailBody(){
		String emailBody = "";
		try {
			emailBody += "Android App_ID: " + getPackageName() + "<br/>";
			emailBody += "UDID: " + getDeviceID() + "<br/>";
			emailBody += "Device Model: " + Build.MODEL + "<br/>";
			emailBody += "OS Version: " + Build.VERSION.RELEASE + "<br/>";
			emailBody += "App Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "<br/>";
			emailBody += "Framework Version: " + this.getString(R.string.v3_framework_version) + "<br/>";
			// The lines are joined with <br/> and then passed through Html.fromHtml, which turns
			// them into plain text with line breaks; if the package lookup fails, the method
			// returns "".
			return Html.fromHtml(emailBody).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public void trackFacebookShare(String publicationGuid, String editionGuid, int pnum) {}

	public void trackTwitterShare(String publicationGuid, String editionGuid, int pnum) {}
	
	public void trackEmailShare(String publicationGuid, String editionGuid, int pnum) {}

	protected String getDeviceID(){
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Concatenating with "" turns a null result into the string "null", so hashCode below can
		// always be called.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = "" + Settings.Secure.getString(getContentResolver(),
		                    Settings.Secure.ANDROID_ID);

		// The Android ID hash fills the high 64 bits. The low 64 bits combine the device-ID hash,
		// shifted into the upper half, with the serial hash; that int is sign-extended first, so a
		// negative serial hash sets all the upper 32 bits to one.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		return deviceId;
	}
	
	///////////////////////////////////////
	// PDF Viewer Helper Methods
	///////////////////////////////////////
	
	public String getFullPDFLocation(String eGuid){
		// Reads EDITION_URL on each call, so it reflects the value onCreate set.
		return PS_URLs.EDITION_URL + eGuid + "/edition.pdf";
	}
	
	public String getPDFUrl(String eid, int pnum){
		// For eid "E1" and pnum 3 this yields PDF_URL + "?eid=E1&pnum=3".
		return PS_URLs.PDF_URL
				+  "?eid=" + eid + "&pnum=" + pnum;
	}
	
	public String getFilePath(String eid, int pnum){
		// The doubled slashes resolve to the same file as <files>/pdf/E1/3.pdf. Unlike
		// getPagePath, this method creates no directories.
		return getFilesDir() +  "/" + PS_URLs.PDF_FILE_LOCATION + "/" + "/" + eid + "//" + pnum + ".pdf";
	}
	
	public String getFullEditionPath(String eid){
		return getFilesDir() +  "/" + PS_URLs.PDF_FILE_LOCATION + "/" + "/" + eid + "//full.pdf";
	}

	public void trackSearch(String term) {}

	public String getPagePath(Context context, String eguid, int pnum) {
		// Uses the given context's files directory rather than this application's.
		String path = context.getFilesDir() +  "/" + PS_URLs.PDF_FILE_LOCATION + "/" + eguid + "/";
		File dir = new File(path);
		// The result of mkdirs is ignored; the directory may already exist.
		dir.mkdirs();
		return path+pnum + ".pdf";
	}
	
	public boolean isNetworkAvailable(){
		return PS_HttpUtils.isNetworkAvailable(V3_Application.this);
	}
	
	
}
