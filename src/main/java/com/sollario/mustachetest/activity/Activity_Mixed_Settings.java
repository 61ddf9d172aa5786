/*
 * Builds a settings screen from the app configuration or from built-in defaults, shows it in a
 * DynamicMenu, and opens whichever setting is chosen. loadContent builds the entry list in a
 * TempConfig and passes it to the menu with a MetaHelper, which reports taps back through
 * performMenuItemAction to loadSetting. loadSetting picks a branch from the item's action string.
 * On phones each setting opens as a separate holder activity through loadAsActivity; otherwise it
 * is embedded in a child container through loadAsFragment, which tracks the single shown fragment
 * in mFragment. createMetaHelper must run before loadContent, because the menu setup uses the
 * helper it returns.
 */
package com.sollario.mustachetest.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Simple;
import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.widgets.DynamicMenu;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.infinitypro.component.push.InfinityPushSDK;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Consts;
import com.sollario.mustachetest.component.helper.FontsHelper;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.component.helper.TranslationsHelper;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_ClearCache;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_ClearContent;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_ForceDeleteEditions;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_NightMode;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_Notifications;
import com.sollario.mustachetest.fragment.setting.Fragment_Setting_SectionsZones;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

/**
 * Implements IActionHelper so the MetaHelper built in createMetaHelper can send menu taps back to
 * this activity.
 */
public class Activity_Mixed_Settings extends Activity_Mixed_FragmentHolderPro implements IActionHelper
{
    /**
     * Setting passed in through the ARGS_SELECTED_SETTING extra; onCreate opens it right after the
     * menu is built.
     */
    protected AppConfig_MenuItem mSelectedItem;


    /**
     * Built in onCreate; it reads the menu item stored in a view's metaItem tag and forwards
     * actionable items to loadSetting.
     */
    protected View.OnClickListener mItemClickListener;
    /**
     * The setting fragment currently embedded in childFragmentContainer, or null before the first
     * embed; loadAsFragment and loadBlank remove it before showing another.
     */
    protected Fragment_MustacheBasic mFragment;

    /**
     * Intent extra key under which a caller passes a parcelable AppConfig_MenuItem to open
     * directly.
     */
    public static final String ARGS_SELECTED_SETTING = "selectedSetting";

    /**
     * Created by createMetaHelper in onCreate and handed to the menu in loadContent.
     */
    private MetaHelper mMetaHelper;
    private DynamicMenu mDynamicMenu;

    /**
     * Taken once when the activity object is created; supplies config, translations, feature flags
     * and tracking used throughout.
     */
    protected MustacheApplication mApplication = MustacheApplication.getInstance();


    /**
     * loadContent and loadAsFragment look up the ids dynamic_menu and childFragmentContainer, so
     * the view hierarchy must provide both.
     */
    @Override protected int getLayout()
    {
        return R.layout.activity_mixed_settings;
    }

