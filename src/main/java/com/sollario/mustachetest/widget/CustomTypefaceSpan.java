package com.sollario.mustachetest.widget;

import android.graphics.Typeface;

/**
 * The app's name for infinitypro's CustomTypefaceSpan: one implementation.
 */
public class CustomTypefaceSpan extends com.sollario.infinitypro.widget.CustomTypefaceSpan {

    /**
     * Adds nothing; the family and typeface go straight to infinitypro's span.
     */
    public CustomTypefaceSpan(String family, Typeface type) {
        super(family, type);
    }
}
