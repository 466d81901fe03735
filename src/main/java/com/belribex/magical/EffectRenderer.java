/*
 * Keeps the image stickers of a StickerView paired with the ImgStickerLayer records that the host
 * holds. layerMap links each sticker to its layer. updateSticker and applyEffects copy a sticker's
 * geometry, paint settings and, when needed, a freshly drawn bitmap into its layer, then tell the
 * host. exportStickers saves sticker images and matrices, importStickers rebuilds stickers from
 * them, and apply loads layer images without a view. The shared singleton fields host and
 * stickerView must be set for updates and imports to reach the view and host.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.belribex.entity.ImgStickerLayer;
import com.belribex.magical.edit.entity.StickerCateBean;
import com.belribex.magical.edit.entity.UnfinishedSticker;
import com.belribex.magical.entity.WorkSpace;
import com.belribex.magical.entity.WrapBoolean;
import com.xiaopo.flying.sticker.PaintConfig;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the image stickers of the sticker view in step with their ImgStickerLayers (the
 * image-sticker twin of TextStickerHelper): layer transform and effects, export and import.
 */
public class EffectRenderer {

    /**
     * Created eagerly, so the null check in getInstance only runs its creation branch if this
     * field is set to null.
     */
    public static EffectRenderer instance = new EffectRenderer();
    /** set once smear mode was entered; the adjust panel then confirms before leaving */
    public static boolean smearEdited = false;
    /**
     * Without a host, updateSticker returns false and removeSticker does nothing.
     */
    public StickerLayerContainer host;
    public StickerView stickerView;
    /**
     * Keyed by sticker object; findSticker searches it in reverse, by layer identity.
     */
    public HashMap<Sticker, ImgStickerLayer> layerMap = new HashMap<>();

    public static EffectRenderer getInstance() {
        if (instance == null) {
            synchronized (EffectRenderer.class) {
                if (instance == null) {
                    instance = new EffectRenderer();
                }
            }
        }
        return instance;
    }

    private EffectRenderer() {
    }

    /**
     * Copies the sticker's place, size and effects into the layer, rendering its image when asked
     * or when it has none.
     */
    public final void syncLayer(ImgStickerLayer layer, Sticker sticker, boolean needRender, boolean clearImg) {
        int width = sticker.getWidth();
        int height = sticker.getHeight();
        // clearImg takes precedence: the image is dropped even when needRender is true.
        if (clearImg) {
            layer.setImg(null);
        } else if (needRender || layer.getImg() == null) {
            renderLayerImage(layer, sticker);
        }
        layer.setImageWidth(width);
        layer.setImageHeight(height);
        if (stickerView != null) {
            layer.setCanvasWidth(stickerView.getWidth());
            layer.setCanvasHeight(stickerView.getHeight());
        }
        // The layer box is centred on the sticker. With centre (300,200), width2 200 and height2
        // 100, trans is (200,150); with a 100x50 image, scaleX and scaleY are both 2. The halves
        // use integer division.
        int width2 = (int) sticker.getDiagonalLengthFlipped();
        int height2 = (int) sticker.getDiagonalLength();
        PointF center = sticker.getCenterPoint();
        layer.setTransX(center.x - (width2 / 2));
        layer.setTransY(center.y - (height2 / 2));
        layer.setScaleX(width2 * 1.0f / width);
        layer.setScaleY(height2 * 1.0f / height);
        layer.setAngle(sticker.getRotationAngle());
        applyPaint(layer, sticker.getPaintConfig());
    }

    private static void applyPaint(ImgStickerLayer layer, PaintConfig config) {
        // The blend defaults are filled in only when missing, so a blend chosen earlier is kept.
        if (layer.getBlendType() == null) {
            layer.setBlendType("normal");
            layer.setBlendIntensity(1f);
        }
        if (config != null) {
            // Alpha goes from 0..255 to 0..1, while blur and hue are divided by 100: alpha 128
            // gives about 0.502 and blur 50 gives 0.5.
            layer.setAlpha(config.getAlpha() / 255f);
            layer.setBlur(config.getBlur() / 100f);
            layer.setHue(config.getHue() / 100f);
        }
    }

