/*
 * Bundles seven helper objects, for fonts, images, actions, sections, styles, colors and
 * translations, into one holder. The constructor fills it once, and each helper is then read back
 * through its own getter, so a single reference can carry all of them together.
 */
package com.sollario.dynamicmenu.helpers;

import com.sollario.dynamicmenu.interfaces.helpers.IActionHelper;
import com.sollario.dynamicmenu.interfaces.helpers.IColorHelper;
import com.sollario.dynamicmenu.interfaces.helpers.IFontHelper;
import com.sollario.dynamicmenu.interfaces.helpers.IImageHelper;
import com.sollario.dynamicmenu.interfaces.helpers.ISectionHelper;
import com.sollario.dynamicmenu.interfaces.helpers.IStyleHelper;
import com.sollario.dynamicmenu.interfaces.helpers.ITranslationHelper;

/**
 * Class that contains all necessary helpers
 */
public class MetaHelper
{
    /**
     * No method of this class reassigns these fields after construction, so each getter keeps
     * returning the instance it was given.
     */
    private IFontHelper mFontHelper;
    private IImageHelper mImageHelper;
    private IActionHelper mActionHelper;
    private ISectionHelper mSectionHelper;
    private IStyleHelper mStyleHelper;
    private IColorHelper mColorHelper;
    private ITranslationHelper mTranslationHelper;

    public MetaHelper(
            IFontHelper fontHelper,
            IImageHelper imageHelper,
            IActionHelper actionHelper,
            ISectionHelper sectionHelper,
            IStyleHelper styleHelper,
            IColorHelper colorHelper,
            ITranslationHelper translationHelper) {
        // Each argument is stored as passed with no null check, so a getter returns null for any
        // helper that was given as null.
        mFontHelper = fontHelper;
        mImageHelper = imageHelper;
        mActionHelper = actionHelper;
        mSectionHelper = sectionHelper;
        mStyleHelper = styleHelper;
        mColorHelper = colorHelper;
        mTranslationHelper = translationHelper;
    }

    public IFontHelper getFontHelper() {
        return mFontHelper;
    }

    public IImageHelper getImageHelper() {
        return mImageHelper;
    }

    public IActionHelper getActionHelper() {
        return mActionHelper;
    }

    public ISectionHelper getSectionHelper() {
        return mSectionHelper;
    }

    public IStyleHelper getStyleHelper() {
        return mStyleHelper;
    }

    public IColorHelper getColorHelper() {
        return mColorHelper;
    }

    public ITranslationHelper getTranslationHelper() {
        return mTranslationHelper;
    }
}
