package com.sollario.infinitypro.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws with a given Typeface (such as the app's font from the assets)
 * rather than one named by family.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
	private final Typeface newType;

	/**
	 * family goes to TypefaceSpan, while drawing and measuring use type. A null type leaves the
	 * paint's typeface as it is.
	 */
	public CustomTypefaceSpan(String family, Typeface type) {
		super(family);
		newType = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyCustomTypeFace(ds, newType);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyCustomTypeFace(paint, newType);
	}

	private static void applyCustomTypeFace(Paint paint, Typeface tf) {
		if (tf == null) {
			return;
		}
		// Keeps the bold or italic asked for by the text's own style where the font lacks it.
		int oldStyle = paint.getTypeface() == null ? 0 : paint.getTypeface().getStyle();
		// These are the styles the text asks for that tf lacks. Example: bold italic text with a
		// bold font gets only a fake italic, drawn as a -0.25 skew.
		int fake = oldStyle & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}
		if ((fake & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}
		paint.setTypeface(tf);
	}
}
