/*
 * Untitled dialog that shows one of two formatted messages, chosen by mode (0 selects the first),
 * with the seconds value filled in, and closes itself 3.5 seconds after creation.
 */
package com.belribex.magical;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.belribex.artists.R;

/**
 * 吐司对话框
 */
public final class ToastDialog extends Dialog {
    private Context context;
    private TextView messageView;
    private int mode;
    private int seconds;
    private float density;

    public ToastDialog(Context context, int seconds, int mode) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        this.context = context;
        this.seconds = seconds;
        this.mode = mode;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b8);
        // A transparent window background leaves only the rounded message view visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageView = (TextView) findViewById(R.id.oo);
        DrawableBuilder.ShapeBuilder builder = DrawableBuilder.newShape().color(0xE0FFFFFF);
        builder.cornerRadius = (int) (density * 2);
        builder.applyTo(messageView);
        // seconds is only a format argument for the message; it does not control how long the
        // dialog stays open.
        messageView.setText(context.getString(mode == 0 ? R.string.h9 : R.string.hi, seconds));
        messageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isShowing is checked because the dialog may already have been closed before the
                // delay ends.
                if (isShowing()) dismiss();
            }
        }, 3500);
    }
}
