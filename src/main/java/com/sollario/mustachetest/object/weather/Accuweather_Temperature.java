/*
 * Holds current conditions text, an icon number, a link and one temperature reading that carries
 * separate metric and imperial values.
 */
package com.sollario.mustachetest.object.weather;

public class Accuweather_Temperature {

    /**
     * Shared shape of a reading: value, unit text and numeric unit type; the two subclasses add
     * nothing and only tag the measurement system.
     */
    public abstract static class TempType {

        public double Value;

        public String Unit;

        public int UnitType;

    }

    public static class Metric extends TempType {}

    public static class Imperial extends TempType {}

    public static class Temperature {

        public Metric Metric;

        public Imperial Imperial;

    }

    public String WeatherText;

    public int WeatherIcon;

    public String MobileLink;

    public Temperature Temperature;

}
