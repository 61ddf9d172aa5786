package com.sollario.mustachetest.object.config;

import java.util.HashMap;

public class AppConfig_Placeholders {
    /**
     * The map key is the placeholder name.
     */
    public HashMap<String, AppConfig_Placeholder>    mImages;//per image place holder returns portrait and landscape image
    public String                           mHeaderImageUrl; // Url for the header
}
