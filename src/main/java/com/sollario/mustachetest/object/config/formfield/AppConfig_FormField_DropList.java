/*
 * Text form field that also carries its list of drop-list options, each a text and value pair.
 */
package com.sollario.mustachetest.object.config.formfield;

import java.util.ArrayList;

public class AppConfig_FormField_DropList extends AppConfig_FormField_Text{

    public ArrayList<AppConfig_FormField_DropListOption> mDropOptions;
}
