package com.sollario.infinitypro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows download progress: the done part as an arc in the colour, and, when
 * showRemaining is on, the rest of the ring faded.
 */
public class CircularProgressBar extends View {
	/**
	 * Progress is drawn as a share of mMax. Progress above it shows a full ring. A max of zero or
	 * less draws no progress arc.
	 */
	protected float mMax = 100;
	protected float mProgress = 0;
	/**
	 * In pixels. Change it through setStrokeWidth so both paints keep the same width.
	 */
	protected int mStrokeWidth = 4;
	protected boolean mShowRemaining = true;
	protected Paint mProgressPaint;
	protected Paint mRemainingPaint;
	protected RectF mBounds = new RectF();

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mRemainingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRemainingPaint.setStyle(Paint.Style.STROKE);
		setColor(Color.WHITE);
		setStrokeWidth(mStrokeWidth);
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public void setProgress(int progress) {
		setProgress((float) progress);
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	public void setStrokeWidth(int strokeWidth) {
		mStrokeWidth = strokeWidth;
		mProgressPaint.setStrokeWidth(strokeWidth);
		mRemainingPaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setShowRemaining(boolean showRemaining) {
		mShowRemaining = showRemaining;
		invalidate();
	}

	public void setColor(int colour) {
		mProgressPaint.setColor(colour);
		// The remaining part is the same colour at a quarter of its alpha.
		mRemainingPaint.setColor(Color.argb(Color.alpha(colour) / 4, Color.red(colour), Color.green(colour), Color.blue(colour)));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the stroke is inset so the stroke stays inside the padding. Example: a 100px square
		// with no padding and stroke 4 draws on the box 2 to 98.
		float inset = mStrokeWidth / 2f;
		mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		// Example: progress 25 of 100 gives a 90 degree arc, and the faded rest then starts at 0
		// and runs 270.
		float sweep = mMax > 0 ? 360f * Math.min(mProgress, mMax) / mMax : 0;
		if (mShowRemaining) {
			canvas.drawArc(mBounds, -90 + sweep, 360 - sweep, false, mRemainingPaint);
		}
		// Starts at twelve o'clock and runs clockwise.
		canvas.drawArc(mBounds, -90, sweep, false, mProgressPaint);
	}
}
