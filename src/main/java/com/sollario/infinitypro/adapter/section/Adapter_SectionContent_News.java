/*
 * Lays out a section's articles in the news style as RecyclerView rows, each holding several
 * article cards and, on some rows, an advert. getItemViewType picks a row type from orientation,
 * row index, the advert config and screen size. getLayout and onCreateViewHolder turn that type
 * into a layout and a styled holder, and getArticleCountForViewType gives how many articles each
 * type takes. onBindViewHolder calls the superclass first, then fills this class's extra card
 * views from articles at offsets from getArticlePosition(position), hiding cards with no article
 * left, and makes the advert. onViewRecycled clears those extras and destroys the advert, so the
 * next bind starts empty.
 */
package com.sollario.infinitypro.adapter.section;

import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.readersdk.utils.StaticUtils;

/**
 * Overrides the view-type, layout, holder and binding hooks of the magazine adapter; every row
 * still reads inherited state such as mArticles, mOrientation, mMaxItems and mCubeAd.
 */
public class Adapter_SectionContent_News extends Adapter_SectionContent_Magazine {

	// Declare Constants
	public final static int TYPE_CUBEAD = 6;
	/**
	 * Used for the landscape row that pairs five article cards with an advert; like TYPE_CUBEAD it
	 * takes a value past the numeric types 0 to 4 handled in this class.
	 */
	public final static int TYPE_CUBEAD_LANDSCAPE = 7;


	/**
	 * Passes the application to the magazine adapter; application.mStyleHandler and usesWhite,
	 * used throughout, come from the superclass.
	 */
	public Adapter_SectionContent_News(InfinityProApplication _application) {
		super(_application);
	}

