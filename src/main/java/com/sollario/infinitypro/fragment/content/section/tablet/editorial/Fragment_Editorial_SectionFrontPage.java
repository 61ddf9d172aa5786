/*
 * Shows one article card as an editorial-style tablet section front page. onCreateView finds the
 * card and its headline, image and section views inside the root view returned by the superclass,
 * and pads the content area. onActivityCreated then reads the headline typeface and fills the card
 * from the first entry of the inherited article list. The fill step writes into the views that
 * onCreateView found, so it depends on that step having run first.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.editorial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.fragment.content.section.Fragment_Section;
import com.sollario.infinitypro.object.Article;

public class Fragment_Editorial_SectionFrontPage extends Fragment_Section {
    /**
     * Card container for the first article. It carries the Article as its tag and both click
     * handlers, and the other three views are looked up inside it.
     */
    protected View mArticle1;
    protected ImageView mImage1;
    protected TextView mHeadline1;
    protected TextView mSection1;

    /**
     * Copied from the style handler before any article is loaded. A null value leaves the headline
     * and section in the font the layout gives them.
     */
    protected Typeface mHeadlineTypeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            View content = (View) rootView.findViewById(R.id.editorial_content);
            setupPadding(content);

            // The headline, image and section views are searched under the card rather than the
            // whole root view, so their ids only need to be unique within the card.
            mArticle1 = (View) rootView.findViewById(R.id.card_article_one);
            mHeadline1 = (TextView) mArticle1.findViewById(R.id.article_headline);
            mImage1 = (ImageView) mArticle1.findViewById(R.id.article_image);

            //Find our section textview
            mSection1 = (TextView) mArticle1.findViewById(R.id.article_section);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    /**
     * Replaces all four paddings: the top becomes mTabHeight and left, right and bottom become 0,
     * whatever the layout declared.
     */
    protected void setupPadding(View content) {
        try {
            content.setPadding(0, mTabHeight, 0,0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The typeface is loaded first because loadArticles applies mHeadlineTypeface only if
            // it is already set.
            loadTypefaceFromConfig();
            loadArticles();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadArticles() {
        try {

            if(mArticles != null) {
                int length = mArticles.size();

                // Only index 0 is used. A null or empty list, or a null first entry, leaves the
                // card untouched.
                if(length > 0) {
                    Article article = mArticles.get(0);
                    if(article != null) {
                        //Apply our background color
                        if(mArticle1 != null) {
                            application.mStyleHandler.applyBackground(mArticle1, false, false, true);
                        }

                        mHeadline1.setText(article.Headline);
                        mSection1.setText(article.Section);

                        //Use the same typeface for our headlines
                        if (mHeadlineTypeface != null) {
                            mHeadline1.setTypeface(mHeadlineTypeface);
                            mSection1.setTypeface(mHeadlineTypeface);
                        }

                        mImage1.setTag(article.Image);
                        InfinityProApplication.mImageHandler.loadImage(mImage1, article.Image, false);

                        // Tagging the card with its Article attaches the article to the view that
                        // is passed to both listeners.
                        mArticle1.setTag(article);
                        mArticle1.setOnClickListener(mArticleClickListener);
                        mArticle1.setOnLongClickListener(mArticleLongClickListener);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadTypefaceFromConfig() {
        try {
            mHeadlineTypeface = application.mStyleHandler.mHeadlineTypeface;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overridden with an empty body, as is cancelLoading below, so neither call does anything on
     * this page.
     */
    @Override
    public void forceUpdate() {

    }

    @Override
    public void cancelLoading(boolean cancelImages) {

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_section_editorial_sectionfrontpage;
    }
}
