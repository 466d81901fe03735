/*
 * Full-screen dialog that edits the text of the sticker currently selected in a StickerView. The
 * caller assigns stickerView, originalText and typeface before the dialog is first shown, since
 * onCreate reads them to fill the input and hide the sticker view. One button cancels; the other
 * writes the text back to a TextSticker2 or TextSticker and raises
 * TextStickerHelper.alignmentChanged when the text really changed, and the dismiss listener shows
 * the sticker view again.
 */
package com.belribex.magical;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belribex.artists.R;
import com.belribex.magical.edit.entity.StyleTextBean;
import com.xiaopo.flying.sticker.StickerView;


public final class TextEditDialog extends Dialog {

    /**
     * May be null, in which case confirming changes nothing.
     */
    StickerView stickerView;
    private Context context;
    /**
     * When this equals the placeholder string, the input starts empty instead of showing the
     * placeholder for editing.
     */
    String originalText;
    Typeface typeface;
    private EditText textInput;

    public TextEditDialog(Context context) {
        super(context, R.style.jq);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content is set, so it precedes super.onCreate and
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b5);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textInput = (EditText) findViewById(R.id.ek);
        String placeholder = context.getResources().getString(R.string.hc);
        String text = placeholder.equals(originalText) ? "" : originalText;
        textInput.setText(text);
        textInput.requestFocus();
        textInput.setTypeface(typeface);
        findViewById(R.id.bi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissing, while the dialog still has the focused
                // view whose window token hideKeyboard reads.
                hideKeyboard();
                TextEditDialog.this.dismiss();
            }
        });
        findViewById(R.id.bx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                TextEditDialog.this.dismiss();
                if (stickerView != null && stickerView.getCurrentSticker() != null) {
                    Sticker sticker = stickerView.getCurrentSticker();
                    String text = textInput.getText().toString();
                    // Input made only of spaces and line breaks falls back to the placeholder
                    // string instead of leaving the sticker empty.
                    if (TextUtils.isEmpty(text.trim().replace("\n", ""))) {
                        text = context.getResources().getString(R.string.hc);
                    }
                    if (sticker instanceof TextSticker2) {
                        ((TextSticker2) sticker).text = text;
                        ((TextSticker2) sticker).textChanged = true;
                        // For a TextSticker2 tagged with a StyleTextBean, entering the bean's own
                        // text clears textChanged and leaves alignmentChanged untouched; any other
                        // text, or an untagged sticker, sets the shared alignmentChanged flag.
                        if (sticker.tag != null && sticker.tag instanceof StyleTextBean) {
                            if (text.equals(((StyleTextBean) sticker.tag).getText())) {
                                ((TextSticker2) sticker).textChanged = false;
                            } else {
                                TextStickerHelper.alignmentChanged = true;
                            }
                        } else {
                            TextStickerHelper.alignmentChanged = true;
                        }
                        ((TextSticker2) sticker).refresh();
                    } else if (sticker instanceof TextSticker) {
                        ((TextSticker) sticker).setText(text);
                        // Plain TextStickers compare against originalText instead of a bean.
                        if (!text.equals(originalText)) {
                            TextStickerHelper.alignmentChanged = true;
                        }
                    } else {
                        // Other sticker kinds are left unchanged and the view is not invalidated.
                        return;
                    }
                    stickerView.postInvalidate();
                }
            }
        });
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is forced open so typing starts at once in the focused input.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        if (stickerView != null) {
            // The sticker view is hidden while editing; the dismiss listener shows it again on any
            // dismissal, whichever button or key closed the dialog.
            stickerView.setVisibility(View.INVISIBLE);
        }
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (stickerView != null) {
                    stickerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reads the token from the currently focused view, so it needs a focused view in the dialog
     * when called.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
