/*
 * Turns clicks from the top tab menu, the drawer menu and menu items into app actions. There are
 * three entry points: the View click listener built in the constructor, performMenuItemAction and
 * performMenuTabAction. Each one pulls an action string, up to three meta values, a presentation
 * style and a URL from the clicked object and passes them to handleTheClick. That method matches
 * the action, case-insensitively except for the two supplements actions, and calls the matching
 * MustacheApplication method. With an empty action, sections go to mSectionClickListener and
 * articles open directly, and a registered listener is told when the drawers may close.
 */
package com.sollario.mustachetest.component.helper;

import android.text.TextUtils;
import android.view.View;

import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.interfaces.objects.ISection;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;

/**
 * MixedNavigationHelper - handles all the different item clicks from a menu of any type
 */
public class MixedNavigationHelper implements IActionHelper {

    /**
     * Receives clicks on sections that carry no action; it is given the same View that was
     * clicked.
     */
    public View.OnClickListener mSectionClickListener;
    /**
     * Zone selection is offered only while this is set.
     */
    public Listeners.Listener_Zones mZonesListener;
    private Listeners.OnReadyToCloseDrawersListener mReadyToCloseDrawersListener;
    /**
     * Must be set before a weather action is clicked, because handleTheClick calls it without a
     * null check.
     */
    public View.OnClickListener mWeatherClickListener;
    public View.OnClickListener mNavigationClickListener;
    public MustacheApplication mApplication;

