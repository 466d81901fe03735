/*
 * Callback contract for a holder of image sticker layers, whose whole list callers can read and
 * replace.
 */
package com.belribex.magical;

import com.belribex.entity.ImgStickerLayer;

import java.util.List;

public interface StickerLayerContainer extends BaseCallback2 {
    List<ImgStickerLayer> getImgStickerLayers();

    void setImgStickerLayers(List<ImgStickerLayer> stickerLayers);
}
