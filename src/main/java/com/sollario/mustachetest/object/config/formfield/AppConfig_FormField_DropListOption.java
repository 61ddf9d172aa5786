/*
 * Pairs the text of one drop-list option with its value.
 */
package com.sollario.mustachetest.object.config.formfield;

public class AppConfig_FormField_DropListOption {

    public String mOptionText;
    public String mOptionValue;
}
