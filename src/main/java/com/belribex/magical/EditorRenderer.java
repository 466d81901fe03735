/*
 * Runs a GLES 2.0 photo-editing pipeline either into a GLSurfaceView or into an offscreen
 * PbufferRenderer, chosen by which constructor is used. Public setters on EditorRenderer take
 * entity data on the caller's thread and post jobs to the GL thread that upload bitmaps, fill
 * ImageTransformer2 objects and write fields of the nested RenderPipeline. When its dirty flag is
 * set, RenderPipeline.onDrawFrame chains the enabled adjustment passes through three image-sized
 * framebuffers and caches the result. It then composites background, image and stickers through
 * two surface-sized buffers and draws to the screen. Nothing is drawn until requestRender is
 * called, and capture is answered by the next drawn frame.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.BeautyData;
import com.belribex.entity.BgLayer;
import com.belribex.entity.Breast;
import com.belribex.entity.FilterData;
import com.belribex.entity.HSLAdjustmentData;
import com.belribex.entity.ImgLayer;
import com.belribex.entity.ImgStickerLayer;
import com.belribex.entity.LayerData;
import com.belribex.entity.TextStickerLayer;
import com.belribex.entity.ToneAdjustmentData;
import com.belribex.entity.UV;
import com.belribex.magical.ShaderResources.ShaderIds;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Front object that owns one RenderPipeline and sends every GL job to the thread picked at
 * construction. glSurfaceView is null exactly when the offscreen constructor ran, and postToRender
 * and requestRender test it to choose between the view and renderThread.
 */
public class EditorRenderer {

    private static String TAG = EditorRenderer.class.getSimpleName();
    public boolean debug = false;
    /**
     * Set only by the offscreen constructor; it stays null in on-screen mode, where glSurfaceView
     * is used instead.
     */
    private PbufferRenderer renderThread; // 离线渲染线程
    private GLSurfaceView glSurfaceView;
    /**
     * Shared with the GL thread. Posted jobs write its fields there, while several setters also
     * write dirty, hasBeauty, captureArea or the layer transforms directly from the caller's
     * thread. Callers may set readyCallback on it before the surface is created.
     */
    public RenderPipeline renderer;

