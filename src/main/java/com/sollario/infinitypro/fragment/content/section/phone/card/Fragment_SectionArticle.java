/*
 * Renders one article as a card: it binds the description, timestamp, share and bookmark controls
 * from the inflated layout, styles them, and makes the whole card open the article. onCreateView
 * wires the buttons and skips either block when the layout lacks that button. onActivityCreated
 * applies background and tint, and sets the bookmark icon to match the stored state. setupArticle
 * fills text, fonts and colours, sets the card click listener and then caps the description to the
 * lines that fit; unlike the buttons, it assumes the description and timestamp views exist.
 */
package com.sollario.infinitypro.fragment.content.section.phone.card;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.fragment.Fragment_ArticleStub;
import com.sollario.infinitypro.utils.ProStaticUtils;

public class Fragment_SectionArticle extends Fragment_ArticleStub{

	protected static final String TAG = "ArticleFragment";

	protected TextView mDescription, mTimestamp;
	protected ImageView mShareButton, mBookmarkButton;

	protected View.OnClickListener mArticleClickListener;


	@Override
	protected int getLayout() {
		return R.layout.fragment_article_stub;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container, savedInstanceState);
		try {

			mDescription = (TextView) toReturn.findViewById(R.id.article_description);
			mTimestamp = (TextView) toReturn.findViewById(R.id.article_timeStamp);
			// The result is cast to ImageButton but kept in an ImageView field; a view absent from
			// the layout gives null, which the following check handles.
			mShareButton = (ImageButton) toReturn.findViewById(R.id.article_shareButton);

			if (mShareButton != null) {

				mShareClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						try {
							application.doShare(mArticle, getActivity());
						} catch (Exception ex){
							ex.printStackTrace();
						}
					}
				};

				mShareButton.setOnClickListener(mShareClickListener);

			}

			mBookmarkButton = (ImageButton) toReturn.findViewById(R.id.article_bookmarkButton);

			if (mBookmarkButton != null) {

				mBookmarkClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// The icon starts as the empty bookmark and switches to the filled one
							// only when this click adds a bookmark, so it shows the state after
							// the toggle.
							int drawableIcon = R.drawable.ic_open_bookmarks;
							if (!application.mBookmarkHandler.isBookmarked(mArticle)) {
								application.mBookmarkHandler.doBookmark(mArticle);
								drawableIcon = R.drawable.ic_full_bookmarks;
							} else {
								application.mBookmarkHandler.removeBookmark(mArticle);
							}

							// mutate() gives this button its own drawable state, so the tint
							// applied next does not alter other drawables loaded from the same
							// resource.
							Drawable toApply = ContextCompat.getDrawable(application, drawableIcon).mutate();
							mBookmarkButton.setImageDrawable(toApply);
							application.mStyleHandler.applyTint(mBookmarkButton.getDrawable());
						} catch (Exception ex){
							ex.printStackTrace();
						}
					}
				};

				mBookmarkButton.setOnClickListener(mBookmarkClickListener);

			}

		} catch (Exception ex) { ex.printStackTrace(); }
		return toReturn;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {

			application.mStyleHandler.applyBackground(rootView, false, true);

			if (mShareButton != null){
				application.mStyleHandler.applyTint(mShareButton.getDrawable());
				application.mStyleHandler.applyBackground(mShareButton, false, false);
			}

			if (mBookmarkButton != null){
				application.mStyleHandler.applyBackground(mBookmarkButton, false, false);
				int drawableIcon = R.drawable.ic_open_bookmarks;
				// The icon is picked from the stored bookmark state, so a recreated card shows a
				// bookmark toggled earlier.
				if (application.mBookmarkHandler.isBookmarked(mArticle)) {
					drawableIcon = R.drawable.ic_full_bookmarks;
				}
				Drawable toApply = ContextCompat.getDrawable(application, drawableIcon).mutate();
				mBookmarkButton.setImageDrawable(toApply);
				application.mStyleHandler.applyTint(toApply);
			}

		} catch (Exception ex) { ex.printStackTrace(); }

	}
	
	@Override
	protected void setupArticle(){
		super.setupArticle();
		try {
			
			if (mArticle != null){

				// An empty or null summary leaves the layout's existing text in place; a non-empty
				// one is parsed as HTML so its markup becomes styled text.
				if (!TextUtils.isEmpty(mArticle.Summary)){
					mDescription.setText(Html.fromHtml(mArticle.Summary));
				}
				
				mTimestamp.setText(ProStaticUtils.convertLastUpdated(mArticle.LastUpdated, 
						getResources().getBoolean(R.bool.buildFlags_useXhoursAgo)));
				
				// A null body typeface keeps the layout's default font on both views.
				Typeface toApply = application.mStyleHandler.mBodyTypeface;
				if (toApply != null){
					mDescription.setTypeface(toApply);
					mTimestamp.setTypeface(toApply);
				}
				
				application.mStyleHandler.applyBodyColour(mDescription);
				application.mStyleHandler.applyBodyColour(mTimestamp);

				setOnClickListener();

                // Registered last, after text and typeface are set, so the line cap is computed
                // from the final layout.
                addTextViewObserver(mDescription);
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}

	protected void addTextViewObserver(final TextView textView){
        try {
            ViewTreeObserver vto = textView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    try {
                        // Integer division keeps only whole lines: a 100px-tall view with a 24px
                        // line height gives 4, so a partly visible fifth line is hidden. The
                        // listener then removes itself, so the cap is computed once per
                        // registration.
                        int amountLines = textView.getHeight() / textView.getLineHeight();
                        textView.setMaxLines(amountLines);
                        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
	}
	
	protected void setOnClickListener(){
		try {
			mArticleClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					try {
						application.loadArticle(getActivity(), mArticle);
					} catch (Exception ex){
						ex.printStackTrace();
					}
				}
			};
			// The whole card root is the click target and opens mArticle through the application.
			rootView.setOnClickListener(mArticleClickListener);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
}
