/*
 * Panel with three alignment buttons that writes the chosen alignment into the current sticker's
 * paint config and swaps the button icons to match. onViewCreated takes the sticker view from the
 * host and wires the buttons to onClick. onClick applies the alignment, raises the static
 * TextStickerHelper.alignmentChanged flag and redraws the view. refresh runs each time the
 * fragment is shown again; it reads the current sticker's alignment back and sets the icons from
 * it.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.xiaopo.flying.sticker.StickerView;

/**
 * Text alignment
 */
public final class TextAlignmentFragment extends BaseFragment implements View.OnClickListener, Refreshable {
    private StickerView stickerView;
    private ImageView normalButton, oppositeButton, centerButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c1, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException unless the host implements StickerEditorHost; the
        // view is fetched once here and reused by later clicks and refreshes.
        stickerView = ((StickerEditorHost) getHost()).getStickerView();
        normalButton = (ImageView) view.findViewById(R.id.gj);
        centerButton = (ImageView) view.findViewById(R.id.gd);
        oppositeButton = (ImageView) view.findViewById(R.id.gm);

        normalButton.setOnClickListener(this);
        oppositeButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Set before the branch, so every click on these buttons raises it, even when no sticker
        // is selected; it is a static field, so it outlives this fragment.
        TextStickerHelper.alignmentChanged = true;
        if (v == normalButton) {
            // With no current sticker, the paint change is skipped but the icon update below still
            // runs.
            if (stickerView != null && stickerView.getCurrentSticker() != null) {
                stickerView.getCurrentSticker().getPaintConfig().setAlignment(Layout.Alignment.ALIGN_NORMAL);
                stickerView.getCurrentSticker().self();
                // invalidate asks the view to redraw with the new alignment.
                stickerView.invalidate();
            }
            updateAlignmentIcons(v);
        } else if (v == centerButton) {
            if (stickerView != null && stickerView.getCurrentSticker() != null) {
                stickerView.getCurrentSticker().getPaintConfig().setAlignment(Layout.Alignment.ALIGN_CENTER);
                stickerView.getCurrentSticker().self();
                stickerView.invalidate();
            }
            updateAlignmentIcons(v);
        } else if (v == oppositeButton) {
            if (stickerView != null && stickerView.getCurrentSticker() != null) {
                stickerView.getCurrentSticker().getPaintConfig().setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                stickerView.getCurrentSticker().self();
                stickerView.invalidate();
            }
            updateAlignmentIcons(v);
        }
    }

    /**
     * Each branch sets all three icons, so the previous choice's icon is replaced; a view that is
     * none of the three buttons leaves the icons unchanged.
     */
    private void updateAlignmentIcons(View target) {

        if (target == normalButton) {
            normalButton.setImageResource(R.drawable.m_);
            oppositeButton.setImageResource(R.drawable.mc);
            centerButton.setImageResource(R.drawable.ma);
        } else if (target == centerButton) {
            normalButton.setImageResource(R.drawable.m9);
            oppositeButton.setImageResource(R.drawable.mc);
            centerButton.setImageResource(R.drawable.mb);
        } else if (target == oppositeButton) {
            normalButton.setImageResource(R.drawable.m9);
            oppositeButton.setImageResource(R.drawable.md);
            centerButton.setImageResource(R.drawable.ma);
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) refresh();
    }

    @Override
    public final void refresh() {
        if (stickerView == null || stickerView.getCurrentSticker() == null) {
            return;
        }

        switch (stickerView.getCurrentSticker().getPaintConfig().getAlignment()) {
        case ALIGN_CENTER:
            updateAlignmentIcons(centerButton);
            break;
        case ALIGN_NORMAL:
            updateAlignmentIcons(normalButton);
            break;
        case ALIGN_OPPOSITE:
            updateAlignmentIcons(oppositeButton);
            break;
        default:
            break;
        }
    }
}
