/*
 * Feeds a RecyclerView with one row per entry of mArticles, choosing for each position between an
 * optional cover-wrap advert at the top, a header card, standard article rows and article rows
 * that also carry an MPU advert. getItemViewType picks the type, getLayout maps it to a layout,
 * and onCreateViewHolder inflates that layout, builds the holder through overridable factory
 * methods and styles shadows and colours. onBindViewHolder then fills in the headline, image and
 * advert for the article at the same index. Advert settings are read from the application config
 * in the constructor, and adverts are created after a short delay. onViewRecycled clears rows and
 * destroys adverts, and it shares the cover-wrap load flag with requestCoverWrap.
 */
package com.sollario.infinitypro.adapter.section;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Adverts;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

public class Adapter_SectionContent_Table extends Adapter_Basic {
	
	/**
	 * Type id for the cover-wrap row, kept apart from the plain types 0, 1 and 2 so
	 * onCreateViewHolder and getLayout can tell it apart.
	 */
	protected static final int TYPE_COVER_WRAP = 10;
	
	public AppConfig_Adverts mAdvertsConfig;
	
	/**
	 * When this is non-null, position 0 becomes the cover-wrap row, and this config is handed to
	 * its advert view in requestCoverWrap.
	 */
	public AppConfig_Advert mCoverWrap;
	protected AdSize mCoverWrapSize;
	/**
	 * requestCoverWrap sets this flag and onViewRecycled clears it, so the cover-wrap advert is
	 * requested at most once per bound row.
	 */
	protected boolean hasLoadedCoverWrap = false;
	
	protected AdSize mAdSize = AdSize.MEDIUM_RECTANGLE;
	/**
	 * Every mMpuFrequency-th position becomes an MPU row. It stays 0, meaning no MPU rows, unless
	 * the constructor finds ads enabled and a positive frequency.
	 */
	public int mMpuFrequency = 0;
	
	public ArrayList<Article> mArticles;
	
	public View.OnClickListener mArticleClickListener;
	public View.OnLongClickListener mArticleLongClickListener;
	
