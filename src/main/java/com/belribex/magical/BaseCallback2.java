package com.belribex.magical;

/**
 * Told when the editor's layers changed, so the preview is drawn again.
 */
public interface BaseCallback2 {
    void onLayerChanged();
}