    /**
     * 离线渲染
     */
    public EditorRenderer(Context ctx, int width, int height) {
        renderThread = new PbufferRenderer(width, height);
        renderer = new RenderPipeline(ctx);
        renderThread.setRenderer(renderer);
        // lock serves only as a monitor. over is a one-element array so the anonymous job can set
        // the flag that the waiting loop checks.
        final byte[] lock = new byte[]{};
        final int[] over = new int[]{0};
        renderThread.queueEvent(new Runnable() {
            @Override
            public void run() {
                // notify is issued before the flag is set, but both happen while holding lock. The
                // waiter cannot resume and read the flag until this block ends, and by then
                // over[0] is already 1.
                synchronized (lock) {
                    lock.notify();
                    over[0] = 1;
                }
            }
        });
        synchronized (lock) {
            try {
                // Checking over[0] in a loop covers the job running before this thread reaches
                // wait, where the notify would otherwise be lost. It also covers any wakeup that
                // arrives before the flag is set.
                while (over[0] != 1) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 在线渲染
     */
    public EditorRenderer(Context ctx, GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        this.glSurfaceView.setEGLContextClientVersion(2);
        this.glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        renderer = new RenderPipeline(ctx);
        this.glSurfaceView.setRenderer(renderer);
        this.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Queues r for the GL thread, the only thread where the GLES calls inside the posted jobs are
     * valid. Jobs that touch textures or programs must go through here rather than run on the
     * caller's thread.
     */
    private void postToRender(Runnable r) {
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(r);
        } else {
            renderThread.queueEvent(r);
        }
    }

    /**
     * The setters only change state; a frame showing their result is drawn after this call, in
     * either mode.
     */
    public final void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        } else {
            renderThread.requestRender();
        }
    }

    /**
     * Hands the area and callback to the pipeline and asks for a frame; onDrawFrame reads both at
     * the end of the next drawn frame, clears the callback and answers once. A second call before
     * that frame replaces the first callback, which then is never called. captureArea must be
     * non-null, because onDrawFrame calls getImgLTRB on it.
     */
    public final void capture(UV captureArea, CaptureCallback callback) {
        if (debug) new StringBuilder("capture:").append(captureArea == null ? "" : captureArea.toString());
        renderer.captureArea = captureArea;
        renderer.captureCallback = callback;
        requestRender();
    }

    /**
     * canvasLayerTransform is one shared object, filled in place on the GL thread, so later calls
     * change the transform the renderer already holds.
     */
    public final void setCanvasLayer(final LayerData layer) {
        if (debug) new StringBuilder("setCanvasLayer: ").append(layer == null ? "" : layer.toString());
        if (layer == null) {
            renderer.setCanvasTransform(null);
        } else {
            postToRender(new Runnable() {
                @Override
                public void run() {
                    fillLayerTransform(layer, canvasLayerTransform);
                    renderer.setCanvasTransform(canvasLayerTransform);
                }
            });
        }
    }

    /**
     * Follows the same pattern as setCanvasLayer, but for the content transform. Null leaves the
     * previous transform unchanged because setContentTransform ignores it, and a non-null layer
     * refills the one shared contentLayerTransform on the GL thread. Neither path sets dirty,
     * since transforms only affect compositing, not the cached adjustment result.
     */
    public final void setContentLayer(final LayerData layer) {
        if (debug) new StringBuilder("setContentLayer: ").append(layer == null ? "" : layer.toString());
        if (layer == null) {
            renderer.setContentTransform((ImageTransformer2) null);
        } else {
            postToRender(new Runnable() {
                @Override
                public void run() {
                    fillLayerTransform(layer, contentLayerTransform);
                    renderer.setContentTransform(contentLayerTransform);
                }
            });
        }
    }

    /**
     * One reusable transform per layer kind. The pipeline keeps a reference to the same object, so
     * each refill on the GL thread changes what the next frame composites without allocating.
     * Stickers instead get a fresh transform each.
     */
    private ImageTransformer2 bgLayerTransform = new ImageTransformer2();
    private ImageTransformer2 imgLayerTransform = new ImageTransformer2();
    private ImageTransformer2 contentLayerTransform = new ImageTransformer2();
    private ImageTransformer2 canvasLayerTransform = new ImageTransformer2();

    /**
     * Uploads the edited image and, when its size differs from the stored one, rebuilds the three
     * frame buffers that the adjustment passes write into. It relies on surfaceWidth from
     * onSurfaceChanged, so it is meant to be called once the surface has a size.
     */
    public final void setImgBitmap(final Bitmap img) {
        if (debug) {
            new StringBuilder("setImgBitmap: ").append(img);
        }
        // Forces the next frame to rerun the adjustment chain on the new source instead of
        // compositing the cached renderedTexture.
        renderer.dirty = true;
        postToRender(new Runnable() {
            @Override
            public void run() {
                RenderPipeline pipeline = renderer;
                Bitmap bitmap = img;
                // sourceTexture keeps the bitmap at full resolution. The passes sample it into the
                // possibly smaller frame buffers through the viewport.
                GlUtil.loadBitmapTexture(pipeline.sourceTexture, bitmap, false);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (pipeline.imageWidth != width || pipeline.imageHeight != height) {
                    // The old buffers are deleted before new arrays replace them, so their GL
                    // names are not lost. createFramebuffers then fills the fresh arrays with
                    // three textures and framebuffers of the new size.
                    GlUtil.deleteFramebuffers(pipeline.frameTextures, pipeline.frameBuffers);
                    pipeline.frameTextures = new int[3];
                    pipeline.frameBuffers = new int[3];
                    // 图片宽度超过画面宽度时按画面宽度等比缩小
                    boolean tooWide = width > pipeline.surfaceWidth;
                    // Example: a surface width of 1080 and a 4000 x 3000 bitmap give 1080 x (1080
                    // * 3000 / 4000) = 1080 x 810; multiplying before dividing keeps integer
                    // precision. A 1000 x 800 bitmap on the same surface stays 1000 x 800.
                    pipeline.imageWidth = tooWide ? pipeline.surfaceWidth : width;
                    pipeline.imageHeight = tooWide ? pipeline.surfaceWidth * height / width : height;
                    GlUtil.createFramebuffers(pipeline.frameTextures, pipeline.frameBuffers, pipeline.imageWidth, pipeline.imageHeight);
                    // The blur programs exist only after onSurfaceCreated. Their step is four
                    // texels in normalised texture coordinates, e.g. 4 / 1080 ≈ 0.0037 for a
                    // 1080-wide image, so it must follow the buffer size.
                    if (pipeline.xBlurProgram != null) {
                        pipeline.xBlurProgram.xStep = 4.0f / pipeline.imageWidth;
                    }
                    if (pipeline.yBlurProgram != null) {
                        pipeline.yBlurProgram.yStep = 4.0f / pipeline.imageHeight;
                    }
                }
            }
        });
    }

    /**
     * The filter counts as off when the data is null, carries no LUT bytes or has an intensity of
     * exactly 0; then the LUT is dropped and its intensity zeroed. Otherwise the bytes are decoded
     * here on the caller's thread, since decoding needs no GL, and only the upload is posted.
     */
    public final void setFilter(final FilterData filter) {
        if (debug) {
            new StringBuilder("setFilter: ").append(filter == null ? "" : filter.toString());
        }
        renderer.dirty = true;
        if (filter == null || filter.getLutImage() == null || filter.getLutIntensity() == 0) {
            postToRender(new Runnable() {
                @Override
                public void run() {
                    renderer.setLutImage(null);
                    renderer.setLutIntensity(0);
                }
            });
        } else {
            byte[] bytes = filter.getLutImage();
            // BitmapFactory returns null for bytes it cannot decode. setLutImage then takes its
            // null branch, and the filter ends up off.
            final Bitmap lutBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            postToRender(new Runnable() {
                @Override
                public void run() {
                    // setLutImage must run before setLutIntensity, because setLutIntensity stores
                    // 0 unless a LUT image has been loaded.
                    renderer.setLutImage(lutBitmap);
                    renderer.setLutIntensity(filter.getLutIntensity());
                }
            });
        }
    }

    /**
     * Takes effect only when a LUT image is loaded; otherwise setLutIntensity stores 0 and the LUT
     * pass stays off.
     */
    public final void setLutIntensity(final float intensity) {
        renderer.dirty = true;
        postToRender(new Runnable() {
            @Override
            public void run() {
                renderer.setLutIntensity(intensity);
            }
        });
    }

    /**
     * On the GL thread, maps each slider through applyIntensityCurve to the range its shader
     * expects. A null adjustment still sets dirty but leaves every earlier value in place.
     * Example: saturation 0.5 becomes 1 + (2 - 1) * 0.5 = 1.5, contrast -0.5 becomes 1 + (1 - 0.7)
     * * -0.5 = 0.85, and temperature -1 becomes -0.4.
     */
    public final void setAdjustment(final AdjustmentData adjustment) {
        if (debug) {
            new StringBuilder("setAdjustment: ").append(adjustment == null ? "" : adjustment.toString());
        }
        renderer.dirty = true;
        if (adjustment != null) {
            postToRender(new Runnable() {
                @Override
                public void run() {
                    renderer.saturationProgram.intensity = RenderPipeline.applyIntensityCurve(adjustment.getSaturationIntensity(), 0f, 2f, 1f);
                    renderer.contrastProgram.intensity = RenderPipeline.applyIntensityCurve(adjustment.getContrastIntensity(), 0.7f, 1.45f, 1f);
                    renderer.temperatureProgram.intensity = RenderPipeline.applyIntensityCurve(adjustment.getTemperatureIntensity(), -0.4f, 0.2f, 0f);
                    renderer.vignetteProgram.intensity = RenderPipeline.applyIntensityCurve(adjustment.getVignetteIntensity(), -1f, 1f, 0f);
                    renderer.sharpenProgram.intensity = RenderPipeline.applyIntensityCurve(adjustment.getSharpenIntensity(), 0f, 1f, 0f);
                    float aberrationIntensity = adjustment.getAberrationIntensity();
                    // The aberration range grows with the whole-number ceiling of the input's
                    // magnitude, while the curve clamps the input to [-1, 1]. Example: 2.5 gives a
                    // maximum of 3 and a range of ±1.2, and after clamping to 1 the result is 1.2.
                    // An input of 0.3 gives a range of ±0.4 and a result of 0.12.
                    int aberrationMaxValue = (int) Math.ceil(Math.abs(aberrationIntensity) / 1f);
                    float aberrationIntensity2 = RenderPipeline.applyIntensityCurve(aberrationIntensity, -0.4f * aberrationMaxValue, 0.4f * aberrationMaxValue, 0f);
                    renderer.aberrationProgram.intensity = aberrationIntensity2;
                    renderer.grainProgram.intensity = RenderPipeline.applyIntensityCurve(adjustment.getGrainIntensity(), 0f, 1f, 0f);
                    renderer.fadeProgram.intensity = RenderPipeline.applyIntensityCurve(adjustment.getFadeIntensity(), 0f, 0.3f, 0f);

                    // Exposure is split by sign into two LUT passes. After this block at most one
                    // of positiveExposure and negativeExposure is nonzero, and 0 turns both off.
                    // Each LUT texture is created and loaded the first time its sign is used, with
                    // -1 meaning not yet created, and is then reused.
                    float exposureIntensity = adjustment.getExposureIntensity();
                    if (exposureIntensity == 0) {
                        renderer.positiveExposure = 0;
                        renderer.negativeExposure = 0;
                    } else if (exposureIntensity > 0) {
                        if (renderer.positiveExposureTexture == -1) {
                            renderer.positiveExposureTexture = GlUtil.generateTexture();
                            // Bundled resources are stored encrypted and must pass through decrypt
                            // before BitmapFactory can decode them.
                            byte[] bytes = RenderPipeline.decrypt(GlUtil.readResource(renderer.context, ShaderIds.exposure_positive));
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            GlUtil.loadBitmapTexture(renderer.positiveExposureTexture, bitmap, true);
                        }
                        renderer.positiveExposure = exposureIntensity;
                        renderer.negativeExposure = 0;
                    } else {
                        if (renderer.negativeExposureTexture == -1) {
                            renderer.negativeExposureTexture = GlUtil.generateTexture();
                            byte[] bytes = RenderPipeline.decrypt(GlUtil.readResource(renderer.context, ShaderIds.exposure_negative));
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            GlUtil.loadBitmapTexture(renderer.negativeExposureTexture, bitmap, true);
                        }
                        renderer.negativeExposure = Math.abs(exposureIntensity);
                        renderer.positiveExposure = 0;
                    }

                    // Stored by reference. Null skips the HSL stage in onDrawFrame, and each entry
                    // with a nonzero hue, saturation or lightness adds one pass.
                    renderer.hslAdjustments = adjustment.getHslAdjustmentData();

                    // Tone colours are packed ARGB ints split into RGB in 0..1, with alpha
                    // ignored; e.g. 0xFF8000 gives 1.0, 0.502, 0.0. Colour 0 switches the tint off
                    // by zeroing its intensity, and a null tone leaves the previous colour and
                    // intensity unchanged. The colour array is allocated once and rewritten in
                    // place.
                    ToneAdjustmentData highlightTone = adjustment.getHighlightTone();
                    if (highlightTone != null) {
                        RenderPipeline pipeline = renderer;
                        int color = highlightTone.getColor();
                        float intensity = highlightTone.getIntensity();
                        if (pipeline.highlightToneColor == null) {
                            pipeline.highlightToneColor = new float[3];
                        }
                        if (color != 0) {
                            pipeline.highlightToneColor[0] = (color >> 16 & 0xff) / 255f;
                            pipeline.highlightToneColor[1] = (color >> 8 & 0xff) / 255f;
                            pipeline.highlightToneColor[2] = (color & 0xff) / 255f;
                            pipeline.highlightToneIntensity = intensity;
                        } else {
                            pipeline.highlightToneIntensity = 0;
                        }
                    }
                    // Uses the same unpacking and rules as the highlight tone, applied to the
                    // shadow tint.
                    ToneAdjustmentData shadowTone = adjustment.getShadowTone();
                    if (shadowTone != null) {
                        RenderPipeline pipeline = renderer;
                        int color = shadowTone.getColor();
                        float intensity = shadowTone.getIntensity();
                        if (pipeline.shadowToneColor == null) {
                            pipeline.shadowToneColor = new float[3];
                        }
                        if (color != 0) {
                            pipeline.shadowToneColor[0] = (color >> 16 & 0xff) / 255f;
                            pipeline.shadowToneColor[1] = (color >> 8 & 0xff) / 255f;
                            pipeline.shadowToneColor[2] = (color & 0xff) / 255f;
                            pipeline.shadowToneIntensity = intensity;
                        } else {
                            pipeline.shadowToneIntensity = 0;
                        }
                    }

                    // Copied as given with no curve; a value of 0 skips the matching pass in
                    // onDrawFrame.
                    renderer.highlightIntensity = adjustment.getHighlightIntensity();
                    renderer.shadowIntensity = adjustment.getShadowIntensity();
                    renderer.structureIntensity = adjustment.getStructureIntensity();
                }
            });
        }
    }

    /**
     * A null layer clears the pipeline's image transform directly from the caller's thread, which
     * makes onDrawFrame return before drawing anything. dirty is not set here, since the layer
     * only affects compositing.
     */
    public final void setImgLayer(final ImgLayer imgLayer) {
        if (debug) {
            new StringBuilder("setImgLayer: ").append(imgLayer == null ? "" : imgLayer.toString());
        }
        if (imgLayer == null) {
            renderer.imgLayerTransform = null;
        } else {
            // The transform is filled and handed to the renderer on the GL thread.
            postToRender(new Runnable() {
                @Override
                public void run() {
                    fillLayerTransform(imgLayer, imgLayerTransform);
                    renderer.imgLayerTransform = imgLayerTransform;
                }
            });
        }
    }

    /**
     * A null value only clears hasBeauty, which disables every beauty pass while keeping the
     * stored intensities and textures. Otherwise each feature's fixed LUT is read from resources
     * the first time it is needed. Mask bitmaps are re-uploaded on every call into a texture
     * created once, and -1 marks a texture not yet created.
     */
    public final void setBeauty(final BeautyData beauty) {
        if (debug) {
            new StringBuilder("setBeauty: ").append(beauty == null ? "" : beauty.toString());
        }
        renderer.dirty = true;
        if (beauty == null) {
            renderer.hasBeauty = false;
        } else {
            postToRender(new Runnable() {
                @Override
                public void run() {
                    renderer.hasBeauty = true;
                    renderer.cleanserIntensity = beauty.getCleanserIntensity();

                    RenderPipeline pipeline = renderer;
                    Bitmap whiteningImg = beauty.getWhiteningImg();
                    if (whiteningImg == null) {
                        pipeline.whitenIntensity = 0;
                    } else {
                        // The whitening LUT is loaded once and shared by all later calls, while
                        // the mask bitmap below is replaced on each call.
                        if (pipeline.whiteningLutTexture == -1) {
                            pipeline.whiteningLutTexture = GlUtil.generateTexture();
                            byte[] bytes = RenderPipeline.decrypt(GlUtil.readResource(pipeline.context, ShaderIds.whitening));
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            GlUtil.loadBitmapTexture(pipeline.whiteningLutTexture, bitmap, true);
                        }
                        if (pipeline.whiteningImgTexture == -1) {
                            pipeline.whiteningImgTexture = GlUtil.generateTexture();
                        }
                        GlUtil.loadBitmapTexture(pipeline.whiteningImgTexture, whiteningImg, false);
                    }
                    renderer.whitenIntensity = beauty.getWhitenIntensity();

                    Bitmap dispelBlackImg = beauty.getDispelBlackImg();
                    if (dispelBlackImg == null) {
                        pipeline.dispelBlackIntensity = 0;
                    } else {
                        if (pipeline.darkCirclesTexture == -1) {
                            pipeline.darkCirclesTexture = GlUtil.generateTexture();
                            byte[] bytes = RenderPipeline.decrypt(GlUtil.readResource(pipeline.context, ShaderIds.dark_circles));
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            GlUtil.loadBitmapTexture(pipeline.darkCirclesTexture, bitmap, true);
                        }
                        if (pipeline.dispelBlackImgTexture == -1) {
                            pipeline.dispelBlackImgTexture = GlUtil.generateTexture();
                        }
                        GlUtil.loadBitmapTexture(pipeline.dispelBlackImgTexture, dispelBlackImg, false);
                    }
                    renderer.dispelBlackIntensity = beauty.getDispelBlackIntensity();

                    // A skin-tone intensity of 0 is stored as 0 and skips the LUT load.
                    // onDrawFrame runs each tone pass only for values above 0, so a negative value
                    // is stored but draws nothing.
                    float skinColorWhiteIntensity = beauty.getSkinColorWhiteIntensity();
                    if (skinColorWhiteIntensity == 0) {
                        pipeline.skinWhiteIntensity = 0;
                    } else {
                        if (pipeline.skinWhiteTexture == -1) {
                            pipeline.skinWhiteTexture = GlUtil.generateTexture();
                            byte[] bytes = RenderPipeline.decrypt(GlUtil.readResource(pipeline.context, ShaderIds.complexion_whitening));
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            GlUtil.loadBitmapTexture(pipeline.skinWhiteTexture, bitmap, true);
                        }
                        pipeline.skinWhiteIntensity = skinColorWhiteIntensity;
                    }

                    float skinColorYellowIntensity = beauty.getSkinColorYellowIntensity();
                    if (skinColorYellowIntensity == 0) {
                        pipeline.skinYellowIntensity = 0;
                    } else {
                        if (pipeline.skinYellowTexture == -1) {
                            pipeline.skinYellowTexture = GlUtil.generateTexture();
                            byte[] bytes = RenderPipeline.decrypt(GlUtil.readResource(pipeline.context, ShaderIds.complexion_complexion));
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            GlUtil.loadBitmapTexture(pipeline.skinYellowTexture, bitmap, true);
                        }
                        pipeline.skinYellowIntensity = skinColorYellowIntensity;
                    }

                    float skinColorBlackIntensity = beauty.getSkinColorBlackIntensity();
                    if (skinColorBlackIntensity == 0) {
                        pipeline.skinBlackIntensity = 0;
                    } else {
                        if (pipeline.skinWheatTexture == -1) {
                            pipeline.skinWheatTexture = GlUtil.generateTexture();
                            byte[] bytes = RenderPipeline.decrypt(GlUtil.readResource(pipeline.context, ShaderIds.complexion_wheat));
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            GlUtil.loadBitmapTexture(pipeline.skinWheatTexture, bitmap, true);
                        }
                        pipeline.skinBlackIntensity = skinColorBlackIntensity;
                    }
                    // onDrawFrame reads entries 0 and 1 of this array whenever entry 0's intensity
                    // is nonzero, so a non-null array needs at least two elements.
                    renderer.breasts = beauty.getBreasts();
                }
            });
        }
    }

    /**
     * Replaces all text stickers on the GL thread; a null or empty list clears them. The method is
     * synchronized on this EditorRenderer, so concurrent callers run it one at a time. The list is
     * copied before posting, so later changes the caller makes to the list do not reach the queued
     * job, though the layer objects themselves are shared.
     */
    public final synchronized void setTextStickers(final List<TextStickerLayer> layers) {
        if (layers == null || layers.isEmpty()) {
            postToRender(new Runnable() {
                @Override
                public void run() {
                    renderer.clearTextStickers();
                }
            });
        } else {
            final List<TextStickerLayer> copy = new ArrayList<>(layers);
            String showLayers = "";
            for (TextStickerLayer layer : copy) {
                showLayers += layer.toString() + "\n";
            }
            postToRender(new Runnable() {
                @Override
                public void run() {
                    // Cleared first so a repeated call replaces the stickers rather than appending
                    // to them. Each sticker gets its own transform because all of them are kept
                    // and redrawn every frame, and layers without a bitmap are dropped.
                    renderer.clearTextStickers();
                    ImageTransformer2 transform;
                    for (TextStickerLayer layer : copy) {
                        transform = new ImageTransformer2();
                        fillLayerTransform(layer, transform);
                        Bitmap img = layer.getImg();
                        if (img != null) {
                            renderer.textStickers.add(new RenderPipeline.CaptureTextSticker(img, transform));
                        }
                    }
                }
            });
        }
    }

    /**
     * Follows the same replace-all pattern as setTextStickers, for image stickers. A layer is kept
     * only when both its bitmap and its blend type are non-null, since the blend type selects the
     * blend mode in onDrawFrame.
     */
    public final synchronized void setImgStickers(final List<ImgStickerLayer> layers) {
        if (layers == null || layers.isEmpty()) {
            postToRender(new Runnable() {
                @Override
                public void run() {
                    renderer.clearImgStickers();
                }
            });
        } else {
            final List<ImgStickerLayer> copy = new ArrayList<>(layers);
            String showLayers = "";
            for (ImgStickerLayer layer : copy) {
                showLayers += layer.toString() + "\n";
            }
            postToRender(new Runnable() {
                @Override
                public void run() {
                    renderer.clearImgStickers();
                    ImageTransformer2 transform;
                    for (ImgStickerLayer layer : copy) {
                        transform = new ImageTransformer2();
                        fillLayerTransform(layer, transform);
                        Bitmap img = layer.getImg();
                        String blendType = layer.getBlendType();
                        float blendIntensity = layer.getBlendIntensity();
                        float alpha = layer.getAlpha();
                        float hue = layer.getHue();
                        float blur = layer.getBlur();
                        if (img != null && blendType != null) {
                            renderer.imgStickers.add(new RenderPipeline.ImgSticker(img, transform, blendType, blendIntensity, alpha, hue, blur));
                        }
                    }
                }
            });
        }
    }

    /**
     * Installs the background layer on the GL thread. An image takes precedence over a colour, and
     * with neither (colour 0 and no image) the background is removed. A null layer clears the
     * transform directly from the caller's thread, and onDrawFrame then composites the image
     * without a background pass.
     */
    public final void setBgLayer(final BgLayer bgLayer) {
        if (debug) {
            new StringBuilder("setBgLayer: ").append(bgLayer == null ? "" : bgLayer.toString());
        }
        if (bgLayer == null) {
            renderer.bgLayerTransform = null;
        } else {
            postToRender(new Runnable() {
                @Override
                public void run() {
                    boolean hasBg = false;
                    if (bgLayer.getImg() != null) {
                        RenderPipeline pipeline = renderer;
                        // The background bitmap goes into bufferTexture, which onDrawFrame passes
                        // to layerBgProgram as its input.
                        GlUtil.loadBitmapTexture(pipeline.bufferTexture, bgLayer.getImg(), false);
                        pipeline.layerBgProgram.setOnlyBgColor(false);
                        hasBg = true;
                    } else if (bgLayer.getColor() != 0) {
                        int color = bgLayer.getColor();
                        BackgroundColorProgram program = renderer.layerBgProgram;
                        // Unpacks ARGB with alpha stored last; e.g. 0x80FF0000 gives red 1.0,
                        // green 0, blue 0 and alpha 128/255 ≈ 0.502.
                        program.bgColor[0] = (color >> 16 & 0xff) / 255f;
                        program.bgColor[1] = (color >> 8 & 0xff) / 255f;
                        program.bgColor[2] = (color & 0xff) / 255f;
                        program.bgColor[3] = (color >> 24 & 0xff) / 255f;
                        program.setOnlyBgColor(true);
                        hasBg = true;
                    }
                    // The shared bgLayerTransform is filled and handed over only when there is
                    // something to draw.
                    if (hasBg) {
                        fillLayerTransform(bgLayer, bgLayerTransform);
                        renderer.bgLayerTransform = bgLayerTransform;
                    } else {
                        renderer.bgLayerTransform = null;
                    }
                }
            });
        }
    }

    /**
     * Copies layer geometry into the transform, with the translation going into cropX and cropY.
     * Only the fields are set here, not the matrix. onDrawFrame calls updateMatrix before reading
     * matrix values, so a fill takes effect at the next frame.
     */
    private static void fillLayerTransform(LayerData layerData, ImageTransformer2 outTransform) {
        outTransform.viewWidth = layerData.getCanvasWidth();
        outTransform.viewHeight = layerData.getCanvasHeight();
        outTransform.imageWidth = layerData.getImageWidth();
        outTransform.imageHeight = layerData.getImageHeight();
        outTransform.rotation = layerData.getAngle();
        outTransform.cropX = layerData.getTransX();
        outTransform.cropY = layerData.getTransY();
        outTransform.scaleX = layerData.getScaleX();
        outTransform.scaleY = layerData.getScaleY();
        // 水平镜像
        outTransform.flipHorizontal = layerData.isFlipHorizontally();
        // 垂直镜像
        outTransform.flipVertical = layerData.isFlipVertically();
    }

    /**
     * Called on the GL thread at the end of onSurfaceCreated, once every program and base texture
     * exists.
     */
    public interface ReadyCallback {
        void onReady();
    }

    /**
     * A GLSurfaceView.Renderer holding all GL objects and editing parameters. The constructor
     * makes no GL calls. Programs and base textures come into being in onSurfaceCreated, the
     * image-sized buffers in setImgBitmap and the surface-sized ping-pong buffers in
     * onSurfaceChanged, so a frame needs all three to have run.
     */
    public static final class RenderPipeline implements GLSurfaceView.Renderer {

        Context context;
        /**
         * Reused by capture and reallocated only when a larger area is requested.
         */
        private ByteBuffer pixelBuffer;

        public EditorRenderer.ReadyCallback readyCallback;

        CaptureCallback captureCallback;
        UV captureArea;

        /**
         * When dirty is true, the next frame reruns every enabled adjustment pass; onDrawFrame
         * clears it after caching the result. While paused is true, every adjustment pass is
         * skipped.
         */
        boolean dirty;
        private boolean paused;

        /**
         * Set by onSurfaceChanged. It sizes the compositing passes and caps the width of the frame
         * buffers in setImgBitmap.
         */
        int surfaceWidth;
        private int surfaceHeight;

        /**
         * The image, content and canvas transforms must all be set before onDrawFrame draws. The
         * background transform is optional, and null means no background pass.
         */
        ImageTransformer2 imgLayerTransform;
        private ImageTransformer2 contentTransform;
        private ImageTransformer2 canvasTransform;
        ImageTransformer2 bgLayerTransform;

        /************************************基础操作******************************************/

        // 源纹理ID
        int sourceTexture;
        // 背景图片纹理
        int bufferTexture;
        // 渲染到屏幕
        private ScreenRenderer screenRenderer;
        // 顶点和纹理坐标
        private FloatBuffer positionBuffer;
        /**
         * The flipped coordinates are used only for the final draw to the screen; every offscreen
         * pass uses texCoordBuffer.
         */
        private FloatBuffer flipTexCoordBuffer;
        private FloatBuffer texCoordBuffer;

        /**************************************滤镜*******************************************/

        // LUT 滤镜
        private LutProgram lutProgram;
        /**
         * lutTexture holds the filter LUT uploaded by setLutImage. The filter pass runs only while
         * lutIntensityValue is above 0.
         */
        private int lutTexture;
        private float lutIntensityValue;
        // 饱和度
        TextureFilterWithIntensityProgram saturationProgram;
        // 对比度
        TextureFilterWithIntensityProgram contrastProgram;
        // 色温
        TextureFilterWithIntensityProgram temperatureProgram;
        // 高光颜色
        private ToneColorProgram highlightTintProgram;
        /**
         * Null until the first highlight tone is set. It holds RGB in 0..1 and is rewritten in
         * place.
         */
        float[] highlightToneColor;
        float highlightToneIntensity;
        // 阴影颜色
        private ToneColorProgram shadowTintProgram;
        float[] shadowToneColor;
        float shadowToneIntensity;
        // 色调
        private IntensityProgram2 highlightToneProgram;
        float highlightIntensity;
        private IntensityProgram2 shadowToneProgram;
        float shadowIntensity;
        // 暗角
        TextureFilterWithIntensityProgram vignetteProgram;
        // 锐化
        TextureFilterProgram sharpenProgram;
        // 色差
        IntensityProgram aberrationProgram;
        // 颗粒感
        TextureFilterWithIntensityProgram grainProgram;
        // 褪色
        TextureFilterWithIntensityProgram fadeProgram;
        // 正向曝光
        int positiveExposureTexture = -1;
        /**
         * After setAdjustment, at most one exposure value is nonzero. Both LUT texture fields use
         * -1 to mean not yet created.
         */
        float positiveExposure;
        // 负向曝光
        int negativeExposureTexture = -1;
        float negativeExposure;
        // 结构
        private int brightnessNegTexture;
        float structureIntensity;
        // hsl调色
        private HslProgram hslProgram;
        /**
         * Produces one HSL pass per entry that has any nonzero component.
         */
        HSLAdjustmentData[] hslAdjustments;

        /**************************************美颜*****************************************/

        // 美颜融合
        private OpacityBlendProgram beautyMixProgram;
        // 磨皮
        HorizontalBlurProgram xBlurProgram;
        /**
         * Both blur programs get their step values from the image size in setImgBitmap.
         */
        VerticalBlurProgram yBlurProgram;
        private PassThroughProgram yuvProgram;
        /**
         * Skin smoothing strength; the smoothed image is mixed over the source at 0.7 times this
         * value.
         */
        float cleanserIntensity;

        // 美白
        int whiteningImgTexture = -1;
        /**
         * Both textures start at -1 and are created on the first setBeauty that carries a
         * whitening mask; the dark-circle pair below follows the same rule.
         */
        int whiteningLutTexture = -1;
        // 这是最终的美白强度
        float whitenIntensity;
        // 去黑眼圈
        int dispelBlackImgTexture = -1;
        int darkCirclesTexture = -1;
        // 这是最终的去黑眼圈强度
        float dispelBlackIntensity;
        // 白肤
        int skinWhiteTexture = -1;
        /**
         * Each skin-tone LUT texture is created on the first nonzero intensity for its tone and
         * kept afterwards.
         */
        float skinWhiteIntensity;
        // 健康肤色
        int skinYellowTexture = -1;
        float skinYellowIntensity;
        // 小麦肤色
        int skinWheatTexture = -1;
        float skinBlackIntensity;
        // 是否需要美颜
        boolean hasBeauty;
        // 蒙版混合
        private MaskedEffectProgram maskProgram;
        // 胸部调整
        private RadialBlurProgram circleProgram;
        /**
         * onDrawFrame reads two entries from this array.
         */
        Breast[] breasts;

        /********************************动态特效贴纸********************************/

        BackgroundColorProgram layerBgProgram;
        private OverlayBlendProgram overlayProgram;
        private OverlayBlendProgram blendOverlayProgram;
        private BlendModeProgram layerBlendProgram;

        /**
         * Rebuilt only inside posted jobs on the GL thread; every sticker is composited again on
         * each frame.
         */
        List<ImgSticker> imgStickers = new ArrayList<>();
        List<CaptureTextSticker> textStickers = new ArrayList<>();

        /**
         * Every image sticker reuses layerTexture and every text sticker reuses overlayTexture.
         * Each frame re-uploads each sticker's bitmap just before its pass.
         */
        private int layerTexture;
        private int overlayTexture;

        private StepOffsetProgram blurProgram;
        private TextureBlendProgram mixProgram;
        /**
         * Two surface-sized buffers. Compositing passes alternate between them, so a pass never
         * writes the texture it reads.
         */
        private int[] pingPongTextures;
        private int[] pingPongFbos;
        private int pingPongIndex;

        private MultiTextureProgram structureProgram;

        /**
         * 512 x 512 and 128 x 128 pairs, created on first use, for the blur passes. They alternate
         * in the same way, so each blur step reads one buffer and writes the other.
         */
        private int[] largeTextures;
        private int[] largeFbos;
        private int largeIndex;

        private int[] smallTextures;
        private int[] smallFbos;
        private int smallIndex;

        /**
         * Only builds the client-side vertex and texture-coordinate buffers, which need no GL
         * context.
         */
        private RenderPipeline(Context ctx) {
            this.context = ctx;
            positionBuffer = GlUtil.createFloatBuffer(VertexData.POSITION_COORDS);
            texCoordBuffer = GlUtil.createFloatBuffer(VertexData.TEXTURE_COORDS);
            flipTexCoordBuffer = GlUtil.createFloatBuffer(VertexData.FLIP_TEXTURE_COORDS);
        }

        @Override
        public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);

            // A new context has none of the old ping-pong objects.
            pingPongTextures = null;
            sourceTexture = GlUtil.generateTexture();
            screenRenderer = new ScreenRenderer(true);
            // LUT
            String lutVertex = loadShader(ShaderIds.lut_v);
            String lutFragment = loadShader(ShaderIds.lut_f);
            lutProgram = new LutProgram(lutVertex, lutFragment);
            lutTexture = GlUtil.generateTexture();
            // 饱和度
            String vertexShader = loadShader(ShaderIds.vertex);
            String saturationFragment = loadShader(ShaderIds.saturation);
            saturationProgram = new TextureFilterWithIntensityProgram(vertexShader, saturationFragment);
            // Saturation and contrast are neutral at 1 in setAdjustment's curves, unlike the other
            // adjustments, whose neutral value is 0. Only these two are reset here.
            saturationProgram.resetIntensity();
            // 对比度
            String contrastFragment = loadShader(ShaderIds.contrast);
            contrastProgram = new TextureFilterWithIntensityProgram(vertexShader, contrastFragment);
            contrastProgram.resetIntensity();
            // 色温
            String temperatureFragment = loadShader(ShaderIds.temperature);
            temperatureProgram = new TextureFilterWithIntensityProgram(vertexShader, temperatureFragment);
            // 暗角
            String vignetteFragment = loadShader(ShaderIds.vignette);
            vignetteProgram = new TextureFilterWithIntensityProgram(vertexShader, vignetteFragment);
            // 锐化
            String sharpenVertex = loadShader(ShaderIds.sharpenv);
            String sharpenFragment = loadShader(ShaderIds.sharpenf);
            sharpenProgram = new TextureFilterProgram(sharpenVertex, sharpenFragment);
            // 色差
            String aberrationFragment = loadShader(ShaderIds.aberration);
            aberrationProgram = new IntensityProgram(vertexShader, aberrationFragment);
            // 颗粒感
            String grainFragment = loadShader(ShaderIds.grain_f);
            grainProgram = new TextureFilterWithIntensityProgram(vertexShader, grainFragment);
            // 褪色
            String fadeFragment = loadShader(ShaderIds.fade_f);
            fadeProgram = new TextureFilterWithIntensityProgram(vertexShader, fadeFragment);
            // 蒙版混合
            String maskVertex = loadShader(ShaderIds.mask_v);
            String maskFragment = loadShader(ShaderIds.mask_f);
            maskProgram = new MaskedEffectProgram(maskVertex, maskFragment);
            // 磨皮
            String vertexBeauty = loadShader(ShaderIds.vertex_beauty);
            String rgb2yuv = loadShader(ShaderIds.rgb2yuv);
            yuvProgram = new PassThroughProgram(vertexBeauty, rgb2yuv);
            String xblur = loadShader(ShaderIds.xblur);
            xBlurProgram = new HorizontalBlurProgram(vertexBeauty, xblur);
            String yblur = loadShader(ShaderIds.yblur);
            yBlurProgram = new VerticalBlurProgram(vertexBeauty, yblur);
            String beautyMix = loadShader(ShaderIds.beauty_mix);
            beautyMixProgram = new OpacityBlendProgram(vertexBeauty, beautyMix);
            // 图层
            String layerVertex = loadShader(ShaderIds.layer_v);
            String layerBgFragment = loadShader(ShaderIds.layer_bg_f);
            layerBgProgram = new BackgroundColorProgram(layerVertex, layerBgFragment);

            String layerOverlayFragment = loadShader(ShaderIds.layer_overlay_f);
            overlayProgram = new OverlayBlendProgram(layerVertex, layerOverlayFragment);
            // Two separate objects built from the same shaders, so the image layer and the text
            // stickers keep their own overlay texture, matrices and background flag within one
            // frame.
            blendOverlayProgram = new OverlayBlendProgram(layerVertex, layerOverlayFragment);

            String layerBlendFragment = loadShader(ShaderIds.layer_blend_f);
            layerBlendProgram = new BlendModeProgram(layerVertex, layerBlendFragment);

            // These three textures are upload targets, reused for sticker and background bitmaps.
            layerTexture = GlUtil.generateTexture();
            overlayTexture = GlUtil.generateTexture();
            bufferTexture = GlUtil.generateTexture();

            // HSL色彩调整
            String hslVertex = loadShader(ShaderIds.hsl_v);
            String hslFragment = loadShader(ShaderIds.hsl_f);
            hslProgram = new HslProgram(hslVertex, hslFragment);

            String scalingVertex = loadShader(ShaderIds.scaling_wrapping_v);
            String scalingFragment = loadShader(ShaderIds.scaling_wrapping_f);
            circleProgram = new RadialBlurProgram(scalingVertex, scalingFragment);

            String highlightTintVertex = loadShader(ShaderIds.highlight_tone_tint_v);
            String highlightTintFragment = loadShader(ShaderIds.highlight_tone_tint_f);
            highlightTintProgram = new ToneColorProgram(highlightTintVertex, highlightTintFragment);

            String shadowTintVertex = loadShader(ShaderIds.shadow_tone_tint_v);
            String shadowTintFragment = loadShader(ShaderIds.shadow_tone_tint_f);
            shadowTintProgram = new ToneColorProgram(shadowTintVertex, shadowTintFragment);

            String highlightToneVertex = loadShader(ShaderIds.highlight_tone_v);
            String highlightToneFragment = loadShader(ShaderIds.highlight_tone_f);
            highlightToneProgram = new IntensityProgram2(highlightToneVertex, highlightToneFragment);

            String shadowToneVertex = loadShader(ShaderIds.shadow_tone_v);
            String shadowToneFragment = loadShader(ShaderIds.shadow_tone_f);
            shadowToneProgram = new IntensityProgram2(shadowToneVertex, shadowToneFragment);

            String blurVertex = loadShader(ShaderIds.blur_v);
            String blurFragment = loadShader(ShaderIds.blur_f);
            blurProgram = new StepOffsetProgram(blurVertex, blurFragment);

            String mixVertex = loadShader(ShaderIds.mix_v);
            String mixFragment = loadShader(ShaderIds.mix_f);
            mixProgram = new TextureBlendProgram(mixVertex, mixFragment);

            String structureVertex = loadShader(ShaderIds.structure_v);
            String structureFragment = loadShader(ShaderIds.structure_f);
            structureProgram = new MultiTextureProgram(structureVertex, structureFragment);

            if (readyCallback != null) readyCallback.onReady();
        }

