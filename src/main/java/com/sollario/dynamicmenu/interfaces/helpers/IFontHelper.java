/*
 * Declares a lookup that turns a font name into a Typeface.
 */
package com.sollario.dynamicmenu.interfaces.helpers;

import android.graphics.Typeface;

public interface IFontHelper
{
    Typeface getTypeFace(String fontName);
}
