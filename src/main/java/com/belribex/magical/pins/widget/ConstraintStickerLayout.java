/*
 * A free-form sticker board. When freedom mode is on, a single touch picks the top-most child
 * under the finger and drags it by rewriting its four margins in the live ConstraintSet. A second
 * finger switches to pinch-zoom and rotate, which resizes the child within limits worked out in
 * onMeasure. Each child's scale and rotation are stored on the child and re-applied around its
 * centre after every touch event and, when keepRotation is set, after every layout.
 * setApplyConstraintSet must be called before stickers can move, and the snapshot it keeps is what
 * resetStickers restores.
 */
package com.belribex.magical.pins.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import android.support.constraint.ConstraintSet;
import com.belribex.magical.DensityUtils;

public class ConstraintStickerLayout extends ConstraintLayout {
    private static final String TAG = ConstraintStickerLayout.class.getSimpleName();
    private static boolean debugLog = true;
    private static int MODE_NONE = -1;
    private static int MODE_DRAG = 0;
    private static int MODE_ZOOM = 1;
    // Debug paint
    private Paint debugPaint;
    /**
     * Child chosen on ACTION_DOWN; it stays selected until the next ACTION_DOWN and is null when
     * that touch hits no child.
     */
    private RoundFrameLayout selectedSticker = null;
    /**
     * Last pointer position, updated on every drag move so each move applies only the increment
     * since the previous event.
     */
    private float lastX;
    private float lastY;
    /**
     * MODE_NONE after any finger lifts, so later moves do nothing until a fresh ACTION_DOWN.
     */
    private int touchMode = MODE_DRAG;
    /**
     * Finger spacing from the previous zoom event, so each move multiplies the scale by the step
     * since the last move.
     */
    private float lastDistance;
    /**
     * Finger angle minus the sticker's rotation when the second finger landed, so newAngle -
     * lastAngle continues from the existing rotation.
     */
    private float lastAngle;
    // Debug draw each child's position rect and touch region path
    private boolean debugDraw = false;
    private boolean freedomMode = false;
    /**
     * Live constraint set that drags and zooms mutate and then apply; while it is null, touches
     * select stickers but move nothing.
     */
    public ConstraintSet constraintSet;
    // the sticker's minimum and maximum width and height
    private float minWidth = 1.0f, minHeight = 1.0f, maxWidth = 1.0f, maxHeight = 1.0f;
    private OnChildOrderChangeListener childOrderChangeListener;
    private boolean keepRotation = true;
    private float dp10Px = DensityUtils.dpToPx(getContext(), 10.0f);

    public ConstraintStickerLayout(Context context) {
        this(context, null);
    }

