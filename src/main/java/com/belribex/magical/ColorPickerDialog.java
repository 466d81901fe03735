/*
 * Dialog that lets the user pick a color with a picker view and a plate view, showing the starting
 * color next to the current choice. Call setInitialColor before the dialog is first shown, because
 * onCreate reads initialColor to seed both swatches and the picker. Picker changes are pushed into
 * the plate, and changes from either view update selectedColor. The cancel and confirm buttons set
 * the confirmed flag before dismissing, and getSelectedColor reports a color only while that flag
 * is true.
 */
package com.belribex.magical;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belribex.artists.R;
import com.belribex.magical.edit.widget.ColorPickerView;
import com.belribex.magical.edit.widget.ColorPlateView;

/**
 * 取色器
 */
public final class ColorPickerDialog extends Dialog implements View.OnClickListener, ColorPickerView.OnColorChangedListener {
    private ColorPickerView colorPicker;
    private ColorPlateView plateView;
    private View oldColorView;
    private View newColorView;
    private View cancelButton;
    private View confirmButton;

    private int initialColor;
    /**
     * Color chosen so far; overwritten by both the picker callback and the plate listener.
     */
    private int selectedColor;
    /**
     * 是否确定
     */
    private boolean confirmed;
    private float density;

    public ColorPickerDialog(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set, since requestFeature
        // throws once content exists.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Upward shift, e.g. displayHeight 1920 and density 3 give 1920*0.425/2 - 288 = 120, so
        // lp.y is -120; a negative result is clamped to 0, so lp.y is never positive.
        float maxHeight = displayHeight * 0.425f / 2 - 96 * density;
        lp.y = (int) -Math.max(0, maxHeight);
        lp.width = (int) (displayWidth * 1f * 0.83f);
        lp.height = (int) (displayHeight * 1f * 0.575f);
        getWindow().setAttributes(lp);
        View dialogView = findViewById(R.id.l8);
        DrawableBuilder.ShapeBuilder shapeBuilder = DrawableBuilder.newShape();
        shapeBuilder.cornerRadius = (int) (6 * density);
        dialogView.setBackgroundDrawable(shapeBuilder.color(0xFF1B1B1B).build());
        colorPicker = (ColorPickerView) findViewById(R.id.di);
        plateView = (ColorPlateView) findViewById(R.id.dj);
        newColorView = findViewById(R.id.dg);
        oldColorView = findViewById(R.id.df);
        oldColorView.setBackgroundColor(initialColor);
        newColorView.setBackgroundColor(initialColor);

        colorPicker.setColor(initialColor);
        // Posted so setColors runs after the plate has been laid out.
        plateView.post(new Runnable() {
            @Override
            public void run() {
                plateView.setColors(initialColor, colorPicker.getPaintColor());
            }
        });

        colorPicker.setOnColorChangedListener(this);
        plateView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                newColorView.setBackgroundColor(color);
                selectedColor = color;
            }
        });

        cancelButton = findViewById(R.id.bi);
        cancelButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.bx);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public final void onColorChanged(final int color) {
        newColorView.setBackgroundColor(color);
        // Before layout the plate has zero width, so the update is deferred with post; once it has
        // a width the update is applied at once.
        if (plateView.getWidth() == 0) plateView.post(new Runnable() {
            @Override
            public void run() {
                plateView.setColors(color, colorPicker.getPaintColor());
            }
        }); else plateView.setColors(color, colorPicker.getPaintColor());
        selectedColor = color;
    }

    /**
     * 设置初始颜色
     * @param color 颜色
     */
    public final void setInitialColor(int color) {
        initialColor = color;
        selectedColor = color;
    }

    /**
     * 获取选中的颜色
     * @return 颜色
     */
    public final int getSelectedColor() {
        // Returns 0 while confirmed is false, which holds after the cancel button and before any
        // confirm.
        return confirmed ? selectedColor : 0;
    }

    @Override
    public final void onClick(View v) {
        if (v == cancelButton) {
            confirmed = false;
            dismiss();
        } else if (v == confirmButton) {
            confirmed = true;
            dismiss();
        }
    }
}
