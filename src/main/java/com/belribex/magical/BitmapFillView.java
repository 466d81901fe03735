/*
 * Shows a frame's photo through its image matrix. fit scales the bitmap to cover the padded
 * content area, or to fit inside it in freedom mode, and centres it; onSizeChanged refits or
 * shifts the matrix when the frame is resized. onTouchEvent pans with one finger and pinches with
 * two, always applying the gesture to a copy of the matrix saved at the last pointer change. On
 * lift, swapWithFrameAt searches the grandparent's other frames and trades bitmap and tags with
 * the one under the finger; otherwise the callback is told the gesture ended. A bitmap set before
 * layout is fitted at the first size change.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A photo in a collage or poster frame. The photo covers the frame (or, in a free layout, shows
 * whole), can be panned and pinched, and dropping it on another frame swaps the two photos.
 */
public class BitmapFillView extends ImageView {

    public interface Callback {
        /** a pan or zoom ended */
        void onReady();

        /** the photo was swapped with the one of another frame */
        void onPathChanged(String currentPath, String originPath);
    }

    public Bitmap bitmap;
    private Callback callback;
    /**
     * When the photo is already placed, a resize shifts it by half the size change instead of
     * refitting it.
     */
    private boolean needBitmapTrans;
    private boolean initLayout;
    private boolean autoScaleEnable = true;
    private boolean freedomMode;
    /**
     * Stays false until fit or a restored matrix places the photo; onSizeChanged refits while it
     * is false.
     */
    private boolean fitted;
    private float cornerRadius;
    private final Path clipPath = new Path();
    /**
     * Saved at down and at each pointer change; every move applies to a copy of it, and a cancel
     * returns to it.
     */
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    private float downDistance;
    private boolean moved;

