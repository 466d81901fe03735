package com.belribex.magical;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.belribex.artists.R;

/**
 * A list of drawable frames with a duration each. Frames are loaded when they are shown, so long
 * series do not sit in memory at once.
 */
public class AnimationFrames {

    private final Context context;
    private final int[] drawableIds;
    private final int[] durations;

    /**
     * The splash series: placeholder frames, as the splash art is not part of this build.
     */
    public AnimationFrames(Context context) {
        this(context, new int[]{R.drawable.splash_frame_1, R.drawable.splash_frame_2, R.drawable.splash_frame_3},
                new int[]{1000, 1000, 1000});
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
