package com.sollario.mustachetest.component.download.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.component.concurrent.SectionParserRunnable;
import com.sollario.infinitypro.component.feed.Downloader_Sections;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.component.Listeners;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Fetches the single article a deep link points at (mFeedUrl, set by the caller). The answer is
 * one article object with the keys of a sections-feed article. A Listener_ArticleDeepLink gets it
 * parsed as an Article; a Listener_DeepLink gets its top-level keys and values as a map.
 */
public class Downloader_DeepLinkArticle extends Downloader_Sections {

    public Downloader_DeepLinkArticle() {
        super();
    }

    @Override
    protected void setFeedUrl() {
        // The deep link is the URL; it is set before the download.
    }

    @Override
    protected void parseResult(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject articleObj = new JSONObject(result);

                if (downloadListener instanceof Listeners.Listener_ArticleDeepLink) {
                    Listeners.Listener_ArticleDeepLink listener = (Listeners.Listener_ArticleDeepLink) downloadListener;
                    // The article parser reads the date formats from its static fields.
                    SectionParserRunnable.mFormat = mFormat;
                    SectionParserRunnable.mShortFormat = mShortFormat;
                    SectionParserRunnable.mLongFormat = mLongFormat;
                    // MainSection and Color are read from the article itself. A missing key gives
                    // an empty string.
                    Article article = SectionParserRunnable.parseArticle(articleObj, articleObj.optString("MainSection"), articleObj.optString("Color"));
                    // An article without a headline parses to null and counts as a failure.
                    if (article != null) {
                        downloadWasOk();
                        listener.downloadComplete(article);
                    } else {
                        listener.downloadFailed();
                    }
                } else if (downloadListener instanceof Listeners.Listener_DeepLink) {
                    Listeners.Listener_DeepLink listener = (Listeners.Listener_DeepLink) downloadListener;
                    HashMap<String, String> data = new HashMap<String, String>();
                    Iterator<String> keys = articleObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Every value becomes a string, so nested objects and arrays arrive as
                        // their JSON text.
                        data.put(key, articleObj.optString(key));
                    }
                    downloadWasOk();
                    listener.downloadComplete(data);
                }
            } else if (downloadListener != null) {
                downloadListener.downloadFailed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (downloadListener != null) {
                downloadListener.downloadFailed();
            }
        }
    }
}
