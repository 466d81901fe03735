/*
 * Turns events from the activity's sticker views into panel changes and layer updates. Selecting a
 * sticker opens the panel that matches its class. A click with z false is handed to the fragment
 * at the top of paramsFragments instead. Dragging and zooming turn the alignment guide line on;
 * touch end, blank touches and deletion turn it off. While TextStickerHelper.alignmentChanged is
 * set, sticker actions wait for a confirmation dialog.
 */
package com.belribex.magical.edit;

import android.view.View;

import com.belribex.artists.R;
import com.belribex.entity.ImgStickerLayer;
import com.belribex.magical.BaseFragment;
import com.belribex.magical.ClickDebouncer;
import com.belribex.magical.ConfirmDialog2;
import com.belribex.magical.DrawableSticker;
import com.belribex.magical.EffectRenderer;
import com.belribex.magical.Sticker;
import com.belribex.magical.StickerAction;
import com.belribex.magical.StickerAdjustFragment;
import com.belribex.magical.StickerEditFragment2;
import com.belribex.magical.TextSticker;
import com.belribex.magical.TextSticker2;
import com.belribex.magical.TextStickerHelper;
import com.belribex.magical.TextStyleFragment;
import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes events from both sticker views. Only stickerView events change EffectRenderer layers;
 * several maskStickerView branches do nothing.
 */
final class StickerListener implements StickerView.OnStickerOperationListener {

    /**
     * This is the activity whose sticker views, fragments and paramsFragments stack these
     * callbacks compare against and drive.
     */
    final ImageEditActivity activity;

    StickerListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    /**
     * For an image sticker, a new layer is synced from it, appended, and recorded in layerMap so
     * that selection and removal can find it later. A null list from the container is replaced by
     * a new one. Nothing happens when sticker or host is null.
     */
    @Override
    public final void onStickerAdded(StickerView stickerView, Sticker sticker) {
        if (stickerView == activity.maskStickerView) {
        } else if (stickerView == activity.stickerView) {
            EffectRenderer instance = EffectRenderer.getInstance();
            if (sticker != null && instance.host != null) {
                List<ImgStickerLayer> stickerLayers = instance.host.getImgStickerLayers();
                if (stickerLayers == null) {
                    stickerLayers = new ArrayList<>();
                }
                ImgStickerLayer imgStickerLayer = new ImgStickerLayer();
                instance.syncLayer(imgStickerLayer, sticker, true, false);
                stickerLayers.add(imgStickerLayer);
                instance.layerMap.put(sticker, imgStickerLayer);
                // Setting the list back is what attaches a newly created list to the host;
                // onLayerChanged then tells the host the layers changed.
                instance.host.setImgStickerLayers(stickerLayers);
                instance.host.onLayerChanged();
            }
        }
    }

    /**
     * With z true, the view is activated and the panel for the sticker's class opens: panel 1 for
     * TextSticker2, panel 0 for TextSticker, or the adjust panel for DrawableSticker. The sticker
     * is then passed to TextStickerHelper.updateSticker whatever its class. With z false, the last
     * fragment in paramsFragments decides what happens.
     */
    @Override
    public final void onStickerClicked(StickerView stickerView, Sticker sticker, boolean z) {
        if (z) {
            stickerView.setActive(true);
            if ((sticker instanceof TextSticker2) && activity.textEditFragment != null) {
                activity.textEditFragment.showPanel(1, true);
                TextSticker2 textSticker2 = (TextSticker2) sticker;
                textSticker2.selected = true;
            } else if ((sticker instanceof TextSticker) && activity.textEditFragment != null) {
                activity.textEditFragment.showPanel(0, true);
                TextSticker textSticker = (TextSticker) sticker;
                textSticker.visible = true;
            } else if ((sticker instanceof DrawableSticker) && activity.stickerEditFragment != null) {
                activity.stickerEditFragment.showAdjustPanel(true);
                EffectRenderer instance = EffectRenderer.getInstance();
                if (instance.host != null) {
                    List<ImgStickerLayer> stickerLayers = instance.host.getImgStickerLayers();
                    // When there is no list, fewer than two layers or no layerMap, there is
                    // nothing to reorder, but the list is still set and onLayerChanged is still
                    // called.
                    if (stickerLayers == null || stickerLayers.size() <= 1 || instance.layerMap == null) {
                        instance.host.setImgStickerLayers(stickerLayers);
                        instance.host.onLayerChanged();
                    } else {
                        // move the selected layer to the top
                        ImgStickerLayer imgStickerLayer = instance.layerMap.get(sticker);
                        // If the sticker is missing from layerMap, or its layer is no longer in
                        // the list, the order stays as it is.
                        if (imgStickerLayer != null && stickerLayers.contains(imgStickerLayer)) {
                            // The rest keep their order. For example, selecting B in [A,B,C,D]
                            // gives [A,C,D,B].
                            stickerLayers.add(stickerLayers.remove(stickerLayers.indexOf(imgStickerLayer)));
                        }
                        instance.host.setImgStickerLayers(stickerLayers);
                        instance.host.onLayerChanged();
                    }
                }
            }
            TextStickerHelper.getInstance().updateSticker(sticker, false, true);
            return;
        }

        // paramsFragments works as a stack: its last element is the open parameter fragment, and
        // an empty list means nothing happens.
        BaseFragment baseFragment = activity.paramsFragments.isEmpty() ? null : activity.paramsFragments.get(activity.paramsFragments.size() - 1);
        if (baseFragment != null) {
            if (baseFragment instanceof StickerEditFragment2) {
                ((StickerEditFragment2) baseFragment).onAddClicked();
                activity.textEditFragment.hidePanel(0);
            } else if (baseFragment instanceof TextStyleFragment) {
                ((TextStyleFragment) baseFragment).applySelection();
            } else if (baseFragment instanceof StickerAdjustFragment) {
                ((StickerAdjustFragment) baseFragment).discardEdits();
            }
        }
    }

