/*
 * Keeps an ordered list of stickers and draws them in list order, so later ones sit on top. It
 * turns touches into selection, drag, two-finger zoom and rotate, corner-handle actions or smear
 * strokes. onTouchEvent routes first by the locked and frozen flags, then to onSmear when smearing
 * is on; otherwise it tracks one gesture from ACTION_DOWN to ACTION_UP using mode, downMatrix,
 * downX/downY and moved. Each drag or zoom step rebuilds the sticker matrix from the snapshot
 * taken when the gesture began, and changes are reported through operationListener. A canvas
 * rectangle, set by size or by ratio and recentred when the view is resized, is shared as every
 * sticker's clip rectangle.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belribex.magical.HandleSticker;
import com.belribex.magical.Sticker;
import com.belribex.magical.StickerAction;
import com.belribex.magical.TextSticker2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers over the canvas: select, move, two-finger zoom/rotate, corner handles and the
 * smear (erase) mode of the current sticker. Selecting a sticker moves it to the top, the same
 * way the layer lists move a layer, so exported stickers pair with their layers.
 */
public class StickerView extends View {

    /**
     * Sticker events.
     */
    public interface OnStickerOperationListener {
        /** added */
        void onStickerAdded(StickerView view, Sticker sticker);

        /** tapped: selected is true for a sticker, false for a tap beside the current one */
        void onStickerClicked(StickerView view, Sticker sticker, boolean selected);

        /** deleted */
        void onStickerDeleted(StickerView view, Sticker sticker);

        /** asks before a handle action; the callback runs the action */
        void onStickerAction(Sticker sticker, StickerAction.StickerActionCallback callback, boolean fromDrag);

        /** gesture end */
        void onStickerTouchFinished(StickerView view, Sticker sticker);

        /** dragging */
        void onStickerDragged(StickerView view, Sticker sticker);

        /** nothing touched */
        void onBlankTouched(StickerView view);

        /** zoom or rotate */
        void onStickerZoomed(StickerView view, Sticker sticker);

        /** flipped */
        void onStickerFlipped(Sticker sticker);

        /** double tap */
        void onStickerDoubleTapped(Sticker sticker);
    }

    /**
     * Bit flag in the position argument of addSticker; without it, or with a null point, the
     * sticker is centred in the view.
     */
    private static final int POSITION_AT_POINT = 32;

    /**
     * Gesture state for the current touch sequence; it goes back to MODE_NONE on every ACTION_UP
     * or ACTION_CANCEL.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_ICON = 3;
    private static final int MODE_SMEAR = 4;

    public OnStickerOperationListener operationListener;
    /** the sticker being smeared */
    public Sticker smearSticker;
    /** the live smear path in view coordinates */
    public Path smearPath = new Path();

    /**
     * List order is z-order: index 0 is drawn first and hit-tested last.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * The handles drawn at the current sticker's corners; setIcons copies them in, so later
     * changes to the caller's list do not reach here.
     */
    private final List<HandleSticker> icons = new ArrayList<>();
    private Sticker currentSticker;
    private HandleSticker currentIcon;
    /**
     * active gates the border, the handles and handle hits; locked and frozen gate all touches.
     */
    private boolean active;
    private boolean showBorder = true;
    private boolean showIcons = true;
    private boolean locked;
    private boolean frozen;
    private boolean canChangeSticker = true;
    private boolean enableSmear;
    private boolean enableTwoFinger;
    private boolean enableAssistantLine;
    private int minPadding;
    private int userImgWidth;
    private int userImgHeight;
    /**
     * Shared by reference as every sticker's clipRect; null means no canvas clip.
     */
    private Rect canvasRect;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * A ratio requested before the view had a width, replayed in onSizeChanged; a
     * pendingRatioWidth of 0 means none is waiting.
     */
    private int pendingRatioWidth;
    private int pendingRatioHeight;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint smearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The sticker matrix as it was when the drag or zoom began.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Scratch buffers reused on each draw, so onDraw allocates nothing; only the first eight
     * entries, four x,y corner pairs, are read here.
     */
    private final float[] points = new float[16];
    private final float[] mapped = new float[16];
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private float oldDistance;
    private float oldRotation;
    private final PointF midPoint = new PointF();
    private boolean moved;
    private long lastTapTime;
    private Sticker lastTapSticker;
    /**
     * The platform touch slop, so small finger jitter still counts as a tap.
     */
    private final int touchSlop;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        // 2 dp, the width of the border and handle lines.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        smearPaint.setStyle(Paint.Style.STROKE);
        smearPaint.setStrokeCap(Paint.Cap.ROUND);
        smearPaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes transparent whatever this paint draws over.
        smearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** Init option (no effect in this view). */
    public void ʽ() {
    }

