package com.belribex.magical;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * The camera part of the preview view: opens, switches and closes the device on the camera
 * thread and reports start and stop on the main thread.
 */
public abstract class CameraEngine extends FrameLayout {
    public Camera cameraDevice;
    public final Handler handler = CameraManager.getHandler();
    public int cameraId = -1;
    private CameraManager.CameraCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CameraEngine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens camera {@code id} (startPreview(int, CameraEngineListener) in the log texts). */
    public void open(final int id, CameraManager.CameraCallback cameraCallback) {
        this.callback = cameraCallback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                openDevice(id);
            }
        });
    }

    /** Camera thread: closes the open device and opens {@code id}. */
    protected void openDevice(int id) {
        closeDevice();
        try {
            cameraDevice = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e("CameraEngine", "Fail to open camera " + id, e);
            return;
        }
        cameraId = id;
        CameraManager.attach(cameraDevice, id);
        onDeviceOpened(cameraDevice);
        final boolean front = CameraManager.isFront(id);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && cameraDevice != null) {
                    callback.onCameraStart(front);
                }
            }
        });
    }

    /** Camera thread: the next camera in turn. */
    protected void switchCamera() {
        openDevice((cameraId + 1) % CameraManager.getCameraCount());
    }

    /** Camera thread: releases the device, if open, and reports the stop. */
    protected void closeDevice() {
        if (cameraDevice == null) {
            return;
        }
        CameraManager.release();
        cameraDevice = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCameraStop();
                }
            }
        });
    }

    /** Camera thread: sets up a newly opened device for preview and capture. */
    protected abstract void onDeviceOpened(Camera device);
}
