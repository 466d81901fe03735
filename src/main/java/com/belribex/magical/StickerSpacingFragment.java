/*
 * Edits the line spacing and letter spacing of the sticker currently selected in the host
 * activity's StickerView through two seek bars. A change on either bar updates the sticker's paint
 * config, sets TextStickerHelper.alignmentChanged, and redraws. refresh(), which runs whenever the
 * fragment becomes visible, copies the sticker's values back onto the bars. While it does so the
 * refreshing flag is raised, so the listener does not write those values back.
 */
package com.belribex.magical;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;
import com.xiaopo.flying.sticker.StickerView;

public final class StickerSpacingFragment extends BaseFragment implements Refreshable, AdjustSeekBar.OnSeekBarChangeListener {

    private StickerView stickerView;
    AdjustSeekBar lineSpacingSeekBar;
    AdjustSeekBar letterSpacingSeekBar;
    /**
     * True only while refresh() is moving the bars.
     */
    private boolean refreshing;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c6, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stickerView = ((StickerEditorHost) getActivity()).getStickerView();

        lineSpacingSeekBar = (AdjustSeekBar) view.findViewById(R.id.jz);
        letterSpacingSeekBar = (AdjustSeekBar) view.findViewById(R.id.ju);

        lineSpacingSeekBar.setOnSeekBarChangeListener(this);
        letterSpacingSeekBar.setOnSeekBarChangeListener(this);

        // Below API 21 (Lollipop) the letter-spacing bar and the view go are hidden, so only line
        // spacing can be edited.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            letterSpacingSeekBar.setVisibility(View.GONE);
            view.findViewById(R.id.go).setVisibility(View.GONE);
        }


    }

    @Override
    public void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {

        // There is no fromUser check; progress changes set by refresh() are skipped and every
        // other change is written to the sticker.
        if (!refreshing && stickerView != null && stickerView.getCurrentSticker() != null){
            TextStickerHelper.alignmentChanged = true;
            if(seekBar == letterSpacingSeekBar){
                // The raw progress goes to setLetterSpaceByNet, while refresh reads letter space
                // back by multiplying getLetterSpace() by 320.
                stickerView.getCurrentSticker().getPaintConfig().setLetterSpaceByNet(seekBar.getProgress());
                stickerView.getCurrentSticker().self();
                stickerView.invalidate();

            }else if(seekBar == lineSpacingSeekBar){
                stickerView.getCurrentSticker().getPaintConfig().setLineSpacingExtra(seekBar.getProgress());
                stickerView.getCurrentSticker().self();
                stickerView.invalidate();
            }
        }

    }

    @Override
    public void onStartTrackingTouch() {

    }

    @Override
    public void onStopTrackingTouch(AdjustSeekBar seekBar) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            refresh();
        }
    }

    @Override
    public void refresh() {
        if (stickerView != null && stickerView.getCurrentSticker() != null) {
            // Raised before the setProgress calls and cleared in finally, so an exception cannot
            // leave later user drags ignored.
            refreshing = true;
            try {
                // For example, a stored letter space of 0.05 gives progress 16; the cast truncates
                // any fraction.
                letterSpacingSeekBar.setProgress((int) (stickerView.getCurrentSticker().getPaintConfig().getLetterSpace() *320));
                lineSpacingSeekBar.setProgress((int) stickerView.getCurrentSticker().getPaintConfig().getLineSpacingExtra());
            } finally {
                refreshing = false;
            }
        }

    }

}
