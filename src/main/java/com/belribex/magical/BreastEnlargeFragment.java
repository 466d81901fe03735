/*
 * Lets the user place two adjustable rings over the fitted image, and keeps their centers, radii,
 * one shared intensity and the displayed image size in the host's BeautyData. bindPanel builds a
 * two-entry local snapshot from saved data or defaults, loads it into the ring view and seek bar,
 * then marks the panel ready. After that, every ring drag, resize or seek bar move calls
 * saveRingState, which copies the ring view's state into BeautyData. The canvas observer resizes
 * the ring view to the image's fitted size and clamps the centers into it. finishEditing either
 * folds the committed values into the snapshot or restores the rings from it.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.entity.BeautyData;
import com.belribex.entity.Breast;
import com.belribex.entity.LayerData;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.widget.AdjustRingView;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

import java.util.Observable;
import java.util.Observer;

public class BreastEnlargeFragment extends AdjustPanelFragment {

    private View panelView;
    private AdjustRingView ringView;
    /**
     * Seek bar progress divided by 100, so progress 0..100 gives 0..1; one value is stored on both
     * breasts.
     */
    public float intensity;
    /**
     * Two-entry snapshot taken in bindPanel; finishEditing(false) restores the rings from it, and
     * finishEditing(true) refreshes it with the committed values.
     */
    private Breast[] breasts;
    private float canvasWidth = 0;
    private float canvasHeight = 0;
    /**
     * Image size after it is scaled to fit the canvas; the ring view is sized to this, and it is
     * saved as each breast's dimension.
     */
    private float imageDisplayWidth = 0;
    private float imageDisplayHeight = 0;
    /**
     * Set only at the end of bindPanel, so the canvas observer leaves coordinates alone until the
     * snapshot and ring view have been loaded.
     */
    private boolean breastsReady = false;

    /**
     * Runs when the activity notifies its observers and repeats the fit-scale computation from
     * bindPanel against the current canvas size.
     */
    private Observer canvasObserver = new Observer() {
        @Override
        public void update(Observable o, Object data) {
            ImageEditActivity act = (ImageEditActivity) getActivity();
            LayerData imgLayer = act.workSpace.getImgLayer();

            // 重新获取画布绘图区尺寸
            canvasWidth = imgLayer.getCanvasWidth();
            canvasHeight = imgLayer.getCanvasHeight();

            float naturalWidth = imgLayer.getImageWidth();
            float naturalHeight = imgLayer.getImageHeight();
            // Scales uniformly so the whole image fits, e.g. canvas 1080x1440 and image 2000x1000
            // give min(0.54, 1.44) = 0.54, a 1080x540 display size.
            float fitScale = Math.min(canvasWidth / naturalWidth, canvasHeight / naturalHeight);

            // 更新图片显示尺寸
            imageDisplayWidth = naturalWidth * fitScale;
            imageDisplayHeight = naturalHeight * fitScale;

            // 按新显示尺寸调整 ringView 的大小
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ringView.getLayoutParams();
            lp.width = (int) imageDisplayWidth;
            lp.height = (int) imageDisplayHeight;
            ringView.requestLayout();

            // 更新 ringView 的拖动边界
            if (ringView != null) {
                ringView.dragBounds.set(0, 0,
                        0 + imageDisplayWidth,
                        0 + imageDisplayHeight);
            }

            // bindPanel 调用后才更新坐标
            if (!breastsReady || breasts == null || ringView == null) {
                return;
            }

            // 重新计算并保存坐标
            if (breasts[0] != null) {
                // Centers are clamped into the new display area, e.g. x = 900 with a display width
                // of 800 becomes 800, and a negative value becomes 0. The result is written back
                // to both the snapshot and the ring view.
                float[] center1 = breasts[0].getCirclePoint();
                if (center1 != null && center1.length >= 2) {
                    center1[0] = clamp(center1[0], 0 + imageDisplayWidth);
                    center1[1] = clamp(center1[1], 0 + imageDisplayHeight);
                    breasts[0].setCirclePoint(center1);
                    ringView.setRing1Center(center1);
                }
                // 更新保存的 dimension
                breasts[0].setDimension(new float[]{imageDisplayWidth, imageDisplayHeight});
            }
            if (breasts[1] != null) {
                float[] center2 = breasts[1].getCirclePoint();
                if (center2 != null && center2.length >= 2) {
                    center2[0] = clamp(center2[0], 0 + imageDisplayWidth);
                    center2[1] = clamp(center2[1], 0 + imageDisplayHeight);
                    breasts[1].setCirclePoint(center2);
                    ringView.setRing2Center(center2);
                }
                // 更新保存的 dimension
                breasts[1].setDimension(new float[]{imageDisplayWidth, imageDisplayHeight});
            }

            ringView.invalidate();

            // 保存到 BeautyData
            saveRingState();
        }
    };

    public static BreastEnlargeFragment newInstance() {
        BreastEnlargeFragment fragment = new BreastEnlargeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the layout is inflated only once
        // per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bb, container, false);
        }

        // 初始化视图
        initViews(savedInstanceState);

        // 注册画布观察者
        ImageEditActivity act = (ImageEditActivity) getActivity();
        if (act != null) {
            // Registered on every onCreateView and removed in onDestroyView, so one view lifetime
            // holds one registration.
            act.addObserver(canvasObserver);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 移除画布观察者
        ImageEditActivity act = (ImageEditActivity) getActivity();
        if (act != null) {
            act.removeObserver(canvasObserver);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        panelView = rootView.findViewById(R.id.jb);
        ringView = (AdjustRingView) rootView.findViewById(R.id.ak);

        // Moving or resizing either ring saves immediately, so BeautyData tracks the ring view
        // while the panel is open.
        ringView.setOnActionChangedListener(new AdjustRingView.OnActionChangedListener() {
            @Override
            public void onCenterChanged() {
                saveRingState();
            }

            @Override
            public void onRadiusChanged() {
                saveRingState();
            }
        });

        seekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 70 gives intensity 0.7, which saveRingState writes to both
                // breasts.
                intensity = progress / 100f;
                saveRingState();
            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch(AdjustSeekBar seekBar) {

            }
        });
    }

    @Override
    public void bindPanel(String title, boolean showCompareButton, int toolType, boolean adjustable, boolean resetEnabled) {
        super.bindPanel(title, showCompareButton, toolType, adjustable, resetEnabled);

        // Null means no earlier edit has stored breasts; otherwise both entries are read below.
        Breast[] savedBreasts = host.getBeautyData().getBreasts();

        // 无论是否有保存的数据，都先创建 breasts 数组
        breasts = new Breast[2];
        breasts[0] = new Breast();
        breasts[1] = new Breast();

        // 获取图片显示尺寸
        ImageEditActivity act = (ImageEditActivity) getActivity();
        LayerData imgLayer = act.workSpace.getImgLayer();
        canvasWidth = imgLayer.getCanvasWidth();
        canvasHeight = imgLayer.getCanvasHeight();

        float naturalWidth = imgLayer.getImageWidth();
        float naturalHeight = imgLayer.getImageHeight();
        // Same fit as in the canvas observer, so defaults and saved dimensions use the current
        // display size.
        float fitScale = Math.min(canvasWidth / naturalWidth, canvasHeight / naturalHeight);
        imageDisplayWidth = naturalWidth * fitScale;
        imageDisplayHeight = naturalHeight * fitScale;

        if (savedBreasts == null) {
            // Default radius is 33 dp converted to pixels for this device.
            breasts[0].setRadius(DensityUtils.dpToPx(getContext(), 33));
            breasts[1].setRadius(DensityUtils.dpToPx(getContext(), 33));

            // 使用图片显示尺寸计算圆心位置
            float centerX = imageDisplayWidth / 3;
            float leftCircleCenterX = imageDisplayWidth - (imageDisplayWidth / 3);
            float centerY = imageDisplayHeight / 2;

            breasts[0].setCirclePoint(new float[]{centerX, centerY});
            breasts[1].setCirclePoint(new float[]{leftCircleCenterX, centerY});
            breasts[0].setDimension(new float[]{imageDisplayWidth, imageDisplayHeight});
            breasts[1].setDimension(new float[]{imageDisplayWidth, imageDisplayHeight});
        } else {
            // 复制保存的数据到新的 breasts 数组
            breasts[0].setCirclePoint(savedBreasts[0].getCirclePoint());
            breasts[0].setRadius(savedBreasts[0].getRadius());
            breasts[0].setIntensity(savedBreasts[0].getIntensity());
            breasts[0].setDimension(savedBreasts[0].getDimension());

            breasts[1].setCirclePoint(savedBreasts[1].getCirclePoint());
            breasts[1].setRadius(savedBreasts[1].getRadius());
            breasts[1].setIntensity(savedBreasts[1].getIntensity());
            breasts[1].setDimension(savedBreasts[1].getDimension());
        }

        ringView.setRing1Radius(breasts[0].getRadius());
        ringView.setRing1Center(breasts[0].getCirclePoint());

        ringView.setRing2Radius(breasts[1].getRadius());
        ringView.setRing2Center(breasts[1].getCirclePoint());

        // Only the first entry's intensity is read, since saveRingState stores the same value on
        // both.
        intensity = breasts[0].getIntensity();

        // Converts back to a 0..100 progress, e.g. 0.7 becomes 70.
        seekBar.setProgress((int) (intensity * 100));

        // 显示提示
        CenteredToast.create(getActivity(), R.string.bz).show();

        // 标记圆点和强度已初始化完成
        breastsReady = true;
    }

    @Override
    protected void finishEditing(boolean success) {
        BeautyData beautyData = host.getBeautyData();

        if (success) {
            // Reads the final progress so the saved intensity matches the seek bar even without a
            // last change callback.
            intensity = seekBar.getProgress() / 100f;

            // Stores the final ring state first, so the copies below take the committed values
            // into the snapshot. A later cancel then returns to this point.
            saveRingState();

            Breast[] sourceBreasts = beautyData.getBreasts();
            copyBreast(breasts[0], sourceBreasts[0]);
            copyBreast(breasts[1], sourceBreasts[1]);
        } else {
            // Cancel puts the rings back to the snapshot from bindPanel or from the last commit,
            // and redraws them.
            ringView.setRing1Center(breasts[0].getCirclePoint());
            ringView.setRing1Radius(breasts[0].getRadius());
            ringView.setRing2Center(breasts[1].getCirclePoint());
            ringView.setRing2Radius(breasts[1].getRadius());
            ringView.invalidate();

            // Replaces the edited breasts in BeautyData with the snapshot entries, undoing the
            // live saves made while the panel was open.
            beautyData.setBreasts(breasts);
            host.setBeautyData(beautyData);

        }

        super.finishEditing(success);
    }

    /**
     * Writes both rings' radius and center, the shared intensity and the display size into
     * BeautyData. Nothing is written while the ring view is null.
     */
    private void saveRingState() {
        if (ringView != null) {
            BeautyData beautyData = host.getBeautyData();
            Breast[] allBreasts = beautyData.getBreasts();

            // When BeautyData has no breasts yet, two placeholder entries are created; their
            // origin centers and 33 dp radii are overwritten straight away below.
            if (allBreasts == null) {
                allBreasts = new Breast[2];
                allBreasts[0] = new Breast();
                allBreasts[0].setCirclePoint(new float[]{0,0});
                allBreasts[0].setRadius(DensityUtils.dpToPx(getContext(),33));
                allBreasts[1] = new Breast();
                allBreasts[1].setCirclePoint(new float[]{0, 0});
                allBreasts[1].setRadius(DensityUtils.dpToPx(getContext(),33));
            }

            float ring1Radius = ringView.getRing1Radius();
            float[] ring1Center = ringView.getRing1Center();
            allBreasts[0].setRadius(ring1Radius);
            allBreasts[0].setCirclePoint(ring1Center);
            allBreasts[0].setIntensity(intensity);
            // 保存图片显示尺寸
            allBreasts[0].setDimension(new float[]{imageDisplayWidth, imageDisplayHeight});

            float ring2Radius = ringView.getRing2Radius();
            float[] ring2Center = ringView.getRing2Center();
            allBreasts[1].setRadius(ring2Radius);
            allBreasts[1].setCirclePoint(ring2Center);
            allBreasts[1].setIntensity(intensity);
            // 保存图片显示尺寸
            allBreasts[1].setDimension(new float[]{imageDisplayWidth, imageDisplayHeight});

            beautyData.setBreasts(allBreasts);
            host.setBeautyData(beautyData);
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // A nextAnim of 0 means no transition animation was requested, so the default applies;
        // otherwise the fade-and-slide animator is used.
        if (nextAnim == 0) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        } else {
            return fadeHelper.setDirection(enter);
        }
    }

    /**
     * Progress 0..1 fades the root view in and slides the panel up from one panel height below,
     * e.g. progress 0.25 with height 200 gives alpha 0.25 and translationY 150.
     */
    private ProgressAnimator fadeHelper = new ProgressAnimator(new ProgressAnimator.ProgressListener() {
        @Override
        public void onProgress(float progress) {
            rootView.setAlpha(progress);
            panelView.setTranslationY(panelView.getHeight() * (1f - progress));
        }
    });

    @Override
    protected String getManualTag() {
        return "enlarge";
    }

    /**
     * Copies center, radius and intensity only; the target keeps its own dimension.
     */
    private static void copyBreast(Breast target, Breast source) {
        target.setCirclePoint(source.getCirclePoint());
        target.setRadius(source.getRadius());
        target.setIntensity(source.getIntensity());
    }

    /**
     * Limits a coordinate to [0, max], e.g. -5 becomes 0, and 1200 with max 1080 becomes 1080.
     */
    private static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, max));
    }
}
