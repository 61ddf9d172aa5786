/*
 * One launch screen button: type, text, action, icon, background colour and font, all public
 * fields.
 */
package com.sollario.mustachetest.object.config;

public class AppConfig_CustomLaunchButton {
    public String type;
    public String text;
    public String action;
    public String icon;
    public int bgColor;
    public AppConfig_Font mFont;
}
