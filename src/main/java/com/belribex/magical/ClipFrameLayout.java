/*
 * Clips its children to a caller-supplied path scaled to fill the view, and can trace that path as
 * an outline. setPath copies the shape. onMeasure and onLayout record the measured size, reset the
 * layer rectangle and refit the path in place. dispatchDraw renders the children into an offscreen
 * layer and then erases everything outside the path. With no path set, children draw normally and
 * only the outline step runs.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class ClipFrameLayout extends FrameLayout {

    /**
     * Measured size, 1 until the first onMeasure; used for the layer bounds, the fitting scale and
     * the erase rectangle.
     */
    private int width = 1;
    private int height = 1;

    private boolean needDrawBorder = false;
    private boolean debug = false;

    private Path clipPath;
    private Path path;

    private RectF pathBounds;
    private Matrix matrix;

    private Paint clearPaint;

    private RectF layerRect;
    private Paint layerPaint;

    private Paint borderPaint;


    public ClipFrameLayout(Context context) {
        this(context, null);
    }

    private ClipFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.path = new Path();
        this.pathBounds = new RectF();
        this.clipPath = new Path();
        this.matrix = new Matrix();
        // Opaque white with DST_OUT: DST_OUT keeps destination pixels scaled by one minus the
        // source alpha, so full alpha erases wherever this paint draws.
        this.clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.clearPaint.setColor(0xFFFFFFFF);
        this.clearPaint.setStyle(Paint.Style.FILL);
        PorterDuffXfermode xFerDstOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        this.clearPaint.setXfermode(xFerDstOut);

        this.layerPaint = new Paint();
        this.layerPaint.setXfermode(null);
        this.layerRect = new RectF();

        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 4));
    }

    /**
     * Copies the geometry into the view's own path, so later fitting transforms that copy rather
     * than the caller's object. The new shape is only fitted on the next measure or layout.
     */
    public final void setPath(Path path) {
        this.path.reset();
        this.path.addPath(path);
    }

    public final void setNeedDrawBorder(boolean need) {
        this.needDrawBorder = need;
    }

    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    private void updateLayerRect() {
        this.layerRect.set(0, 0, width, height);
    }

    /**
     * Scales each axis separately so the path's bounds match the view, then shifts by the negative
     * of the unscaled bounds origin. For bounds 0,0 to 100,50 in a 200 by 200 view, scaleX is 2,
     * scaleY is 4 and the shift is zero.
     */
    private void fitPathToView() {
        if (this.path.isEmpty()) return;
        this.path.computeBounds(this.pathBounds, true);
        float srcWidth = this.pathBounds.width();
        float srcHeight = this.pathBounds.height();
        float dstWidth = this.width;
        float dstHeight = this.height;
        float scaleX = dstWidth / srcWidth;
        float scaleY = dstHeight / srcHeight;
        float offsetX = -this.pathBounds.left;
        float offsetY = -this.pathBounds.top;
        this.matrix.reset();
        this.matrix.postScale(scaleX, scaleY);
        this.matrix.postTranslate(offsetX, offsetY);
        this.path.transform(this.matrix);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();
        updateLayerRect();
        fitPathToView();
    }

    @Override
    protected final void onLayout(boolean gChanged, int left, int top, int right, int bottom) {
        super.onLayout(gChanged, left, top, right, bottom);
        updateLayerRect();
        fitPathToView();
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        int saveCount;
        if (this.path.isEmpty()) {
            super.dispatchDraw(canvas);
        } else {
            // The layer isolates the children, so the erase below removes only their pixels and
            // not what the parent drew beneath this view.
            saveCount = canvas.saveLayer(this.layerRect, this.layerPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            this.clipPath.reset();
            // Under the even-odd rule, points inside the rectangle but outside the path are
            // covered once and get filled. Points inside the path are covered twice and stay
            // empty, so only the outside is erased.
            this.clipPath.setFillType(Path.FillType.EVEN_ODD);
            this.clipPath.addRect(0, 0, this.width, this.height, Path.Direction.CW);
            this.clipPath.addPath(this.path);
            canvas.drawPath(this.clipPath, this.clearPaint);
            canvas.restoreToCount(saveCount);
        }
        // The outline is always drawn; color 0 is fully transparent, so nothing visible appears
        // when no border is wanted.
        if(this.needDrawBorder) {
            borderPaint.setColor(0xFF4A89FF);
        } else {
            borderPaint.setColor(0);
        }
        canvas.drawPath(this.path, borderPaint);

        if (this.debug) {
            // debug: draw border path
            borderPaint.setColor(0xffff0000);
            canvas.drawPath(this.path, borderPaint);

            // debug: draw window border rect
            borderPaint.setColor(0xffffff00);
            canvas.drawRect(this.layerRect, borderPaint);
        }
    }
}
