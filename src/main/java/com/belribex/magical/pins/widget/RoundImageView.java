/*
 * Draws an ImageView's content with rounded corners or as a circle, with an optional circular
 * border and an optional rounded outline. The constructor reads styled attributes that pick the
 * mode, the radius, which corners are rounded and the border. onMeasure keeps the measured size,
 * which onDraw uses for the circle radius and the border center. In onDraw the image is painted
 * into an offscreen layer, a DST_OUT fill erases part of it along a path built from the per-corner
 * radius array, and the layer is composited back before the border and outline are drawn.
 */
package com.belribex.magical.pins.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.magical.DensityUtils;
import android.support.v4.content.ContextCompat;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {

    /**
     * In circle mode onDraw overwrites this with half the shorter measured side, so the getter
     * then returns that value.
     */
    private float roundCornerRadius;
    /**
     * Starts at 1 so these sizes are set before the first measure pass; onMeasure replaces them.
     */
    private int measuredWidth = 1;
    private int measuredHeight = 1;
    private boolean circle = false;

    private boolean roundTopLeft = true;
    private boolean roundTopRight = true;
    private boolean roundBottomLeft = true;
    private boolean roundBottomRight = true;
    /**
     * Holds x/y radius pairs in the order top-left, top-right, bottom-right, bottom-left, the
     * layout Path.addRoundRect expects.
     */
    private float[] roundCorners = new float[8];

    private boolean roundRectOnly = false;
    private boolean drawStroke = false;

    private float borderWidth;
    private int borderColor;

    private Paint strokePaint;
    private Path strokePath;
    private RectF rect;
    private Paint clipPaint;
    private Paint layerPaint;
    private Path clipPath;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index into the RoundImageView styleable, so the indices must
        // match the order of its declared attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        circle = a.getBoolean(1, false);

        roundTopLeft = a.getBoolean(5, true);
        roundTopRight = a.getBoolean(6, true);
        roundBottomLeft = a.getBoolean(2, true);
        roundBottomRight = a.getBoolean(3, true);
        roundCornerRadius = a.getDimensionPixelSize(4, 0);

        roundRectOnly = a.getBoolean(0, false);

        borderWidth = a.getDimensionPixelSize(8, 0);
        borderColor = a.getColor(7, 0x00FFFFFF);

        // The TypedArray is recycled only after every attribute has been read; reading from it
        // afterwards is not allowed.
        a.recycle();

        strokePath = new Path();
        rect = new RectF();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A 2dp stroke centered on the 1dp inset used by getStrokeRect stays inside the view
        // bounds.
        strokePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.dp));

        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setColor(Color.WHITE);
        clipPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes destination pixels wherever this paint covers them, which is how the
        // corners are cut away.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        layerPaint.setXfermode(null);
        clipPath = new Path();
    }

    public float getRoundCornerRadius() {
        return roundCornerRadius;
    }

    public void setRoundCornerRadius(float radius) {
        this.roundCornerRadius = radius;
        invalidate();
    }

    /**
     * Reuses one RectF so onDraw does not allocate a new one each time it asks for the bounds.
     */
    private RectF getRect() {
        rect.set(0, 0, getWidth(), getHeight());
        return rect;
    }

    private RectF getStrokeRect() {
        int off = DensityUtils.dpToPx(getContext(), 1);
        return new RectF(off, off, getWidth() - off, getHeight() - off);
    }

    /**
     * Returns the live array, whose values change each time a draw rebuilds it.
     */
    public float[] getRoundCorners() {
        return roundCorners;
    }

    /**
     * Flags are applied to both radii of each corner. For example, radius 20 with only top-left
     * off gives 0,0,20,20,20,20,20,20.
     */
    private void updateRoundCorners() {
        if (roundTopLeft) {
            roundCorners[0] = roundCornerRadius;
            roundCorners[1] = roundCornerRadius;
        } else {
            roundCorners[0] = 0;
            roundCorners[1] = 0;
        }
        if (roundTopRight) {
            roundCorners[2] = roundCornerRadius;
            roundCorners[3] = roundCornerRadius;
        } else {
            roundCorners[2] = 0;
            roundCorners[3] = 0;
        }
        if (roundBottomRight) {
            roundCorners[4] = roundCornerRadius;
            roundCorners[5] = roundCornerRadius;
        } else {
            roundCorners[4] = 0;
            roundCorners[5] = 0;
        }
        if (roundBottomLeft) {
            roundCorners[6] = roundCornerRadius;
            roundCorners[7] = roundCornerRadius;
        } else {
            roundCorners[6] = 0;
            roundCorners[7] = 0;
        }
    }


    public void setDrawStroke(boolean b) {
        drawStroke = b;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the measured sizes. These set the circle radius and the
        // border center.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // When neither circle mode nor a positive radius is set, the plain image is drawn with no
        // layer.
        if (circle || roundCornerRadius > 0) {
            if (circle) {
                // Integer division halves the shorter side. For example, 101×80 gives a radius of
                // 40.
                if (measuredWidth > measuredHeight) {
                    roundCornerRadius = measuredHeight / 2;
                } else {
                    roundCornerRadius = measuredWidth / 2;
                }
            }

            // The offscreen layer confines the DST_OUT erase to the image pixels, so the
            // background under the view is left untouched.
            int saveCount = canvas.saveLayer(getRect(), layerPaint, Canvas.ALL_SAVE_FLAG);

            //绘制图层(src)
            super.onDraw(canvas);

            // The paint is reset on every draw because the border step below changes its style,
            // color and xfermode.
            clipPath.reset();
            clipPaint.setColor(Color.WHITE);
            clipPaint.setStyle(Paint.Style.FILL);
            clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            // In this mode the fill covers the rounded rectangle itself, so the inside is erased
            // and only the corner areas outside it remain.
            if (roundRectOnly) {
                //用DST_OUT擦除圆角矩形区域
                updateRoundCorners();
                clipPath.addRoundRect(getRect(), roundCorners, Path.Direction.CW);
                canvas.drawPath(clipPath, clipPaint);
                canvas.restoreToCount(saveCount);
            } else {
                // With EVEN_ODD, the area inside both the full rectangle and the rounded rectangle
                // cancels out, so only the corner slivers are filled and erased.
                clipPath.setFillType(Path.FillType.EVEN_ODD);

                //设置好范围，不传入半径，就是全畅通的矩形;
                clipPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);

                updateRoundCorners();
                clipPath.addRoundRect(getRect(), roundCorners, Path.Direction.CW);
                canvas.drawPath(clipPath, clipPaint);

                canvas.restoreToCount(saveCount);
            }

            // The border is drawn after the layer is restored, so it paints directly on the canvas
            // and is not erased.
            if (borderWidth > 0) {
                clipPaint.setStyle(Paint.Style.STROKE);

                clipPaint.setStrokeWidth(borderWidth);
                clipPaint.setColor(borderColor);

                //把画笔设置成显示图层
                clipPaint.setXfermode(null);
                // Pulls the stroke inward by half its width so it ends at the radius. For example,
                // radius 50 and width 4 give a circle at 48 that spans 46 to 50.
                float radius = roundCornerRadius - borderWidth / 2;
                canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, radius, clipPaint);
            }
        } else {
            super.onDraw(canvas);
        }

        // The outline uses the same corner radii but is inset by 1dp and is drawn whether or not
        // any corners were cut.
        if (drawStroke) {
            strokePath.reset();
            updateRoundCorners();
            strokePath.addRoundRect(getStrokeRect(), roundCorners, Path.Direction.CW);
            canvas.drawPath(strokePath, strokePaint);
        }
    }

}
