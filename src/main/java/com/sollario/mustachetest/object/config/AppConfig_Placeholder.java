/*
 * Serializable pair of portrait and landscape image URLs for one placeholder image.
 */
package com.sollario.mustachetest.object.config;

import java.io.Serializable;

public class AppConfig_Placeholder implements Serializable {
    public String mPortraitImageURL;
    public String mLandscapeImageURL;
}
