/*
 * Lets the user trace a single stroke over a picture, shows it with a touch marker, and keeps a
 * list of committed strokes in mask space with undo and redo. startDraw and setDrawing grow
 * currentPath in view coordinates. onDraw paints that stroke, records the same content into the
 * Picture from setPicture (or the one made in the constructor), and reports a cursor-sized square
 * around the touch point through RegionListener. applyTransAndScalePath maps a copy of the stroke
 * into mask coordinates and commits it, and redrawHistory renders all committed strokes as blurred
 * white lines into cacheBitmap.
 */
package com.belribex.magical.edit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belribex.artists.R;
import com.belribex.magical.edit.entity.AdvancedPath;

import java.util.ArrayList;
import java.util.List;

public class DrawPathView extends View {

    /**
     * Set by startDraw; onDraw reports onPathReady only while this and hasPath are both true.
     */
    public boolean pressed;

    /**
     * Mutable ARGB_8888 mask that maskCanvas draws into; null until setMaskBitmap or initMask
     * runs, and redrawHistory does nothing while it is null.
     */
    public Bitmap maskBitmap;
    /**
     * Clip for the live stroke and the span the cursor square is kept within; onDraw treats it as
     * centred in the view and uses only its width and height for the cursor limits.
     */
    public RectF pathBounds;
    public Canvas maskCanvas;
    /**
     * Fit-to-picture scaled copy of the bitmap last given to setMaskBitmap, kept apart from the
     * mask that is drawn on.
     */
    public Bitmap scaledBitmap;
    /**
     * Last point from startDraw or setDrawing, in view coordinates; it centres the marker and the
     * cursor square.
     */
    public PointF touchPoint;

    private float viewWidth;
    private float viewHeight;
    private Picture picture;
    /**
     * Picture size in pixels, treated as centred in the view by onDraw; it sizes the Picture
     * recording and the mask, so it must be set before setMaskBitmap or initMask.
     */
    public float pictureWidth;
    public float pictureHeight;

    /**
     * Rendered committed strokes; only redrawHistory rebuilds it, and it is set to null whenever
     * the mask is replaced.
     */
    public Bitmap cacheBitmap;
    public boolean hasPath;
    private int fillColor;
    private boolean active;
    private int pathColor;

    private RegionListener regionListener;
    /**
     * Committed strokes in mask coordinates, oldest first; undo removes from the tail.
     */
    public List<AdvancedPath> pathHistory;
    /**
     * Empty until the first undo after a commit, then a full snapshot of pathHistory from before
     * that undo; redo restores entries from it by index, and any new commit clears it.
     */
    public List<AdvancedPath> redoHistory;
    /**
     * Live stroke in view coordinates; there is one at a time because startDraw resets it.
     */
    public AdvancedPath currentPath;
    public PathListListener pathListListener;
    public DrawListener drawListener;

    private Paint paint;
    private RectF cursorRect;
    private int ringColor;
    private int ringWidth;
    private float cursorSize;
    private int pointRadius;
    private int pathStrokeWidth;

    public Paint borderPaint;

    public DrawPathView(Context context) {
        this(context, null);
    }

    public DrawPathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        hasPath = false;
        active = false;
        pathBounds = new RectF();
        cursorRect = new RectF();

        viewWidth = 1;
        viewHeight = 1;
        pictureWidth = 1;
        pictureHeight = 1;

