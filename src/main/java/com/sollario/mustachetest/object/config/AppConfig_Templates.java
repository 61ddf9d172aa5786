/*
 * Holds two template strings, one for phones and one for tablets.
 */
package com.sollario.mustachetest.object.config;

public class AppConfig_Templates {
    public String mPhone;
    public String mTablet;
}
