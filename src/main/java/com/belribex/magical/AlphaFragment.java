/*
 * Binds a seek bar to the opacity of the host activity's current sticker, which onViewCreated
 * fetches through StickerEditorHost and which must exist before the other callbacks do anything. A
 * user drag scales the progress to a paint alpha, writes it into the sticker's paint config, sets
 * the shared TextStickerHelper.alignmentChanged flag and redraws. Each time the fragment is shown
 * again, refresh reads the alpha back into the bar.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;
import com.xiaopo.flying.sticker.StickerView;

public final class AlphaFragment extends BaseFragment implements AdjustSeekBar.OnSeekBarChangeListener, Refreshable{
    private AdjustSeekBar seekBar;
    private StickerView stickerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle saved) {
        return inflater.inflate(R.layout.c4, group, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle state) {
    	super.onViewCreated(view, state);

    	stickerView = ((StickerEditorHost) getActivity()).getStickerView();

		seekBar = (AdjustSeekBar) view.findViewById(R.id.ac);
		seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
	public void onProgressChanged(final AdjustSeekBar seekBar, final int progress,
			final boolean fromUser) {
    	if (fromUser && stickerView != null && stickerView.getCurrentSticker() != null) {
    		TextStickerHelper.alignmentChanged = true;
            // Progress runs from 0 to 100, paint alpha from 0 to 255
            int a = (int)(seekBar.getProgress() * (255.00f / 100));
			// Example: progress 50 gives 50 × 2.55 = 127.5, truncated to 127, and progress 100
			// gives 255.
			stickerView.getCurrentSticker().getPaintConfig().setAlpha(a);
			stickerView.getCurrentSticker().self();
			stickerView.invalidate();
    	}
	}

	@Override
	public void onStartTrackingTouch() {}

	@Override
	public void onStopTrackingTouch(final AdjustSeekBar seekBar) {}

	@Override
	public final void onHiddenChanged(final boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		if (stickerView != null && stickerView.getCurrentSticker() != null) {
			// Inverse of the drag mapping: alpha 255 gives 100, and alpha 128 gives 50.19,
			// truncated to 50.
			seekBar.setProgress((int)(stickerView.getCurrentSticker().getPaintConfig().getAlpha() / (255.00f / 100)));
		}
	}

}
