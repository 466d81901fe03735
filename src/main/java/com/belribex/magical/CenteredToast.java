/*
 * Builds a toast centred on screen from a text resource and an inflated layout, and schedules its
 * own cancel. create() is the only way to construct one. show() displays it and then posts a
 * cancel on a Handler created on first use. The same Runnable is reused, and each show() posts
 * another cancel delayed by the toast's duration.
 */
package com.belribex.magical;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.belribex.artists.R;

/**
 * 通用居中显示的Toast
 */
public final class CenteredToast {

    Toast toast;
    private Handler handler;
    private Runnable dismissRunnable;

    private CenteredToast(Context context, int textResId) {
        @SuppressLint("InflateParams")
        View layer = LayoutInflater.from(context).inflate(R.layout.dm, null);
        // The value 1000 is stored as the toast's duration, so getDuration() in show() returns
        // 1000 and the cancel runs about one second after showing.
        toast = Toast.makeText(context, textResId, 1000);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layer);
        toast.setText(textResId);
    }

    public static CenteredToast create(Context context, int textResId) {
        return new CenteredToast(context, textResId);
    }

    public final void show() {
        if (toast != null) {
            toast.show();
            if (handler == null) {
                // The no-argument Handler binds to the calling thread's Looper, so the first
                // show() must run on a thread that has one.
                handler = new Handler();
            }
            if (dismissRunnable == null) {
                dismissRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (toast != null) {
                            toast.cancel();
                        }
                    }
                };
            }
            handler.postDelayed(dismissRunnable, toast.getDuration());
        }
    }

}
