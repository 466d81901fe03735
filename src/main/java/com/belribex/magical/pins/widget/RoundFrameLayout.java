/*
 * Draws a rounded card behind a frame's children and clips those children to the card's rounded
 * outline; the shadow and border colour come from setters, each of which triggers a redraw. It
 * also stores the size, scale and rotation values the free layout tracks for each frame. From the
 * view's own rotation it works out the frame's turned outline and that outline's bounding box in
 * the parent, for hit tests. The stored size, scale and rotation are plain fields: setting them
 * neither resizes nor turns the view.
 */
package com.belribex.magical.pins.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A collage frame: a card with border colour, shadow and round corners drawn behind its photo
 * view, plus the scale and rotation the free layout gives it.
 */
public class RoundFrameLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF card = new RectF();
    private final Path clipPath = new Path();
    private int shadowColor = Color.TRANSPARENT;
    private float shadowRadius;
    private float borderWidth;
    private int borderColor = Color.TRANSPARENT;
    private float cornerRadius;
    private boolean debug;
    private float originWidth;
    private float originHeight;
    private float currentScale = 1f;
    private float currentRotate;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups are flagged not to draw by default; clearing the flag keeps this view on the
        // normal drawing path.
        setWillNotDraw(false);
        // A software layer is used because Paint.setShadowLayer on shapes other than text is not
        // drawn under hardware acceleration on older Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setColor(Color.RED);
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setRoundCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    /** Radii of the four corners as x,y pairs. */
    public float[] getRoundCorners() {
        // Eight values, an x and a y radius for each corner, all equal, in the form
        // Path.addRoundRect(RectF, float[], Direction) takes.
        float[] corners = new float[8];
        java.util.Arrays.fill(corners, cornerRadius);
        return corners;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        invalidate();
    }

    public float getOriginWidth() {
        return originWidth;
    }

    /**
     * Stored only; no layout or redraw follows, so the caller applies the size itself.
     */
    public void setOriginWidth(float originWidth) {
        this.originWidth = originWidth;
    }

    public float getOriginHeight() {
        return originHeight;
    }

    public void setOriginHeight(float originHeight) {
        this.originHeight = originHeight;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    /**
     * Stored only; the view's own scale and rotation stay untouched, so these values record what
     * the layout applied.
     */
    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    public float getCurrentRotate() {
        return currentRotate;
    }

    public void setCurrentRotate(float currentRotate) {
        this.currentRotate = currentRotate;
    }

    /** Frame bounds in the parent. */
    public Rect getPositionRect() {
        // Built from the last layout pass, so it ignores any rotation or scale set on the view.
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    /** The frame outline in the parent, turned by the view rotation. */
    public Path getRegionPath() {
        Path path = new Path();
        path.addRect(new RectF(getPositionRect()), Path.Direction.CW);
        Matrix matrix = new Matrix();
        // Rotates about the pivot moved into parent coordinates, the same point the view itself
        // turns about.
        matrix.setRotate(getRotation(), getLeft() + getPivotX(), getTop() + getPivotY());
        path.transform(matrix);
        return path;
    }

    /** Bounds of the turned frame, used for hit tests. */
    public Rect getTouchRegion() {
        RectF bounds = new RectF();
        // Example: a 100×100 frame turned 45° gives bounds of about 141×141 around the same
        // centre.
        getRegionPath().computeBounds(bounds, true);
        Rect rect = new Rect();
        bounds.round(rect);
        return rect;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The card is inset by the smaller of shadowRadius and borderWidth, never below 0;
        // example: shadow 8, border 4 → inset 4, so the card runs from (4,4) to (w−4,h−4).
        float inset = Math.max(0, Math.min(shadowRadius, borderWidth));
        card.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The card is filled with borderColor, and it is drawn only when the border or shadow
        // colour is not fully transparent.
        if (Color.alpha(borderColor) != 0 || Color.alpha(shadowColor) != 0) {
            paint.setColor(borderColor);
            if (shadowRadius > 0) {
                paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            } else {
                // The shadow is cleared here because the paint is reused between draws.
                paint.clearShadowLayer();
            }
            canvas.drawRoundRect(card, cornerRadius, cornerRadius, paint);
        }
        if (cornerRadius > 0) {
            // save/restore confines the rounded clip to the children, so drawing after it is not
            // limited to the rounded outline.
            canvas.save();
            clipPath.reset();
            clipPath.addRoundRect(card, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
        if (debug) {
            canvas.drawRect(card, debugPaint);
        }
    }
}
