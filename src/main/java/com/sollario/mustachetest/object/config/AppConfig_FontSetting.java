/*
 * Font size setting for one placeholder. It keeps a step counter that starts at zero and the
 * original size separately.
 */
package com.sollario.mustachetest.object.config;

public class AppConfig_FontSetting{
    public String mPlaceholder;
    public int mSize;
    public int mStep = 0;
    public int mOriginalSize;
};
