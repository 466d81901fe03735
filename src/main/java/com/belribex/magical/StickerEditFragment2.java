/*
 * Hosts the text sticker editing panel, a tabbed list of child fragments for font, colour,
 * opacity, two StickerColorFragment variants, spacing and alignment. Showing the panel snapshots
 * the current sticker's paint config, matrix and text, turns on its border and icons and blocks
 * switching to another sticker; hiding drops the snapshot and the changed flag. onAddClicked saves
 * the sticker through TextStickerHelper and keeps the chosen font. A back press goes through
 * interceptBack, which resets the font tag and, if any tab set TextStickerHelper.alignmentChanged,
 * shows a confirm dialog first. applyChanges restores the snapshot when changed is set and
 * otherwise removes the current sticker.
 */
package com.belribex.magical;

import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.magical.pins.CutpasteActivity;
import com.xiaopo.flying.sticker.PaintConfig;
import com.xiaopo.flying.sticker.StickerView;
import android.support.v4.app.FragmentActivity;
import com.belribex.magical.ItemAdapter.ItemEntry;

public class StickerEditFragment2 extends BaseListFragment implements BaseActivity.BackInterceptor{
    private StickerView stickerView;
    /**
     * Read by onAddClicked, applyChanges and interceptBack; hiding resets it to false.
     */
    public boolean changed;
    public OnFinishListener listener;
    private String text;
    /**
     * Copy of the sticker's paint config taken on show; it is null while hidden, which makes
     * applyChanges skip the restore.
     */
    private PaintConfig paintConfig;
    ConfirmDialog2 confirmDialog;
    /**
     * Filled with Matrix.set, which copies values, so later moves of the sticker leave the
     * snapshot unchanged.
     */
    private Matrix matrix = new Matrix();

    public interface OnFinishListener {
        void onFinish();
    }

    public static StickerEditFragment2 newInstance() {
        Bundle args = new Bundle();
        StickerEditFragment2 fragment = new StickerEditFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveState) {
        return inflater.inflate(R.layout.ck, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stickerView = ((StickerEditorHost) getActivity()).getStickerView();
    }

    /**
     * Builds the tabs in a fixed order, and index 0 must stay FontFragment because onAddClicked,
     * onHiddenChanged and interceptBack look for it there.
     */
    @Override
    public final void initItems() {
        Bundle fontArgs = new Bundle();
        FontFragment fontFragment = new FontFragment();
        fontFragment.setArguments(fontArgs);
        items.add(new ItemEntry(fontFragment, R.drawable.mo, R.drawable.mp));
        Bundle colorArgs = new Bundle();
        ColorFragment colorFragment = new ColorFragment();
        colorFragment.setArguments(colorArgs);
        items.add(new ItemEntry(colorFragment, R.drawable.mm, R.drawable.mn));
        Bundle alphaArgs = new Bundle();
        AlphaFragment alphaFragment = new AlphaFragment();
        alphaFragment.setArguments(alphaArgs);
        items.add(new ItemEntry(alphaFragment, R.drawable.mq, R.drawable.mr));
        items.add(new ItemEntry(StickerColorFragment.newInstance(1), R.drawable.mw, R.drawable.mx));
        items.add(new ItemEntry(StickerColorFragment.newInstance(0), R.drawable.ms, R.drawable.mt));
        Bundle spacingArgs = new Bundle();
        StickerSpacingFragment spacingFragment = new StickerSpacingFragment();
        spacingFragment.setArguments(spacingArgs);
        items.add(new ItemEntry(spacingFragment, R.drawable.mu, R.drawable.mv));
        Bundle alignmentArgs = new Bundle();
        TextAlignmentFragment alignmentFragment = new TextAlignmentFragment();
        alignmentFragment.setArguments(alignmentArgs);
        items.add(new ItemEntry(alignmentFragment, R.drawable.mk, R.drawable.ml));

        // Each child is added to container R.id.rt with its class name as tag, so the two
        // StickerColorFragment instances share a tag.
        for (ItemEntry item:items) {
            BaseFragment fragment = item.fragment;
            if (fragment != null) {
                replaceFragment(getChildFragmentManager(), fragment, R.id.rt, 0, 0, fragment.getClass().getName(), false);
            }
        }
    }

    @Override
    public final void onAddClicked() {
        super.onAddClicked();
        // Cleared before saving, so a later back press does not prompt about these edits.
        TextStickerHelper.alignmentChanged = false;
        // When changed is set, updateSticker is tried first and addSticker runs only if it returns
        // false; otherwise the sticker is added directly.
        if (changed && TextStickerHelper.getInstance().updateSticker(stickerView.getCurrentSticker(), true, false, true)) {
        } else {
            TextStickerHelper.getInstance().addSticker(stickerView.getCurrentSticker());
        }
        BaseFragment fontFragment = items.get(0).fragment;
        if (fontFragment != null && fontFragment instanceof FontFragment) {
            ((FontFragment) fontFragment).resetTypeface(true);
        }
        if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof TextSticker) {
            // Outside CutpasteActivity the saved text sticker's visible flag is cleared.
            if (!(getActivity() instanceof CutpasteActivity)) {
                TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
                sticker.visible = false;
            }
        }
        stickerView.setActive(false);
        if (listener != null) {
            listener.onFinish();
        }
        if (host != null) {
            host.onEditChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Passes the panel's show and hide on to the font tab, so the font list is fetched on the
        // panel's first showing and its downloads are cancelled when the panel hides.
        if (items != null && items.size() > 0) {
            BaseFragment fontFragment = items.get(0).fragment;
            if (fontFragment != null && fontFragment instanceof FontFragment) {
                ((FontFragment) fontFragment).onHiddenChanged(hidden);
            }
        }

        if (stickerView != null) {
            stickerView.setShowBorderAndIcons(!hidden, !hidden);

            // Switching stickers is allowed only while hidden, which keeps the snapshot tied to
            // the sticker being edited.
            stickerView.setCanChangeSticker(hidden);
            if (!hidden && stickerView.getCurrentSticker() != null) {
            	// Remember the current state so it can be restored on cancel
            	paintConfig = new PaintConfig(stickerView.getCurrentSticker().getPaintConfig());
            	matrix.set(stickerView.getCurrentSticker().matrix);
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    text = (((TextSticker) stickerView.getCurrentSticker()).text);
                    // Empty text is stored as the R.string.hc resource, so a restore never sets
                    // empty text.
                    if (TextUtils.isEmpty(text)) {
                        text = getString(R.string.hc);
                    }
                }
            }
        }

        if (hidden) {
        	paintConfig = null;
        	changed = false;
        }
    }

