/*
 * Settings for a data capture form: its URL, description and thank-you texts, header image, two
 * colours and an ordered list of form fields. A flag sets whether the form is shown until
 * completed.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField;

import java.util.ArrayList;

public class AppConfig_DataCaptureForm {
    public String mUrl;
    public boolean mShowUntilCompleted;
    public String mDescriptionText;
    public String mThankYouText;
    public String mHeaderImageUrl;
    public int mBackgroundColour;
    public int mForegroundColour;
    public ArrayList<AppConfig_FormField> mFormFields;
}
