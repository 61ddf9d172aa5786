/*
 * Holds the API authorization keys as compile-time string constants.
 */
package com.sollario.mustachetest.component;

public class AuthKeys
{
    //API Keys
    public static final String AUTH_KEY_WEBCIRIX = "YOUR_WEBCIRIX_AUTH_KEY";
    public static final String AUTH_WEATHER = "YOUR_WEATHER_AUTH_KEY";

}
