/*
 * A touch surface that reports a press on every down event, and a tap on release if the gesture
 * never moved more than 50 pixels sideways and lasted at most two seconds. Sideways travel past 50
 * pixels in either direction marks the gesture as scrolled, and that suppresses the tap. It
 * returns true for every event, so the touches are not passed on to views beneath it.
 */
package com.belribex.magical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CameraControlView extends View {

    private GestureListener listener;

    private float downX;
    private float downY;
    private float moveX;
    private boolean swiping = false;

    private long downTime;
    private long upTime;

    private boolean scrolled = false;

    public CameraControlView(final Context context) {
        super(context);
    }

    public CameraControlView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraControlView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                swiping = false;
                scrolled = false;
                if (listener != null) {
                    listener.onPress();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                moveX = event.getX();
                // Only the first crossing of the threshold counts in each gesture, and it must
                // pass strictly beyond 50; from a down at x = 100, a move to 151 or 49 sets it,
                // while 150 or 50 do not.
                if (!swiping) {
                    if (moveX - downX > 50.0F) {
                        swiping = true;
                        scrolled = true;
                        if (listener != null) {
                        }
                    } else if (moveX - downX < -50.0F) {
                        swiping = true;
                        scrolled = true;
                        if (listener != null) {
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                upTime = System.currentTimeMillis();
                // Raw coordinates are relative to the screen, not to this view.
                if (!scrolled && listener != null && (upTime - downTime) <= 2000L) {
                    listener.onTap(event.getRawX(), event.getRawY());
                }

                swiping = false;
                scrolled = false;
                break;
            }
        }
        // Returning true for the down event keeps the later move and up events coming to this
        // view.
        return true;
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public interface GestureListener {
        void onTap(float rawX, float rawY);

        void onPress();
    }
}
