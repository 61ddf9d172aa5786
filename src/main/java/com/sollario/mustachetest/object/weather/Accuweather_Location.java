/*
 * Plain data holder pairing a location key with its English name, both null until set.
 */
package com.sollario.mustachetest.object.weather;

public class Accuweather_Location {

    public String Key;

    public String EnglishName;

}
