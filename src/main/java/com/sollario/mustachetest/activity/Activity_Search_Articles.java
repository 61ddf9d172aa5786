/*
 * Lets the user search all articles of the available sections from the toolbar. A search matches,
 * ignoring case, any article whose headline or description contains the query. onCreate wires the
 * views and listeners, then initialiseSearchResults flattens every section's articles into
 * mArticles and builds the adapter. onCreateOptionsMenu later creates the SearchView, and both its
 * submit and its search-button click route into doSearch. doSearch replaces the adapter's
 * mSavedContent with the matches, flips the ViewSwitcher between list and empty page, and
 * reattaches the adapter. The toolbar title and hint hide while searching and reappear when the
 * SearchView closes.
 */
package com.sollario.mustachetest.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_SearchResults;

import java.util.ArrayList;

public class Activity_Search_Articles extends Activity_HeaderWithToolbar
{
	protected RecyclerView 						mRecyclerView;
	protected SearchView						searchView;
	
	protected Adapter_SearchResults 			mSearchAdapter;
	protected Listeners.Listener_SavedClickListener 	mArticleClickListener;
	
	protected RecyclerView.LayoutManager 		mLayoutManager;
	protected ViewSwitcher						mViewSwitcher;
	protected MenuItem							searchMenuItem;
	protected View.OnClickListener				mSearchClickListener;
	protected View.OnLongClickListener 			mArticleLongClickListener;
	