    public MixedNavigationHelper(MustacheApplication mApplication) {
        try {
            this.mApplication = mApplication;
            mNavigationClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // The clicked view must carry its menu object under the
                        // tag_navigationMenu_tab key; any other type leaves every value empty.
                        Object clickedItem = v.getTag(R.id.tag_navigationMenu_tab);
                        // Starting from empty strings means unmatched items reach handleTheClick
                        // with an empty action rather than null.
                        String action = "", meta = "", meta2 = "", meta3 = "", presentationStyle = "", url = "";

                        if(clickedItem instanceof AppConfig_MenuTabItem) {
                            //top menu item
                            action = ((AppConfig_MenuTabItem)clickedItem).mAction;
                            meta = ((AppConfig_MenuTabItem)clickedItem).mMeta;
                            meta2 = ((AppConfig_MenuTabItem)clickedItem).mMeta2;
                            meta3 = ((AppConfig_MenuTabItem)clickedItem).mMeta3;
                            presentationStyle = ((AppConfig_MenuTabItem)clickedItem).mPresentationStyle;
                            url = ((AppConfig_MenuTabItem)clickedItem).mUrl;
                        } else if(clickedItem instanceof AppConfig_MenuTabContent) {
                            //side menu item
                            if (((AppConfig_MenuTabContent)clickedItem).mAction.equalsIgnoreCase("favourites")
                                    || ((AppConfig_MenuTabContent)clickedItem).mAction.equalsIgnoreCase("settings")
                                    || ((AppConfig_MenuTabContent)clickedItem).mAction.equalsIgnoreCase("openurl")
                                    || ((AppConfig_MenuTabContent)clickedItem).mAction.equalsIgnoreCase("subscriptions")) {
                                // Side menu content passes only these four actions through and
                                // copies only mMeta. Any other action stays empty, and
                                // handleTheClick then falls to its section and article checks.
                                action = ((AppConfig_MenuTabContent)clickedItem).mAction;
                                meta = ((AppConfig_MenuTabContent)clickedItem).mMeta;
                            }
                        }
                        handleTheClick(action, meta, meta2, meta3, presentationStyle, url, v, clickedItem);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnReadyToCloseDrawersListener(Listeners.OnReadyToCloseDrawersListener listener) {
        mReadyToCloseDrawersListener = listener;
    }

    @Override
    public void performMenuItemAction(IMenuItem iMenuItem, View view) {
        try {
            Object clickedItem = iMenuItem;
            String action = iMenuItem.getAction();
            String meta = "";
            String meta2 = "";
            String meta3 = "";
            try {
                // Meta values are read by position. An array shorter than three throws once the
                // available values are assigned, and the rest stay empty. Example: {"guid"} gives
                // meta = "guid" and meta2 = meta3 = "".
                meta = iMenuItem.getMeta()[0];
                meta2 = iMenuItem.getMeta()[1];
                meta3 = iMenuItem.getMeta()[2];
            } catch(IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
            String presentationStyle = iMenuItem.getPresentationStyle();
            String url = iMenuItem.getUrl();
            handleTheClick(action, meta, meta2, meta3, presentationStyle, url, view, clickedItem);

            // Tracking runs after the action and only for top menu items of type
            // AppConfig_MenuTabItem.
            if(mApplication.mUsesTracking && clickedItem instanceof AppConfig_MenuTabItem) {
                //log the clicked action with our tracker
                AppConfig_MenuTabItem tabItem = (AppConfig_MenuTabItem)clickedItem;
                mApplication.mTrackingHelper.trackMenuItemClicked(tabItem);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void performMenuTabAction(IMenuTab iMenuTab, View view) {
        try {
            Object clickedItem = iMenuTab;
            String action = "", meta = "", meta2 = "", meta3 = "", presentationStyle = "", url = "";

            //side menu item
            if (iMenuTab.getAction() != null &&
                    (iMenuTab.getAction().equalsIgnoreCase("favourites")
                    || iMenuTab.getAction().equalsIgnoreCase("settings")
                    || iMenuTab.getAction().equalsIgnoreCase("openurl")
                    || iMenuTab.getAction().equalsIgnoreCase("subscriptions"))) {
                // Only these four tab actions are handled. The tab's single meta string is used as
                // both meta and URL, so an openurl tab opens the address stored in its meta.
                action = iMenuTab.getAction();
                meta = iMenuTab.getMeta();
                url = iMenuTab.getMeta();
            }
            handleTheClick(action, meta, meta2, meta3, presentationStyle, url, view, clickedItem);
        } catch(Exception ex) {
            ex.printStackTrace();;
        }
    }

    /**
     * A non-empty action always wins; with an empty or null action, the clicked object's type
     * decides. Drawers close after every non-empty action, matched or not, and after an article,
     * but not after a section click, which is left to mSectionClickListener.
     */
    private void handleTheClick(String action, String meta, String meta2, String meta3, String presentationStyle, String url, View v, Object clickedItem) {
        if (!TextUtils.isEmpty(action)) {
            //launch external url
            if (action.equalsIgnoreCase("openurl")) {
                if (!TextUtils.isEmpty(url)) {
                    mApplication.openUrl(mApplication.mContext, url);
                }
            } else if (action.equalsIgnoreCase("share")) {
                //Share the app
                mApplication.share(mApplication.mContext);
            } else if (action.equalsIgnoreCase("feedback")) {
                // Feedback passes the url field, meta2 and meta3; meta is not used.
                mApplication.sendFeedback(mApplication.mContext, url, meta2, meta3);
            } else if (action.equalsIgnoreCase("readerbookmarks") || action.equalsIgnoreCase("bookmarks")) {
                //get the bookmarks tab relevant to the selected publication..........
                if (TextUtils.isEmpty(meta)) {
                    //get the default publication
                    AppConfig_Publication defaultPubs = mApplication.getDefaultInfinityPublication();
                    if (defaultPubs instanceof AppConfig_Publication) {
                        // An empty meta falls back to the default publication's GUID; if there is
                        // no default, the empty meta is passed on.
                        meta = defaultPubs.mPublicationGuid;
                    }
                }
                mApplication.showBookmarks(mApplication.mContext, meta, true);
            } else if (action.equalsIgnoreCase("readersearch")) {
                //search a specific newspaper
                String publicationguid = meta;
                AppConfig_Publication defaultPubs = mApplication.getDefaultInfinityPublication();
                // The default publication is used only when meta is empty, as for
                // bookmarks and archive.
                if (TextUtils.isEmpty(publicationguid) && defaultPubs instanceof AppConfig_Publication) {
                    publicationguid = defaultPubs.mPublicationGuid;
                }
                mApplication.showReaderSearch(mApplication.mContext, publicationguid, true);
            } else if (action.equalsIgnoreCase("myaccount")) {
                //no action for my account
            } else if (action.equalsIgnoreCase("epaper")) {
                //open a newspaper
                String publicationguid = meta;
                // meta is passed as the publication GUID, even when it is empty.
                mApplication.loadPublication(mApplication.mContext, publicationguid);
            } else if (action.equalsIgnoreCase("weather")) {
                //get weather info and display dialog to user
                mWeatherClickListener.onClick(v);
            } else if (action.equalsIgnoreCase("settings") || action.equalsIgnoreCase("opensettings")) {
                //shows settings
                mApplication.showSettings(mApplication.mContext);
            } else if (action.equalsIgnoreCase("favourites")) {
                //show favourites
                mApplication.showFavourites(mApplication.mContext);
            } else if (action.equalsIgnoreCase("search")) {
                //shows the article search view
                mApplication.showArticleSearch(mApplication.mContext);
            } else if (action.equalsIgnoreCase("webView")) {
                if (!TextUtils.isEmpty(meta)) {
                    //check if the content is a url or not.........
                    if (meta.startsWith("http")) {
                        // Any meta starting with http, which includes https, opens in the browser;
                        // anything else is treated as HTML content. The same string is passed as
                        // both the content and the second argument.
                        mApplication.openWebBrowser(mApplication.mContext, meta, meta, presentationStyle);
                    } else {
                        mApplication.openHtmlContent(mApplication.mContext, meta, meta, presentationStyle);
                    }
                }
            } else if (action.equalsIgnoreCase("zones")) {
                //shows zones
                if (mZonesListener != null) {
                    //show a form that allows users to select their zones
                    //then call the listener passed in to save the zone information
                    mApplication.mZoneHelper.showZonesSelector(mApplication.mContext, mZonesListener);
                }
            } else if (action.equalsIgnoreCase("archive")) {
                //show the archive for the selected publication
                if (TextUtils.isEmpty(meta)) {
                    //get the default publication
                    AppConfig_Publication defaultPubs = mApplication.getDefaultInfinityPublication();
                    if (defaultPubs instanceof AppConfig_Publication) {
                        meta = defaultPubs.mPublicationGuid;
                    }
                }
                mApplication.showArchive(mApplication.mContext, true, meta);
            } else if (action.equalsIgnoreCase("mydownloads") || action.equalsIgnoreCase("downloads")) {
                mApplication.showDownloads(mApplication.mContext);
            } else if (action.equalsIgnoreCase("subscriptions")) {
                //log the user in to their account to view their subscriptions details
                mApplication.showLogin(mApplication.mContext, null, 1011);
            } else if (action.equals("supplements")) {
                mApplication.showSupplements(mApplication.mContext);
            } else if (action.equals("supplementsvulcan")) {
                mApplication.showSupplementsVulcan(mApplication.mContext, true);
            } else if (action.equalsIgnoreCase("logout")) {
                mApplication.promptForLogout(mApplication.mContext);
            }
            //end of actions
            if (mReadyToCloseDrawersListener != null) {
                mReadyToCloseDrawersListener.onReadyToCloseDrawers();
            }
        } else if (clickedItem instanceof ISection) {
            //offer the section click to the section click listener tail end of the
            // click listener chain
            if (mSectionClickListener != null) {
                mSectionClickListener.onClick(v);
            }
        } else if (clickedItem instanceof Article) {
            // Articles open with the clicked view's context rather than mApplication.mContext.
            mApplication.loadArticle(v.getContext(), (Article) clickedItem);
            if (mReadyToCloseDrawersListener != null) {
                mReadyToCloseDrawersListener.onReadyToCloseDrawers();
            }
        }
    }
}