    /**
     * Order matters: the selected setting is read from the extras first, then the helper and menu
     * are built, and only then is the preselected setting opened.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {

            mItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Only views tagged with an AppConfig_MenuItem under metaItem are handled;
                        // any other tag or a missing tag does nothing.
                        Object tag = v.getTag(R.id.metaItem);
                        if(tag instanceof AppConfig_MenuItem)
                        {
                            AppConfig_MenuItem item = (AppConfig_MenuItem) tag;
                            // The actions donothing and none (any case) mark display-only rows
                            // such as the version entry. A null action throws here, and the catch
                            // below swallows it.
                            if(!item.action.equalsIgnoreCase("donothing") && !item.action.equalsIgnoreCase("none"))
                            {
                                loadSetting(item);
                                if(!StaticUtils.isPhone(v.getContext()))
                                {
                                    if(item.action.equalsIgnoreCase("openurl"))
                                    {
                                    }
                                    else if(item.action.equalsIgnoreCase("feedback"))
                                    {
                                    }
                                    else if("privacy".equalsIgnoreCase(item.type))
                                    {
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            // getExtras returns null when the intent carries no extras, so the key lookup is
            // guarded.
            Bundle extras = getIntent().getExtras();
            if(extras != null)
            {
                if(extras.containsKey(ARGS_SELECTED_SETTING))
                {
                    mSelectedItem = extras.getParcelable(ARGS_SELECTED_SETTING);
                }
            }
            mMetaHelper = createMetaHelper();
            loadContent();
            if(mSelectedItem != null)
            {
                // On a phone, loadSetting starts a separate holder activity for the setting, so
                // this list screen finishes itself and the user lands directly on the chosen
                // setting.
                loadSetting(mSelectedItem);
                if(mApplication.isPhone)
                {
                    finish();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Matches the item's action case-insensitively against a fixed set of keywords and opens the
     * matching setting. Unknown actions fall through to loadBlank. An item with a null action
     * throws, and the catch logs it.
     */
    protected void loadSetting(IMenuItem item)
    {
        try
        {
            if(item.getAction().equalsIgnoreCase("daynightmode"))
            {
                loadDayNightMode();
            }
            else if(item.getAction().equalsIgnoreCase("openurl"))
            {
                // Only openurl items of type privacy load inside the app; every other openurl is
                // passed to the application's openUrl with the item's URL.
                if("privacy".equalsIgnoreCase(item.getType()))
                {
                    // Without a connection, a translated "no internet" toast is shown and nothing
                    // is loaded.
                    if(StaticUtils.isConnected(this))
                    {
                        loadAsWebView(item);
                    }
                    else
                    {
                        Toast.makeText(this, mApplication.getTranslatedString(getString(R.string.No_Internet_Connection)), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    MustacheApplication.getInstance().openUrl(this, item.getUrl());
                }
            }
            else if(item.getAction().equalsIgnoreCase("feedback"))
            {
                // Passes the item's URL and a translated feedback title to the application, with
                // an empty string as the last argument.
                mApplication.sendFeedback(this, item.getUrl(), mApplication.mTranslationsHelper.getTranslation(R.string.feedback_title_reader), "");
            }
            else if(item.getAction().equalsIgnoreCase("notifications"))
            {
                loadNotifications();
            }
            else if(item.getAction().equalsIgnoreCase("clearcache"))
            {
                // An application flag decides whether clearcache opens the combined clear-content
                // screen or the plain clear-cache screen.
                if(mApplication.mSettingsClearCacheIncludesClearEditions)
                {
                    loadClearContent();
                }
                else
                {
                    loadClearCache();
                }

            }
            else if(item.getAction().equalsIgnoreCase("forceClear"))
            {
                loadForceClear();
            }

            else if(item.getAction().equalsIgnoreCase("reorder") ||item.getAction().equalsIgnoreCase("sections"))
            {
                loadReorder();
            }
            else if(item.getAction().equalsIgnoreCase("copyMeta"))
            {
                // copyMeta can throw exceptions other than the one it catches, for example on an
                // empty meta array; those end up in this method's catch.
                copyMeta(item);
            }
            else
            {
                // Any unrecognised action clears the embedded area instead of leaving the previous
                // setting visible.
                loadBlank();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the embedded fragment in its own transaction. On phones mFragment stays null, so
     * nothing happens.
     */
    protected void loadBlank()
    {
        try
        {
            if(mFragment != null)
            {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(mFragment);
                fragmentTransaction.commit();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as the other load methods: on a phone it starts a holder activity
     * titled with a translated string, otherwise it embeds a new fragment instance.
     */
    protected void loadForceClear()
    {
        try
        {
            if (StaticUtils.isPhone(this))
            {
                loadAsActivity(Fragment_Setting_ForceDeleteEditions.class.getName(), mApplication.mTranslationsHelper.getTranslation(R.string.settings_forceclear_title));
            }
            else
            {
                Fragment_Setting_ForceDeleteEditions nightMode = new Fragment_Setting_ForceDeleteEditions();
                loadAsFragment(nightMode);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void loadAsWebView(IMenuItem item)
    {
        try
        {
            Bundle extras = new Bundle();
            extras.putString("url", item.getUrl());
            // Both values travel in the same bundle: as intent extras on phones, or as the
            // fragment's arguments otherwise.
            extras.putBoolean("disableRedirectPrompt", true);

            if (StaticUtils.isPhone(this))
            {
                // The holder activity's title is the translation of the item's own text, not a
                // fixed resource string.
                loadAsActivity(Fragment_WebView.class.getName(), mApplication.mTranslationsHelper.getTranslation(item.getText()), extras);
            }
            else
            {
                Fragment_WebView webView = new Fragment_WebView();
                webView.setArguments(extras);
                loadAsFragment(webView);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the phone-versus-larger-screen switch shared by all the load methods.
     */
    protected void loadDayNightMode()
    {
        try
        {
            if (StaticUtils.isPhone(this))
            {
                loadAsActivity(Fragment_Setting_NightMode.class.getName(), mApplication.mTranslationsHelper.getTranslation(R.string.settings_nightMode_title));
            }
            else
            {
                Fragment_Setting_NightMode nightMode = new Fragment_Setting_NightMode();
                loadAsFragment(nightMode);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the plain cache screen; loadSetting uses this one when the clear-editions flag is off.
     */
    protected void loadClearCache ()
    {
        try
        {
            if (StaticUtils.isPhone(this))
            {
                loadAsActivity(Fragment_Setting_ClearCache.class.getName(), mApplication.mTranslationsHelper.getTranslation(R.string.settings_clearCache_title));
            }
            else
            {
                Fragment_Setting_ClearCache clearCache = new Fragment_Setting_ClearCache();
                loadAsFragment(clearCache);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same clear-cache title as loadClearCache but a different fragment, chosen when
     * clear-cache also clears editions.
     */
    protected void loadClearContent ()
    {
        try
        {
            if (StaticUtils.isPhone(this))
            {
                loadAsActivity(Fragment_Setting_ClearContent.class.getName(), mApplication.mTranslationsHelper.getTranslation(R.string.settings_clearCache_title));
            }
            else
            {
                Fragment_Setting_ClearContent clearCache = new Fragment_Setting_ClearContent();
                loadAsFragment(clearCache);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void loadNotifications()
    {
        try
        {
            if (StaticUtils.isPhone(this))
            {
                loadAsActivity(Fragment_Setting_Notifications.class.getName(), mApplication.mTranslationsHelper.getTranslation(R.string.settings_notifications_title));
            }
            else
            {
                Fragment_Setting_Notifications notifications = new Fragment_Setting_Notifications();
                // Set before the fragment is added, so the fragment can tell at creation time that
                // it is embedded rather than hosted by a holder activity.
                notifications.mIsLoadedAsFragment = true;
                loadAsFragment(notifications);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void loadReorder()
    {
        try
        {
            if (StaticUtils.isPhone(this))
            {
                loadAsActivity(Fragment_Setting_SectionsZones.class.getName(), mApplication.mTranslationsHelper.getTranslation(R.string.settings_sectionszones_title));
            }
            else
            {
                // Like the notifications screen, the sections fragment is told it is embedded
                // before the transaction adds it.
                Fragment_Setting_SectionsZones notifications = new Fragment_Setting_SectionsZones();
                notifications.mIsLoadedAsFragment = true;
                loadAsFragment(notifications);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the base tracking first, then records a settings view only when the application has
     * tracking enabled.
     */
    @Override
    protected void trackPage()
    {
        super.trackPage();
        try
        {
            if(mApplication.mUsesTracking)
            {
                mApplication.mTrackingHelper.trackViewSettings();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Convenience overload with no extra arguments.
     */
    protected void loadAsActivity(String fragmentClassName, String title)
    {
        try
        {
            loadAsActivity(fragmentClassName, title, null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a new Activity_Mixed_FragmentHolderPro that is told by name which fragment to create
     * and what title to show.
     */
    protected void loadAsActivity(String fragmentClassName, String title, Bundle args)
    {
        try
        {
            Intent fragmentHolderIntent = new Intent(this, Activity_Mixed_FragmentHolderPro.class);
            fragmentHolderIntent.putExtra("loadThisFragment", fragmentClassName);
            fragmentHolderIntent.putExtra("fragmentTitle", title);
            if(args != null)
            {
                // Extra arguments are merged into the same intent. A key named loadThisFragment or
                // fragmentTitle in args would overwrite the values set above.
                fragmentHolderIntent.putExtras(args);
            }
            startActivity(fragmentHolderIntent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps the embedded setting in a single transaction so the old and new fragments are never
     * shown together. Embedding three settings in turn leaves only the last one attached.
     */
    protected void loadAsFragment(Fragment_MustacheBasic fragment)
    {
        try
        {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if(mFragment != null)
            {
                fragmentTransaction.remove(mFragment);
            }
            // add is used rather than replace, so only mFragment is removed; any other fragment
            // already in the container stays.
            fragmentTransaction.add(R.id.childFragmentContainer, fragment);
            fragmentTransaction.commit();

            // Recorded after commit is called. Because a commit runs asynchronously, the fragment
            // may not be attached yet when this field changes.
            mFragment = fragment;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Gathers the application-wide fonts, images, sections, styles, navigation and translation
     * helpers. This activity is passed as the action handler so menu taps reach
     * performMenuItemAction.
     */
    private MetaHelper createMetaHelper()
    {
        FontsHelper mFontsHelper = mApplication.mFontsHelper;
        ImageHandler mImageHandler = MustacheApplication.mImageHandler;
        SectionsHandler mSectionsHandler = mApplication.mSectionsHandler;
        MixedStyleHandler mStylesHandler = mApplication.getMixedStyleHandler();
        MustacheApplication mNavigationHelper = mApplication;
        TranslationsHelper mTranslationsHelper = mApplication.mTranslationsHelper;


        // The application object doubles as the navigation helper argument.
        return new MetaHelper(mFontsHelper, mImageHandler, this, mSectionsHandler, mStylesHandler, mNavigationHelper, mTranslationsHelper);
    }

    /**
     * Builds the menu list in stages: the base list, then a scan for existing special entries,
     * then optional notifications, push-token, reorder and app-version entries, then the menu
     * setup. If mAppConfigRoot is null, none of this runs and the menu is never set up.
     */
    protected void loadContent()
    {
        try
        {
            if(mApplication.mAppConfigRoot != null)
            {
                TempConfig tempConfig = new TempConfig();
                tempConfig.items = new ArrayList<>();
                // A configured settings list replaces all built-in defaults; the defaults below
                // are used only when there is no settings section or the list is null or empty.
                if(mApplication.mAppConfigRoot.mSettings != null && mApplication.mAppConfigRoot.mSettings.mMenuItems != null && mApplication.mAppConfigRoot.mSettings.mMenuItems.size() > 0)
                {
                    // The list holds the same objects as the configuration, so the version and
                    // color edits made later change the configured items themselves.
                    tempConfig.items.addAll(mApplication.mAppConfigRoot.mSettings.mMenuItems);
                }
                else
                {
                    // Default order: clear cache first, then privacy policy and send feedback when
                    // their build flags are on, then force clear when the application enables it.
                    AppConfig_MenuItem settingsItem;
                    //Defaults
                    AppConfig_MenuItem clearcache = new AppConfig_MenuItem();
                    clearcache.text = getString(R.string.settings_clearCache_title);
                    clearcache.action = "clearcache";
                    tempConfig.items.add(clearcache);

                    // Boolean resource flags decide whether the default privacy and feedback rows
                    // appear.
                    if(getResources().getBoolean(R.bool.buildFlag_settings_showDefaultPrivacyPolicy))
                    {
                        settingsItem = new AppConfig_MenuItem();
                        settingsItem.text = getString(R.string.str_privacy_policy);
                        settingsItem.action =  "openurl";
                        settingsItem.type = "privacy";
                        // A non-empty privacy URL from the configuration wins; otherwise the URL
                        // string resource is used.
                        if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mSettings != null && !TextUtils.isEmpty(mApplication.mAppConfigRoot.mSettings.mPrivacyUrl))
                        {
                            settingsItem.url = mApplication.mAppConfigRoot.mSettings.mPrivacyUrl;
                        }
                        else
                        {
                            settingsItem.url = getString(R.string.urls_privacy_policy);
                        }

                        tempConfig.items.add(settingsItem);
                    }

                    if(getResources().getBoolean(R.bool.buildFlag_settings_showDefaultSendFeedback))
                    {
                        settingsItem = new AppConfig_MenuItem();
                        settingsItem.text = getString(R.string.settings_sendFeedbackTitle);
                        settingsItem.action =  "feedback";
                        tempConfig.items.add(settingsItem);
                    }

                    // Force clear has no build flag; it depends only on an application field.
                    if(mApplication.mSettingsIncludeClearEditionsDefault)
                    {
                        settingsItem = new AppConfig_MenuItem();
                        settingsItem.text = mApplication.getTranslatedString(R.string.settings_forceclear_title);
                        settingsItem.action =  "forceClear";
                        tempConfig.items.add(settingsItem);
                    }

                }

                // These flags and indexes are collected before any entry is added, so the
                // insertion index below refers to the list as it was built above.
                boolean foundDevelopmentVersion = false;
                boolean foundNotifications = false;
                boolean foundAppVersion = false;
                AppConfig_MenuItem devMenuItem = null;
                AppConfig_MenuItem appMenuItem = null;
                // -1 means the list has no entry of that type. When several entries share a type,
                // the last one found wins.
                int indexOfAppVersion = -1;
                int indexOfDevVersion = -1;
                if(tempConfig.items != null)
                {
                    int count = 0;
                    for(AppConfig_MenuItem tabItem: tempConfig.items)
                    {
                        // Checks action for notifications but type for the version rows. An item
                        // with a null action throws here, and the outer catch skips the menu
                        // setup.
                        if(tabItem.action.equalsIgnoreCase("notifications"))
                        {
                            foundNotifications = true;
                        }
                        else if(tabItem.type != null && tabItem.type.equalsIgnoreCase("dev-version"))
                        {
                            foundDevelopmentVersion = true;
                            devMenuItem = tabItem;
                            indexOfDevVersion = count;
                        }
                        else if(tabItem.type != null && tabItem.type.equalsIgnoreCase("app-version"))
                        {
                            foundAppVersion = true;
                            appMenuItem = tabItem;
                            indexOfAppVersion = count;
                        }
                        count++;
                    }
                }

                // The notifications and push-token entries are considered only when the
                // configuration has a push section.
                if(mApplication.mAppConfigRoot.mPush != null)
                {
                    if(tempConfig.items != null)
                    {
                        if(!foundNotifications)
                        {
                            AppConfig_MenuItem settingsItem = new AppConfig_MenuItem();
                            settingsItem.text = mApplication.getTranslatedString(R.string.settings_notifications_title);
                            settingsItem.action =  "notifications";

                            // When there are no version rows, the notifications entry is appended
                            // at the end.
                            if(indexOfAppVersion == -1 && indexOfDevVersion == -1)
                            {
                                tempConfig.items.add(settingsItem);
                            }
                            else
                            {
                                // insert before the first version entry that is present
                                int indexToInsertAt;
                                // Example: app-version at index 3 and dev-version at index 1 give
                                // min(3, 1) = 1, so notifications goes in at 1 and both version
                                // rows shift down by one.
                                if(indexOfAppVersion == -1)
                                {
                                    indexToInsertAt = indexOfDevVersion;
                                }
                                else if(indexOfDevVersion == -1)
                                {
                                    indexToInsertAt = indexOfAppVersion;
                                }
                                else
                                {
                                    indexToInsertAt = Math.min(indexOfAppVersion, indexOfDevVersion);
                                }
                                tempConfig.items.add(indexToInsertAt, settingsItem);
                            }
                        }

                        // The push-token row also needs a settings section with mShowPushToken
                        // set.
                        if(mApplication.mAppConfigRoot.mSettings != null)
                        {
                            if(mApplication.mAppConfigRoot.mSettings.mShowPushToken)
                            {
                                // The token is shown only if the push preferences hold a non-empty
                                // registration_id and has_registered is true; either missing means
                                // no row.
                                SharedPreferences prefs = InfinityPushSDK.getGCMPreferences(this);
                                String registrationId = prefs.getString("registration_id", null);
                                boolean hasBeenRegistered = prefs.getBoolean("has_registered", false);
                                if (hasBeenRegistered && !TextUtils.isEmpty(registrationId))
                                {
                                    AppConfig_MenuItem settingsItem = new AppConfig_MenuItem();
                                    settingsItem.text = mApplication.getTranslatedString(R.string.settings_notifications_push_token_title);
                                    // The token is stored in meta and the action is copyMeta, so
                                    // tapping the row shares the token as text.
                                    settingsItem.meta = registrationId;
                                    settingsItem.type = "push-token";
                                    settingsItem.action =  "copyMeta";
                                    settingsItem.textcolor = Consts.VERSION_COLOR;
                                    tempConfig.items.add(settingsItem);
                                }
                            }
                        }
                    }
                }

                // Content editions never get an automatic reorder entry.
                if(!mApplication.mIsContentEdition)
                {
                    // A reorder entry is added only when the configuration defines section zones,
                    // reordering is allowed, and no reorder or sections entry is already present.
                    if(mApplication.mAppConfigRoot.mSectionZones != null && mApplication.mSectionsAllowReordering)
                    {
                        if(tempConfig.items != null)
                        {
                            boolean foundReorder = false;
                            for(IMenuItem tabItem: tempConfig.items)
                            {
                                if(tabItem.getAction().equalsIgnoreCase("reorder") || tabItem.getAction().equalsIgnoreCase("sections"))
                                {
                                    foundReorder = true;
                                    break;
                                }
                            }

                            // Appended after any push-token row, so it comes after the entries
                            // added so far.
                            if(!foundReorder)
                            {
                                AppConfig_MenuItem settingsItem = new AppConfig_MenuItem();
                                settingsItem.text = mApplication.getTranslatedString(R.string.settings_sectionszones_title);
                                settingsItem.action =  "reorder";
                                tempConfig.items.add(settingsItem);
                            }
                        }
                    }
                }

                // Any failure here, including the package lookup, is caught locally so the menu is
                // still set up without version info.
                if(tempConfig.items != null)
                {
                    try
                    {
                        // Reads the installed versionName from the package manager for this app's
                        // own package.
                        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                        // If no app-version row exists, one is appended with the version name as
                        // its meta and the donothing action, so tapping it does nothing.
                        if(!foundAppVersion)
                        {
                            AppConfig_MenuItem settingsItem = new AppConfig_MenuItem();
                            settingsItem.text = mApplication.getTranslatedString(R.string.settings_appversion_title);
                            settingsItem.meta = versionName;
                            settingsItem.type = "app-version";
                            settingsItem.action =  "donothing";
                            settingsItem.textcolor = Consts.VERSION_COLOR;
                            tempConfig.items.add(settingsItem);
                        }
                        else if(appMenuItem != null)
                        {
                            // An existing configured app-version row keeps its position and text,
                            // but its meta is overwritten with the real version name.
                            appMenuItem.meta = versionName;
                            // A textcolor of 0 counts as unset and is replaced by the shared
                            // version color; any non-zero color is kept.
                            if(appMenuItem.textcolor == 0)
                            {
                                appMenuItem.textcolor = Consts.VERSION_COLOR;
                            }
                        }
                        if("release".equalsIgnoreCase("debug"))
                        {
                            if(!foundDevelopmentVersion)
                            {
                                AppConfig_MenuItem settingsItem = new AppConfig_MenuItem();
                                settingsItem.text = mApplication.getTranslatedString(R.string.settings_devVersion_branch);
                                settingsItem.meta = "BuildServer" + " / " + "81227786";
                                settingsItem.type = "dev-version";
                                settingsItem.action = "donothing";
                                settingsItem.textcolor = Consts.VERSION_COLOR;
                                tempConfig.items.add(settingsItem);
                            }
                            else if(devMenuItem != null)
                            {
                                devMenuItem.meta = "BuildServer" + " / " + "81227786";
                                if(devMenuItem.textcolor == 0)
                                {
                                    devMenuItem.textcolor = Consts.VERSION_COLOR;
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                // Looked up only after the list is complete; setup receives the final list and the
                // helper that routes taps.
                mDynamicMenu = (DynamicMenu) findViewById(R.id.dynamic_menu);
                mDynamicMenu.setup(tempConfig, mMetaHelper);

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Minimal IMenu_Simple adapter that exposes the assembled list to DynamicMenu.
     */
    private class TempConfig implements IMenu_Simple
    {
        /**
         * Filled and changed only inside loadContent before being passed to setup.
         */
        public ArrayList<AppConfig_MenuItem> items;

        @Override
        public ArrayList<? extends IMenuItem> getItems()
        {
            return items;
        }

        /**
         * The width, background color and opens-from values are all reported as 0.
         */
        @Override
        public int getWidth()
        {
            return 0;
        }

        @Override
        public int getBackgroundColor()
        {
            return 0;
        }

        @Override
        public int getOpensFrom()
        {
            return 0;
        }
    }

    /**
     * Shares the first meta string of the item through the system chooser as plain text. A null
     * item does nothing, and an empty or null string opens nothing.
     */
    protected void copyMeta(IMenuItem menuItem)
    {
        if(menuItem != null)
        {
            try
            {
                // Only the first meta element is used. An empty array throws an exception that
                // this method does not catch.
                String metaText = menuItem.getMeta()[0];
                if(!TextUtils.isEmpty(metaText))
                {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, metaText);
                    sendIntent.setType("text/plain");
                    String pushText = getResources().getString(R.string.settings_notifications_push_token_title);
                    // The chooser title is the push-token title string, whatever kind of item is
                    // being shared.
                    startActivity(Intent.createChooser(sendIntent, pushText));
                    Log.d(pushText, pushText);
                }
            }

            catch (Resources.NotFoundException nfe)
            {
                nfe.printStackTrace();
            }
        }
    }

    /**
     * Callback from the menu through the MetaHelper; every item tap takes the same path as a
     * preselected setting.
     */
    @Override public void performMenuItemAction(IMenuItem obj, View views)
    {
        loadSetting(obj);
    }

    /**
     * Tab actions do nothing on this screen.
     */
    @Override
    public void performMenuTabAction(IMenuTab obj, View views)
    {

    }
}
