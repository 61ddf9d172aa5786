/*
 * Pager adapter for the article reader that builds one fragment per entry in mItems, choosing the
 * fragment type from the entry. An Article becomes a no-access page, a web-view article page or a
 * normal article page; an Object array becomes an interstitial page. Every fragment is recorded in
 * registeredFragments by position, both when created and when the pager re-attaches a saved one.
 * This lets updateContent, updateFontSize and checkCanGoBack reach the live pages.
 */
package com.sollario.mustachetest.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.fragment.Fragment_Article_NoAccess;
import com.sollario.mustachetest.fragment.Fragment_Mixed_Interstitial;
import com.sollario.mustachetest.fragment.mustache.Fragment_Article;
import com.sollario.mustachetest.fragment.mustache.Fragment_Article_AlteTra;
import com.sollario.mustachetest.fragment.mustache.Fragment_Mustache;
import com.sollario.mustachetest.fragment.mustache.Fragment_MustacheInterstitial;
import com.sollario.mustachetest.object.MustacheInterstitial;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan_Interstitial;

public class Adapter_Mixed_Articles extends Adapter_Mixed_Content
{
	protected MustacheApplication mApplication = MustacheApplication.getInstance();

	public Listeners.Listener_MustacheAdvert mMustacheAdvertListener;

	public Adapter_Mixed_Articles(FragmentManager fm)
	{
		super(fm);
	}

	/**
	 * The base pager can hand back a restored fragment without calling getItem, so recording it
	 * here keeps registeredFragments complete after a state restore.
	 */
	public Object instantiateItem(ViewGroup container, int position)
	{
		Fragment fragment = (Fragment) super.instantiateItem(container , position);
		registeredFragments.put(position, fragment);
		return fragment;
	}

	public Fragment getItem(int position)
	{
		try
		{
			Fragment fragment = null;
			Bundle bund = new Bundle();

			Object source = mItems.get(position);

			if (source instanceof Article)
			{
				Article article = (Article) source;

				// The no-access page is used only when all three hold: the article is protected,
				// articles require login, and the subscriptions helper denies access. If any one
				// fails, the article itself is shown.
				if (article.Protected && mApplication.mArticlesRequiresLogin && !mApplication.mSubscriptionsHelper.canAccessArticles())
				{
					fragment = new Fragment_Article_NoAccess();
					Fragment_Article_NoAccess articleFrag = (Fragment_Article_NoAccess) fragment;
					articleFrag.mArticle = article;
				}
				else
				{
					// A parameter of "webview" in any letter case picks the web-view page; an
					// empty or different value falls through to the standard article fragment.
					if (!TextUtils.isEmpty(article.parameter) && article.parameter.equalsIgnoreCase("webview"))
					{
						fragment = new Fragment_Article_AlteTra();
						Fragment_Article_AlteTra articleFrag = (Fragment_Article_AlteTra) fragment;
						articleFrag.mArticle = article;
					}
					else
					{
						fragment = new Fragment_Article();
						Fragment_Article articleFrag = (Fragment_Article) fragment;
						articleFrag.mArticle = article;
					}
				}
			}
			else if (source instanceof Object[])
			{
				Object[] obj = (Object[]) mItems.get(position);

				// Both slots must be non-null, even for the flat-plan branch, which reads only
				// obj[0]. An array with a null slot leaves the page null, and one shorter than two
				// throws, which is caught, so the page is also null.
				if (obj != null && obj[0] != null && obj[1] != null)
				{
					if (obj[0] instanceof AppConfig_FlatPlan_Interstitial)
					{
						AppConfig_FlatPlan_Interstitial interstitial = (AppConfig_FlatPlan_Interstitial) obj[0];
						fragment = new Fragment_Mixed_Interstitial();
						Fragment_Mixed_Interstitial interstitialFrag = (Fragment_Mixed_Interstitial) fragment;
						interstitialFrag.mInterstitialAd = interstitial.mAdvert;
					}
					else
					{
						// Any other type in obj[0] is treated as a Mustache interstitial with its
						// advert in obj[1]. If obj[1] is not a MustacheInterstitial the cast
						// throws and the page comes back null.
						fragment = new Fragment_MustacheInterstitial();

						Fragment_MustacheInterstitial mustacheInterstitialFragment = (Fragment_MustacheInterstitial) fragment;
						mustacheInterstitialFragment.mMustacheAdvertListener = mMustacheAdvertListener;
						mustacheInterstitialFragment.mMustacheInterstitial = (MustacheInterstitial) obj[1];
					}
				}
			}

			// An entry of an unrecognised type leaves fragment null; it is returned as is and
			// never recorded.
			if (fragment != null)
				registeredFragments.put(position, fragment);

			return fragment;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	public void updateContent()
	{

		try
		{
			// Only live pages are reloaded; those that are not Fragment_Mustache are skipped.
			int totalFrags = registeredFragments.size();
			if (totalFrags > 0)
			{
				for (int i = 0; i < totalFrags; i++) {
					Fragment frag = registeredFragments.valueAt(i);

					if (frag instanceof Fragment_Mustache)
					{
						Fragment_Mustache fragment = (Fragment_Mustache) frag;
						fragment.loadContent();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void updateFontSize()
	{
		try
		{
			// Only live Fragment_Article pages get the new font size; other page types are left
			// alone.
			int totalFrags = registeredFragments.size();
			if (totalFrags > 0)
			{
				for (int i = 0; i < totalFrags; i++)
				{
					Fragment frag = registeredFragments.valueAt(i);

					if (frag instanceof Fragment_Article)
					{
						Fragment_Article fragment = (Fragment_Article) frag;
						fragment.updateFontSize();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public boolean checkCanGoBack(int currentNo)
	{
		// Defaults to true, so an unknown position, a page other than a web-view article, or an
		// error all let the caller go back. Only a web-view page decides through its own
		// canGoBack.
		boolean goBack = true;
		try
		{
			Fragment fragment = registeredFragments.get(currentNo);
			if (fragment instanceof Fragment_Article_AlteTra)
			{
				Fragment_Article_AlteTra articleFrag = (Fragment_Article_AlteTra) fragment;
				goBack = articleFrag.canGoBack();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return goBack;
	}
}
