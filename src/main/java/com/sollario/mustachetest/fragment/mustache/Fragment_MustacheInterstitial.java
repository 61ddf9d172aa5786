package com.sollario.mustachetest.fragment.mustache;

import android.text.TextUtils;

import com.sollario.mustachetest.component.Consts;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.MustacheInterstitial;

/**
 * A house interstitial between pages, drawn from the "ArticleInterstitial" or
 * "SectionInterstitial" template of the config. When there is no template to show, the pager is
 * told to move on, so no blank page is left in the way.
 */
public class Fragment_MustacheInterstitial extends Fragment_Mustache
{
    public MustacheInterstitial mMustacheInterstitial;
    /**
     * May be null. Then an interstitial with no template stays as a blank page.
     */
    public Listeners.Listener_MustacheAdvert mMustacheAdvertListener;

    public Fragment_MustacheInterstitial()
    {
        super();
    }

    @Override
    public void loadContent()
    {
        try
        {
            // The interstitial's own plan, so that getTemplateString does not take a
            // "SectionArticles" plan for it.
            if (mFlatPlan == null)
            {
                // Only an unset plan is looked up, so a plan given beforehand is kept.
                mFlatPlan = mMustacheApplication.getFlatPlan(getContentType(), getContentName());
            }

            String template = getTemplateString();
            if (!TextUtils.isEmpty(template))
            {
                loadTemplate(template, mMustacheInterstitial);
            }
            else if (mMustacheAdvertListener != null)
            {
                // Skips this page instead of showing it empty.
                mMustacheAdvertListener.changePageCommand();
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
        // A null interstitial counts as a section interstitial.
        return (mMustacheInterstitial != null && mMustacheInterstitial.isArticle)
                ? Consts.Adverts.INTERSTITIAL_ARTICLES : Consts.Adverts.INTERSTITIAL_SECTIONS;
    }

    @Override
    protected String getContentName()
    {
        // Every interstitial uses the default plan name.
        return Consts.DEFAULT;
    }
}
