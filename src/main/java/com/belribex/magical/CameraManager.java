package com.belribex.magical;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import java.util.List;

/**
 * The camera device (android.hardware.Camera) the camera screen works with: its thread, the open
 * device and id, flash and display settings. The preview (CameraEngine) opens the device and
 * hands it over here.
 */
public final class CameraManager {

    public interface CameraCallback {
        void onCameraStart(boolean isFront);

        void onCameraStop();
    }

    private static HandlerThread cameraThread;
    private static Handler cameraHandler;
    private static Activity activity;
    static Camera camera;
    static int cameraId = -1;

    private CameraManager() {
    }

    /** The camera thread's handler (a new thread if the last one ended); device calls run there. */
    static synchronized Handler getHandler() {
        if (cameraHandler == null || !cameraThread.isAlive()) {
            cameraThread = new HandlerThread("camera");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
        return cameraHandler;
    }

    public static void runOnCameraThread(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void init(Activity host) {
        activity = host;
    }

    /** Returns the open device, opening the current (or default) camera if none is open. */
    public static Camera open() {
        if (camera == null) {
            cameraId = getDefaultCameraId();
            camera = Camera.open(cameraId);
        }
        return camera;
    }

    static void attach(Camera device, int id) {
        camera = device;
        cameraId = id;
    }

    public static void setCameraId(int id) {
        cameraId = id;
    }

    /** The open camera's id, else the first back camera, else 0. */
    public static int getDefaultCameraId() {
        if (cameraId >= 0) {
            return cameraId;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < getCameraCount(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    static boolean isFront(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public static void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** The flash button's states: 0 off, 1 on, 2 auto, 3 torch. */
    public static void applyCameraParam(int param) {
        switch (param) {
            case 0:
                setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case 1:
                setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case 2:
                setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case 3:
                setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                break;
            default:
                break;
        }
    }

    /** Turns the picture to the screen's orientation for the view that shows the preview. */
    public static void setPreviewView(View view) {
        if (camera == null || activity == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    public static void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    static void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
