/*
 * Shows a text message in a rounded panel. onCreate builds the content view, and the optional text
 * replaces the layout's text only when it is non-empty.
 */
package com.belribex.magical;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.belribex.artists.R;

/**
 * 消息对话框
 */

public final class MessageDialog extends Dialog {
    /**
     * Checked in onCreate; when it is null or empty, the layout's own text stays.
     */
    private String text;
    private Context context;

    public MessageDialog(Context context) {
        super(context, R.style.dp);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dx);
        DrawableBuilder.create().color("").cornerRadius(context, 2.0f).into(findViewById(R.id.kk));
        TextView contentText = findViewById(R.id.dp);
        if (!TextUtils.isEmpty(text)) {
            contentText.setText(text);
        }
    }
}
