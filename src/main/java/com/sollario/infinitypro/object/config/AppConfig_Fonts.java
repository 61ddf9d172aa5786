/*
 * Holds the font names for the menu, section scroller, headlines, header and summaries.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_Fonts{
    public String menuFont, sectionScrollerFont, headlineFont, headerFont, summaryFont;
}