    @Override
    public final boolean interceptBack() {
        // The font tag is reset before any dialog, so choosing the negative button still leaves
        // the earlier tag in place.
        BaseFragment fontFragment = items.get(0).fragment;
        if (fontFragment != null && fontFragment instanceof FontFragment) {
            ((FontFragment) fontFragment).resetTypeface(false);
        }

        if (TextStickerHelper.alignmentChanged) {
            // Built once and reused. Its positive button applies applyChanges, clears the flag and
            // asks the host to hide this panel; the negative button only dismisses.
            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog2(getActivity());
                confirmDialog.setTitleText(R.string.h1)
                        .setMessage(R.string.gz)
                        .setPositiveButton(R.string.h0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                if (stickerView != null) {
                                    stickerView.setActive(false);
                                    applyChanges();
                                }
                                TextStickerHelper.alignmentChanged = false;
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    ((StickerEditorHost) activity).hideFragment(StickerEditFragment2.this);
                                }
                            }
                        })
                        .setNegativeButton(R.string.gy, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        });
            }
            confirmDialog.show();
            // Consumes the back press while the dialog is on screen.
            return true;
        } else {
            TextStickerHelper.alignmentChanged = false;
            applyChanges();
            // Without pending tab edits, back is consumed while changed is false (the removal's
            // listener hides the panel) and passed on once it is set.
            return !changed;
        }
    }

    /**
     * Does nothing without a current sticker. When changed is set and a snapshot exists, it writes
     * back the saved paint config, matrix and text, redraws and updates the sticker in
     * TextStickerHelper; when changed is false, it removes the current sticker.
     */
    private void applyChanges () {
        if (stickerView.getCurrentSticker() != null) {
            if (changed) {
                if (paintConfig != null) {
                	stickerView.getCurrentSticker().setPaintConfig(paintConfig);
                	stickerView.getCurrentSticker().setMatrix(matrix);
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    	((TextSticker)stickerView.getCurrentSticker()).setText(text);
                    }
                	stickerView.getCurrentSticker().self();
                	stickerView.invalidate();
                    TextStickerHelper.getInstance().updateSticker(stickerView.getCurrentSticker(), true, false);
                    if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof TextSticker) {
                        if (!(getActivity() instanceof CutpasteActivity)) {
                            TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
                            sticker.visible = false;
                        }
                    }
                }
            } else {
                stickerView.removeSticker(stickerView.getCurrentSticker(), true, false);
            }
        }
    }
}
