/*
 * Text form field with one extra string holding its action.
 */
package com.sollario.mustachetest.object.config.formfield;

public class AppConfig_FormField_Button extends AppConfig_FormField_Text{

    public String mFieldAction;
}
