/*
 * Turns vertical drags and flings on a CoordinatorLayout child into changes of the top-and-bottom
 * offset kept by the ViewOffsetBehavior it extends. onInterceptTouchEvent watches a press until it
 * moves past the touch slop and then claims the gesture. onTouchEvent moves the offset on each
 * move and, on release, starts an OverScroller fling that FlingRunnable plays out frame by frame.
 * Both touch handlers share activePointerId, lastMotionY, isDragging and one VelocityTracker,
 * which lives from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Subclasses turn
 * dragging on through canDragView and can react to the end of a fling through onFlingFinished.
 */
package com.belribex.magical;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.math.MathUtils;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

public abstract class FlingBehavior<V extends View> extends ViewOffsetBehavior<V> {

    /**
     * Id of the pointer that started the gesture; -1 means no gesture is being tracked.
     */
    private int activePointerId;
    /**
     * Pending per-frame fling callback posted on the child, kept so that a new release can remove
     * it before starting another fling.
     */
    private Runnable flingRunnable;
    /**
     * Created on the first release and reused afterwards; FlingRunnable reads it from the
     * enclosing instance.
     */
    OverScroller scroller;
    private boolean isDragging;
    /**
     * Y of the last point where the slop was crossed or the offset was applied; each move is
     * measured from here.
     */
    private int lastMotionY;
    /**
     * -1 until the first event, when either handler reads the scaled slop from ViewConfiguration.
     */
    private int touchSlop;
    private VelocityTracker velocityTracker;

    public FlingBehavior() {
        activePointerId = -1;
        touchSlop = -1;
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        activePointerId = -1;
        touchSlop = -1;
    }

    @Override
    public final boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        // Once a drag has been claimed, later moves are intercepted at once without running the
        // tracking below.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && isDragging) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // Only a press on the child, with dragging allowed, records the pointer and starts
                // velocity tracking.
                if (canDragView() && parent.isPointInChildBounds(child, x, y)) {
                    lastMotionY = y;
                    activePointerId = ev.getPointerId(0);
                    ensureVelocityTracker();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerId = this.activePointerId;
                if (pointerId != -1) {
                    int pointerIndex = ev.findPointerIndex(pointerId);
                    if (pointerIndex != -1) {
                        int y2 = (int) ev.getY(pointerIndex);
                        // Crossing the slop in either direction claims the gesture, and
                        // lastMotionY jumps to the current point: with a slop of 8, a press at 400
                        // and a move to 409 give 9 > 8, so dragging starts with lastMotionY 409.
                        if (Math.abs(y2 - lastMotionY) > touchSlop) {
                            isDragging = true;
                            lastMotionY = y2;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Every event of a tracked gesture feeds the tracker, including the ACTION_DOWN that
        // created it; after UP or CANCEL the tracker is already null.
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        return isDragging;
    }

    @Override
    public final boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // Returns false without changing any state when the press misses the child or
                // dragging is off.
                if (!parent.isPointInChildBounds(child, x, y) || !canDragView()) {
                    return false;
                }
                lastMotionY = y;
                activePointerId = ev.getPointerId(0);
                ensureVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    return false;
                }
                int y2 = (int) ev.getY(pointerIndex);
                // Positive when the finger moves up. On the move that first crosses the slop, the
                // slop is taken off the step so the view does not jump: lastMotionY 500 and y 480
                // give 20, and with a slop of 8 the step is 12.
                int i = lastMotionY - y2;
                if (!isDragging && Math.abs(i) > touchSlop) {
                    isDragging = true;
                    if (i > 0) {
                        i -= touchSlop;
                    } else {
                        i += touchSlop;
                    }
                }
                if (isDragging) {
                    lastMotionY = y2;
                    // The offset moves by minus the step, bounded between minus the child's height
                    // and 0; from offset 0, a step of 12 gives -12.
                    scrollByOffset(parent, child, i, getMinOffset(child), 0);
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // A unit of 1000 gives the velocity in pixels per second, the unit
                    // OverScroller.fling takes.
                    velocityTracker.computeCurrentVelocity(1000);
                    float yVelocity = velocityTracker.getYVelocity(activePointerId);
                    // Negated so the fling's lower bound matches the drag's lower bound of minus
                    // the child's height.
                    int maxOffset = -getMaxOffset(child);
                    // Removes any fling still running, so two runnables never drive the offset at
                    // once.
                    if (flingRunnable != null) {
                        child.removeCallbacks(flingRunnable);
                        flingRunnable = null;
                    }
                    if (scroller == null) {
                        scroller = new OverScroller(child.getContext());
                    }
                    // Starts from the current offset with vertical motion only, bounded to the
                    // range from minus the height to 0, with no overscroll.
                    scroller.fling(0, getTopAndBottomOffset(), 0, Math.round(yVelocity), 0, 0,maxOffset, 0);
                    // A fling with nothing to move reports onFlingFinished at once instead of
                    // posting a frame.
                    if (scroller.computeScrollOffset()) {
                        flingRunnable = new FlingRunnable(parent, child);
                        ViewCompat.postOnAnimation(child, flingRunnable);
                    } else {
                        onFlingFinished(parent, child);
                    }
                }
                // fall through to reset the drag state
            case MotionEvent.ACTION_CANCEL:
                this.isDragging = false;
                this.activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
                }
                break;
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        // Claims every event it receives, apart from the early rejections above.
        return true;
    }

