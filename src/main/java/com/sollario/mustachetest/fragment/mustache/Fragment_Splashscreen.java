/*
 * Shows the splash screen. It sets the root background from the style handler, then renders a
 * Splash object through the template. The object's TodayDate holds the last-update time from
 * preferences, or the current time, formatted as a weekday, day and month. When rendering has run,
 * it tells the splash listener that it is ready.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.Splash;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Fragment_Splashscreen extends Fragment_Mustache
{
    public Listeners.Listener_Splash mListener;
    public AppConfig_ColourScheme mColourScheme;

    protected Splash mSplash;

    public Fragment_Splashscreen()
    {
        super();
    }

    @Override
    public void loadContent()
    {
        try
        {
            rootView.setBackgroundColor(mMustacheApplication.getMixedStyleHandler().getSplashscreenBackgroundColour());

            mSplash = new Splash();

            Calendar calendar = Calendar.getInstance();
            Locale currentLocale = Locale.getDefault();

            SharedPreferences preferences = getActivity().getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            // If Last_Updated is missing or zero, the calendar keeps the current time, so the
            // splash shows today's date.
            if (preferences.contains("Last_Updated"))
            {
                long lastUpdateTime = preferences.getLong("Last_Updated", 0);
                if(0 != lastUpdateTime)
                {
                    calendar.setTimeInMillis(lastUpdateTime);
                }
            }

            // The full weekday and month names follow the device's default locale.
            SimpleDateFormat dateToString = new SimpleDateFormat("EEEE dd MMMM", currentLocale);
            String todayDate = dateToString.format(calendar.getTime());

            mSplash.TodayDate = todayDate;

            loadTemplate(getTemplateString(), mSplash);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void renderContent(Object content)
    {
        // The superclass renders first, so markReady is called only after that render call has
        // returned.
        super.renderContent(content);

        try
        {
            if(mListener != null)
            {
                mListener.markReady();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getContentType()
    {
        return "Splash";
    }

    @Override
    protected String getContentName()
    {
        return "Splash";
    }
}
