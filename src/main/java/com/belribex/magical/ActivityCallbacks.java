/*
 * Turns per-activity callbacks into app-level events by counting activities that are created and
 * started. Subclasses override only the empty hooks they need. The counts are right only if this
 * object sees every activity from the first creation on.
 */
package com.belribex.magical;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle plus app-level events: the first activity created (enter), the app going to
 * the background (home) and coming back, and the last activity destroyed (exit).
 */
public abstract class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities created and not yet destroyed.
     */
    private int created;
    private int started;
    private boolean inBackground;
    /**
     * Set when the last activity is destroyed for a configuration change, so its recreation is not
     * reported as a new enter.
     */
    private boolean recreating;

    public void onAppEnter(Activity activity) {
    }

    public void onAppResume(Activity activity, boolean fromBackground) {
    }

    /**
     * toBackground is true when the last activity is finishing.
     */
    public void onAppPause(Activity activity, boolean toBackground) {
    }

    public void onHomePressed() {
    }

    public void onAppExit(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (created++ == 0 && !recreating) {
            onAppEnter(activity);
        }
        recreating = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onAppResume(activity, inBackground);
        inBackground = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // created == 1 means this is the only live activity, so finishing it leaves the app.
        onAppPause(activity, activity.isFinishing() && created == 1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A drop to zero started activities counts as going to the background only when it is not
        // caused by finishing or a configuration change. The next resume then reports
        // fromBackground true.
        if (--started == 0 && !activity.isFinishing() && !activity.isChangingConfigurations()) {
            inBackground = true;
            onHomePressed();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (--created == 0) {
            if (activity.isChangingConfigurations()) {
                recreating = true;
            } else {
                onAppExit(activity);
            }
        }
    }
}
