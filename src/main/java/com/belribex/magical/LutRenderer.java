/*
 * Renders the camera preview through a LUT and blend pass as a GLSurfaceView renderer.
 * onSurfaceCreated builds the camera texture, its SurfaceTexture, the two image textures and the
 * program, then applies the preview's current filter. onSurfaceChanged sizes the viewport and the
 * pixel buffer. onDrawFrame latches the newest camera frame and draws it. Each new frame asks the
 * preview to render again. setFilter and setIntensity change fields of the shared program, so they
 * belong on the GL thread with the other callbacks.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.belribex.camera.CameraPreview;
import com.belribex.entity.FilterData;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera preview through the filter's LUT and blend image (LutBlendProgram). The
 * camera frames come in through a SurfaceTexture on an external texture. The shaders are
 * encrypted resources; when they cannot be read no program is built and nothing is drawn.
 */
public final class LutRenderer implements GLSurfaceView.Renderer {
    /**
     * The four corners of a full-screen quad in clip space: bottom-left, bottom-right, top-left,
     * top-right.
     */
    private static final float[] VERTICES = {-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
    /**
     * Texture corners in the same order as VERTICES, so the whole image covers the quad.
     */
    private static final float[] TEXTURE_COORDINATES = {0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};

    private final CameraPreview preview;
    private LutBlendProgram program;
    private SurfaceTexture surfaceTexture;
    private int cameraTexture;
    private int lutTexture;
    private int blendTexture;
    private int width;
    private int height;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * RGBA output of each draw, 4 bytes per pixel. For example, 1080×1920 needs 8,294,400 bytes.
     */
    private ByteBuffer pixelBuffer;

    public LutRenderer(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Camera frames from a SurfaceTexture can only be sampled through a
        // GL_TEXTURE_EXTERNAL_OES texture, so this texture is bound with that target.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        cameraTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(cameraTexture);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture texture) {
                // Each new camera frame triggers one render, and onDrawFrame then latches that
                // frame.
                preview.requestRender();
            }
        });
        preview.setPreviewTexture(surfaceTexture);
        lutTexture = GlUtil.generateTexture();
        blendTexture = GlUtil.generateTexture();
        vertexBuffer = GlUtil.createFloatBuffer(VERTICES);
        texCoordBuffer = GlUtil.createFloatBuffer(TEXTURE_COORDINATES);
        // If reading or decrypting either shader fails, program stays null. onDrawFrame then only
        // clears, and setFilter and setIntensity return at once.
        try {
            program = new LutBlendProgram(loadShader(ShaderResources.ShaderIds.lut_v),
                    loadShader(ShaderResources.ShaderIds.lut_blend));
            program.inputTexture = lutTexture;
            program.inputTexture2 = blendTexture;
        } catch (Exception e) {
            Log.e("LutRenderer", "LUT shaders unavailable", e);
            program = null;
        }
        // Applies the filter chosen on the preview before this GL surface existed.
        setFilter(preview.lutFilter);
        // Set last, once the textures, buffers and program are in place.
        preview.rendering = true;
    }

    private String loadShader(int id) throws Exception {
        // The raw shader resource is AES/ECB/PKCS5Padding ciphertext under a fixed 16-byte key.
        // The plaintext bytes become a String in the platform charset.
        return new String(CryptoUtil.aesDecrypt("AES", "ECB", "PKCS5Padding", "AES_KEY_16_BYTES".getBytes(), null,
                GlUtil.readResource(preview.getContext(), id)));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // Reallocated on every size change so it always fits width×height.
        pixelBuffer = ByteBuffer.allocate(width * height * 4);
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture != null) {
            // Moves the newest camera frame into cameraTexture. This must happen on this GL thread
            // before the draw.
            surfaceTexture.updateTexImage();
        }
        // Runs even without a program, so a failed shader load shows a cleared screen instead of
        // stale content.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (program != null && pixelBuffer != null) {
            // The program writes into this buffer, so it is rewound to start at byte 0 on every
            // frame.
            pixelBuffer.rewind();
            program.draw(cameraTexture, vertexBuffer, texCoordBuffer, width, height, -1, -1, pixelBuffer);
        }
    }

    /** GL thread: uploads the filter's LUT and blend images; null turns both off. */
    public void setFilter(FilterData filter) {
        if (program == null) {
            return;
        }
        // upload returns false for a missing or undecodable image, which turns that effect off. A
        // null filter disables both effects but keeps the previous blend mode and intensities.
        program.lutEnabled = upload(lutTexture, filter == null ? null : filter.getLutImage());
        program.blendEnabled = upload(blendTexture, filter == null ? null : filter.getBlendImage());
        if (filter != null) {
            program.setBlendMode(filter.getBlendMode());
            setIntensity(filter.getLutIntensity(), filter.getBlendIntensity());
        }
    }

    private static boolean upload(int texture, byte[] image) {
        // BitmapFactory returns null for bytes it cannot decode, which is handled the same way as
        // no image.
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            return false;
        }
        GlUtil.loadBitmapTexture(texture, bitmap, false);
        return true;
    }

    /** GL thread: the LUT and blend intensities, 0..1. */
    public void setIntensity(float lutIntensity, float blendIntensity) {
        // Values are stored as given, with no clamping to 0..1 here.
        if (program != null) {
            program.lutIntensity = lutIntensity;
            program.blendIntensity = blendIntensity;
        }
    }
}
