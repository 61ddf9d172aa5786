/*
 * Plain holder for the whole app configuration. Each setting group hangs off one public field, so
 * readers start here and walk down into the nested config types. There is no constructor logic and
 * there are no methods, so any field stays null until something assigns it, and callers must check
 * before use. Several groups are string-keyed maps rather than single objects, so one config can
 * carry several named variants of the same settings.
 */
package com.sollario.mustachetest.object;

import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_CustomLaunchScreen;
import com.sollario.mustachetest.object.config.AppConfig_DataCaptureForm;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Fonts;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.mustachetest.object.config.AppConfig_Mixed_Reader;
import com.sollario.mustachetest.object.config.AppConfig_Placeholders;
import com.sollario.mustachetest.object.config.AppConfig_Scroller;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.mustachetest.object.config.AppConfig_Settings;
import com.sollario.mustachetest.object.config.AppConfig_Templates;
import com.sollario.mustachetest.object.config.AppConfig_Weather;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig_Root 
{
	public HashMap<String, AppConfig_ColourScheme>	mColourScheme;
	/**
	 * A two-level lookup: the outer string key picks a group of adverts and the inner key picks
	 * one advert within that group.
	 */
	public HashMap<String,HashMap<String, AppConfig_Advert>> mAdvertising;	
	public HashMap<String,String>						mAnalytics;	
	public AppConfig_CustomLaunchScreen					mCustomLaunchScreen;
	public AppConfig_DataCaptureForm					mDataCaptureForm;
	public AppConfig_Fonts								mFonts;
	public AppConfig_Menu								mMenu;	
	public AppConfig_Mixed_Reader						mReader;
	public AppConfig_Scroller							mScroller;
	public AppConfig_Placeholders						mPlaceholders;
	public AppConfig_Settings							mSettings;
	public AppConfig_Templates							mTemplates;	
	public AppConfig_Weather							mWeather;
	public AppConfig_Subscriptions						mSubscriptions;
	public PushSuiteConfig								mPush;

	/**
	 * Three levels deep: two string keys lead to an ordered list of flat plan entries. Because
	 * AppConfig_FlatPlan_Interstitial extends AppConfig_FlatPlan, these lists can also hold
	 * interstitial entries.
	 */
	public HashMap<String,HashMap<String,ArrayList<AppConfig_FlatPlan>>> mFlatplans;
	public ArrayList<AppConfig_SectionZone> 			mSectionZones;
	public HashMap<String,AppConfig_Header>				mHeaders;
}
