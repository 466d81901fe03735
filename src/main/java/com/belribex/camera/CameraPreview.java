package com.belribex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.magical.CameraEngine;
import com.belribex.magical.LutRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera preview view: the device's frames drawn through the filter's LUT on a GLSurfaceView
 * (LutRenderer). A capture takes the next camera frame as it came from the device (the editor
 * applies filter and beauty to it), turned upright and scaled to the view's width.
 */
public class CameraPreview extends CameraEngine {

    public interface OnCaptureListener {
        void onCapture(Bitmap bitmap);
    }

    public final GLSurfaceView surfaceView;
    public final LutRenderer lutRenderer;
    /** The filter shown, null for none; its intensities follow the slider. */
    public FilterData lutFilter;
    /** True while the GL surface exists. */
    public volatile boolean rendering;
    /** Set to take the next frame; cleared when the frame is delivered. */
    public volatile OnCaptureListener captureCallback;
    public boolean saveOriginal;
    private SurfaceTexture previewTexture;

    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            OnCaptureListener listener = captureCallback;
            if (listener != null && data != null) {
                captureCallback = null;
                listener.onCapture(toBitmap(data, camera));
            }
        }
    };

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new GLSurfaceView(context);
        surfaceView.setEGLContextClientVersion(2);
        lutRenderer = new LutRenderer(this);
        surfaceView.setRenderer(lutRenderer);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFilter(final FilterData filter) {
        lutFilter = filter;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                lutRenderer.setFilter(filter);
            }
        });
        requestRender();
    }

    /** The beauty setting chosen on the camera screen; the preview has no beauty pass to give it to. */
    public void setAdjustment(AdjustmentData adjustment) {
        requestRender();
    }

    public void queueEvent(Runnable runnable) {
        surfaceView.queueEvent(runnable);
    }

    public void requestRender() {
        surfaceView.requestRender();
    }

    public void onResume() {
        surfaceView.onResume();
    }

    /** Pauses drawing and stops the camera's preview; setReleased(true) then frees the device. */
    public void onPause() {
        surfaceView.onPause();
        rendering = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraDevice != null) {
                    cameraDevice.stopPreview();
                }
            }
        });
    }

    public void setReleased(boolean released) {
        if (released) {
            release();
        }
    }

    public void release() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeDevice();
            }
        });
    }

    /** GL thread: the texture the camera's frames go to. */
    public void setPreviewTexture(final SurfaceTexture texture) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                previewTexture = texture;
                if (cameraDevice != null) {
                    attachTexture(cameraDevice);
                    cameraDevice.startPreview();
                }
            }
        });
    }

    @Override
    protected void onDeviceOpened(Camera device) {
        device.setPreviewCallback(frameCallback);
        attachTexture(device);
    }

    private void attachTexture(Camera device) {
        if (previewTexture == null) {
            return;
        }
        try {
            device.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            Log.e("CameraPreview", "setPreviewTexture", e);
        }
    }

    /** Camera thread: an NV21 frame as an upright bitmap as wide as the view. */
    private Bitmap toBitmap(byte[] nv21, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            int uv = w * h + (j >> 1) * w;
            int u = 0;
            int v = 0;
            for (int i = 0; i < w; i++) {
                int y = Math.max((0xff & nv21[j * w + i]) - 16, 0) * 1192;
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uv++]) - 128;
                    u = (0xff & nv21[uv++]) - 128;
                }
                int r = Math.min(Math.max(y + 1634 * v, 0), 262143);
                int g = Math.min(Math.max(y - 833 * v - 400 * u, 0), 262143);
                int b = Math.min(Math.max(y + 2066 * u, 0), 262143);
                argb[j * w + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        matrix.postRotate(info.orientation);
        boolean sideways = info.orientation % 180 != 0;
        float scale = getWidth() > 0 ? getWidth() / (float) (sideways ? h : w) : 1f;
        matrix.postScale(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -scale : scale, scale);
        return Bitmap.createBitmap(frame, 0, 0, w, h, matrix, true);
    }

    /** Writes the bitmap as a JPEG named by the time into dir; returns its path. A failed write leaves no file there. */
    public static String saveCapture(String dir, Bitmap bitmap) {
        String path = dir + "/" + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("JPEG not written");
            }
        } catch (IOException e) {
            Log.e("CameraPreview", "saveCapture", e);
            new File(path).delete();
        }
        return path;
    }
}
