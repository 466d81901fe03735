/*
 * A horizontal slider view that draws a rounded track, a filled range between a centre value and
 * the current progress, a marker circle at that centre, a thumb drawable, and a value bubble that
 * fades in while the user drags. onSizeChanged fixes originX, the thumb bounds and the track
 * rectangle. onDraw then draws in coordinates centred on that origin, and touch handling converts
 * event positions into the same space. progressToX and updateProgressFromTouch map in opposite
 * directions between a value in [min, max] and an x offset. Progress is kept as a float, and
 * listeners and getters receive it rounded.
 */
package com.belribex.magical.edit.widget.seekbar;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.artists.R;
import com.belribex.magical.DensityUtils;

/**
 * All drawing and hit testing are relative to (originX, originY), so layout must have run before
 * the first draw or touch gives sensible positions.
 */
public class AdjustSeekBar extends View {

    /**
     * 滑动监听
     * */
    public interface OnSeekBarChangeListener {
        /**
         * Receives the rounded progress; fromUser is true for drag updates and false from
         * setProgressAndNotify, while setProgress and the animated setter never call it.
         */
        void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser);

        /**
         * Called only when an ACTION_DOWN lands inside the hit area, before the first progress
         * update of that gesture.
         */
        void onStartTrackingTouch();

