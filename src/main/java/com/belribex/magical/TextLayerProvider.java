/*
 * Lets callers read and replace the implementer's list of text sticker layers.
 */
package com.belribex.magical;

import com.belribex.entity.TextStickerLayer;

import java.util.List;

public interface TextLayerProvider extends BaseCallback2  {

    List<TextStickerLayer> getTextStickerLayers();

    void setTextStickerLayers(List<TextStickerLayer> textLayers);
}
