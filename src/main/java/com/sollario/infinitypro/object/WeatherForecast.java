/*
 * Plain holder for one forecast: every value, temperatures and wind included, is kept as an
 * unparsed String.
 */
package com.sollario.infinitypro.object;

public class WeatherForecast {

    public String mDay, mHumidity, mLink, mPollution, mPubDate, mSunrise, mSunset;
    public String mTemperatureMaximum, mTemperatureMinimum, mType, mUltraViolet;
    public String mVisibility, mWindDirection, mWindSpeed, mPressure;

}
