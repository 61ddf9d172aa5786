/*
 * Serves per-item menu settings through IMenuSetting: icon name, position and size, placeholder,
 * border and section header. Each getter returns its public field directly. Border and section
 * header are held as their concrete config types and returned as interface views.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuBorder;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuSectionHeader;

public class AppConfig_MenuItemSetting implements IMenuSetting {

    public String mIcon;
    public int mIconPosition;
    public int mIconWidth;
    public int mIconHeight;
    public String mPlaceholder;
    public AppConfig_MenuItemSetting_Border mBorder;
    public AppConfig_MenuItemSetting_SectionHeader mSectionHeader;
    public boolean mShowSectionHeader;

    @Override
    public int getIconPosition() {
        return mIconPosition;
    }

    @Override
    public int getIconWidth() {
        return mIconWidth;
    }

    @Override
    public int getIconHeight() {
        return mIconHeight;
    }

    @Override
    public IMenuSectionHeader getSectionHeader() {
        return mSectionHeader;
    }

    /**
     * Reports only the flag; getSectionHeader still returns its settings even when this is false,
     * so callers must check this first.
     */
    @Override
    public boolean getShowSectionHeader() {
        return mShowSectionHeader;
    }

    @Override
    public String getIcon() {
        return mIcon;
    }

    /**
     * The interface spells the name PlaceHolder while the field is mPlaceholder, so both names
     * refer to the same value.
     */
    @Override
    public String getPlaceHolder() {
        return mPlaceholder;
    }

    @Override
    public IMenuBorder getBorder() {
        return mBorder;
    }

}
