/*
 * Adapts reader buttons to the dynamic menu's IMenuItem interface, from either an Android
 * MenuItem, of which only the id is copied, or a button name mapped to an R.id action. The text,
 * action, url, type and meta fields are public, and the string constructor fills only text.
 * Appearance getters return fixed values: height 50, white background, and null fill, font,
 * setting and presentation style.
 */
package com.sollario.readersdk.components.objects;

import android.graphics.Color;
import android.view.MenuItem;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.readersdk.R;

public class FauxMenuItem implements IMenuItem {
    protected int itemId;
    public String text;
    public String action;
    public String url;
    public String type;
    public String meta1;
    public String meta2;

    /**
     * Only the id is taken; text and the other fields stay null.
     */
    public FauxMenuItem(MenuItem mi) {
        itemId = mi.getItemId();
    }

    public FauxMenuItem(String button) {
        text = button;
        // Matching ignores case, but text keeps the name as given; a name outside these cases
        // leaves itemId at 0, and a null name throws.
        switch (button.toLowerCase()) {
            case "readersections":
                itemId = R.id.action_readersections;
                break;
            case "archive":
                itemId = R.id.action_readerarchive;
                break;
            case "downloads":
                itemId = R.id.action_mySavedEditions;
                break;
            case "downloadedition":
                itemId = R.id.action_dledition;
                break;
            case "downloadpage":
                itemId = R.id.action_dlpage;
                break;
            case "pagebrowser":
                itemId = R.id.action_pages;
                break;
            case "search":
                itemId = R.id.action_search;
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getHeight() {
        return 50;
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public IMenuFill getFill() {
        return null;
    }

    @Override
    public IMenuFont getFont() {
        return null;
    }

    @Override
    public IMenuSetting getSetting() {
        return null;
    }

    @Override
    public String getPresentationStyle() {
        return null;
    }

    @Override
    public String[] getMeta() {
        // A new two-element array on each call; either element may be null.
        return new String[] {meta1,meta2};
    }

    @Override
    public int[] getExtraColors() {
        // Empty, never null.
        return new int[0];
    }
}
