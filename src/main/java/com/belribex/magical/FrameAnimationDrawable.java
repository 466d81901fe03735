/*
 * Loops through the frames of an AnimationFrames, keeping only the current frame as a Drawable.
 * The constructor shows frame 0. start posts run through scheduleSelf, delayed by the shown
 * frame's duration. Each run moves to the next frame and posts itself again, until stop clears
 * running and removes the pending post. Alpha and the colour filter are kept in fields so that
 * each newly shown frame gets them as well.
 */
package com.belribex.magical;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Shows the frames of an AnimationFrames one after another and loops, holding only the current
 * frame.
 */
public class FrameAnimationDrawable extends Drawable implements Animatable, Runnable {

    private final AnimationFrames frames;
    private Drawable current;
    /**
     * Starting at -1 keeps the constructor's showFrame(0) from being skipped by the same-index
     * check.
     */
    private int index = -1;
    private boolean running;
    private int alpha = 255;
    private ColorFilter colorFilter;

    public FrameAnimationDrawable(AnimationFrames frames) {
        this.frames = frames;
        showFrame(0);
    }

    private void showFrame(int i) {
        // With no frames, nothing is shown and index stays -1. Asking for the frame already shown
        // does nothing.
        if (frames.size() == 0 || i == index) {
            return;
        }
        index = i;
        current = frames.getFrame(i);
        if (current != null) {
            // A newly fetched frame has not had the earlier setBounds, setAlpha or setColorFilter
            // calls, so they are applied again here.
            current.setBounds(getBounds());
            current.setAlpha(alpha);
            current.setColorFilter(colorFilter);
        }
        invalidateSelf();
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        if (frames.size() > 0) {
            // Nothing is scheduled when there are no frames, although running still becomes true.
            scheduleSelf(this, SystemClock.uptimeMillis() + frames.getDuration(index));
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        // Wraps around: with 3 frames, index 2 gives (2 + 1) % 3 = 0. With a single frame the
        // index never changes, but run keeps posting itself.
        showFrame((index + 1) % frames.size());
        scheduleSelf(this, SystemClock.uptimeMillis() + frames.getDuration(index));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (current != null) {
            current.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (current != null) {
            current.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the view that there is no intrinsic size, as long as no frame is loaded.
        return current != null ? current.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return current != null ? current.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (current != null) {
            current.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        if (current != null) {
            current.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
