/*
 * Runs one weather download at a time and passes its result to every listener queued through
 * downloadWeather(listener). The internal mWeatherListener receives the downloader's result,
 * stores a non-null Weather in mWeather, and notifies the queue. Each listener is removed as it is
 * notified, and the in-progress flag is then cleared so the next call can start a new download.
 */
package com.sollario.mustachetest.component.helper;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.download.feed.Downloader_Mixed_Weather;
import com.sollario.mustachetest.object.Weather;

import java.util.concurrent.ConcurrentLinkedQueue;

public class WeatherHelper
{

	protected MustacheApplication mApplication;
	/**
	 * Set when a download starts and cleared after listeners are notified. While it is set, calls
	 * only queue their listener, and that listener gets the running download's result.
	 */
	protected boolean mDownloadInProgress;
	protected Listeners.Listener_Weather mWeatherListener;
	/**
	 * Registered listeners are removed once they have been notified of a download result.
	 */
	public ConcurrentLinkedQueue<Listeners.Listener_Weather> mWeatherListeners;
	/**
	 * Last successful result. A failed download leaves the previous value in place.
	 */
	public Weather mWeather;

	public WeatherHelper(MustacheApplication application)
	{
		mApplication = application;
		mWeatherListeners = new ConcurrentLinkedQueue<Listeners.Listener_Weather>();
		mWeatherListener = new Listeners.Listener_Weather()
		{
			@Override
			public void downloadComplete(Weather weather)
			{
				// A null weather result is reported to the listeners as a failed download.
				if(weather != null)
				{
					try
					{
						mWeather = weather;
						notifyListenersDownloadSuccessful();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					notifyListenersDownloadFailed();
				}
			}
			@Override
			public void downloadFailed()
			{
				try
				{
					notifyListenersDownloadFailed();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

	}

	/**
	 * Without a listener, a download may start but only already queued listeners learn its result.
	 */
	public void downloadWeather()
	{
		try
		{
			if(!mDownloadInProgress)
			{
				mDownloadInProgress = true;
				Downloader_Mixed_Weather weatherDownloader = new Downloader_Mixed_Weather();
				weatherDownloader.download(mApplication, mWeatherListener);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void downloadWeather(final Listeners.Listener_Weather listener)
	{
		try
		{
			mWeatherListeners.add(listener);
			downloadWeather();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void notifyListenersDownloadSuccessful()
	{
		try
		{
			if(mWeatherListeners != null && mWeatherListeners.size() > 0)
			{
				for(Listeners.Listener_Weather listener: mWeatherListeners)
				{
					// The iterator of ConcurrentLinkedQueue tolerates removal during the loop, so
					// each listener is taken off the queue before it is called.
					mWeatherListeners.remove(listener);
					listener.downloadComplete(mWeather);
				}
			}

			mDownloadInProgress = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void notifyListenersDownloadFailed()
	{
		try
		{
			if(mWeatherListeners != null && mWeatherListeners.size() > 0)
			{
				for(Listeners.Listener_Weather listener: mWeatherListeners)
				{
					mWeatherListeners.remove(listener);
					listener.downloadFailed();
				}
			}

			mDownloadInProgress = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
