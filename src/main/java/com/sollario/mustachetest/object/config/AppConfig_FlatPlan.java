/*
 * Serializable entry pairing a design ID with a frequency. Both are strings, and nothing here
 * parses them.
 */
package com.sollario.mustachetest.object.config;

import java.io.Serializable;

public class AppConfig_FlatPlan implements Serializable {
    public String mDesignId;
    public String mFrequency;
}
