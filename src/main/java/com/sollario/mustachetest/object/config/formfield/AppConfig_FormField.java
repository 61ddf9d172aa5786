/*
 * Plain base record for one form field: its type, id, required flag and background colour.
 */
package com.sollario.mustachetest.object.config.formfield;

public class AppConfig_FormField {

    public String mFieldType;
    public String mFieldId;
    public boolean mIsRequired;
    public int mBackgroundColour;
}
