/*
 * Draws a dimming overlay over the padded content area with a transparent hole, either a round
 * hole (CIRCLE) or a straight band (LINE), and lets the user drag it with one finger or pan,
 * pinch-resize and rotate it with two. The hole's state is its pixel offset from the content
 * center, its width in pixels and its angle, and maskAlpha sets how visible the whole overlay is.
 * onSizeChanged must run before the scale-based setters and getters make sense, because they all
 * measure against bounds; setters called earlier are deferred with post. When a gesture ends, the
 * overlay fades out and the listener receives the center, angle and radii as fractions of the
 * content size.
 */
package com.belribex.magical.edit.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.belribex.magical.ColorUtils;
import com.belribex.artists.R;

import java.util.ArrayList;
import java.util.List;

public class BlurMaskView extends View {

    /**
     * Both animators write maskAlpha: hideAnimator runs the show-then-fade sequence from setMode,
     * and showAnimator runs the touch fades; each new start cancels whichever one is running.
     */
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;

    /**
     * NORMAL draws nothing and ignores touches; CIRCLE draws a radial hole of diameter maskWidth;
     * LINE draws a band of thickness maskWidth rotated by maskAngle.
     */
    public enum Mode {
        NORMAL,
        CIRCLE,
        LINE,
    }

    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Color of the dimmed area outside the hole; the hole itself uses the same color with alpha 0,
     * so the gradient fades between them without a color shift.
     */
    private int maskColor2;
    /**
     * Hole diameter or band thickness in pixels; the pinch gesture and clampMaskWidth keep it
     * between minMaskWidth and maxMaskWidth.
     */
    private float maskWidth;
    /**
     * Padded content area centered on the origin, e.g. 400x300 content gives (-200, -150, 200,
     * 150); it clips the overlay layer and limits the hole offset.
     */
    private RectF bounds;
    private float maskOffsetX;
    private float maskOffsetY;
    private float maskAngle;
    private int maxMaskWidth;
    private int minMaskWidth;
    private Mode mode;
    private int centerX;
    private int centerY;
    /**
     * Overlay opacity from 0 to 1; at 0 onDraw skips the overlay entirely.
     */
    float maskAlpha = 0;
    /**
     * Fraction of maskWidth taken up by the soft edge; the fully clear inner part is maskWidth *
     * (1 - featherRatio).
     */
    private float featherRatio = 0.35f;

    /**
     * Values from the previous touch event; each move applies only the change since then, so these
     * must be reset whenever the set of fingers changes.
     */
    private float lastTouchX;
    private float lastTouchY;
    private float lastDistance;
    private float lastAngle;

    /**
     * Pointer ids in the order the fingers went down; only the first two drive the gesture.
     */
    private List<Integer> pointerIds = new ArrayList<>();
    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pan, pinch and rotate.
     */
    private int touchMode;
    private OnMaskChangeListener maskChangeListener;

    public void setOnMaskChangeListener(OnMaskChangeListener listener) {
        this.maskChangeListener = listener;
    }

    /**
     * Each constructor sets the same defaults before readAttributes, which may override the width
     * limits, color, feather and mode.
     */
    public BlurMaskView(Context context) {
        super(context);
        bounds = new RectF();
        maskOffsetX = 0;
        maskOffsetY = 0;
        maskAngle = 0;
        maskWidth = 100;
        readAttributes(context, null);
    }