    /** Init option (no effect in this view). */
    public void ʻ() {
    }

    public final StickerView addSticker(Sticker sticker, int position, PointF at) {
        return addSticker(sticker, position, at, false, true);
    }

    /**
     * Places the sticker (1 = centre, 32 = at the point, relative to the user image) unless its
     * preset matrix is kept, makes it current and, with notify, tells the listener.
     */
    public final StickerView addSticker(Sticker sticker, int position, PointF at, boolean keepMatrix, boolean notify) {
        if (sticker == null) {
            return this;
        }
        if (!keepMatrix) {
            placeSticker(sticker, position, at);
        }
        // The sticker is clipped to the current canvas rect; setCanvasRect later updates this for
        // all stickers.
        sticker.clipRect = canvasRect;
        // Re-adding a sticker that is already listed keeps its z-position; it is only placed again
        // (unless keepMatrix) and made current.
        if (!stickers.contains(sticker)) {
            stickers.add(sticker);
        }
        currentSticker = sticker;
        if (notify && operationListener != null) {
            operationListener.onStickerAdded(this, sticker);
        }
        invalidate();
        return this;
    }

    /**
     * Adds a text sticker without telling the listener: the text panels register its layer when
     * they commit it.
     */
    public final StickerView addStickerSilently(Sticker sticker, int position, PointF at) {
        return addSticker(sticker, position, at, false, false);
    }

    public final StickerView addStickerSilently(Sticker sticker, int position, PointF at, boolean keepMatrix) {
        return addSticker(sticker, position, at, keepMatrix, false);
    }

