/*
 * Renders a saved workspace offscreen through EditorRenderer and writes the result as a JPEG.
 * saveImage opens the output file, loads the workspace and calls renderBitmap. renderBitmap picks
 * an output width, decodes and beautifies the cropped photo, scales every layer to that width,
 * configures the renderer and then blocks until its capture callback delivers the bitmap. The
 * optional SaveCallback is invoked on failure as well as on success, so only the boolean result
 * tells them apart.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.belribex.entity.FilterData;
import com.belribex.entity.ImgStickerLayer;
import com.belribex.entity.LayerData;
import com.belribex.entity.TextStickerLayer;
import com.belribex.entity.UV;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.entity.WorkSpace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class HdImageSaver {
    private String workSpacePath;
    private String outputPath;
    private Context context;
    private boolean useLargeCanvas;

    public HdImageSaver(Context context, String workSpacePath, String outputPath, boolean useLargeCanvas) {
        this.context = context;
        this.workSpacePath = workSpacePath;
        this.outputPath = outputPath;
        this.useLargeCanvas = useLargeCanvas;
    }

    public SaveCallback callback;

    public interface SaveCallback {
        void onComplete();
    }

    public boolean saveImage() {
        boolean success = false;
        FileOutputStream outputStream = null;
        try {
            Log.e("saveImg", "ArtistHdService saveImg");
            // The stream is opened before the workspace is loaded, so a failed load or render
            // leaves an empty file at the output path.
            outputStream = new FileOutputStream(outputPath);
            WorkSpace workSpace = WorkSpaceIo.loadWorkSpace(workSpacePath);
            if (workSpace == null) {
                if (callback != null) {
                    callback.onComplete();
                }
            } else {
                Bitmap bitmap = renderBitmap(context, workSpace, useLargeCanvas);
                if (bitmap == null) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    // 保存为jpg格式

                    if (callback != null) {
                        callback.onComplete();
                    }
                    success = true;
                }
            }
        } catch (Exception e) {
            // Any exception, including failure to open the file, still reaches the callback and
            // leaves the result false.
            if (callback != null) {
                callback.onComplete();
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // A close failure turns an earlier success into false.
                    success = false;
                }
            }
        }
        return success;
    }


    /**
     * When isLight (passed useLargeCanvas) is true, the heap size picks the output width: under
     * 256 MB gives 1080, under 384 MB gives 1440, otherwise 2048. A 512 MB heap therefore gives
     * 2048, and when the flag is false the width is always 1080.
     */
    private Bitmap renderBitmap(final Context context, WorkSpace workSpace, boolean isLight) {
        if (workSpace == null) return null;
        Log.e("log", "capture ========= >>> " + isLight);
        int maxDimension;
        if (!isLight) {
            maxDimension = 1080;
        } else {
            maxDimension = Runtime.getRuntime().maxMemory() / 1024 / 1024 < 256 ? 1080 :
                    (Runtime.getRuntime().maxMemory() /
                            1024 / 1024 < 384 ? 1440 : 2048);
        }
        // Height keeps the saved canvas aspect ratio, so a 720 by 960 canvas at width 1080 becomes
        // 1440 high. scaleRatio is the same width factor and is applied to all layers below.
        int canvasHeight1 = (int) (maxDimension * workSpace.getImgLayer().getCanvasHeight() / workSpace.getImgLayer().getCanvasWidth());
        float scaleRatio = maxDimension / workSpace.getImgLayer().getCanvasWidth();

        Log.e("capture", "ArtistHdService capture");
        final EditorRenderer renderer = new EditorRenderer(context, maxDimension, canvasHeight1);
        renderer.debug = true;

        // The photo's displayed size in output pixels, using the same width factor.
        int imageWidthTmp = (int) ((float) maxDimension / workSpace.getImgLayer().getCanvasWidth() * workSpace.getImgLayer().getImageWidth());
        int imageHeightTmp = (int) ((float) maxDimension / workSpace.getImgLayer().getCanvasWidth() * workSpace.getImgLayer().getImageHeight());

        List<Integer> widthHeight = BitmapUtils.getImageSize(workSpace.getEditCropBitmap().getImgPath());

        int originWidth = widthHeight.get(0);
        int originHeight = widthHeight.get(1);
        RectF scaleCropRect = workSpace.getEditCropBitmap().getScaleCropRect();
        Rect cropRect = new Rect();
        // Each crop edge is the original size times the stored crop value halved, so a width of
        // 4000 with left 0.5 gives 1000.
        cropRect.left = (int) (originWidth * scaleCropRect.left / 2);
        cropRect.right = (int) (originWidth * scaleCropRect.right / 2);
        cropRect.top = (int) (originHeight * scaleCropRect.top / 2);
        cropRect.bottom = (int) (originHeight * scaleCropRect.bottom / 2);

        // Handle display IMG bitmap size
        float sampleSizeFloat = (float) imageWidthTmp / cropRect.width();
        int sampleSize = (int) (1f / sampleSizeFloat);
        Bitmap editImg = BitmapUtils.decodeSampled(MagicalApplication.instance, workSpace.getEditCropBitmap().getImgPath(), sampleSize);
        if (editImg == null) {
            return null;
        }
        // The decoded photo is attached only for applyBeautyToBitmap, then recycled and detached
        // so the workspace holds no recycled bitmap. The beauty result is what the renderer
        // receives.
        workSpace.getEditCropBitmap().setBitmap(editImg);
        Bitmap beautyBitmap = WorkSpaceIo.applyBeautyToBitmap(workSpace);
        editImg.recycle();
        workSpace.getEditCropBitmap().setBitmap(null);

        // Layers are rescaled before stickers are imported and effects applied, and the sticker
        // import receives the same ratio.
        scaleLayers(workSpace, scaleRatio);

        //处理图片 文字 等贴纸
        TextStickerHelper.getInstance().importStickers(context, workSpace, scaleRatio, null);
        EffectRenderer.getInstance().apply(context, workSpace);

        if (workSpace.getBgLayer() != null && !TextUtils.isEmpty(workSpace.getBgLayer().getImgPath())) {
            workSpace.getBgLayer().setImg(BitmapFactory.decodeFile(workSpace.getBgLayer().getImgPath()));
        }
        renderer.setImgBitmap(beautyBitmap);
        if (workSpace.getTextStickerLayers() != null) {
            renderer.setTextStickers(workSpace.getTextStickerLayers());
        }
        if (workSpace.getImgStickerLayers() != null) {
            renderer.setImgStickers(workSpace.getImgStickerLayers());
        }
        // Aberration intensity is multiplied by the same factor, so the effect keeps its size
        // relative to the enlarged image.
        workSpace.getAdjustmentData().setAberrationIntensity(workSpace.getAdjustmentData().getAberrationIntensity() * scaleRatio);
        renderer.setAdjustment(workSpace.getAdjustmentData());
        renderer.setBgLayer(workSpace.getBgLayer());
        renderer.setCanvasLayer(workSpace.getCanvasLayer());
        renderer.setContentLayer(workSpace.getContainLayer());
        renderer.setImgLayer(workSpace.getImgLayer());
        renderer.setBeauty(workSpace.getBeautyData());

        FilterBean filterBean = workSpace.getFilterBean();
        if (filterBean != null) {
            // Same filter loading as HdCanvasBuilder.loadFilterData, with the filter and its LUT
            // intensity also handed to the renderer.
            FilterData filterData = FilterDataLoader.loadFilter(context, filterBean.getFilterPath());
            filterBean.initIntensities(filterData);
            renderer.setFilter(filterData);
            filterData.setLutIntensity(filterBean.getLutIntensity());
            renderer.setLutIntensity(filterData.getLutIntensity());
        }
        renderer.requestRender();
        UV uv = BackgroundEditor.toUV(workSpace);
        // Without a canvas layer there is no capture area and no frame is drawn, so the capture
        // below would never answer; the render fails instead.
        if (uv == null) {
            return null;
        }

        // One-element arrays let the anonymous callback write the result; mLock is the monitor and
        // mLocked the completion flag.
        final Bitmap[] tempCaptured = {null};
        final byte[] mLock = new byte[1];
        final int[] mLocked = {0};

        renderer.capture(uv, new EditorRenderer.CaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                // Calling notify before setting the flag is harmless because the waiter cannot
                // resume until this block releases the lock.
                synchronized (mLock) {
                    mLock.notify();
                    mLocked[0] = 1;
                    tempCaptured[0] = bitmap;
                }
            }
        });
        synchronized (mLock) {
            try {
                // Looping on the flag covers both a capture that finished before the wait began
                // and spurious wakeups. The calling thread blocks here, so onCaptured must arrive
                // on another thread or run inside capture itself. If the thread is interrupted,
                // whatever was captured so far, possibly null, is returned.
                while (mLocked[0] != 1) {
                    mLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Bitmap bitmap = tempCaptured[0];
        return bitmap;
    }

    private static void scaleLayers(WorkSpace workspace, float ratio) {
        scaleLayer(workspace.getBgLayer(), ratio);
        scaleLayer(workspace.getCanvasLayer(), ratio);
        scaleLayer(workspace.getContainLayer(), ratio);
        scaleLayer(workspace.getImgLayer(), ratio);

        List<ImgStickerLayer> imgStickerLayers = workspace.getImgStickerLayers();
        if (imgStickerLayers != null) {
            for (ImgStickerLayer sticker : imgStickerLayers) {
                scaleLayer(sticker, ratio);
            }
        }
        List<TextStickerLayer> textStickerLayers = workspace.getTextStickerLayers();
        if (textStickerLayers != null) {
            for (TextStickerLayer stickerLayer : textStickerLayers) {
                scaleLayer(stickerLayer, ratio);
            }
        }
    }

    /**
     * Canvas sizes and translations are truncated while image sizes round up, so 101 at ratio 1.5
     * gives canvas 151 and image 152.
     */
    private static void scaleLayer(LayerData layer, float ratio) {
        if (layer == null) return;
        layer.setCanvasWidth((int) (layer.getCanvasWidth() * ratio));
        layer.setCanvasHeight((int) (layer.getCanvasHeight() * ratio));

        layer.setImageHeight((float) Math.ceil(layer.getImageHeight() * ratio));
        layer.setImageWidth((float) Math.ceil(layer.getImageWidth() * ratio));

        layer.setTransX((int) (layer.getTransX() * ratio));
        layer.setTransY((int) (layer.getTransY() * ratio));
    }
}
