/*
 * Fetches the Tealium tracking configuration for this application and passes the TealiumProConfig
 * that Parser_Tealium builds to a Listener_Tealium.
 */
package com.sollario.mustachetest.component.download.feed;

import android.text.TextUtils;

import com.sollario.infinitypro.component.feed.Downloader_Feed;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Tealium;
import com.sollario.mustachetest.object.tealium.TealiumProConfig;

public class Downloader_Tealium extends Downloader_Feed {

    @Override
    protected void setFeedUrl() {
        mFeedUrl = context.getString(R.string.urls_teamliumConfig);
        mFeedUrl = mFeedUrl.replace("{APP_ID}", context.getString(R.string.config_applicationId));
    }

    @Override
    protected void parseResult(String result) {
        // Exceptions, including any thrown by the listener callbacks, are only logged by the catch
        // below.
        try {
            // With any other listener type, or no listener, the result is dropped without a
            // callback.
            if(downloadListener instanceof Listeners.Listener_Tealium) {
                Listeners.Listener_Tealium listenerOmniture = (Listeners.Listener_Tealium) downloadListener;
                if (!TextUtils.isEmpty(result)) {
                    Parser_Tealium parser = new Parser_Tealium();
                    TealiumProConfig config = parser.parseConfig(result);
                    // Parser_Tealium returns null for malformed JSON, so bad content and an empty
                    // body both end in downloadFailed.
                    if (config != null) {
                        listenerOmniture.downloadComplete(config);
                    } else {
                        listenerOmniture.downloadFailed();
                    }
                } else {
                    listenerOmniture.downloadFailed();
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
