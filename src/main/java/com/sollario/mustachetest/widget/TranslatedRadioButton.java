/*
 * RadioButton whose label is looked up as a translation key in the application singleton and which
 * can draw in a typeface named by a layout attribute. Unlike the text view and edit field classes,
 * it adds no suffix and shows the original text when the lookup comes back empty. setText fetches
 * the singleton itself if init has not run yet, so text set by the superclass constructor is
 * translated as well.
 */
package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.widgets.FontCache;

public class TranslatedRadioButton extends RadioButton {

    protected MustacheApplication mApplication;
    /**
     * Asset path read from the font attribute. In this class it is set only in init, and the
     * typeface is applied once there; there is no reload method.
     */
    public String mTypeFaceAssetPath;

    public TranslatedRadioButton(Context context) {
        super(context);
        init(context, null);
    }

    public TranslatedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TranslatedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public TranslatedRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Does nothing in the layout editor. Only attribute indices 2 (text) and 3 (font) of the
     * shared styleable are read, and a zero resource id skips that step.
     */
    protected void init(Context context, AttributeSet attrs) {
        try {
            if(!isInEditMode()) {
                //Grab application singleton
                mApplication = MustacheApplication.getInstance();

                //We have some attributes being passed in
                if (attrs != null) {
                    //Read in attributes (2: text, 3: custom font)
                    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TranslatedTextView, 0, 0);
                    try {
                        int textId = a.getResourceId(2, 0);
                        // The resource string goes through setText below and is therefore used as
                        // a translation key.
                        if (textId != 0)
                            setText(mApplication.getString(textId));

                        //Custom fonts
                        int typeFaceResId = a.getResourceId(3, 0);
                        if (typeFaceResId != 0) {
                            String typeFace = mApplication.getString(typeFaceResId);
                            if (!TextUtils.isEmpty(typeFace))
                                mTypeFaceAssetPath = typeFace;
                        }

                        if (!TextUtils.isEmpty(mTypeFaceAssetPath)) {
                            // Loads the font through the constructor's context rather than the
                            // singleton. A null result keeps the default typeface.
                            Typeface tf = FontCache.get(mTypeFaceAssetPath, context, true);
                            if (tf != null)
                                setTypeface(tf);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Returned in finally so a failed read still releases the array.
                        a.recycle();
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try{
            // The superclass constructor can call setText before init assigns this field, so the
            // singleton is fetched here when needed.
            if(mApplication == null)
                mApplication = MustacheApplication.getInstance();

            // Empty or null text skips the lookup. Example: key 'ok_label' with translation 'OK'
            // shows 'OK'; if the lookup is empty, 'ok_label' itself is shown.
            if(mApplication != null && !TextUtils.isEmpty(text)) {
                String translation = mApplication.getTranslatedString(text.toString());
                if(!TextUtils.isEmpty(translation))
                    super.setText(translation, type);
                else
                    super.setText(text, type);
            } else {
                super.setText(text, type);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
