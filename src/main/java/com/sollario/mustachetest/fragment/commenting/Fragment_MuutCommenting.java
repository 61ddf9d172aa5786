package com.sollario.mustachetest.fragment.commenting;

import android.os.Bundle;
import android.text.TextUtils;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.SocialKeys;

/**
 * The Muut discussion of one article (the "articleId" argument): the Muut embed for the app's
 * forum, with the article's id as the discussion path.
 */
public class Fragment_MuutCommenting extends Fragment_Commenting {

    public static final String ARGS_ARTICLE_ID = "articleId";

    @Override
    protected void loadUrl() {
        try {
            Bundle args = getArguments();
            if (args != null) {
                String articleId = args.getString(ARGS_ARTICLE_ID);
                // A missing or empty id loads nothing and leaves the web view blank.
                if (!TextUtils.isEmpty(articleId)) {
                    String page = getString(R.string.muut_embed)
                            .replace("{FORUM}", SocialKeys.MUUT_KEY)
                            .replace("{ARTICLE_ID}", articleId);
                    // The Muut address as base URL gives the embedded page a real origin for its
                    // script requests and cookies.
                    mWebView.loadDataWithBaseURL(getString(R.string.urls_muut), page, "text/html", "utf-8", null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
