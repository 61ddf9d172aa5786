/*
 * Loads a JSON translations file into a map from each lowercased, trimmed key to its
 * locale-to-text pairs, and looks up text for a key in a requested or default locale.
 * loadTranslationsFile must run before lookups return anything other than the input. It then
 * notifies the shared listener and an optional per-call listener. Lookups try the full locale tag
 * first, then its language part, and otherwise return the input unchanged.
 */
package com.sollario.mustachetest.component.helper;

import android.text.TextUtils;

import com.sollario.dynamicmenu.interfaces.helpers.ITranslationHelper;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.core.IndexedHashMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class TranslationsHelper implements ITranslationHelper
{

    protected MustacheApplication mApplication;
    /**
     * Null until a file with a non-empty "translations" object is loaded. A later file without one
     * keeps the previous map.
     */
    protected IndexedHashMap<String, HashMap<String, String>> mTranslations;
    public Listeners.Listener_TranslationsLoaded mListener;

    public TranslationsHelper(MustacheApplication _application)
    {
        mApplication = _application;
    }

    public void loadTranslationsFile(String fileName)
    {
        loadTranslationsFile(fileName, null);
    }

    /**
     * Expects a JSON object whose "translations" member maps each key to an object of
     * locale-to-text pairs. Both listeners are called even if reading or parsing failed, so
     * callers cannot tell a load failure from success.
     */
    public void loadTranslationsFile(String fileName, final Listeners.Listener_TranslationsLoaded localListener)
    {
        try
        {
            String rawTranslations = StaticUtils.loadFileAsString(mApplication, fileName);
            if (!TextUtils.isEmpty(rawTranslations))
            {
                JSONObject translationsObj = new JSONObject(rawTranslations);
                if (translationsObj != null && translationsObj.length() > 0)
                {
                    translationsObj = translationsObj.optJSONObject("translations");
                    if (translationsObj != null && translationsObj.length() > 0)
                    {
                        mTranslations = new IndexedHashMap<>();
                        Iterator<String> keyIterator = translationsObj.keys();
                        String key;
                        while (keyIterator.hasNext())
                        {
                            key = keyIterator.next();
                            JSONObject translationObj = translationsObj.optJSONObject(key);

                            if (translationObj != null && translationObj.length() > 0)
                            {
                                HashMap<String, String> translation = new HashMap<>();
                                Iterator<String> translationIterator = translationObj.keys();
                                String translationStr, locale;
                                while (translationIterator.hasNext())
                                {
                                    locale = translationIterator.next();
                                    // optString turns non-string values into their text form, so
                                    // numbers are stored as strings.
                                    translationStr = translationObj.optString(locale);
                                    translation.put(locale, translationStr);
                                }

                                // Keys are lowercased and trimmed. Keys that become equal
                                // overwrite each other, and the last one read wins.
                                mTranslations.put(key.toLowerCase().trim(), translation);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            //Notify listeners
            if (mListener != null)
                mListener.translationsLoaded();

            if (localListener != null)
                localListener.translationsLoaded();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public String getTranslation(int resourceId)
    {
        return getTranslation(mApplication.getString(resourceId));
    }

    public String getTranslation(int resourceId, String locale)
    {
        return getTranslation(mApplication.getString(resourceId), locale);
    }

    public String getTranslation(String input)
    {
        // Builds the default locale tag in the same form as the file's locales, for example en_GB
        // becomes "en-gb".
        return getTranslation(input, Locale.getDefault().toString().toLowerCase().replace("_", "-"));
    }

    /**
     * Lookups lowercase the input but do not trim it, so input with surrounding spaces misses a
     * trimmed key. For locale "en-gb", an entry with only "en" is still found through the language
     * part before "-".
     */
    public String getTranslation(String input, String locale)
    {
        try
        {
            if (!TextUtils.isEmpty(input))
            {
                if (mTranslations != null && mTranslations.size() > 0)
                {
                    if (mTranslations.containsKey(input.toLowerCase()))
                    {
                        HashMap<String, String> availableTranslations = mTranslations.get(input.toLowerCase());
                        if (availableTranslations != null && availableTranslations.size() > 0)
                        {
                            if (availableTranslations.containsKey(locale))
                                return availableTranslations.get(locale);
                            else if (availableTranslations.containsKey(locale.split("-")[0]))
                                return availableTranslations.get(locale.split("-")[0]);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //Default
        return input;
    }

    @Override
    public String getTranslatedString(String inputString)
    {
        return getTranslation(inputString);
    }

}
