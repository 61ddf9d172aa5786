package com.sollario.readersdkv3.core;

import android.content.Context;

import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.xml.appsettings.PS_AppSettings;
import com.sollario.readersdkv3.xml.appsettings.PS_PublicationSettings;

/**
 * Builds the app settings once from the app's resources (the publicationGuid and use_red_links
 * strings) and keeps them for later calls.
 */
public class PS_AppSettingsManager {

	private Context context;
	private PS_AppSettings appSettings;

	public PS_AppSettingsManager(Context context) {
		this.context = context;
	}

	public PS_AppSettings getAppSettings() {
		// Built on the first call only; later calls return the same instance.
		if (appSettings == null) {
			PS_AppSettings settings = new PS_AppSettings();
			PS_PublicationSettings publication = new PS_PublicationSettings();
			publication.GUID = context.getString(R.string.publicationGuid);
			settings.publications.add(publication);
			// As in the reader SDK, only "yes" turns red links on.
			String useRedLinks = context.getString(R.string.use_red_links);
			// Any other value leaves useRedLinks at PS_AppSettings' default. The string is kept as
			// written, so "YES" stays "YES".
			if (useRedLinks.equalsIgnoreCase("yes"))
				settings.useRedLinks = useRedLinks;
			// Assigned only once fully built.
			appSettings = settings;
		}
		return appSettings;
	}
}
