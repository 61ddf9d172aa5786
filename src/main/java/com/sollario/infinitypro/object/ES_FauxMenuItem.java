/*
 * Builds a FauxMenuItem either from a real MenuItem or from an action title string. For a title,
 * the lowercased string is matched against known action names and itemId is set to the matching
 * menu resource id. For example, both "ShareEdition" and "shareedition" map to
 * action_shareEdition. A title that matches no case leaves itemId as the base constructor set it.
 */
package com.sollario.infinitypro.object;

import android.view.MenuItem;

import com.sollario.infinitypro.R;
import com.sollario.readersdk.components.objects.FauxMenuItem;

public class ES_FauxMenuItem extends FauxMenuItem
{
    public ES_FauxMenuItem(MenuItem item)
    {
        super(item);
    }
    public ES_FauxMenuItem(String title)
    {
        super(title);
        
        // toLowerCase uses the default locale. A null title throws a NullPointerException here.
        switch(title.toLowerCase())
        {
            case "sharepage":
                this.itemId = R.id.action_sharePage;
                break;
            case "shareedition":
                this.itemId = R.id.action_shareEdition;
                break;
            case "print":
                this.itemId = R.id.action_print;
                break;
            case "bookmarkpage":
                this.itemId = R.id.action_bookmark;
                break;
            case "bookmarks":
                this.itemId = R.id.action_viewBookmarks;
                break;
            case "help":
                this.itemId = R.id.action_showHelp;
                break;
            case "opensupp":
                this.itemId = R.id.action_openSupplements;
                break;
            // These two spellings map to the same id.
            case "supplements":
            case "supplementview":
                this.itemId = R.id.action_openSupplementsView;
                break;
            case "contactus":
                this.itemId = R.id.action_contactUs;
                break;
        }
    }
}
