/*
 * Base for a movable sticker whose placement on screen is held in matrix and whose content
 * subclasses supply through drawContent, getWidth and getHeight. draw either paints that content
 * straight onto the canvas or, once a painted path exists, composes the content, the committed
 * paths up to historyIndex and the live path into an offscreen cachedBitmap and then draws that
 * bitmap. setPaintPath updates the live stroke, onSmearEnd commits it through pushPath into the
 * history list, and canUndo, canRedo and clearHistory read or reset the index into that list. The
 * remaining methods map corners, centre, scale and rotation through matrix and test whether a
 * screen point falls on the sticker.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.xiaopo.flying.sticker.PaintConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class Sticker {

    // This matrix is used to move, rotate and zoom the sticker
    public final Matrix matrix = new Matrix();
    /**
     * Scratch buffer reused by getMatrixValue, so reading one entry allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Scratch arrays for contains: eight x,y pairs for the mapped corners and midpoints, and one
     * pair for the tested point.
     */
    private final float[] mappedPoints = new float[2 * 8];
    private final float[] mappedPoint = new float[2];
    private final float[] tmpCorners = new float[16];
    private final float[] tmpPoints = new float[16];
    private final RectF bounds = new RectF();
    /**
     * 自旋转角度
     */
    private float rotation;
    /**
     * Reused by getRotationAngle for the local corner points and their mapped positions.
     */
    float[] cornerPoints = new float[16];
    float[] cornerSource = new float[16];
    Matrix rotationMatrix = new Matrix();
    public boolean editable;
    public boolean dirty;
    public int layerIndex;
    /**
     * The live stroke, already mapped through transform; while it is non-null, draw composes the
     * layer through cachedBitmap.
     */
    public Path path;
    public float scale = 1;

    public boolean flippedHorizontally;

    public boolean flippedVertically;

    /**
     * pushPath seeds entry 0 with an empty path, so undo stops there.
     */
    public List<PathHolder> history;

    public float baseSize;

    public Object tag;

    public Rect clipRect;

    public boolean drawn;

    public Bitmap sourceBitmap;
    /**
     * Offscreen bitmap the layer is composed into; it is created on first use at getWidth() by
     * getHeight() and then reused.
     */
    public Bitmap cachedBitmap;
    private Canvas bitmapCanvas;
    /**
     * Index of the last history entry to draw: -1 with no history, and 0 when only the seeded
     * empty entry exists.
     */
    public int historyIndex = -1;
    /**
     * Maps incoming path and touch coordinates into cachedBitmap coordinates; setPaintPath,
     * pushPath and mapTouchPoint apply it.
     */
    public Matrix transform = new Matrix();

    private boolean showTouchPoint;

    private float[] touchPoint = new float[2];
    /**
     * Display density, used to size the touch-point ring in dp.
     */
    private float density;
    private Paint touchPointPaint;
    public boolean matrixDirty;

    public OnStateChangedListener historyListener;
    protected PaintConfig paintConfig;
    /**
     * Number of history entries as of the last pushPath or clearHistory; canRedo compares
     * historyIndex against it.
     */
    private int historySize = 0;
    public boolean hidden;
    private Paint clearPaint;
    private Paint layerPaint;
    private Paint bitmapPaint;

    public int heightPx;

    /**
     * Smear (erase) state: smearing while a stroke is drawn; onSmearEnd commits the stroke.
     */
    public boolean smearing;
    public boolean smearDirty;
    public Bitmap smearBitmap;
    public Bitmap savedSmearBitmap;
    /**
     * Untransformed copy of the live stroke. onSmearEnd commits this copy because pushPath applies
     * transform itself, and committing path would transform it twice.
     */
    private Path rawPath;

    public abstract Sticker self();

    public final Sticker setMatrix(final Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    /**
     * With save false, the caller's canvas gets no save, clip, matrix concat or restore from here,
     * except the one-shot extra scale below, which the layer renderers set matrixDirty for.
     */
    public final void draw(final Canvas canvas, boolean save) {
        if (clearPaint == null) {
            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLEAR wipes the offscreen bitmap to transparent before each composition.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        Matrix drawMatrix = matrix;
        if (save) {
            canvas.save();

            // Of all stickers, only text stickers are clipped to clipRect.
            if (clipRect != null && (this instanceof TextSticker || this instanceof TextSticker2)) {
                canvas.clipRect(clipRect);
            }

            canvas.concat(drawMatrix);
        }

        if (matrixDirty) {
            matrixDirty = false;
            Matrix scaleMatrix = new Matrix();
            // Example: a matrix scale of 2 and a scale field of 1.5 scale the canvas by 3 for this
            // one draw.
            float scale = getScale();
            scaleMatrix.postScale(scale, scale);
            scaleMatrix.postScale(this.scale, this.scale);
            canvas.concat(scaleMatrix);
        }

        if (path != null) {
            if (cachedBitmap == null) {
                cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight() , Bitmap.Config.ARGB_8888);
            }
            if (bitmapCanvas == null) {
                bitmapCanvas = new Canvas(cachedBitmap);
            }

            // Cleared on every draw, so the layer is rebuilt from the content and the history
            // rather than painted over the previous frame.
            bitmapCanvas.drawPaint(clearPaint);

            if (layerPaint == null) {
                layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

            // A saved draw of a non-editable sticker renders the layer fully transparent and marks
            // it not drawn. Otherwise drawable stickers use full opacity and all others use the
            // configured alpha.
            if (save && !editable) {
                layerPaint.setAlpha(0);
                drawn = false;
            } else {
                if (this instanceof DrawableSticker) {
                    layerPaint.setAlpha(255);
                } else {

                    layerPaint.setAlpha(this.paintConfig.getAlpha());
                }
                drawn = true;
            }

            // When sourceBitmap is set, it takes the place of drawContent as the base of the
            // layer.
            if (this.sourceBitmap != null) {
                bitmapCanvas.drawBitmap(this.sourceBitmap, 0, 0, layerPaint);
            } else {
                this.drawContent(bitmapCanvas, save);
            }

            // Replays the committed strokes from the seeded empty entry up to historyIndex, so
            // undone entries past it are skipped; the guard stops the loop when historyIndex lies
            // beyond the list.
            for (int i = 0; i <= historyIndex; i++) {
                if (historyIndex >= this.history.size()) {
                    break;
                }

                PathHolder path = this.history.get(i);

                if (path != null && path.path != null) {
                    bitmapCanvas.drawPath(path.path, bitmapPaint);
                }
            }
            // The live stroke is drawn last, above the committed ones, with the same paint.
            bitmapCanvas.drawPath(path, bitmapPaint);
            if (!hidden) {
                canvas.drawBitmap(cachedBitmap, 0, 0, layerPaint);

                // Marks the last mapped touch point with a white ring of 9 dp radius and 2 dp
                // width, over a translucent white disc of 8 dp radius.
                if (showTouchPoint) {
                    if (touchPointPaint == null)
                        touchPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                    touchPointPaint.setColor(Color.WHITE);
                    touchPointPaint.setStyle(Paint.Style.STROKE);
                    touchPointPaint.setStrokeWidth(2 * density);

                    canvas.drawCircle(touchPoint[0], touchPoint[1], 9 * density, touchPointPaint);

                    touchPointPaint.setColor(0x44FFFFFF);
                    touchPointPaint.setStyle(Paint.Style.FILL);

                    canvas.drawCircle(touchPoint[0], touchPoint[1], 8 * density, touchPointPaint);
                }
            }
        } else {
            // With no painted path, the content goes straight to the canvas, and a hidden sticker
            // draws nothing at all.
            if (!hidden) {
                this.drawContent(canvas, save);
            }
        }
        if (save) {
            canvas.restore();
        }
    }

    public abstract void drawContent(final Canvas canvas, boolean paintInvisible);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Fills the four corners and the four edge midpoints, taking the flips into account.
     *
     * @param points
     */
    public final void getCornerPoints(float[] points) {
        // Unflipped output order: top-left, top-right, bottom-left, bottom-right, then the
        // midpoints of the top, right, bottom and left edges. Each flip mirrors these points
        // across the sticker. Midpoints use integer halving, so a width of 101 gives 50.
        if (flippedHorizontally) {
            if (flippedVertically) {
                points[0] = getWidth();
                points[1] = getHeight();
                points[2] = 0;
                points[3] = getHeight();
                points[4] = getWidth();
                points[5] = 0;
                points[6] = 0;
                points[7] = 0;
                points[8] = getWidth() / 2;
                points[9] = getHeight();
                points[10] = 0;
                points[11] = getHeight() / 2;
                points[12] = getWidth() / 2;
                points[13] = 0;
                points[14] = getWidth();
                points[15] = getHeight() / 2;
            } else {
                points[0] = getWidth();
                points[1] = 0;
                points[2] = 0;
                points[3] = 0;
                points[4] = getWidth();
                points[5] = getHeight();
                points[6] = 0;
                points[7] = getHeight();
                points[8] = getWidth() / 2;
                points[9] = 0;
                points[10] = 0;
                points[11] = getHeight() / 2;
                points[12] = getWidth() / 2;
                points[13] = getHeight();
                points[14] = getWidth();
                points[15] = getHeight() / 2;
            }

        } else {
            if (flippedVertically) {
                points[0] = 0;
                points[1] = getHeight();
                points[2] = getWidth();
                points[3] = getHeight();
                points[4] = 0;
                points[5] = 0;
                points[6] = getWidth();
                points[7] = 0;
                points[8] = getWidth() / 2;
                points[9] = getHeight();
                points[10] = getWidth();
                points[11] = getHeight() / 2;
                points[12] = getWidth() / 2;
                points[13] = 0;
                points[14] = 0;
                points[15] = getHeight() / 2;
            } else {
                points[0] = 0;
                points[1] = 0;
                points[2] = getWidth();
                points[3] = 0;
                points[4] = 0;
                points[5] = getHeight();
                points[6] = getWidth();
                points[7] = getHeight();
                points[8] = getWidth() / 2;
                points[9] = 0;
                points[10] = getWidth();
                points[11] = getHeight() / 2;
                points[12] = getWidth() / 2;
                points[13] = getHeight();
                points[14] = 0;
                points[15] = getHeight() / 2;
            }
        }
    }


    public final void mapPoints(final float[] dst, final float[] src) {
        matrix.mapPoints(dst, src);
    }

    public final void getCenter(PointF point) {
        point.set(1f * getWidth() / 2F, 1f * getHeight() / 2F);
    }

    /**
     * Returns the centre of the local bounds, mapped through matrix into screen coordinates.
     */
    public final PointF getCenterPoint() {
        PointF point = new PointF();
        getCenter(point);
        mapCenter(point, new float[2], new float[2]);
        return point;
    }

    /**
     * Overwrites center with the local centre before mapping, so its incoming value is ignored;
     * dst and src are scratch pairs supplied by the caller.
     */
    public final void mapCenter(PointF center, float[] dst, float[] src) {
        getCenter(center);
        src[0] = center.x;
        src[1] = center.y;

        mapPoints(dst, src);
        center.set(dst[0], dst[1]);
    }

    private void computeBounds(final RectF rectF, boolean flipped) {
        float[] point0 = new float[2];
        float[] point1 = new float[2];
        float[] point2 = new float[2];
        float[] point3 = new float[2];

        // Not the diagonal: unflipped gives the right edge (scaled height), flipped the top edge
        // (scaled width). The layer code uses the two as the sticker's on-screen height and width.
        point0[0] = flipped ? 0 : getWidth();
        point0[1] = 0;
        point3[0] = getWidth();
        point3[1] = flipped ? 0 : getHeight();

        mapPoints(point1, point0);
        mapPoints(point2, point3);

        rectF.set(point1[0], point1[1], point2[0], point2[1]);
    }

    public final float getScale() {
        return getMatrixScale(matrix);
    }

    /**
     * Length between the two points computeBounds maps: for a 100 by 50 sticker scaled by 2 this
     * is 100, while getDiagonalLengthFlipped gives 200.
     */
    public final float getDiagonalLength() {
        RectF rectF = new RectF();
        computeBounds(rectF, false);

        final double a = Math.pow(rectF.right - rectF.left, 2);
        final double b = Math.pow(rectF.bottom - rectF.top, 2);

        return (float) Math.sqrt(a + b);
    }

    public final float getDiagonalLengthFlipped() {
        RectF rectF = new RectF();
        computeBounds(rectF, true);

        final double a = Math.pow(rectF.right - rectF.left, 2);
        final double b = Math.pow(rectF.bottom - rectF.top, 2);

        return (float) Math.sqrt(a + b);
    }

    /**
     * Length of the mapped x axis, which rotation leaves unchanged: a scale of 2 rotated by 90
     * degrees has MSCALE_X 0 and MSKEW_Y 2, and gives 2.
     */
    public final float getMatrixScale(Matrix matrix) {
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2)
                + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    public final float getRotation() {
        // Caches the last computed angle in the rotation field.
        rotation = getRotationDegrees(matrix);
        return rotation;
    }

    /**
     * For a rotation by t at scale s, the matrix holds MSCALE_X = s cos t and MSKEW_X = -s sin t,
     * so the negated atan2 returns t in degrees, between -180 and 180.
     */
    private float getRotationDegrees(final Matrix matrix) {
        return (float) Math.toDegrees(
                -Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix, Matrix.MSCALE_X)));
    }

    private float getMatrixValue(final Matrix matrix, final int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Undoes the rotation of both the mapped corners and the point about the origin, so the test
     * runs against axis-aligned bounds that RectMapper.trapToRect builds from the eight points.
     */
    public final boolean contains(float[] point) {
        Matrix tempMatrix = new Matrix();
        tempMatrix.setRotate(-getRotation());
        getCornerPoints(tmpCorners);
        mapPoints(tmpPoints, tmpCorners);
        tempMatrix.mapPoints(mappedPoints, tmpPoints);
        tempMatrix.mapPoints(mappedPoint, point);
        RectMapper.trapToRect(this.bounds, mappedPoints);
        return bounds.contains(mappedPoint[0], mappedPoint[1]);
    }

    public final PaintConfig getPaintConfig() {
        return paintConfig;
    }

    public final void setPaintConfig(PaintConfig paintConfig) {
        this.paintConfig = paintConfig;
    }

    /**
     * Replaces the live stroke and its paint and hides the touch-point marker. The stroke is
     * copied and mapped through transform, and an untransformed copy is kept for onSmearEnd.
     */
    public final void setPaintPath(Paint paint, Path path) {
        showTouchPoint = false;

        dirty = true;

        this.bitmapPaint = paint;
        if (this.path == null) {
            this.path = new Path();
        }
        this.path.set(path);
        this.path.transform(transform);
        if (rawPath == null) {
            rawPath = new Path();
        }
        rawPath.set(path);
    }

    /**
     * Commits the stroke set by setPaintPath into the history and clears the live path.
     */
    public final void onSmearEnd() {
        // Empty strokes are not committed, so a touch with no drawn path leaves the history
        // unchanged.
        if (rawPath != null && !rawPath.isEmpty()) {
            pushPath(new Path(rawPath));
            rawPath.reset();
            smearDirty = true;
        }
        if (path != null) {
            path.reset();
        }
        // smearBitmap refers to the same bitmap object as cachedBitmap, not to a copy.
        smearBitmap = cachedBitmap;
    }

    /**
     * Mutates the given path by mapping it through transform before storing it.
     */
    public final void pushPath(Path pathHolder) {
        // The first push, or the first one after clearHistory, seeds an empty entry at index 0, so
        // canUndo stays false until a real stroke exists.
        if (history == null || history.size() == 0) {
            history = new ArrayList<>();
            PathHolder emptyHolder = new PathHolder();
            emptyHolder.path = new Path();
            history.add(emptyHolder);
            historySize = 1;
            historyIndex = 0;
        }

        // Drops redo entries above historyIndex before appending: with 4 entries and historyIndex
        // 1, entries 3 and 2 are removed, the new entry lands at 2 and historyIndex becomes 2.
        for (int i = historySize - 1; i > historyIndex; i--) {
            if (i >= 0 && i < history.size()) {
                history.remove(i);
            }
        }

        pathHolder.transform(transform);

        PathHolder holder = new PathHolder();
        holder.path = pathHolder;
        history.add(holder);
        historySize = history.size();
        historyIndex = historySize - 1;

        if (historyListener != null) {
            // The listener receives the new undo and redo availability after each push.
            historyListener.onStateChanged(canUndo(), canRedo());
        }
    }

    public final boolean canUndo() {
        return historyIndex > 0;
    }

    public final boolean canRedo() {
        return historyIndex < historySize - 1;
    }

    /**
     * Leaves the history unseeded; the next pushPath seeds it again.
     */
    public final void clearHistory() {
        if (history != null) {
            history.clear();
        }

        historySize = 0;
        historyIndex = -1;
        if (historyListener != null) {
            historyListener.onStateChanged(canUndo(), canRedo());
        }
        if (path != null) {
            path.reset();
        }
    }

    /**
     * 0 fits the width to baseSize, 1 fits the height, and any other value fits the shorter side:
     * baseSize 300 on a 600 by 200 sticker gives 1.5. Because baseSize is a float, a zero side
     * gives infinity instead of throwing.
     */
    public final float getFitScale(int fitType) {
        switch (fitType) {
            case 0:
                return baseSize / getWidth();
            case 1:
                return baseSize / getHeight();
            default:
                if (getWidth() > getHeight()) {
                    return baseSize / getHeight();
                } else {
                    return baseSize / getWidth();
                }
        }
    }

    public final float getRotationAngle() {
        // Takes the direction of the mapped edge from the third to the fourth corner point: 0
        // degrees for an unrotated sticker, or 180 when it is flipped horizontally, because those
        // corners swap sides.
        getCornerPoints(cornerSource);
        mapPoints(cornerPoints, cornerSource);
        float dx = cornerPoints[3 * 2] - cornerPoints[2 * 2];
        float dy = cornerPoints[3 * 2 + 1] - cornerPoints[2 * 2 + 1];

        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));

        // Reading the angle back through getRotationDegrees gives it the same convention as
        // getRotation.
        rotationMatrix.reset();
        rotationMatrix.postRotate(angle);
        return getRotationDegrees(rotationMatrix);
    }

    /**
     * Stores the point mapped through transform, for the touch-point ring that draw paints.
     */
    public final void mapTouchPoint(float x, float y) {
        touchPoint[0] = x;
        touchPoint[1] = y;

        transform.mapPoints(touchPoint);
    }

    public abstract Drawable getDrawable2();

    public Sticker(Context context) {
        // Density is read once, here, for the dp-based sizes used in draw.
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
