/*
 * Form field with display data: label, description, font, border, and foreground and background
 * colours. The button and drop-list fields extend it.
 */
package com.sollario.mustachetest.object.config.formfield;

import com.sollario.mustachetest.object.config.AppConfig_Border;
import com.sollario.mustachetest.object.config.AppConfig_Font;

public class AppConfig_FormField_Text extends AppConfig_FormField {

    public int mBackgroundColour;
    public AppConfig_Border mBorder;
    public AppConfig_Font mFont;
    public String mFieldLabel;
    public String mFieldDescription;
    public int mForegroundColour;
}
