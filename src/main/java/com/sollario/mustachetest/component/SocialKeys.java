/*
 * Holds a key and secret pair as final static strings.
 */
package com.sollario.mustachetest.component;

public class SocialKeys
{
    public final static String MUUT_KEY = "YOUR_MUUT_KEY";
    public final static String MUUT_SECRET = "YOUR_MUUT_SECRET";

}
