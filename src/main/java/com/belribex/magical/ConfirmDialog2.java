/*
 * Bottom-anchored confirmation dialog with a title, message and two text buttons, configured
 * through chained setters that each return the dialog. The constructor inflates the layout, gives
 * the positive button a rounded background, and stretches the window to full width with
 * wrap-content height and its own animation style. Only the negative button closes the dialog by
 * default; the positive button runs just the listener it is given.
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

public final class ConfirmDialog2 extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;

    public ConfirmDialog2(Context context) {
        super(context, R.style.gz);
        View v = LayoutInflater.from(context).inflate(R.layout.b1, null);
        titleView = (TextView) v.findViewById(R.id.pt);
        messageView = (TextView) v.findViewById(R.id.pr);
        positiveButton = (TextView) v.findViewById(R.id.ps);
        negativeButton = (TextView) v.findViewById(R.id.pq);
        DrawableBuilder.ShapeBuilder builder = DrawableBuilder.newShape();
        builder.shape = 0;
        builder.radiusDp(getContext(), 3).colorRes(getContext(), R.color.by).applyTo(positiveButton);
        setContentView(v);
        Window dialogWindow = getWindow();
        // getWindow can return null, in which case the window sizing and placement are skipped.
        if (dialogWindow != null) {
            // Clearing the decor view's padding lets the content reach the window edges, so
            // MATCH_PARENT spans the full width.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.i);
        }
    }

    /**
     * 设置标题
     * @param resid 资源
     * @return ConfirmDialog2
     */
    public final ConfirmDialog2 setTitleText(int resid) {
        titleView.setText(resid);
        return this;
    }

    /**
     * 设置内容
     * @param resid 资源
     * @return ConfirmDialog2
     */
    public final ConfirmDialog2 setMessage(int resid) {
        messageView.setText(resid);
        return this;
    }

    /**
     * 设置肯定按钮
     * @param resid    资源
     * @param listener 监听
     * @return ConfirmDialog2
     */
    public final ConfirmDialog2 setPositiveButton(int resid, View.OnClickListener listener) {
        // The string is resolved from resources first; resid must name a string or getString
        // throws Resources.NotFoundException.
        String okStr = getContext().getResources().getString(resid);
        positiveButton.setText(okStr);
        positiveButton.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置否定按钮
     * @param resid    资源
     * @param listener 监听
     * @return ConfirmDialog2
     */
    public final ConfirmDialog2 setNegativeButton(int resid, View.OnClickListener listener) {
        String okStr = getContext().getResources().getString(resid);
        negativeButton.setText(okStr);
        // With a null listener the button falls back to plain dismissal; a supplied listener
        // replaces that and must dismiss the dialog itself if needed.
        if (listener == null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog2.this.dismiss();
                }
            });
        } else {
            negativeButton.setOnClickListener(listener);
        }
        return this;
    }
}
