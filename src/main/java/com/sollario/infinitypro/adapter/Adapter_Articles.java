/*
 * Supplies the pages of a swipeable pager over a list of articles, building each page as either an
 * interstitial-ad fragment or an article fragment (phone or tablet variant). The public fields
 * (mArticles, fontSize, mAdvertHeight, mArticleCss, isPhone) must be set before pages are created,
 * because getItem copies them into each new fragment at that moment. Live fragments are tracked by
 * position, so the host can fetch one, push a font-size change to all of them, or forward a pause.
 * Errors are printed and swallowed, so getItem yields null and getCount yields zero when something
 * throws.
 */
package com.sollario.infinitypro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sollario.infinitypro.fragment.Fragment_Interstitial;
import com.sollario.infinitypro.fragment.article.Fragment_Article;
import com.sollario.infinitypro.fragment.article.Fragment_Article_Tablet;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.ArticleInterstitial;

import java.util.ArrayList;

public class Adapter_Articles extends FragmentStatePagerAdapter {
	public ArrayList<Article> mArticles;
	public String mArticleCss;
	public int fontSize;
    /**
     * Filled in getItem and instantiateItem and emptied in destroyItem, so it only ever holds fragments for pages the
     * pager has alive.
     */
    protected SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
	/**
	 * Copied as is into every article fragment created after it is set; it stays -1 unless the
	 * host assigns it.
	 */
	public int mAdvertHeight = -1;
	/**
	 * Chooses Fragment_Article when true and Fragment_Article_Tablet when false, for every
	 * non-interstitial page.
	 */
	public boolean isPhone = true;
	
	public Adapter_Articles(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment desiredFragment = null;
		try {
			// Throws when mArticles is null or the position is out of range; the catch below turns
			// that into a null result.
			Article desiredArticle = mArticles.get(position);
			if(desiredArticle instanceof ArticleInterstitial) {
				desiredFragment = new Fragment_Interstitial();
				Fragment_Interstitial interstitialFragment = (Fragment_Interstitial)desiredFragment;
				// Interstitial pages get only their ad object, not the font size, CSS or advert
				// height.
				interstitialFragment.mInterstitialAd = ((ArticleInterstitial)desiredArticle).mInterstitial;
			} else {
				if(isPhone) {
					desiredFragment = new Fragment_Article();
				} else {
					desiredFragment = new Fragment_Article_Tablet();
				}
				if(desiredFragment != null) {
					Fragment_Article f = (Fragment_Article) desiredFragment;
					f.fontSize = fontSize;
					f.mArticle = desiredArticle;
					f.mAdvertHeight = mAdvertHeight;
					f.mArticleCss = mArticleCss;
				}
			}
			// Registered here on first creation; instantiateItem registers too, because the pager
			// can hand back a fragment restored from saved state without calling getItem.
			registeredFragments.put(position, desiredFragment);
		} catch(Exception ex) {
			ex.printStackTrace();
			desiredFragment = null;
		}
		return desiredFragment;
	}

	@Override
	public int getCount() {
		try {
			if(mArticles != null) {
				return mArticles.size();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if(item instanceof Fragment) {
			registeredFragments.put(position, (Fragment)item);
		}
		return item;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// Dropping the entry keeps destroyed fragments out of notifyFontChanged and onPause.
			registeredFragments.remove(position);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		super.destroyItem(container, position, object);
	}
	
	/**
	 * Returns null when the pager has no live fragment at that position.
	 */
	public Fragment getRegisteredFragment(int position) {
		Fragment f = null;
		try {
			f = registeredFragments.get(position);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return f;
	}
	
	/**
	 * Pushes the adapter's current fontSize to every live article fragment, so the caller must
	 * update fontSize first; interstitial pages are skipped by the type check.
	 */
	public void notifyFontChanged() {
		try {
			if(registeredFragments != null) {
				int size = registeredFragments.size();
				if(size > 0) {
					for (int i=0; i < size; i++) {
					     Fragment f = registeredFragments.get(registeredFragments.keyAt(i), null);
					     if(f instanceof Fragment_Article) {
					    	 Fragment_Article fArticle = (Fragment_Article)f;
					    	 fArticle.notifyFontChanged(fontSize);
					     }
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Forwards the host's pause to each live article fragment by calling its onPause directly.
	 */
	public void onPause() {
		try {
			if(registeredFragments != null) {
				int size = registeredFragments.size();
				for (int i=0; i < size; i++) {
				     Fragment f = registeredFragments.valueAt(i);
				     if(f instanceof Fragment_Article) {
				    	 Fragment_Article fArticle = (Fragment_Article)f;
				    	 fArticle.onPause(); 
				     }
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
