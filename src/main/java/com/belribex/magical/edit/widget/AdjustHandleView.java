/*
 * Draws two parallel handle lines over a track, laid out left-to-right or top-to-bottom, lets the
 * user drag either one, and reports their positions as fractions of the track length. The first
 * handle is stored as an absolute coordinate along the axis. The second is stored as a negative
 * offset from the far edge of the view, so it is drawn at view size plus that offset. Both are
 * clamped to a track of length width or height, centred in the view. onSizeChanged seeds the
 * positions, onTouch moves them relative to per-drag anchors, and onDraw paints the lines, the
 * handles and, during a drag, a highlight with a label.
 */
package com.belribex.magical.edit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.artists.R;
import android.support.v4.content.ContextCompat;

/**
 * <pre>
 *
 * function :  左右或上下双滑块滑动视图
 * </pre>
 */

public class AdjustHandleView extends View implements View.OnTouchListener {

    /**
     * Optional handle image, rasterised once at pointSize square; when null, onDraw draws filled
     * circles instead.
     */
    private Bitmap pointBitmap;
    /**
     * Track length along the vertical axis in pixels; if still 0 at a size change it becomes the
     * view height, and the track is centred with padding (viewHeight - height) / 2.
     */
    public float height;
    /**
     * Track length along the horizontal axis, defaulted and centred the same way from viewWidth.
     */
    public float width;
    private Paint fillPaint, strokePaint;
    private RectF touchRect;

    private int viewWidth;
    private int viewHeight;

    /**
     * Handle diameter, kept at twice pointRadius; the touch band reaches two diameters either side
     * of a handle line.
     */
    private float pointSize = 2;
    private float pointRadius = 1;

    /**
     * Initial fractions, used only on the first size change; both measure from the far (right or
     * bottom) end of the track, so start 1 and end 0 put the handles at opposite ends.
     */
    private float startPercentage;
    private float endPercentage;

    /**
     * firstPosition lies in [padding, padding + size]; secondPosition is an offset from the far
     * view edge in [-padding - size, -padding], so both are drawn within the same track.
     */
    private float firstPosition, secondPosition;
    private boolean draggingFirst, draggingSecond;
    /**
     * Touch coordinate where the current drag began; each move adds its distance from here to the
     * matching anchor.
     */
    private float firstTouchStart, secondTouchStart;
    /**
     * Positions at the start of a drag, updated only on release or cancel, in layout and in
     * setHandlePosition, so moves measure total travel rather than accumulating.
     */
    private float firstAnchor, secondAnchor;

    private boolean horizontal;//横向显示

    private float strokeWidth = 1;
    private int lineColor, highlightColor;

    private OnHandleMoveListener listener;

    /**
     * Created lazily by onDraw the first time a label is needed and shared by both orientations at
     * 14sp.
     */
    private TextPaint labelPaint;
    private String firstLabel, secondLabel;

    public AdjustHandleView(Context context) {
        this(context, null);
    }

