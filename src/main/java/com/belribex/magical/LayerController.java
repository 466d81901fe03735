/*
 * Contract for an object that holds a canvas size, a background layer, an image layer and added
 * layers, with access to the canvas and top layers and a reset.
 */
package com.belribex.magical;

import com.belribex.entity.BgLayer;
import com.belribex.entity.ImgLayer;
import com.belribex.entity.LayerData;

public interface LayerController extends BaseCallback2 {

    void setSize(int width, int height);

    void setBgLayer(BgLayer bgLayer);

    void setImgLayer(ImgLayer imgLayer);

    void addLayer(LayerData layerData);

    void removeLayer(LayerData layerData);

    BgLayer getBgLayer();

    ImgLayer getImgLayer();

    LayerData getCanvasLayer();

    LayerData getTopLayer();

    void resetPanel();
}
