/*
 * Colour-grades one bitmap with a LUT image on an offscreen GL surface and reads the result back
 * into a Bitmap. The constructor sizes a PbufferRenderer to the base bitmap, attaches a
 * FilterRenderer and queues the upload of the base image into the input texture. process queues
 * the LUT upload and intensity, requests a render, then blocks until a marker event has run on the
 * surface's thread, and only then copies the renderer's pixelBuffer. FilterRenderer builds its
 * shader from decrypted resources in onSurfaceCreated, which is also where the texture ids are
 * created.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 根据bitmap和lut图进行调色
 */
public final class GlFilterRenderer {

    FilterRenderer renderer;
    public PbufferRenderer glSurface;

    /**
     * @param context 上下文
     * @param baseBitmap 渲染的背景图
     */
    public GlFilterRenderer(Context context, final Bitmap baseBitmap) {
        // The surface takes the base bitmap's size, and process later compares output bitmaps
        // against glSurface.width and height.
        this.glSurface = new PbufferRenderer(baseBitmap.getWidth(), baseBitmap.getHeight());
        this.renderer = new FilterRenderer(context);
        this.glSurface.setRenderer(this.renderer);
        // The upload goes through queueEvent so that the GL calls run on the surface's thread
        // rather than the caller's.
        this.glSurface.queueEvent(new Runnable() {
            public final void run() {
                GlUtil.loadBitmapTexture(GlFilterRenderer.this.renderer.inputTextureId, baseBitmap, false);
            }
        });
    }

    /**
     *  执行滤镜调色
     * @param lutBitmap lut图
     * @param intensity  强度
     * @param outputBitmap 输出图
     * @return 调色结果，读取失败时为null
     */
    public final synchronized Bitmap process(final Bitmap lutBitmap, final float intensity, Bitmap outputBitmap) {
        glSurface.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The LUT goes into outputTextureId, which onSurfaceCreated also set as
                // lutFilter's LUT texture, so this upload changes what the next draw samples.
                GlUtil.loadBitmapTexture(renderer.outputTextureId, lutBitmap, false);
                renderer.lutFilter.intensity = intensity;
            }
        });

        glSurface.requestRender();

        // lock is a private monitor for this call only, and done guards against spurious wakeups
        // or a notify that fires before wait: the loop exits only after the marker has set it to
        // 1.
        final byte[] lock = new byte[0];
        final int[] done = {0};

        // 等待渲染线程处理完之前的事件
        glSurface.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notify();
                    done[0] = 1;
                }
            }
        });

        synchronized (lock) {
            try {
                // An interrupt ends the wait early, and pixelBuffer is then read as it is.
                while (done[0] != 1) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }
        }

        ByteBuffer pixelBuffer = renderer.pixelBuffer;
        if (pixelBuffer != null) {
            // The caller's bitmap is reused only when its size equals the surface size, for
            // example a 1080x720 output for a 1080x720 base; any other size, or null, leads to a
            // new bitmap. A null pixelBuffer means no frame has been drawn yet, and null is
            // returned.
            if (outputBitmap != null && outputBitmap.getWidth() == glSurface.width && outputBitmap.getHeight() == glSurface.height) {
                outputBitmap.copyPixelsFromBuffer(pixelBuffer);
            } else {
                outputBitmap = GlUtil.bufferToBitmap(pixelBuffer, glSurface.width, glSurface.height);
            }
        } else {
            outputBitmap = null;
        }
        return outputBitmap;
    }

    /**
     * 用LUT对背景图调色的渲染器
     */
    static final class FilterRenderer implements GLSurfaceView.Renderer {

        /**
         * A full-viewport quad as four x,y pairs in clip space, drawn as a triangle strip; each
         * TEXTURE_COORDINATES pair maps the matching corner to the texture corner.
         */
        public static final float[] VERTICES = {-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
        public static final float[] TEXTURE_COORDINATES = {0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};

        int outputTextureId; // LUT纹理id
        int inputTextureId;  // 背景纹理id

        LutProgram lutFilter;  // lut 效果滤镜

        private Context context;
        private int width, height;
        private FloatBuffer vertexBuffer;
        private FloatBuffer texCoordBuffer;
        ByteBuffer pixelBuffer;

        private FilterRenderer(Context context) {
            this.context = context;
            this.vertexBuffer = GlUtil.createFloatBuffer(VERTICES);
            this.texCoordBuffer = GlUtil.createFloatBuffer(TEXTURE_COORDINATES);
        }

        public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.0F, 0.0F, 1.0F, 1.0F);
            String lut_vert_source = loadShaderSource(ShaderResources.ShaderIds.lut_v);
            String lut_frag_source = loadShaderSource(ShaderResources.ShaderIds.lut_f);
            this.lutFilter = new LutProgram(lut_vert_source, lut_frag_source);
            this.inputTextureId = GlUtil.generateTexture();
            this.outputTextureId = GlUtil.generateTexture();
            // This link lets process upload a LUT into outputTextureId and have the LUT program
            // sample it.
            this.lutFilter.lutTextureId = this.outputTextureId;
        }

        public final void onSurfaceChanged(GL10 gl, int width, int height) {
            this.width = width;
            this.height = height;
            GLES20.glViewport(0, 0, width, height);
        }

        public final void onDrawFrame(GL10 gl) {
            // Allocated once, on the first draw, at width*height*4 bytes (3,110,400 for 1080x720),
            // using the size from onSurfaceChanged; it is not resized afterwards.
            if (this.pixelBuffer == null) {
                this.pixelBuffer = ByteBuffer.allocate(this.width * this.height * 4);
            }
            // Rewinding lets each frame's pixels be written from the start of the buffer.
            this.pixelBuffer.rewind();
            this.lutFilter.draw(this.inputTextureId, this.vertexBuffer, this.texCoordBuffer, this.width, this.height, -1, -1,
                    this.pixelBuffer);
        }

        private String loadShaderSource(int shaderCodeId) {

            // Shader sources are stored encrypted; if decrypt returns null, the String constructor
            // throws instead of producing a source.
            return new String(decrypt(GlUtil.readResource(this.context, shaderCodeId)));
        }

        private static byte[] decrypt(byte[] bytes) {
            try {
                // Same cipher settings as FilterUtils.decrypt; any failure returns null.
                return CryptoUtil.aesDecrypt("AES", "ECB", "PKCS5Padding", "AES_KEY_16_BYTES".getBytes(), null, bytes);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
