/*
 * Centered, non-cancelable progress dialog of 190 by 200 dp with a rounded white background,
 * exposing its circle progress, percent text, message text and cancel button as public fields for
 * callers to fill in. Progress is set and read as a fraction of the circle's maximum.
 */
package com.belribex.magical;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.widget.CircleProgress;

public final class ProgressDialog extends Dialog {
    public CircleProgress progressView;
    public TextView percentView;
    public TextView messageView;
    public TextView cancelButton;

    public ProgressDialog(Context context) {
        super(context, R.style.gz);
        View v = LayoutInflater.from(context).inflate(R.layout.b4, null);
        DrawableBuilder.ShapeBuilder builder = DrawableBuilder.newShape();
        builder.shape = 0;
        builder.radiusDp(getContext(), 9).color(0xFFFFFFFF).applyTo(v);
        progressView = (CircleProgress) v.findViewById(R.id.lh);
        messageView = (TextView) v.findViewById(R.id.pr);
        percentView = (TextView) v.findViewById(R.id.pq);
        cancelButton = (TextView) v.findViewById(R.id.cancel_button);

        setContentView(v);
        // Back presses do not close it, so the caller must call dismiss when the work ends.
        setCancelable(false);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = DensityUtils.dpToPx(getContext(), 190);
            lp.height = DensityUtils.dpToPx(getContext(), 200);
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 设置进度
     * @param p 设置值
     * @return ProgressDialog
     */
    public final ProgressDialog setProgress(float p) {
        // Converts the fraction to whole steps with truncation, e.g. max 100 and p 0.375 give 37.
        progressView.setProgress((int) (progressView.getMax() * p));
        return this;
    }

    /**
     * 获取进度
     * @return 进度
     */
    public final float getProgress() {
        // The float cast before dividing keeps the fraction, e.g. 37 / 100 gives 0.37 rather than
        // integer 0.
        return (float) progressView.getProgress() / progressView.getMax();
    }
}
