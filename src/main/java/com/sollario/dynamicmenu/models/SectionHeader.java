/*
 * Implements a menu item for a section header. Its text, height, background color, fill and font
 * come from public fields that callers set directly, and every other accessor returns a fixed
 * value.
 */
package com.sollario.dynamicmenu.models;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.interfaces.objects.IMenuSectionHeader;

public class SectionHeader implements IMenuItem {

    public String title;
    public int height;
    public int backgroundColor;
    public IMenuFill fill;
    public IMenuFont font;
    public IMenuSectionHeader sectionHeader;

    @Override
    public String getType() {
        // Always returns null rather than one of the type strings, so a type comparison against
        // this item sees null.
        return null;
    }

    @Override
    public String getAction() {
        return null;
    }

    @Override
    public String getText() {
        // The text comes from the public title field, so it stays null until a caller assigns it.
        return title;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public IMenuFill getFill() {
        return fill;
    }

    @Override
    public IMenuFont getFont() {
        return font;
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
        // Returns a new empty array on each call rather than null, so callers can loop over it
        // without a null check.
        return new String[0];
    }

    @Override
    public int[] getExtraColors() {
        return new int[0];
    }

    @Override
    public int getItemId() {
        // Always reports id 0, so every instance shares the same id.
        return 0;
    }
}
