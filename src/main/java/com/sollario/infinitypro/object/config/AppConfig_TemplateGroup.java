/*
 * Holds template names and counts for the standard, section front and front page layouts.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_TemplateGroup {
    public String mStandard, mSectionFront, mFrontPage;
    public int mStandardCount, mSectionFrontCount, mFrontPageCount;
}
