/*
 * Border settings as two public ints, a colour and a weight, with no methods.
 */
package com.sollario.mustachetest.object.config;

public class AppConfig_Border {
    public int mColour;
    public int mWeight;
}
