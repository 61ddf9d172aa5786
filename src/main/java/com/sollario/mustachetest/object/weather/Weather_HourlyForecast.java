/*
 * Adds an hourly timestamp, pressure, humidity, air and feels-like temperature, visibility and dew
 * point to the shared basic weather fields.
 */
package com.sollario.mustachetest.object.weather;

public class Weather_HourlyForecast extends Weather_Basic {

    public String mUtcTimeStamp;

    public double mPressure;

    public double mRelativeHumidity;

    public double mAirTemperature;

    public double mVisibility;

    public double mFeelsLike;

    public double mDewPoint;

}
