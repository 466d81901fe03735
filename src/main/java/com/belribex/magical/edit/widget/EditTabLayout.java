/*
 * Lays out every visible child flush with its left and bottom edges at its measured size, relying
 * on FrameLayout's measuring, and can report the system navigation bar height in pixels.
 */
package com.belribex.magical.edit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class EditTabLayout extends FrameLayout {

    public EditTabLayout(Context context) {
        this(context, null);
    }

    public EditTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                final int lp = 0;
                // The top is the layout height minus the child height, so children stack at the
                // bottom-left: a layout 1920 high with a child 200 high gives a top of 1720.
                // Padding, margins and gravity are not applied.
                final int tp = b - t - childHeight;
                child.layout(lp, tp, lp + childWidth, tp + childHeight);
            }
        }
    }

    public int getNavigationBarHeight() {
        boolean hasMenuKey;
        boolean hasBackKey;
        boolean hasNavigationBar;

        // From API 17 a bar is assumed when the display's real height differs from its usable
        // height; on earlier versions, when the device has neither a permanent menu key nor a back
        // key.
        if (Build.VERSION.SDK_INT >= 17) {
            // The context must be an Activity, or this cast throws.
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();

            Point realSize = new Point();
            Point size = new Point();
            display.getSize(size);
            display.getRealSize(realSize);

            hasNavigationBar = realSize.y != size.y;
        } else {
            hasMenuKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
            hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            hasNavigationBar = !hasMenuKey && !hasBackKey;
        }

        int navigationBarHeight = 0;
        if (hasNavigationBar) {
            Resources resources = getResources();
            // Reads the platform's own dimension by name; the method returns 0 when no bar is
            // detected.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        return navigationBarHeight;
    }
}
