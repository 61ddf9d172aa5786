package com.sollario.infinitypro.adapter.section;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;

/**
 * Front-page panel adapter: rows cycle through four multi-article templates (view types 0 to 3),
 * with an optional cover wrap row as type 4 at position zero.
 */
public class Adapter_SectionContent_Panel_FrontPage extends Adapter_SectionContent_Panel {
	
	public Adapter_SectionContent_Panel_FrontPage(InfinityProApplication _application) {
		super(_application);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder mViewHolder = null;
		
		try {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(getLayout(viewType), parent, false);
			
			// Each branch styles every card and headline slot its holder exposes, so the styling
			// is done once at creation rather than on every bind.
			if(viewType == 0) {
				mViewHolder = new TabletHolder_DoubleText(view, mArticleClickListener, mArticleLongClickListener);
				
				TabletHolder_DoubleText mItemHolder = (TabletHolder_DoubleText) mViewHolder;
				
				application.mStyleHandler.applyBackground(mItemHolder.mArticle, false, true, true);
				application.mStyleHandler.applyBackground(mItemHolder.mArticle2, false, true, true);
				application.mStyleHandler.applyHeadlineColour(mItemHolder.mHeadline);
				application.mStyleHandler.applyHeadlineColour(mItemHolder.mHeadline2);
			}
			else if(viewType == 1) {
				mViewHolder = new TabletHolder_SingleArticle(view, mArticleClickListener, mArticleLongClickListener);
				
				TabletHolder_SingleArticle mItemHolder = (TabletHolder_SingleArticle) mViewHolder;
				
				application.mStyleHandler.applyBackground(mItemHolder.mArticle, false, true, true);
				application.mStyleHandler.applyHeadlineColour(mItemHolder.mHeadline);
			}
			else if(viewType == 2) {
				mViewHolder = new TabletHolder_QuadrupleArticle(view, mArticleClickListener, mArticleLongClickListener);

				TabletHolder_QuadrupleArticle mItemHolder = (TabletHolder_QuadrupleArticle) mViewHolder;
				
				application.mStyleHandler.applyBackground(mItemHolder.mArticle, false, true, true);
				application.mStyleHandler.applyBackground(mItemHolder.mArticle2, false, true, true);
				application.mStyleHandler.applyBackground(mItemHolder.mArticle3, false, true, true);
				application.mStyleHandler.applyBackground(mItemHolder.mArticle4, false, true, true);
				application.mStyleHandler.applyHeadlineColour(mItemHolder.mHeadline);
				application.mStyleHandler.applyHeadlineColour(mItemHolder.mHeadline2);
				application.mStyleHandler.applyHeadlineColour(mItemHolder.mHeadline3);
				application.mStyleHandler.applyHeadlineColour(mItemHolder.mHeadline4);
			}
			else if(viewType == 3) {
				mViewHolder = new TabletHolder_DoubleArticle(view, mArticleClickListener, mArticleLongClickListener);

				TabletHolder_DoubleArticle mItemHolder = (TabletHolder_DoubleArticle) mViewHolder;
				
				application.mStyleHandler.applyBackground(mItemHolder.mArticle, false, true, true);
				application.mStyleHandler.applyBackground(mItemHolder.mArticle2, false, true, true);
				application.mStyleHandler.applyHeadlineColour(mItemHolder.mHeadline);
				application.mStyleHandler.applyHeadlineColour(mItemHolder.mHeadline2);
			}
			else if(viewType == 4) {
				mViewHolder = getCoverWrap(view);
			}
			else {
				// Any other view type goes to the parent panel adapter; a view type outside 0 to 4
				// is never produced by getItemViewType here.
				mViewHolder = super.onCreateViewHolder(parent, viewType);
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
			mViewHolder = null;
		}
		
		return mViewHolder;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type depends only on position and whether a cover wrap exists, which lets
		// getArticlePosition replay it for earlier rows.
		int mViewType = 0;
		
		try {
			//-- We now determine the template we want to use for each item, we have a few options.
			//-- We are selecting a function of mod 4 already as we have to determine which layout we require.
			if(mCoverWrap != null) {
				//-- If we have a valid coverwrap, we will always have a template set at position zero.
				if(position == 0) {
					//-- Our coverwrap object is valid, lets set the template.
					mViewType = 4;
				}
				else {
					//-- We have a valid CoverWrap, lets account for the offset and compensate for 
					//	 the cover wrap object if it's used. 
					mViewType = (position - 1) % 4;
				}
			}
			else {
				//-- We do not have a CoverWrap object, we now set the template based on it's position.
				mViewType = position % 4;
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
			// The parent's view type is used only if the calculation above throws.
			mViewType = super.getItemViewType(position);
		}
		
		return mViewType;
	}
	
	@Override
	protected int getLayout(int viewType) {
		try {
			// View types 0 to 4 map to the front-page layouts; anything else falls back to the
			// parent's layout.
			if(viewType == 0) {
				return R.layout.row_section_panel_front_zero;
			}
			else if(viewType == 1) {
				return R.layout.row_section_panel_front_one;
			}
			else if(viewType == 2) {
				return R.layout.row_section_panel_front_two;
			}
			else if(viewType == 3) {
				return R.layout.row_section_panel_front_three;
			}
			else if(viewType == 4) {
				return R.layout.row_article_coverwrap;
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
		}
		
		return	super.getLayout(viewType);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		try {
			super.onBindViewHolder(holder, position);
			// The first article of this row is bound by the parent; the blocks below fill the
			// extra slots starting at the next article.
			int mArticlePosition = getArticlePosition(position);
			// Each extra slot is bound only while an article exists at that index, so a short
			// final row leaves its trailing slots as inflated or as cleared on recycle.
			int mSize = mArticles.size();
			
			//-- Bind the further articles used by our various view types.
			if(mArticlePosition + 1 < mSize) {
				Article item = mArticles.get(mArticlePosition + 1);

				if(holder instanceof TabletHolder_QuadrupleArticle) {
					//-- Pass the instance of the holder.
					TabletHolder_QuadrupleArticle item_binding = (TabletHolder_QuadrupleArticle) holder;

					//-- Apply the section.
					loadText(item_binding.mSectionName, item.Section, mTypeface, false);
					
					//-- Exit out if we have ran out of items.
					if(mArticlePosition + 2 < mSize) {
						//-- Get the next item to bind.
						item = mArticles.get(mArticlePosition + 2);
						
						loadText(item_binding.mHeadline2, item.Headline, mTypeface, true);
						item_binding.mArticle2.setTag(item);
						
						//-- Exit out if we have ran out of items.
						if(mArticlePosition + 3 < mSize) {
							//-- Get the next item to bind.
							item = mArticles.get(mArticlePosition + 3);
							
							loadText(item_binding.mHeadline3, item.Headline, mTypeface, true);
							item_binding.mArticle3.setTag(item);
							
							//-- Exit out if we have ran out of items.
							if(mArticlePosition + 4 < mSize) {
								//-- Get the next item to bind.
								item = mArticles.get(mArticlePosition + 4);
								
								loadText(item_binding.mHeadline4, item.Headline, mTypeface, true);
								item_binding.mArticle4.setTag(item);
							}
						}
					}
				}
				else if(holder instanceof TabletHolder_DoubleArticle) {
					//-- Pass the instance of the holder.
					TabletHolder_DoubleArticle item_binding = (TabletHolder_DoubleArticle) holder;
					
					// The double article shows images only; its headlines are bound through the
					// parent's double-text binding.
					loadImage(item_binding.mImage, item.Image);
					
					//-- Exit out if we have ran out of items.
					if(mArticlePosition + 2 < mSize) {
						//-- Get the next item to bind.
						item = mArticles.get(mArticlePosition + 2);
						
						loadImage(item_binding.mImage2, item.Image);
					}
				}
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
		}
	}
	
	@Override
	protected int getArticlePosition(int position) {
		// Sums the article count of every earlier row. With a cover wrap the rows are types
		// 4,0,1,2,3,0,... so row 5 starts at 0+2+1+4+2 = 9. The loop is O(position) and calls
		// getItemViewType on each earlier row.
		int articlePosition = 0;
		
		try {
			//-- Lets loop to position we are requesting, this will effectively count 
			//	 out any used articles by an earlier view.
			for (int i = 0; i < position; i++) {
				int viewType = getItemViewType(i);
				
				// These counts must match what each holder binds; changing a template's slot count
				// without changing this shifts every later row.
				if(viewType == 0) {
					//-- Our TabletHolder_DoubleText viewholder is bound to two articles,
					//	 this will add a full 2 to our final result.
					articlePosition += 2;
				}
				else if(viewType == 1) {
					//-- Our TabletHolder_SingleArticle is bound to 1 article.
					articlePosition++;
				}
				else if(viewType == 2) {
					//-- Our TabletHolder_QuadrupleArticle is bound to 4 articles.
					articlePosition += 4;
				}
				else if(viewType == 3) {
					//-- Our TabletHolder_DoubleArticle viewholder is bound to two articles,
					//	 this will add a full 2 to our final result.
					articlePosition += 2;
				}
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
		}
		
		return articlePosition;
	}
	
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// The parent's cleanup runs first; only the slots this subclass adds are cleared here.
		super.onViewRecycled(holder);
		
		try {
			// The double article check comes first; a quadruple holder is not a double article, so
			// the order between the two branches does not change which one runs.
			if(holder instanceof TabletHolder_DoubleArticle) {
				//-- Pass the instance of the holder.
				TabletHolder_DoubleArticle item_binding = (TabletHolder_DoubleArticle) holder;

				if(item_binding.mImage != null) {
					item_binding.mImage.setImageDrawable(null);
				}
				if(item_binding.mImage2 != null) {
					item_binding.mImage2.setImageDrawable(null);
				}
			}
			else if(holder instanceof TabletHolder_QuadrupleArticle) {
				//-- Pass the instance of the holder.
				TabletHolder_QuadrupleArticle item_binding = (TabletHolder_QuadrupleArticle) holder;
				
				if(item_binding.mHeadline2 != null) {
					item_binding.mHeadline2.setText(null);
				}
				if(item_binding.mHeadline3 != null) {
					item_binding.mHeadline3.setText(null);
				}
				if(item_binding.mHeadline4 != null) {
					item_binding.mHeadline4.setText(null);
				}
				if(item_binding.mSectionName != null) {
					item_binding.mSectionName.setText(null);
				}
			}
		}
		catch(Exception mException) {
			mException.printStackTrace();
		}
	}
	
	/**
	 * Adds slots two to four and a section label to the single-article card; each slot has its own
	 * click listeners and carries its article as the view tag.
	 */
	public static class TabletHolder_QuadrupleArticle extends TabletHolder_SingleArticle {
		public static final int mArticleCount = 4;
		
		public View mArticle2, mArticle3, mArticle4;
		public TextView mHeadline2, mHeadline3, mHeadline4;
		public TextView mSectionName;
		
		public TabletHolder_QuadrupleArticle(View view, View.OnClickListener clickLister, View.OnLongClickListener longClickListener) {
			super(view, clickLister, longClickListener);
			
			try {
				// The section label sits inside the first card, so it shows the section of the
				// article after this row's first article (index + 1).
				mSectionName = (TextView) mArticle.findViewById(R.id.article_section);

				// A layout missing any card stops the lookups at that card; slots found before it
				// stay set and the rest stay null.
				mArticle2 = view.findViewById(R.id.card_article_two);
				mHeadline2 = (TextView) mArticle2.findViewById(R.id.article_headline);
				mArticle2.setOnClickListener(clickLister);
				mArticle2.setOnLongClickListener(longClickListener);
				
				mArticle3 = view.findViewById(R.id.card_article_three);
				mHeadline3 = (TextView) mArticle3.findViewById(R.id.article_headline); 
				mArticle3.setOnClickListener(clickLister);
				mArticle3.setOnLongClickListener(longClickListener);
				
				mArticle4 = view.findViewById(R.id.card_article_four);
				mHeadline4 = (TextView) mArticle4.findViewById(R.id.article_headline); 
				mArticle4.setOnClickListener(clickLister);
				mArticle4.setOnLongClickListener(longClickListener);
			}
			catch(Exception mException) {
				mException.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds one image to each of the two cards from the double-text holder.
	 */
	public static class TabletHolder_DoubleArticle extends TabletHolder_DoubleText {
		public static final int mArticleCount = 2;
		
		public ImageView mImage, mImage2;
		
		public TabletHolder_DoubleArticle(View view, View.OnClickListener clickLister, View.OnLongClickListener longClickListener) {
			super(view, clickLister, longClickListener);
			
			try {
				mImage = (ImageView) mArticle.findViewById(R.id.article_image);
				mImage2 = (ImageView) mArticle2.findViewById(R.id.article_image);
			}
			catch(Exception mException) {
				mException.printStackTrace();
			}
		}
	}
}
