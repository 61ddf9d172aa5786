package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.mustachetest.R;

/**
 * The "section name / page x of y" strip shown above the section pager when swiping into articles
 * is enabled. Its owner calls init once it knows the strip is wanted.
 */
public class PagerProgressBar extends LinearLayout {

    /**
     * Both text views are null until init has run, and stay null in the layout editor.
     */
    public TextView mSectionName;
    public TextView mPageXofY;

    public PagerProgressBar(Context context) {
        super(context);
    }

    public PagerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21. With the lint check
     * suppressed, callers must keep to API 21 and above.
     */
    @SuppressLint("NewApi")
    public PagerProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates the progress strip into this view and binds its two text views.
     */
    public void init(Context context) {
        try {
            // The layout editor's preview skips inflation.
            if (!isInEditMode()) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot puts the strip's views inside this layout. A second init call would
                // add a second copy.
                inflater.inflate(R.layout.view_article_progressbar, this, true);
                mSectionName = (TextView) findViewById(R.id.articles_sectionName);
                mPageXofY = (TextView) findViewById(R.id.articles_pageXofY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
