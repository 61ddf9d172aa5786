package com.sollario.mustachetest.component.helper;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.AuthKeys;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.OnEventListener;
import com.sollario.mustachetest.object.weather.Accuweather_Location;
import com.sollario.mustachetest.object.weather.Accuweather_Temperature;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Current conditions from AccuWeather for the device's location: the location (from the latest
 * position, or from the device's IP address when there is none) gives an AccuWeather location key,
 * and the key gives the current temperature, which every listener receives.
 */
public class AccuWeatherHelper {

    /**
     * Both requests share one tag, so destroy cancels whichever stage is still running.
     */
    protected static final String REQUEST_TAG = "accuWeather";

    protected MustacheApplication mApplication;
    /**
     * Stays null until the first location change. Until then the lookup goes by IP address.
     */
    protected Location mLastLocation;

    /**
     * A copy-on-write list lets listeners be added or removed while a notification loop runs over
     * a snapshot of the list.
     */
    public CopyOnWriteArrayList<OnEventListener<Accuweather_Temperature>> mListeners;
    /**
     * Created in init. It is null before init and after destroy.
     */
    public Listeners.Listener_LocationChanged mLocationListener;

    public AccuWeatherHelper(MustacheApplication application) {
        mApplication = application;
        mListeners = new CopyOnWriteArrayList<>();
    }

    public void init() {
        try {
            // A new position means a new location key, so the weather is fetched again.
            mLocationListener = new Listeners.Listener_LocationChanged() {
                @Override
                public void locationChanged(Location location) {
                    try {
                        mLastLocation = location;
                        // Each change starts a new pair of requests without cancelling the earlier
                        // ones, so listeners can hear more than once.
                        downloadWeather();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks the location up and then downloads its current conditions.
     */
    public void downloadWeather() {
        try {
            String url;
            if (mLastLocation != null) {
                // String.valueOf on a double always writes a dot as the decimal separator,
                // whatever the device locale.
                url = mApplication.getString(R.string.urls_accuweather_geoposition)
                        .replace("{LATITUDE}", String.valueOf(mLastLocation.getLatitude()))
                        .replace("{LONGITUDE}", String.valueOf(mLastLocation.getLongitude()));
            } else {
                url = mApplication.getString(R.string.urls_accuweather_ipaddress);
            }
            // The key placeholder is replaced after either template is chosen, so both templates
            // get it.
            url = url.replace("{API_KEY}", AuthKeys.AUTH_WEATHER);

            // With a null body, Volley sends this request as a GET.
            JsonObjectRequest request = new JsonObjectRequest(url, (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Accuweather_Location location = new Accuweather_Location();
                        location.Key = response.optString("Key");
                        location.EnglishName = response.optString("EnglishName");
                        // The second request starts only from a successful first response.
                        downloadCurrentConditions(location);
                    } catch (Exception ex) {
                        notifyFailure(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    notifyFailure(error);
                }
            });
            request.setTag(REQUEST_TAG);
            RequestQueueSingleton.getInstance().addToRequestQueue(request);
        } catch (Exception ex) {
            notifyFailure(ex);
        }
    }

    protected void downloadCurrentConditions(Accuweather_Location location) {
        try {
            String url = mApplication.getString(R.string.urls_accuweather_currentConditions)
                    .replace("{LOCATION_KEY}", location.Key)
                    .replace("{API_KEY}", AuthKeys.AUTH_WEATHER);

            // The answer is a list holding the one current reading.
            JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // An empty array makes getJSONObject(0) throw, which listeners receive as
                        // a failure.
                        notifySuccess(parseTemperature(response.getJSONObject(0)));
                    } catch (Exception ex) {
                        notifyFailure(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    notifyFailure(error);
                }
            });
            request.setTag(REQUEST_TAG);
            RequestQueueSingleton.getInstance().addToRequestQueue(request);
        } catch (Exception ex) {
            notifyFailure(ex);
        }
    }

    /**
     * Reads {WeatherText, WeatherIcon, MobileLink, Temperature:{Metric|Imperial:{Value, Unit,
     * UnitType}}}; a missing icon is -1, which leaves the shown icon as it is.
     */
    protected Accuweather_Temperature parseTemperature(JSONObject reading) {
        Accuweather_Temperature weather = new Accuweather_Temperature();
        weather.WeatherText = reading.optString("WeatherText");
        weather.WeatherIcon = reading.optInt("WeatherIcon", -1);
        weather.MobileLink = reading.optString("MobileLink");
        weather.Temperature = new Accuweather_Temperature.Temperature();
        JSONObject temperature = reading.optJSONObject("Temperature");
        if (temperature != null) {
            JSONObject metric = temperature.optJSONObject("Metric");
            if (metric != null) {
                weather.Temperature.Metric = new Accuweather_Temperature.Metric();
                readTempType(weather.Temperature.Metric, metric);
            }
            JSONObject imperial = temperature.optJSONObject("Imperial");
            if (imperial != null) {
                weather.Temperature.Imperial = new Accuweather_Temperature.Imperial();
                readTempType(weather.Temperature.Imperial, imperial);
            }
        }
        return weather;
    }

    protected void readTempType(Accuweather_Temperature.TempType type, JSONObject node) {
        type.Value = node.optDouble("Value", 0);
        type.Unit = node.optString("Unit");
        // A missing UnitType reads as 0.
        type.UnitType = node.optInt("UnitType");
    }

    protected void notifySuccess(Accuweather_Temperature weather) {
        for (OnEventListener<Accuweather_Temperature> listener : mListeners) {
            // An exception from one listener does not stop the others from being told.
            try {
                listener.onSuccess(weather);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void notifyFailure(Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
        // Every listener gets the same exception, which is a VolleyError for network errors.
        for (OnEventListener<Accuweather_Temperature> listener : mListeners) {
            try {
                listener.onFailure(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Drops the listeners and any request still running.
     */
    public void destroy() {
        try {
            mListeners.clear();
            mLocationListener = null;
            // Once the list is cleared, a response that still arrives notifies no one.
            RequestQueueSingleton.getInstance().cancelDownload(null, REQUEST_TAG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
