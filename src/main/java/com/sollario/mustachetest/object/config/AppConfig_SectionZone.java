/*
 * Serializable zone with a name and a locale, holding a default section list and a list of
 * available sections. Both lists serialize with it, since AppConfig_SectionConfig is Serializable.
 */
package com.sollario.mustachetest.object.config;

import java.io.Serializable;
import java.util.ArrayList;

public class AppConfig_SectionZone implements Serializable {
    public String mName;
    public String mLocale;
    public ArrayList<AppConfig_SectionConfig>  mDefaultSections;
    public ArrayList<AppConfig_SectionConfig>  mAvailableSections;
}