    public AdjustHandleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read by index into the styleable, with pixel defaults converted from dp.
     * Without attrs the field initializers stay: 1 px radius, 1 px stroke, a zero line color, both
     * fractions 0 (both handles at the far end) and no bitmap.
     */
    public AdjustHandleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdjustHandleView, 0, 0);
            pointRadius = ta.getDimensionPixelSize(7, Math.round(dpToPx(14)));
            pointSize = pointRadius * 2;
            strokeWidth = ta.getDimensionPixelSize(1, Math.round(dpToPx(2)));
            startPercentage = ta.getFloat(3, 1);
            endPercentage = ta.getFloat(4, 0);
            horizontal = ta.getBoolean(2, false);
            lineColor = ta.getColor(0, Color.WHITE);
            highlightColor = ta.getColor(5, Color.parseColor("#4000ffff"));

            Drawable drawable = ta.getDrawable(6);
            if (drawable != null) {
                // Rasterised at the current diameter so onDraw can draw it without scaling.
                pointBitmap = drawableToBitmap(drawable, (int) pointSize, (int) pointSize);
            }
            ta.recycle();
        }
        // A software layer lets the stroke paint's shadow layer render, since hardware-accelerated
        // canvases on older platform versions ignore shadow layers on non-text drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        touchRect = new RectF();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setShadowLayer(dpToPx(2), 0, 0, Color.parseColor("#24000000"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(lineColor);

        setOnTouchListener(this);
    }

    /**
     * Only flips the orientation and redraws; positions keep the values computed for the old axis
     * until the next size change or setHandlePosition.
     */
    public void setHorizontalMode(boolean horizontal) {
        this.horizontal = horizontal;
        invalidate();
    }

    /**
     * Rasterises the resource at the current pointSize; a null drawable leaves the previous bitmap
     * in place.
     */
    public void setPointDrawable(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        if (drawable != null) {
            pointBitmap = drawableToBitmap(drawable, (int) pointSize, (int) pointSize);
            invalidate();
        }
    }

    public float getPointRadius() {
        return pointRadius;
    }

    /**
     * Converts stored positions back to fractions measured from the far end. Example: viewWidth
     * 400, width 300, padding 50; first at 125 gives (300 - 125 + 50) / 300 = 0.75, second at -200
     * (drawn at 200) gives (200 - 50) / 300 = 0.5. Before the first layout width and height are 0,
     * so the division yields NaN or infinity.
     */
    public float[] getHandlePercentage() {
        float[] percentages = new float[2];
        if (horizontal) {
            float size = width;
            float padding = (viewWidth - width) / 2;
            percentages[0] = (float) (size - firstPosition + padding) / size;
            percentages[1] = (float) (-secondPosition - padding) / size;
        } else {
            float size = height;
            float padding = (viewHeight - height) / 2;
            percentages[0] = (float) (size - firstPosition + padding) / size;
            percentages[1] = (float) (-secondPosition - padding) / size;
        }
        return percentages;
    }

    /**
     * Inverse of getHandlePercentage, without clamping, so fractions outside 0..1 place handles
     * off the track. Example: width 300, padding 50, start 0.75 gives 300 - 225 + 50 = 125. Both
     * anchors are reset as well.
     */
    public final void setHandlePosition(float start, float end) {
        if (horizontal) {
            float padding = (viewWidth - width) / 2;
            firstPosition = firstAnchor = width - width * start + padding;
            secondPosition = secondAnchor = -width * end - padding;
        } else {
            float padding = (viewHeight - height) / 2;
            firstPosition = firstAnchor = height - height * start + padding;
            secondPosition = secondAnchor = -height * end - padding;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old size 0) takes the attribute fractions, replacing anything set
        // earlier; later resizes keep the current fractions, read before viewWidth and viewHeight
        // change so the old padding applies.
        float start = startPercentage;
        float end = endPercentage;
        if (oldw > 0 && oldh > 0) {
            float[] percentages = getHandlePercentage();
            start = percentages[0];
            end = percentages[1];
        }
        viewWidth = w;
        viewHeight = h;
        // Filled only while still 0, so a track length set by a caller or an earlier layout
        // survives later resizes.
        if (width == 0) {
            width = viewWidth;
        }
        if (height == 0) {
            height = viewHeight;
        }
        float padding;
        if (horizontal) {
            padding = (viewWidth - width) / 2;
            firstPosition = firstAnchor = width - width * start + padding;
            padding = (viewWidth - width) / 2;
            // Equals -end * width - padding, the same formula setHandlePosition uses.
            secondPosition = secondAnchor = (1 - end) * width - width - padding;
        } else {
            padding = (viewHeight - height) / 2;
            firstPosition = firstAnchor = height - height * start + padding;
            padding = (viewHeight - height) / 2;
            secondPosition = secondAnchor = (1 - end) * height - height - padding;
        }


        // Clamp the first handle onto the track; the second handle's bounds below are negative
        // because it is stored relative to the far edge.
        float topAnchor, bottomAnchor;
        if (horizontal) {
            topAnchor = (viewWidth - width) / 2;
            bottomAnchor = topAnchor + width;
        } else {
            topAnchor = (viewHeight - height) / 2;
            bottomAnchor = topAnchor + height;
        }
        if (firstPosition < topAnchor) {
            firstPosition = topAnchor;
        }
        if (firstPosition > bottomAnchor) {
            firstPosition = bottomAnchor;
        }

        if (horizontal) {
            topAnchor = -(viewWidth - width) / 2;
            bottomAnchor = topAnchor - width;
        } else {
            topAnchor = -(viewHeight - height) / 2;
            bottomAnchor = topAnchor - height;
        }
        if (secondPosition > topAnchor) {
            secondPosition = topAnchor;
        }
        if (secondPosition < bottomAnchor) {
            secondPosition = bottomAnchor;
        }
        // Anchors take the clamped values so the next drag starts from where the handle is drawn.
        firstAnchor = firstPosition;
        secondAnchor = secondPosition;
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (horizontal) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float y = event.getY();
                    // Picks the nearer handle, with ties going to the first; a drag starts only if
                    // the touch lies within two diameters of that line. Example: pointRadius 14
                    // gives pointSize 28 and a 56 px band each side.
                    float deltaX0 = Math.abs(x - firstPosition);
                    float deltaX1 = Math.abs(x - (viewWidth + secondPosition));
                    if (deltaX0 <= deltaX1) {
                        touchRect.set(firstPosition - pointSize * 2, 0, firstPosition + pointSize * 2, viewHeight);
                        if (touchRect.contains(x, y)) {
                            draggingFirst = true;
                            firstTouchStart = x;
                            invalidate();
                        }
                    } else {
                        touchRect.set(viewWidth + secondPosition - pointSize * 2, 0, viewWidth + secondPosition + pointSize * 2, viewHeight);
                        if (touchRect.contains(x, y)) {
                            draggingSecond = true;
                            secondTouchStart = x;
                            invalidate();
                        }
                    }
                    if (draggingFirst || draggingSecond) {
                        if (listener != null) {
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = event.getX();
                    if (draggingFirst) {
                        // Anchor plus total finger travel since the press, clamped to [padding,
                        // padding + width]; neither handle is limited by the other, so they can
                        // pass each other.
                        float pos = firstAnchor + (x - firstTouchStart);
                        float topAnchor = (viewWidth - width) / 2;
                        float bottomAnchor = topAnchor + width;
                        if (pos < topAnchor) {
                            pos = topAnchor;
                        }
                        if (pos > bottomAnchor) {
                            pos = bottomAnchor;
                        }
                        firstPosition = pos;
                        invalidate();
                    } else if (draggingSecond) {
                        // The second handle is clamped to [-padding - width, -padding], the same
                        // track ends expressed from the far edge.
                        float pos = secondAnchor + (x - secondTouchStart);
                        float topAnchor = -((viewWidth - width) / 2);
                        float bottomAnchor = topAnchor - width;
                        if (pos > topAnchor) {
                            pos = topAnchor;
                        }
                        if (pos < bottomAnchor) {
                            pos = bottomAnchor;
                        }
                        secondPosition = pos;
                        invalidate();
                    }
                    // Fires on every move while a drag is active, letting the listener read
                    // getHandlePercentage live.
                    if (draggingFirst || draggingSecond) {
                        if (listener != null) {
                            listener.onHandleMoved();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    draggingFirst = false;
                    draggingSecond = false;
                    // Commits the dragged position so the next drag measures from it.
                    firstAnchor = firstPosition;
                    secondAnchor = secondPosition;
                    invalidate();
                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float y = event.getY();
                    float deltaY0 = Math.abs(y - firstPosition);
                    float deltaY1 = Math.abs(y - (viewHeight + secondPosition));
                    if (deltaY0 <= deltaY1) {
                        touchRect.set(0, firstPosition - pointSize * 2, viewWidth, firstPosition + pointSize * 2);
                        if (touchRect.contains(x, y)) {
                            draggingFirst = true;
                            firstTouchStart = y;
                            invalidate();
                        }
                    } else {
                        touchRect.set(0, viewHeight + secondPosition - pointSize * 2, viewWidth, viewHeight + secondPosition + pointSize * 2);
                        if (touchRect.contains(x, y)) {
                            draggingSecond = true;
                            secondTouchStart = y;
                            invalidate();
                        }
                    }
                    if (draggingFirst || draggingSecond) {
                        if (listener != null) {
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    y = event.getY();
                    if (draggingFirst) {
                        float pos = firstAnchor + (y - firstTouchStart);
                        float topAnchor = (viewHeight - height) / 2;
                        float bottomAnchor = topAnchor + height;
                        if (pos < topAnchor) {
                            pos = topAnchor;
                        }
                        if (pos > bottomAnchor) {
                            pos = bottomAnchor;
                        }
                        firstPosition = pos;
                        invalidate();
                    } else if (draggingSecond) {
                        float pos = secondAnchor + (y - secondTouchStart);
                        float topAnchor = -((viewHeight - height) / 2);
                        float bottomAnchor = topAnchor - height;
                        if (pos > topAnchor) {
                            pos = topAnchor;
                        }
                        if (pos < bottomAnchor) {
                            pos = bottomAnchor;
                        }
                        secondPosition = pos;
                        invalidate();
                    }
                    if (draggingFirst || draggingSecond) {
                        if (listener != null) {
                            listener.onHandleMoved();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    draggingFirst = false;
                    draggingSecond = false;
                    // When the handles end within 4 px of each other, the first is pushed away:
                    // down by 4 if it is at the top of the track, otherwise up by delta + 4.
                    // Example: first at 300, second drawn at 302, delta 2, so first moves to 294.
                    float delta = Math.abs(firstPosition - (viewHeight + secondPosition));
                    if (delta < 4) {
                        float topAnchor = (viewHeight - height) / 2;
                        if (firstPosition <= topAnchor + 4) {
                            firstPosition += 4;
                        } else {
                            firstPosition -= delta + 4;
                        }
                    }
                    firstAnchor = firstPosition;
                    secondAnchor = secondPosition;
                    invalidate();
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (horizontal) {
            float positionFirst = firstPosition;
            float positionSecond = secondPosition;

            // While dragging, fills the band between the handles across the track's cross-axis
            // extent, whichever handle lies to the left.
            if (draggingFirst || draggingSecond) {
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(highlightColor);
                float rx2 = viewWidth + positionSecond;
                float k1 = Math.min(positionFirst, rx2);
                float k2 = Math.max(positionFirst, rx2);
                float pad = (viewHeight - height) / 2;
                canvas.drawRect(k1, pad, k2, pad + height, fillPaint);

                float textSize = spToPx(14);
                if (labelPaint == null) {
                    labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    labelPaint.setColor(Color.WHITE);
                    labelPaint.setTextSize(textSize);
                    labelPaint.setAlpha(217);
                }
                if (firstLabel == null) {
                    firstLabel = getResources().getString(R.string.bx);
                }
                if (secondLabel == null) {
                    secondLabel = getResources().getString(R.string.by);
                }
                // The layout is wrapped to the width of the second string but shows the first; it
                // is drawn only when the gap between handles exceeds that width by more than 30sp.
                float textWidth = labelPaint.measureText(secondLabel);
                if (Math.abs(positionFirst - (viewWidth + positionSecond)) - spToPx(30) > textWidth) {
                    StaticLayout layout = new StaticLayout(firstLabel, labelPaint, (int) textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                    float line_x = layout.getWidth();
                    float line_y = layout.getHeight();
                    if (line_x > textWidth) {
                        line_x = textWidth;
                    }
                    // (viewWidth + first + second) / 2 is the midpoint between the first line and
                    // the drawn second line; textSize / 4 shifts the block slightly below the
                    // vertical centre.
                    line_x = (viewWidth + positionFirst + positionSecond) / 2 - line_x / 2;
                    line_y = (viewHeight - line_y) / 2 + textSize / 4;
                    canvas.save();
                    canvas.translate(line_x, line_y);
                    layout.draw(canvas);
                    canvas.restore();
                }
            }

            // Each line spans the full view height, beyond the track.
            canvas.drawLine(positionFirst, 0, positionFirst, viewHeight, strokePaint);
            canvas.drawLine(viewWidth + positionSecond, 0, viewWidth + positionSecond, viewHeight, strokePaint);

            if (pointBitmap != null) {
                // A bitmap is centred on its line at the top edge; a fallback circle instead has
                // its centre one radius left of the line, so it touches the line from the left.
                canvas.drawBitmap(pointBitmap, positionFirst - pointRadius, 0, null);
                canvas.drawBitmap(pointBitmap, viewWidth - pointRadius + positionSecond, 0, null);

            } else {
                fillPaint.setStyle(Paint.Style.FILL);
                setPointColor(draggingFirst);
                canvas.drawCircle(positionFirst - pointRadius, pointRadius, pointRadius, fillPaint);
                setPointColor(draggingSecond);
                canvas.drawCircle(viewWidth - pointRadius + positionSecond, pointRadius, pointRadius, fillPaint);
            }
        } else {
            float positionFirst = firstPosition;
            float positionSecond = secondPosition;

            // Vertical highlight spans the horizontal track extent between the two lines.
            if (draggingFirst || draggingSecond) {
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(highlightColor);
                float rx1 = (viewWidth - width) / 2;
                float rx2 = rx1 + width;
                float ry2 = viewHeight + positionSecond;
                float k1 = Math.min(positionFirst, ry2);
                float k2 = Math.max(positionFirst, ry2);
                canvas.drawRect(rx1, k1, rx2, k2, fillPaint);

                float textSize = spToPx(14);
                // The label is drawn only when the gap exceeds one text height, centred
                // horizontally, with the baseline at the midpoint plus textSize / 4.
                if (Math.abs(positionFirst - (viewHeight + positionSecond)) > textSize) {
                    if (firstLabel == null) {
                        firstLabel = getResources().getString(R.string.bx);
                    }
                    if (labelPaint == null) {
                        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        labelPaint.setColor(Color.WHITE);
                        labelPaint.setTextSize(textSize);
                        labelPaint.setAlpha(217);
                    }

                    float textWidth = labelPaint.measureText(firstLabel);
                    rx1 = (viewWidth - textWidth) / 2;
                    ry2 = (viewHeight + positionFirst + positionSecond) / 2 + textSize / 4;
                    canvas.drawText(firstLabel, rx1, ry2, labelPaint);
                }
            }

            canvas.drawLine(0, positionFirst, viewWidth, positionFirst, strokePaint);
            canvas.drawLine(0, viewHeight + positionSecond, viewWidth, viewHeight + positionSecond, strokePaint);
            if (pointBitmap != null) {
                // Handle images and circles sit against the right edge, centred vertically on each
                // line.
                canvas.drawBitmap(pointBitmap, viewWidth - pointSize, positionFirst - pointRadius, null);
                canvas.drawBitmap(pointBitmap, viewWidth - pointSize, viewHeight - pointRadius + positionSecond, null);
            } else {
                fillPaint.setStyle(Paint.Style.FILL);

                setPointColor(draggingFirst);
                canvas.drawCircle(viewWidth - pointRadius, positionFirst, pointRadius, fillPaint);
                setPointColor(draggingSecond);
                canvas.drawCircle(viewWidth - pointRadius, viewHeight + positionSecond, pointRadius, fillPaint);
            }
        }
    }

    /**
     * Fills the handle being dragged with one fixed color and idle handles with another, parsing
     * the string on each call.
     */
    private void setPointColor(boolean highlight) {
        if (highlight) {
            fillPaint.setColor(Color.parseColor("#0000ff"));
        } else {
            fillPaint.setColor(Color.parseColor("#333333"));
        }
    }

    private float dpToPx(final float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Unlike dp, the result also follows the user's font scale setting.
     */
    private float spToPx(final float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }


    /**
     * Renders the drawable scaled into a new bitmap; drawables reporting -1 (PixelFormat.OPAQUE)
     * get RGB_565 without alpha, others ARGB_8888. Bitmap.createBitmap rejects a width or height
     * of 0, so the size must be positive.
     */
    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Holds a single listener; a new call replaces the old one and null stops notifications.
     */
    public void setListener(OnHandleMoveListener listener) {
        this.listener = listener;
    }

    /**
     * Called from onTouch after each move event of an active drag, not on press or release.
     */
    public interface OnHandleMoveListener {
        void onHandleMoved();
    }
}