	protected TextView							mSearchHint;
	protected TextView 							mTitle;
	protected EditText 							mSearchQueryText;
	protected Handler							mHandler;
	/**
	 * Flattened list of every article across all sections; stays null unless
	 * initialiseSearchResults finds at least one section.
	 */
	protected ArrayList<Article> 				mArticles;
	/**
	 * Last non-empty query passed to doSearch, kept so the search can be rerun after a
	 * configuration change.
	 */
	protected String							mQuery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			mHandler = new Handler();
			mSearchHint = (TextView) findViewById(R.id.search_hint);
			if (mSearchHint != null)
			{
				String content = getResources().getString(R.string.savedcontent_hint);
				// The hint resource is a template: its {CONTENT1} placeholder is swapped for the
				// translated hint text before the whole string is rendered as HTML.
				content = content.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.search_hint));
				mSearchHint.setText(Html.fromHtml(content));
			}
			
			mRecyclerView = (RecyclerView) findViewById(R.id.searchActivity_recyclerView);
			mViewSwitcher = (ViewSwitcher) findViewById(R.id.searchActivity_viewSwitcher);
			
			mSearchClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						if(mTitle != null)
							mTitle.setVisibility(View.GONE);
						if(mSearchHint != null)
							mSearchHint.setVisibility(View.GONE);
						
						// Expanding the SearchView can fire with existing text; only queries of
						// three or more characters trigger a search, e.g. "ab" is ignored and
						// "abc" runs.
						String query = searchView.getQuery().toString();
						if(!TextUtils.isEmpty(query) && query.length() > 2)
							doSearch(query, false);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			};
			
			mArticleClickListener = new Listeners.Listener_SavedClickListener()
			{
				@Override
				public void clicked(int position)
				{
					try
					{
						// The position indexes the adapter's current list, which after a search is
						// the filtered results, so the click resolves to the article actually
						// shown.
						Object obj = mSearchAdapter.mSavedContent.get(position);
						if(obj instanceof Article)
						{
							Article article = (Article) obj;
							mApplication.loadArticle(mRecyclerView.getContext(), article);
						}
					}
					catch (Exception ex)
					{
					    ex.printStackTrace();
					}
				}
			};
			
			mArticleLongClickListener = new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					try
					{
						// Only views whose tag is an Article are handled; the long click toggles
						// its bookmark and returns true to consume the event, otherwise false.
						Object tag = view.getTag();
						if(tag instanceof Article)
						{
							Article article = (Article) tag;
							
							if(!mApplication.mBookmarkHandler.isBookmarked(article))
								mApplication.mBookmarkHandler.doBookmark(article);
							else
								mApplication.mBookmarkHandler.removeBookmark(article);
							return true;
						}
					}
					catch (Exception ex)
					{
					    ex.printStackTrace();
					}
					return false;
				}
			};
			
			mLayoutManager = new LinearLayoutManager(this);
			((LinearLayoutManager)mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
			mRecyclerView.setLayoutManager(mLayoutManager);
			
			initialiseSearchResults();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected void initialiseSearchResults()
	{
		try
		{
			// Builds the searchable pool by concatenating the articles of each available section
			// in section order; sections with null or empty article lists are skipped.
			ArrayList<Section> sections = mApplication.mSectionsHandler.mAvailableSections;
			if(sections != null && sections.size() > 0)
			{
				mArticles = new ArrayList<>();
				
				for(Section section : sections)
				{
					if(section.Articles != null && section.Articles.size() > 0)
						mArticles.addAll(section.Articles);
				}
				
				mArticles.trimToSize();
			}
			
			mSearchAdapter = new Adapter_SearchResults(mApplication);
			mSearchAdapter.mArticleClickListener = mArticleClickListener;
			mSearchAdapter.mArticleLongClickListener = mArticleLongClickListener;
			
			// Stored in mTypeface so changeSearchViewTextColor can later apply the headline font
			// to the query field.
			if(mApplication.mStyleHandler.mHeadlineTypeface != null)
				mTypeface = mApplication.mStyleHandler.mHeadlineTypeface;
			
			// With no articles the adapter keeps whatever mSavedContent it was constructed with.
			if(mArticles != null && mArticles.size() > 0)
				mSearchAdapter.mSavedContent = mArticles;
			
			if(!mApplication.isPhone)
				mRootView.setBackgroundColor(getResources().getColor(R.color.grey_background));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void setupActionBar()
	{
		super.setupActionBar();
		
		try
		{
			ActionBar ab = getSupportActionBar();
			
			if(ab != null)
			{
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayHomeAsUpEnabled(true);
			}
			
			if(mAppBarLayout != null)
				mAppBarLayout.setVisibility(View.VISIBLE);
			
			if(mToolbar != null)
			{
				mToolbar.setVisibility(View.VISIBLE);
				// When the toolbar has its own title view, the default action-bar title is
				// disabled and tapping the title expands and focuses the SearchView instead.
				mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
				if(mTitle != null)
				{
					if(ab != null)
						ab.setDisplayShowTitleEnabled(false);
					
					mTitle.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							try
							{
								if (searchView != null)
								{
									mTitle.setVisibility(View.GONE);
									mSearchHint.setVisibility(View.GONE);
									
									searchView.setIconified(false);
									searchView.requestFocus();
								}
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					});
				}
				else if(ab != null)
					ab.setDisplayShowTitleEnabled(true);
			}
			
			setActivityTitle(mApplication.getTranslatedString(R.string.str_search));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Writes into the custom toolbar title when one was found in setupActionBar, making it
	 * visible; otherwise falls back to the action bar's own title.
	 */
	protected void setActivityTitle(String title)
	{
		try
		{
			ActionBar ab = getSupportActionBar();
			
			if(mTitle != null)
			{
				if(mTitle.getVisibility() != View.VISIBLE)
					mTitle.setVisibility(View.VISIBLE);
				mTitle.setText(title);
			}
			else if(ab != null)
				ab.setTitle(title);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Filters mArticles into a new list and makes it the adapter's content. Both sides are
	 * lower-cased, so "Rain" matches a headline "Heavy rainfall". The else-if adds an article once
	 * even when both fields match. An empty query restores the full list. isConfigChange only
	 * suppresses the tracking call.
	 */
	protected void doSearch(String query, boolean isConfigChange)
	{
		try
		{
			if(!TextUtils.isEmpty(query))
			{
				mQuery = query;
				// The title shows the query in quotes, e.g. "rain", in its original case.
				setActivityTitle("\""+query+"\"");
				
				ArrayList<Article> results = new ArrayList<>();
				
				// Lower-cased after being saved to mQuery, so the tracking call below receives
				// this lower-case form.
				query = query.toLowerCase();
				
				for(Article article : mArticles)
				{
					if(article.Headline.toLowerCase().contains(query))
						results.add(article);
					else if(article.Description.toLowerCase().contains(query))
						results.add(article);
				}
				
				results.trimToSize();
				mSearchAdapter.mSavedContent = results;
			}
			else
			{
				// An empty query restores the activity's own title and the unfiltered list.
				setActivityTitle(getTitle().toString());
				mSearchAdapter.mSavedContent = mArticles;
			}
			
			checkResultNumbers();
			
			mSearchAdapter.notifyDataSetChanged();
			// The adapter is only attached here, so the list shows nothing until the first search.
			mRecyclerView.setAdapter(mSearchAdapter);
			
			if(!isConfigChange && mApplication.mUsesTracking)
				mApplication.mTrackingHelper.trackArticleSearch(query);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		try
		{
			// Reruns the last query with isConfigChange true, rebuilding the list without tracking
			// a second search; skipped when the adapter is empty or no query was made.
			if(mSearchAdapter != null && mSearchAdapter.getItemCount() > 0 && !TextUtils.isEmpty(mQuery))
				doSearch(mQuery, true);
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		try
		{
			applyTheme();
			// Cleared first so repeated calls do not stack duplicate menu items.
			menu.clear();
			
			getMenuInflater().inflate(R.menu.activity_search_articles, menu);
			
			searchMenuItem = menu.findItem(R.id.action_search);
			searchView = (SearchView) searchMenuItem.getActionView();
			searchView.setIconified(true);
			
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			if (searchManager != null)
				searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
			
			searchView.setOnSearchClickListener( mSearchClickListener);
			searchView.setOnCloseListener(new SearchView.OnCloseListener()
			{
				@Override
                public boolean onClose()
                {
					try
					{
						if(mTitle != null)
						{
							mTitle.setVisibility(View.VISIBLE);
							mSearchHint.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception ex)
					{
					    ex.printStackTrace();
					}
					
	                // Returning false lets the SearchView perform its default collapse; subclasses
	                // can override searchButtonClosed to return true and take over closing.
	                return searchButtonClosed();
                }
			});
			
			searchView.setQueryHint(mApplication.getTranslatedString(R.string.Keyword));
			changeSearchViewTextColor(searchView);
			
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
			{
				@Override
				public boolean onQueryTextSubmit(String query)
				{
					try
					{
						// The SearchView is cleared and collapsed before searching; the search
						// still uses the submitted string passed in, and the query appears in the
						// title instead.
						searchView.clearFocus();
						searchView.setQuery("", false);
						searchView.setIconified(true);
						
						if(!TextUtils.isEmpty(query) && query.length() > 2)
							doSearch(query, false);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					// Returning true marks the submit as handled, so the SearchView does not also
					// fire its own search intent.
					return true;
				}
				
				@Override
				public boolean onQueryTextChange(String newText)
				{
					// No live filtering while typing; searches only run on submit.
					return false;
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	protected boolean searchButtonClosed()
	{
		return false;
	}
	
	/**
	 * Walks the SearchView's view tree recursively. An EditText gets black text, a grey hint and
	 * the stored typeface, and is kept in mSearchQueryText; if several exist the last visited
	 * wins. ImageView drawables are tinted black. ViewGroups recurse into each child.
	 */
	protected void changeSearchViewTextColor(View view)
	{
		try
		{
			if (view != null)
			{
				int feedAppGrey = getResources().getColor(R.color.FeedAppDefaultGrey);
				if (view instanceof EditText)
				{
					mSearchQueryText = (EditText) view;
					mSearchQueryText.setTextColor(Color.BLACK);
					mSearchQueryText.setHintTextColor(feedAppGrey);

					if (mTypeface != null)
					{
						mSearchQueryText.setTypeface(mTypeface);
					}
				}
				else if (view instanceof ImageView)
				{
					Drawable draw = ((ImageView) view).getDrawable();

					draw.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
				}
				else if (view instanceof ViewGroup)
				{
					ViewGroup viewGroup = (ViewGroup) view;
					int childCount = viewGroup.getChildCount();

					for (int i = 0; i < childCount; i++)
					{
						changeSearchViewTextColor(viewGroup.getChildAt(i));
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected int getLayout()
	{
		return R.layout.activity_search_articles;
	}
	
	@Override
	protected void trackPage()
	{
		try
		{
			if(mApplication.mUsesTracking)
				mApplication.mTrackingHelper.trackViewArticleSearch();
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		}
	}
	
	/**
	 * Also called from onCreateOptionsMenu, so the hint styling is reapplied whenever the menu is
	 * rebuilt.
	 */
	@Override
	protected void applyTheme()
	{
		super.applyTheme();
		try
		{
			if(mSearchHint != null)
			{
				mSearchHint.setTextColor(Color.BLACK);
				mSearchHint.setTypeface(mApplication.mStyleHandler.mAppTypeface);
			}
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		}
	}
	
	/**
	 * Child 0 of the ViewSwitcher is the result list and child 1 the empty-results page. On
	 * non-phone devices the root background follows suit: grey when empty, white with results.
	 */
	private void checkResultNumbers()
	{
		if(mSearchAdapter.mSavedContent.isEmpty())
		{
			mViewSwitcher.setDisplayedChild(1);
			
			if(!mApplication.isPhone)
				mRootView.setBackgroundColor(getResources().getColor(R.color.grey_background));
		}
		else
		{
			mViewSwitcher.setDisplayedChild(0);
			
			if(!mApplication.isPhone)
				mRootView.setBackgroundColor(Color.WHITE);
		}
	}
}
