/*
 * Holds a title, body and tag as three strings.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_TextView {
    public String mTitle, mBody, mTag;
}
