/*
 * Shows a one-line text editor and hands the typed text back. onCreate builds an EditText and an
 * OK button in code, initViews wires the button, and initData fills the field from the launching
 * intent. Pressing the button returns RESULT_OK with the current text under "text" and closes the
 * activity.
 */
package com.belribex.magical.pins.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belribex.magical.BaseActivity2;

/**
 * Edits one poster text. Extras: type, text, max_length; returns RESULT_OK with "text".
 */
public class WatermarkDialogActivity extends BaseActivity2 implements View.OnClickListener {

    private EditText textInput;
    private Button doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built in code, so no layout resource is involved.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        textInput = new EditText(this);
        doneButton = new Button(this);
        doneButton.setText(android.R.string.ok);
        root.addView(textInput);
        root.addView(doneButton);
        setContentView(root);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        doneButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        // getInt yields 0 for a missing key, and then no cap is applied.
        int maxLength = extras.getInt("max_length");
        if (maxLength > 0) {
            // Set before setText because filters also act on setText, cutting a longer preset text
            // to maxLength.
            textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        textInput.setText(extras.getString("text"));
        // Puts the cursor after the last character.
        textInput.setSelection(textInput.getText().length());
    }

    @Override
    public void onClick(View view) {
        Intent data = new Intent();
        data.putExtra("text", textInput.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
