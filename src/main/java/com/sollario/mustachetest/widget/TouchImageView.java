package com.sollario.mustachetest.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image that fits the view when set and can then be pinched to zoom (up to MAX_SCALE times the
 * fitted size) and dragged, never past its edges. It reports every new image to its
 * ImageSetListener.
 */
public class TouchImageView extends AppCompatImageView {

    protected static final float MAX_SCALE = 4f;

    protected Matrix mMatrix = new Matrix();
    /**
     * Zoom relative to the fitted image: 1 is fitted, and it is kept between 1 and MAX_SCALE.
     */
    protected float mScale = 1f;
    protected PointF mLastTouch = new PointF();
    protected boolean mDragging;
    protected ScaleGestureDetector mScaleDetector;
    protected ImageSetListener mImageSetListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The total zoom is clamped, and then only the factor that reaches it is applied.
                // At 3.5, a pinch of 1.5 would give 5.25, so newScale is 4 and the factor 4 / 3.5
                // ≈ 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                factor = newScale / mScale;
                mScale = newScale;
                // Scales about the fingers' focus point. keepInside then re-centres the image or
                // pulls its edges back.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    public void setOnImageChangedListener(ImageSetListener listener) {
        mImageSetListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new image starts fitted, with the zoom reset, before the listener hears of it.
        fitImage();
        if (mImageSetListener != null) {
            mImageSetListener.imageChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize refits the image and drops any zoom.
        fitImage();
    }

    /**
     * Centres the whole image in the view at the largest size that fits, and resets the zoom.
     */
    protected void fitImage() {
        Drawable drawable = getDrawable();
        // Nothing can be fitted before layout or for a drawable without a size, such as a colour,
        // which reports -1.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio. A 2000×1000 image in a 1000×1000 view is halved to
        // 1000×500 and placed 250 from the top.
        mMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below is current.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch.set(event.getX(), event.getY());
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging waits while two fingers are scaling.
                if (mDragging && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastTouch.x, event.getY() - mLastTouch.y);
                    keepInside();
                }
                // Updated even when no drag happens, so the first move after a pinch does not
                // jump.
                mLastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the drag until the next ACTION_DOWN, so the
                // remaining finger cannot jump the image.
                mDragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // A zoomed image keeps the touches from the pager around it.
        if (getParent() != null) {
            // At scale 1 the pager may take the swipe to change page.
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        }
        // Every touch is consumed, so the move and up events keep arriving.
        return true;
    }

    /**
     * Moves the image back so that it covers the view where it is larger than the view, and stays
     * centred where it is smaller.
     */
    protected void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The intrinsic bounds mapped through the matrix give the image's rectangle on screen.
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            // Narrower than the view, so it is centred. A 500-wide image at left 100 in a 1000
            // view gets dx = 250 − 100 = 150.
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // Wider than the view, so a gap at the left or right edge is closed.
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    public interface ImageSetListener {
        void imageChanged();
    }
}
