/*
 * SwitchCompat that treats its text as a translation key looked up in the application singleton
 * and can draw in a typeface named by a layout attribute. init runs after the superclass
 * constructor and sets mApplication; until then, setText passes text through untranslated. When a
 * lookup comes back empty the original text is shown, and no suffix is ever appended.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.widgets.FontCache;

public class TranslatedSwitch extends SwitchCompat {

    protected MustacheApplication mApplication;
    public String mTypeFaceAssetPath;

    public TranslatedSwitch(Context context) {
        // Passes a null attribute set to the two-argument superclass constructor, and init then
        // skips all attribute reading.
        super(context, null);
        init(context, null);
    }

    public TranslatedSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TranslatedSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * In the layout editor nothing runs, mApplication stays null and setText shows raw text.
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
                        if (textId != 0) {
                            // This is the raw resource string; setText below performs the lookup
                            // on it.
                            String translation = mApplication.getString(textId);
                            setText(translation);
                        }

                        //Custom fonts
                        int typeFaceResId = a.getResourceId(3, 0);
                        if (typeFaceResId != 0) {
                            String typeFace = mApplication.getString(typeFaceResId);
                            if (!TextUtils.isEmpty(typeFace))
                                mTypeFaceAssetPath = typeFace;
                        }

                        if (!TextUtils.isEmpty(mTypeFaceAssetPath)) {
                            // Uses the constructor's context. If the cache returns null, the
                            // default typeface stays.
                            Typeface tf = FontCache.get(mTypeFaceAssetPath, context, true);
                            if (tf != null)
                                setTypeface(tf);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Recycled in finally so the array is released even after an exception.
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
            // Unlike the radio button, this class does not fetch the singleton here, so calls made
            // before init, or in the layout editor, skip translation.
            if(mApplication != null && !TextUtils.isEmpty(text)) {
                String translation = mApplication.getTranslatedString(text.toString());
                // An empty lookup keeps the key: 'on_label' with no translation stays 'on_label'.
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