        if (attrs != null) {
            // Attributes are read by styleable index; with no AttributeSet every colour and size
            // here stays 0, so the stroke width is 0.
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DrawPathView, 0, 0);
            fillColor = typedArray.getColor(2, 0xffffffff);
            ringColor = typedArray.getColor(4, 0xffffffff);
            pathColor = typedArray.getColor(0, 0xff0000ff);
            pointRadius = typedArray.getDimensionPixelSize(3, 16);
            ringWidth = typedArray.getDimensionPixelSize(5, 16);
            pathStrokeWidth = typedArray.getDimensionPixelSize(1, 16);
            cursorSize = typedArray.getDimensionPixelSize(6, 80);
            typedArray.recycle();
        }

        touchPoint = new PointF();
        pathHistory = new ArrayList<>();
        redoHistory = new ArrayList<>();

        currentPath = new AdvancedPath();

        currentPath.setScaleX(1);
        currentPath.setScaleY(1);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        picture = new Picture();

        // Blurred white stroke that redrawHistory uses to render committed strokes.
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xffffffff);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(pathStrokeWidth);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);

        // A 6dp blur radius converted to pixels for this display gives committed strokes a soft
        // edge.
        float hlRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        borderPaint.setMaskFilter(new BlurMaskFilter(hlRadius, BlurMaskFilter.Blur.NORMAL));
    }

    public void setDrawCallback(RegionListener regionListener) {
        this.regionListener = regionListener;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public void setMaskBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Fits the bitmap inside the picture while keeping its aspect ratio: a 2000x1000 bitmap in
        // a 1000x800 picture gives scale min(0.5, 0.8) = 0.5, so the result is 1000x500.
        float scale = Math.min(pictureWidth / w, pictureHeight / h);

        int scaleW = (int) (w * scale);
        int scaleH = (int) (h * scale);

        scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaleW, scaleH, false);
        // A Canvas needs a mutable bitmap, so the mask is a mutable ARGB_8888 copy of the scaled
        // one.
        maskBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);

        maskCanvas = new Canvas(maskBitmap);

        // Old strokes belong to the old mask's coordinates, so the cache and both histories are
        // dropped.
        cacheBitmap = null;

        pathHistory.clear();
        redoHistory.clear();

        currentPath.reset();
    }

    /**
     * A black mask of the picture size, with no strokes and no history.
     */
    public final void initMask() {
        maskBitmap = Bitmap.createBitmap((int) pictureWidth, (int) pictureHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(Color.BLACK);
        cacheBitmap = null;
        pathHistory.clear();
        redoHistory.clear();
        currentPath.reset();
    }

    /**
     * Starts a stroke at the view point.
     */
    public final void startDraw(float x, float y) {
        // Reset first so a new touch never continues the previous stroke.
        currentPath.reset();
        currentPath.moveTo(x, y);
        touchPoint.set(x, y);
        hasPath = true;
        pressed = true;
        if (drawListener != null) {
            drawListener.onPointDown(x, y);
        }
        invalidate();
    }

    /**
     * Extends the stroke to the view point.
     */
    public final void setDrawing(float x, float y) {
        currentPath.lineTo(x, y);
        touchPoint.set(x, y);
        if (drawListener != null) {
            drawListener.onPointMove(x, y);
        }
        invalidate();
    }

    /**
     * Commits the current stroke into mask space (translated by tx/ty, then scaled by sx/sy),
     * starts a new redo line and redraws the stroke cache.
     */
    public final void applyTransAndScalePath(float sx, float sy, float tx, float ty) {
        try {
            // Works on a clone so currentPath stays in view coordinates for onDraw. The matrix
            // translates first and then scales, so x maps to (x + tx) * sx: x = 150 with tx = -100
            // and sx = 2 gives 100.
            AdvancedPath path = (AdvancedPath) currentPath.clone();
            Matrix matrix = new Matrix();
            matrix.setTranslate(tx, ty);
            matrix.postScale(sx, sy);
            path.transform(matrix);
            // Stored so redrawHistory can widen the stroke to match: a base width of 16 with sx =
            // 2 is drawn 32 wide.
            path.setScaleX(sx);
            path.setScaleY(sy);
            pathHistory.add(path);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // A new commit ends the old redo line.
        redoHistory.clear();
        redrawHistory();
        if (pathListListener != null) {
            pathListListener.onUndoAvailableChanged(true);
            pathListListener.onRedoAvailableChanged(false);
        }
    }

    /**
     * Redraws every committed stroke into the cache bitmap, each at the width it was drawn with.
     */
    public final void redrawHistory() {
        if (maskBitmap == null) {
            return;
        }
        // A fresh transparent bitmap on each call, so strokes removed by undo disappear once this
        // runs again.
        cacheBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);
        for (AdvancedPath path : pathHistory) {
            borderPaint.setStrokeWidth(pathStrokeWidth * path.getScaleX());
            canvas.drawPath(path, borderPaint);
        }
        // borderPaint is shared, so its base width is restored after the per-stroke widths.
        borderPaint.setStrokeWidth(pathStrokeWidth);
    }

    /**
     * 清空路径
     */
    public final void clearPath() {
        hasPath = false;

        currentPath.reset();
        if (drawListener != null) {
            drawListener.onPathCleared();
        }

        invalidate();
    }

    public final void setPathBounds(float x, float y, float width, float height) {
        pathBounds.set(x, y, x + width, y + height);
    }

    /**
     * 撤销操作
     */
    public final boolean undo() {
        // Returns true when a stroke was removed. It does not rebuild cacheBitmap or invalidate;
        // redrawHistory does the rebuild.
        boolean flag = false;

        if (pathHistory != null && pathHistory.size() > 0) {
            if (redoHistory == null) {
                redoHistory = new ArrayList<>();
            }

            // First undo after a commit: snapshot every committed stroke so that redo can restore
            // them by index.
            if (redoHistory.isEmpty()) {
                for (AdvancedPath advancedPath : pathHistory) {
                    try {
                        redoHistory.add((AdvancedPath) advancedPath.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Example: with 3 strokes the snapshot holds 3, and after this undo pathHistory holds
            // 2, so redo is reported available (3 > 2) and undo is as well (2 > 0).
            int redoSize = redoHistory.size();

            if (redoSize - pathHistory.size() < Integer.MAX_VALUE) {
                pathHistory.remove(pathHistory.size() - 1);
                flag = true;
            }

            if (pathListListener != null) {
                int pathSize = pathHistory.size();
                if (redoSize > pathSize) {
                    pathListListener.onRedoAvailableChanged(true);
                } else {
                    pathListListener.onRedoAvailableChanged(false);
                }

                if (redoSize - pathSize < Integer.MAX_VALUE && pathSize > 0) {
                    pathListListener.onUndoAvailableChanged(true);
                } else {
                    pathListListener.onUndoAvailableChanged(false);
                }
            }
        }
        return flag;
    }

    /**
     * 重复上一步操作
     */
    public final boolean redo() {
        boolean flag = false;
        if (redoHistory != null && pathHistory != null) {
            int redoSize = redoHistory.size();
            int pathSize = pathHistory.size();
            // Restores the snapshot entry at index pathHistory.size(), which is the most recently
            // undone one. With 3 in the snapshot and 2 committed it re-adds entry 2, and redo then
            // becomes unavailable because 3 > 3 is false. Like undo, it leaves cacheBitmap to
            // redrawHistory.
            if (redoSize > pathSize) {
                try {
                    AdvancedPath advancedPath = (AdvancedPath) redoHistory.get(pathSize).clone();
                    pathHistory.add(advancedPath);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                flag = true;
            }

            if (pathListListener != null) {
                int ps = pathHistory.size();
                if (redoSize > ps) {
                    pathListListener.onRedoAvailableChanged(true);
                } else {
                    pathListListener.onRedoAvailableChanged(false);
                }

                if (redoSize - ps < Integer.MAX_VALUE && ps > 0) {
                    pathListListener.onUndoAvailableChanged(true);
                } else {
                    pathListListener.onUndoAvailableChanged(false);
                }
            }
        }
        return flag;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The listener hears onPathReady or onPathCleared on every frame, not only when the state
        // changes.
        if (drawListener != null) {
            if (pressed && hasPath) {
                drawListener.onPathReady();
            } else {
                drawListener.onPathCleared();
            }
        }

        Canvas pictureCanvas = null;
        // beginRecording starts a new recording each frame, so the Picture holds only the current
        // stroke and marker.
        if (picture != null) {
            pictureCanvas = picture.beginRecording((int) pictureWidth, (int) pictureHeight);
        }

        if (!currentPath.isEmpty() && hasPath) {
            int saveCount = canvas.save();

            // Only the on-screen drawing is clipped; the Picture recording gets the same content
            // unclipped.
            canvas.clipRect(pathBounds);

            drawPathStroke(canvas);
            drawPathStroke(pictureCanvas);
            drawTouchCircle(canvas);
            drawTouchCircle(pictureCanvas);
            drawTouchOutline(canvas);
            drawTouchOutline(pictureCanvas);

            canvas.restoreToCount(saveCount);

            // dX and dY are the margins of pathBounds centred in the view; the cursor square's
            // top-left is clamped to stay inside those bounds and inside the view.
            float dX = (viewWidth - pathBounds.width()) / 2;
            float dY = (viewHeight - pathBounds.height()) / 2;

            float highX = pathBounds.width() - cursorSize + dX;
            float lowX = clamp(dX, 0, viewWidth - cursorSize);
            highX = clamp(highX, 0, viewWidth - cursorSize);

            float highY = pathBounds.height() - cursorSize + dY;
            float lowY = clamp(dY, 0, viewHeight - cursorSize);
            highY = clamp(highY, 0, viewHeight - cursorSize);

            // Example: a view 1000 wide, bounds 800 wide and cursor 80 give dX = 100, lowX = 100
            // and highX = 820, so a touch at x = 50 gives clamp(10, 100, 820) = 100.
            float cursorX = clamp(touchPoint.x - cursorSize * 0.5f, lowX, highX);
            float cursorY = clamp(touchPoint.y - cursorSize * 0.5f, lowY, highY);

            cursorRect.set(
                    cursorX,
                    cursorY,
                    cursorX + cursorSize,
                    cursorY + cursorSize
            );

            // Converts from view to picture coordinates, with the picture centred: a view 1000
            // wide and a picture 800 wide give cx = 100, so cursorX 100 becomes 0.
            float cx = (viewWidth - pictureWidth) / 2;
            float cy = (viewHeight - pictureHeight) / 2;

            float cursorLeft = cursorX - cx;
            float cursorTop = cursorY - cy;
            float cursorRight = cursorLeft + cursorSize;
            float cursorBottom = cursorTop + cursorSize;

            if (picture != null) {
                picture.endRecording();
            }

            if (regionListener != null) {
                regionListener.onRegionChanged(cursorLeft, cursorTop, cursorRight, cursorBottom);
            }
        } else {
            // Ends a recording with no visible content, so the Picture drops the previous stroke,
            // and reports an all-zero region.
            if (pictureCanvas != null) {
                pictureCanvas.drawColor(Color.TRANSPARENT);
                picture.endRecording();
            }
            if (regionListener != null) {
                regionListener.onRegionChanged(0, 0, 0, 0);
            }
        }
    }

    /**
     * The three helpers share paint, so each one sets every attribute it uses; a null canvas (no
     * Picture) is skipped.
     */
    private void drawPathStroke(Canvas canvas) {
        if (canvas != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pathStrokeWidth);
            paint.setColor(pathColor);
            canvas.drawPath(currentPath, paint);
        }
    }

    private void drawTouchCircle(Canvas canvas) {
        if (canvas != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawCircle(touchPoint.x, touchPoint.y, pointRadius, paint);
        }
    }

    /**
     * Drawn after the fill at the same radius, so the inner half of the ring covers the edge of
     * the fill.
     */
    private void drawTouchOutline(Canvas canvas) {
        if (canvas != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth);
            paint.setColor(ringColor);
            canvas.drawCircle(touchPoint.x, touchPoint.y, pointRadius, paint);
        }
    }

    /**
     * When min exceeds max, max wins.
     */
    private static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    public void setDrawCallback(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setPathListChangeListener(PathListListener pathListListener) {
        this.pathListListener = pathListListener;
    }

    /**
     * Receives the cursor square in picture coordinates after each frame with a stroke, or all
     * zeros otherwise.
     */
    public interface RegionListener {
        void onRegionChanged(float left, float top, float right, float bottom);
    }

    /**
     * Told after commits and after undo or redo steps whether undo and redo are possible.
     */
    public interface PathListListener {
        void onUndoAvailableChanged(boolean available);

        void onRedoAvailableChanged(boolean available);
    }

    /**
     * onPointDown and onPointMove echo startDraw and setDrawing; onPathReady and onPathCleared
     * come from onDraw, and clearPath also sends onPathCleared.
     */
    public interface DrawListener {
        void onPathReady();

        void onPointDown(float x, float y);

        void onPathCleared();

        void onPointMove(float x, float y);
    }
}