    private void placeSticker(Sticker sticker, int position, PointF at) {
        Matrix matrix = new Matrix();
        // Example: view 1080×1920 with the user image shown at 1080×1440 → size 1080, so the
        // sticker's origin goes to (0 + at.x, 420 + at.y); the point is relative to a centred
        // square whose side is the shorter shown side.
        if ((position & POSITION_AT_POINT) != 0 && at != null) {
            // Only a TextSticker2 brings its own scale; other stickers keep scale 1.
            float scale = sticker instanceof TextSticker2 ? ((TextSticker2) sticker).scaleFactor : 1f;
            int size = Math.min(getUserImgWidth() == 0 ? getWidth() : getUserImgWidth(),
                    getUserImgHeigh() == 0 ? getHeight() : getUserImgHeigh());
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - size) / 2f + at.x, (getHeight() - size) / 2f + at.y);
        } else {
            // Centres the sticker's own size in the view, ignoring the canvas rect.
            matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        }
        sticker.setMatrix(matrix);
    }

    /**
     * Removes the sticker; with notify the listener hears of it.
     */
    public final boolean removeSticker(Sticker sticker, boolean notify, boolean fromDrag) {
        if (sticker == null || !stickers.remove(sticker)) {
            return false;
        }
        // The selection is cleared only when the removed sticker was current; removing any other
        // sticker keeps it.
        if (currentSticker == sticker) {
            currentSticker = null;
        }
        if (notify && operationListener != null) {
            operationListener.onStickerDeleted(this, sticker);
        }
        invalidate();
        return true;
    }

    public final Sticker getCurrentSticker() {
        return currentSticker;
    }

    public final void setCurrentSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    public final List<Sticker> getStickers() {
        // The live list, not a copy, so callers that edit it change the drawing order.
        return stickers;
    }

    public final int getStickerCount() {
        return stickers.size();
    }

    /**
     * Shows or hides the frame and handles of the current sticker; only the current sticker is
     * editable while active.
     */
    public final void setActive(boolean active) {
        this.active = active;
        for (Sticker sticker : stickers) {
            // Recomputed for every sticker, so only the current one is editable, and none when
            // inactive; a later change of selection does not update these flags until setActive
            // runs again.
            sticker.editable = active && sticker == currentSticker;
        }
        invalidate();
    }

    /** Show the border and the handles. */
    public final void setShowBorderAndIcons(boolean showBorder, boolean showIcons) {
        this.showBorder = showBorder;
        this.showIcons = showIcons;
        invalidate();
    }

    /** Lock: touches pass through. */
    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Freeze: touches are swallowed. */
    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public final void setCanChangeSticker(boolean canChangeSticker) {
        this.canChangeSticker = canChangeSticker;
    }

    public final void setEnableSmear(boolean enableSmear) {
        // Turning smear off in the middle of a stroke ends it the way ACTION_UP would, except that
        // the last point is not added.
        if (!enableSmear && smearSticker != null && smearSticker.smearing) {
            smearSticker.smearing = false;
            smearSticker.onSmearEnd();
            smearPath.reset();
        }
        this.enableSmear = enableSmear;
    }

    /** Flips the current sticker horizontally. */
    public final void flipCurrentSticker() {
        flip(currentSticker, 0);
    }

    /** direction 0 = horizontal, 1 = vertical */
    public final void flip(Sticker sticker, int direction) {
        if (sticker == null) {
            return;
        }
        float cx = sticker.getWidth() / 2f;
        float cy = sticker.getHeight() / 2f;
        if (direction == 0) {
            // preScale applies the flip in the sticker's own coordinates about its centre, before
            // its placement, so the sticker stays where it is.
            sticker.matrix.preScale(-1, 1, cx, cy);
            sticker.flippedHorizontally = !sticker.flippedHorizontally;
        } else {
            sticker.matrix.preScale(1, -1, cx, cy);
            sticker.flippedVertically = !sticker.flippedVertically;
        }
        if (operationListener != null) {
            operationListener.onStickerFlipped(sticker);
        }
        invalidate();
    }

    public final void setIcons(List<HandleSticker> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public final void setEnableTwoFinger(boolean enableTwoFinger) {
        this.enableTwoFinger = enableTwoFinger;
    }

    public final void setMinPadding(int minPadding) {
        this.minPadding = minPadding;
    }

    public final void setEnableAssistantLine(boolean enableAssistantLine) {
        this.enableAssistantLine = enableAssistantLine;
        invalidate();
    }

    /** Sets the user image size (image pixels). */
    public final void setUserImgSize(int width, int height) {
        userImgWidth = width;
        userImgHeight = height;
    }

    /** Width of the user image as shown in this view, 0 before it is set. */
    public final int getUserImgWidth() {
        // Example: view 1080×1920, image 3000×4000 → fitScale is min(0.36, 0.48) = 0.36 → shown at
        // 1080×1440.
        return (int) (userImgWidth * fitScale());
    }

    public final int getUserImgHeigh() {
        return (int) (userImgHeight * fitScale());
    }

    private float fitScale() {
        // Returns 1 until both sizes are known, so before layout the raw image size comes back.
        if (userImgWidth <= 0 || userImgHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.min(getWidth() * 1f / userImgWidth, getHeight() * 1f / userImgHeight);
    }

    /** Fits the canvas rect to the w:h ratio; -1 clears it. */
    public final void setCanvasRatio(int width, int height) {
        // Any non-positive side clears the canvas rect, not only −1.
        if (width <= 0 || height <= 0) {
            setCanvasRect(null);
            return;
        }
        // Example: view 1080×1920 with ratio 3:4 → scale min(360, 480) = 360 → canvas 1080×1440 at
        // top 240. While the view has no width, the scale is 0 and a 0×0 canvas is set for now.
        float scale = getWidth() == 0 ? 0 : Math.min(getWidth() * 1f / width, getHeight() * 1f / height);
        setCanvasSize((int) (width * scale), (int) (height * scale));
        // Must come after setCanvasSize, because its setCanvasRect clears pendingRatioWidth; the
        // ratio is kept for onSizeChanged only when the view has no width yet.
        pendingRatioWidth = getWidth() == 0 ? width : 0;
        pendingRatioHeight = height;
    }

    /** The canvas is w x h pixels, centred in this view (again when this view's size changes). */
    public final void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        setCanvasRect(new Rect(left, top, left + width, top + height));
    }

    private void setCanvasRect(Rect rect) {
        // Setting any explicit rect or size cancels a ratio that is waiting for layout.
        pendingRatioWidth = 0;
        canvasRect = rect;
        for (Sticker sticker : stickers) {
            sticker.clipRect = rect;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A pending ratio is fitted to the new size; otherwise the old canvas pixel size is only
        // recentred, not rescaled.
        if (pendingRatioWidth > 0) {
            setCanvasRatio(pendingRatioWidth, pendingRatioHeight);
        } else if (canvasRect != null) {
            setCanvasSize(canvasWidth, canvasHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas, true);
        }
        Sticker sticker = currentSticker;
        // The border and handles show only for the current sticker, only while active, and only
        // while it is still in the list.
        if (sticker == null || !active || !stickers.contains(sticker)) {
            return;
        }
        sticker.getCornerPoints(points);
        sticker.mapPoints(mapped, points);
        if (showBorder) {
            // The edges join corners 0–1, 0–2, 1–3 and 2–3, so the corners run in two rows of two,
            // not around the outline.
            canvas.drawLine(mapped[0], mapped[1], mapped[2], mapped[3], borderPaint);
            canvas.drawLine(mapped[0], mapped[1], mapped[4], mapped[5], borderPaint);
            canvas.drawLine(mapped[2], mapped[3], mapped[6], mapped[7], borderPaint);
            canvas.drawLine(mapped[4], mapped[5], mapped[6], mapped[7], borderPaint);
        }
        // The centre guides appear only while a drag is under way.
        if (enableAssistantLine && mode == MODE_DRAG) {
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), borderPaint);
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, borderPaint);
        }
        if (showIcons && !enableSmear) {
            for (HandleSticker icon : icons) {
                // stickerType picks the corner: its x is mapped[2·type] and its y is the next
                // entry; the hit radius is half the icon width.
                int i = icon.stickerType * 2;
                icon.centerX = mapped[i];
                icon.centerY = mapped[i + 1];
                icon.radius = icon.getWidth() / 2f;
                icon.matrix.setTranslate(icon.centerX - icon.radius, icon.centerY - icon.getHeight() / 2f);
                icon.drawWithHandle(canvas, borderPaint);
            }
        }
    }

    private HandleSticker findIcon(float x, float y) {
        if (!active || !showIcons || enableSmear || currentSticker == null) {
            return null;
        }
        for (HandleSticker icon : icons) {
            float dx = icon.centerX - x;
            float dy = icon.centerY - y;
            // Circular hit test; example: radius 30 and a touch 20 px off on each axis → 800 ≤
            // 900, a hit.
            if (dx * dx + dy * dy <= icon.radius * icon.radius) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        float[] point = new float[]{x, y};
        // Searches from the top of the z-order down; with canChangeSticker off, only the current
        // sticker can be hit.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker.contains(point) && (canChangeSticker || sticker == currentSticker)) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // Returning false lets the touch go to the views below.
            return false;
        }
        if (frozen) {
            // Returning true swallows the touch without acting on it.
            return true;
        }
        if (enableSmear && currentSticker != null) {
            // While smear is on and a sticker is current, smear takes every event, so no drag or
            // selection happens.
            return onSmear(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A zoom starts on the second finger only if two-finger gestures are allowed and
                // no handle gesture is running; it snapshots the distance, angle and midpoint of
                // pointers 0 and 1, along with the matrix.
                if (enableTwoFinger && currentSticker != null && mode != MODE_ICON && event.getPointerCount() > 1) {
                    mode = MODE_ZOOM;
                    oldDistance = distance(event);
                    oldRotation = rotation(event);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    downMatrix.set(currentSticker.matrix);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_ZOOM && currentSticker != null) {
                    if (operationListener != null) {
                        operationListener.onStickerTouchFinished(this, currentSticker);
                    }
                    // Back to MODE_NONE, so the finger still down does not start a drag.
                    mode = MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
        }
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        // Handles are hit-tested before stickers, so a handle lying over another sticker wins.
        currentIcon = findIcon(downX, downY);
        if (currentIcon != null) {
            mode = MODE_ICON;
            currentIcon.onActionDown(this, event);
            return true;
        }
        Sticker touched = findSticker(downX, downY);
        if (touched == null) {
            mode = MODE_NONE;
            if (operationListener != null) {
                if (currentSticker != null && active) {
                    // A tap beside an active current sticker is reported as a click with selected
                    // false rather than as a blank touch.
                    operationListener.onStickerClicked(this, currentSticker, false);
                } else {
                    operationListener.onBlankTouched(this);
                }
            }
            // Returning false on ACTION_DOWN means the rest of this gesture is not delivered to
            // this view.
            return false;
        }
        // Tapping the current sticker again while active sends no click; a new or reactivated
        // sticker is raised to the top before the listener hears of it.
        if (touched != currentSticker || !active) {
            currentSticker = touched;
            bringToFront(touched);
            if (operationListener != null) {
                operationListener.onStickerClicked(this, touched, true);
            }
        }
        mode = MODE_DRAG;
        downMatrix.set(touched.matrix);
        invalidate();
        return true;
    }

    private void onTouchMove(MotionEvent event) {
        Sticker sticker = currentSticker;
        if (mode == MODE_ICON && currentIcon != null) {
            currentIcon.onActionMove(this, event);
        } else if (mode == MODE_DRAG && sticker != null) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // Nothing moves until either axis passes the slop; once moved, the sticker follows
            // every later event.
            if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                return;
            }
            moved = true;
            // The matrix is rebuilt from the snapshot plus the total offset since ACTION_DOWN, so
            // steps do not add up rounding errors.
            sticker.matrix.set(downMatrix);
            sticker.matrix.postTranslate(dx, dy);
            keepInside(sticker);
            if (operationListener != null) {
                operationListener.onStickerDragged(this, sticker);
            }
        } else if (mode == MODE_ZOOM && sticker != null && event.getPointerCount() > 1) {
            moved = true;
            // Example: pointers 200 px apart at the start and 300 px apart now → scale 1.5; the
            // change in angle is added as rotation, both about the starting midpoint.
            float scale = oldDistance == 0 ? 1 : distance(event) / oldDistance;
            sticker.matrix.set(downMatrix);
            sticker.matrix.postScale(scale, scale, midPoint.x, midPoint.y);
            sticker.matrix.postRotate(rotation(event) - oldRotation, midPoint.x, midPoint.y);
            if (operationListener != null) {
                operationListener.onStickerZoomed(this, sticker);
            }
        }
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        Sticker sticker = currentSticker;
        if (mode == MODE_ICON && currentIcon != null) {
            currentIcon.onActionUp(this, event);
            // The handle may have removed the sticker, so touch-finished is sent only while the
            // sticker is still in the list.
            if (sticker != null && stickers.contains(sticker) && operationListener != null) {
                operationListener.onStickerTouchFinished(this, sticker);
            }
        } else if ((mode == MODE_DRAG || mode == MODE_ZOOM) && sticker != null) {
            if (moved) {
                if (operationListener != null) {
                    operationListener.onStickerTouchFinished(this, sticker);
                }
            } else {
                long now = event.getEventTime();
                // A tap is an up with no movement; two taps on the same sticker within the
                // double-tap timeout, measured between the ups, make a double tap.
                if (lastTapSticker == sticker && now - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                    // Cleared so that a third tap starts a new pair.
                    lastTapSticker = null;
                    if (operationListener != null) {
                        operationListener.onStickerDoubleTapped(sticker);
                    }
                } else {
                    lastTapSticker = sticker;
                    lastTapTime = now;
                }
            }
        }
        mode = MODE_NONE;
        currentIcon = null;
        invalidate();
    }

    /** Smear: the finger path is erased from the current sticker's content. */
    private boolean onSmear(MotionEvent event) {
        Sticker sticker = currentSticker;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                smearSticker = sticker;
                sticker.smearing = true;
                // The inverse of the sticker matrix, which maps view points back into sticker
                // coordinates, is stored in sticker.transform.
                sticker.matrix.invert(sticker.transform);
                // 20 dp divided by the sticker's scale; example: density 3 and scale 2 → 30 px.
                smearPaint.setStrokeWidth(20 * getResources().getDisplayMetrics().density / sticker.getScale());
                smearPath.reset();
                smearPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                smearPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                smearPath.lineTo(x, y);
                sticker.setPaintPath(smearPaint, smearPath);
                sticker.smearing = false;
                sticker.onSmearEnd();
                smearPath.reset();
                invalidate();
                return true;
            // Other actions, such as extra fingers, are ignored.
            default:
                return true;
        }
        // DOWN and MOVE end up here, passing the latest point and the path so far to the sticker.
        sticker.mapTouchPoint(x, y);
        sticker.setPaintPath(smearPaint, smearPath);
        invalidate();
        return true;
    }

    /** Moves the sticker to the end, above the others, as the layer lists do. */
    private void bringToFront(Sticker sticker) {
        int index = stickers.indexOf(sticker);
        if (index >= 0 && stickers.size() > 1) {
            // Example: [A, B, C] with A selected becomes [B, C, A]; the others keep their order.
            stickers.add(stickers.remove(index));
        }
    }

    /** Keeps the sticker centre at least minPadding inside the view. */
    private void keepInside(Sticker sticker) {
        if (minPadding <= 0 || getWidth() <= 2 * minPadding || getHeight() <= 2 * minPadding) {
            return;
        }
        PointF center = sticker.getCenterPoint();
        // Example: width 1000, minPadding 50, centre x 1020 → clamped to 950, so dx is −70.
        float dx = Math.max(minPadding, Math.min(getWidth() - minPadding, center.x)) - center.x;
        float dy = Math.max(minPadding, Math.min(getHeight() - minPadding, center.y)) - center.y;
        sticker.matrix.postTranslate(dx, dy);
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float rotation(MotionEvent event) {
        // atan2 gives −180..180 degrees; the zoom uses the raw difference from the starting angle.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
