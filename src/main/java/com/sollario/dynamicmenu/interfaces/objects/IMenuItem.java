/*
 * Declares the read-only view of one menu entry: its type and action strings, text, url, height,
 * colors, fill, font, settings, presentation style, metadata, extra colors and an integer id.
 */
package com.sollario.dynamicmenu.interfaces.objects;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;

/**
 * represents a menu item object
 */
public interface IMenuItem {
    String getType();
    String getAction();
    String getText();
    String getUrl();
    int getHeight();
    int getBackgroundColor();
    IMenuFill getFill();
    IMenuFont getFont();
    IMenuSetting getSetting() ;
    String getPresentationStyle() ;
    String[] getMeta() ;
    int[] getExtraColors();
    int getItemId();
}