	/**
	 * Inflates the layout for the view type, wraps it in the matching holder and styles the cards
	 * once at creation: backgrounds on card views, headline and body colours on text views. Every
	 * branch assigns a holder, so the superclass's onCreateViewHolder is reached only when
	 * inflation, a cast or a styling call throws.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		try {

			// attachToRoot is false so RecyclerView attaches the row itself, while parent is still
			// passed so the layout parameters resolve against it.
			View v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);

			if (viewType == 1) {
				viewHolder = new TabletHolder_NewsTripleText(v, mArticleClickListener, mArticleLongClickListener);
				TabletHolder_NewsTripleText vh = (TabletHolder_NewsTripleText) viewHolder;
				application.mStyleHandler.applyBackground(vh.mArticle, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle2, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle3, false, usesWhite, true);

				application.mStyleHandler.applyHeadlineColour(vh.mHeadline);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline2);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline3);

				application.mStyleHandler.applyBodyColour(vh.mDescription);
				application.mStyleHandler.applyBodyColour(vh.mDescription2);
				application.mStyleHandler.applyBodyColour(vh.mDescription3);
			} else if (viewType == 2) {
				viewHolder = new TabletHolder_NewsDoubleArticle(v, mArticleClickListener, mArticleLongClickListener);
				TabletHolder_NewsDoubleArticle vh = (TabletHolder_NewsDoubleArticle) viewHolder;
				application.mStyleHandler.applyBackground(vh.mArticle, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle2, false, usesWhite, true);

				application.mStyleHandler.applyHeadlineColour(vh.mHeadline);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline2);

				application.mStyleHandler.applyBodyColour(vh.mDescription);
			} else if (viewType == 3 || viewType == Adapter_SectionContent_News.TYPE_CUBEAD_LANDSCAPE) {

				if (viewType == 3) {
					viewHolder = new TabletHolder_QuintupleArticle(v, mArticleClickListener, mArticleLongClickListener);

				} else if (viewType == Adapter_SectionContent_News.TYPE_CUBEAD_LANDSCAPE) {
					viewHolder = new TabletHolder_QuintupleCubeAd(v, mArticleClickListener, mArticleLongClickListener);
					TabletHolder_QuintupleCubeAd avh = (TabletHolder_QuintupleCubeAd) viewHolder;
					// The advert uses the standard medium rectangle size; its content is only
					// requested later, when onBindViewHolder calls makeAdvert.
					avh.mCubeAd.mAdSize = AdSize.MEDIUM_RECTANGLE;
					avh.mCubeAd.setAdConfig(mCubeAd);
					avh.mCubeAd.setApplication(application);
				}

				// TabletHolder_QuintupleCubeAd extends TabletHolder_QuintupleArticle, so this cast
				// holds for both types 3 and 7 and their five cards are styled the same way.
				TabletHolder_QuintupleArticle vh = (TabletHolder_QuintupleArticle) viewHolder;
				application.mStyleHandler.applyBackground(vh.mArticle, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle2, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle3, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle4, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle5, false, usesWhite, true);

				application.mStyleHandler.applyHeadlineColour(vh.mHeadline);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline2);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline3);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline4);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline5);

				application.mStyleHandler.applyBodyColour(vh.mDescription);
				application.mStyleHandler.applyBodyColour(vh.mDescription2);
				application.mStyleHandler.applyBodyColour(vh.mDescription3);
				application.mStyleHandler.applyBodyColour(vh.mDescription4);
				application.mStyleHandler.applyBodyColour(vh.mDescription5);
			} else if (viewType == 4) {
				viewHolder = new TabletHolder_SextupleArticle(v, mArticleClickListener, mArticleLongClickListener);
				TabletHolder_SextupleArticle vh = (TabletHolder_SextupleArticle) viewHolder;
				application.mStyleHandler.applyBackground(vh.mArticle, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle2, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle3, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle4, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle5, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle6, false, usesWhite, true);

				application.mStyleHandler.applyHeadlineColour(vh.mHeadline);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline2);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline3);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline4);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline5);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline6);

				application.mStyleHandler.applyBodyColour(vh.mDescription);
				application.mStyleHandler.applyBodyColour(vh.mDescription2);
				application.mStyleHandler.applyBodyColour(vh.mDescription3);
				application.mStyleHandler.applyBodyColour(vh.mDescription4);
				application.mStyleHandler.applyBodyColour(vh.mDescription5);
				application.mStyleHandler.applyBodyColour(vh.mDescription6);
			} else if (viewType == TYPE_CUBEAD) {
				viewHolder = new TabletHolder_NewsCubeAd(v, mArticleClickListener, mArticleLongClickListener);
				TabletHolder_NewsCubeAd avh = (TabletHolder_NewsCubeAd) viewHolder;
				avh.mCubeAd.mAdSize = AdSize.MEDIUM_RECTANGLE;
				avh.mCubeAd.setAdConfig(mCubeAd);
				avh.mCubeAd.setApplication(application);

				application.mStyleHandler.applyBackground(avh.mArticle, false, usesWhite, true);
				application.mStyleHandler.applyBackground(avh.mArticle2, false, usesWhite, true);

				application.mStyleHandler.applyHeadlineColour(avh.mHeadline);
				application.mStyleHandler.applyHeadlineColour(avh.mHeadline2);

				application.mStyleHandler.applyBodyColour(avh.mDescription);
				application.mStyleHandler.applyBodyColour(avh.mDescription2);
			} else {
				// Type 0 and any unmatched type, such as 5, become the three-card header row,
				// matching the default in getLayout.
				viewHolder = new TabletHolder_NewsHeader(v, mArticleClickListener, mArticleLongClickListener);
				TabletHolder_NewsHeader vh = (TabletHolder_NewsHeader) viewHolder;
				application.mStyleHandler.applyBackground(vh.mArticle, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle2, false, usesWhite, true);
				application.mStyleHandler.applyBackground(vh.mArticle3, false, usesWhite, true);

				application.mStyleHandler.applyHeadlineColour(vh.mHeadline);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline2);
				application.mStyleHandler.applyHeadlineColour(vh.mHeadline3);

				application.mStyleHandler.applyBodyColour(vh.mDescription);
				application.mStyleHandler.applyBodyColour(vh.mDescription2);
				application.mStyleHandler.applyBodyColour(vh.mDescription3);
			}

			// Always true once the chain above completes, since each branch assigns viewHolder.
			if (viewHolder != null) {
				return viewHolder;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return super.onCreateViewHolder(parent, viewType);
	}

	/**
	 * Picks the row type from the row index. In portrait, an mMaxItems of 1 gives a single row of
	 * type 2 when exactly two articles exist and type 0 otherwise. With more rows, the row at
	 * mMaxItems - 1 is type 2, row 1 is the advert type or type 1, and all other rows are the
	 * header type 0. Any exception also yields 0.
	 */
	@Override
	public int getItemViewType(int position) {
		try {
			// Landscape ignores mMaxItems; rows 0, 1, 2, 3 give 3, 7, 3, 7 when mCubeAd is set and
			// 3, 4, 3, 4 when it is null.
			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape alternates quintuple rows with cube-ad (or sextuple) rows
				if (position % 2 == 0) {
					return 3;
				} else if (mCubeAd != null) {
					return Adapter_SectionContent_News.TYPE_CUBEAD_LANDSCAPE;
				} else {
					return 4;
				}
			} else if (mMaxItems == 1) {
				int articlesSize = mArticles.size();

				if (articlesSize == 2) {
					return 2;
				} else {
					// Any article count other than two, including one or three, gives the header
					// row.
					return 0;
				}
			} else if (position == mMaxItems - 1) {
				return 2;
			} else if (position == 1) {
				// Needs both an advert config and an extra-large screen; a smaller tablet gets the
				// triple-text type 1 on this row.
				if (mCubeAd != null && StaticUtils.isXLargeTablet(application)) {
					return Adapter_SectionContent_News.TYPE_CUBEAD;
				} else {
					return 1;
				}
			}
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	/**
	 * Number of articles each row type takes, matching the cards its holder fills: 3 for
	 * triple-text and header rows, 2 for double-article and portrait advert rows, 5 for both
	 * landscape quintuple types and 6 for sextuple. Any other type, including 0, counts 3.
	 */
	@Override
	protected int getArticleCountForViewType(int viewType) {
		if (viewType == 1) {
			return 3;
		} else if (viewType == 2) {
			return 2;
		} else if (viewType == 3 || viewType == TYPE_CUBEAD_LANDSCAPE) {
			// The landscape advert row uses the five-card holder, so it takes as many articles as
			// a plain quintuple row.
			return TabletHolder_QuintupleArticle.mArticleCount;
		} else if (viewType == 4) {
			return TabletHolder_SextupleArticle.mArticleCount;
		} else if (viewType == TYPE_CUBEAD) {
			return 2;
		}
		return 3;
	}

	/**
	 * Runs after the superclass's recycling, then clears only the extra views this class adds and
	 * destroys any advert, which onBindViewHolder rebuilds through makeAdvert. The null checks
	 * cover fields left unset when a holder constructor caught a missing view.
	 */
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		try {
			if (holder instanceof TabletHolder_NewsHeader) {
				TabletHolder_NewsHeader vh = (TabletHolder_NewsHeader) holder;

				if (vh.mImageView3 != null) {
					vh.mImageView3.setImageDrawable(null);
					vh.mImageView3.setImageBitmap(null);
				}
				if (vh.mHeadline3 != null) {
					vh.mHeadline3.setText("");
				}
				if (vh.mDescription2 != null) {
					vh.mDescription2.setText("");
				}
				if (vh.mDescription3 != null) {
					vh.mDescription3.setText("");
				}
			} else if (holder instanceof TabletHolder_NewsTripleText) {
				TabletHolder_NewsTripleText vh = (TabletHolder_NewsTripleText) holder;

				if (vh.mDescription != null) {
					vh.mDescription.setText("");
				}
				if (vh.mDescription2 != null) {
					vh.mDescription2.setText("");
				}
				if (vh.mDescription3 != null) {
					vh.mDescription3.setText("");
				}
			} else if (holder instanceof TabletHolder_NewsCubeAd) {
				TabletHolder_NewsCubeAd vh = (TabletHolder_NewsCubeAd) holder;
				vh.mCubeAd.onDestroy();
			} else if (holder instanceof TabletHolder_NewsDoubleArticle) {
				TabletHolder_NewsDoubleArticle vh = (TabletHolder_NewsDoubleArticle) holder;

				if (vh.mDescription != null) {
					vh.mDescription.setText(null);
				}

				if (vh.mImageView != null) {
					vh.mImageView.setImageDrawable(null);
					vh.mImageView.setImageBitmap(null);
				}
				if (vh.mImageView2 != null) {
					vh.mImageView2.setImageDrawable(null);
					vh.mImageView2.setImageBitmap(null);
				}
			} else if (holder instanceof TabletHolder_QuintupleArticle) {
				// Also matches TabletHolder_QuintupleCubeAd and TabletHolder_SextupleArticle, both
				// subclasses, so the shared card four and five fields are cleared here and each
				// subclass's own extras by the nested checks below.
				TabletHolder_QuintupleArticle vh = (TabletHolder_QuintupleArticle) holder;

				if (vh.mHeadline4 != null) {
					vh.mHeadline4.setText(null);
				}
				if (vh.mHeadline5 != null) {
					vh.mHeadline5.setText(null);
				}
				if (vh.mDescription4 != null) {
					vh.mDescription4.setText(null);
				}
				if (vh.mDescription5 != null) {
					vh.mDescription5.setText(null);
				}
				if (vh.mImageView4 != null) {
					vh.mImageView4.setImageDrawable(null);
					vh.mImageView4.setImageBitmap(null);
				}
				if (holder instanceof TabletHolder_QuintupleCubeAd) {
					TabletHolder_QuintupleCubeAd avh = (TabletHolder_QuintupleCubeAd) holder;
					avh.mCubeAd.onDestroy();
				}
				if (holder instanceof TabletHolder_SextupleArticle) {
					TabletHolder_SextupleArticle svh = (TabletHolder_SextupleArticle) holder;
					if (svh.mImageView5 != null) {
						svh.mImageView5.setImageDrawable(null);
						svh.mImageView5.setImageBitmap(null);
					}
					if (svh.mHeadline6 != null) {
						svh.mHeadline6.setText(null);
					}
					if (svh.mDescription6 != null) {
						svh.mDescription6.setText(null);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Calls the superclass first, then fills the views this class adds, reading articles at fixed
	 * offsets from getArticlePosition(position). Each optional card is restyled, filled and shown
	 * only when its offset is inside mArticles, and set GONE otherwise.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		try {
			int articlePosition = getArticlePosition(position);
			int articlesLength = mArticles.size();

			// Guards everything below, including the advert. Example: with 10 articles and
			// articlePosition 8, index 9 exists and binding continues; with articlePosition 9 the
			// whole block is skipped and the extra cards are left untouched.
			if (articlePosition + 1 < articlesLength) {
				Article article = getArticle(articlePosition + 1);
				if (holder instanceof TabletHolder_NewsHeader) {
					TabletHolder_NewsHeader vh = (TabletHolder_NewsHeader) holder;
					loadText(vh.mDescription2, article.Summary, mDescriptionTypeface, true);

					// Example: with 10 articles and articlePosition 7, index 10 is out of range,
					// so the third card is hidden.
					if (articlePosition + 3 < articlesLength) {
						application.mStyleHandler.applyBackground(vh.mArticle3, false, usesWhite, true);
						article = getArticle(articlePosition + 3);
						vh.mArticle3.setTag(article);
						loadImage(vh.mImageView3, article.Image);
						loadText(vh.mHeadline3, article.Headline, mTypeface, false);
						loadText(vh.mDescription3, article.Summary, mDescriptionTypeface, true);
						vh.mArticle3.setVisibility(View.VISIBLE);
					} else {
						vh.mArticle3.setVisibility(View.GONE);
					}
				} else if (holder instanceof TabletHolder_NewsTripleText) {
					TabletHolder_NewsTripleText vh = (TabletHolder_NewsTripleText) holder;
					loadText(vh.mDescription, article.Summary, mDescriptionTypeface, true);

					// The third card is tested only inside this branch, so when index +2 is
					// missing both the second and the third cards are hidden.
					if (articlePosition + 2 < articlesLength) {
						application.mStyleHandler.applyBackground(vh.mArticle2, false, usesWhite, true);
						article = getArticle(articlePosition + 2);
						loadText(vh.mDescription2, article.Summary, mDescriptionTypeface, true);
						vh.mArticle2.setVisibility(View.VISIBLE);
						if (articlePosition + 3 < articlesLength) {
							application.mStyleHandler.applyBackground(vh.mArticle3, false, usesWhite, true);
							article = getArticle(articlePosition + 3);
							loadText(vh.mDescription3, article.Summary, mDescriptionTypeface, true);
							vh.mArticle3.setVisibility(View.VISIBLE);
						} else {
							vh.mArticle3.setVisibility(View.GONE);
						}
					} else {
						vh.mArticle2.setVisibility(View.GONE);
						vh.mArticle3.setVisibility(View.GONE);
					}
				} else if (holder instanceof TabletHolder_NewsDoubleArticle) {
					TabletHolder_NewsDoubleArticle vh = (TabletHolder_NewsDoubleArticle) holder;
					loadImage(vh.mImageView, article.Image);
					loadText(vh.mDescription, article.Summary, mDescriptionTypeface, true);

					if (articlePosition + 2 < articlesLength) {
						application.mStyleHandler.applyBackground(vh.mArticle2, false, usesWhite, true);
						article = getArticle(articlePosition + 2);
						loadImage(vh.mImageView2, article.Image);
						vh.mArticle2.setVisibility(View.VISIBLE);
					} else {
						vh.mArticle2.setVisibility(View.GONE);
					}
				} else if (holder instanceof TabletHolder_QuintupleArticle) {
					TabletHolder_QuintupleArticle vh = (TabletHolder_QuintupleArticle) holder;
					loadText(vh.mHeadline, article.Headline, mTypeface, true);
					// The offsets nest: card four needs index +4, card five also needs +5, and the
					// sextuple card six also needs +6; a missing index hides its own card and
					// every later one.
					if (articlePosition + 4 < articlesLength) {
						application.mStyleHandler.applyBackground(vh.mArticle4, false, usesWhite, true);
						article = getArticle(articlePosition + 4);
						vh.mArticle4.setTag(article);
						loadText(vh.mHeadline4, article.Headline);
						loadImage(vh.mImageView4, article.Image);
						loadText(vh.mDescription4, article.Summary, mDescriptionTypeface, true);
						vh.mArticle4.setVisibility(View.VISIBLE);
						if (articlePosition + 5 < articlesLength) {
							application.mStyleHandler.applyBackground(vh.mArticle5, false, usesWhite, true);
							article = getArticle(articlePosition + 5);
							vh.mArticle5.setTag(article);
							loadText(vh.mHeadline5, article.Headline);
							loadText(vh.mDescription5, article.Summary, mDescriptionTypeface, true);
							vh.mArticle5.setVisibility(View.VISIBLE);
							if (holder instanceof TabletHolder_SextupleArticle) {
								TabletHolder_SextupleArticle svh = (TabletHolder_SextupleArticle) holder;
								if (articlePosition + 6 < articlesLength) {
									application.mStyleHandler.applyBackground(svh.mArticle6, false, usesWhite, true);
									// Runs before article is reassigned, so card five's image
									// comes from the +5 article; it is loaded only when a sixth
									// article exists.
									loadImage(svh.mImageView5, article.Image);
									article = getArticle(articlePosition + 6);
									svh.mArticle6.setTag(article);
									svh.mArticle6.setTag(article);
									loadText(svh.mHeadline6, article.Headline);
									loadText(svh.mDescription6, article.Summary, mDescriptionTypeface, true);
									svh.mArticle6.setVisibility(View.VISIBLE);
								} else {
									svh.mArticle6.setVisibility(View.GONE);
								}
							}
						} else {
							vh.mArticle5.setVisibility(View.GONE);

							if (holder instanceof TabletHolder_SextupleArticle) {
								TabletHolder_SextupleArticle svh = (TabletHolder_SextupleArticle) holder;
								svh.mArticle6.setVisibility(View.GONE);
							}
						}
					} else {
						vh.mArticle4.setVisibility(View.GONE);
						vh.mArticle5.setVisibility(View.GONE);

						if (holder instanceof TabletHolder_SextupleArticle) {
							TabletHolder_SextupleArticle svh = (TabletHolder_SextupleArticle) holder;
							svh.mArticle6.setVisibility(View.GONE);
						}
					}
				}

				// Comes after the card binding; a TabletHolder_QuintupleCubeAd has already passed
				// through the quintuple branch above, so its cards are filled before the advert is
				// made.
				if (holder instanceof TabletHolder_NewsCubeAd) {
					TabletHolder_NewsCubeAd vh = (TabletHolder_NewsCubeAd) holder;
					vh.mCubeAd.makeAdvert();
				} else if (holder instanceof TabletHolder_QuintupleCubeAd) {
					TabletHolder_QuintupleCubeAd vh = (TabletHolder_QuintupleCubeAd) holder;
					vh.mCubeAd.makeAdvert();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Maps each row type to its layout, using the header layout for 0 and any unmatched value;
	 * onCreateViewHolder inflates the result, so each layout must contain the views its holder
	 * looks up.
	 */
	@Override
	protected int getLayout(int viewType) {
		try {
			return viewType == 1 ? R.layout.row_section_news_triplelinear : viewType == 2 ? R.layout.row_section_news_doublearticle : viewType == 3 ? R.layout.row_section_news_quintuplearticle : viewType == 4 ? R.layout.row_section_news_sextuplearticle : viewType == TYPE_CUBEAD ? R.layout.row_section_news_cubead : viewType == TYPE_CUBEAD_LANDSCAPE ? R.layout.row_section_news_quintuple_cubead : R.layout.row_section_news_header;
		} catch (Exception ex) {
			ex.printStackTrace();
			return super.getLayout(viewType);
		}
	}

	/**
	 * Six-card row: adds an image view inside the fifth card, which the parent does not look up,
	 * and a sixth card with headline and description. Its static mArticleCount of 6 hides the
	 * parent's 5; getArticleCountForViewType reads each one by class name.
	 */
	public static class TabletHolder_SextupleArticle extends TabletHolder_QuintupleArticle {
		public final static int mArticleCount = 6;
		public ImageView mImageView5;

		public View mArticle6;
		public TextView mHeadline6;
		public TextView mDescription6;

		public TabletHolder_SextupleArticle(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
			super(itemView, articleClickListener, articleLongClickListener);
			try {
				// If card_article_six is absent, mArticle6 is null and the next lookup throws; the
				// catch leaves mHeadline6 and mDescription6 null, which onViewRecycled checks for.
				mImageView5 = (ImageView) mArticle5.findViewById(R.id.article_image);

				mArticle6 = itemView.findViewById(R.id.card_article_six);
				mHeadline6 = (TextView) mArticle6.findViewById(R.id.article_headline);
				mDescription6 = (TextView) mArticle6.findViewById(R.id.article_description);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Five-card row whose layout also holds an AdvertView; as a TabletHolder_QuintupleArticle it
	 * is filled and cleared by the quintuple code, while onCreateViewHolder configures the advert.
	 */
	public static class TabletHolder_QuintupleCubeAd extends TabletHolder_QuintupleArticle {
		public AdvertView mCubeAd;

		public TabletHolder_QuintupleCubeAd(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
			super(itemView, articleClickListener, articleLongClickListener);
			try {
				mCubeAd = (AdvertView) itemView.findViewById(R.id.cubead);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Adds cards four and five to the inherited three, both wired to the shared click and
	 * long-click listeners; only card four gets an image view here.
	 */
	public static class TabletHolder_QuintupleArticle extends TabletHolder_TripleArticle {
		public final static int mArticleCount = 5;
		public View mArticle4;
		public TextView mHeadline4;
		public TextView mDescription4;
		public ImageView mImageView4;

		public View mArticle5;
		public TextView mHeadline5;
		public TextView mDescription5;

		public TabletHolder_QuintupleArticle(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
			super(itemView, articleClickListener, articleLongClickListener);
			// Lookups run in order, so a missing card makes its child lookup throw and leaves that
			// field and all later ones null; the bind and recycle code null-checks the text and
			// image fields.
			try {
				mArticle4 = itemView.findViewById(R.id.card_article_four);
				mHeadline4 = (TextView) mArticle4.findViewById(R.id.article_headline);
				mDescription4 = (TextView) mArticle4.findViewById(R.id.article_description);
				mImageView4 = (ImageView) mArticle4.findViewById(R.id.article_image);
				mArticle4.setOnClickListener(articleClickListener);
				mArticle4.setOnLongClickListener(articleLongClickListener);

				mArticle5 = itemView.findViewById(R.id.card_article_five);
				mHeadline5 = (TextView) mArticle5.findViewById(R.id.article_headline);
				mDescription5 = (TextView) mArticle5.findViewById(R.id.article_description);
				mArticle5.setOnClickListener(articleClickListener);
				mArticle5.setOnLongClickListener(articleLongClickListener);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Header row: adds a second description view found inside the first card, plus a clickable
	 * third card with headline, description and image.
	 */
	public static class TabletHolder_NewsHeader extends TabletHolder_Header {
		public final static int mArticleCount = 3;
		public TextView mDescription2;

		public View mArticle3;
		public TextView mHeadline3;
		public TextView mDescription3;
		public ImageView mImageView3;

		public TabletHolder_NewsHeader(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
			super(itemView, articleClickListener, articleLongClickListener);
			try {
				mDescription2 = (TextView) mArticle.findViewById(R.id.article_description);

				mArticle3 = itemView.findViewById(R.id.card_article_three);
				mArticle3.setOnClickListener(articleClickListener);
				mArticle3.setOnLongClickListener(articleLongClickListener);
				mHeadline3 = (TextView) mArticle3.findViewById(R.id.article_headline);
				mDescription3 = (TextView) mArticle3.findViewById(R.id.article_description);

				mImageView3 = (ImageView) mArticle3.findViewById(R.id.article_image);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Portrait advert row: the inherited two-card holder plus the AdvertView with id cubead, which
	 * onCreateViewHolder configures and onBindViewHolder fills.
	 */
	public static class TabletHolder_NewsCubeAd extends TabletHolder_DoubleTextWithDescription {
		public AdvertView mCubeAd;

		public TabletHolder_NewsCubeAd(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
			super(itemView, articleClickListener, articleLongClickListener);
			try {
				mCubeAd = (AdvertView) itemView.findViewById(R.id.cubead);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Adds the description view of each of the three inherited cards, so the row can show a
	 * summary on every card.
	 */
	public static class TabletHolder_NewsTripleText extends Adapter_SectionContent_Panel.TabletHolder_TripleText {
		public TextView mDescription;
		public TextView mDescription2;
		public TextView mDescription3;

		public TabletHolder_NewsTripleText(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
			super(itemView, articleClickListener, articleLongClickListener);
			try {
				mDescription = (TextView) mArticle.findViewById(R.id.article_description);
				mDescription2 = (TextView) mArticle2.findViewById(R.id.article_description);
				mDescription3 = (TextView) mArticle3.findViewById(R.id.article_description);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Adds the first card's description and an image view for each of the two inherited cards.
	 */
	public static class TabletHolder_NewsDoubleArticle extends Adapter_SectionContent_Panel.TabletHolder_DoubleText {
		public TextView mDescription;
		public ImageView mImageView;
		public ImageView mImageView2;

		public TabletHolder_NewsDoubleArticle(View itemView, View.OnClickListener articleClickListener, View.OnLongClickListener articleLongClickListener) {
			super(itemView, articleClickListener, articleLongClickListener);
			try {
				mDescription = (TextView) mArticle.findViewById(R.id.article_description);
				mImageView = (ImageView) mArticle.findViewById(R.id.article_image);
				mImageView2 = (ImageView) mArticle2.findViewById(R.id.article_image);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
