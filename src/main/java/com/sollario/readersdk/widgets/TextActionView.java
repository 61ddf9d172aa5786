/*
 * Compound view that inflates action_text into itself. It exposes the text, the container around
 * it and the left and right border views as public fields for callers to set directly.
 */
package com.sollario.readersdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.readersdk.R;

public class TextActionView extends RelativeLayout {
    public TextView mVariableText;
    public View mTextVaribleBorderRight;
    public View mTextVaribleBorderLeft;
    public LinearLayout mVariableContainer;
    public TextActionView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
        init(context);
    }

    public TextActionView(Context context, AttributeSet attrs) {
       super(context, attrs);
        init(context);
    }

    public TextActionView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Each call attaches another inflated copy of action_text to this view; the constructors
     * already call it once.
     */
    public void init(Context context) {
        // In the layout editor nothing is inflated and all four fields stay null.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.action_text, this, true);

            mVariableContainer = (LinearLayout) findViewById(R.id.textaction_textcontainer);
            mTextVaribleBorderLeft = findViewById(R.id.textaction_borderleft);
            mTextVaribleBorderRight = findViewById(R.id.textaction_borderright);
            mVariableText = (TextView) findViewById(R.id.textaction_text);
        }
    }
}