    public ConstraintStickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstraintStickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        debugPaint = new Paint();
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setStrokeWidth(10f);
    }

    public void setFreedomMode(boolean freedomMode) {
        this.freedomMode = freedomMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only freedom mode consumes events; returning false on ACTION_DOWN means the rest of that
        // gesture is not delivered here.
        boolean valid = false;
        if (freedomMode) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = MODE_DRAG;
                    lastX = event.getX();
                    lastY = event.getY();
                    //检测是否接触到了
                    float x = lastX;
                    float y = lastY;
                    RoundFrameLayout sticker = null;
                    // Walks from the last child, which draws on top, to the first, so overlapping
                    // stickers resolve to the visible one; every child must be a RoundFrameLayout
                    // or the cast throws.
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        sticker = (RoundFrameLayout) getChildAt(i);
                        if (sticker != null) {
                            Rect re = sticker.getTouchRegion();
                            if (re.contains((int) x, (int) y)) {
                                break;
                            }
                        }
                        // Reached only on a miss, so a touch that hits nothing leaves sticker null
                        // rather than the last child checked.
                        sticker = null;
                    }
                    selectedSticker = sticker;
                    if (selectedSticker != null) {
                        if (debugLog) {
                            new StringBuilder("is contain sticker ").append(selectedSticker.hashCode());
                        }
                        // Moving the picked sticker to the end of the child list makes it draw on
                        // top and be hit first next time, which is why the listener is told the
                        // order changed.
                        selectedSticker.bringToFront();
                        invalidate();
                        if (childOrderChangeListener!=null){
                            childOrderChangeListener.onChildOrderChanged(selectedSticker);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (selectedSticker != null) {
                        lastDistance = pointerDistance(event);
                        lastAngle = pointerAngle(event);
                        // Zoom starts only when the two fingers are more than 10 px apart;
                        // otherwise the mode stays on drag.
                        if (lastDistance > 10.0f) {
                            float lastRotate = selectedSticker.getCurrentRotate();
                            // Example: sticker at 30°, fingers at 10° gives lastAngle -20, so
                            // fingers later at 25° rotate it to 45°.
                            lastAngle -= lastRotate;
                            touchMode = MODE_ZOOM;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    touchMode = MODE_NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (selectedSticker != null) {
                        if (touchMode == MODE_DRAG) { //平移模式
                            if (constraintSet != null) {
                                float currentX = event.getX();
                                float currentY = event.getY();
                                float dx = currentX - lastX;
                                float dy = currentY - lastY;
                                lastX = currentX;
                                lastY = currentY;
                                // getX/getY include any translation. Example: parent 1080 wide,
                                // sticker 200 wide at x 100, dx 30 gives left margin 130 and right
                                // margin 750.
                                float oldLeftMargin = selectedSticker.getX();
                                float oldTopMargin = selectedSticker.getY();
                                //calculate the right sticker position
                                float newLeftMargin = oldLeftMargin + dx;
                                float newTopMargin = oldTopMargin + dy;
                                float newRightMargin = getWidth() - (newLeftMargin + selectedSticker.getWidth());
                                float newBottomMargin = getHeight() - (newTopMargin + selectedSticker.getHeight());
                                // pin all four sides to the parent with the new margins
                                constraintSet.connect(selectedSticker.getId(),
                                        6, getId(),
                                        6, (int) newLeftMargin);
                                constraintSet.connect(selectedSticker.getId(),
                                        7, getId(),
                                        7, (int) newRightMargin);
                                constraintSet.connect(selectedSticker.getId(),
                                        3, getId(),
                                        3, (int) newTopMargin);
                                constraintSet.connect(selectedSticker.getId(),
                                        4, getId(),
                                        4, (int) newBottomMargin);
                                constraintSet.applyTo(this);
                            }
                        } else if (touchMode == MODE_ZOOM) {//缩放模式
                            if (constraintSet != null) {
                                float newDistance = pointerDistance(event);
                                float newAngle = pointerAngle(event);
                                if (newDistance > 10.0f) { // 手指间距大于10
                                    // Incremental ratio times the stored scale. Example: scale
                                    // 1.2, spacing 100→110 gives 1.32.
                                    float scale = newDistance / lastDistance;
                                    scale = scale * selectedSticker.getCurrentScale();
                                    lastDistance = newDistance;
                                    float oldWidth = selectedSticker.getWidth();
                                    float oldHeight = selectedSticker.getHeight();
                                    float border = selectedSticker.getBorderWidth();
                                    float oWidth = selectedSticker.getOriginWidth();
                                    float oHeight = selectedSticker.getOriginHeight();
                                    // The border is added outside the scaled content on both
                                    // sides, so limits are compared against content size plus two
                                    // borders.
                                    float newWidth = oWidth * scale + border * 2;
                                    float newHeight = oHeight * scale + border * 2;
                                    if (newWidth > maxWidth + border * 2 || newHeight > maxHeight + border * 2) {
                                        // Growing past the layout size shrinks the current scale
                                        // by 1% instead of taking the new value.
                                        scale = selectedSticker.getCurrentScale() * 0.99f;
                                        newWidth = oWidth * scale + border * 2;
                                        newHeight = oHeight * scale + border * 2;
                                    }
                                    // The minimum is enforced only while shrinking, by holding the
                                    // current scale, so a sticker already below the minimum can
                                    // still grow.
                                    if (scale < selectedSticker.getCurrentScale()
                                            && (newWidth < minWidth + border * 2 || newHeight < minHeight + border * 2)) {
                                        scale = selectedSticker.getCurrentScale();
                                        newWidth = oWidth * scale + border * 2;
                                        newHeight = oHeight * scale + border * 2;
                                    }
                                    // Together with the int cast below this rounds to nearest:
                                    // 120.6 becomes 121.6 and is cast to 121, while 120.4 stays
                                    // 120.
                                    if (newWidth - (int) newWidth >= 0.5f) {
                                        newWidth = newWidth + 1;
                                    }
                                    if (newHeight - (int) newHeight >= 0.5f) {
                                        newHeight = newHeight + 1;
                                    }
                                    selectedSticker.setCurrentScale(scale);
                                    constraintSet.constrainWidth(selectedSticker.getId(), (int) newWidth);
                                    constraintSet.constrainHeight(selectedSticker.getId(), (int) newHeight);
                                    ConstraintLayout.LayoutParams params =
                                            (ConstraintLayout.LayoutParams) selectedSticker.getLayoutParams();
                                    // Margins come from the layout params the last applyTo
                                    // produced, not from the constraint set.
                                    int oldLeftMargin = params.leftMargin;
                                    int oldTopMargin = params.topMargin;
                                    int oldRightMargin = params.rightMargin;
                                    int oldBottomMargin = params.bottomMargin;
                                    // Shifting each side's margin by half the size change
                                    // keeps the centre in place. Example: width 200→240 with left
                                    // margin 100 gives 80.
                                    constraintSet.setMargin(selectedSticker.getId(),
                                            6, oldLeftMargin - (int) ((newWidth - oldWidth) / 2));
                                    constraintSet.setMargin(selectedSticker.getId(),
                                            3, oldTopMargin - (int) ((newHeight - oldHeight) / 2));
                                    constraintSet.setMargin(selectedSticker.getId(),
                                            7, oldRightMargin - (int) ((newWidth - oldWidth) / 2));
                                    constraintSet.setMargin(selectedSticker.getId(),
                                            4, oldBottomMargin - (int) ((newHeight - oldHeight) / 2));
                                    constraintSet.applyTo(this);
                                    float rotate = newAngle - lastAngle;
                                    // Pivot is reset to the new centre because the size may just
                                    // have changed.
                                    selectedSticker.setPivotX(selectedSticker.getWidth() / 2);
                                    selectedSticker.setPivotY(selectedSticker.getHeight() / 2);
                                    selectedSticker.setCurrentRotate(rotate);
                                    selectedSticker.setRotation(rotate);
                                }
                            }
                        }
                    }
                    break;
            }
            // Runs after every event, so each child's stored rotation is re-applied around its
            // current centre.
            updateChildRotations();
            valid = true;
        }
        return valid;
    }

    /**
     * Distance between the first two pointers, or 0 with fewer than two. Example: (0,0) and
     * (30,40) give 50.
     */
    private static float pointerDistance(MotionEvent event) {
        float result = 0;
        if (event != null) {
            if (event.getPointerCount() >= 2) {
                float x1 = event.getX(0);
                float y1 = event.getY(0);
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                double dx = x1 - x2;
                double dy = y1 - y2;
                result = (float) Math.sqrt(dy * dy + dx * dx);
            }
        }
        return result;
    }

    /**
     * Direction from pointer 1 to pointer 0 in degrees, in -180..180. Example: pointer 0 at
     * (10,10) and pointer 1 at (0,0) give 45.
     */
    private static float pointerAngle(MotionEvent event) {
        float result = 0;
        if (event != null) {
            if (event.getPointerCount() >= 2) {
                float x1 = event.getX(0);
                float y1 = event.getY(0);
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                result = (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
            }
        }
        return result;
    }

    private void updateChildRotations() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                RoundFrameLayout childAt = (RoundFrameLayout) getChildAt(i);
                if (childAt != null) {
                    childAt.setPivotX(childAt.getWidth() / 2);
                    childAt.setPivotY(childAt.getHeight() / 2);
                    childAt.setRotation(childAt.getCurrentRotate());
                }
            }
        }
    }

    /**
     * Snapshot taken when the set was supplied; resetStickers copies it back into the live set.
     */
    private ConstraintSet tempConstraintSet;

    /**
     * Keeps the caller's set as the live one and clones it into the snapshot, so later drags do
     * not alter the snapshot.
     */
    public void setApplyConstraintSet(ConstraintSet constraintSet) {
        this.constraintSet = constraintSet;
        if (tempConstraintSet == null) {
            tempConstraintSet = new ConstraintSet();
        }
        tempConstraintSet.clone(this.constraintSet);
    }

    /**
     * Only the stored scale and rotation are cleared here; the views pick up rotation 0 through
     * updateChildRotations, which onLayout runs when keepRotation is set.
     */
    public final void resetStickers() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                RoundFrameLayout childAt = (RoundFrameLayout) getChildAt(i);
                if (childAt != null) {
                    childAt.setCurrentScale(1.0f);
                    childAt.setCurrentRotate(0);
                }
            }
            invalidate();
        }
        if (constraintSet != null && tempConstraintSet != null) {
            constraintSet.clone(tempConstraintSet);
            constraintSet.applyTo(this);
        }
    }

    public void setDebug(boolean debugDraw) {
        this.debugDraw = debugDraw;
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the outlines over them: green for the position rect,
        // yellow for the touch-region path.
        super.dispatchDraw(canvas);
        if (debugDraw) {
            if (getChildCount() > 0) {
                for (int i = 0; i < getChildCount(); i++) {
                    RoundFrameLayout childAt = (RoundFrameLayout) getChildAt(i);
                    if (childAt != null) {
                        debugPaint.setColor(Color.GREEN);
                        canvas.drawRect(childAt.getPositionRect(), debugPaint);
                        debugPaint.setColor(Color.YELLOW);
                        canvas.drawPath(childAt.getRegionPath(),debugPaint);
                    }
                }
            }
        }
    }

    public void setKeepRotation(boolean keepRotation) {
        this.keepRotation = keepRotation;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (keepRotation){
            updateChildRotations();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division on the current size, e.g. 1080 wide gives a minimum of 216; the maximum
        // is the full size.
        minWidth = getWidth() / 5;
        minHeight = getHeight() / 5;
        maxWidth = getWidth();
        maxHeight = getHeight();
    }

    public void setChildOrderChangeListener(OnChildOrderChangeListener childOrderChangeListener) {
        this.childOrderChangeListener = childOrderChangeListener;
    }

    public interface OnChildOrderChangeListener{
        public void onChildOrderChanged(View child);
    }
}
