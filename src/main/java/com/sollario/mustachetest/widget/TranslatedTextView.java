/*
 * AppCompatTextView whose text is treated as a translation key, looked up in the application
 * singleton, with an optional suffix appended. It also loads a typeface from an asset path and
 * offers a helper that trims the text to fit a line limit and appends a coloured label.
 * Translation is gated by mDoTranslate, which the constructors set to true only after the
 * superclass constructor returns, so text set during that constructor is shown raw.
 * addColouredSuffix waits for the next global layout, measures the laid-out lines, rebuilds the
 * text, and passes it to setTextWithSpan, which sets it through the translating setText and
 * colours the label.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.widgets.FontCache;

/**
 * Translating TextView
 */
public class TranslatedTextView extends AppCompatTextView {

    protected String mEllipsis;
    protected MustacheApplication mApplication;
    public String mTypeFaceAssetPath;
    /**
     * Public switch: when it is false, setText shows text exactly as given, so callers can clear
     * it before setting text that is already translated or comes from the user.
     */
    public boolean mDoTranslate;

    public TranslatedTextView(Context context) {
        super(context);
        // Set before init so the attribute text set there is translated; the superclass
        // constructor ran while it was still false.
        mDoTranslate = true;
        init(context, null);
    }

    public TranslatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDoTranslate = true;
        init(context, attrs);
    }

    public TranslatedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDoTranslate = true;
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        try {
            if(!isInEditMode()) {
                //Grab application singleton
                mApplication = MustacheApplication.getInstance();

                //We have some attributes being passed in
                if (attrs != null) {

                    //Read in attributes (0: ellipsis, 2: text, 3: custom font)
                    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TranslatedTextView, 0, 0);
                    try {
                        // Suffix from attribute index 0; it is null when the attribute is absent,
                        // which turns suffixing off.
                        mEllipsis = a.getString(0);

                        int textId = a.getResourceId(2, 0);
                        // The resource string is passed to setText and looked up again there as a
                        // translation key.
                        if (textId != 0)
                            setText(mApplication.getString(textId));

                        //Custom fonts
                        int typeFaceResId = a.getResourceId(3, 0);
                        if (typeFaceResId != 0) {
                            String typeFace = mApplication.getString(typeFaceResId);
                            if (!TextUtils.isEmpty(typeFace))
                                mTypeFaceAssetPath = typeFace;
                        }

                        // Does nothing when no font was given, since an empty path is ignored.
                        loadTypeface();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Recycled in finally so a failing read still releases the array.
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
            if(mDoTranslate) {
                if (text != null) {
                    String translation = text.toString();
                    // Empty text, or a missing singleton as in the layout editor, skips the
                    // lookup. Example: suffix '...' and translation 'Loading' give 'Loading...';
                    // an empty lookup result is itself shown, without a suffix.
                    if (mApplication != null && !TextUtils.isEmpty(translation)) {
                        translation = mApplication.getTranslatedString(translation);
                        if (!TextUtils.isEmpty(translation) && !TextUtils.isEmpty(mEllipsis))
                            translation += mEllipsis;
                    }
                    super.setText(translation, type);
                } else {
                    super.setText(text, type);
                }
            }else{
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
     * Stores a non-empty path so the no-argument overload can apply it again; an empty or null
     * path leaves both the path and the typeface unchanged.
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

    public void addColouredSuffix(final String expandText,final int backgroundColour,final int foregroundColour) {
        try {
            // Read once, when this method is called, and captured for the listener, so a later
            // change to max lines is not seen.
            final int maxLines = TextViewCompat.getMaxLines(this);
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    try {
                        ViewTreeObserver obs = getViewTreeObserver();

                        //Stop listening for it
                        obs.removeGlobalOnLayoutListener(this);

                        //Check how many lines the text currently takes up
                        int noOfLines = getLineCount();

                        //Check if the no of lines we have is more or less than what we can show
                        if (noOfLines >= maxLines) {
                            int endOfLastLine = getLayout().getLineEnd(maxLines - 1);
                            String ellipsis = "...";
                            String append = getText().subSequence(0, endOfLastLine - (expandText.length() + ellipsis.length() + 1)) + ellipsis + " " + expandText;

                            setTextWithSpan(append, expandText, backgroundColour, foregroundColour);
                        } else {
                            // Text that fits keeps everything up to the end of its last line,
                            // followed by ' ' and the label.
                            int endOfLastLine = getLayout().getLineEnd(noOfLines - 1);
                            String append = getText().subSequence(0, endOfLastLine) + " " + expandText;

                            setTextWithSpan(append, expandText, backgroundColour, foregroundColour);
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void setTextWithSpan(String fulltext, String subtext, int backgroundColour, int foregroundColour) {
        try {
            // Goes through the translating setText, so when mDoTranslate is true the whole string
            // is looked up as a key and may gain the suffix before the spans are applied.
            setText(fulltext, TextView.BufferType.SPANNABLE);
            // The SPANNABLE buffer type makes getText return a Spannable, which is what allows
            // this cast.
            Spannable str = (Spannable) getText();
            // The spans cover the first occurrence of subtext in fulltext, which is the appended
            // label unless the same words appear earlier in the text.
            int i = fulltext.indexOf(subtext);
            str.setSpan(new ForegroundColorSpan(foregroundColour), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new BackgroundColorSpan(backgroundColour), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
