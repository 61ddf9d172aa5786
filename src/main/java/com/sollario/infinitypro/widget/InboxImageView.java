/*
 * Stacks a full-size ImageView and a small count badge in a RelativeLayout, built in code rather
 * than inflated. The badge starts out showing 0. Both children are public so callers can set the
 * picture and the badge text. In the layout editor neither child is created.
 */
package com.sollario.infinitypro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.R;

public class InboxImageView extends RelativeLayout
{
    public ImageView mImageView;
    public TextView mBadge;

    public InboxImageView(Context context) {
        super(context);
        init(context);
    }

    public InboxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context)
    {
        try {
            if( !isInEditMode() ) {
                mImageView = new ImageView(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mImageView.setLayoutParams(params);
                // The badge's ALIGN_RIGHT and ALIGN_TOP rules point at this id, so the image must
                // carry it for the badge to be placed against it.
                mImageView.setId(R.id.inbox_imageView);
                addView(mImageView);

                mBadge = new TextView(context);

                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.inbox_imageView);
                params1.addRule(RelativeLayout.ALIGN_TOP, R.id.inbox_imageView);

                // These margins are raw pixels, not density-scaled. The negative top margin lifts
                // the badge 20 px above the image's top edge so it overlaps the corner.
                params1.topMargin = -20;
                params1.leftMargin = 10;

                mBadge.setLayoutParams(params1);
                mBadge.setTextColor(context.getResources().getColor(R.color.inboxBadge_textColour));
                mBadge.setBackgroundResource(R.drawable.inbox_badge_background);
                mBadge.setText("  0  ");
                mBadge.setPadding(10, 10, 10, 10);
                addView(mBadge);
            }
        } catch(Exception ex) { ex.printStackTrace(); }
    }
}
