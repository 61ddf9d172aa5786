/*
 * Groups weather data into a list of daily forecasts, a list of hourly forecasts, the current
 * observations and the location. It is a plain holder whose public fields start null.
 */
package com.sollario.mustachetest.object;

import com.sollario.mustachetest.object.weather.Weather_DailyForecast;
import com.sollario.mustachetest.object.weather.Weather_HourlyForecast;
import com.sollario.mustachetest.object.weather.Weather_Location;
import com.sollario.mustachetest.object.weather.Weather_Observations;

import java.util.ArrayList;

public class Weather {
    public ArrayList<Weather_DailyForecast> mDailyForecasts;
    public ArrayList<Weather_HourlyForecast> mHourlyForecasts;

    public Weather_Observations mObservations;
    public Weather_Location mLocation;
}
