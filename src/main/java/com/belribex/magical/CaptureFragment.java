/*
 * Runs the camera screen: it sizes the preview area, opens the camera when the preview reports a
 * start, and turns a capture request into a cropped, saved photo that is reported to a
 * CaptureListener. A request enters through setRatio, which records the aspect mode and then does
 * one of two things: with countdown capture on, it resizes the top and bottom bars and starts a
 * three-second countdown in CountdownHandler; otherwise it goes straight to updateScreenSize. That
 * method throttles requests, logs analytics and installs a CameraPreview.OnCaptureListener that
 * crops the bitmap to the area between the bars, saves it and, with auto-save on, also writes a
 * public JPEG. The captureReady flag is shared by setRatio, the capture callback and the handler:
 * it blocks new requests while a countdown runs and is set back once a result or a cancellation is
 * delivered.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.camera.CameraPreview;
import com.belribex.entity.FilterData;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import android.support.v4.app.FragmentActivity;

public class CaptureFragment extends BaseFragment implements View.OnClickListener, CameraManager.CameraCallback{
    /**
     * Path of the most recent saved capture: first the private capture file, replaced by the
     * public JPEG path when auto-save runs; onPause tells the preview whether it is still null.
     */
    private String capturePath;
    /**
     * elapsedRealtime of the last capture accepted by updateScreenSize, used for its two-second
     * throttle.
     */
    private long lastCaptureTime;
    /**
     * Aspect mode chosen by setRatio: 0 full, 1 3:4, 2 1:1, 3 4:3, 4 16:9; the initial -1, like 0,
     * means no crop and is logged as Full.
     */
    private int             ratioMode    = -1;
    private DisplayMetrics  displayMetrics;
    CameraPreview           cameraPreview;
    private TextView        delayHintView;
    private View            barTop;
    private View            barBottom;
    LifecycleListener lifecycleListener;
    /**
     * True between onCameraStart and onCameraStop; setCameraParam and setRatio do nothing while it
     * is false.
     */
    boolean           started;
    /**
     * Last parameter applied for the back lens, reapplied by onCameraStart when the back lens
     * starts.
     */
    int cameraParam;
    boolean frontLens;
    LensListener lensListener;
    FilterData               filterData;
    CaptureListener          captureListener;
    FilterBean               filterBean;
    DelayListener            delayListener;
    Map<String, Integer> tagMap;
    /**
     * Cleared by setRatio when a countdown starts and set again by the capture callback or a
     * countdown cancel; while it is false, setRatio ignores further requests.
     */
    public boolean captureReady = true;
    /**
     * Created on the first countdown request and reused afterwards; onPause sends it the cancel
     * message.
     */
    public CountdownHandler countdownHandler;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bi, container, false);
        this.displayMetrics = this.getResources().getDisplayMetrics();
        int screenWidth = this.displayMetrics.widthPixels;
        // The preview area keeps a 720x1280 aspect ratio at full screen width
        int previewHeight = this.displayMetrics.widthPixels * 1280 / 720;
        this.cameraPreview = (CameraPreview) view.findViewById(R.id.cs);
        View previewContainer = view.findViewById(R.id.cr);
        previewContainer.setOnClickListener(this);
        // With a 1080 px wide screen the container becomes 1080 by 1080 * 1280 / 720 = 1920 px.
        ViewGroup.LayoutParams layoutParams = previewContainer.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = previewHeight;
        previewContainer.setLayoutParams(layoutParams);
        // The hint view is looked up by tag rather than id; the countdown handler checks it for
        // null before each use.
        this.delayHintView = (TextView) view.findViewWithTag("tv_delay_capture_hint");
        this.barTop       = view.findViewById(R.id.s0);
        this.barBottom    = view.findViewById(R.id.rs);
        this.cameraPreview.setFilter(this.filterData);
        tagMap = new HashMap<>();
        return view;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Called with the lens direction once the camera starts; the lifecycle listener is told even
     * when the fragment has no activity or view, but camera setup runs only when both exist.
     */
    @Override
    public final void onCameraStart(boolean b) {
        if (this.lifecycleListener != null) {
            this.lifecycleListener.onCameraOpen();
        }

        // started and frontLens must be set before setCameraParam, which reads both.
        this.started = true;
        this.frontLens = b;
        if (this.getActivity() != null && this.getView() != null) {
            CameraManager.init(this.getActivity());
            CameraManager.open();
            CameraManager.setCameraId(CameraManager.getDefaultCameraId());
            CameraManager.setFlashMode("auto");
            // For the back lens the stored cameraParam is reapplied.
            if (!this.frontLens) {
                this.setCameraParam(this.cameraParam);
            } else {
                this.setCameraParam(0);
            }

            if (this.lensListener != null) {
                this.lensListener.onLensChanged(this.frontLens);
            }

            CameraManager.setPreviewView(this.cameraPreview.surfaceView);
            CameraManager.startPreview();
        }

    }

    /**
     * Clears started, so later setCameraParam and setRatio calls are ignored until the camera
     * starts again.
     */
    @Override
    public final void onCameraStop() {
        if (this.lifecycleListener != null) {
            this.lifecycleListener.onCameraClose();
        }

        this.started = false;
    }

    /**
     * Applies a camera parameter only while the camera is started with the back lens; otherwise
     * the value is neither applied nor stored, so cameraParam keeps its old value.
     */
    public final void setCameraParam(int i) {
        if (this.started && !this.frontLens) {
            this.cameraParam = i;
            CameraManager.applyCameraParam(this.cameraParam);
        }
    }
    /**
     * Prepares a capture: after the throttle it logs analytics for the filter, aspect and lens,
     * then installs a capture listener and the auto-save flag on the preview. setRatio calls it
     * directly when countdown is off; the handler calls it when a countdown ends.
     */
    private void updateScreenSize() {
        // Ignore capture requests that come within two seconds of the last one
        if (SystemClock.elapsedRealtime() - this.lastCaptureTime < 2000L) {
            // For example, a call at 11,500 ms after one accepted at 10,000 ms returns here, while
            // a call at 12,000 ms passes.
            return;
        }
        this.lastCaptureTime = SystemClock.elapsedRealtime();
        SystemClock.elapsedRealtime();
        FragmentActivity host = getActivity();
        // Failures from the count log are swallowed so the capture still proceeds.
        try {
            AnalyticsHelper.logCount(host, "camera_completion_count");
        }catch (Exception e){

        }

        // The filter event is sent only when a filter is selected, with the value written as
        // name/category.
        if (this.filterBean != null) {
            AnalyticsHelper2.reportEvent(this.getActivity(), "camera_completion_filter_used", this.filterBean.getName() + "/" + this.filterBean.getCategoryName());
        }

        String size;
        // Maps ratioMode to the label sent with the size event; -1 and 0 both report Full.
        if (this.ratioMode == 4) {
            size = "16:9";
        } else if (this.ratioMode == 2) {
            size = "1:1";
        } else if (this.ratioMode == 1) {
            size = "3:4";
        } else if (this.ratioMode == 3) {
            size = "4:3";
        } else {
            size = "Full";
        }

        AnalyticsHelper2.reportEvent(this.getActivity(), "camera_completion_size_used", size);
        // The lens event uses a front or rear label chosen by frontLens.
        if (this.frontLens) {
            AnalyticsHelper2.reportEvent(this.getActivity(), "camera_completion_lens_used", "前置");
        } else {
            AnalyticsHelper2.reportEvent(this.getActivity(), "camera_completion_lens_used", "后置");
        }
        AppPreferences.getInstance(getContext());
        // The auto-save setting is read once here and captured by the callback, so a change after
        // this point does not affect this capture.
        final boolean flagThree = AppPreferences.isCameraAutoSave();
        CameraPreview preview = this.cameraPreview;
        CameraPreview.OnCaptureListener listener = new CameraPreview.OnCaptureListener() {
            @Override
            public final void onCapture(Bitmap bitmap) {
                // The bitmap is dropped when the activity is gone or finishing, so no listener
                // call is made and captureReady stays as it is.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Every capture is first saved under the private capture directory.
                    String captureDir = AppFilesDir.getPrivateDir(getActivity()).getAbsolutePath() + "/" + "capture";
                    try {
                        FileUtils.ensureDir(captureDir);
                    } catch (IOException e) {

                    }
                    (new File(captureDir)).mkdirs();
                    // Crop the frame to the selected aspect ratio
                    Bitmap cropped = bitmap;
                    // Each crop starts at the top bar's height from setRatio (46 dp for modes 1
                    // and 2, 135 dp for 3 and 4) and spans the preview width. Heights divide
                    // before they multiply, so a width of 1080 gives 1440 for 3:4, 810 for 4:3 and
                    // 1080 / 16 * 9 = 603 for 16:9. Any other mode keeps the bitmap uncropped.
                    if (ratioMode != 0) {
                        if (ratioMode == 1) {
                            cropped = BitmapUtils.cropBitmap(bitmap, 0, DensityUtils.dpToPx(getContext(), 46.0F), cameraPreview.getWidth(), cameraPreview.getWidth() / 3 * 4);
                        } else if (ratioMode == 2) {
                            cropped = BitmapUtils.cropBitmap(bitmap, 0, DensityUtils.dpToPx(getContext(), 46.0F), cameraPreview.getWidth(), cameraPreview.getWidth());
                        } else if (ratioMode == 3) {
                            cropped = BitmapUtils.cropBitmap(bitmap, 0, DensityUtils.dpToPx(getContext(), 135.0F), cameraPreview.getWidth(), cameraPreview.getWidth() / 4 * 3);
                        } else if (ratioMode == 4) {
                            cropped = BitmapUtils.cropBitmap(bitmap, 0, DensityUtils.dpToPx(getContext(), 135.0F), cameraPreview.getWidth(), cameraPreview.getWidth() / 16 * 9);
                        }
                    }
                    final Bitmap finalBitmap = cropped;
                    // saveCapture returns the stored path, which becomes the reported path unless
                    // auto-save replaces it.
                    CaptureFragment.this.capturePath = CameraPreview.saveCapture(captureDir, finalBitmap);
                    File file = new File(CaptureFragment.this.capturePath);
                    // If the saved file is missing or empty, nothing is posted: the listener is
                    // not called and this callback does not set captureReady back.
                    if (file.exists() && file.length() != 0L) {
                        if (flagThree) {
                            // Auto-save writes a second, full-quality JPEG, named by the current
                            // time, into the public directory on the UI thread.
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public final void run() {
                                            boolean written = false;
                                            try {
                                                String publicPath = AppFilesDir.getDirPath(getContext()) + "/" + System.currentTimeMillis() + ".jpg";
                                                // capturePath is switched to the public file before
                                                // writing, so the listener receives the public path.
                                                capturePath = publicPath;
                                                FileOutputStream stream = new FileOutputStream(capturePath);
                                                boolean compressed = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                                stream.close();
                                                written = compressed;
                                            }catch (Exception e){

                                            }
                                            if (written) {
                                                // The written file is scanned, then its path is
                                                // reported.
                                                AppTaskExecutor.scanFile(getActivity(), new File(capturePath));
                                                if (captureListener != null) {
                                                    captureListener.onCaptured(capturePath);
                                                }
                                            } else if (captureListener != null) {
                                                // Nothing was written: the empty path still lets the
                                                // listener show the controls again.
                                                captureListener.onCaptured("");
                                            }
                                            // Runs on success and on failure alike, so a new
                                            // request is accepted after either.
                                            captureReady = true;
                                        }
                                    }
                            );
                        } else {
                            // Without auto-save, the private capture path is reported on the UI
                            // thread.
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public final void run() {
                                            if (captureListener != null) {
                                                captureListener.onCaptured(capturePath);
                                            }
                                            captureReady = true;
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        };
        // The preview receives the callback and the auto-save flag captured above.
        preview.captureCallback = listener;
        preview.saveOriginal = flagThree;
    }
    /**
     * Starts a capture request with the given aspect mode and is ignored unless the camera is
     * started. The mode is stored even while a request is pending, so the crop uses the latest
     * one, but a new request starts only when captureReady is true. With countdown capture on, the
     * bars are resized and the countdown begins; otherwise updateScreenSize runs at once.
     */
    public final void setRatio(int ratio) {
        if (this.started) {
            ratioMode = ratio;
            if (captureReady) {
                AppPreferences.getInstance(getContext());
                if (AppPreferences.isCameraCountCapture()) {
                    if (countdownHandler == null) {
                        countdownHandler = new CountdownHandler(this);
                    }
                    // Each bottom bar fills the height left under the top bar and the framed area;
                    // for example, at height 2340, width 1080 and 46 dp = 138 px, mode 1 gives
                    // 2340 - 1440 - 138 = 762.
                    ConstraintLayout.LayoutParams layoutParams;
                    switch (ratio) {
                        // Full mode hides both bars.
                        case 0:
                            barTop.setVisibility(View.GONE);
                            barBottom.setVisibility(View.GONE);
                            break;
                        case 1:
                            barTop.setVisibility(View.VISIBLE);
                            barBottom.setVisibility(View.VISIBLE);
                            layoutParams = (ConstraintLayout.LayoutParams) barTop.getLayoutParams();
                            layoutParams.height = DensityUtils.dpToPx(getContext(), 46.0f);
                            barTop.setLayoutParams(layoutParams);
                            layoutParams = (ConstraintLayout.LayoutParams) barBottom.getLayoutParams();
                            layoutParams.height = getScreenHeight() - screenWidth * 4 / 3 - DensityUtils.dpToPx(getContext(), 46.0f);
                            barBottom.setLayoutParams(layoutParams);
                            break;
                        case 2:
                            barTop.setVisibility(View.VISIBLE);
                            barBottom.setVisibility(View.VISIBLE);
                            layoutParams = (ConstraintLayout.LayoutParams) barTop.getLayoutParams();
                            layoutParams.height = DensityUtils.dpToPx(getContext(), 46.0f);
                            barTop.setLayoutParams(layoutParams);
                            layoutParams = (ConstraintLayout.LayoutParams) barBottom.getLayoutParams();
                            // With the same numbers, 1:1 gives 2340 - 1080 - 138 = 1122 px.
                            layoutParams.height = (getScreenHeight() - screenWidth) - DensityUtils.dpToPx(getContext(), 46.0f);
                            barBottom.setLayoutParams(layoutParams);
                            break;
                        case 3:
                            barTop.setVisibility(View.VISIBLE);
                            barBottom.setVisibility(View.VISIBLE);
                            layoutParams = (ConstraintLayout.LayoutParams) barTop.getLayoutParams();
                            layoutParams.height = DensityUtils.dpToPx(getContext(), 135.0f);
                            barTop.setLayoutParams(layoutParams);
                            layoutParams = (ConstraintLayout.LayoutParams) barBottom.getLayoutParams();
                            // With 135 dp = 405 px, 4:3 gives 2340 - 810 - 405 = 1125 px.
                            layoutParams.height = (getScreenHeight() - screenWidth * 3 / 4) - DensityUtils.dpToPx(getContext(), 135.0f);
                            barBottom.setLayoutParams(layoutParams);
                            break;
                        case 4:
                            barTop.setVisibility(View.VISIBLE);
                            barBottom.setVisibility(View.VISIBLE);
                            layoutParams = (ConstraintLayout.LayoutParams) barTop.getLayoutParams();
                            layoutParams.height = DensityUtils.dpToPx(getContext(), 135.0f);
                            barTop.setLayoutParams(layoutParams);
                            layoutParams = (ConstraintLayout.LayoutParams) barBottom.getLayoutParams();
                            layoutParams.height = (getScreenHeight() - screenWidth * 9 / 16) - DensityUtils.dpToPx(getContext(), 135.0f);
                            barBottom.setLayoutParams(layoutParams);
                            break;
                        // Other modes leave the bars as they were but still start the countdown.
                        default:
                            break;
                    }
                    // Cleared before the first tick, so repeated calls are ignored until the
                    // capture or a cancel sets it again.
                    captureReady = false;
                    countdownHandler.sendEmptyMessage(100);
                } else {
                    // Without countdown, captureReady is left true, so the next request is limited
                    // only by the two-second throttle.
                    updateScreenSize();
                }
            }
        }
    }

    /**
     * Releases the preview when the fragment is destroyed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.cameraPreview != null) {
            this.cameraPreview.release();
        }

    }

    /**
     * 128 is the window's keep-screen-on flag, set while resumed and cleared on pause.
     */
    private void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            this.getActivity().getWindow().addFlags(128);
        } else {
            this.getActivity().getWindow().clearFlags(128);
        }

    }

    /**
     * Keeps the screen on, resumes the preview, restores the filter cleared in onPause and reopens
     * the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.setKeepScreenOn(true);
        if (this.cameraPreview != null) {
            this.cameraPreview.onResume();
            this.cameraPreview.setFilter(this.filterData);
            CameraPreview preview = this.cameraPreview;
            CameraPreview current = this.cameraPreview;
            // Reopens the preview's current camera, or camera 1 when its id is -1, with this
            // fragment as the callback.
            preview.open(current.cameraId != -1 ? current.cameraId : 1, this);
        }

    }

    /**
     * Mirrors onResume: the screen flag goes off, the preview pauses and its filter is cleared.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.setKeepScreenOn(false);
        if (this.cameraPreview != null) {
            this.cameraPreview.onPause();
            this.cameraPreview.setFilter((FilterData)null);
            // Passes true only while no capture has been saved since the fragment was created.
            this.cameraPreview.setReleased(this.capturePath == null);
        }
        // A running countdown is cancelled, which resets captureReady and sends the listener an
        // empty path.
        if (!captureReady) {
            countdownHandler.sendEmptyMessage(200);
        }
    }

    /**
     * Told when the preview's camera opens or closes, before started changes.
     */
    public interface LifecycleListener {
        void onCameraClose();

        void onCameraOpen();
    }

    /**
     * Receives the lens direction on each camera start that has an activity and a view.
     */
    public interface LensListener {
        void onLensChanged(boolean front);
    }

    /**
     * Receives the saved file path, or an empty string when a countdown is cancelled or auto-save
     * fails to write.
     */
    public interface CaptureListener {
        void onCaptured(String path);
    }

    public interface DelayListener {
        void onCountdown(int seconds);
    }

    /**
     * Drives the countdown with two message codes posted to this handler, as the fragment's flows
     * require.
     */
    public static final class CountdownHandler extends WeakHandler {
        /**
         * Seconds left, with -1 meaning no countdown; the first tick sets it to 4 so that the
         * visible values are 3, 2 and 1.
         */
        private int remaining = -1;
        /**
         * Reused runnable that re-sends the tick, kept so the cancel case can remove it.
         */
        private TickTask tickTask;

        public CountdownHandler(CaptureFragment fragment) {
            super(fragment);
        }

        // 100 advances the countdown by one second, 200 cancels it
        @Override
        public void handleMessage(Object target, Message msg) {
            CaptureFragment fragment = (CaptureFragment) target;
            int what = msg.what;
            switch (what){
                case 100:
                    // In a trace, tick 1 sets 4, then 3, and shows 3; ticks 2 and 3, one second
                    // apart, show 2 and 1; tick 4 reaches 0, hides the hint and captures, three
                    // seconds after the start.
                    if (this.remaining < 0) {
                        this.remaining = 4;
                    }

                    if (this.remaining > 0) {
                        remaining--;
                        if (this.remaining == 0) {
                            // Reset to -1 first, so the next request starts a fresh countdown and
                            // the hint below is hidden.
                            remaining = -1;
                            if (fragment != null) {
                                if (fragment.delayHintView != null) {
                                    if (remaining > 0) {
                                        fragment.delayHintView.setVisibility(View.VISIBLE);
                                        fragment.delayHintView.setText(String.valueOf(remaining));
                                    } else {
                                        fragment.delayHintView.setVisibility(View.INVISIBLE);
                                    }
                                }

                                // The countdown ends by preparing the capture.
                                fragment.updateScreenSize();
                            }
                        }else {
                            if (fragment != null) {
                                if (fragment.delayHintView != null) {
                                    if (remaining > 0) {
                                        fragment.delayHintView.setVisibility(View.VISIBLE);
                                        fragment.delayHintView.setText(String.valueOf(remaining));
                                    } else {
                                        fragment.delayHintView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }

                            if (this.tickTask == null) {
                                this.tickTask = new TickTask();
                            }

                            // Schedules the next tick one second later; only this path reposts, so
                            // the countdown stops once the capture is prepared.
                            this.postDelayed(this.tickTask, 1000);
                        }
                    }
                    break;
                // Cancels the countdown: hides the hint, drops pending ticks and re-enables
                // capture. Requires a live fragment; the listener is notified only if set. The empty path
                // tells the listener that nothing was captured.
                case 200:
                    remaining = -1;
                    if (fragment.delayHintView != null) {
                        if (remaining > 0) {
                            fragment.delayHintView.setVisibility(View.VISIBLE);
                            fragment.delayHintView.setText(String.valueOf(remaining));
                        } else {
                            fragment.delayHintView.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Both queued ticks and a delayed tickTask are dropped, so the countdown
                    // cannot resume.
                    this.removeMessages(100);
                    this.removeCallbacks(this.tickTask);
                    fragment.captureReady = true;
                    if (fragment.captureListener != null) {
                        fragment.captureListener.onCaptured("");
                    }
                    break;
            }
        }

        /**
         * Sends the next 100 tick when its one-second delay ends.
         */
        final class TickTask implements Runnable {
            private TickTask() {
            }

            @Override
            public final void run() {
                CountdownHandler.this.sendEmptyMessage(100);
            }
        }
    }
}
