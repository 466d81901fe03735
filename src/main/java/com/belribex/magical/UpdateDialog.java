/*
 * Shows an update prompt. onCreate styles the panel and both buttons with DrawableBuilder
 * backgrounds, reloads AppConfig to read the stored update configuration, and shows its
 * force-update text when present. The update button opens this app's market listing if some
 * activity can handle the link; both buttons dismiss the dialog.
 */
package com.belribex.magical;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.artists.R;

/**
 * 更新对话框
 */

public final class UpdateDialog extends Dialog {
    Button okButton;
    Button cancelButton;
    TextView contentText;
    public String message = null;
    private Context context;

    public UpdateDialog(Context context) {
        super(context, R.style.dp);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en);
        LinearLayout ll = findViewById(R.id.k3);
        okButton = findViewById(R.id.umeng_update_id_ok);
        cancelButton = findViewById(R.id.umeng_update_id_cancel);

        // Corner radii and stroke widths come from integer resources. The update button gets a
        // top-left to bottom-right gradient with a stroke, and the cancel button a plain fill with
        // its own stroke width.
        DrawableBuilder.create().backgroundColor(context, R.color.bq).cornerRadius(context, context.getResources().getInteger(R.integer.k)).into(ll);
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.TL_BR, context.getResources().getColor(R.color.at), context.getResources().getColor(R.color.as)).cornerRadius(context, context.getResources().getInteger(R.integer.j)).strokeColor(context, context.getResources().getInteger(R.integer.a7), context.getResources().getColor(R.color.ey)).into(okButton);
        DrawableBuilder.create().color("").cornerRadius(context, context.getResources().getInteger(R.integer.j)).strokeColor(context, context.getResources().getInteger(R.integer.a6), context.getResources().getColor(R.color.ex)).into(cancelButton);

        contentText = findViewById(R.id.r9);
        findViewById(R.id.umeng_update_content);
        // Reloading first means the dialog uses the most recently saved updateConfig rather than a
        // value cached earlier in the process.
        AppConfig.loadUserInfo(context);
        // Only a non-empty stored string that contains "code" is handed to UpdateResultParser.
        // Otherwise the layout's default text stays.
        if (AppConfig.updateConfig != null && !"".equals(AppConfig.updateConfig) && AppConfig.updateConfig.contains("code")) {
            String updateContent = UpdateResultParser.parse(AppConfig.updateConfig).getData().getForceUpdate();
            // An empty force-update string also leaves the default text in place.
            if (updateContent != null && !"".equals(updateContent)) {
                contentText.setText(updateContent);
            }
        }
        // Update opens the app's store page; both buttons close the dialog.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                // Without this check, a device with no handler for market: links would make
                // startActivity throw ActivityNotFoundException. The dialog is dismissed either
                // way.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
