/*
 * Form field that adds only a width to the base field data.
 */
package com.sollario.mustachetest.object.config.formfield;

public class AppConfig_FormField_KeyLine extends AppConfig_FormField{

    public int mWidth;
}