    private static void renderLayerImage(ImgStickerLayer layer, Sticker sticker) {
        int width = (int) (sticker.getWidth() * sticker.getScale());
        int height = (int) (sticker.getHeight() * sticker.getScale());
        // A sticker with a scaled size of zero or less gets no new bitmap, and the layer keeps its
        // previous image.
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        sticker.matrixDirty = true;
        sticker.scale = 1f;
        Canvas canvas = new Canvas(bitmap);
        // Anti-aliasing and bitmap filtering are switched on for every paint used while drawing
        // into the layer bitmap.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        sticker.draw(canvas, false);
        layer.setImg(bitmap);
    }

    /**
     * Returns false for a null or unregistered sticker.
     */
    public final boolean updateSticker(Sticker sticker, boolean needRender, boolean clearImg) {
        if (sticker == null || host == null) {
            return false;
        }
        ImgStickerLayer layer = layerMap.get(sticker);
        if (layer == null) {
            return false;
        }
        syncLayer(layer, sticker, needRender, clearImg);
        // The layer was changed in place; the host's own list is passed back through its setter
        // before onLayerChanged is called.
        host.setImgStickerLayers(host.getImgStickerLayers());
        host.onLayerChanged();
        return true;
    }

    public final void removeSticker(Sticker sticker, boolean notify) {
        if (sticker == null || host == null) {
            return;
        }
        // The map entry is removed first. A sticker without a layer changes nothing else and sends
        // no notification.
        ImgStickerLayer layer = layerMap.remove(sticker);
        List<ImgStickerLayer> layers = host.getImgStickerLayers();
        if (layer != null && layers != null) {
            layers.remove(layer);
            host.setImgStickerLayers(layers);
            if (notify) {
                host.onLayerChanged();
            }
        }
    }

    /**
     * Renders the sticker's layer again after an alpha, blur, hue or smear change. In smear mode
     * the sticker gets the inverse of its matrix, so touch paths map onto it.
     */
    public final void applyEffects(Sticker sticker, boolean commit, boolean smearMode) {
        if (sticker == null) {
            return;
        }
        if (smearMode) {
            // Matrix.invert writes the inverse into sticker.transform only when one exists;
            // otherwise it returns false and transform keeps its old values.
            sticker.matrix.invert(sticker.transform);
        }
        // The layer image is always drawn again here.
        updateSticker(sticker, true, false);
    }

