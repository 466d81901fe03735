/*
 * Keeps one shared background state for the image editor, holding a committed (current) copy and a
 * pending (preview) copy of the bitmap, color, padding, tab and list selection. The setters
 * setBitmap, setColor and setPadding change only the pending copy and redraw at once. commit()
 * copies pending to committed and restore() copies committed back to pending, so a preview can be
 * dropped. applyBackground pushes the chosen background into the attached BackgroundView and
 * BackgroundMaskView, then mirrors their geometry into the layer records of layerProvider. The
 * sync* methods do that mirroring, and flushLayer announces it.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.belribex.entity.BgLayer;
import com.belribex.entity.ImgLayer;
import com.belribex.entity.LayerData;
import com.belribex.entity.UV;
import com.belribex.magical.edit.entity.BackgroundBean;
import com.belribex.magical.entity.WorkSpace;
import com.xiaopo.flying.sticker.BackgroundMaskView;
import com.xiaopo.flying.sticker.BackgroundView;

public class BackgroundEditor {
    /**
     * Created when the class loads, so getInstance's null checks only build a new editor if
     * something has set this public field to null.
     */
    public static BackgroundEditor instance = new BackgroundEditor();
    public static BackgroundEditor getInstance() {
        if (instance == null) {
            synchronized (BackgroundEditor.class) {
                if (instance == null) {
                    instance = new BackgroundEditor();
                }
            }
        }
        return instance;
    }


    /**
     * Returns null when there is no workspace or it has no canvas layer; otherwise packs the
     * canvas size and the image bounds, placed at its translation.
     */
    public static UV toUV(WorkSpace workSpace) {
        if (workSpace != null && workSpace.getCanvasLayer() != null) {
            LayerData layer = workSpace.getCanvasLayer();
            UV uv = new UV();
            // Sizes are cut to whole pixels before being stored as floats, e.g. a canvas width of
            // 1080.6 becomes 1080.0.
            uv.setCanvasWH(new float[]{(int) layer.getCanvasWidth(), (int) layer.getCanvasHeight()});
            // Each edge is truncated on its own, e.g. transX 10.7 with imageWidth 100.5 gives left
            // 10 and right (int) 111.2 = 111.
            uv.setImgLTRB(new Rect((int) layer.getTransX(), (int) layer.getTransY(),
                    (int) (layer.getTransX() + layer.getImageWidth()),
                    (int) (layer.getTransY() + layer.getImageHeight())));
            return uv;
        }
        return null;
    }


    public Bitmap committedBitmap;
    public Bitmap testBitmap;
    public Bitmap pendingBitmap;
    public BackgroundBean committedBean;
    public BackgroundBean pendingBean;
    public BackgroundBean.BgListBean committedItem;
    public BackgroundBean.BgListBean pendingItem;

    /**
     * Padding is a slider value; restore turns it into pixels as one thousandth of the view width
     * per unit.
     */
    public int currentPadding;
    public int pendingPadding;

    public Matrix savedMatrix;
    public Matrix contentMatrix;
    /**
     * Color ints, where Color.TRANSPARENT (0) means "no color"; applyBackground's checks of type
     * != 0 test for the same value.
     */
    public int currentType = Color.TRANSPARENT;
    public int pendingType = Color.TRANSPARENT;
    public int lastType = Color.TRANSPARENT;
    public int currentTab = Tab.TAB_REVERT;
    public int pendingTab = Tab.TAB_REVERT;

    public boolean dirty;
    public boolean flagged;

    /**
     * Set by markDirty and cleared by commit and restore; while it is set,
     * BackgroundEditorCallback.onTouchEnd does not record the content matrix.
     */
    boolean pendingChange;

    /**
     * setPadding and the sync methods use these views without a null check, so they must be
     * attached before those calls.
     */
    public BackgroundMaskView maskView;
    public BackgroundView backgroundView;

    public LayerController layerProvider;


    private BackgroundEditor() {
    }

    /**
     * Sets pendingChange to false, copies pending into committed, then applies it with move false
     * so applyBackground also syncs the layers.
     */
    public final BackgroundEditor commit() {
        pendingChange = false;
        committedBitmap = pendingBitmap;
        currentType = pendingType;
        currentPadding = pendingPadding;
        currentTab = pendingTab;
        committedBean = pendingBean;
        committedItem = pendingItem;

        applyBackground(committedBitmap, currentType, currentPadding, false);
        // Read after applying so that a later restore() can put the view back at this position.
        contentMatrix = backgroundView.getContentMatrix();
        updateLock();
        return this;
    }

    /**
     * Throws away the pending edits and reapplies the committed background, padding and content
     * matrix.
     */
    public final BackgroundEditor restore() {
        pendingChange = false;
        pendingType = currentType;
        pendingBitmap = committedBitmap;
        pendingPadding = currentPadding;
        pendingTab = currentTab;
        pendingBean = committedBean;
        pendingItem = committedItem;

        // move is true so applyBackground skips its layer sync; the sync runs below only after
        // padding and matrix are back in place.
        applyBackground(pendingBitmap, currentType, currentPadding, true);
        BackgroundView view = backgroundView;
        // For example, viewWidth 1080 and padding 25 give 25 × 1.08 = 27 px.
        view.padding = currentPadding * (view.viewWidth / 10.0F / 100.0F);
        backgroundView.setContentMatrix(contentMatrix);

        updateLock();
        syncCanvasLayer();
        syncPaddingLayer();
        syncImgLayer();
        flushLayer();
        return this;
    }

    /**
     * Three cases: a bitmap wins; otherwise a non-transparent color draws a 1:1 color fill;
     * otherwise the background is cleared. Does nothing unless both views are attached.
     */
    private void applyBackground(Bitmap bitmap, int type, int padding, boolean move) {
        if (maskView == null || backgroundView == null) {
            return;
        }
        if (bitmap != null) {
            backgroundView.setTestBgBitmap(bitmap);
            backgroundView.fitBackground(bitmap.getWidth(), bitmap.getHeight());
            maskView.fitToRatio(bitmap.getWidth(), bitmap.getHeight());
            maskView.setBgPadding(padding);

            // The size depends on pendingTab, not on the bitmap's origin: an 800×600 bitmap under
            // TAB_COLOR gives 800×600, while under TAB_IMAGE or TAB_BLUR it gives 1×1.
            if (layerProvider != null) {
                // image and blur tabs use a 1:1 size, other bitmaps their own size
                layerProvider.setSize(pendingTab != Tab.TAB_BLUR && pendingTab != Tab.TAB_IMAGE ? bitmap.getWidth() : 1,
                        pendingTab != Tab.TAB_BLUR && pendingTab != Tab.TAB_IMAGE ? bitmap.getHeight() : 1);
            }
        } else if (type != 0) {
            backgroundView.setTestBgColor(type);
            backgroundView.fitBackground(1, 1);
            maskView.fitToRatio(1, 1);
            maskView.setBgPadding(padding);

            if (layerProvider != null) {
                // start with 1:1 size
                int canvasSize = Math.min(backgroundView.getWidth(), backgroundView.getHeight());
                layerProvider.setSize(canvasSize, canvasSize);
            }
        } else {
            // Saves the matrix before the fit size goes to -1 on every target, which marks that
            // there is no background.
            backgroundView.setTestBgBitmap(null);
            invalidateView();
            maskView.setBgPadding(0);
            backgroundView.setBgPadding(0);
            backgroundView.fitBackground(-1, -1);
            maskView.fitToRatio(-1, -1);

            if (layerProvider != null) {
                layerProvider.setSize(-1, -1);
            }
        }


        if (layerProvider != null) {
            BgLayer layer = layerProvider.getBgLayer();
            if (layer == null) {
                // Without a background layer, the layer sync below is skipped even when move is
                // false.
                return;
            }
            layer.setCanvasWidth(backgroundView.getWidth());
            layer.setCanvasHeight(backgroundView.getHeight());
            // On the bitmap path the color stays transparent, since setBitmap resets pendingType.
            layer.setColor(type);
            layer.setImg(bitmap);
            if (bitmap != null) {
                layer.setImageWidth(bitmap.getWidth());
                layer.setImageHeight(bitmap.getHeight());
            } else if (type != 0) {
                // use 1:1 size canvas
                int canvasSize = Math.min(backgroundView.getWidth(), backgroundView.getHeight());
                layer.setImageWidth(canvasSize);
                layer.setImageHeight(canvasSize);
            }

            // translation values of the background matrix
            BackgroundView view = backgroundView;
            Matrix bgMatrix = backgroundView.getBgMatrix();
            // Indices 2 and 5 are Matrix.MTRANS_X and MTRANS_Y in Android's 3×3 value array.
            view.translation.x = view.getMatrixValue(bgMatrix, 2);
            view.translation.y = view.getMatrixValue(bgMatrix, 5);
            PointF translation = view.translation;
            layer.setTransX(translation.x);
            layer.setTransY(translation.y);


            float scale = backgroundView.calculateScale(backgroundView.getBgMatrix());
            // A color layer already has its square size set above, so it keeps scale 1; a bitmap
            // takes the background matrix's scale.
            layer.setScaleX(type != 0 ? 1 : scale);
            layer.setScaleY(type != 0 ? 1 : scale);

            layerProvider.setBgLayer(layer);

            if (!move) {
                syncCanvasLayer();
                syncImgLayer();
                syncPaddingLayer();
                flushLayer();
            }
        }
    }


    /**
     * Clears the pending color but keeps pendingBean and pendingItem, so callers that want them
     * cleared call setSelection(null, null) first.
     */
    public final BackgroundEditor setBitmap(Bitmap bitmap) {
        this.pendingBitmap = bitmap;
        pendingType = Color.TRANSPARENT;
        applyBackground(pendingBitmap, pendingType, pendingPadding, false);
        updateLock();
        return this;
    }

    /**
     * Clears the pending bitmap and list selection, so a color always leaves the preview without a
     * picked item.
     */
    public final BackgroundEditor setColor(int type) {
        this.pendingType = type;
        pendingBitmap = null;
        pendingBean = null;
        pendingItem = null;
        applyBackground(pendingBitmap, pendingType, pendingPadding, false);
        updateLock();
        return this;
    }

    /**
     * Changes only the pending padding. onProgressChanged in BackgroundFragment writes both the
     * current and the pending padding itself.
     */
    public final BackgroundEditor setPadding(int padding) {
        this.pendingPadding = padding;
        maskView.setBgPadding(padding);
        backgroundView.setBgPadding(padding);

        if (layerProvider != null) {
            syncPaddingLayer();
            syncImgLayer();
            flushLayer();
            layerProvider.onLayerChanged();
        }
        return this;
    }

    /**
     * Only records the selection; nothing is redrawn until a setter or commit runs.
     */
    public final BackgroundEditor setSelection(BackgroundBean selection, BackgroundBean.BgListBean item) {
        pendingBean = selection;
        pendingItem = item;
        return this;
    }

    /**
     * Despite the name, this only asks the view to save its matrix; it is called before a padding
     * drag and when clearing the background.
     */
    public final BackgroundEditor invalidateView() {
        if (backgroundView != null) {
            backgroundView.saveMatrix();
        }
        return this;
    }

    /**
     * Brings both tabs back to TAB_REVERT and commits an empty background (no bitmap, transparent
     * color, padding 0), which takes applyBackground's clearing branch.
     */
    public final BackgroundEditor reset() {
        pendingType = Color.TRANSPARENT;
        pendingBitmap = null;
        pendingPadding = 0;
        pendingBean = null;
        pendingItem = null;
        pendingTab = Tab.TAB_REVERT;
        currentTab = Tab.TAB_REVERT;
        commit();
        applyLayers();
        return this;
    }

    public final BackgroundEditor applyLayers() {
        if (layerProvider != null) {
            layerProvider.resetPanel();
        }
        return this;
    }

    /**
     * The view is unlocked while either the committed or the pending state has a bitmap or a
     * color; with none of these it is locked.
     */
    public final void updateLock() {
        if (backgroundView != null) {
            if (committedBitmap != null || currentType != Color.TRANSPARENT
                    || pendingBitmap != null || pendingType != Color.TRANSPARENT) {
                backgroundView.setLocked(false);
            } else {
                backgroundView.setLocked(true);
            }
        }
    }

    public final void markDirty() {
        if (backgroundView != null) {
            pendingChange = true;
        }
    }


    /**
     * Copies the view's current translation, scale and rotation into the image layer so the layer
     * follows each gesture.
     */
    public final void syncImgLayer() {
        if (layerProvider != null) {
            ImgLayer layer = layerProvider.getImgLayer();
            if (layer == null) {
                return;
            }
            layer.setCanvasHeight(backgroundView.getHeight());
            layer.setCanvasWidth(backgroundView.getWidth());

            layer.setTransX(backgroundView.getMatrixTranslation().x);
            layer.setTransY(backgroundView.getMatrixTranslation().y);
            layer.setScaleX(backgroundView.getMatrixScale());
            layer.setScaleY(backgroundView.getMatrixScale());
            layer.setAngle(backgroundView.getMatrixAngle());


            layerProvider.setImgLayer(layer);
        }
    }

    /**
     * Fills the top layer, or a fresh record if there is none, with the mask's padding rectangle
     * at scale 1, and hands it to removeLayer.
     */
    public final void syncPaddingLayer() {
        if (layerProvider != null) {
            LayerData layerData = layerProvider.getTopLayer();
            if (layerData == null) {
                layerData = new LayerData();
            }

            Rect rect = maskView.getPaddingRect();
            layerData.setCanvasHeight(backgroundView.getHeight());
            layerData.setCanvasWidth(backgroundView.getWidth());

            layerData.setImageWidth(rect.width());
            layerData.setImageHeight(rect.height());
            layerData.setTransX(rect.left);
            layerData.setTransY(rect.top);

            layerData.setScaleX(1);
            layerData.setScaleY(1);
            layerProvider.removeLayer(layerData);
        }
    }

    /**
     * Like syncPaddingLayer but uses the mask's canvas rectangle and hands the record to addLayer.
     */
    public final void syncCanvasLayer() {
        if (layerProvider != null) {
            LayerData layerData = layerProvider.getCanvasLayer();
            if (layerData == null) {
                layerData = new LayerData();
            }

            Rect rect = maskView.getCanvasRect();
            layerData.setCanvasHeight(backgroundView.getHeight());
            layerData.setCanvasWidth(backgroundView.getWidth());

            layerData.setImageWidth(rect.width());
            layerData.setImageHeight(rect.height());
            layerData.setTransX(rect.left);
            layerData.setTransY(rect.top);

            layerData.setScaleX(1);
            layerData.setScaleY(1);
            layerProvider.addLayer(layerData);
        }
    }

    public final void flushLayer() {
        if (layerProvider != null) {
            layerProvider.onLayerChanged();
        }
    }


    /**
     * The values 0–3 equal the positions of the four fixed items in BackgroundFragment's list.
     */
    public static final class Tab {

        public static final int TAB_REVERT = 0;
        public static final int TAB_IMAGE = 1;
        public static final int TAB_BLUR = 2;
        public static final int TAB_COLOR = 3;

        private Tab() {
        }
    }
}
