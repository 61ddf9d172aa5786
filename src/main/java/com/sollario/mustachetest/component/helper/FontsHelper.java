package com.sollario.mustachetest.component.helper;

import android.graphics.Typeface;

import com.sollario.dynamicmenu.interfaces.helpers.IFontHelper;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.readersdk.widgets.FontCache;

import java.util.HashMap;

/**
 * Maps the font names the config uses (a font file's name without its extension, e.g.
 * "LiberationSans") to the asset path of that file in the "fonts" assets folder, and hands the
 * menu its typefaces by the same names.
 */
public class FontsHelper implements IFontHelper {

    protected MustacheApplication mApplication;
    /**
     * Filled once in the constructor. Fonts cannot be added later.
     */
    public HashMap<String, String> mFontsMap = new HashMap<String, String>();

    public FontsHelper(MustacheApplication application) {
        mApplication = application;
        try {
            String[] fonts = application.getAssets().list("fonts");
            if (fonts != null) {
                for (String font : fonts) {
                    // "LiberationSans.ttf" is found as "LiberationSans" at "fonts/LiberationSans.ttf".
                    int dot = font.lastIndexOf('.');
                    // A name with no dot, or with a dot only at the start, is kept whole. Two
                    // files with the same base name keep whichever is listed last.
                    String name = dot > 0 ? font.substring(0, dot) : font;
                    mFontsMap.put(name, "fonts/" + font);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An unknown name gives null, so the view keeps its default typeface.
     */
    @Override
    public Typeface getTypeFace(String fontName) {
        try {
            return FontCache.get(mFontsMap.get(fontName), mApplication, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
