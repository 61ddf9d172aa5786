/*
 * Describes one navigation drawer row: its title, icon resource, row kind, click listener and an
 * optional menu configuration item.
 */
package com.sollario.infinitypro.object;

import android.view.View;

import com.sollario.infinitypro.object.config.AppConfig_MenuItem;

public class DrawerItem
{
    public enum TYPE
    {
        HEADER,
        SECTION,
        BOOKMARKED,
        PUZZLE,
        WEATHER,
        SETTINGS,
        SEARCH,
        SECTIONS_REORDER,
        SUPPLEMENT,
        SUPPLEMENTS,
        DIVIDER,
        DOWNLOADS,
        ICONLESS,
        HEADER_NO_TEXT,
        SCOOP
    }
    
    public String title;
    /**
     * Stays 0 unless an icon resource id is assigned.
     */
    public int image = 0;
    public TYPE itemType;
    public View.OnClickListener clickListener;
    public AppConfig_MenuItem menuItem;
    
}
