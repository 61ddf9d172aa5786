package com.sollario.infinitypro.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewPager, one per page, the current page's filled in the fill colour
 * and the others drawn as outlines.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	protected final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected float mRadius;
	protected ViewPager mViewPager;
	protected ViewPager.OnPageChangeListener mListener;
	protected int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// A 3dp radius and a 1dp outline, scaled by screen density.
		mRadius = 3 * density;
		mPaintPage.setStyle(Paint.Style.STROKE);
		mPaintPage.setStrokeWidth(density);
		mPaintPage.setColor(Color.GRAY);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// One diameter per page plus one diameter of gap between pages, so centres land 4 radii
		// apart as in onDraw. Example: 3 pages at radius 3 give 18 + 12 + 1 = 31px plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius * 2 + 1);
		// One diameter plus the outline width and a pixel, so the stroke is not clipped.
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintPage.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Circles are 4 radii apart, centred in the view.
		float spacing = mRadius * 4;
		float rowWidth = (count - 1) * spacing;
		// Example: 3 pages at radius 3 in a 40px view give a row width of 24 and centres at 8, 20
		// and 32.
		float startX = (getWidth() - rowWidth) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float x = startX + i * spacing;
			// An mCurrentPage outside 0 to count minus 1 leaves every circle as an outline.
			canvas.drawCircle(x, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	protected int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	/**
	 * Binding the same pager again does nothing. The new pager must already have an adapter, since
	 * the circle count comes from it.
	 */
	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		// Moves the pager as well, and marks the circle at once instead of waiting for
		// onPageSelected.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Call when the adapter's page count changes, so the width is measured again.
	 */
	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
