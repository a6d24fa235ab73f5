/*
 * Shows an image that can be pinch-zoomed between 1x and 3x, dragged while zoomed, and tapped. Two
 * matrices feed the displayed one. baseMatrix fits the drawable centred in the padded view and is
 * rebuilt whenever the drawable or the size changes, which also clears the user's zoom. suppMatrix
 * holds the user's own scale and pan. Each gesture edits suppMatrix, then checkAndApply pulls the
 * image back into bounds and pushes base followed by supp into the ImageView. Taps are reported as
 * fractions of the displayed image, and long presses go to the view's ordinary long-click
 * handling.
 */
package com.eldero.cs.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、放大后拖动、单击回调、长按走View的长按监听
 */
public class PhotoView extends ImageView {
    /**
     * Scale bounds are measured on suppMatrix alone, so 1 means the fitted size set by baseMatrix,
     * not the drawable's pixel size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    /**
     * 适应View居中的基础矩阵，用户缩放/拖动的矩阵，合成后的显示矩阵
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Also reused as scratch space by getDisplayRect, which rebuilds it from the same two matrices
     * each time.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * A single shared rectangle that getDisplayRect fills and returns, so a caller must read it
     * before the next call overwrites it.
     */
    private final RectF rect = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Goes to super because the image matrix set in applyMatrix only takes effect under the
        // MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The factor is clamped so the result lands exactly on a bound, e.g. scale 2.8
                // with factor 1.2 would give 3.36, so factor becomes 3 / 2.8 ≈ 1.071 and the scale
                // ends at 3.
                if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                // Scaling about the gesture's focus point keeps the spot between the fingers fixed
                // on screen.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndApply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    RectF display = getDisplayRect();
                    // -1 for both coordinates marks a tap outside the displayed image or with no
                    // display rect.
                    float x = -1, y = -1;
                    if (display != null && display.contains(e.getX(), e.getY())) {
                        // Example: the display rect is left 100 and width 400, and the tap is at x
                        // 300, so x = (300 - 100) / 400 = 0.5.
                        x = (e.getX() - display.left) / display.width();
                        y = (e.getY() - display.top) / display.height();
                    }
                    photoTapListener.onPhotoTap(PhotoView.this, x, y);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is only allowed while zoomed in and not during a pinch; the scroll
                // distance is negated because GestureDetector reports it as previous position
                // minus current.
                if (getScale() > MIN_SCALE && !scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    checkAndApply();
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // 放大时自己处理拖动，不让外层(ViewPager)翻页
        if (getParent() != null) {
            // While zoomed or with more than one finger down, the parent is told not to intercept,
            // so it cannot take over a pan or pinch; at 1x with one finger the parent can still
            // intercept the gesture.
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Once a drawable is present every event is consumed, so taps and long presses are only
        // delivered through the two detectors.
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Reads only the X scale of suppMatrix; every scale applied to it in this class uses the
        // same factor for X and Y.
        return values[Matrix.MSCALE_X];
    }

    /**
     * 按View大小把图片等比居中（FIT_CENTER），并清掉用户缩放
     */
    private void updateBaseMatrix() {
        if (baseMatrix == null) {
            // ImageView's constructor sets android:src before this class's fields exist
            return;
        }
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // Clearing suppMatrix drops any user zoom and pan whenever the drawable or the size
        // changes.
        suppMatrix.reset();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With zero view size or a drawable without an intrinsic size, baseMatrix stays identity
        // and the drawable is drawn unscaled at the top left.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * 不让图片拖出边界：比View小的方向居中，比View大的方向贴边
     */
    private void checkAndApply() {
        RectF display = getDisplayRect();
        if (display != null) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float dx = 0, dy = 0;
            // On an axis where the image is smaller than the view it is centred, and where it is
            // larger any gap at an edge is closed; e.g. view width 1000, display width 800, left
            // 50 gives dx = (1000 - 800) / 2 - 50 = 50.
            if (display.width() <= viewWidth) {
                dx = (viewWidth - display.width()) / 2 - display.left;
            } else if (display.left > 0) {
                dx = -display.left;
            } else if (display.right < viewWidth) {
                dx = viewWidth - display.right;
            }
            if (display.height() <= viewHeight) {
                dy = (viewHeight - display.height()) / 2 - display.top;
            } else if (display.top > 0) {
                dy = -display.top;
            } else if (display.bottom < viewHeight) {
                dy = viewHeight - display.bottom;
            }
            // The correction is post-applied so it moves the image in view pixels after the user's
            // scale.
            suppMatrix.postTranslate(dx, dy);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // base comes first and supp is concatenated after it, so the user's zoom and pan act in
        // view coordinates on the already fitted image.
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the current combined matrix to get where it
        // is drawn in the view.
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }
}
