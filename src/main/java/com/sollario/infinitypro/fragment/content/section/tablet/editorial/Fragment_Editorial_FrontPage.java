/*
 * Fills a tablet front page of up to eight article cards from mArticles, adding headlines,
 * summaries, section labels, images, colours and click handlers. onCreateView lets the parent
 * build the layout, then finds the views of cards two to five and, where the layout has them,
 * cards six to eight. loadArticles later posts one task to the view that fills card n from the
 * article at index n-1, going only as far as the list's size. Each summary is cut to fit its
 * view's height by a layout listener that fires once. A configuration change rebuilds the view
 * tree, then repeats the lookups, the typeface load and the fill.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.editorial;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;

/**
 * Builds on the parent section page and reuses its first card (mArticle1, mHeadline1, mSection1).
 * It adds cards two to eight, typefaces for body text, and the height-based trimming of summaries.
 */
public class Fragment_Editorial_FrontPage extends Fragment_Editorial_SectionFrontPage {

    /**
     * Card containers, one per position on the page. The digit in each name is the card's place,
     * which is the index of its article plus one.
     */
    protected View mArticle2,mArticle3,mArticle4,mArticle5,mArticle6,mArticle7,mArticle8;
    /**
     * Headline views. For cards six to eight these are not children of the card but the card views
     * themselves, cast to TextView.
     */
    protected TextView mHeadline2,mHeadline3,mHeadline4,mHeadline5,mHeadline6,mHeadline7,mHeadline8;
    /**
     * Summary views exist only for cards one to five. mDescription1 is found inside the parent's
     * first card rather than in the root view.
     */
    protected TextView mDescription1,mDescription2,mDescription3,mDescription4,mDescription5;
    /**
     * Section labels are looked up only for cards two to four. Card one uses the inherited
     * mSection1.
     */
    protected TextView mSection2,mSection3,mSection4;
    /**
     * Copied from the style handler in loadTypefaceFromConfig and may be null. Every body-text use
     * except card four's section label checks for null before applying it.
     */
    protected Typeface mBodyTypeface;
    /**
     * Image views are looked up for cards two, three, five and six only. Card four has none.
     */
    protected ImageView mImage2,mImage3;
    protected ImageView mImage5;
    protected ImageView mImage6;
    /**
     * Set once setupPadding has applied padding. Nothing in this class resets it, so the padding
     * is applied at most once per fragment instance.
     */
    protected boolean paddingSet = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent call returns the inflated root. mArticle1 must be usable by the time it
        // returns, because the next lookup reads from it.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // One try covers all lookups. If a card is missing from the layout, the resulting
        // exception is printed, the lookups after it are skipped, and the root view is still
        // returned.
        try {
            mDescription1 = (TextView)mArticle1.findViewById(R.id.article_description);

            // Every card reuses the same child IDs, such as article_headline, so each child lookup
            // is scoped to its own card and not to the root.
            mArticle2 = rootView.findViewById(R.id.card_article_two);
            mHeadline2 = (TextView)mArticle2.findViewById(R.id.article_headline);
            mDescription2 = (TextView)mArticle2.findViewById(R.id.article_description);
            mImage2 = (ImageView)mArticle2.findViewById(R.id.article_image);
            mSection2 = (TextView)mArticle2.findViewById(R.id.article_section);

            mArticle3 = rootView.findViewById(R.id.card_article_three);
            mHeadline3 = (TextView)mArticle3.findViewById(R.id.article_headline);
            mDescription3 = (TextView)mArticle3.findViewById(R.id.article_description);
            mImage3 = (ImageView)mArticle3.findViewById(R.id.article_image);
            mSection3 = (TextView)mArticle3.findViewById(R.id.article_section);

            // Card four gets no image lookup, so its image view keeps whatever the layout holds.
            mArticle4 = rootView.findViewById(R.id.card_article_four);
            mHeadline4 = (TextView)mArticle4.findViewById(R.id.article_headline);
            mDescription4 = (TextView)mArticle4.findViewById(R.id.article_description);
            mSection4 = (TextView)mArticle4.findViewById(R.id.article_section);

            // Card five gets no section label lookup.
            mArticle5 = rootView.findViewById(R.id.card_article_five);
            mHeadline5 = (TextView)mArticle5.findViewById(R.id.article_headline);
            mDescription5 = (TextView)mArticle5.findViewById(R.id.article_description);
            mImage5 = (ImageView)mArticle5.findViewById(R.id.article_image);

            // Looks up the optional cards. onConfigurationChanged calls this again after
            // onCreateView.
            obtainLandscapeArticles(rootView);
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return rootView;
    }

