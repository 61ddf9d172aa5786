/*
 * Serves menu header settings to the dynamic menu library through the IMenuHeader getters. Each
 * getter returns one public field exactly as it was set, with no defaults or checks. Nested font
 * and close settings are handed out as their interface views, so the library reads them without
 * knowing these config classes.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuClose;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;
import com.sollario.mustachetest.object.config.AppConfig_Font;

public class AppConfig_MenuHeader implements IMenuHeader {

    public int mPosition;
    public int mBackgroundColour;
    public int mHeight;
    public String mText;
    public AppConfig_Font mFont;
    public AppConfig_MenuHeader_Close mClose;
    public String mImage;
    public int mTint;
    public int mKeyLineColour;

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public String getText() {
        return mText;
    }

    /**
     * Returning AppConfig_Font as IMenuFont compiles only because that class implements the
     * interface, so the two must stay in step.
     */
    @Override
    public IMenuFont getFont() {
        return mFont;
    }

    @Override
    public IMenuClose getClose() {
        return mClose;
    }

    @Override
    public String getImage() {
        return mImage;
    }

    @Override
    public int getTint() {
        return mTint;
    }

}
