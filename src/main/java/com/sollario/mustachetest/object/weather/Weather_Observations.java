/*
 * Current observed conditions: the shared basic fields plus temperature, humidity, pressure,
 * visibility, feels-like, dew point, a weather code and a station name.
 */
package com.sollario.mustachetest.object.weather;

public class Weather_Observations extends Weather_Basic {//Current weather observations

    public double mAirTemperature;

    public double mRelativeHumidity;

    public double mPressure;

    public double mVisibility;

    public double mFeelsLike;

    public double mDewPoint;

    public double mPresentWeatherCode;

    public String mStation;

}
