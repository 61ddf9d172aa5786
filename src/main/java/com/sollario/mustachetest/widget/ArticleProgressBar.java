/*
 * A pager progress bar that builds its children from one of two layouts, picked by the app's
 * article progress style setting. Each constructor passes its arguments to the superclass and then
 * calls init. init inflates the chosen layout into this view and stores the section name, page
 * counter, divider and progress bar views so other code can update them.
 */
package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class ArticleProgressBar extends PagerProgressBar {

    public View mDivider;
    public ProgressBar mProgressBar;

    public ArticleProgressBar(Context context) {
        super(context);
        init(context);
    }

    public ArticleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArticleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public ArticleProgressBar(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void init(Context context) {
        try {
            // In the layout editor preview nothing is inflated, so the preview shows an empty bar.
            if (!isInEditMode()) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The match ignores case, so "beefy" or "BEEFY" also picks the heavier layout; any
                // other value gets the default one. A null setting throws here, is caught below
                // and leaves every view field unset.
                if(MustacheApplication.getInstance().mAppConfigRoot.mSettings.mArticleProgressStyle.equalsIgnoreCase("Beefy")){
                    // attachToRoot is true, so the layout's views become children of this bar.
                    inflater.inflate(R.layout.view_article_progressbar_beefy, this, true);
                }else{
                    inflater.inflate(R.layout.view_article_progressbar, this, true);
                }
                // Both layouts need these four ids; mSectionName and mPageXofY are inherited
                // fields, and an id missing from the inflated layout leaves its field null.
                mSectionName = (TextView) findViewById(R.id.articles_sectionName);
                mPageXofY = (TextView) findViewById(R.id.articles_pageXofY);
                mDivider = (View) findViewById(R.id.articles_pageProgressDivider);
                mProgressBar = (ProgressBar) findViewById(R.id.articles_pageProgress);
            }
        } catch (Exception e) {
            // Failures are only logged, so the bar can end up with no children and null view
            // fields.
            e.printStackTrace();
        }
    }
}
