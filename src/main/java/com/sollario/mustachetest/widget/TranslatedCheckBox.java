/*
 * Checkbox that translates its label, treats the result as HTML and makes links in it clickable.
 * init reads the ellipsis, text and font attributes and applies them in the same way as the
 * translated button. setText translates the text, appends the ellipsis, parses it as HTML and sets
 * a link movement method. Null text skips all of these steps.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.widgets.FontCache;

public class TranslatedCheckBox extends AppCompatCheckBox {

	protected MustacheApplication mApplication;
	public String mTypeFaceAssetPath;
	/**
	 * Added after translation and before HTML parsing, so any markup it contains is parsed too.
	 */
	protected String mEllipsis;

	public TranslatedCheckBox(Context context) {
		super(context);
		// Text set during the platform constructor runs while mApplication is still null, so it is
		// parsed as HTML without being translated.
		init(context, null);
	}

	public TranslatedCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TranslatedCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	protected void init(Context context, AttributeSet attrs) {
		try {
			if (isInEditMode() == false) {
				mApplication = MustacheApplication.getInstance();

				//Apply text, ellipsis and font from attributes
				if (attrs != null) {
					// Same attribute indices as the button: 0 is the ellipsis, 2 is the text
					// resource and 3 is the font resource.
					TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TranslatedTextView, 0, 0);
					try {
						mEllipsis = typedArray.getString(0);
						int text = typedArray.getResourceId(2, 0);
						if (text != 0) {
							// Goes through the override below, so the label is translated, gets
							// the ellipsis and is parsed as HTML.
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
							Typeface typeface = FontCache.get(mTypeFaceAssetPath, context, true);
							if (typeface != null)
								this.setTypeface(typeface);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Released even if reading an attribute throws.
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
				// An empty string skips translation but is still parsed as HTML below.
				if (mApplication != null && TextUtils.isEmpty(ts) == false) {
					ts = mApplication.getTranslatedString(ts);
					if(TextUtils.isEmpty(ts) == false && TextUtils.isEmpty(mEllipsis) == false)
						ts += mEllipsis;
				}

				// On API 24 and later the flag-taking overload is used with legacy mode; older
				// versions use the single-argument form.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					super.setText(Html.fromHtml(ts, Html.FROM_HTML_MODE_LEGACY), type);
				} else {
					super.setText(Html.fromHtml(ts), type);
				}

				// Set on every non-null text so anchors in the label can be tapped.
				setMovementMethod(LinkMovementMethod.getInstance());

			} else {
				// Null text goes to the base class as it is, with no translation, HTML parsing or
				// link handling.
				super.setText(text, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
