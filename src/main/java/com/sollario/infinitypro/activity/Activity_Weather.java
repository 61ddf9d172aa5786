package com.sollario.infinitypro.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.WeatherForecast;
import com.sollario.readersdk.components.Listeners;

import java.util.ArrayList;

/**
 * Lists the weather forecast, a day a row. The forecast is downloaded first when the app does
 * not hold one yet.
 */
public class Activity_Weather extends Activity_BasicTitleToolbar {
	protected ListView mList;
	protected ProgressBar mProgress;
	protected TextView mEmpty;

	@Override
	protected int getLayout() {
		return R.layout.activity_weather;
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		try {
			mList = (ListView) findViewById(R.id.weather_list);
			mProgress = (ProgressBar) findViewById(R.id.weather_progress);
			mEmpty = (TextView) findViewById(R.id.weather_empty);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setupComponents() {
		super.setupComponents();
		try {
			if (mTitle != null) {
				mTitle.setText(proApplication.getTranslatedString(R.string.drawer_weather));
			}
			// An empty forecast counts as none and is downloaded again.
			if (proApplication.mWeather != null && proApplication.mWeather.size() > 0) {
				showForecast(proApplication.mWeather);
			} else {
				mProgress.setVisibility(View.VISIBLE);
				proApplication.downloadWeather(null, new Listeners.CompleteFailedListener() {
					@Override
					public void complete() {
						// Whichever thread calls back, the views are touched only on the UI
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The forecast is read when the download ends. showForecast shows
								// the empty text for null or empty.
								showForecast(proApplication.mWeather);
							}
						});
					}

					@Override
					public void failed() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showForecast(null);
							}
						});
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showForecast(final ArrayList<WeatherForecast> forecast) {
		try {
			// The download can end after the screen was closed; then nothing is updated.
			if (isFinishing()) {
				return;
			}
			mProgress.setVisibility(View.GONE);
			if (forecast == null || forecast.isEmpty()) {
				mEmpty.setVisibility(View.VISIBLE);
				return;
			}
			mEmpty.setVisibility(View.GONE);
			mList.setAdapter(new ArrayAdapter<WeatherForecast>(this, android.R.layout.simple_list_item_2, android.R.id.text1, forecast) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// super fills text1 with the item's toString(); both lines are set again
					// below.
					View row = super.getView(position, convertView, parent);
					WeatherForecast day = getItem(position);
					((TextView) row.findViewById(android.R.id.text1)).setText(day.mDay);
					((TextView) row.findViewById(android.R.id.text2)).setText(describe(day));
					return row;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One line for a day: its type, the lowest and highest temperature and the wind.
	 */
	public static String describe(WeatherForecast day) {
		// For type "Sunny", 12 and 20, and wind 15 from NW this gives "Sunny, 12 - 20, 15 NW".
		// Missing parts are left out, and with nothing set the text is empty.
		StringBuilder text = new StringBuilder();
		if (day.mType != null) {
			text.append(day.mType);
		}
		if (day.mTemperatureMinimum != null || day.mTemperatureMaximum != null) {
			// The separator goes only between parts that are present.
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(day.mTemperatureMinimum).append(" - ").append(day.mTemperatureMaximum);
		}
		if (day.mWindSpeed != null) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(day.mWindSpeed);
			if (day.mWindDirection != null) {
				text.append(" ").append(day.mWindDirection);
			}
		}
		return text.toString();
	}
}
