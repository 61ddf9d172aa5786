/*
 * Holds one reader top-bar item as five plain strings.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_Readeritems {
    public String type;
    public String meta;
    public String url;
    public String text;
    public String action;
}
