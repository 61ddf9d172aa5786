/*
 * Button that translates its text through the application and can load its font from an asset
 * path. In each constructor, init runs after the platform constructor. It reads an ellipsis
 * string, a text resource and a font resource from the TranslatedTextView attributes. Every later
 * setText passes the text through the application's translation and then appends the ellipsis.
 */
package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.widgets.FontCache;

public class TranslatedButton extends Button {

	protected MustacheApplication mApplication;
	public String mTypeFaceAssetPath;
	/**
	 * Appended to the text only when the translated text is not empty.
	 */
	protected String mEllipsis;

	public TranslatedButton(Context context) {
		super(context);
		// Any text the platform constructor set came through setText while mApplication was still
		// null, so it went through untranslated. A text attribute given here sets the text again
		// through the translating path.
		init(context, null);
	}

	public TranslatedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TranslatedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@SuppressLint("NewApi")
	public TranslatedButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs);
	}

	protected void init(Context context, AttributeSet attrs) {
		try {
			if (isInEditMode() == false) {
				mApplication = MustacheApplication.getInstance();

				//Apply text, ellipsis and font from attributes
				if (attrs != null) {
					// Attributes are read by index: 0 is the ellipsis, 2 is the text resource and
					// 3 is the font resource.
					TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TranslatedTextView, 0, 0);
					try {
						mEllipsis = typedArray.getString(0);
						int text = typedArray.getResourceId(2, 0);
						if (text != 0) {
							// mEllipsis is already read by this point, so this call goes through
							// the override below and gets both translation and ellipsis.
							this.setText(mApplication.getString(text));
						}

						int font = typedArray.getResourceId(3, 0);
						if (font != 0) {
							String fontPath = mApplication.getString(font);
							if (TextUtils.isEmpty(fontPath) == false) {
								mTypeFaceAssetPath = fontPath;
							}
						}

						if (TextUtils.isEmpty(mTypeFaceAssetPath) == false) {
							// When there is no font attribute, this uses a path already held in
							// the public field.
							Typeface typeface = FontCache.get(mTypeFaceAssetPath, context, true);
							if (typeface != null)
								this.setTypeface(typeface);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Recycled in finally, so it is released even when reading fails.
						typedArray.recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		try {
			//Check if text is null
			if (text != null) {
				String ts = text.toString();
				// Example: "Loading" with ellipsis "..." becomes its translation followed by
				// "...". An empty translation gets no ellipsis, and without an application the
				// text passes through unchanged.
				if (mApplication != null && TextUtils.isEmpty(ts) == false) {
					ts = mApplication.getTranslatedString(ts);
					if(TextUtils.isEmpty(ts) == false && TextUtils.isEmpty(mEllipsis) == false)
						ts += mEllipsis;
				}

				super.setText(ts, type);
			} else {
				super.setText(text, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
