package com.sollario.mustachetest.component.download.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.Weather;
import com.sollario.mustachetest.object.weather.Weather_Basic;
import com.sollario.mustachetest.object.weather.Weather_DailyForecast;
import com.sollario.mustachetest.object.weather.Weather_HourlyForecast;
import com.sollario.mustachetest.object.weather.Weather_Location;
import com.sollario.mustachetest.object.weather.Weather_Observations;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the weather feed named by the config's Weather entry (its meta) and gives a Weather to a
 * Listener_Weather. The feed is one JSON object: "location", "observations", and the lists
 * "dailyForecasts" and "hourlyForecasts", whose keys are the Weather_* field names without their
 * "m" prefix, e.g. "airTemperature".
 */
public class Downloader_Mixed_Weather extends Downloader_Feed {

    /**
     * Assigned in download ahead of the base call, because setFeedUrl reads it.
     */
    protected MustacheApplication mApplication;

    public Downloader_Mixed_Weather() {
        super();
    }

    public void download(MustacheApplication application, Listeners.Listener_Weather listener) {
        mApplication = application;
        super.download(application, listener);
    }

    @Override
    protected void setFeedUrl() {
        try {
            // Without a Weather entry, mFeedUrl keeps whatever value it already had.
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mWeather != null) {
                mFeedUrl = mApplication.mAppConfigRoot.mWeather.mMeta;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void parseResult(String result) {
        try {
            // A listener of any other type gets no callback at all.
            if (downloadListener instanceof Listeners.Listener_Weather) {
                Listeners.Listener_Weather listener = (Listeners.Listener_Weather) downloadListener;
                // An empty result reports a failure directly and does not fall back to the cache.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject rootObj = new JSONObject(result);
                    Weather weather = new Weather();

                    // Each part of the feed is optional. A missing part is skipped and the other
                    // parts still parse.
                    JSONObject node = rootObj.optJSONObject("location");
                    if (node != null) {
                        Weather_Location location = new Weather_Location();
                        location.mTimeZone = node.optString("timeZone");
                        location.mId = node.optDouble("id", 0);
                        location.mName = node.optString("name");
                        location.mCountry = node.optString("country");
                        // Latitude and longitude are kept as the feed's strings and are not parsed
                        // as numbers.
                        location.mLat = node.optString("lat");
                        location.mLong = node.optString("long");
                        location.mGmtDiff = node.optString("gmtDiff");
                        weather.mLocation = location;
                    }

                    node = rootObj.optJSONObject("observations");
                    if (node != null) {
                        Weather_Observations observations = new Weather_Observations();
                        parseBasic(observations, node);
                        // A missing or non-numeric value reads as 0, so it cannot be told apart
                        // from a real 0.
                        observations.mAirTemperature = node.optDouble("airTemperature", 0);
                        observations.mRelativeHumidity = node.optDouble("relativeHumidity", 0);
                        observations.mPressure = node.optDouble("pressure", 0);
                        observations.mVisibility = node.optDouble("visibility", 0);
                        observations.mFeelsLike = node.optDouble("feelsLike", 0);
                        observations.mDewPoint = node.optDouble("dewPoint", 0);
                        observations.mPresentWeatherCode = node.optDouble("presentWeatherCode", 0);
                        observations.mStation = node.optString("station");
                        weather.mObservations = observations;
                    }

                    // An absent array leaves the list unset, while an empty array gives an empty
                    // list.
                    JSONArray array = rootObj.optJSONArray("dailyForecasts");
                    if (array != null) {
                        weather.mDailyForecasts = new ArrayList<Weather_DailyForecast>();
                        for (int i = 0; i < array.length(); i++) {
                            // Entries that are not objects are skipped, so list positions can
                            // differ from array indexes.
                            JSONObject item = array.optJSONObject(i);
                            if (item != null) {
                                Weather_DailyForecast forecast = new Weather_DailyForecast();
                                parseBasic(forecast, item);
                                forecast.mMinimumTemperature = item.optDouble("minimumTemperature", 0);
                                forecast.mMinimumRelativeHumidity = item.optDouble("minimumRelativeHumidity", 0);
                                forecast.mMinimumPressure = item.optDouble("minimumPressure", 0);
                                forecast.mMaximumTemperature = item.optDouble("maximumTemperature", 0);
                                forecast.mMaximumRelativeHumidity = item.optDouble("maximumRelativeHumidity", 0);
                                forecast.mMaximumPressure = item.optDouble("maximumPressure", 0);
                                forecast.mSunrise = item.optString("sunrise");
                                forecast.mSunset = item.optString("sunset");
                                forecast.mDayLength = item.optDouble("dayLength", 0);
                                weather.mDailyForecasts.add(forecast);
                            }
                        }
                    }

                    array = rootObj.optJSONArray("hourlyForecasts");
                    if (array != null) {
                        weather.mHourlyForecasts = new ArrayList<Weather_HourlyForecast>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (item != null) {
                                Weather_HourlyForecast forecast = new Weather_HourlyForecast();
                                parseBasic(forecast, item);
                                forecast.mUtcTimeStamp = item.optString("utcTimeStamp");
                                forecast.mPressure = item.optDouble("pressure", 0);
                                forecast.mRelativeHumidity = item.optDouble("relativeHumidity", 0);
                                forecast.mAirTemperature = item.optDouble("airTemperature", 0);
                                forecast.mVisibility = item.optDouble("visibility", 0);
                                forecast.mFeelsLike = item.optDouble("feelsLike", 0);
                                forecast.mDewPoint = item.optDouble("dewPoint", 0);
                                weather.mHourlyForecasts.add(forecast);
                            }
                        }
                    }

                    // Only a parsed, non-empty result is marked ok.
                    downloadWasOk();
                    // An exception thrown by the listener also reaches the catch below and sends
                    // the cached copy.
                    listener.downloadComplete(weather);
                } else {
                    listener.downloadFailed();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A feed that does not parse falls back to the cached copy, once.
            if (!isFromCache)
                giveCachedCopy();
        }
    }

    /**
     * Reads the fields that observations and both kinds of forecast share. A missing windAngle
     * reads as 0.
     */
    protected void parseBasic(Weather_Basic basic, JSONObject node) {
        basic.mDateTime = node.optString("dateTime");
        basic.mWindSpeed = node.optDouble("windSpeed", 0);
        basic.mWindDirection = node.optString("windDirection");
        basic.mWindAngle = node.optInt("windAngle");
        basic.mUltraViolet = node.optDouble("ultraViolet", 0);
        basic.mSymbol = node.optString("symbol");
        basic.mPrecipitation = node.optDouble("precipitation", 0);
    }
}
