package com.sollario.readersdkv3.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the image to fill the view, like centre-crop, but keeps its top edge in view and crops
 * the bottom. It works with the MATRIX scale type, which its users set.
 */
public class TopCropImageView extends ImageView {

	public TopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		Drawable drawable = getDrawable();
		// Skipped when there is no drawable or no intrinsic size (such as a colour drawable's -1),
		// which would divide by zero.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			float viewWidth = r - l - getPaddingLeft() - getPaddingRight();
			float viewHeight = b - t - getPaddingTop() - getPaddingBottom();
			// The larger scale makes the image cover both sides. A 600x1000 view with a 500x500
			// image gives max(1.2, 2) = 2, so the image is 1000x1000, shifted left by (600 - 1000)
			// / 2 = -200.
			float scale = Math.max(viewWidth / drawable.getIntrinsicWidth(), viewHeight / drawable.getIntrinsicHeight());

			// Centred across, aligned to the top.
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2, 0);
			setImageMatrix(matrix);
		}
		// The matrix is set before the new frame, so the frame is drawn with it.
		return super.setFrame(l, t, r, b);
	}
}
