package com.belribex.magical;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * A list of drawable frames with a duration each. Frames are loaded when they are shown, so long
 * series do not sit in memory at once.
 */
public class AnimationFrames {

    private final Context context;
    private final int[] drawableIds;
    private final int[] durations;

    /**
     * The splash series. Its frames are not part of this build, so it is empty.
     */
    public AnimationFrames(Context context) {
        this(context, new int[0], new int[0]);
    }

    public AnimationFrames(Context context, int[] drawableIds, int[] durations) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.drawableIds = drawableIds;
        this.durations = durations;
    }

    public int size() {
        return drawableIds.length;
    }

    public Drawable getFrame(int index) {
        return ContextCompat.getDrawable(context, drawableIds[index]);
    }

    public int getDuration(int index) {
        return durations[index];
    }
}