    public BitmapFillView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        setCropToPadding(true);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitted = false;
        setImageBitmap(bitmap);
        if (getWidth() > 0) {
            fit();
        }
    }

    /** Shows a filtered copy and keeps the photo's placement. */
    public void updateBitmap(Bitmap bitmap) {
        // The matrix is copied before the new bitmap is set and set again after it; fitted is left
        // as it was, so no refit follows.
        Matrix matrix = new Matrix(getImageMatrix());
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        setImageMatrix(matrix);
    }

    public void setBgImageViewCallback(Callback callback) {
        this.callback = callback;
    }

    public void setBorderWidth(float borderWidth) {
        // The border becomes equal padding on all sides, truncated to whole pixels (2.7 gives 2),
        // and fitting uses the area inside it.
        int padding = (int) borderWidth;
        setPadding(padding, padding, padding, padding);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setNeedBitmapTrans(boolean needBitmapTrans) {
        this.needBitmapTrans = needBitmapTrans;
    }

    public void setInitLayout(boolean initLayout) {
        this.initLayout = initLayout;
    }

    public void setAutoScaleEnable(boolean autoScaleEnable) {
        this.autoScaleEnable = autoScaleEnable;
    }

    public void setFreedomMode(boolean freedomMode) {
        this.freedomMode = freedomMode;
    }

    /** The photo's rect in this view. */
    public RectF getLTRB() {
        RectF rect = new RectF();
        if (getDrawable() != null) {
            rect.set(getDrawable().getBounds());
            // The drawable bounds are in bitmap pixels; the matrix maps them into the content
            // area, and the offset moves the result into view coordinates. Without a drawable the
            // rect is empty.
            getImageMatrix().mapRect(rect);
            rect.offset(getPaddingLeft(), getPaddingTop());
        }
        return rect;
    }

    /** Restores a saved image matrix. */
    public void setMatrixArray(float[] values) {
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        setImageMatrix(matrix);
        fitted = true;
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Covers the frame, or in a free layout shows the whole photo, centred. */
    private void fit() {
        if (bitmap == null || contentWidth() <= 0 || contentHeight() <= 0) {
            return;
        }
        float sx = contentWidth() * 1f / bitmap.getWidth();
        float sy = contentHeight() * 1f / bitmap.getHeight();
        // Cover takes the larger ratio and fit-inside the smaller: a 200x100 bitmap in a 100x100
        // area gives sx 0.5 and sy 1, so cover scales by 1 and translates by (-50, 0), cropping 50
        // on each side, while freedom mode scales by 0.5 and translates by (0, 25).
        float scale = freedomMode ? Math.min(sx, sy) : Math.max(sx, sy);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((contentWidth() - bitmap.getWidth() * scale) / 2f, (contentHeight() - bitmap.getHeight() * scale) / 2f);
        setImageMatrix(matrix);
        fitted = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits when nothing is placed yet or when the mode requires it; otherwise the user's
        // placement survives, and it is shifted only if needBitmapTrans is set.
        if (!fitted || initLayout || freedomMode) {
            fit();
        } else if (needBitmapTrans) {
            Matrix matrix = new Matrix(getImageMatrix());
            // Growing from 300 to 400 wide moves the photo 50 to the right, which keeps it at the
            // same spot relative to the centre.
            matrix.postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
            setImageMatrix(matrix);
            // If the shifted photo leaves part of the content area uncovered, auto scale drops the
            // placement and refits.
            if (autoScaleEnable && !covers()) {
                fit();
            }
        }
    }

    private boolean covers() {
        RectF rect = getLTRB();
        // Half a pixel of tolerance absorbs float rounding in the mapped rect.
        return rect.left <= getPaddingLeft() + 0.5f && rect.top <= getPaddingTop() + 0.5f
                && rect.right >= getWidth() - getPaddingRight() - 0.5f && rect.bottom >= getHeight() - getPaddingBottom() - 0.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom()), cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent handle touches in freedom mode or when there is no
        // photo.
        if (freedomMode || bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                downMatrix.set(getImageMatrix());
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                downDistance = distance(event);
                // Restarting from the current matrix lets a pinch build on a pan already done with
                // one finger.
                downMatrix.set(getImageMatrix());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pan anchor moves to pointer 1 when pointer 0 lifts, otherwise to pointer 0.
                // The matrix is saved again so the pan continues from the pinched state without a
                // jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                downX = event.getX(remaining);
                downY = event.getY(remaining);
                downMatrix.set(getImageMatrix());
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = new Matrix(downMatrix);
                // downDistance > 0 guards the division. Fingers moving from 100 to 150 apart scale
                // the saved matrix by 1.5 about the view centre.
                if (event.getPointerCount() > 1 && downDistance > 0) {
                    float scale = distance(event) / downDistance;
                    matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
                } else {
                    matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                }
                moved = true;
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
                // A drop on another frame is reported through onPathChanged instead of onReady; a
                // touch with no move reports nothing.
                if (moved && !swapWithFrameAt(event.getRawX(), event.getRawY()) && callback != null) {
                    callback.onReady();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setImageMatrix(downMatrix);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * When the finger is lifted over another frame, the two photos (bitmaps and paths) trade
     * places and this view's placement is restored.
     */
    private boolean swapWithFrameAt(float rawX, float rawY) {
        // Expects this view inside a frame ViewGroup whose own parent holds the frames; with any
        // other nesting, no swap happens.
        if (!(getParent() instanceof ViewGroup) || !(getParent().getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup frame = (ViewGroup) getParent();
        ViewGroup layout = (ViewGroup) frame.getParent();
        if (hit(frame, rawX, rawY)) {
            return false;
        }
        // Walks the children from last to first, so where frames overlap, the one drawn on top
        // wins.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            View child = layout.getChildAt(i);
            if (child == frame || !(child instanceof ViewGroup) || !hit(child, rawX, rawY)) {
                continue;
            }
            View first = ((ViewGroup) child).getChildAt(0);
            if (!(first instanceof BitmapFillView)) {
                continue;
            }
            BitmapFillView target = (BitmapFillView) first;
            String currentPath = (String) getTag();
            String originPath = (String) target.getTag();
            Bitmap targetBitmap = target.bitmap;
            // A frame's tag changes only when it equalled its photo's path, which keeps frame and
            // photo tags matched.
            if (originPath != null && originPath.equals(child.getTag())) {
                child.setTag(currentPath);
            }
            if (currentPath != null && currentPath.equals(frame.getTag())) {
                frame.setTag(originPath);
            }
            target.setTag(currentPath);
            target.setBitmap(bitmap);
            setTag(originPath);
            // setBitmap refits both photos to their new frames once they are laid out, so the pan
            // and zoom each had is dropped.
            setBitmap(targetBitmap);
            if (callback != null) {
                callback.onPathChanged(currentPath, originPath);
            }
            return true;
        }
        return false;
    }

    private static boolean hit(View view, float rawX, float rawY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // A screen-space hit test on the view's own size: left and top edges are inclusive, right
        // and bottom exclusive.
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