	public Adapter_SectionContent_Table(InfinityProApplication _application) {
		super(_application);
		
		//-- Set some defaults
		try {
			if(application.mAppConfig != null && application.isAdsEnabled) {
				mAdvertsConfig = application.mAppConfig.mAdverts;
				if(mAdvertsConfig != null) {
					AppConfig_Advert mMpu = mAdvertsConfig.mMpu;
					if(mMpu != null && mMpu.mFreq > 0) {
						mMpuFrequency = mMpu.mFreq;
					}
				}
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
		}
	}
	
	@Override
	public int getItemCount() {
		int mItemCount = 0;
		
		try {
			// A null list gives zero rows. Cover-wrap and MPU rows don't add to the count, because
			// each position binds the article with the same index.
			if(mArticles != null) {
				mItemCount = mArticles.size();
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
		}
		
		return mItemCount;
	}
	
	@Override
	public int getItemViewType(int position) {
		int mViewType = 0;
		
		try {
			mViewType = 0;
			
			// Position 0 is the cover wrap when one exists; otherwise it keeps type 0, the header
			// card.
			if(position == 0) {
				if(mCoverWrap != null) {
					//-- It is our CoverWrap object
					mViewType = TYPE_COVER_WRAP;
				}
			}
			else if(position == 1) {
				// With a cover wrap present, position 1 keeps type 0, so the header card follows
				// the cover wrap; without one, position 1 is a standard row.
				if(mCoverWrap == null) {
					//-- There is no cover wrap present at position 0
					mViewType = 1;
				}
			}
			else {
				// Positions 0 and 1 never reach this branch. For example, a frequency of 5 gives
				// MPU rows at positions 5, 10 and 15, and standard rows everywhere else.
				if(application.isAdsEnabled && mMpuFrequency > 0 && position % mMpuFrequency == 0) {
					//-- Put an MPU in this position
					mViewType = 2;
				}
				else {
					//-- just put a normal row in.
					mViewType = 1;
				}
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
			mViewType = super.getItemViewType(position);
		}
		
		return mViewType;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder mViewHolder = null;
		
		try {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(getLayout(viewType), parent, false);
			
			// Types 0 and 1 share ArticleHolder and differ only in layout. The factory methods let
			// subclasses return their own holder types.
			if(viewType == 0 || viewType == 1) {
				mViewHolder = getArticleHolder(view);
			}
			else if(viewType == 2) {
				mViewHolder = getArticleAdvertHolder(view);
			}
			else if(viewType == TYPE_COVER_WRAP) {
				mViewHolder = getCoverWrap(view);
			}
			
			// Listeners go on the row root for every type; the handlers can reach the article
			// through the tag set in onBindViewHolder.
			view.setOnClickListener(mArticleClickListener);
			view.setOnLongClickListener(mArticleLongClickListener);
			
			if(viewType != TYPE_COVER_WRAP) {
				if(viewType == 2) {
					ArticleAdvertHolder mArticleHolder = (ArticleAdvertHolder) mViewHolder;
					
					//-- Find the container and set the shadow.
					View mContainer = null;
					// For MPU rows, the shadow and background go on the container inside the
					// article card rather than on the whole row, which also holds the advert.
					mContainer = mArticleHolder.mArticle.findViewById(R.id.row_article_container);
					
					// Elevation and translationZ of 8 draw the drop shadow, and the divider is
					// hidden because the shadow already separates the rows.
					if(mContainer != null && application.mAppConfig != null && application.mAppConfig.mTemplate.mTableViewusesdropShadows) {
						ViewCompat.setElevation(mContainer, 8.0f);
						ViewCompat.setTranslationZ(mContainer, 8.0f);
						application.mStyleHandler.applyBackground(mContainer, false, true, true);
						
						View mDivider = mArticleHolder.mArticle.findViewById(R.id.row_article_divider);
						if(mDivider != null) {
							mDivider.setVisibility(View.GONE);
						}
					}
					else {
						//-- Apply the background colour
						application.mStyleHandler.applyBackground(mArticleHolder.mArticle, false, true, true);
					}
				}
				else {
					if(mViewHolder != null && mViewHolder instanceof ArticleHolder && application.mAppConfig != null && application.mAppConfig.mTemplate.mTableViewusesdropShadows) {
						final ArticleHolder mArticleHolder = (ArticleHolder) mViewHolder;
						
						// If the layout has no container, the background goes on the whole row,
						// the padding is removed and the divider is shown.
						if(mArticleHolder.mArticleContainer != null) {
							ViewCompat.setElevation(mArticleHolder.mArticleContainer, 8.0f);
							ViewCompat.setTranslationZ(mArticleHolder.mArticleContainer, 8.0f);
							
							application.mStyleHandler.applyBackground(mArticleHolder.mArticleContainer, false, true, true);
							if(mArticleHolder.mArticleDivider != null) {
								mArticleHolder.mArticleDivider.setVisibility(View.GONE);
							}
						}
						else {
							//-- Apply the background colour
							application.mStyleHandler.applyBackground(view, false, true, true);
							if(mArticleHolder.mArticleDivider != null) {
								mArticleHolder.mArticleDivider.setVisibility(View.VISIBLE);
							}
							mArticleHolder.itemView.setPadding(0, 0, 0, 0);
						}
					}
					else {
						//-- Apply the background colour
						application.mStyleHandler.applyBackground(view, false, true, true);
						view.setPadding(0, 0, 0, 0);
					}
				}
			}
			
			//-- Find the image view (if we have one)
			if(mViewHolder != null) {
				if(mViewHolder instanceof ArticleHolder) {
					ArticleHolder mArticleHolder = (ArticleHolder) mViewHolder;
					// The image and headline views are only looked up here, not in ArticleHolder,
					// so they stay null until this step runs.
					mArticleHolder.imageView = (ImageView) view.findViewById(R.id.article_image);
					
					//-- Apply the headline title colour
					mArticleHolder.titleTextView = (TextView) view.findViewById(R.id.article_headline);
					// The header card (type 0) keeps the headline colour from its layout; every
					// other article row takes the style handler's colour.
					if(viewType != 0) {
						application.mStyleHandler.applyHeadlineColour(mArticleHolder.titleTextView);
					}
				}
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
			// Any failure while building gives a null holder.
			mViewHolder = null;
		}
		
		return mViewHolder;
	}
	
	protected ArticleCoverWrap getCoverWrap(View view) {
		return new ArticleCoverWrap(view);
	}
	
	protected ArticleHolder getArticleHolder(View view) {
		return new ArticleHolder(view);
	}
	
	protected ArticleAdvertHolder getArticleAdvertHolder(View view) {
		return new ArticleAdvertHolder(view);
	}
	
	/**
	 * Type 1 and any unknown type fall through to the standard row layout.
	 */
	protected int getLayout(int viewType) {
		if(viewType == 0) {
			return R.layout.card_article_header;
		}
		else if(viewType == 2) {
			return R.layout.row_article_withadvert;
		}
		else if(viewType == TYPE_COVER_WRAP) {
			return R.layout.row_article_coverwrap;
		}
		
		return R.layout.row_article_standard;
	}
	
	protected Article getArticle(int position) {
		Article item = null;
		
		try {
			// Returns null when the list is null or the index is out of range; the exception is
			// only printed.
			item = mArticles.get(position);
		}
		catch(Exception mException) {
			mException.printStackTrace();
		}
		
		return item;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		try {
			Article item = getArticle(position);
			// The tag carries the article for every row, including the cover-wrap row, which is
			// tagged with the first article but shows none of its content.
			holder.itemView.setTag(item);
			
			if(holder instanceof ArticleHolder) {
				ArticleHolder item_binding = (ArticleHolder) holder;
				
				//-- Apply the text values
				loadText(item_binding.titleTextView, item.Headline, mTypeface, false);
				
				//-- Load the image (if we have a view to bind to)
				loadImage(item_binding.imageView, item.Image);
				
				// ArticleAdvertHolder extends ArticleHolder, so an MPU row gets its headline and
				// image first and then its advert.
				if(holder instanceof ArticleAdvertHolder) {
					ArticleAdvertHolder mAdvertHolder = (ArticleAdvertHolder) holder;
					
					//-- Load the advert (if we have a view to bind to)
					if(mAdvertHolder.mAdvert != null) {
						requestAdvert(mAdvertHolder.mAdvert);
					}
				}
			}
			else if(holder instanceof ArticleCoverWrap) {
				//-- Pass the instance of the holder.
				ArticleCoverWrap item_binding = (ArticleCoverWrap) holder;
				
				if(item_binding.mAdvert != null) {
					requestCoverWrap(item_binding.mAdvert);
				}
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
		}
	}
	
	protected void requestAdvert(final AdvertView adView) {
		try {
			// When offline, the advert view is hidden instead of requested. When online, the MPU
			// size and config are set again on each bind.
			if(StaticUtils.isConnected(application)) {
				if(adView.getVisibility() != View.VISIBLE) {
					adView.setVisibility(View.VISIBLE);
				}
				
				adView.mAdSize = mAdSize;
				adView.setAdConfig(mAdvertsConfig.mMpu);
				adView.setApplication(application);
				
				//-- We create a snazzy little delay and runnable to allow time for the advert frame to be rendered
				adView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							//-- Check to ensure the adView object remains solid throughout the runnable.
							if(adView != null) {
								adView.makeAdvert();
							}
						}
						catch(Exception mException) {
							mException.printStackTrace();
						}
					}
				}, 300);
			}
			else {
				adView.setVisibility(View.GONE);
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
		}
	}
	
	protected void requestCoverWrap(final AdvertView adView) {
		try {
			// The cover wrap is requested once until its row is recycled; recycling destroys its
			// advert, so the next bind requests it again.
			if(!hasLoadedCoverWrap) {
				hasLoadedCoverWrap = true;
				
				// The cover-wrap size is read from integer resources, so it can vary with the
				// resource configuration.
				int width = application.getResources().getInteger(R.integer.cover_wrap_adWidth);
				int height = application.getResources().getInteger(R.integer.cover_wrap_adHeight);
				mCoverWrapSize = new AdSize(width, height);
				adView.mAdSize = mCoverWrapSize;
				adView.setAdConfig(mCoverWrap);
				adView.setApplication(application);
				
				//-- We create a snazzy little delay and runnable to allow time for the advert frame to be rendered
				adView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							//-- Check to ensure the adView object remains solid throughout the runnable.
							if(adView != null) {
								adView.makeAdvert();
							}
						}
						catch(Exception mException) {
							mException.printStackTrace();
						}
					}
				}, 300);
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
		}
	}
	
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		try {
			if(holder instanceof ArticleHolder) {
				ArticleHolder item_binding = (ArticleHolder) holder;
				
				//-- Clear the image
				if(item_binding.imageView != null) {
					// The image is cleared in three ways so that no drawable, bitmap or resource
					// from the previous article remains when the holder is reused.
					item_binding.imageView.setImageDrawable(null);
					item_binding.imageView.setImageBitmap(null);
					item_binding.imageView.setImageResource(0);
				}
				
				//-- Clean the rest of the data.
				item_binding.titleTextView.setText(null);
				
				// MPU rows also destroy their advert, so requestAdvert builds a fresh one on the
				// next bind.
				if(holder instanceof ArticleAdvertHolder) {
					ArticleAdvertHolder mArticleHolder = (ArticleAdvertHolder) holder;
					
					//-- Destroy the advert
					mArticleHolder.mAdvert.onDestroy();
				}
			}
			else if(holder instanceof ArticleCoverWrap) {
				//-- Pass the instance of the holder.
				ArticleCoverWrap item_binding = (ArticleCoverWrap) holder;
				
				//-- Destroy the advert
				item_binding.mAdvert.onDestroy();
				// Clearing the flag lets requestCoverWrap load the cover wrap again when this row
				// is bound next time.
				hasLoadedCoverWrap = false;
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
		}
	}
	
	public static class ArticleHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		public TextView titleTextView;
		
		public View mArticleContainer;
		public View mArticleDivider;
		
		public ArticleHolder(View view) {
			super(view);
			
			try {
				// Either lookup gives null when the layout lacks that id, and onCreateViewHolder
				// checks for null before styling.
				mArticleContainer = itemView.findViewById(R.id.row_article_container);
				mArticleDivider = itemView.findViewById(R.id.row_article_divider);
			} 
			catch(Exception mException) {
				mException.printStackTrace();
			}
		}
	}
	
	public static class ArticleAdvertHolder extends ArticleHolder {
		public AdvertView mAdvert;
		public View mArticle;
		
		public ArticleAdvertHolder(View view) {
			super(view);
			
			try {
				mAdvert = (AdvertView) view.findViewById(R.id.advert);
				// mArticle is the article card inside the MPU row layout, and onCreateViewHolder
				// styles the container within it.
				mArticle = view.findViewById(R.id.card_article_one);
			}
			catch(Exception mException) {
				mException.printStackTrace();
			}
		}
	}
	
	public static class ArticleCoverWrap extends RecyclerView.ViewHolder {
		public AdvertView mAdvert;
		
		public ArticleCoverWrap(View view) {
			super(view);
			
			try {
				mAdvert = (AdvertView) view.findViewById(R.id.advert);
				mAdvert.collapse = true;
			}
			catch(Exception mException) {
				mException.printStackTrace();
			}
		}
	}
}
