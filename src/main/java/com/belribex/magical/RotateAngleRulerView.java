/*
 * Horizontally scrolling ruler whose scroll offset maps linearly to a scale value, reporting the
 * value under the view's center to a listener. onSizeChanged derives the scroll bounds from the
 * width, and a one-time layout listener then applies the starting scale. Drags move the content
 * directly, fast releases fling through an OverScroller, and slow releases or finished flings
 * settle onto the nearest whole scale. Every scroll passes through scrollTo, which clamps the
 * offset and recomputes currentScale.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.OverScroller;

import com.belribex.magical.edit.widget.scaleruler.RotateAngleRuler;

public final class RotateAngleRulerView extends View {
    protected RotateAngleRuler ruler;
    private float lastTouchX = 0;
    protected OverScroller scroller;
    protected Paint scalePaint;
    protected Paint smallScalePaint;
    protected Paint bigScalePaint;
    protected Paint textPaint;
    protected OnScaleChangedListener callback;
    protected Context context;
    /**
     * 当前刻度
     */
    protected float currentScale = 0;
    /**
     * 最小至最大范围
     */
    protected int scaleRange = 0;
    /**
     * 移动结束时移动的最小范围
     */
    protected int minScrollX = 0;
    /**
     * 移动结束时移动的最大范围
     */
    protected int maxScrollX = 0;
    /**
     * 总滚动范围
     */
    protected int totalScrollRange;
    /**
     * 刻度个数
     */
    protected int scaleCount = 10;
    /**
     * 两端额外绘制的范围
     */
    protected int edgePadding;
    /**
     * 半个宽度
     */
    protected int halfWidth = 0;
    /**
     * fling时两端的额外范围
     */
    protected int scrollPadding;
    private boolean flinging = false;
    /**
     * 滚动速度追踪
     */
    protected VelocityTracker velocityTracker;
    /**
     * 最大滚动速度
     */
    protected int maxFlingVelocity;
    /**
     * 最小滚动速度
     */
    protected int minFlingVelocity;

    /**
     * 构造
     * @param context 上下文
     * @param ruler   标尺
     */
    public RotateAngleRulerView(Context context, RotateAngleRuler ruler) {
        super(context);
        this.ruler = ruler;
        this.context = context;
        scaleRange = this.ruler.getMaxScale() - this.ruler.getMinScale();
        currentScale = this.ruler.getCurrentScale();
        scaleCount = this.ruler.getCount();
        // Half of one labelled span in pixels, e.g. 10 ticks at interval 10 give 50, drawn past
        // each side of the visible area.
        edgePadding = scaleCount * this.ruler.getInterval() / 2;
        smallScalePaint = new Paint();
        smallScalePaint.setStrokeWidth(this.ruler.getSmallScaleWidth());
        smallScalePaint.setColor(this.ruler.getScaleColor());
        bigScalePaint = new Paint();
        bigScalePaint.setStrokeWidth(this.ruler.getBigScaleWidth());
        scalePaint = new Paint();
        scalePaint.setColor(this.ruler.getScaleColor());
        scalePaint.setStrokeWidth(this.ruler.getBigScaleWidth());
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(this.ruler.getTextColor());
        textPaint.setTextSize(this.ruler.getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        scroller = new OverScroller(this.context);
        velocityTracker = VelocityTracker.obtain();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // Scroll bounds exist only after onSizeChanged, so the starting scale is applied on the
        // first layout pass and the listener removes itself to run once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                applyScale(currentScale);
            }
        });
        if (Build.VERSION.SDK_INT < 18) setLayerType(LAYER_TYPE_NONE, null);
    }

    @Override
    public final void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // If the animation has just ended away from a whole scale, a settle scroll starts so
            // flings end on a tick.
            if (!scroller.computeScrollOffset()) {
                if (scaleToScrollX(currentScale) != scaleToScrollX(Math.round(currentScale))) {
                    settleToNearestScale();
                }
            }
            invalidate();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) scroller.abortAnimation();
                flinging = false;
                // Reports 1 to the ruler at gesture start and 0 when the gesture ends.
                ruler.onScrollStateChanged(1);
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which increases scrollX and therefore the
                // scale.
                final float dx = lastTouchX - x;
                lastTouchX = x;
                scrollBy((int) dx, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!scroller.isFinished()) scroller.abortAnimation();
                flinging = false;
                settleToNearestScale();
                // Return the velocity tracker to its idle state
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                ruler.onScrollStateChanged(0);
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int xVelocity = (int) velocityTracker.getXVelocity();
                if (Math.abs(xVelocity) > minFlingVelocity) {
                    // Velocity is negated because a rightward swipe must scroll toward smaller x;
                    // the fling is bounded by the scroll limits widened by scrollPadding.
                    scroller.fling(getScrollX(), 0, -xVelocity, 0, minScrollX - scrollPadding, maxScrollX + scrollPadding, 0, 0);
                    invalidate();
                    flinging = true;
                } else {
                    flinging = false;
                    settleToNearestScale();
                }
                // Return the velocity tracker to its idle state
                if (velocityTracker != null) {
                    // The tracker is released after each gesture; onTouchEvent obtains a new one
                    // on the next event.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                ruler.onScrollStateChanged(0);
                break;
        }
        return true;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 计算绘制范围
        float draftMin = (getScrollX() - edgePadding) / ruler.getInterval() + ruler.getMinScale();
        // With a 1000 px canvas the same values give (-50 + 1000 + 50)/10 - 45 = 55, so ticks -55
        // to 55 are visited and those outside the show range are skipped.
        float draftMax = (getScrollX() + canvas.getWidth() + edgePadding) / ruler.getInterval() + ruler.getMinScale();
        // 绘制刻度
        while (draftMin <= draftMax) {
            // Tick x is in content coordinates; the canvas is already translated by the scroll
            // offset, so the minimum scale sits at x 0.
            final float x = ((draftMin - ruler.getMinScale()) * ruler.getInterval());
            if (!(draftMin < ruler.getMinShowScale() || draftMin > ruler.getMaxShowScale())) {
                // With scaleCount 10, scale -40 gets a long labelled tick, -45 a middle tick and
                // -44 a short tick.
                if (draftMin % scaleCount == 0) {
                    // 每X个绘制长刻度
                    canvas.drawLine(x, ruler.getScaleMarginTop(), x, ruler.getBigScaleLength() + ruler.getScaleMarginTop(), scalePaint);
                    // 并显示刻度文字
                    canvas.drawText(String.valueOf((int) (draftMin * ruler.getFactor())), x, ruler.getTextMarginTop(), textPaint);
                } else if (draftMin % (scaleCount / 2) == 0) {
                    // 每X/2个绘制中刻度
                    int offset = (ruler.getBigScaleLength() - ruler.getMidScaleLength()) / 2;
                    // Middle and short ticks are centered vertically within the long tick by the
                    // half-difference offset.
                    canvas.drawLine(x, offset + ruler.getScaleMarginTop(), x, offset + ruler.getMidScaleLength() + ruler.getScaleMarginTop(), scalePaint);
                } else {
                    // 其他绘制小刻度
                    int offset = (ruler.getBigScaleLength() - ruler.getSmallScaleLength()) / 2;
                    canvas.drawLine(x, offset + ruler.getScaleMarginTop(), x, offset + ruler.getSmallScaleLength() + ruler.getScaleMarginTop(), smallScalePaint);
                }
            }
            draftMin++;
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 滚动到X偏移量并更新当前刻度
     * @param x 偏移X
     * @param y 偏移Y
     */
    @Override
    public final void scrollTo(int x, int y) {
        //border detection
        if (x < minScrollX) x = minScrollX;
        // Clamping keeps the view center between the end ticks, e.g. [-500, 400] for a 1000 px
        // view over 90 scales of 10 px.
        if (x > maxScrollX) x = maxScrollX;
        if(x != getScrollX()) super.scrollTo(x, y);
        //callback
        int scrollRange = x - minScrollX;
        // Inverse of scaleToScrollX, e.g. x -50 gives (-50 + 500) / 900 * 90 - 45 = 0;
        // totalScrollRange must already be set by onSizeChanged.
        currentScale = (float) scrollRange / totalScrollRange * scaleRange + ruler.getMinScale();
        // The listener gets the scale rounded to two decimals and is called even when the offset
        // did not change.
        if (callback != null) callback.onScaleChanged(((float) (Math.round(currentScale * 100)) / 100));
    }

    /**
     * 应用刻度
     * @param scale 刻度
     */
    public final void applyScale(float scale) {
        // 保留两位小数
        currentScale = (float) Math.round(scale * 100) / 100;
        if (!scroller.isFinished()) scroller.abortAnimation();
        // Scrolling waits until onSizeChanged has set totalScrollRange; before that only
        // currentScale and the listener are updated.
        if (totalScrollRange > 0) scrollTo(scaleToScrollX(currentScale), 0);
        // The listener is notified here as well as inside scrollTo, so one call can report the
        // value twice, e.g. 12.3456 reported as 12.35.
        if (callback != null) callback.onScaleChanged(currentScale);
    }

    /**
     * 按比例移动X
     * @param scale 缩放
     * @return 新的X
     */
    private int scaleToScrollX(float scale) {
        // Gives the scrollX that centers a scale's tick, e.g. scale 0 with minScale -45,
        // scaleRange 90, totalScrollRange 900 and minScrollX -500 gives 45/90*900 - 500 = -50.
        return (int) ((scale - ruler.getMinScale()) / scaleRange * totalScrollRange + minScrollX);
    }

    /**
     * 平滑滚动到最近的刻度
     */
    private void settleToNearestScale() {
        //smooth scroll to nearest scale
        final int dest = scaleToScrollX(Math.round(currentScale));
        // Animates over 300 ms to the nearest whole scale, e.g. 2.6 rounds to 3 and scrolls to (3
        // + 45)/90*900 - 500 = -20.
        scroller.startScroll(getScrollX(), 0, dest - getScrollX(), 0, 300);
        invalidate();
    }

    /**
     * 重载
     * @param w    新宽度
     * @param h    新高度
     * @param oldw 旧宽度
     * @param oldh 旧高度
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        totalScrollRange = (ruler.getMaxScale() - ruler.getMinScale()) * ruler.getInterval();
        halfWidth = getWidth() / 2;
        // Starting at minus half the width puts the minimum tick at the view's center, e.g. a 1000
        // px view with a 900 px ruler gives -500 and maxScrollX 400.
        minScrollX = -halfWidth;
        maxScrollX = totalScrollRange - halfWidth;
    }

    /**
     * 设置当前刻度
     * @param scale 刻度
     */
    public final void setCurrentScale(float scale) {
        currentScale = scale;
        applyScale(currentScale);
    }

    /**
     * 获取现在刻度
     * @return 刻度
     */
    public final float getCurrentScale() {
        return currentScale;
    }

    /**
     * 设置滑动监听
     * @param callback 回调
     */
    public final void setRulerCallback(OnScaleChangedListener callback) {
        this.callback = callback;
    }

    /**
     * 滑动监听
     */
    public interface OnScaleChangedListener {
        /**
         * 改变值
         * @param currentScale 新的当前值
         */
        void onScaleChanged(float currentScale);
    }
}
