/*
 * Adds one day's minimum and maximum temperature, humidity and pressure, plus sunrise, sunset and
 * day length, to the shared basic weather fields.
 */
package com.sollario.mustachetest.object.weather;

public class Weather_DailyForecast extends Weather_Basic {

    public double mMinimumTemperature;

    public double mMinimumRelativeHumidity;

    public double mMinimumPressure;

    public double mMaximumTemperature;

    public double mMaximumRelativeHumidity;

    public double mMaximumPressure;

    public String mSunrise;

    public String mSunset;

    public double mDayLength;

}
