/*
 * Serves the close control's text, position, font, image and tint to the menu library through
 * IMenuClose. Each getter returns its public field unchanged, and a field that was never set comes
 * back as null or 0.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuClose;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.mustachetest.object.config.AppConfig_Font;

public class AppConfig_MenuHeader_Close implements IMenuClose {

    public String mText;
    public int mPosition;
    public AppConfig_Font mFont;
    public String mImage;
    public int mTint;

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    /**
     * Hands out the same AppConfig_Font object, so callers that change it change this config.
     */
    @Override
    public IMenuFont getFont() {
        return mFont;
    }

    @Override
    public int getTint() {
        return mTint;
    }

    @Override
    public String getImage() {
        return mImage;
    }
}