    /**
     * With unbounded limits, clampOffset sets the offset to newOffset exactly unless it is already
     * there; fling frames use this because the scroller already keeps its own range.
     */
    public final int setTopOffset(CoordinatorLayout parent, V child, int newOffset) {
        return clampOffset(parent, child, newOffset, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public int getMaxOffset(V child) {
        return child.getHeight();
    }

    public int getMinOffset(V child) {
        return -child.getHeight();
    }

    /**
     * Returns how far the offset moved, as current minus new, or 0 when nothing changed. It does
     * nothing when minOffset is 0 or when the current offset already lies outside the range.
     * Example: current -10, requested -130, range -100 to 0 clamps to -100, sets it and returns
     * 90.
     */
    public int clampOffset(CoordinatorLayout parent, V child, int newOffset, int minOffset, int maxOffset) {
        int curOffset = getTopAndBottomOffset();
        if (minOffset == 0 || curOffset < minOffset || curOffset > maxOffset) {
            return 0;
        }
        int newOffset2 = MathUtils.clamp(newOffset, minOffset, maxOffset);
        if (curOffset == newOffset2) {
            return 0;
        }
        setTopAndBottomOffset(newOffset2);
        int consumed2 = curOffset - newOffset2;
        return consumed2;
    }

    public int getTopOffset() {
        return getTopAndBottomOffset();
    }

    /**
     * A positive offset, as produced by the finger moving up, lowers the top offset.
     */
    protected final int scrollByOffset(CoordinatorLayout parent, V child, int offset, int minOffset, int maxOffset) {
        return clampOffset(parent, child, getTopOffset() - offset, minOffset, maxOffset);
    }

    /**
     * Returns false here, so no gesture is tracked unless a subclass overrides it.
     */
    public boolean canDragView() {
        return false;
    }

    /**
     * Called when a fling ends, or at once on release if there is nothing to fling; it does
     * nothing here.
     */
    public void onFlingFinished(CoordinatorLayout parent, V layout) {
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Runs once per animation frame on the child: it steps the scroller and applies the scroller's
     * current y as the new top offset.
     */
    final class FlingRunnable implements Runnable {
        private final CoordinatorLayout parent;
        private final V targetView;

        FlingRunnable(CoordinatorLayout parent, V layout) {
            this.parent = parent;
            this.targetView = layout;
        }

        @Override
        public final void run() {
            if (targetView != null && FlingBehavior.this.scroller != null) {
                // While the scroller is still moving, the position is applied and the runnable is
                // reposted; after the last frame, control falls through to onFlingFinished.
                if (FlingBehavior.this.scroller.computeScrollOffset()) {
                    FlingBehavior.this.setTopOffset(parent, targetView, FlingBehavior.this.scroller.getCurrY());
                    ViewCompat.postOnAnimation(targetView, this);
                    return;
                }
                FlingBehavior.this.onFlingFinished(parent, targetView);
            }
        }
    }
}