    // Cards six to eight only exist in some layouts, so each lookup may return null
    protected void obtainLandscapeArticles(View rootView){
        // A cast exception here is printed, and the cards after the failing one are left as they
        // were.
        try {
            mArticle6 = rootView.findViewById(R.id.card_article_six);
            // Each optional card is checked for null on its own, so a layout with card six but not
            // card seven still fills card six.
            if (mArticle6 != null) {
                // The card itself serves as the headline, so in these layouts card six must be a
                // TextView or the cast throws.
                mHeadline6 = (TextView) mArticle6;
                mImage6 = (ImageView) mArticle6.findViewById(R.id.article_image);
            }

            mArticle7 = rootView.findViewById(R.id.card_article_seven);
            if (mArticle7 != null) {
                // Cards seven and eight have only a headline and no image or summary.
                mHeadline7 = (TextView) mArticle7;
            }

            mArticle8 = rootView.findViewById(R.id.card_article_eight);
            if (mArticle8 != null) {
                mHeadline8 = (TextView) mArticle8;
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupPadding(View content){
        try {
            // The flag is set only after setPadding returns. If the resource lookup throws, the
            // flag stays false and a later call tries again.
            if (!paddingSet) {
                int padding = getResources().getDimensionPixelSize(R.dimen.screen_padding);
                content.setPadding(padding, mTabHeight + (padding), padding, padding);
                paddingSet = true;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void loadArticles(){
        // The parent's loading runs first. This method then styles card one and fills cards two
        // onward from the same list.
        super.loadArticles();
        try {
            // With a null or empty list, nothing is posted and the cards keep their current
            // content.
            if (mArticles != null) {
                // The size is captured before the task is posted. Each later get(i) in the task is
                // checked against this value, not against the size when the task runs.
                final int length = mArticles.size();
                if (length > 0 ) {
                        // Posting defers the fill to the view's UI-thread queue. If getView() is
                        // null here, the outer catch prints the exception and no card is filled.
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Index 0 belongs to card one. Only its headline colour,
                                    // section tint and summary are set here.
                                    Article article = mArticles.get(0);
                                    if (article != null) {
                                        application.mStyleHandler.applyHeadlineColour(mHeadline1);
                                        mSection1.setTextColor(application.mStyleHandler.getTintColour());

                                        if (mDescription1 != null) {
                                            mDescription1.setText(article.Summary);
                                            if (mBodyTypeface != null) {
                                                mDescription1.setTypeface(mBodyTypeface);
                                            }

                                            // The observer is added after the text is set, so the
                                            // trimming pass measures the summary that was just
                                            // set.
                                            addTextViewObserver(mDescription1);

                                            application.mStyleHandler.applyBodyColour(mDescription1);
                                        }
                                    }

                                    // Each card's check is nested inside the previous one. For
                                    // example, a length of 3 fills cards one to three and leaves
                                    // cards four to eight as they were. A null article or a
                                    // missing card skips only that card, because the deeper checks
                                    // sit outside its null check.
                                    if (length > 1) {
                                        article = mArticles.get(1);
                                        if (article != null && mArticle2 != null) {
                                            application.mStyleHandler.applyBackground(mArticle2,false,false);
                                            mArticle2.setOnLongClickListener(mArticleLongClickListener);
                                            // The card's tag holds its article. The shared click
                                            // and long-click listeners are set on the same card
                                            // view that carries that tag.
                                            mArticle2.setTag(article);
                                            mArticle2.setOnClickListener(mArticleClickListener);
                                            application.mStyleHandler.applyHeadlineColour(mHeadline2);
                                            mHeadline2.setText(article.Headline);
                                            if (mHeadlineTypeface != null) {
                                                mHeadline2.setTypeface(mHeadlineTypeface);
                                            }

                                            if (mDescription2 != null) {
                                                mDescription2.setText(article.Summary);
                                                if (mBodyTypeface != null) {
                                                    mDescription2.setTypeface(mBodyTypeface);
                                                }

                                                application.mStyleHandler.applyBodyColour(mDescription2);
                                                addTextViewObserver(mDescription2);
                                            }

                                            if (mImage2 != null) {
                                                // The image view is tagged with the requested image
                                                // value before the load starts. The tag therefore
                                                // names the image this view was last asked to show.
                                                mImage2.setTag(article.Image);
                                                InfinityProApplication.mImageHandler.loadImage(mImage2, article.Image, false);
                                            }

                                            if (mHeadlineTypeface != null) {
                                                mSection2.setTypeface(mHeadlineTypeface);
                                            }

                                            // Card two's section label is not null-checked, so the
                                            // layout must provide article_section in this card.
                                            mSection2.setText(article.Section);
                                            mSection2.setTextColor(application.mStyleHandler.getTintColour());
                                        }

                                        // The article for card three is at index 2, and is reached
                                        // only when the list holds at least three items.
                                        if (length > 2) {
                                            article = mArticles.get(2);
                                            if (article != null && mArticle3 != null) {
                                                application.mStyleHandler.applyBackground(mArticle3,false,false);
                                                mArticle3.setTag(article);
                                                mArticle3.setOnClickListener(mArticleClickListener);
                                                mArticle3.setOnLongClickListener(mArticleLongClickListener);

                                                application.mStyleHandler.applyHeadlineColour(mHeadline3);
                                                mHeadline3.setText(article.Headline);
                                                if (mHeadlineTypeface != null) {
                                                    mHeadline3.setTypeface(mHeadlineTypeface);
                                                }

                                                if (mDescription3 != null) {
                                                    mDescription3.setText(article.Summary);
                                                    if (mBodyTypeface != null) {
                                                        mDescription3.setTypeface(mBodyTypeface);
                                                    }

                                                    application.mStyleHandler.applyBodyColour(mDescription3);
                                                    addTextViewObserver(mDescription3);
                                                }

                                                // Card three's section label is null-checked, so a
                                                // layout without it still fills the rest of the
                                                // card.
                                                if (mSection3 != null) {
                                                    if (mBodyTypeface != null) {
                                                        mSection3.setTypeface(mHeadlineTypeface);
                                                    }

                                                    mSection3.setText(article.Section);
                                                    mSection3.setTextColor(application.mStyleHandler.getTintColour());
                                                }

                                                if (mImage3 != null) {
                                                    mImage3.setTag(article.Image);
                                                    InfinityProApplication.mImageHandler.loadImage(mImage3, article.Image, false);
                                                }
                                            }

                                            // Card four shows a headline, summary and section
                                            // label, but no image.
                                            if (length > 3) {
                                                article = mArticles.get(3);
                                                if (article != null && mArticle4 != null) {
                                                    application.mStyleHandler.applyBackground(mArticle4,false,false);
                                                    mArticle4.setOnLongClickListener(mArticleLongClickListener);
                                                    mArticle4.setTag(article);
                                                    mArticle4.setOnClickListener(mArticleClickListener);
                                                    application.mStyleHandler.applyHeadlineColour(mHeadline4);
                                                    mHeadline4.setText(article.Headline);
                                                    if (mHeadlineTypeface != null) {
                                                        mHeadline4.setTypeface(mHeadlineTypeface);
                                                    }

                                                    if (mDescription4 != null) {
                                                        mDescription4.setText(article.Summary);
                                                        if (mBodyTypeface != null) {
                                                            mDescription4.setTypeface(mBodyTypeface);
                                                        }

                                                        application.mStyleHandler.applyBodyColour(mDescription4);
                                                        addTextViewObserver(mDescription4);
                                                    }

                                                    // Card four's label is set in the body typeface,
                                                    // while cards two and three use the headline
                                                    // typeface.
                                                    if (mSection4 != null) {
                                                        mSection4.setTextColor(application.mStyleHandler.getTintColour());
                                                        mSection4.setTypeface(mBodyTypeface);
                                                        mSection4.setText(article.Section);
                                                    }
                                                }

                                                // Card five shows a headline, summary and image, but
                                                // no section label.
                                                if (length > 4) {
                                                    article = mArticles.get(4);
                                                    if (article != null && mArticle5 != null) {
                                                        application.mStyleHandler.applyBackground(mArticle5,false,false);
                                                        mArticle5.setOnLongClickListener(mArticleLongClickListener);
                                                        mArticle5.setTag(article);
                                                        mArticle5.setOnClickListener(mArticleClickListener);
                                                        mHeadline5.setText(article.Headline);
                                                        if (mHeadlineTypeface != null) {
                                                            mHeadline5.setTypeface(mHeadlineTypeface);
                                                        }

                                                        if (mDescription5 != null) {
                                                            mDescription5.setText(article.Summary);
                                                            if (mBodyTypeface != null) {
                                                                mDescription5.setTypeface(mBodyTypeface);
                                                            }

                                                            application.mStyleHandler.applyBodyColour(mDescription5);
                                                            addTextViewObserver(mDescription5);
                                                        }

                                                        if (mImage5 != null) {
                                                            mImage5.setTag(article.Image);
                                                            InfinityProApplication.mImageHandler.loadImage(mImage5, article.Image, false);
                                                        }
                                                    }

                                                    // Card six is filled only in layouts that contain
                                                    // it. It shows a headline and an image.
                                                    if (length > 5) {
                                                        article = mArticles.get(5);
                                                        if (article != null && mArticle6 != null) {
                                                            mArticle6.setOnLongClickListener(mArticleLongClickListener);
                                                            mArticle6.setTag(article);
                                                            mArticle6.setOnClickListener(mArticleClickListener);
                                                            application.mStyleHandler.applyBackground(mArticle6,false,false);
                                                            application.mStyleHandler.applyHeadlineColour(mHeadline6);
                                                            mHeadline6.setText(article.Headline);
                                                            if (mHeadlineTypeface != null) {
                                                                mHeadline6.setTypeface(mHeadlineTypeface);
                                                            }

                                                            if (mImage6 != null) {
                                                                mImage6.setTag(article.Image);
                                                                InfinityProApplication.mImageHandler.loadImage(mImage6, article.Image, false);
                                                            }
                                                        }
                                                    }

                                                    // This check sits beside the card-six block, not
                                                    // inside it, so card seven is reached whenever the
                                                    // list has more than six items.
                                                    if (length > 6) {
                                                        article = mArticles.get(6);
                                                        if (article != null && mArticle7 != null) {
                                                            mArticle7.setTag(article);
                                                            mArticle7.setOnClickListener(mArticleClickListener);
                                                            mArticle7.setOnLongClickListener(mArticleLongClickListener);
                                                            application.mStyleHandler.applyBackground(mArticle7,false,false);
                                                            application.mStyleHandler.applyHeadlineColour(mHeadline7);
                                                            mHeadline7.setText(article.Headline);
                                                            if (mHeadlineTypeface != null) {
                                                                mHeadline7.setTypeface(mHeadlineTypeface);
                                                            }
                                                        }

                                                        // Card eight needs at least eight articles and a
                                                        // layout that includes it.
                                                        if (length > 7) {
                                                            article = mArticles.get(7);
                                                            if (article != null && mArticle8 != null) {
                                                                mArticle8.setTag(article);
                                                                mArticle8.setOnClickListener(mArticleClickListener);
                                                                mArticle8.setOnLongClickListener(mArticleLongClickListener);
                                                                application.mStyleHandler.applyBackground(mArticle8,false,false);
                                                                application.mStyleHandler.applyHeadlineColour(mHeadline8);
                                                                mHeadline8.setText(article.Headline);
                                                                if (mHeadlineTypeface != null) {
                                                                    mHeadline8.setTypeface(mHeadlineTypeface);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    // An exception stops the cards after the failing one from
                                    // being filled. Cards already filled keep their content.
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // Limits the text to the lines that fit the view's height and ends it with an ellipsis
    protected void addTextViewObserver(final TextView textView){
        try {
            // The listener runs on every global layout pass until the view reports a real height.
            ViewTreeObserver vto = textView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // Before the first measure the height is 0. Skipping those passes keeps
                        // the listener registered for the next one.
                        if (textView.getHeight() > 0) {
                            // Once the view has a real height the trimming runs a single time, so
                            // the listener is taken off here.
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            String text = textView.getText().toString();
                            // Empty text is left alone, but the listener has already been removed.
                            if (!TextUtils.isEmpty(text)) {
                                // Integer division gives the number of whole lines that fit. For
                                // example, a height of 200 px with a line height of 36 px gives 5
                                // lines, and the leftover 20 px is dropped.
                                int noOfLines = textView.getHeight() / textView.getLineHeight();
                                // A view shorter than one line still gets one line instead of
                                // zero.
                                if (noOfLines < 1){
                                    noOfLines = 1;
                                }
                                textView.setMaxLines(noOfLines);

                                // If the text has no layout yet, only the line limit is applied
                                // and no dots are added.
                                Layout layout = textView.getLayout();
                                if (layout != null) {
                                    // The end offset of the layout's last line shows how much text
                                    // is laid out. Three characters before it are replaced by
                                    // three dots. For example, an end of 120 keeps characters 0 to
                                    // 116 and appends the dots, which gives 120 characters.
                                    int endOfLastLine = layout.getLineEnd(layout.getLineCount() - 1);
                                    // If that end is below 3, subSequence throws, the catch prints
                                    // it, and the view keeps the line limit with its old text.
                                    String newVal = text.subSequence(0, endOfLastLine-3) + "...";
                                    // The listener was removed first, so the layout that this
                                    // setText causes does not start another trim.
                                    textView.setText(newVal);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void loadTypefaceFromConfig(){
        // The parent's typeface loading runs first. This method then reads the body typeface,
        // which loadArticles applies to summaries, so it must run before loadArticles.
        super.loadTypefaceFromConfig();

        try {
            // If the style handler holds no body typeface, the field is null and the null checks
            // in loadArticles skip it.
            mBodyTypeface = application.mStyleHandler.mBodyTypeface;
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Instead of relying on a recreated fragment, the view tree is rebuilt in place.
        super.onConfigurationChanged(newConfig);

        try {
            ViewGroup vg = (ViewGroup) getView();
            // The old children are removed without requesting a layout. The addView that follows
            // requests one.
            vg.removeAllViewsInLayout();
            // onCreateView is called directly, with the fragment's root as the container. This
            // rebinds every view field to the new tree, so earlier references no longer point at
            // what is shown.
            View inflatedView = onCreateView(getActivity().getLayoutInflater(),vg, null);
            vg.addView(inflatedView);
            // onCreateView has already done these lookups, so this repeats them on the same new
            // tree.
            obtainLandscapeArticles(inflatedView);
            // Typefaces are loaded before the fill, because loadArticles reads them.
            loadTypefaceFromConfig();
            // The fill reuses the mArticles list already held. It adds new text observers, because
            // the old views and their listeners were removed.
            loadArticles();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout(){
        return R.layout.fragment_section_editorial_frontpage;
    }

    @Override
    public void cancelLoading(boolean cancel) { }

}
