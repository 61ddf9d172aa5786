/*
 * Extends EditText so that text set on it is used as a translation key and shown translated
 * through the application singleton, with an optional suffix after each translation. A hint read
 * from layout attributes is translated the same way, and the field can draw in a typeface loaded
 * from an asset path. Each constructor runs init after the platform constructor, so any setText
 * the superclass makes before that sees a null mApplication and shows the text untranslated.
 * Restoring saved state raises a flag that makes setText skip translation, so text that is already
 * translated is not looked up again as a key.
 */
package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.widgets.FontCache;

/**
 * Translating EditText
 */
public class TranslatedEditText extends EditText {

    protected MustacheApplication mApplication;
    public String mTypeFaceAssetPath;
    /**
     * Suffix read from attribute index 0. It is added to non-empty translations of text and hint,
     * but not to text set while state is being restored.
     */
    protected String mEllipsis;
    /**
     * True only while onRestoreInstanceState runs; setText reads it to decide whether to skip
     * translation.
     */
    private boolean mRestoringState;

    public TranslatedEditText(Context context) {
        super(context);
        init(context, null);
    }

    public TranslatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TranslatedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public TranslatedEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Nothing runs in the layout editor, so mApplication stays null there and setText shows raw
     * text. Both catches only print the error, so a failure part way through keeps whatever was
     * already applied.
     */
    protected void init(Context context, AttributeSet attrs) {
        try {
            if(!isInEditMode()) {
                //Grab application singleton
                mApplication = MustacheApplication.getInstance();

                //We have some attributes being passed in
                if (attrs != null) {

                    //Read in attributes (0: ellipsis, 1: hint, 2: text, 3: custom font)
                    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TranslatedTextView, 0, 0);
                    // Each lookup returns 0 when its attribute is absent, and 0 skips that step.
                    try {
                        mEllipsis = a.getString(0);

                        // The resource string is handed to setText, which then uses it as a
                        // translation key rather than showing it as it is.
                        int textId = a.getResourceId(2, 0);
                        if (textId != 0)
                            setText(mApplication.getString(textId));


                        int hintId = a.getResourceId(1, 0);
                        // The hint does not go through setText, so it is translated here directly
                        // and given the suffix here too.
                        if (hintId != 0)
                            setHint(mApplication.getTranslatedString(hintId) + (!TextUtils.isEmpty(mEllipsis) ? mEllipsis : ""));

                        //Custom fonts
                        int typeFaceResId = a.getResourceId(3, 0);
                        if (typeFaceResId != 0) {
                            String typeFace = mApplication.getString(typeFaceResId);
                            if (!TextUtils.isEmpty(typeFace))
                                mTypeFaceAssetPath = typeFace;
                        }

                        // Runs even when no font attribute was given; with an empty path it
                        // changes nothing.
                        loadTypeface();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Recycled in finally so the TypedArray goes back to the framework even
                        // when a read throws.
                        a.recycle();
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The superclass restore puts the saved text back through setText. With the flag raised,
        // that text, which was already translated when saved, is shown as it is instead of being
        // looked up again and suffixed a second time.
        mRestoringState = true;
        try {
            super.onRestoreInstanceState(state);
        } finally {
            // Cleared in finally so a restore that throws cannot leave later setText calls
            // untranslated.
            mRestoringState = false;
        }
    }

    /**
     * Null text is passed straight through; empty text and text restored from saved state are
     * passed through untranslated; otherwise the text is used as a translation key. An empty
     * translation leaves the key and gets no suffix.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try{
            if(text != null) {
                String translation = text.toString();
                if(mApplication != null && !mRestoringState && !TextUtils.isEmpty(translation)) {
                    translation = mApplication.getTranslatedString(translation);
                    // Example: with suffix ':', a key whose translation is 'Name' shows 'Name:'.
                    // An empty lookup result is itself passed on, with no suffix.
                    if(!TextUtils.isEmpty(translation) && !TextUtils.isEmpty(mEllipsis))
                        translation += mEllipsis;
                }
                super.setText(translation, type);
            } else {
                super.setText(text, type);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void loadTypeface(){
        loadTypeface(mTypeFaceAssetPath);
    }

    /**
     * An empty or null path is ignored and the previous path is kept. Otherwise the path is stored
     * before loading, so the no-argument overload can reload it later. A null typeface from the
     * cache leaves the current typeface in place.
     */
    public void loadTypeface(String assetPath){
        try{
            if(!TextUtils.isEmpty(assetPath)) {
                mTypeFaceAssetPath = assetPath;

                Typeface tf = FontCache.get(mTypeFaceAssetPath, mApplication, true);
                if (tf != null)
                    setTypeface(tf);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