    public BlurMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new RectF();
        maskOffsetX = 0;
        maskOffsetY = 0;
        maskAngle = 0;
        maskWidth = 100;
        readAttributes(context, attrs);
    }

    public BlurMaskView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        bounds = new RectF();
        maskOffsetX = 0;
        maskOffsetY = 0;
        maskAngle = 0;
        maskWidth = 100;
        readAttributes(context, attrs);
    }

    public BlurMaskView(Context context, AttributeSet attrs, int defaultStyle, int defaultStyleRes) {
        super(context, attrs, defaultStyle, defaultStyleRes);
        bounds = new RectF();
        maskOffsetX = 0;
        maskOffsetY = 0;
        maskAngle = 0;
        maskWidth = 100;
        readAttributes(context, attrs);
    }

    /**
     * Sets defaults, then overrides them from the styled attributes by their position in
     * R.styleable.BlurMaskView; the integer mode attribute maps 1 to CIRCLE, 2 to LINE and
     * anything else to NORMAL.
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        maxMaskWidth = 500;
        minMaskWidth = 50;
        maskColor2 = 0xE6FFFFFF;
        mode = Mode.NORMAL;

        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.BlurMaskView,
                    0, 0);

            maxMaskWidth = array.getDimensionPixelSize(3, maxMaskWidth);
            minMaskWidth = array.getDimensionPixelSize(4, minMaskWidth);
            maskColor2 = array.getColor(0, maskColor2);
            featherRatio = array.getFloat(2, featherRatio);

            int iMode = array.getInt(1, 0);
            switch (iMode) {
                case 1:
                    mode = Mode.CIRCLE;
                    break;
                case 2:
                    mode = Mode.LINE;
                    break;
                default:
                    mode = Mode.NORMAL;
                    break;
            }

            array.recycle();
        }

        // The fill paint gets a new gradient shader on every draw; the stroke paint is set up here
        // but onDraw draws nothing with it.
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setColor(0xFF00FF00);
        strokePaint.setAntiAlias(true);

        // The view is drawn into a software layer rather than through hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With a zero size bounds stays empty, and the scale setters detect this and defer their
        // work with post.
        if (getWidth() == 0 || getHeight() == 0)
            return;

        int size = getWidth() - getPaddingLeft() - getPaddingRight();
        int size2 = getHeight() - getPaddingTop() - getPaddingBottom();
        // E.g. width 420 with 10 px padding on each side gives size 400 and x bounds -200 to 200;
        // an odd size such as 401 also yields -200 to 200 through integer division.
        bounds.set(-size / 2, -size2 / 2, size / 2, size2 / 2);

        centerX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        centerY = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.translate(centerX, centerY);

        // The hole is only drawn in CIRCLE or LINE mode while the overlay is at least partly
        // visible.
        if (maskAlpha != 0 && mode != Mode.NORMAL) {
            int saveFlags = Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG;
            // The offscreen layer is clipped to the content area and composited at maskAlpha, e.g.
            // 0.5 gives alpha 127, so the whole gradient fades as one.
            int count = canvas.saveLayerAlpha(bounds, (int) (0xFF * maskAlpha), saveFlags);


            canvas.translate(maskOffsetX, maskOffsetY);

            // Half of the feathered edge in whole pixels: maskWidth 200 with featherRatio 0.35
            // gives (int) 70.0 / 2 = 35.
            int strokeWidth = (int) (maskWidth * featherRatio) / 2;
            // fully transparent variant of the mask color for the hole
            int tColor = ColorUtils.withAlpha(maskColor2, 0);
            int color1 = maskColor2;
            if (mode == Mode.CIRCLE) {
                // For radius 100, the gradient stays clear out to stop 1 - 35/100 = 0.65 (65 px),
                // then ramps to the mask color at 100 px; CLAMP keeps the mask color beyond the
                // radius.
                fillPaint.setShader(new RadialGradient(0, 0, maskWidth / 2,
                        new int[]{tColor, tColor, color1},
                        new float[]{0, 1 - strokeWidth / (maskWidth / 2), 1}, Shader.TileMode.CLAMP));
                // The rectangle spans twice the view size so it still covers the view wherever the
                // hole has been moved within bounds.
                canvas.drawRect(new RectF(-getWidth(), -getHeight(), getWidth(), getHeight()), fillPaint);
            } else if (mode == Mode.LINE) {
                canvas.save();
                // Rotating the canvas around the hole center makes the band run along maskAngle.
                canvas.rotate(maskAngle);
                // The gradient runs across the band from -100 to 100 for width 200, with stops 0,
                // 35/200 = 0.175, 0.5, 0.825 and 1, so it is opaque at both edges and clear over
                // the middle; CLAMP paints the mask color on both sides of the band.
                fillPaint.setShader(new LinearGradient(0, -maskWidth / 2, 0, maskWidth / 2,
                        new int[]{color1, tColor, tColor, tColor, color1},
                        new float[]{0, strokeWidth / maskWidth, 0.5f, 1 - strokeWidth / maskWidth, 1}, Shader.TileMode.CLAMP));
                // The rectangle is four times the view size so it still covers every corner after
                // rotation and offset.
                canvas.drawRect(new RectF(-getWidth() * 2, -getHeight() * 2, getWidth() * 2, getHeight() * 2), fillPaint);
                canvas.restore();
            }
            canvas.restoreToCount(count);
        }

        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on the first touch in NORMAL mode declines the whole gesture, so
                // its later events are not delivered here.
                if (mode == Mode.NORMAL)
                    return false;

                pointerIds.add(event.getPointerId(event.getActionIndex()));
                updateGestureState(event);

                animateAlpha(1);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 2) {

                    float angle = getPointerAngle(event);
                    // Rotates by the change in the angle between the two fingers; the remainder
                    // keeps the sign, so 170 + 20 becomes 190 % 180 = 10.
                    maskAngle = (maskAngle + angle - lastAngle) % 180;

                    float distance = getPointerDistance(event);
                    // Resizes by the change in finger spread, e.g. fingers moving from 150 px to
                    // 180 px apart take a 200 px width to 230 px, before the clamp.
                    maskWidth = maskWidth + distance - lastDistance;
                    maskWidth = Math.min(maxMaskWidth, Math.max(maskWidth, minMaskWidth));

                    lastAngle = getPointerAngle(event);
                    lastDistance = getPointerDistance(event);

                    // The midpoint of the two fingers pans the hole by its change since the last
                    // event.
                    float x = event.getX(event.findPointerIndex(pointerIds.get(0)));
                    float x2 = event.getX(event.findPointerIndex(pointerIds.get(1)));
                    float tx = (x + x2) / 2;
                    float y = event.getY(event.findPointerIndex(pointerIds.get(0)));
                    float y2 = event.getY(event.findPointerIndex(pointerIds.get(1)));
                    float ty = (y + y2) / 2;
                    setMaskOffset(maskOffsetX + tx - lastTouchX, maskOffsetY + ty - lastTouchY);
                    lastTouchX = tx;
                    lastTouchY = ty;
                    invalidate();
                } else if (touchMode == 1) {
                    // A single finger drags the hole by its movement since the last event.
                    float x = event.getX(event.findPointerIndex(pointerIds.get(0)));
                    float y = event.getY(event.findPointerIndex(pointerIds.get(0)));

                    setMaskOffset(maskOffsetX + x - lastTouchX, maskOffsetY + y - lastTouchY);

                    lastTouchX = x;
                    lastTouchY = y;
                    invalidate();

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger switches the gesture type and resets the baselines, so the first
                // move after it causes no jump.
                pointerIds.add(event.getPointerId(event.getActionIndex()));
                updateGestureState(event);
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The lifted pointer is dropped from the list before the baselines are reset from
                // the fingers that remain.
                int idx = pointerIds.indexOf(event.getPointerId(event.getActionIndex()));
                if (idx >= 0)
                    pointerIds.remove(idx);
                updateGestureState(event);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture: forgets all pointers, fades the overlay out and reports the
                // final mask geometry.
                pointerIds.clear();
                touchMode = 0;
                animateAlpha(0);
                if (maskChangeListener != null) {
                    PointF p = getMaskCenterScalePointF();
                    float outRadiusScale = getOutMaskRadiusScale();
                    float inRadiusScale = getInMaskRadiusScale();
                    maskChangeListener.onMaskChanged(p, getMaskAngle(), outRadiusScale,
                            inRadiusScale);
                }
                break;
        }

        return true;
    }

    /**
     * Chooses the gesture type from the number of tracked pointers and records the baselines; with
     * no pointers it leaves touchMode as it was.
     */
    private void updateGestureState(MotionEvent event) {
        if (pointerIds.size() > 1) {
            touchMode = 2;
            lastDistance = getPointerDistance(event);
            lastAngle = getPointerAngle(event);
            float x = event.getX(event.findPointerIndex(pointerIds.get(0)));
            lastTouchX = (x + event.getX(event.findPointerIndex(pointerIds.get(1)))) / 2;
            float y = event.getY(event.findPointerIndex(pointerIds.get(0)));
            lastTouchY = (y + event.getY(event.findPointerIndex(pointerIds.get(1)))) / 2;
        } else if (pointerIds.size() == 1) {
            touchMode = 1;
            lastTouchX = event.getX(event.findPointerIndex(pointerIds.get(0)));
            lastTouchY = event.getY(event.findPointerIndex(pointerIds.get(0)));
        }
    }

    /**
     * Straight-line distance between the first two tracked pointers; at least two ids must be
     * tracked.
     */
    private float getPointerDistance(MotionEvent event) {
        float x = event.getX(event.findPointerIndex(pointerIds.get(0))) -
                event.getX(event.findPointerIndex(pointerIds.get(1)));
        float y = event.getY(event.findPointerIndex(pointerIds.get(0))) -
                event.getY(event.findPointerIndex(pointerIds.get(1)));

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Direction in degrees of the vector from the second pointer to the first, from atan2, so in
     * the range -180 to 180.
     */
    private float getPointerAngle(MotionEvent event) {
        double deltaX = event.getX(event.findPointerIndex(pointerIds.get(0))) -
                event.getX(event.findPointerIndex(pointerIds.get(1)));
        double deltaY = event.getY(event.findPointerIndex(pointerIds.get(0))) -
                event.getY(event.findPointerIndex(pointerIds.get(1)));
        double radius = Math.atan2(deltaY, deltaX);

        return (float) Math.toDegrees(radius);
    }

    private void setMaskOffset(float ox, float oy) {
        // Keeps the hole center inside the content area, e.g. with x bounds of ±200 an offset of
        // 250 becomes 200.
        ox = Math.min(bounds.right, Math.max(ox, bounds.left));
        oy = Math.min(bounds.bottom, Math.max(oy, bounds.top));

        maskOffsetX = ox;
        maskOffsetY = oy;
    }

    // Public API
    // ----------------------------------------------------------------------------------------

    public PointF getMaskCenterScalePointF() {
        PointF p = new PointF();
        fillMaskCenterScale(p);
        return p;
    }

    public final void fillMaskCenterScale(PointF p) {
        // Maps the offset to a fraction of the content size: offset 0 gives 0.5, and -200 on a 400
        // px width gives (-200 + 200) / 400 = 0.
        p.x = (maskOffsetX + bounds.width() / 2) / bounds.width();
        p.y = (maskOffsetY + bounds.height() / 2) / bounds.height();
    }

    // Width and radius scales are relative to the smaller side of the bounds.

    public float getOutMaskRadiusScale() {
        // A radius is half a width, so the scale is halved as well.
        return getOutMaskWidthScale() / 2;
    }

    public float getInMaskRadiusScale() {
        return getInMaskWidthScale() / 2;
    }

    public float getOutMaskWidthScale() {
        // E.g. maskWidth 200 on 400x300 bounds gives 200 / 300 ≈ 0.667.
        return maskWidth / Math.min(bounds.width(), bounds.height());
    }

    public float getInMaskWidthScale() {
        // Only the clear inner part counts, e.g. 0.667 * (1 - 0.35) ≈ 0.433.
        return maskWidth / Math.min(bounds.width(), bounds.height())
                * (1 - featherRatio);
    }

    /**
     * Fades maskAlpha from its current value to the target over 500 ms, so a fade that reverses
     * partway continues from the visible level; it does nothing in NORMAL mode.
     */
    private void animateAlpha(int alpha) {
        if (mode != Mode.NORMAL) {
            if (hideAnimator != null && hideAnimator.isStarted())
                hideAnimator.cancel();
            if (showAnimator != null && showAnimator.isStarted())
                showAnimator.cancel();
            showAnimator = ValueAnimator.ofFloat(maskAlpha, alpha);
            showAnimator.setDuration(500)
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float alpha = (float) animation.getAnimatedValue();
                            maskAlpha = alpha;
                            invalidate();
                        }
                    });
            showAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any running fade so its listener stops invalidating a view that is off screen.
        if (showAnimator != null && showAnimator.isStarted())
            showAnimator.cancel();
        if (hideAnimator != null && hideAnimator.isStarted())
            hideAnimator.cancel();
    }

    /**
     * Applies only on a real change unless force is set; a non-NORMAL mode briefly shows the
     * overlay by animating maskAlpha from its current value up to 1 and then down to 0 over 2 s.
     */
    public final void setMode(Mode mode, boolean force) {
        if (this.mode != mode || force) {
            this.mode = mode;
            if (this.mode != Mode.NORMAL) {
                if (showAnimator != null && showAnimator.isStarted())
                    showAnimator.cancel();
                if (hideAnimator != null && hideAnimator.isStarted())
                    hideAnimator.cancel();
                hideAnimator = ValueAnimator.ofFloat(maskAlpha, 1, 0);
                hideAnimator.setInterpolator(new DecelerateInterpolator());
                hideAnimator.setDuration(2000)
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float alpha = (float) animation.getAnimatedValue();
                                maskAlpha = alpha;
                                invalidate();
                            }
                        });
                hideAnimator.start();
            }
            invalidate();
        }
    }

    public Mode getMode() {
        return mode;
    }

    public final void setMaskCenterScale(final float scaleX, final float scaleY) {
        if (!bounds.isEmpty()) {
            // Inverse of fillMaskCenterScale, e.g. scaleX 0.25 on a 400 px width gives 100 - 200 =
            // -100; the value is stored without the bounds clamp the touch path applies.
            maskOffsetX = bounds.width() * scaleX;
            maskOffsetY = bounds.height() * scaleY;
            maskOffsetX -= bounds.width() / 2;
            maskOffsetY -= bounds.height() / 2;
            invalidate();
        } else {
            // Before the first layout bounds is empty, so the same computation is posted and reads
            // bounds later.
            post(new Runnable() {
                @Override
                public void run() {
                    maskOffsetX = bounds.width() * scaleX;
                    maskOffsetY = bounds.height() * scaleY;
                    maskOffsetX -= bounds.width() / 2;
                    maskOffsetY -= bounds.height() / 2;
                    invalidate();
                }
            });
        }
    }

    public void setOutMaskRadiusForScale(float radius) {
        // Converts a radius scale to a width scale by doubling it.
        setMaskWidthForScale(radius * 2);
    }

    public void setMaskWidthForScale(final float width) {
        if (!bounds.isEmpty()) {
            // Turns the scale into pixels against the smaller side, e.g. 0.5 on 400x300 gives 150
            // px; the min and max limits are not applied here.
            maskWidth = width * Math.min(bounds.width(), bounds.height());
            invalidate();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    maskWidth = width * Math.min(bounds.width(), bounds.height());
                }
            });
        }
    }

    public void setMaskAngle(float maskAngle) {
        this.maskAngle = maskAngle;
        invalidate();
    }

    public float getMaskAngle() {
        return maskAngle;
    }

    public void setMaskStrokeWidthForScaleByWidth(float width) {
        // The value is stored as featherRatio, the fraction of the width that forms the soft edge.
        this.featherRatio = width;
        invalidate();
    }

    public void setMaxMaskWidth(int maxHoleWidth) {
        this.maxMaskWidth = maxHoleWidth;

        // Re-clamps the current width so it respects the new limit right away.
        clampMaskWidth();

        invalidate();
    }

    public void setMinMaskWidth(int minHoleWidth) {
        this.minMaskWidth = minHoleWidth;

        clampMaskWidth();

        invalidate();
    }

    public void setMinMaskRadiusForScale(float minHoleRadiusScale) {
        setMinMaskWidthForScale(minHoleRadiusScale * 2);
    }

    public void setMinMaskWidthForScale(final float maxMinHoleWidthScale) {
        if (!bounds.isEmpty()) {
            // Converts the scale to pixels against the smaller side and truncates, e.g. 0.1 on a
            // 300 px side gives 30.
            setMinMaskWidth((int) (maxMinHoleWidthScale * Math.min(bounds.width(), bounds.height())));
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setMinMaskWidth((int) (maxMinHoleWidthScale * Math.min(bounds.width(), bounds.height())));
                }
            });
        }
    }

    public void setMaxMaskRadiusForScale(float maxHoleRadiusScale) {
        setMaxMaskWidthForScale(maxHoleRadiusScale * 2);
    }

    public void setMaxMaskWidthForScale(final float maxMaxHoleWidthScale) {
        if (!bounds.isEmpty()) {
            // Converts the scale to pixels against the smaller side and truncates, as in
            // setMinMaskWidthForScale.
            setMaxMaskWidth((int) (maxMaxHoleWidthScale * Math.min(bounds.width(), bounds.height())));
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setMaxMaskWidth((int) (maxMaxHoleWidthScale * Math.min(bounds.width(), bounds.height())));
                }
            });
        }
    }

    public void setMaskColor(int maskColor) {
        this.maskColor2 = maskColor;
        invalidate();
    }

    private void clampMaskWidth() {
        maskWidth = Math.min(maxMaskWidth, Math.max(maskWidth, minMaskWidth));
    }

    public interface OnMaskChangeListener {
        /**
         * @param center   mask center relative to the view bounds
         * @param angle    in degrees
         * @param outScale outer mask radius divided by the smaller bounds side
         * @param inScale  inner mask radius divided by the smaller bounds side
         */
        void onMaskChanged(PointF center, float angle, float outScale, float inScale);
    }

}
