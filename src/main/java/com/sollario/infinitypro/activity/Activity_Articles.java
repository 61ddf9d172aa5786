package com.sollario.infinitypro.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Articles;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.ArticleInterstitial;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

/**
 * Pages through articles, starting at the one picked. Which articles depends on where it was
 * picked: the saved articles, the what's-new articles, a search result alone, or otherwise the
 * articles of its section, with the article interstitial between them when adverts are on.
 */
public class Activity_Articles extends Activity_BasicTitleToolbar {
	public static final String ARGS_SELECTED_ARTICLE = "selectedArticle";
	public static final String ARGS_SEARCH_ARTICLES = "searchArticles";
	public static final String ARGS_SAVED_ARTICLES = "savedArticles";
	public static final String ARGS_WHATSNEW_ARTICLES = "whatsNewArticles";
	/**
	 * The text size an article page opens with, as Fragment_Article's own default.
	 */
	public static final int DEFAULT_FONT_SIZE = 14;

	protected ViewPager mViewPager;
	protected Adapter_Articles mAdapter;
	protected Article mSelectedArticle;
	protected ArrayList<Article> mArticles;

	@Override
	protected int getLayout() {
		return R.layout.activity_articles;
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		try {
			mViewPager = (ViewPager) findViewById(R.id.articles_viewPager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setupComponents() {
		super.setupComponents();
		try {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				return;
			}
			// The article is not in the intent. The bundle under ARGS_SELECTED_ARTICLE holds a
			// DataHandler key stored under that same name.
			Bundle articleBundle = extras.getBundle(ARGS_SELECTED_ARTICLE);
			if (articleBundle != null) {
				Object article = DataHandler.getInstance().retrieve(articleBundle.getString(ARGS_SELECTED_ARTICLE));
				if (article instanceof Article) {
					mSelectedArticle = (Article) article;
				}
			}
			if (mSelectedArticle == null) {
				// The article was let go while the screen was away: there is nothing to show.
				finish();
				return;
			}

			// An absent flag reads as false, which means the articles of the picked article's
			// section.
			mArticles = getArticles(proApplication, mSelectedArticle, extras.getBoolean(ARGS_SAVED_ARTICLES),
					extras.getBoolean(ARGS_WHATSNEW_ARTICLES), extras.getBoolean(ARGS_SEARCH_ARTICLES));
			// Interstitials are added only with adverts enabled, the device online and an advert
			// config present.
			if (proApplication.isAdsEnabled && StaticUtils.isConnected(proApplication)
					&& proApplication.mAppConfig != null && proApplication.mAppConfig.mAdverts != null) {
				mArticles = addInterstitials(mArticles, proApplication.mAppConfig.mAdverts.mInterstitial);
			}

			mAdapter = new Adapter_Articles(getSupportFragmentManager());
			mAdapter.mArticles = mArticles;
			mAdapter.mArticleCss = proApplication.getArticleCss();
			mAdapter.isPhone = proApplication.isPhone;
			mAdapter.fontSize = DEFAULT_FONT_SIZE;
			mViewPager.setAdapter(mAdapter);
			// getArticles always includes the picked article, and addInterstitials keeps it. The
			// index counts any adverts inserted before it.
			mViewPager.setCurrentItem(indexOf(mArticles, mSelectedArticle));

			if (mTitle != null) {
				// The title is the section name, not the headline.
				mTitle.setText(mSelectedArticle.Section);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The articles to page through for the picked one.
	 */
	public static ArrayList<Article> getArticles(InfinityProApplication application, Article selected,
			boolean saved, boolean whatsNew, boolean search) {
		ArrayList<Article> articles = new ArrayList<Article>();
		try {
			// Saved wins over what's-new, and what's-new over the section. search only stops the
			// section lookup. A flag whose handler or list is null falls through to the next
			// branch.
			if (saved && application.mBookmarkHandler != null && application.mBookmarkHandler.mBookmarked != null) {
				articles.addAll(application.mBookmarkHandler.mBookmarked);
			} else if (whatsNew && application.mSectionsHandler != null && application.mSectionsHandler.mUpdatedContent != null) {
				for (Section section : application.mSectionsHandler.mUpdatedContent) {
					if (section.Articles != null) {
						articles.addAll(section.Articles);
					}
				}
			} else if (!search && application.mSectionsHandler != null && application.mSectionsHandler.mSections != null) {
				for (Section section : application.mSectionsHandler.mSections) {
					// Sections match case-insensitively, and only the first match is taken.
					if (section.name != null && section.name.equalsIgnoreCase(selected.Section) && section.Articles != null) {
						articles.addAll(section.Articles);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A search result, or an article no list holds, is shown alone.
		if (indexOf(articles, selected) == -1) {
			articles.clear();
			articles.add(selected);
		}
		return articles;
	}

	/**
	 * The articles with the interstitial after every mFreq of them, never last.
	 */
	public static ArrayList<Article> addInterstitials(ArrayList<Article> articles, AppConfig_Advert interstitial) {
		// Returns the given list itself, not a copy. A frequency of 0 or less would otherwise
		// divide by zero in the modulo below.
		if (interstitial == null || interstitial.mFreq <= 0) {
			return articles;
		}
		ArrayList<Article> withAdverts = new ArrayList<Article>();
		int size = articles.size();
		for (int i = 0; i < size; i++) {
			withAdverts.add(articles.get(i));
			// With mFreq 3 and seven articles: A1 A2 A3 ad A4 A5 A6 ad A7. With six articles no
			// advert follows A6, since the last index is excluded.
			if ((i + 1) % interstitial.mFreq == 0 && i < size - 1) {
				ArticleInterstitial advert = new ArticleInterstitial();
				advert.mInterstitial = interstitial;
				withAdverts.add(advert);
			}
		}
		return withAdverts;
	}

	/**
	 * The position of the article with the same id as the given one, or -1.
	 */
	public static int indexOf(ArrayList<Article> articles, Article article) {
		for (int i = 0; i < articles.size(); i++) {
			Article candidate = articles.get(i);
			// Matching is by uniqueId, not identity. Interstitials and null ids never match, so an
			// article without an id gives -1.
			if (!(candidate instanceof ArticleInterstitial) && candidate.uniqueId != null
					&& candidate.uniqueId.equals(article.uniqueId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (mAdapter != null) {
				mAdapter.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