    /**
     * Runs for both views. The panel for the sticker's class closes first and hasEdits is set. The
     * sticker is then removed through the helper that belongs to the view it came from.
     */
    @Override
    public final void onStickerDeleted(StickerView stickerView, Sticker sticker) {
        if ((sticker instanceof TextSticker2) && activity.textEditFragment != null) {
            activity.textEditFragment.hidePanel(1);
        } else if ((sticker instanceof TextSticker) && activity.textEditFragment != null) {
            activity.textEditFragment.hidePanel(0);
        } else if (sticker instanceof DrawableSticker) {
            // Only a StickerAdjustFragment on top of the stack leaves edit mode; any other
            // fragment is left as it is.
            BaseFragment baseFragment = activity.paramsFragments.isEmpty() ? null : activity.paramsFragments.get(activity.paramsFragments.size() - 1);
            if (baseFragment != null && (baseFragment instanceof StickerAdjustFragment)) {
                ((StickerAdjustFragment) baseFragment).exitEditMode();
            }
        }

        activity.hasEdits = true;
        if (stickerView == activity.maskStickerView) {
            TextStickerHelper.getInstance().removeSticker(sticker, true);
        } else if (stickerView == activity.stickerView) {
            EffectRenderer.getInstance().removeSticker(sticker, true);
        }
        stickerView.setEnableAssistantLine(false);
    }

    /**
     * While alignmentChanged is set, the action waits on a dialog: the positive button applies it
     * with the original sticker and flag, and the negative button drops it. Otherwise the action
     * applies at once. A null callback means nothing is applied in either case.
     */
    @Override
    public final void onStickerAction(final Sticker sticker, final StickerAction.StickerActionCallback stickerActionCallback, final boolean z) {
        if (TextStickerHelper.alignmentChanged) {
            final ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(activity);
            confirmDialog2.setMessage(R.string.hf).setTitleText(R.string.hh).setPositiveButton(R.string.hg, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    confirmDialog2.dismiss();
                    if (stickerActionCallback != null) {
                        stickerActionCallback.apply(sticker, z);
                    }
                }
            }).setNegativeButton(R.string.he, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    confirmDialog2.dismiss();
                }
            }).show();
        } else if (stickerActionCallback != null) {
            stickerActionCallback.apply(sticker, z);
        }
    }

    /**
     * When the touch ends, the image layer is synced once more and the guide line shown during
     * drag or zoom is hidden.
     */
    @Override
    public final void onStickerTouchFinished(StickerView stickerView, Sticker sticker) {
        if (stickerView == activity.maskStickerView) {
        } else if (stickerView == activity.stickerView) {
            EffectRenderer.getInstance().updateSticker(sticker, false, false);
        }
        stickerView.setEnableAssistantLine(false);
    }

    /**
     * The guide line stays on for the whole drag, and the image layer is updated on every drag
     * event so it follows the sticker.
     */
    @Override
    public final void onStickerDragged(StickerView stickerView, Sticker sticker) {
        stickerView.setEnableAssistantLine(true);
        if (stickerView == activity.maskStickerView) {
        } else if (stickerView == activity.stickerView) {
            EffectRenderer.getInstance().updateSticker(sticker, false, false);
        }
    }

    @Override
    public final void onBlankTouched(StickerView stickerView) {
        stickerView.setEnableAssistantLine(false);
    }

    /**
     * A zoom works like a drag: the guide line comes on and an image layer is resynced on each
     * event.
     */
    @Override
    public final void onStickerZoomed(StickerView stickerView, Sticker sticker) {
        stickerView.setEnableAssistantLine(true);
        if (stickerView == activity.maskStickerView) {
        } else if (stickerView == activity.stickerView) {
            EffectRenderer.getInstance().updateSticker(sticker, false, false);
        }
    }

    /**
     * Smearing is switched off, and the update uses the view's current sticker rather than the
     * sticker passed in.
     */
    @Override
    public final void onStickerFlipped(Sticker sticker) {
        if ((sticker instanceof DrawableSticker) && activity.stickerView != null) {
            activity.stickerView.setEnableSmear(false);
            EffectRenderer.getInstance().updateSticker(activity.stickerView.getCurrentSticker(), false, false);
        }
    }

    @Override
    public final void onStickerDoubleTapped(Sticker sticker) {
        // Only text stickers open the edit dialog. ClickDebouncer is checked last, so it is
        // consulted only when the other conditions already hold.
        if (((sticker instanceof TextSticker2) || (sticker instanceof TextSticker))
                && activity.textEditFragment != null && !ClickDebouncer.isRapidClick()) {
            activity.textEditFragment.showTextEditDialog();
        }
    }
}
