/*
 * Shows one Section's articles by filling a mustache HTML template in a WebView, and turns taps on
 * article or publication links into calls that load that content. loadContent puts the articles
 * into the shared mapped-sections map under "Articles" and renders the template. Once the page
 * finishes, the page's calculatecontent script is called with the WebView size, and an injected
 * script repeats this on orientation change. The link prefixes are read in onActivityCreated and
 * must be set before overrideUrl can match any link. The WebView is pushed below a header whose
 * height arrives through headerLoaded.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;

import java.util.HashMap;

public class Fragment_SectionMustache extends Fragment_Mustache implements Listeners.Listener_HeaderChanged
{
    /**
     * These are static, so the fragment that last ran onActivityCreated sets them for every
     * instance, and overrideUrl matches URLs against them.
     */
    protected static String mArticlePrefix;
    protected static String mPublicationPrefix;
    protected static String mRelatedArticlePrefix;

    /**
     * Header height in pixels, kept so that a height reported before the WebView exists can be
     * applied later in onActivityCreated.
     */
    protected int mHeaderHeight;

    /**
     * When this is null, article taps go to the application's loadArticle instead.
     */
    public Listeners.Listener_ArticleHandler mArticleHandler;

    public Section mSection;

    public Fragment_SectionMustache()
    {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            mArticlePrefix = getString(R.string.content_urlArticlePrefix);
            mPublicationPrefix = getString(R.string.content_urlPublicationPrefix);

            // Applies a header height that headerLoaded stored while mWebView was still null.
            if(mHeaderHeight > 0)
            {
                headerLoaded(mHeaderHeight);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadContent()
    {
        try
        {
            if(mSection != null)
            {
                // This map belongs to the sections handler, so the "Articles" entry written below
                // replaces the one left by an earlier load. A handler of another type throws here,
                // the exception is caught, and nothing loads.
                HashMap<String, Object> sections = ((MixedSectionsHandler)mMustacheApplication.mSectionsHandler).mMappedSections;

                String htmlTemplate = getTemplateString();
                if(TextUtils.isEmpty(htmlTemplate) == false)
                {
                    // A template that iterates over {{#Articles}} gets the list itself; any other
                    // template gets the articles keyed by position.
                    if (htmlTemplate.contains("{{#Articles}}"))
                    {
                        sections.put("Articles", mSection.Articles);
                    }
                    else
                    {
                        // Keys start at 1, so three articles become "1", "2" and "3". A null
                        // Articles list throws in the loop, and the catch skips the load.
                        HashMap<String, Article> oneBaseArticles = new HashMap<String, Article>();

                        int index = 1;
                        for(Article article : mSection.Articles)
                        {
                            oneBaseArticles.put(Integer.toString(index), article);
                            index++;
                        }

                        sections.put("Articles", oneBaseArticles);
                    }

                    loadTemplate(htmlTemplate, sections);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void pageFinished(WebView view, String url)
    {
        try
        {
            // Once the fragment is detached, getActivity can be null, so no size is sent.
            if(isAdded())
            {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                double density = dm.density;

                // Dividing by density turns pixels into density-independent units, the same units
                // $(window).width() gives the injected script. For example, 1080 px at density 3.0
                // gives 360.
                int width = (int) (mWebView.getWidth() / density);
                int height = (int) (mWebView.getHeight() / density);

                mWebView.loadUrl("javascript:calculatecontent(" + width + "," + height + ");");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getJavascriptInitialiser(String htmlTemplate)
    {
        try
        {
            // On orientation change the script hides the body, waits 200 ms, recalculates with the
            // new window size, then shows the body again after a further 500 ms.
            htmlTemplate = htmlTemplate.replace("{{{JavascriptInit}}}", "window.addEventListener('orientationchange',function(){$(document.body).css({'visibility':'hidden'});setTimeout(function(){calculatecontent($(window).width(),$(window).height());setTimeout(function(){$(document.body).css({'visibility':'visible'}); console.log('Show the content again')},500)},200)});");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return htmlTemplate;
    }

    @Override
    protected boolean overrideUrl(WebView view, String url)
    {
        // Starts as true so that article and publication links are consumed here and are not
        // loaded by the WebView itself.
        boolean result = true;

        try
        {
            if (url.startsWith(mArticlePrefix))
            {
                if(mSection != null)
                {
                    Article selectedArticle = null;
                    // The rest of the URL after the prefix is the article id, compared to MongoID
                    // without case. An id with no match is still consumed, and nothing happens.
                    String articleId = url.replace(mArticlePrefix, "");

                    if (mSection.Articles != null && mSection.Articles.size() > 0)
                    {
                        for (Article article : mSection.Articles)
                        {
                            if (article.MongoID.equalsIgnoreCase(articleId))
                            {
                                selectedArticle = article;
                                break;
                            }
                        }
                    }
                    if(selectedArticle != null)
                    {
                        if (mArticleHandler == null)
                        {
                            mMustacheApplication.loadArticle(getActivity(), selectedArticle);
                        }
                        else
                        {
                            mArticleHandler.articleRequested(selectedArticle);
                        }
                    }
                }
                return result;
            }
            else if(url.startsWith(mPublicationPrefix))
            {
                // A bare prefix with no guid is consumed without loading anything.
                String publicationGuid = url.replace(mPublicationPrefix, "");
                if(TextUtils.isEmpty(publicationGuid) == false)
                {
                    mMustacheApplication.loadPublication(getActivity(), publicationGuid);
                }
                return result;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Unhandled urls, and failures while handling, fall back to the default handling
        result = super.overrideUrl(view, url);
        return result;
    }

    @Override
    protected String getContentType()
    {
        return "Sections";
    }

    @Override
    protected String getContentName()
    {
        try
        {
            if(mSection != null)
            {
                return mSection.name;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void headerLoaded(int height)
    {
        try
        {
            // The height is stored before the null check so that onActivityCreated can apply it
            // once the WebView exists.
            mHeaderHeight = height;

            if(mWebView != null)
            {
                // If the WebView's params are not RelativeLayout params, the cast throws, the
                // exception is caught, and the margin stays unchanged.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                // This changes the existing params and sets them again, so a new layout pass is
                // requested.
                layoutParams.topMargin = mHeaderHeight;
                mWebView.setLayoutParams(layoutParams);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