        /**
         * Called on both ACTION_UP and ACTION_CANCEL; on UP the final touch position has already
         * been applied.
         */
        void onStopTrackingTouch(AdjustSeekBar seekBar);
    }

    /**
     * 滑动监听
     * */
    private OnSeekBarChangeListener seekBarListener = null;

    /**
     * Shared by the track, range fill and centre marker; its colour or shader is set again before
     * each of those draws.
     */
    private Paint paint;
    private Paint textBackgroundPaint;
    /**
     * Centre-aligned, so the x passed to drawText puts the middle of the label on the bubble.
     */
    private TextPaint textPaint;

    /**
     * 最小值
     * */
    private int min;

    /**
     * 最大值
     * */
    private int max;

    /**
     * 滑动中心开始点
     * */
    private int centerProgress;

    /**
     * 当前值
     * */
    float progress;

    /**
     * 滑动中心点帮助线颜色
     * */
    private int centerHelpColor;

    /**
     * setProgressRangeColor
     * */
    private int rangeColor;

    /**
     * 进度条背景色
     * */
    private int backgroundStartColor;
    private int backgroundMidColor;
    private int backgroundEndColor;
    /**
     * Cached gradient whose ends sit at the track edges; null makes onDraw rebuild it on the next
     * frame.
     */
    private Shader progressShader;
    /**
     * Offset from the label's vertical centre to its baseline, computed once in init from the font
     * metrics.
     */
    private float textBaseline;

    /**
     * 进度条高度
     * */
    private int seekBarHeight;

    /**
     * 小圆点半径
     * */
    private int thumbRadius;

    /**
     * 滑块
     * */
    private Drawable thumb;

    /**
     * 绘制原点
     * */
    private int originX;
    /**
     * Recomputed on every draw from seekBarMarginTop and padding, while originX is set only in
     * onSizeChanged; touch handling uses whatever originY the last draw left.
     */
    private int originY;

    /**
     * 进度条宽度，不包括小圆点
     * */
    private final RectF trackRect = new RectF();

    /**
     * 进度条在需要绘制部分的大小
     * */
    private final RectF drawRect = new RectF();

    /**
     * 滑块大小
     * */
    private int thumbWidth;

    /**
     * 滑块距离，-1保持默认位置
     * */
    private int seekBarMarginTop;

    /**
     * 进度条上面文字距离
     * */
    private int progressTextBaseLineMarginTop;

    /**
     * 滑块文字大小
     * */
    private int textSize;

    /**
     * 动画
     * */
    private ValueAnimator progressAnimator;

    /**
     * 滑块文字基准线距离Top
     * */
    private int textY;

    /**
     * 滑块文字颜色
     * */
    private int textColor;

    /**
     * 滑块上面文字背景色
     * */
    private int progressTextBackgroundColor = 0xE6FFFFFF;

    /**
     * 背景
     * */
    private Drawable textBackgroundDrawable;

    /**
     * 背景大小
     * */
    private int progressTextBackgroundSize;

    /**
     * 动画
     * */
    private ValueAnimator textAlphaAnimator;

    /**
     * 文字透明度
     * */
    private float textAlpha = 0;

    /**
     * Replaces any previous listener; null is allowed because every call site checks for it.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekBarListener = listener;
    }

    public AdjustSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public AdjustSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdjustSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AdjustSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Sets defaults first, then overrides them with any XML attributes, each read by styleable
     * index with the default as fallback.
     */
    private void init(Context context, AttributeSet attrs) {
        Drawable thumbDrawable = null;
        // A software layer, so the shadow set on textBackgroundPaint is also drawn for the bubble
        // circle and not only for text.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        min = 0;
        max = 100;
        progress = 0;
        centerProgress = 0;
        centerHelpColor = Color.TRANSPARENT;
        rangeColor = 0xFFFFFFFF;
        backgroundStartColor = 0x4CFFFFFF;
        backgroundMidColor = 0x4CFFFFFF;
        backgroundEndColor = 0x4CFFFFFF;
        seekBarHeight = 8;
        // Defaults scale from the bar height: an 8 px bar gives an 8 px marker radius and a 56 px
        // thumb.
        thumbRadius = seekBarHeight;
        thumbWidth = seekBarHeight * 7;
        seekBarMarginTop = -1;
        progressTextBaseLineMarginTop = 0;
        textSize = 0;
        textColor = Color.BLACK;
        textBackgroundDrawable = null;
        progressTextBackgroundSize = 0;

        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdjustSeekBar, 0, 0);
            min = ta.getInteger(3, min);
            max = ta.getInteger(2, max);
            progress = ta.getInteger(4, (int) progress);
            centerProgress = ta.getInteger(1, centerProgress);
            centerHelpColor = ta.getColor(0, centerHelpColor);
            rangeColor = ta.getColor(10, rangeColor);
            backgroundStartColor = ta.getColor(7, backgroundStartColor);
            // The mid and end colours fall back to the start colour just read, so giving only a
            // start colour in XML yields a flat bar.
            backgroundMidColor = ta.getColor(5, backgroundStartColor);
            backgroundEndColor = ta.getColor(6, backgroundStartColor);
            seekBarHeight = ta.getDimensionPixelOffset(9, seekBarHeight);
            thumbRadius = ta.getDimensionPixelOffset(8, thumbRadius);
            // The fallback uses the bar height read just above, so an XML bar height of 10 gives a
            // 70 px thumb unless a thumb width is set.
            thumbWidth = ta.getDimensionPixelOffset(19, seekBarHeight * 7);
            progressTextBackgroundSize = ta.getDimensionPixelOffset(13, progressTextBackgroundSize);
            thumbDrawable = ta.getDrawable(18);
            seekBarMarginTop = ta.getDimensionPixelOffset(17, seekBarMarginTop);
            progressTextBaseLineMarginTop = ta.getDimensionPixelOffset(14, progressTextBaseLineMarginTop);
            textSize = ta.getDimensionPixelOffset(16, textSize);
            textColor = ta.getColor(15, textColor);
            progressTextBackgroundColor = ta.getColor(11, progressTextBackgroundColor);
            textBackgroundDrawable = ta.getDrawable(12);
            ta.recycle();
        }
        thumb = thumbDrawable != null ? thumbDrawable : getResources().getDrawable(R.drawable.iw);

        paint = new Paint();
        paint.setAntiAlias(true);
        textBackgroundPaint = new Paint();
        textBackgroundPaint.setAntiAlias(true);

        textBackgroundPaint.setShadowLayer(DensityUtils.dpToPx(getContext(), 2.0F), 0, DensityUtils.dpToPx(getContext(), 2.0F), 0x26000000);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(true);
        Paint.FontMetrics fmTextPaint = textPaint.getFontMetrics();
        // Example: top -30 and bottom 8 give 19 - 8 = 11, so a baseline at y = 11 spans -19 to 19
        // and centres the glyph box on y = 0.
        textBaseline = ((fmTextPaint.bottom - fmTextPaint.top) / 2.0f) - fmTextPaint.bottom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int width = w - paddingLeft - paddingRight;
        int height = h - paddingTop - paddingBottom;
        // The horizontal origin is the middle of the padded area, so track coordinates run
        // symmetrically around zero.
        originX = width / 2 + paddingLeft;

        // Thumb bounds are centred on (0, 0) so onDraw can place the thumb by translating to
        // progressToX(progress).
        int l = -thumbWidth / 2, t = -thumbWidth / 2, r = thumbWidth / 2, b = thumbWidth / 2;

        if (thumb != null) {
            float whRatio = (float) thumb.getIntrinsicWidth() / thumb.getIntrinsicHeight();
            // The longer side of the drawable is scaled to thumbWidth, keeping its aspect ratio.
            // Example: a 28x56 drawable with thumbWidth 56 has ratio 0.5, giving bounds -14..14
            // wide and -28..28 tall.
            if (1.0 > whRatio) {
                int intrinsicWidth = (int) (thumbWidth * whRatio);
                l = -intrinsicWidth / 2;
                r = l + intrinsicWidth;
            } else {
                int intrinsicHeight = (int) (thumbWidth * (1.0f / whRatio));
                t = -intrinsicHeight / 2;
                b = t + intrinsicHeight;
            }
            thumb.setBounds(l, t, r, b);
        }

        // Leaves room for the larger of the marker diameter and the thumb width. Example: padded
        // width 400, radius 8, thumb 56 gives a 344 px track, trackRect -172..172; vertically it
        // spans the full padded height.
        int trackWidth = width - Math.max(thumbRadius * 2, thumbWidth);
        trackRect.set(-trackWidth / 2, -height / 2, trackWidth / 2, height / 2);
        // The gradient's ends depend on the track edges just changed, so the cached shader is
        // dropped.
        progressShader = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int width = getWidth();
        int height = getHeight();

        int height2 = height - paddingTop - paddingBottom;

        // A non-negative margin pins the bar's centre line that far below the top padding; a
        // negative one centres it in the padded height.
        if (seekBarMarginTop >= 0) {
            originY = paddingTop + seekBarMarginTop;
        } else {
            originY = height2 / 2 + paddingTop;
        }

        // The label row is placed from the top padding alone and does not follow originY.
        textY = paddingTop + progressTextBaseLineMarginTop;

        canvas.save();
        canvas.translate(originX, originY);
        // drawRect is reused, first for the whole track and then for the filled range.
        drawRect.left = trackRect.left;
        drawRect.top = -seekBarHeight / 2;
        drawRect.right = trackRect.right;
        drawRect.bottom = seekBarHeight / 2;

        //----------------------------------------------进度条背景色Start ---------------------------------------------------------
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        // When all three colours are equal, such as the defaults, a flat colour is painted and no
        // shader is built.
        if (backgroundStartColor == backgroundMidColor && backgroundMidColor == backgroundEndColor) {
            paint.setColor(backgroundStartColor);
        } else {
            // The gradient is cached and its ends are the track edges at the time it is built.
            // It is cleared when the colours or the view size change.
            if (progressShader == null) {
                if (backgroundMidColor == Color.TRANSPARENT) {
                    progressShader = new LinearGradient(drawRect.left, 0, drawRect.right, 0, new int[]{backgroundStartColor, backgroundEndColor}, null, Shader.TileMode.CLAMP);
                } else {
                    progressShader = new LinearGradient(drawRect.left, 0, drawRect.right, 0, new int[]{backgroundStartColor, backgroundMidColor, backgroundEndColor}, null, Shader.TileMode.CLAMP);
                }
            }
            paint.setShader(progressShader);
        }
        canvas.drawRoundRect(drawRect, drawRect.height() / 2.0f, drawRect.height() / 2.0f, paint);
        // Clears the shader so the range and marker below are filled with plain colours.
        paint.setShader(null);
        //------------------------------------------------进度条背景色End;
        drawRect.top = -seekBarHeight / 2;
        drawRect.bottom = seekBarHeight / 2;
        // The fill always runs between the centre value and the progress, whichever side of the
        // centre the progress lies on.
        if (centerProgress < progress) {
            drawRect.left = progressToX(centerProgress);
            // progressToX(min) sits half a thumb inside the track's left edge, so widening by
            // thumbWidth / 2 makes the fill reach the edge: -144 - 28 = -172 = trackRect.left in
            // the 400 px example.
            if (centerProgress == min) {
                drawRect.left -= thumbWidth / 2;
            }
            drawRect.right = progressToX(progress);
        } else {
            drawRect.right = progressToX(centerProgress);
            // Same as the left case: widening by half a thumb lets a fill ending at max reach the
            // track's right edge.
            if (centerProgress == max) {
                drawRect.right += thumbWidth / 2;
            }
            drawRect.left = progressToX(progress);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(rangeColor);
        canvas.drawRoundRect(drawRect, drawRect.height() / 2, drawRect.height() / 2, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerHelpColor);
        // Marks the centre value; with the default transparent colour nothing is visible.
        canvas.drawCircle(progressToX(centerProgress), 0, thumbRadius, paint);

        canvas.save();
        canvas.translate(progressToX(progress), 0);
        thumb.draw(canvas);
        canvas.restore();
        // Restores the outer translation, so the label is positioned from view coordinates again.
        canvas.restore();

        // The label is drawn only when a text size is set and its alpha is non-zero, which is
        // during a drag and its fade-out.
        if (textSize > 0 && textAlpha != 0) {
            // An offscreen layer so the bubble and text fade together; textAlpha 0.5 gives layer
            // alpha 127.
            int save = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int) (255 * textAlpha), Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.save();
            canvas.translate(originX, textY);
            int maxTextWidth = width - paddingLeft - paddingRight;
            // Clamps the label x so the bubble stays inside the view. Example: width 400, no
            // padding, bubble 120 gives limits -140..140, so at min (x = -144) the bubble sits at
            // -140.
            float left = Math.max(-maxTextWidth / 2 + progressTextBackgroundSize / 2 - paddingLeft, Math.min(maxTextWidth / 2 - progressTextBackgroundSize / 2 + paddingRight, progressToX(progress)));
            if (textBackgroundDrawable == null) {
                textBackgroundPaint.setStyle(Paint.Style.FILL);
                textBackgroundPaint.setColor(progressTextBackgroundColor);
                canvas.drawCircle(left, 0, progressTextBackgroundSize / 2, textBackgroundPaint);
            } else {
                int half = progressTextBackgroundSize / 2;
                // Square bounds of progressTextBackgroundSize centred horizontally on the label
                // position and vertically on the label row.
                textBackgroundDrawable.setBounds((int) left - half, -half, (int) left - half + progressTextBackgroundSize, -half + progressTextBackgroundSize);
                textBackgroundDrawable.draw(canvas);
            }
            // Shows the rounded value, so a progress of 24.6 reads 25.
            canvas.drawText(String.valueOf(Math.round(progress)), left, textBaseline, textPaint);
            canvas.restore();
            canvas.restoreToCount(save);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // Converts the event into origin-relative space, the same space as trackRect and the
            // thumb.
            float x = event.getX() - originX;
            float y = event.getY() - originY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Hit area is the track widened by half of max(marker diameter, thumb width)
                    // on each side and ±thumbWidth / 2 vertically; in the 400 px example that is x
                    // -200..200 and y -28..28.
                    boolean find = x >= trackRect.left - Math.max(thumbRadius * 2, thumbWidth) / 2 &&
                            x <= trackRect.right + Math.max(thumbRadius * 2, thumbWidth) / 2 &&
                            y >= -thumbWidth / 2 && y <= thumbWidth / 2;
                    if (find) {
                        // Stops a scrolling parent from taking over the gesture while the user
                        // drags.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        if (seekBarListener != null) {
                            seekBarListener.onStartTrackingTouch();
                        }
                        animateTextAlpha(1);
                        updateProgressFromTouch(x);
                        return true;
                    }
                    // Returning false on a miss lets the parent handle the gesture, and later
                    // events of it are not delivered here.
                    return false;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A cancel keeps the progress set by the last MOVE instead of applying the
                    // cancel position.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        updateProgressFromTouch(x);
                    }
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (seekBarListener != null) {
                        seekBarListener.onStopTrackingTouch(this);
                    }
                    animateTextAlpha(0);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateProgressFromTouch(x);
                    break;
            }

            // While enabled, every other action is consumed even if it is not handled above.
            return true;
        }

        return false;
    }

    /**
     * Converts an origin-relative x into a progress value and applies it, working as the inverse
     * of progressToX.
     */
    private void updateProgressFromTouch(float x) {
        float trackLeft = trackRect.left + thumbWidth / 2;
        float trackRight = trackRect.right - thumbWidth / 2;
        // Limits x to the thumb centre's travel, -144..144 in the 400 px example, so the value
        // stays within [min, max].
        float feed = Math.max(trackLeft, Math.min(trackRight, x));
        float startX = (trackRect.width() - thumbWidth) / 2;
        // Example: x = -72, startX 144 and span 288 give (72 / 288) * 100 + 0 = 25.
        float value = ((feed + startX) / (trackRect.width() - thumbWidth)) * (max - min) + min;
        // The listener and redraw fire only on a change, so MOVEs held past either clamped end do
        // not notify again.
        if (progress != value) {
            progress = value;
            if (seekBarListener != null) {
                seekBarListener.onProgressChanged(this, Math.round(progress), true);
            }
            invalidate();
        }
    }

    /**
     * Fades the label in or out over 200 ms, starting from the current textAlpha so reversing
     * mid-fade continues without a jump.
     */
    private void animateTextAlpha(int endValue) {
        if (textAlphaAnimator != null && textAlphaAnimator.isStarted()) {
            textAlphaAnimator.cancel();
        }

        textAlphaAnimator = ValueAnimator.ofFloat(textAlpha, endValue);
        textAlphaAnimator.setDuration(200).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                textAlpha = value;
                invalidate();
            }
        });
        textAlphaAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling both animators stops their update listeners from invalidating a detached
        // view.
        if (textAlphaAnimator != null && textAlphaAnimator.isStarted()) {
            textAlphaAnimator.cancel(); // 停止Alpha动画
        }

        cancelProgressAnimation(); // 停止Progress动画
    }

    private float progressToX(float value) {
        // Thumb-centre travel is the track width minus thumbWidth, centred on zero. Example: span
        // 288, min 0, max 100, value 25 gives 72 - 144 = -72; the division is in float because
        // value is a float.
        return (trackRect.width() - thumbWidth) * ((value - min) / (max - min)) - (trackRect.width() - thumbWidth) / 2;
    }

    /**
     * Only stores the bound and redraws; the current progress is not clamped to it.
     */
    public void setMin(int minValue) {
        min = minValue;
        invalidate();
    }

    public void setMax(int maxValue) {
        max = maxValue;
        invalidate();
    }

    /**
     * 设置progress
     * */
    public void setProgress(int value) {
        // Redraws without notifying the listener, and a running progress animation is not
        // cancelled, so its next frame replaces this value.
        progress = value;
        invalidate();
    }

    /**
     * 设置progress，带动画
     * */
    public void setProgressAndShowAnim(int value) {
        // Any running animation is stopped first; if the target equals the current value, none is
        // started.
        cancelProgressAnimation();
        if (progress != value) {
            // Animates from the current float progress over 200 ms without listener callbacks.
            progressAnimator = ValueAnimator.ofFloat(progress, value);
            progressAnimator.setDuration(200).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            progressAnimator.start();
        }
    }

    private void cancelProgressAnimation() {
        if (progressAnimator != null && progressAnimator.isStarted()) {
            progressAnimator.cancel();
        }
    }

    /**
     * 设置progress，无动画
     * */
    public final void setProgressAndNotify(int value) {
        // Notifies the listener with fromUser false, unlike setProgress.
        progress = value;
        if (seekBarListener != null) {
            seekBarListener.onProgressChanged(this, Math.round(progress), false);
        }
        invalidate();
    }

    public void setCenterProgress(int value) {
        centerProgress = value;
        invalidate();
    }

    public void setProgressCenterHelpColor(int value) {
        centerHelpColor = value;
        invalidate();
    }

    public void setProgressRangeColor(int value) {
        rangeColor = value;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        // Passing one colour three times makes onDraw take the flat-colour path with no gradient.
        setProgressBackgroundColors(color, color, color);
    }

    public final void setProgressBackgroundColors(int startColor, int midColor, int endColor) {
        // The cached gradient is dropped and a redraw requested only when at least one colour
        // actually changes.
        if (!(backgroundStartColor == startColor && backgroundMidColor == midColor && backgroundEndColor == endColor)) {
            backgroundStartColor = startColor;
            backgroundMidColor = midColor;
            backgroundEndColor = endColor;
            progressShader = null;
            invalidate();
        }
    }

    public void setSeekBarMarginTop(int value) {
        seekBarMarginTop = value;
        invalidate();
    }

    public void setProgressTextBaseLineMarginTop(int value) {
        progressTextBaseLineMarginTop = value;
        invalidate();
    }

    public void setProgressTextBackgroundColor(int value) {
        progressTextBackgroundColor = value;
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        // Returns the float progress rounded half up, so 24.5 reads as 25.
        return Math.round(progress);
    }

    public int getCenterProgress() {
        return centerProgress;
    }
}