        @Override
        public final void onSurfaceChanged(GL10 gl10, int width, int height) {
            Log.e(TAG, "onSurfaceChanged : " + width + ", " + height);
            this.surfaceWidth = width;
            this.surfaceHeight = height;
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight); // 原点是左下角

            // Null on the first call and after a context change, where there are no old names to
            // delete.
            if (pingPongTextures != null) {
                GlUtil.deleteFramebuffers(pingPongTextures, pingPongFbos);
            }
            pingPongTextures = new int[2];
            pingPongFbos = new int[2];
            GlUtil.createFramebuffers(pingPongTextures, pingPongFbos, width, height);

            sharpenProgram.setSize(width, height);
            aberrationProgram.setResolution(width, height);
        }

        /**
         * The size of the three frame buffers and the viewport of every adjustment pass; both are
         * 0 until the first setImgBitmap.
         */
        int imageWidth;
        int imageHeight;

        /**
         * Three rotating slots: each pass writes the slot after the one holding its input. That
         * keeps the input intact, and for the mask, mix and HSL passes, one earlier texture as
         * well. Example: with the input in slot 0, a mask pass writes its effect into slot 1 and
         * its result into slot 2, reading slots 0 and 1.
         */
        int[] frameTextures;
        int[] frameBuffers;
        private int frameIndex;
        /**
         * Set by setLutImage. setLutIntensity reads it to decide whether to keep a nonzero
         * intensity.
         */
        private boolean hasLutImage;

        /**
         * Cycles 0, 1, 2, 0. It must be called before each adjustment pass picks its target slot.
         */
        private void advanceFrameIndex() {
            frameIndex++;
            if (frameIndex >= 3) {
                frameIndex = 0;
            }
        }

        private void advancePingPongIndex() {
            pingPongIndex++;
            if (pingPongIndex >= 2) {
                pingPongIndex = 0;
            }
        }

        /**
         * Created on first use by a blurred sticker and then kept.
         */
        private void ensureSmallBuffers() {
            if (smallTextures == null) {
                smallTextures = new int[2];
                smallFbos = new int[2];
                GlUtil.createFramebuffers(smallTextures, smallFbos, 128, 128);
            }
        }

        private void advanceSmallIndex() {
            smallIndex++;
            if (smallIndex >= 2) {
                smallIndex = 0;
            }
        }

        /**
         * Created on first use by the structure pass or a blurred sticker and then kept.
         */
        private void ensureLargeBuffers() {
            if (largeTextures == null) {
                largeTextures = new int[2];
                largeFbos = new int[2];
                GlUtil.createFramebuffers(largeTextures, largeFbos, 512, 512);
            }
        }

        private void advanceLargeIndex() {
            largeIndex++;
            if (largeIndex >= 2) {
                largeIndex = 0;
            }
        }

        @Override
        public final void onDrawFrame(GL10 gl10) {
            // setImgLayer(null) makes every frame stop here until a new image layer is set.
            if (imgLayerTransform == null || contentTransform == null || canvasTransform == null) {
                return;
            }
            System.nanoTime();
            // 滤镜渲染
            int textureToRender = sourceTexture;

            // 美颜：磨皮
            if (dirty && !paused && hasBeauty && cleanserIntensity > 0) {
                // 转换到 yuv
                advanceFrameIndex();
                // Skin smoothing takes four passes: convert to YUV, blur horizontally, blur
                // vertically, then mix the blurred image over the source at 0.7 times
                // cleanserIntensity.
                PassThroughProgram yuv = yuvProgram;
                FloatBuffer position = positionBuffer;
                FloatBuffer textureCoord = texCoordBuffer;
                int width = imageWidth;
                int height = imageHeight;
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];
                if (yuv.released) {
                    throw new IllegalStateException("GL program has been released.");
                }
                if (position == null) {
                    throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                }
                if (textureCoord == null) {
                    throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                }
                // A slot of -1 means there is no offscreen target. The pass then draws into
                // whatever framebuffer is bound, and the stage's output stays its input texture.
                boolean toFrameBuffer = targetTexture != -1 && targetFrameBuffer != -1;
                new StringBuilder("draw(").append(textureToRender).append(")");
                GLES20.glUseProgram(yuv.programId);
                new StringBuilder("glUseProgram(").append(yuv.programId).append(")");
                ((Buffer) position).position(0);
                GLES20.glVertexAttribPointer(yuv.positionLocation, 2, GLES20.GL_FLOAT, false, 0, position);
                GLES20.glEnableVertexAttribArray(yuv.positionLocation);
                ((Buffer) textureCoord).position(0);
                GLES20.glVertexAttribPointer(yuv.textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoord);
                GLES20.glEnableVertexAttribArray(yuv.textureCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(yuv.textureTarget, textureToRender);
                GLES20.glUniform1i(yuv.texture0Location, 0);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
                }
                // A zero size skips the viewport call, leaving the previous viewport in place.
                if (width > 0 && height > 0) {
                    GLES20.glViewport(0, 0, width, height);
                }
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlUtil.readPixels(width, height, null);
                GLES20.glDisableVertexAttribArray(yuv.positionLocation);
                GLES20.glDisableVertexAttribArray(yuv.textureCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(yuv.textureTarget, 0);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                GLES20.glUseProgram(0);
                // beautyTexture carries the intermediate result between the four smoothing passes.
                // The final mix reads sourceTexture as its second input.
                int beautyTexture = toFrameBuffer ? targetTexture : textureToRender;

                // 横向模糊
                advanceFrameIndex();
                HorizontalBlurProgram xBlur = xBlurProgram;
                position = positionBuffer;
                textureCoord = texCoordBuffer;
                width = imageWidth;
                height = imageHeight;
                targetTexture = frameTextures[frameIndex];
                targetFrameBuffer = frameBuffers[frameIndex];
                if (xBlur.released) {
                    throw new IllegalStateException("GL program has been released.");
                }
                if (position == null) {
                    throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                }
                if (textureCoord == null) {
                    throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                }
                toFrameBuffer = targetTexture != -1 && targetFrameBuffer != -1;
                new StringBuilder("draw(").append(beautyTexture).append(")");
                GLES20.glUseProgram(xBlur.program);
                new StringBuilder("glUseProgram(").append(xBlur.program).append(")");
                ((Buffer) position).position(0);
                GLES20.glVertexAttribPointer(xBlur.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, position);
                GLES20.glEnableVertexAttribArray(xBlur.positionAttrib);
                ((Buffer) textureCoord).position(0);
                GLES20.glVertexAttribPointer(xBlur.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureCoord);
                GLES20.glEnableVertexAttribArray(xBlur.texCoordAttrib);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(xBlur.textureTarget, beautyTexture);
                GLES20.glUniform1i(xBlur.textureUniform, 0);
                // xStep, set from the image width in setImgBitmap, spaces the horizontal taps.
                GLES20.glUniform1f(xBlur.xStepsUniform, xBlur.xStep);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
                }
                if (width > 0 && height > 0) {
                    GLES20.glViewport(0, 0, width, height);
                }
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlUtil.readPixels(width, height, null);
                GLES20.glDisableVertexAttribArray(xBlur.positionAttrib);
                GLES20.glDisableVertexAttribArray(xBlur.texCoordAttrib);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(xBlur.textureTarget, 0);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                GLES20.glUseProgram(0);
                if (toFrameBuffer) {
                    beautyTexture = targetTexture;
                }

                // 纵向模糊
                advanceFrameIndex();
                VerticalBlurProgram yBlur = yBlurProgram;
                position = positionBuffer;
                textureCoord = texCoordBuffer;
                width = imageWidth;
                height = imageHeight;
                targetTexture = frameTextures[frameIndex];
                targetFrameBuffer = frameBuffers[frameIndex];
                if (yBlur.released) {
                    throw new IllegalStateException("GL program has been released.");
                }
                if (position == null) {
                    throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                }
                if (textureCoord == null) {
                    throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                }
                toFrameBuffer = targetTexture != -1 && targetFrameBuffer != -1;
                new StringBuilder("draw(").append(beautyTexture).append(")");
                GLES20.glUseProgram(yBlur.program);
                new StringBuilder("glUseProgram(").append(yBlur.program).append(")");
                ((Buffer) position).position(0);
                GLES20.glVertexAttribPointer(yBlur.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, position);
                GLES20.glEnableVertexAttribArray(yBlur.positionAttrib);
                ((Buffer) textureCoord).position(0);
                GLES20.glVertexAttribPointer(yBlur.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureCoord);
                GLES20.glEnableVertexAttribArray(yBlur.texCoordAttrib);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(yBlur.textureTarget, beautyTexture);
                GLES20.glUniform1i(yBlur.textureUniform, 0);
                GLES20.glUniform1f(yBlur.yStepsUniform, yBlur.yStep);
                GLES20.glUniform1i(yBlur.strengthUniform, yBlur.blurRadius);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
                }
                if (width > 0 && height > 0) {
                    GLES20.glViewport(0, 0, width, height);
                }
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlUtil.readPixels(width, height, null);
                GLES20.glDisableVertexAttribArray(yBlur.positionAttrib);
                GLES20.glDisableVertexAttribArray(yBlur.texCoordAttrib);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(yBlur.textureTarget, 0);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                GLES20.glUseProgram(0);
                if (toFrameBuffer) {
                    beautyTexture = targetTexture;
                }

                // 与原图融合
                advanceFrameIndex();
                // Example: cleanserIntensity 0.5 gives an opacity of 0.35. The source texture goes
                // to unit 1, so the shader blends the blurred result in unit 0 against it.
                beautyMixProgram.opacity = cleanserIntensity * 0.7f;
                beautyMixProgram.textureSlot = sourceTexture;
                OpacityBlendProgram mix = beautyMixProgram;
                position = positionBuffer;
                textureCoord = texCoordBuffer;
                width = imageWidth;
                height = imageHeight;
                targetTexture = frameTextures[frameIndex];
                targetFrameBuffer = frameBuffers[frameIndex];
                if (mix.released) {
                    throw new IllegalStateException("GL program has been released.");
                }
                if (position == null) {
                    throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                }
                if (textureCoord == null) {
                    throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                }
                toFrameBuffer = targetTexture != -1 && targetFrameBuffer != -1;
                new StringBuilder("draw(").append(beautyTexture).append(")");
                GLES20.glUseProgram(mix.program);
                new StringBuilder("glUseProgram(").append(mix.program).append(")");
                ((Buffer) position).position(0);
                GLES20.glVertexAttribPointer(mix.positionLocation, 2, GLES20.GL_FLOAT, false, 0, position);
                GLES20.glEnableVertexAttribArray(mix.positionLocation);
                ((Buffer) textureCoord).position(0);
                GLES20.glVertexAttribPointer(mix.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoord);
                GLES20.glEnableVertexAttribArray(mix.texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(mix.textureTarget, beautyTexture);
                GLES20.glUniform1i(mix.texture0Location, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(mix.textureTarget, mix.textureSlot);
                GLES20.glUniform1i(mix.texture1Location, 1);
                GLES20.glUniform1f(mix.opacityLocation, mix.opacity);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
                }
                if (width > 0 && height > 0) {
                    GLES20.glViewport(0, 0, width, height);
                }
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlUtil.readPixels(width, height, null);
                GLES20.glDisableVertexAttribArray(mix.positionLocation);
                GLES20.glDisableVertexAttribArray(mix.texCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(mix.textureTarget, 0);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                GLES20.glUseProgram(0);
                // The smoothed mix becomes the input of every later pass in this frame.
                textureToRender = toFrameBuffer ? targetTexture : beautyTexture;
            }

            // 美颜：胸部调整
            if (dirty && !paused && hasBeauty && breasts != null && breasts[0].getIntensity() != 0f) {
                advanceFrameIndex();
                circleProgram.intensity = breasts[0].getIntensity();
                float[] dimension = breasts[0].getDimension();
                circleProgram.imageSizeValue[0] = dimension[0];
                circleProgram.imageSizeValue[1] = dimension[1];
                float[] circlePoint = breasts[0].getCirclePoint();
                circleProgram.position0[0] = circlePoint[0];
                circleProgram.position0[1] = circlePoint[1];
                circleProgram.firstRadius = breasts[0].getRadius();
                float[] circlePoint1 = breasts[1].getCirclePoint();
                circleProgram.position1[0] = circlePoint1[0];
                circleProgram.position1[1] = circlePoint1[1];
                circleProgram.secondRadius = breasts[1].getRadius();
                RadialBlurProgram program = circleProgram;
                FloatBuffer position = positionBuffer;
                FloatBuffer textureCoord = texCoordBuffer;
                int width = imageWidth;
                int height = imageHeight;
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];
                if (program.released) {
                    throw new IllegalStateException("GL program has been released.");
                }
                if (position == null) {
                    throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                }
                if (textureCoord == null) {
                    throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                }
                boolean toFrameBuffer = targetTexture != -1 && targetFrameBuffer != -1;
                new StringBuilder("draw(").append(textureToRender).append(")");
                GLES20.glUseProgram(program.programId);
                new StringBuilder("glUseProgram(").append(program.programId).append(")");
                ((Buffer) position).position(0);
                GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, 0, position);
                GLES20.glEnableVertexAttribArray(program.positionLocation);
                ((Buffer) textureCoord).position(0);
                GLES20.glVertexAttribPointer(program.textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoord);
                GLES20.glEnableVertexAttribArray(program.textureCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, textureToRender);
                GLES20.glUniform1i(program.inputTextureLocation, 0);
                GLES20.glUniform1f(program.intensityLocation, program.intensity);
                GLES20.glUniform2f(program.unnormalizedPosition0Location, program.position0[0], program.position0[1]);
                GLES20.glUniform2f(program.unnormalizedPosition1Location, program.position1[0], program.position1[1]);
                GLES20.glUniform1f(program.unnormalizedRadius0Location, program.firstRadius);
                GLES20.glUniform1f(program.unnormalizedRadius1Location, program.secondRadius);
                GLES20.glUniform2f(program.imageSizeLocation, program.imageSizeValue[0], program.imageSizeValue[1]);
                GLES20.glUniform1i(program.modeLocation, 1);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
                }
                if (width > 0 && height > 0) {
                    GLES20.glViewport(0, 0, width, height);
                }
                // The target is cleared before drawing, so nothing from the slot's earlier use
                // remains.
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlUtil.readPixels(width, height, null);
                GLES20.glDisableVertexAttribArray(program.positionLocation);
                GLES20.glDisableVertexAttribArray(program.textureCoordLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, 0);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                GLES20.glUseProgram(0);
                textureToRender = toFrameBuffer ? targetTexture : textureToRender;
            }

            // 美颜：肤色
            // 白肤
            if (dirty && !paused && hasBeauty && skinWhiteIntensity > 0) {
                // The three skin-tone passes share lutProgram, so each sets both the LUT texture
                // and the intensity before drawing; leaving either out would reuse the previous
                // pass's value.
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];
                lutProgram.lutTextureId = skinWhiteTexture;
                lutProgram.intensity = skinWhiteIntensity;
                textureToRender = lutProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // 健康肤色
            if (dirty && !paused && hasBeauty && skinYellowIntensity > 0) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];
                lutProgram.lutTextureId = skinYellowTexture;
                lutProgram.intensity = skinYellowIntensity;
                textureToRender = lutProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // 小麦肤色
            if (dirty && !paused && hasBeauty && skinBlackIntensity > 0) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];
                lutProgram.lutTextureId = skinWheatTexture;
                lutProgram.intensity = skinBlackIntensity;
                textureToRender = lutProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // 去黑眼圈
            if (dirty && !paused && hasBeauty && maskProgram != null && dispelBlackIntensity != 0) {
                // Dark-circle removal takes two steps. The dark-circle LUT is applied at full
                // strength to the whole image, then maskProgram blends that effect over the
                // current image through the mask bitmap at dispelBlackIntensity. Three slots keep
                // the input, the effect and the output apart.
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];
                lutProgram.lutTextureId = darkCirclesTexture;
                lutProgram.intensity = 1f;
                int effectTexture = lutProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);

                advanceFrameIndex();
                targetTexture = frameTextures[frameIndex];
                targetFrameBuffer = frameBuffers[frameIndex];
                maskProgram.effectTextureId = effectTexture;
                maskProgram.maskTextureId = dispelBlackImgTexture;
                maskProgram.intensity = dispelBlackIntensity;
                textureToRender = maskProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer);
            }
            // 美白
            if (dirty && !paused && hasBeauty && maskProgram != null && whitenIntensity != 0) {
                // Whitening uses the same two-step LUT-then-mask scheme, with its own LUT and
                // mask.
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];
                lutProgram.lutTextureId = whiteningLutTexture;
                lutProgram.intensity = 1f;
                int effectTexture = lutProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);

                advanceFrameIndex();
                targetTexture = frameTextures[frameIndex];
                targetFrameBuffer = frameBuffers[frameIndex];
                maskProgram.effectTextureId = effectTexture;
                maskProgram.maskTextureId = whiteningImgTexture;
                maskProgram.intensity = whitenIntensity;
                textureToRender = maskProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer);
            }

            // 负曝光
            if (dirty && !paused && negativeExposure > 0) {
                // Negative exposure is checked first. setAdjustment leaves at most one of the two
                // values above 0, so the else branch runs only for a brightening.
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];
                lutProgram.lutTextureId = negativeExposureTexture;
                lutProgram.intensity = negativeExposure;
                textureToRender = lutProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            } else if (dirty && !paused && positiveExposure > 0) {
                // 正曝光
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];
                lutProgram.lutTextureId = positiveExposureTexture;
                lutProgram.intensity = positiveExposure;
                textureToRender = lutProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // 对比度
            if (dirty && !paused && contrastProgram != null && !contrastProgram.isDefaultIntensity()) {
                // Contrast and the other intensity programs below are skipped while at their
                // default intensity, so a neutral slider costs no pass.
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                textureToRender = contrastProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // 高光
            if (dirty && !paused && highlightIntensity != 0) {
                // Highlights and shadows use the raw values from setAdjustment; 0 skips the pass.
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                highlightToneProgram.intensity = highlightIntensity;
                textureToRender = highlightToneProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer);
            }
            // 阴影
            if (dirty && !paused && shadowIntensity != 0) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                shadowToneProgram.intensity = shadowIntensity;
                textureToRender = shadowToneProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer);
            }
            // 饱和度
            if (dirty && !paused && saturationProgram != null && !saturationProgram.isDefaultIntensity()) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                textureToRender = saturationProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // 褪色
            if (dirty && !paused && fadeProgram != null && !fadeProgram.isDefaultIntensity()) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                textureToRender = fadeProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // 高光颜色
            if (dirty && !paused && highlightToneColor != null && highlightToneIntensity != 0) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                // The tint colour and intensity live on the pipeline rather than on the program,
                // so they are copied into the program before each draw.
                ToneColorProgram program = highlightTintProgram;
                program.setToneColor(highlightToneColor[0], highlightToneColor[1], highlightToneColor[2]);
                program.intensity = highlightToneIntensity;
                textureToRender = program.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer);
            }
            // 阴影颜色
            if (dirty && !paused && shadowToneColor != null && shadowToneIntensity != 0) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                ToneColorProgram program = shadowTintProgram;
                program.setToneColor(shadowToneColor[0], shadowToneColor[1], shadowToneColor[2]);
                program.intensity = shadowToneIntensity;
                textureToRender = program.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer);
            }
            // 色温
            if (dirty && !paused && temperatureProgram != null && !temperatureProgram.isDefaultIntensity()) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                textureToRender = temperatureProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }

            // hsl调色
            if (dirty && !paused && hslAdjustments != null) {
                // The image entering the HSL stage is the fixed second input of every band pass.
                // The first input is the previous band's output, so bands accumulate. Example:
                // with the pre-HSL image in slot 0, bands write slots 1 and 2, and a third band,
                // which would land on slot 0, advances again to slot 1.
                hslProgram.textureId = textureToRender;
                for (final HSLAdjustmentData hslAdjustment : hslAdjustments) {
                    float hue = hslAdjustment.getHue();
                    float saturation = hslAdjustment.getSaturation();
                    float lightness = hslAdjustment.getLightness();
                    // A band with hue, saturation and lightness all at 0 is skipped without using
                    // a slot.
                    if (hue != 0f || saturation != 0f || lightness != 0f) {
                        advanceFrameIndex();
                        // The slot holding the pre-HSL image is kept intact.
                        if (frameTextures[frameIndex] == hslProgram.textureId) {
                            advanceFrameIndex();
                        }
                        hslProgram.hue = hue;
                        hslProgram.saturation = saturation;
                        hslProgram.lightness = lightness;
                        // The range vector holds the start angle, the end angle and the same
                        // falloff in both of its last two components.
                        hslProgram.hslValues[0] = hslAdjustment.getStartAngle();
                        hslProgram.hslValues[1] = hslAdjustment.getEndAngle();
                        hslProgram.hslValues[2] = hslAdjustment.getFallOff();
                        hslProgram.hslValues[3] = hslAdjustment.getFallOff();
                        HslProgram program = hslProgram;
                        FloatBuffer position = positionBuffer;
                        FloatBuffer textureCoord = texCoordBuffer;
                        int width = imageWidth;
                        int height = imageHeight;
                        int targetTexture = frameTextures[frameIndex];
                        int targetFrameBuffer = frameBuffers[frameIndex];
                        if (program.released) {
                            throw new IllegalStateException("GL program has been released.");
                        }
                        if (position == null) {
                            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                        }
                        if (textureCoord == null) {
                            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                        }
                        boolean toFrameBuffer = targetTexture != -1 && targetFrameBuffer != -1;
                        new StringBuilder("draw(").append(textureToRender).append(")");
                        GLES20.glUseProgram(program.program);
                        new StringBuilder("glUseProgram(").append(program.program).append(")");
                        ((Buffer) position).position(0);
                        GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, 0, position);
                        GLES20.glEnableVertexAttribArray(program.positionLocation);
                        ((Buffer) textureCoord).position(0);
                        GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoord);
                        GLES20.glEnableVertexAttribArray(program.texCoordLocation);
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        GLES20.glBindTexture(program.textureTarget, textureToRender);
                        GLES20.glUniform1i(program.inputTextureLocation, 0);
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        GLES20.glBindTexture(program.textureTarget, program.textureId);
                        GLES20.glUniform1i(program.inputTexture2Location, 1);
                        GLES20.glUniform1f(program.hueLocation, program.hue);
                        GLES20.glUniform1f(program.saturationLocation, program.saturation);
                        GLES20.glUniform1f(program.lightnessLocation, program.lightness);
                        GLES20.glUniform4fv(program.hueRangeLocation, 1, program.hslValues, 0);
                        if (toFrameBuffer) {
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
                        }
                        if (width > 0 && height > 0) {
                            GLES20.glViewport(0, 0, width, height);
                        }
                        GLES20.glClearColor(0f, 0f, 0f, 0f);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                        GlUtil.readPixels(width, height, null);
                        GLES20.glDisableVertexAttribArray(program.positionLocation);
                        GLES20.glDisableVertexAttribArray(program.texCoordLocation);
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        GLES20.glBindTexture(program.textureTarget, 0);
                        if (toFrameBuffer) {
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                        }
                        GLES20.glUseProgram(0);
                        textureToRender = toFrameBuffer ? targetTexture : textureToRender;
                    }
                }
            }

            // 结构
            if (dirty && !paused && structureIntensity != 0) {
                // The current image is blurred by two passes into the alternating 512 x 512
                // buffers. A three-input pass then combines the current image, a brightness LUT
                // texture and that blurred copy at structureIntensity into the next frame slot.
                ensureLargeBuffers();
                advanceLargeIndex();

                blurProgram.setImageSize(512, 0);
                int weakTexture = blurProgram.draw(textureToRender, positionBuffer, texCoordBuffer, 512, 512, largeTextures[largeIndex], largeFbos[largeIndex]);

                advanceLargeIndex();

                blurProgram.setImageSize(0, 512);
                int blurredTexture = blurProgram.draw(weakTexture, positionBuffer, texCoordBuffer, 512, 512, largeTextures[largeIndex], largeFbos[largeIndex]);

                advanceFrameIndex();

                // Loaded on the first structure pass and reused afterwards.
                if (brightnessNegTexture == 0) {
                    brightnessNegTexture = GlUtil.generateTexture();
                    byte[] bytes = RenderPipeline.decrypt(GlUtil.readResource(context, ShaderIds.brightness_negative_30));
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    GlUtil.loadBitmapTexture(brightnessNegTexture, bitmap, true);
                }

                structureProgram.brightnessTexture = brightnessNegTexture;
                structureProgram.blurredTexture = blurredTexture;
                structureProgram.intensityValue = structureIntensity;
                MultiTextureProgram program = structureProgram;
                FloatBuffer position = positionBuffer;
                FloatBuffer textureCoord = texCoordBuffer;
                int width = imageWidth;
                int height = imageHeight;
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];
                if (program.released) {
                    throw new IllegalStateException("GL program has been released.");
                }
                if (position == null) {
                    throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
                }
                if (textureCoord == null) {
                    throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
                }
                boolean toFrameBuffer = targetTexture != -1 && targetFrameBuffer != -1;
                new StringBuilder("draw(").append(textureToRender).append(")");
                GLES20.glUseProgram(program.program);
                new StringBuilder("glUseProgram(").append(program.program).append(")");
                ((Buffer) position).position(0);
                GLES20.glVertexAttribPointer(program.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, position);
                GLES20.glEnableVertexAttribArray(program.positionAttrib);
                ((Buffer) textureCoord).position(0);
                GLES20.glVertexAttribPointer(program.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureCoord);
                GLES20.glEnableVertexAttribArray(program.texCoordAttrib);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, textureToRender);
                GLES20.glUniform1i(program.inputTextureUniform, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(program.textureTarget, program.brightnessTexture);
                GLES20.glUniform1i(program.inputTexture2Uniform, 1);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(program.textureTarget, program.blurredTexture);
                GLES20.glUniform1i(program.inputTexture3Uniform, 2);
                GLES20.glUniform1f(program.intensityUniform, program.intensityValue);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
                }
                if (width > 0 && height > 0) {
                    GLES20.glViewport(0, 0, width, height);
                }
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GlUtil.readPixels(width, height, null);
                GLES20.glDisableVertexAttribArray(program.positionAttrib);
                GLES20.glDisableVertexAttribArray(program.texCoordAttrib);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, 0);
                if (toFrameBuffer) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                GLES20.glUseProgram(0);
                if (toFrameBuffer) {
                    textureToRender = targetTexture;
                }
            }

            // 锐化
            if (dirty && !paused && sharpenProgram != null && !sharpenProgram.hasDefaultIntensity()) {
                // Sharpen, vignette, LUT, aberration and grain follow structure in this fixed
                // order; changing the order changes the result.
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                textureToRender = sharpenProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // 暗角
            if (dirty && !paused && vignetteProgram != null && !vignetteProgram.isDefaultIntensity()) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                textureToRender = vignetteProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // LUT滤镜
            if (dirty && !paused && lutIntensityValue > 0) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                // lutProgram was pointed at skin-tone or exposure LUTs earlier in this frame, so
                // the filter LUT and its intensity must be set again before this draw.
                lutProgram.setLutTextureId(lutTexture);
                lutProgram.setIntensity(lutIntensityValue);
                textureToRender = lutProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // 色差
            if (dirty && !paused && aberrationProgram != null && !aberrationProgram.isDefaultIntensity()) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                textureToRender = aberrationProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // 颗粒感
            if (dirty && !paused && grainProgram != null && !grainProgram.isDefaultIntensity()) {
                advanceFrameIndex();
                int targetTexture = frameTextures[frameIndex];
                int targetFrameBuffer = frameBuffers[frameIndex];

                textureToRender = grainProgram.draw(textureToRender, positionBuffer, texCoordBuffer, imageWidth, imageHeight, targetTexture, targetFrameBuffer, null);
            }
            // 缓存滤镜结果
            if (dirty) {
                renderedTexture = textureToRender;
                dirty = false;
            }

            // On a frame that is not dirty, textureToRender is still sourceTexture here.
            int bgBase = textureToRender;
            if (bgLayerTransform != null) {
                //渲染背景图片
                advancePingPongIndex();
                bgLayerTransform.updateMatrix();
                layerBgProgram.bgMatrix = bgLayerTransform.getMatrixValues();
                canvasTransform.updateMatrix();
                layerBgProgram.contentMatrix = canvasTransform.getMatrixValues();
                bgBase = layerBgProgram.draw(bufferTexture, positionBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, pingPongTextures[pingPongIndex], pingPongFbos[pingPongIndex]);
            }
            //渲染图片
            advancePingPongIndex();
            // Opaque black base colour. onlyBgColor is true when there was no background pass this
            // frame.
            overlayProgram.baseColor[0] = 0f;
            overlayProgram.baseColor[1] = 0f;
            overlayProgram.baseColor[2] = 0f;
            overlayProgram.baseColor[3] = 1f;
            overlayProgram.setOnlyBgColor(bgLayerTransform == null);
            // The image layer is always the cached renderedTexture, placed by the image layer
            // transform inside the content transform.
            overlayProgram.setOverlayTexture(renderedTexture);
            imgLayerTransform.updateMatrix();
            overlayProgram.setMatrixOverlay(imgLayerTransform.getMatrixValues());
            contentTransform.updateMatrix();
            overlayProgram.setMatrixContent(contentTransform.getMatrixValues());
            int resultTexture = overlayProgram.draw(bgBase, positionBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, pingPongTextures[pingPongIndex], pingPongFbos[pingPongIndex]);

            // 渲染贴纸
            if (!imgStickers.isEmpty()) {
                // Each image sticker takes one ping-pong pass that reads the previous result, so
                // stickers stack in list order.
                for (ImgSticker sticker : imgStickers) {
                    advancePingPongIndex();
                    GlUtil.loadBitmapTexture(layerTexture, sticker.image, false);
                    int stickerTexture = layerTexture;
                    // A nonzero blur builds a blurred copy in four passes at 512 x 512 and two at
                    // 128 x 128. The unblurred sticker is then mixed with that copy, weighted by
                    // sticker.blur, into a large buffer. The mix reads layerTexture and a small
                    // buffer, never its own target.
                    if (sticker.blur != 0) {
                        ensureLargeBuffers();
                        advanceLargeIndex();
                        blurProgram.setImageSize(512, 0);
                        int blurTexture = blurProgram.draw(stickerTexture, positionBuffer, texCoordBuffer, 512, 512, largeTextures[largeIndex], largeFbos[largeIndex]);
                        advanceLargeIndex();
                        blurProgram.setImageSize(0, 512);
                        blurTexture = blurProgram.draw(blurTexture, positionBuffer, texCoordBuffer, 512, 512, largeTextures[largeIndex], largeFbos[largeIndex]);

                        ensureLargeBuffers();
                        advanceLargeIndex();
                        blurProgram.setImageSize(512, 0);
                        blurTexture = blurProgram.draw(blurTexture, positionBuffer, texCoordBuffer, 512, 512, largeTextures[largeIndex], largeFbos[largeIndex]);
                        advanceLargeIndex();
                        blurProgram.setImageSize(0, 512);
                        blurTexture = blurProgram.draw(blurTexture, positionBuffer, texCoordBuffer, 512, 512, largeTextures[largeIndex], largeFbos[largeIndex]);

                        ensureSmallBuffers();
                        advanceSmallIndex();
                        blurProgram.setImageSize(128, 0);
                        blurTexture = blurProgram.draw(blurTexture, positionBuffer, texCoordBuffer, 128, 128, smallTextures[smallIndex], smallFbos[smallIndex]);
                        advanceSmallIndex();
                        blurProgram.setImageSize(0, 128);
                        blurTexture = blurProgram.draw(blurTexture, positionBuffer, texCoordBuffer, 128, 128, smallTextures[smallIndex], smallFbos[smallIndex]);

                        ensureLargeBuffers();
                        advanceLargeIndex();
                        mixProgram.secondTexture = blurTexture;
                        mixProgram.intensity = sticker.blur;
                        stickerTexture = mixProgram.draw(layerTexture, positionBuffer, texCoordBuffer, largeTextures[largeIndex], largeFbos[largeIndex]);
                    }
                    // Image stickers are placed by their own matrix relative to the image layer's
                    // matrix and the content matrix, so they move with the picture.
                    layerBlendProgram.overlayTexture = stickerTexture;
                    layerBlendProgram.setBlendMode(sticker.blendType);
                    layerBlendProgram.blendOpacity = sticker.blendIntensity;
                    layerBlendProgram.blendAlpha = sticker.alpha;
                    layerBlendProgram.hueAdjust = sticker.hue;

                    sticker.transform.updateMatrix();
                    layerBlendProgram.overlayMatrix = sticker.transform.getMatrixValues();
                    imgLayerTransform.updateMatrix();
                    layerBlendProgram.baseMatrix = imgLayerTransform.getMatrixValues();
                    contentTransform.updateMatrix();
                    layerBlendProgram.contentMatrix = contentTransform.getMatrixValues();
                    resultTexture = layerBlendProgram.draw(resultTexture, positionBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, pingPongTextures[pingPongIndex], pingPongFbos[pingPongIndex]);
                }
            }
            // Text stickers use canvasTransform as their content matrix, unlike image stickers, so
            // they are placed against the canvas rather than the image layer.
            if (!textStickers.isEmpty()) {
                for (CaptureTextSticker sticker : textStickers) {
                    advancePingPongIndex();
                    GlUtil.loadBitmapTexture(overlayTexture, sticker.image, false);
                    blendOverlayProgram.setOnlyBgColor(false);
                    blendOverlayProgram.setOverlayTexture(overlayTexture);
                    sticker.transform.updateMatrix();
                    blendOverlayProgram.setMatrixOverlay(sticker.transform.getMatrixValues());
                    canvasTransform.updateMatrix();
                    blendOverlayProgram.setMatrixContent(canvasTransform.getMatrixValues());
                    resultTexture = blendOverlayProgram.draw(resultTexture, positionBuffer, texCoordBuffer, surfaceWidth, surfaceHeight, pingPongTextures[pingPongIndex], pingPongFbos[pingPongIndex]);
                }
            }
            // 最终渲染
            screenRenderer.draw(resultTexture, positionBuffer, flipTexCoordBuffer, surfaceWidth, surfaceHeight, -1, -1, null, null, null);
            System.nanoTime();

            // 以下为截图相关代码
            if (captureCallback != null) {
                CaptureCallback callback = captureCallback;
                captureCallback = null;
                Rect capRect = captureArea.getImgLTRB();
                int width = capRect.right - capRect.left;
                int height = capRect.bottom - capRect.top;
                int x = capRect.left;
                int y = capRect.top;
                // Needs 4 bytes per RGBA pixel; e.g. a 500 x 400 area needs 800000 bytes. The
                // buffer is reused while its capacity is enough.
                if (pixelBuffer == null || pixelBuffer.capacity() < width * height * 4) {
                    pixelBuffer = ByteBuffer.allocate(width * height * 4);
                }
                pixelBuffer.rewind();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pingPongFbos[pingPongIndex]);
                // The rectangle's left and top are used as GL window coordinates, whose origin is
                // the lower left corner.
                GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                callback.onCaptured(GlUtil.bufferToBitmap(pixelBuffer, width, height));
            }
        }

        private int renderedTexture;

        /**
         * Reads a raw resource, decrypts it and builds the shader source with the platform's
         * default charset.
         */
        private String loadShader(int resource) {
            byte[] code = decrypt(GlUtil.readResource(context, resource));
            return new String(code);
        }

        /**
         * Decrypts the whole resource with AES in ECB mode and PKCS5 padding; any exception makes
         * it return null.
         */
        static byte[] decrypt(byte[] content) {
            byte[] decrypt = null;
            try {
                decrypt = CryptoUtil.aesDecrypt("AES", "ECB", "PKCS5Padding", "AES_KEY_16_BYTES".getBytes(), null, content);
            } catch (Exception e) {
            }
            return decrypt;
        }

        /**
         * Maps a slider value to a shader parameter piecewise linearly. 0 returns middle exactly,
         * inputs are clamped to [-1, 1], positive values move from middle toward max and negative
         * ones toward min. Example with contrast's (0.7, 1.45, 1): 1 gives 1.45, 0.4 gives 1.18,
         * -1 gives 0.7, and 3 is first clamped to 1.
         */
        static float applyIntensityCurve(float intensity, float min, float max, float middle) {
            if (intensity != 0) {
                if (intensity < -1) {
                    intensity = -1;
                } else if (intensity > 1) {
                    intensity = 1;
                }
                if (intensity >= 0) {
                    middle += (max - middle) * intensity;
                } else {
                    middle += (middle - min) * intensity;
                }
            }
            return middle;
        }

        /**
         * In the shown code this is called only from posted jobs on the GL thread, as is
         * clearTextStickers.
         */
        public final void clearImgStickers() {
            imgStickers.clear();
        }

        public final void clearTextStickers() {
            textStickers.clear();
        }

        /**
         * A null transform is ignored, so once set, the content transform can be replaced but
         * never cleared, and it keeps onDrawFrame past its early return.
         */
        public final void setContentTransform(ImageTransformer2 transform) {
            if (transform != null) {
                this.contentTransform = transform;
            }
        }

        /**
         * Ignores null in the same way as setContentTransform, for the canvas transform.
         */
        public final void setCanvasTransform(ImageTransformer2 transform) {
            if (transform != null) {
                this.canvasTransform = transform;
            }
        }

        /**
         * Null zeroes the program's intensity and records that no LUT is loaded. A bitmap is
         * uploaded into the single lutTexture, replacing the previous LUT.
         */
        public final void setLutImage(Bitmap lutImg) {
            if (lutImg == null) {
                lutProgram.intensity = 0;
                hasLutImage = false;
            } else {
                GlUtil.loadBitmapTexture(lutTexture, lutImg, false);
                hasLutImage = true;
            }
        }

        /**
         * Example: an intensity of 0.8 set before any LUT is loaded is stored as 0, so the LUT
         * pass stays off until setLutImage succeeds and the intensity is set again.
         */
        public final void setLutIntensity(float intensity) {
            lutIntensityValue = !hasLutImage ? 0 : intensity;
        }

        /**
         * A text sticker ready to draw: its bitmap and its own transform, both re-used on every
         * frame.
         */
        static final class CaptureTextSticker {

            Bitmap image;
            private ImageTransformer2 transform;

            CaptureTextSticker(Bitmap image, ImageTransformer2 transform) {
                this.image = image;
                this.transform = transform;
            }
        }

        /**
         * An image sticker with its blend settings; a blur of 0 skips the blur chain in
         * onDrawFrame.
         */
        static final class ImgSticker {

            Bitmap image;
            private ImageTransformer2 transform;
            // 混合模式
            String blendType;
            // 混合强度
            float blendIntensity;
            // 不透明度
            float alpha;
            // 色相
            float hue;
            // 模糊度
            private float blur;

            ImgSticker(Bitmap image, ImageTransformer2 transform, String blendType, float blendIntensity, float alpha, float hue, float blur) {
                this.image = image;
                this.transform = transform;
                this.blendType = blendType;
                this.blendIntensity = blendIntensity;
                this.alpha = alpha;
                this.hue = hue;
                this.blur = blur;
            }
        }

    }

    /**
     * Receives the captured region on the GL thread, from onDrawFrame.
     */
    public interface CaptureCallback {
        void onCaptured(Bitmap img);
    }

}
