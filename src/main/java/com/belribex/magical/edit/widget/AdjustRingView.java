/*
 * Draws two stroked circles, each with an icon bitmap at its lower-right 45° point, and lets one
 * finger either move a circle's center or change its radius. On ACTION_DOWN only the circle whose
 * center is nearer is hit-tested: a touch on its icon area selects radius mode, a touch inside its
 * bounding square selects move mode, and anything else selects nothing. ACTION_MOVE then updates
 * only the selected circle, clamps the result and notifies the listener. ACTION_UP or
 * ACTION_CANCEL clears the selection and stores the current centers as the start points of the
 * next drag.
 */
package com.belribex.magical.edit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.artists.R;

/**
 * 双圆调整控件，可拖动圆心并通过图标调整半径
 */
public class AdjustRingView
        extends View {
    /**
     * 原型图标的大小
     */
    private float iconSize;
    /**
     * 画笔描边的宽度
     */
    private float strokeWidth;
    /**
     * 画笔描边的颜色
     */
    private int ringColor;
    /**
     * 圆的最小半径
     */
    private float minRadius;
    /**
     * 圆的最大半径
     */
    private float maxRadius;
    /**
     * 圆的默认半径
     */
    private float defaultRadius;
    /**
     * 原型图标的位图
     */
    private Bitmap iconBitmap;
    /**
     * 绘制双圆的画笔
     */
    private Paint paint;
    /**
     * 圆1是否被触摸
     */
    private boolean ring1Touched;
    /**
     * 圆2是否被触摸
     */
    private boolean ring2Touched;
    /**
     * 亮环2半径
     */
    private float ring2Radius;
    /**
     * 亮环1半径
     */
    private float ring1Radius;
    /**
     * 亮环1中心
     */
    private PointF ring1Center;
    /**
     * 亮环2中心
     */
    private PointF ring2Center;
    /**
     * 触摸按下时亮环1的中心位置
     */
    private PointF ring1CenterStart;
    /**
     * 触摸按下时亮环2的中心位置
     */
    private PointF ring2CenterStart;
    /**
     * 用户触摸的按下点
     */
    private PointF touchDownPoint;
    /**
     * 拖动过程中的用户触摸位置
     */
    private PointF currentTouchPoint;
    /**
     * 触摸命中检测用的临时区域
     */
    private RectF hitRect;
    /**
     * 拖动的边界范围
     */
    public RectF dragBounds;
    /**
     * 圆心或半径改变的监听器
     */
    private OnActionChangedListener actionChangedListener;
    /**
     * 触摸模式：0无，1移动圆心，2调整半径
     */
    private int dragMode = 0;
    private int viewWidth;
    private int viewHeight;
    /**
     * Radius of the selected circle at ACTION_DOWN, recorded in both modes; radius mode computes
     * every new radius from it.
     */
    private float touchStartRadius;

    public AdjustRingView(Context context) {
        this(context, null);
    }

    public AdjustRingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read only when attrs is non-null; otherwise sizes, radii and stroke width
     * stay 0 and ringColor stays 0, which is a fully transparent color.
     */
    public AdjustRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.getTheme()
                                  .obtainStyledAttributes(attrs, R.styleable.AdjustRingView, 0, 0);
            // Attributes are read by index into R.styleable.AdjustRingView, and each fallback
            // value is already in pixels.
            iconSize = a.getDimensionPixelSize(4, 16);
            strokeWidth = a.getDimensionPixelSize(6, 4);
            ringColor = a.getColor(5, Color.WHITE);
            minRadius = a.getDimensionPixelSize(2, 50);
            maxRadius = a.getDimensionPixelSize(1, 50);
            defaultRadius = a.getDimensionPixelSize(0, 50);
            // Both circles start with the same default radius.
            ring1Radius = ring2Radius = defaultRadius;
            // 获取原型图标的Drawable
            Drawable icon = a.getDrawable(3);
            // The drawable is rasterized once into an iconSize square bitmap; an iconSize below 1
            // pixel gives a zero-sized bitmap, which createBitmap rejects with an exception.
            if (icon != null) {
                int w = (int)iconSize;
                int h = (int)iconSize;
                // An opaque drawable needs no alpha channel, so it gets the smaller RGB_565
                // format; any other opacity keeps ARGB_8888.
                Bitmap bitmap =
                        Bitmap.createBitmap(w, h, icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                                                              : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, w, h);
                icon.draw(canvas);
                iconBitmap = bitmap;
            }
            a.recycle();
        }
        // Software rendering makes the shadow layer set below show around the circle strokes,
        // which hardware rendering does not support on every Android version.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 初始化画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Shadow blur is 2dp converted to pixels, with no x or y offset.
        paint.setShadowLayer(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()), 0, 0, Color.parseColor("#24000000"));
        ring1Center = new PointF();
        ring2Center = new PointF();
        ring1CenterStart = new PointF();
        ring2CenterStart = new PointF();
        touchDownPoint = new PointF();
        currentTouchPoint = new PointF();
        hitRect = new RectF();
        dragBounds = new RectF();
    }

    /**
     * Returns a new array, so changing it does not move the circle.
     */
    public float[] getRing1Center() {
        return new float[] {ring1Center.x, ring1Center.y};
    }

    public float getRing1Radius() {
        return ring1Radius;
    }

    public float[] getRing2Center() {
        return new float[] {ring2Center.x, ring2Center.y};
    }

    public float getRing2Radius() {
        return ring2Radius;
    }

    /**
     * The value is used as given, with no clamping to minRadius or maxRadius and no invalidate;
     * the view shows it on its next draw.
     */
    public void setRing1Radius(float ring1Radius) {
        this.ring1Radius = ring1Radius;
    }

    /**
     * The start point is set too, so a drag that begins without a prior ACTION_UP still measures
     * from the new center; point needs at least two elements.
     */
    public void setRing1Center(float[] point) {
        this.ring1Center.set(point[0], point[1]);
        this.ring1CenterStart.set(point[0], point[1]);
    }

    public void setRing2Radius(float ring2Radius) {
        this.ring2Radius = ring2Radius;
    }

    public void setRing2Center(float[] point) {
        this.ring2Center.set(point[0], point[1]);
        this.ring2CenterStart.set(point[0], point[1]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        viewHeight = h;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX(), downY = event.getY();
                touchDownPoint.set(downX, downY);
                // 判断哪个圆心较近，只对较近的圆做命中检测
                // 计算与两个圆心的距离
                float toRing1Center, toRing2Center;
                // Ties go to circle 1, and only the nearer circle is hit-tested, so a single touch
                // never selects both.
                if ((toRing1Center = distance(touchDownPoint, ring1Center)) <=
                        (toRing2Center = distance(touchDownPoint, ring2Center))) {
                    // 触摸位置靠近圆1，判断是否移动位置还是增大范围
                    // 图标命中区域的半宽
                    float x = iconSize, y = iconSize;
                    // 圆1原型点在在父控件的坐标
                    float ring1IconXInParent = (float)(ring1Center.x + ring1Radius * Math.cos(Math.PI / 4)) - x;
                    float ring1IconYInParent = (float)(ring1Center.y + ring1Radius * Math.sin(Math.PI / 4)) - y;

                    hitRect.set(ring1IconXInParent, ring1IconYInParent, ring1IconXInParent + x * 2,
                            ring1IconYInParent + y * 2);
                    // 判断点是否在原型上，以此判断是移动位置还是增大范围
                    if (hitRect.contains(downX, downY)) {
                        // 在原型点上，记录触摸按下时圆的半径，增大范围
                        ring1Touched = true;
                        touchStartRadius = ring1Radius;
                        dragMode = 2;
                    } else {
                        // 判断是否命中圆的外接矩形
                        float downX1 = ring1Center.x - ring1Radius;
                        float downY1 = ring1Center.y - ring1Radius;
                        float downX2 = ring1Center.x + ring1Radius;
                        float downY2 = ring1Center.y + ring1Radius;
                        hitRect.set(downX1, downY1, downX2, downY2);
                        // On a miss neither flag is set and dragMode keeps its value, so the
                        // following ACTION_MOVE events change nothing.
                        if (hitRect.contains(downX, downY)) {
                            // 在圆的范围内，标记为第一个圆被命中，移动圆心
                            ring1Touched = true;
                            touchStartRadius = ring1Radius;
                            dragMode = 1;
                        }
                    }
                    invalidate();
                } else {
                    // 触摸位置靠近圆2
                    float x = iconSize, y = iconSize;
                    // 圆2原型点在父控件的坐标
                    float ring2IconXInParent = (float)(ring2Center.x + ring2Radius * Math.cos(Math.PI / 4)) - x;
                    float ring2IconYInParent = (float)(ring2Center.y + ring2Radius * Math.sin(Math.PI / 4)) - y;

                    hitRect.set(ring2IconXInParent, ring2IconYInParent, ring2IconXInParent + x * 2,
                            ring2IconYInParent + y * 2);
                    // 判断点是否在原型上，以此判断是移动位置还是增大范围
                    if (hitRect.contains(downX, downY)) {
                        // 在原型点上，记录触摸按下时圆的半径
                        ring2Touched = true;
                        touchStartRadius = ring2Radius;
                        dragMode = 2;
                    } else {
                        // 判断是否命中圆的外接矩形
                        float downX1 = ring2Center.x - ring2Radius;
                        float downY1 = ring2Center.y - ring2Radius;
                        float downX2 = ring2Center.x + ring2Radius;
                        float downY2 = ring2Center.y + ring2Radius;
                        hitRect.set(downX1, downY1, downX2, downY2);
                        if (hitRect.contains(downX, downY)) {
                            // 在圆的范围内，标记为第二个圆被命中，移动圆心
                            ring2Touched = true;
                            touchStartRadius = ring2Radius;
                            dragMode = 1;
                        }
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 根据触摸模式移动圆心或调整半径
                if (ring1Touched || ring2Touched) {
                    float moveX = event.getX(), moveY = event.getY();
                    if (dragMode == 1) {
                        float dx, dy;
                        if (ring1Touched) {
                            // New center is the start center plus the finger's offset since down:
                            // start (150,150), down at (200,300), finger at (230,280) gives
                            // (180,130).
                            dx = moveX - touchDownPoint.x + ring1CenterStart.x;
                            dy = moveY - touchDownPoint.y + ring1CenterStart.y;
                            // 防止越出边界
                            float trueDx = clamp(dx, dragBounds.left, dragBounds.right);
                            float trueDy = clamp(dy, dragBounds.top, dragBounds.bottom);
                            ring1Center.set(trueDx, trueDy);
                        } else {
                            dx = moveX - touchDownPoint.x + ring2CenterStart.x;
                            dy = moveY - touchDownPoint.y + ring2CenterStart.y;
                            // 防止越出边界
                            float trueDx = clamp(dx, dragBounds.left, dragBounds.right);
                            float trueDy = clamp(dy, dragBounds.top, dragBounds.bottom);
                            ring2Center.set(trueDx, trueDy);
                        }
                        invalidate();
                        if (actionChangedListener != null) {
                            actionChangedListener.onCenterChanged();
                        }

                    } else if (dragMode == 2) {
                        currentTouchPoint.set(moveX, moveY);
                        if (ring1Touched) {
                            // The radius moves by half the change in finger distance: start 100,
                            // finger 160 from the center gives 100 + 60 × 0.5 = 130, which
                            // clampRadius then limits.
                            ring1Radius = touchStartRadius + (distance(currentTouchPoint, ring1Center) -
                                    touchStartRadius) * 0.5F;
                            ring1Radius = clampRadius(ring1Radius);
                        } else {
                            ring2Radius = touchStartRadius + (distance(currentTouchPoint, ring2Center) -
                                    touchStartRadius) * 0.5F;
                            ring2Radius = clampRadius(ring2Radius);
                        }
                        invalidate();
                        if (actionChangedListener != null) {
                            actionChangedListener.onRadiusChanged();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Start centers are synced to the current ones so the next move drag adds its
                // offset to where the circle now is.
                dragMode = 0;
                ring1Touched = false;
                ring2Touched = false;
                ring1CenterStart.set(ring1Center);
                ring2CenterStart.set(ring2Center);
                invalidate();
                break;
        }
        // Returning true for every event consumes the gesture, so this view keeps receiving the
        // ACTION_MOVE and ACTION_UP events that follow.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 圆1，两个圆的参数一样，分开绘制
        float halfSize = iconSize / 2;
        // 绘制圆
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(ring1Center.x, ring1Center.y, ring1Radius, paint);

        // 计算原型图标位置，根据中心+45度方向+半径处
        float ring1IconXInParent = (float)(ring1Center.x + ring1Radius * Math.cos(Math.PI / 4)) - halfSize;
        float ring1IconYInParent = (float)(ring1Center.y + ring1Radius * Math.sin(Math.PI / 4)) - halfSize;
        if (iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, ring1IconXInParent, ring1IconYInParent, null);
        }
        // 圆2
        canvas.drawCircle(ring2Center.x, ring2Center.y, ring2Radius, paint);

        // 计算原型图标位置，根据中心+45度方向+半径处
        float ring2IconXInParent = (float)(ring2Center.x + ring2Radius * Math.cos(Math.PI / 4)) - halfSize;
        float ring2IconYInParent = (float)(ring2Center.y + ring2Radius * Math.sin(Math.PI / 4)) - halfSize;
        if (iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, ring2IconXInParent, ring2IconYInParent, null);
        }
        // 恢复画笔为实心
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 计算两点的直线距离
     */
    private static float distance(PointF a, PointF b) {
        // Euclidean distance, used both to choose the nearer circle and to size the radius.
        float x = a.x - b.x;
        float y = a.y - b.y;
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * 半径取值范围
     */
    private float clampRadius(float radius) {
        // Minimum is applied first, so if minRadius exceeds maxRadius the result is always
        // maxRadius.
        radius = Math.max(radius, minRadius);
        radius = Math.min(radius, maxRadius);
        return radius;
    }

    /**
     * 范围取值
     */
    private static float clamp(float input, float min, float max) {
        // As with clampRadius, when min exceeds max the result is max.
        float clampValue = input;
        clampValue = Math.max(clampValue, min);
        clampValue = Math.min(clampValue, max);
        return clampValue;
    }

    /**
     * 设置操作监听器
     */
    public void setOnActionChangedListener(OnActionChangedListener onActionChangedListener) {
        // Null is accepted; every notification checks for a listener before calling it.
        this.actionChangedListener = onActionChangedListener;
    }

    /**
     * 圆调整时触发的监听器
     */
    public interface OnActionChangedListener {
        /**
         * 中心点位置改变后调用
         */
        void onCenterChanged();

        /**
         * 半径改变后调用
         */
        void onRadiusChanged();
    }
}