    /**
     * Writes each layer's sticker image (with its erased parts) as a PNG under workDir and
     * returns what is needed to rebuild the stickers.
     */
    public final List<UnfinishedSticker> exportStickers(Context context, String workDir, List<ImgStickerLayer> layers) {
        if (layers == null) {
            return null;
        }
        // The img_sticker folder is deleted and recreated, so only this export's images remain in
        // it.
        String dir = workDir.concat("/img_sticker");
        FileUtils2.deleteDirectory(dir);
        new File(dir).mkdirs();
        List<UnfinishedSticker> result = new ArrayList<>();
        for (ImgStickerLayer layer : layers) {
            // Layers with no live sticker in layerMap are skipped, so the result can be shorter
            // than layers.
            Sticker sticker = findSticker(layer);
            if (sticker == null) {
                continue;
            }
            // The cached bitmap is preferred over the drawable's bitmap. If neither exists, the
            // layer keeps its earlier imgPath.
            Bitmap bitmap = sticker.cachedBitmap;
            if (bitmap == null && sticker.getDrawable2() instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) sticker.getDrawable2()).getBitmap();
            }
            if (bitmap != null) {
                // The nanoTime file names keep each image in one export distinct.
                String path = dir + "/" + System.nanoTime() + ".png";
                BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
                layer.setImgPath(path);
            }
            UnfinishedSticker unfinished = new UnfinishedSticker();
            // A 3x3 matrix has nine values, and importStickers restores all of them with
            // setValues.
            float[] values = new float[9];
            sticker.matrix.getValues(values);
            unfinished.setMatrix(values);
            // Records 0 by 0 when no view is attached.
            unfinished.setSize(new float[]{stickerView == null ? 0 : stickerView.getWidth(), stickerView == null ? 0 : stickerView.getHeight()});
            unfinished.setPaintConfig(sticker.getPaintConfig());
            if (sticker.tag instanceof StickerCateBean.StickersBean) {
                unfinished.setStickersBean((StickerCateBean.StickersBean) sticker.tag);
            }
            result.add(unfinished);
        }
        return result;
    }

    private Sticker findSticker(ImgStickerLayer layer) {
        for (Map.Entry<Sticker, ImgStickerLayer> entry : layerMap.entrySet()) {
            if (entry.getValue() == layer) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Rebuilds the image stickers of a saved work into the attached view. A missing image sets
     * wrapBoolean.
     */
    public final List<Sticker> importStickers(Context context, WorkSpace workSpace, boolean select, WrapBoolean wrapBoolean) {
        List<Sticker> result = new ArrayList<>();
        List<UnfinishedSticker> saved = workSpace.getImgObjectLayers();
        List<ImgStickerLayer> layers = workSpace.getImgStickerLayers();
        if (saved == null || layers == null) {
            return result;
        }
        // Saved entries and layers are paired by index, up to the shorter list: 3 saved entries
        // and 2 layers give 2 stickers.
        int count = Math.min(saved.size(), layers.size());
        for (int i = 0; i < count; i++) {
            UnfinishedSticker unfinished = saved.get(i);
            ImgStickerLayer layer = layers.get(i);
            Bitmap bitmap = layer == null || TextUtils.isEmpty(layer.getImgPath()) ? null : BitmapFactory.decodeFile(layer.getImgPath());
            // Only this pair is skipped and flagged; the remaining stickers are still rebuilt.
            if (bitmap == null || unfinished == null) {
                if (wrapBoolean != null) {
                    wrapBoolean.setValue(true);
                }
                continue;
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            DrawableSticker sticker = new DrawableSticker(context, drawable);
            if (unfinished.getPaintConfig() != null) {
                sticker.setPaintConfig(unfinished.getPaintConfig());
            }
            sticker.tag = unfinished.getStickersBean();
            if (unfinished.getMatrix() != null) {
                Matrix matrix = new Matrix();
                matrix.setValues(unfinished.getMatrix());
                sticker.setMatrix(matrix);
            }
            // The layer's image is drawn from the rebuilt sticker and its restored matrix before
            // the sticker reaches the view.
            renderLayerImage(layer, sticker);
            applyPaint(layer, sticker.getPaintConfig());
            if (stickerView != null) {
                // The map entry is made only with a view, so stickers imported without one are
                // returned but updateSticker will not find their layers.
                stickerView.addSticker(sticker, 1, null, true, select);
                layerMap.put(sticker, layer);
            }
            result.add(sticker);
        }
        if (stickerView != null) {
            stickerView.setShowBorderAndIcons(false, false);
        }
        return result;
    }

    /**
     * Loads the layer images of a saved work for an HD render, without a view.
     */
    public final void apply(Context context, WorkSpace workSpace) {
        List<ImgStickerLayer> layers = workSpace.getImgStickerLayers();
        if (layers == null) {
            return;
        }
        for (ImgStickerLayer layer : layers) {
            // BitmapFactory.decodeFile returns null when it cannot decode the path, which leaves
            // that layer without an image; layers with no path keep their current image.
            if (!TextUtils.isEmpty(layer.getImgPath())) {
                layer.setImg(BitmapFactory.decodeFile(layer.getImgPath()));
            }
            // With a null config only the blend defaults are filled in; the stored alpha, blur and
            // hue stay as they are.
            applyPaint(layer, null);
        }
    }
}
