/*
 * Drives a one-handle body reshaping panel whose subclasses choose the stored fields, the offset
 * formula and the stretch flag. The crop observer registered in onCreateView supplies the cropped
 * source bitmap and its size. refreshPreview then fits the handle view's area to that bitmap's
 * aspect ratio inside the preview. Releasing the seek bar re-renders the preview with
 * stretchBitmap80, applying this panel's stretch and then the other direction's stored one.
 * finishEditing writes the handle percentages, offset and intensity into the host's BeautyData
 * and, when they changed, re-shapes the stored whitening and dispel bitmaps and starts a
 * CropApplyTask thread.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.entity.BeautyData;
import com.belribex.magical.edit.CropApplyTask;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.entity.EditCropBitmap;
import com.belribex.magical.edit.widget.AdjustHandleView;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

import java.util.Observable;
import java.util.Observer;

public abstract class AdjustHandleFragment extends AdjustPanelFragment {

    private ImageView previewImage;
    private AdjustHandleView handleView;
    private View panelView;

    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private float sourceWidth;
    private float sourceHeight;
    private float[] handleStart;
    private float handleSize;
    private float intensity;

    private boolean seekTouched = false;

    /**
     * Returns the pixel offset passed to stretchBitmap80 for the given source size and an
     * intensity in 0..1; finishEditing also stores this result as the size value.
     */
    public abstract float computeOffset(float w, float h, float progress);

    /**
     * Writes the handle centre (as fractions), the offset and the intensity into this panel's own
     * fields of the setting; applyEffect relies on it to switch the setting between old and new
     * values.
     */
    public abstract void storeSettings(BeautyData setting, float[] center, float value, float progress);

    /**
     * May return null, in which case every caller falls back to the {0.65, 0.35} point.
     */
    public abstract float[] loadStart(BeautyData setting);

    public abstract float loadSize(BeautyData setting);

    public abstract float loadIntensity(BeautyData setting);

    /**
     * Selects the last argument of stretchBitmap80 for this panel's stretch, and which stored
     * stretch applyIntensity layers after it.
     */
    public abstract boolean isSlim();

    /**
     * Fades the whole panel with progress and slides the bottom panel up from its own height; with
     * a 300 px panel at progress 0.5 it is half transparent and 150 px down.
     */
    private ProgressAnimator slideAnimator = new ProgressAnimator(new ProgressAnimator.ProgressListener() {
        @Override
        public void onProgress(float progress) {
            rootView.setAlpha(progress);
            panelView.setTranslationY((1 - progress) * panelView.getHeight());
        }
    });

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bf, container, false);
        }
        ImageEditActivity activity = (ImageEditActivity) getActivity();
        if (activity != null) {
            // Until the first crop notification sourceBitmap stays null, so every preview render
            // is skipped.
            activity.addObserver(cropObserver);
        }
        initViews(savedInstanceState);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ImageEditActivity activity = (ImageEditActivity) getActivity();
        if (activity != null) {
            // Pairs with the registration in onCreateView, which runs again whenever the view is
            // recreated.
            activity.removeObserver(cropObserver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-reads the stored start point when the panel is shown again, so the handle matches
            // changes made while it was hidden.
            updateHandle(false);
        }
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        panelView = rootView.findViewById(R.id.jb);
        previewImage = (ImageView) rootView.findViewById(R.id.hp);
        handleView = (AdjustHandleView) rootView.findViewById(R.id.ah);
        // Moving the handle invalidates the previewed intensity, so a non-zero slider drops to 0
        // and the preview is rebuilt with zero offset at the new point.
        handleView.setListener(new AdjustHandleView.OnHandleMoveListener() {
            @Override
            public void onHandleMoved() {
                if (seekBar.getProgress() != 0) {
                    seekBar.setProgress(0);
                    applyIntensity(0f);
                }
            }
        });
        // refreshPreview needs the preview's measured size, so it waits for the first layout; the
        // listener removes itself and so runs once per initViews.
        previewImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        previewImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        refreshPreview();
                    }
                });

        seekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch() {

            }

            // Only the release of the slider renders a new preview; with the 0..100 range set in
            // bindHandlePanel, progress 40 becomes intensity 0.4.
            @Override
            public void onStopTrackingTouch(AdjustSeekBar seekBar) {
                seekTouched = true;
                float progress = seekBar.getProgress() / 100f;
                applyIntensity(progress);
            }
        });
    }

    /**
     * Sets the handle icon and mode, then the stored start point (default {0.65, 0.35}) and the
     * stored intensity times 100 as slider progress, e.g. 0.3 gives 30. With a source bitmap
     * present it also rebuilds the preview from both stored stretches, slim first and then tall.
     */
    public final void bindHandlePanel(String title, int progress, boolean isHorizontalMode) {
        super.bindPanel(title, false, progress, true, false);

        BeautyData setting = host.getBeautyData();
        handleView.setHorizontalMode(isHorizontalMode);
        if (isHorizontalMode) {
            handleView.setPointDrawable(R.drawable.jv);
        } else {
            handleView.setPointDrawable(R.drawable.jp);
        }
        handleStart = loadStart(setting);
        handleSize = loadSize(setting);
        intensity = loadIntensity(setting);
        if (handleStart == null) {
            handleStart = new float[]{0.65f, 0.35f};
        }
        handleView.setHandlePosition(handleStart[0], handleStart[1]);
        seekBar.setProgress((int) (intensity * 100));

        if (hasSourceBitmap()) {
            BeautyData data = host.getBeautyData();
            // Recomputes the slim offset from the stored intensity with the same formula as
            // SlimFragment.computeOffset: width 800 and intensity 0.5 give -60.
            float slimOffset = sourceWidth * 0.15f * -data.getSlimIntensity();
            float[] slimStart = data.getSlimStart();
            if (slimStart == null) {
                slimStart = new float[]{0.65f, 0.35f};
            }
            resultBitmap = BodyShapeBitmaps.stretchBitmap80(sourceBitmap, slimStart[0], slimStart[1], slimOffset, true);
            // The tall offset is positive: height 1000 and intensity 0.2 give 30.
            float tallOffset = sourceHeight * 0.15f * data.getTallIntensity();
            float[] tallStart = data.getTallStart();
            if (tallStart == null) {
                tallStart = new float[]{0.65f, 0.35f};
            }
            resultBitmap = BodyShapeBitmaps.stretchBitmap80(resultBitmap, tallStart[0], tallStart[1], tallOffset, false);
            previewImage.setImageBitmap(resultBitmap);
        }
    }

    /**
     * Moves the handle to the default point, then stores that point with zero size and intensity
     * and zeroes the slider. With apply true it also hands the unmodified cropped bitmap to the
     * activity.
     */
    public final void resetAdjustment(boolean apply) {
        updateHandle(true);
        handleStart = new float[]{0.65f, 0.35f};
        handleSize = 0f;
        intensity = 0f;
        seekBar.setProgress(0);
        BeautyData setting = host.getBeautyData();
        if (setting != null) {
            storeSettings(setting, handleStart, handleSize, intensity);
            host.setBeautyData(setting);
        }
        if (apply) {
            resultBitmap = ((ImageEditActivity) getActivity()).workSpace.getEditCropBitmap().getCroppedBitmap();
            ((ImageEditActivity) getActivity()).applyBitmap(resultBitmap);
        }
    }

    @Override
    protected final void finishEditing(boolean apply) {
        BeautyData setting = host.getBeautyData();
        if (apply) {
            // Old values are kept so applyEffect can run the stored bitmaps through the previous
            // settings and then the new ones.
            float[] oldStart = handleStart;
            float oldSize = handleSize;
            float oldIntensity = intensity;
            handleStart = handleView.getHandlePercentage();
            intensity = seekBar.getProgress() / 100f;
            // The stored size comes from the final intensity and the source size from the last
            // crop notification.
            handleSize = computeOffset(sourceWidth, sourceHeight, intensity);
            // Only the handle point and the intensity decide whether to re-render; the same point
            // at the same progress just stores the values.
            boolean filterChanged = oldStart[0] != handleStart[0] || oldStart[1] != handleStart[1];
            if (!filterChanged && oldIntensity == intensity) {
                storeSettings(setting, handleStart, handleSize, intensity);
                host.setBeautyData(setting);
            } else {
                // Whitening and dispel bitmaps are optional in the setting; each one present is
                // replaced by its re-shaped result before the new settings are stored.
                Bitmap whiteningImg = setting.getWhiteningImg();
                if (whiteningImg != null) {
                    whiteningImg = applyEffect(whiteningImg, setting, oldStart, oldSize, oldIntensity);
                    setting.setWhiteningImg(whiteningImg);
                }
                Bitmap dispelImg = setting.getDispelBlackImg();
                if (dispelImg != null) {
                    dispelImg = applyEffect(dispelImg, setting, oldStart, oldSize, oldIntensity);
                    setting.setDispelBlackImg(dispelImg);
                }
                storeSettings(setting, handleStart, handleSize, intensity);
                host.setBeautyData(setting);

                ImageEditActivity activity = (ImageEditActivity) getActivity();
                if (activity != null) {
                    EditCropBitmap editCropBitmap = activity.workSpace.getEditCropBitmap();
                    activity.showLoading(false);
                    // The crop is re-applied on a new thread after showLoading; with no activity
                    // attached the settings are stored but nothing is re-applied.
                    Thread thread = new Thread(new CropApplyTask(activity, editCropBitmap));
                    thread.start();
                }
            }
        } else {
            // Cancel writes back the values captured at bind time, or by the last apply or reset,
            // discarding the handle and slider changes.
            storeSettings(setting, handleStart, handleSize, intensity);
        }
        // Runs last so that host.onEditChanged sees the stored settings before the panel closes.
        super.finishEditing(apply);
    }

    /**
     * Switches the setting to the old values for applyBodyShapeScaled at the crop rectangle's
     * size, then back to the current values for applyBodyShape. The setting ends up holding the
     * current values, so the two storeSettings calls must stay in this order around their renders.
     */
    private Bitmap applyEffect(Bitmap bmp, BeautyData setting, float[] oldStart, float oldSize, float oldIntensity) {
        Rect cropRect = ((ImageEditActivity) getActivity()).workSpace.getEditCropBitmap().getCropRect();
        storeSettings(setting, oldStart, oldSize, oldIntensity);
        bmp = BodyShapeBitmaps.applyBodyShapeScaled(setting, bmp, cropRect.width(), cropRect.height());
        storeSettings(setting, handleStart, handleSize, intensity);
        bmp = BodyShapeBitmaps.applyBodyShape(setting, bmp);
        return bmp;
    }

    /**
     * With restore true it first writes the default point with zero size and intensity into the
     * setting; in both cases the handle moves to the stored start, or to the default when none is
     * stored.
     */
    public void updateHandle(boolean restore) {
        float[] defaultStart = {0.65f, 0.35f};
        BeautyData setting = host.getBeautyData();
        if (restore) {
            storeSettings(setting, defaultStart, 0f, 0f);
        }
        float[] start = loadStart(setting);
        if (start == null) {
            start = new float[]{0.65f, 0.35f};
        }
        handleView.setHandlePosition(start[0], start[1]);
    }

    private boolean hasSourceBitmap() {
        // A recycled or zero-sized crop result counts as no source, and every render checks this
        // first.
        return sourceBitmap != null && !sourceBitmap.isRecycled() && sourceBitmap.getWidth() > 0 && sourceBitmap.getHeight() > 0;
    }

    /**
     * Renders this panel's stretch for rate at the current handle point, then layers the other
     * direction's stored stretch so the preview shows both. Unlike bindHandlePanel, the second
     * stretch uses the stored size rather than one recomputed from the intensity.
     */
    private void applyIntensity(float rate) {
        if (hasSourceBitmap()) {
            float size = computeOffset(sourceWidth, sourceHeight, rate);
            float[] start = handleView.getHandlePercentage();
            resultBitmap = BodyShapeBitmaps.stretchBitmap80(sourceBitmap, start[0], start[1], size, isSlim());
            BeautyData data = host.getBeautyData();
            if (isSlim()) {
                float size2 = data.getTallHeight();
                float[] start2 = data.getTallStart();
                if (start2 == null) {
                    start2 = new float[]{0.65f, 0.35f};
                }
                resultBitmap = BodyShapeBitmaps.stretchBitmap80(resultBitmap, start2[0], start2[1], size2, false);
            } else {
                float size2 = data.getSlimWidth();
                float[] start2 =  data.getSlimStart();
                if (start2 == null) {
                    start2 = new float[]{0.65f, 0.35f};
                }
                resultBitmap = BodyShapeBitmaps.stretchBitmap80(resultBitmap, start2[0], start2[1], size2, true);
            }
            previewImage.setImageBitmap(resultBitmap);
        }
    }

    private boolean sizeChanged = false;
    /**
     * On each crop change it takes the new cropped bitmap as the source and records its size,
     * which computeOffset and the bind-time offsets use.
     */
    private Observer cropObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            ImageEditActivity activity = (ImageEditActivity) getActivity();
            if (activity != null) {
                sizeChanged = true;
                sourceBitmap = activity.workSpace.getEditCropBitmap().getCroppedBitmap();
                if (hasSourceBitmap()) {
                    sourceWidth = sourceBitmap.getWidth();
                    sourceHeight = sourceBitmap.getHeight();
                    refreshPreview();
                }
            }
        }
    };

    /**
     * Fits the source aspect ratio inside the preview's bounds and gives the handle view that
     * fitted size.
     */
    private void refreshPreview() {
        if (previewImage != null) {
            sizeChanged = false;
            float realWidth = previewImage.getWidth(), realHeight = previewImage.getHeight();
            if (hasSourceBitmap()) {
                float ratio = (float) sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
                // Example: an 800x400 preview and a 500x1000 source (ratio 0.5) give 0.5*400 = 200
                // < 800, so the area is 200 wide and 400 high.
                if (ratio * realHeight >= realWidth) {
                    realHeight = realWidth / ratio;
                } else {
                    realWidth = realHeight * ratio;
                }
                handleView.width = realWidth;
                handleView.height = realHeight;
                updateHandle(false);
            }
            if (resultBitmap != null) {
                previewImage.setImageBitmap(resultBitmap);
            }
        }
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // A zero animation resource keeps the default animator; any other value uses the fade and
        // slide animator with the enter flag.
        if (nextAnim == 0) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        return slideAnimator.setDirection(enter);
    }
}
