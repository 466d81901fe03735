/*
 * Runs the camera screen: it builds the toolbar toggles, the aspect-ratio tabs with their masks
 * and grid, the beauty-intensity labels and the filter-intensity seek bar, and it hosts a
 * FilterFragment and a CaptureFragment that it finds by class-name tag or creates. Everything is
 * wired in onCreateView, so every other method assumes that call has already assigned the views,
 * animators and listeners. A filter pick arrives through the filter listener's onFilterChanged,
 * which loads FilterData into the capture fragment and its preview and sets the seek bar from a
 * per-filter value kept in the capture fragment's tagMap. Dragging the seek bar writes the new
 * intensity back into that map and into the live preview. A shutter release first checks whether a
 * paid filter is chosen, then calls setRatio with the current tab index, and onCaptured later
 * decides between fading in a panel and opening the editor. Persisted toggles in AppPreferences
 * are read at startup and again on each capture.
 */
package com.belribex.magical;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.camera.CameraPreview;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.ui.ProVideoActivity;
import com.belribex.magical.widget.CameraControlView;
import com.belribex.magical.widget.ReferenceLine;
import com.belribex.magical.pins.widget.RoundFrameLayout;

/**
 * Serves as the click listener for every registered view and as the gesture listener of the camera
 * control view. A single onClick dispatches on view id, and the same handler serves toolbar rows,
 * ratio tabs, intensity labels and camera actions.
 */
public class CameraScreenFragment extends BaseFragment implements View.OnClickListener,
        CameraControlView.GestureListener {
    private ImageButton effectsButton;
    ImageButton flashButton;
    private ImageButton gridButton;
    private ImageButton beautyButton;
    private ImageButton filterButton;
    /**
     * The shutter has no click listener. Its touch listener, set in onCreateView, drives both the
     * pressed look and the capture.
     */
    ImageButton shutterButton;
    ImageView focusIndicator;
    private LinearLayout flashContainer;
    private LinearLayout gridContainer;
    private LinearLayout beautyContainer;
    private LinearLayout filterContainer;
    TextView flashLabel;
    private TextView gridLabel;
    private TextView beautyLabel;
    private TextView filterHint;
    private TextView filterLabel;
    private ConstraintLayout toolbarLayout;
    private RoundFrameLayout filterPanel;
    ViewStub beautyStub;
    private Animation toolbarShowAnim;
    private Animation fadeInAnim;
    private Animation focusAnim;
    private FadeAnimator toolbarSlider;
    private ImageView ratioButton;
    private ImageView backButton;
    private ImageView bottomToggleButton;
    private ImageView switchCameraButton;
    private ConstraintLayout bottomBarLayout;
    private FadeAnimator bottomBarSlider;
    private ImageButton modeButtonOne;
    private ImageButton modeButtonTwo;
    private ImageButton modeButtonThree;
    private ImageButton modeButtonFour;
    private ImageButton modeButtonFive;
    private View topMaskView;
    private View bottomMaskView;
    private View hiddenMaskView;
    SeekBar beautySeekBar;
    ConstraintLayout beautyLayout;
    /**
     * Owns the floating number shown above the seek bar while it is dragged. Its window manager,
     * layout params and TextView are created lazily on the first drag and then reused.
     */
    FloatingTipController progressPopup;
    private CameraControlView cameraControlView;
    View adjustPanel;
    RoundFrameLayout beautyPanel;
    private TextView intensityOffLabel;
    private TextView intensityLowLabel;
    TextView intensityMidLabel;
    private TextView intensityHighLabel;
    private TextView intensityMaxLabel;
    private Animation adjustShowAnim;
    private Animation adjustHideAnim;
    private Animation beautyShowAnim;
    private Animation beautyHideAnim;
    /**
     * Built around the shutter button with a dp offset from an integer resource.
     * setAdjustPanelShown expands it when the adjust panel opens and collapses it when the panel
     * closes.
     */
    private ExpandScaleAnimator adjustFader;
    ExpandScaleAnimator beautyFader;
    /**
     * Slides the seek bar area relative to the shutter. Its public shown flag keeps the slide-in
     * from replaying while the bar is already out, and setBeautyPanelShown(false) resets the flag.
     */
    SlideAnimator beautySeekAnimator;
    private ReferenceLine gridLines;
    private ViewGroup overlayContainer;
    private ImageView applyFilterButton;
    private View proEntryView;
    int beautyProgress;
    /**
     * The label currently marked selected among the five intensity labels. It is null before the
     * first pick and after exitCamera, so selectIntensity checks it before deselecting.
     */
    TextView selectedIntensityLabel;
    private AdjustmentData adjustmentData;
    /**
     * Holds the FilterData for the current pick, loaded by its own loader call apart from the
     * capture fragment's copy. It is null when no filter is chosen.
     */
    FilterData selectedFilterData;
    public CaptureFragment cameraFragment;
    private SlideAnimator2 panelHelper;
    /**
     * The most recent pick that counts as free, which may be null because isFreeFilter treats null
     * as free. The apply button passes it back to the filter fragment.
     */
    FilterBean lastFreeFilter;
    /**
     * The pick that isProRequired checks. onFilterChanged updates it on every change, including to
     * null.
     */
    FilterBean currentFilter;
    public FilterFragment filterFragment;
    public FilterChangeListener filterChangeListener;
    private View rootView;
    private ImageButton beautyEntryButton;
    /**
     * Only 0 and 2 are ever written here. A flash-row tap flips between them, and the lens
     * listener resets to 0 for the front lens or mirrors cameraParam 3 as 2.
     */
    int flashMode = 0;
    /**
     * Stays at -1 until selectTab(0) runs in onCreateView. It is then always 0 to 4 and is handed
     * to setRatio on capture.
     */
    int tabIndex = -1;
    /**
     * Is false only while the hide animation is running. setAdjustPanelShown(false) checks it so a
     * second hide request does not restart the animation.
     */
    boolean adjustPanelIdle = true;
    boolean beautyPanelIdle = true;
    /**
     * The beauty level last applied, one of 0.0, 0.05, 0.35, 0.6 or 0.8. It is sent to the editor
     * and to analytics on capture.
     */
    float selectedIntensity = 0.0f;
    /**
     * When true, the next camera open applies the middle intensity (0.35) instead of reapplying
     * the stored one. Restoring saved state and exitCamera both set it back to true.
     */
    boolean firstLaunch = true;
    private boolean isBusy = false;


    /**
     * Builds the whole screen in a fixed order: the filter fragment and its listener first, then
     * the views and their state drawables, persisted toggles, the ratio tab, the capture fragment
     * and its four listeners, touch and seek handlers, and finally the animators. Later methods
     * use these fields without null checks.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bj, container, false);

        // The tag is the class name, so a fragment kept by the fragment manager across recreation
        // is found and shown again rather than added a second time.
        String filterTag = FilterFragment.class.getName();
        filterFragment = (FilterFragment) findFragment(filterTag);
        if (filterFragment == null) {
            filterFragment = FilterFragment.loadFilterLists();
            switchFragment(filterFragment, R.id.fe, 0, 0, filterTag, true);
        } else {
            showFragment(filterFragment);
        }

        // The listener is replaced on every onCreateView, so its callbacks always reach the
        // current instance's views and its cameraFragment field.
        filterFragment.listener = new FilterFragment.FilterListener() {
            @Override
            public final void onShow() {
                if (filterChangeListener != null) {
                    filterChangeListener.onFilterChange();
                }
            }

            @Override
            public final void onFilterChanged(FilterBean filterBean, boolean showIntensity) {
                // currentFilter is set before anything else so that a shutter press right after
                // the change sees the new pick in isProRequired.
                currentFilter = filterBean;
                if (isFreeFilter(filterBean)) {
                    lastFreeFilter = filterBean;
                }
                // A null pick means no filter. The seek bar is hidden and its slider retracted,
                // and the capture fragment and its preview are cleared so photos come out
                // unfiltered.
                if (filterBean == null) {
                    beautySeekBar.setVisibility(View.GONE);
                    shutterButton.clearAnimation();
                    beautyFader.expand();
                    beautySeekAnimator.hide();
                    selectedFilterData = null;
                    if (cameraFragment != null) {
                        CaptureFragment captureFragment = cameraFragment;
                        captureFragment.filterData = null;
                        captureFragment.filterBean = null;
                        captureFragment.cameraPreview.setFilter(null);
                    }
                } else {
                    selectedFilterData = FilterDataLoader.loadFilter(getActivity(), filterBean.getFilterPath());
                    if (cameraFragment != null) {
                        CaptureFragment captureFragment2 = cameraFragment;
                        captureFragment2.filterBean = filterBean;
                        captureFragment2.filterData = FilterDataLoader.loadFilter(captureFragment2.getActivity(), filterBean.getFilterPath());
                        // An intensity of 0 is filled from the other layer. For example, a filter
                        // with a LUT image, LUT intensity 0 and blend intensity 0.7 gets LUT
                        // intensity 0.7.
                        if (captureFragment2.filterData.getLutImage() != null && captureFragment2.filterData.getLutIntensity() == 0.0f) {
                            captureFragment2.filterData.setLutIntensity(captureFragment2.filterData.getBlendIntensity());
                        }
                        if (captureFragment2.filterData.getBlendImage() != null && captureFragment2.filterData.getBlendIntensity() == 0.0f) {
                            captureFragment2.filterData.setBlendIntensity(captureFragment2.filterData.getLutIntensity());
                        }
                        // The seek value comes from the LUT intensity if there is a LUT image,
                        // otherwise from the blend intensity, otherwise it is 0. For example, LUT
                        // intensity 0.7 gives int(70.0) = 70.
                        int progress = captureFragment2.filterData.getLutImage() != null ? (int) (captureFragment2.filterData.getLutIntensity() * 100.0f) : captureFragment2.filterData.getBlendImage() != null ? (int) (captureFragment2.filterData.getBlendIntensity() * 100.0f) : 0;
                        // a previously chosen intensity for this filter overrides the default one
                        if (captureFragment2.tagMap.get(filterBean.getFilterPath()) != null) {
                            // tagMap is keyed by filter path and filled by the seek bar handler. A
                            // stored 40 therefore replaces 70, and both layers present are set to
                            // 0.4.
                            progress = captureFragment2.tagMap.get(filterBean.getFilterPath());
                            if (captureFragment2.filterData.getLutImage() != null) {
                                captureFragment2.filterData.setLutIntensity((float) progress / 100.0f);
                            }
                            if (captureFragment2.filterData.getBlendImage() != null) {
                                captureFragment2.filterData.setBlendIntensity((float) progress / 100.0f);
                            }
                        }
                        if (captureFragment2.filterBean != null) {
                            captureFragment2.filterBean.initIntensities(captureFragment2.filterData);
                        }
                        // Sends the computed value through the delay listener, which sets the seek
                        // bar progress when the filter fragment is added. This way the bar shows
                        // the value now in the preview.
                        captureFragment2.delayListener.onCountdown(progress);
                        captureFragment2.cameraPreview.setFilter(captureFragment2.filterData);
                    }
                    // showIntensity decides whether the seek bar appears for this pick. The
                    // slide-in starts only when the animator's shown flag is false, and the flag
                    // is then set so later picks do not replay it.
                    if (showIntensity) {
                        beautySeekBar.setVisibility(View.VISIBLE);
                        shutterButton.clearAnimation();
                        SlideAnimator slideAnimator = beautySeekAnimator;
                        if (!slideAnimator.shown) {
                            slideAnimator.start();
                            slideAnimator.shown = true;
                            return;
                        }
                        return;
                    }
                    // Without an intensity control the bar is hidden just as for a null pick, but
                    // the capture fragment keeps the filter it was just given.
                    beautySeekBar.setVisibility(View.GONE);
                    shutterButton.clearAnimation();
                    beautyFader.expand();
                    beautySeekAnimator.hide();
                }
            }
        };

        beautyStub = rootView.findViewById(R.id.jc);
        toolbarLayout = rootView.findViewById(R.id.d8);
        bottomToggleButton = rootView.findViewById(R.id.bw);
        DrawableBuilder.imageStates().addStateDrawable(getContext(), R.drawable.h9).addStateDrawable(getContext(), R.drawable.hk).applyTo(bottomToggleButton);
        beautyEntryButton = rootView.findViewById(R.id.bo);
        DrawableBuilder.imageStates().addStateDrawable(getContext(), R.drawable.h3).addStateDrawable(getContext(), R.drawable.h4).applyTo(beautyEntryButton);
        effectsButton = rootView.findViewById(R.id.bg);
        DrawableBuilder.imageStates().addStateDrawable(getContext(), R.drawable.gx).addStateDrawable(getContext(), R.drawable.gy).applyTo(effectsButton);
        focusIndicator = rootView.findViewById(R.id.hh);
        flashLabel = rootView.findViewById(R.id.px);
        gridLabel = rootView.findViewById(R.id.pz);
        beautyLabel = rootView.findViewById(R.id.pm);
        filterHint = rootView.findViewById(R.id.qs);
        flashButton = rootView.findViewById(R.id.bp);
        filterLabel = rootView.findViewById(R.id.pf);
        DrawableBuilder.imageStates().addStateDrawable(getContext(), R.drawable.he).addStateDrawable(getContext(), R.drawable.hd).addStateDrawable(getContext(), R.drawable.hf).applyTo(flashButton);
        gridButton = rootView.findViewById(R.id.bs);
        DrawableBuilder.backgroundStates().addStateDrawable(getContext(), R.drawable.hh).addSelectedDrawable(getContext(), R.drawable.hg).applyToImage(gridButton);
        beautyButton = rootView.findViewById(R.id.bl);
        DrawableBuilder.backgroundStates().addStateDrawable(getContext(), R.drawable.hc).addSelectedDrawable(getContext(), R.drawable.hb).applyToImage(beautyButton);
        filterButton = rootView.findViewById(R.id.be);
        DrawableBuilder.backgroundStates().addStateDrawable(getContext(), R.drawable.hj).addSelectedDrawable(getContext(), R.drawable.hi).applyToImage(filterButton);

        AppPreferences.getInstance(getContext());
        // Button selection is restored from saved flags: cameraCountCapture for beauty,
        // cameraAutoSave for filter and, further down, cameraGridShow for the grid.
        if (AppPreferences.isCameraCountCapture()) {
            beautyButton.setSelected(true);
            beautyLabel.setTextColor(getContext().getResources().getColor(R.color.d8));
        }

        AppPreferences.getInstance(getContext());
        if (AppPreferences.isCameraAutoSave()) {
            filterButton.setSelected(true);
            filterLabel.setTextColor(getContext().getResources().getColor(R.color.d8));
        }

        flashContainer = rootView.findViewById(R.id.k_);
        gridContainer = rootView.findViewById(R.id.ka);
        beautyContainer = rootView.findViewById(R.id.ki);
        filterContainer = rootView.findViewById(R.id.ke);
        // The whole row container takes the click while the icon inside is made non-clickable. A
        // tap on the icon therefore falls through to the container and reaches onClick under the
        // container's id.
        flashContainer.setOnClickListener(this);
        gridContainer.setOnClickListener(this);
        beautyContainer.setOnClickListener(this);
        filterContainer.setOnClickListener(this);
        flashButton.setClickable(false);
        gridButton.setClickable(false);
        beautyButton.setClickable(false);
        filterButton.setClickable(false);
        filterPanel = rootView.findViewById(R.id.p2);
        // Both panels get a 3 dp corner radius and differ only in fill colour. fadeInView is used
        // on them after a filter-toggle tap or a capture.
        DrawableBuilder.shape().setCornerRadius(getContext(), 3.0f).setSolidColor(getContext().getResources().getColor(R.color.d9)).applyTo(filterPanel);
        beautyPanel = rootView.findViewById(R.id.p3);
        DrawableBuilder.shape().setCornerRadius(getContext(), 3.0f).setSolidColor(getContext().getResources().getColor(R.color.d_)).applyTo(beautyPanel);
        ratioButton = rootView.findViewById(R.id.c1);
        // Five drawables are given here, and selectTab sets this button's image level to the tab
        // index 0 to 4.
        DrawableBuilder.imageStates()
                .addStateDrawable(getContext(), R.drawable.i2)
                .addStateDrawable(getContext(), R.drawable.hp)
                .addStateDrawable(getContext(), R.drawable.hn)
                .addStateDrawable(getContext(), R.drawable.hq)
                .addStateDrawable(getContext(), R.drawable.ho)
                .applyTo(ratioButton);


        bottomBarLayout = rootView.findViewById(R.id.d_);
        modeButtonOne = rootView.findViewById(R.id.c6);
        DrawableBuilder.backgroundStates().addStateDrawable(getContext(), R.drawable.i1).addSelectedDrawable(getContext(), R.drawable.i0).applyTo(modeButtonOne);
        // Tab one starts selected. The later selectTab(0) call clears all five tabs and selects it
        // again along with the matching masks and grid.
        modeButtonOne.setSelected(true);
        modeButtonTwo = rootView.findViewById(R.id.c4);
        DrawableBuilder.backgroundStates().addStateDrawable(getContext(), R.drawable.hx).addSelectedDrawable(getContext(), R.drawable.hw).applyTo(modeButtonTwo);
        modeButtonThree = rootView.findViewById(R.id.c2);
        DrawableBuilder.backgroundStates().addStateDrawable(getContext(), R.drawable.ht).addSelectedDrawable(getContext(), R.drawable.hs).applyTo(modeButtonThree);
        modeButtonFour = rootView.findViewById(R.id.c5);
        DrawableBuilder.backgroundStates().addStateDrawable(getContext(), R.drawable.hz).addSelectedDrawable(getContext(), R.drawable.hy).applyTo(modeButtonFour);
        modeButtonFive = rootView.findViewById(R.id.c3);
        DrawableBuilder.backgroundStates().addStateDrawable(getContext(), R.drawable.hv).addSelectedDrawable(getContext(), R.drawable.hu).applyTo(modeButtonFive);
        shutterButton = rootView.findViewById(R.id.bh);
        DrawableBuilder.backgroundStates().addStateDrawable(getContext(), R.drawable.hl).addSelectedDrawable(getContext(), R.drawable.gw).applyToImage(shutterButton);
        backButton = rootView.findViewById(R.id.bj);
        DrawableBuilder.imageStates().addStateDrawable(getContext(), R.drawable.gz).addStateDrawable(getContext(), R.drawable.h0).applyTo(backButton);
        bottomToggleButton.setOnClickListener(this);
        beautyEntryButton.setOnClickListener(this);
        effectsButton.setOnClickListener(this);
        ratioButton.setOnClickListener(this);
        modeButtonOne.setOnClickListener(this);
        modeButtonTwo.setOnClickListener(this);
        modeButtonThree.setOnClickListener(this);
        modeButtonFour.setOnClickListener(this);
        modeButtonFive.setOnClickListener(this);
        backButton.setOnClickListener(this);
        topMaskView = rootView.findViewById(R.id.e0);
        bottomMaskView = rootView.findViewById(R.id.dy);
        hiddenMaskView = rootView.findViewById(R.id.dz);
        beautyLayout = rootView.findViewById(R.id.ix);
        beautySeekBar = rootView.findViewById(R.id.ng);
        // Only the controller object is created here. The seek bar's start-touch handler builds
        // its window parameters and tip view on the first drag.
        progressPopup = new FloatingTipController();
        beautySeekBar.setVisibility(View.GONE);
        cameraControlView = rootView.findViewById(R.id.ru);
        // Taps and presses on the preview area arrive as onTap and onPress on this fragment.
        cameraControlView.setListener(this);
        switchCameraButton = rootView.findViewById(R.id.cj);
        DrawableBuilder.imageStates().addStateDrawable(getContext(), R.drawable.h5).addStateDrawable(getContext(), R.drawable.h7).applyTo(switchCameraButton);
        switchCameraButton.setOnClickListener(this);
        adjustPanel = rootView.findViewById(R.id.io);
        intensityOffLabel = rootView.findViewById(R.id.b3);
        // Each of the five intensity labels gets the same selectable background and text colours.
        // They are told apart only by the value each passes to selectIntensity in onClick.
        styleLabel(intensityOffLabel);
        intensityLowLabel = rootView.findViewById(R.id.b4);
        styleLabel(intensityLowLabel);
        intensityMidLabel = rootView.findViewById(R.id.b5);
        styleLabel(intensityMidLabel);
        intensityHighLabel = rootView.findViewById(R.id.b6);
        styleLabel(intensityHighLabel);
        intensityMaxLabel = rootView.findViewById(R.id.b7);
        styleLabel(intensityMaxLabel);
        intensityOffLabel.setOnClickListener(this);
        intensityLowLabel.setOnClickListener(this);
        intensityMidLabel.setOnClickListener(this);
        intensityHighLabel.setOnClickListener(this);
        intensityMaxLabel.setOnClickListener(this);
        gridLines = rootView.findViewById(R.id.lw);
        // selectTab needs gridLines, the masks and every icon button already assigned, because it
        // sets image levels, mask heights and the grid size. It must stay after those lookups.
        selectTab(0);

        AppPreferences.getInstance(getContext());
        // The grid overlay starts visible only when the saved grid flag is on. Otherwise it keeps
        // its layout visibility until the grid row is tapped.
        if (AppPreferences.isCameraGridShow()) {
            gridLines.setVisibility(View.VISIBLE);
            gridButton.setSelected(true);
            gridLabel.setTextColor(getContext().getResources().getColor(R.color.d8));
        }

        overlayContainer = rootView.findViewById(R.id.jo);
        applyFilterButton = rootView.findViewById(R.id.hv);
        proEntryView = rootView.findViewById(R.id.iz);

        applyFilterButton.setOnClickListener(this);
        proEntryView.setOnClickListener(this);
        // Same find-or-create pattern as the filter fragment. The four listeners below are
        // reassigned every time so they point at this instance.
        String captureTag = CaptureFragment.class.getName();
        cameraFragment = (CaptureFragment) findFragment(captureTag);
        if (cameraFragment == null) {
            cameraFragment = new CaptureFragment();
            switchFragment(cameraFragment, R.id.f6, 0, 0, captureTag, true);
        } else {
            showFragment(cameraFragment);
        }

        cameraFragment.lifecycleListener = new CaptureFragment.LifecycleListener() {
            @Override
            public final void onCameraOpen() {
                // On the first open the middle label (0.35) is selected. Later opens pass the
                // stored label and value back to selectIntensity.
                if (firstLaunch) {
                    selectIntensity(intensityMidLabel, 0.35f);
                    firstLaunch = false;
                } else {
                    selectIntensity(selectedIntensityLabel, selectedIntensity);
                }
                // The stub is hidden while the camera is open and made visible again when it
                // closes.
                beautyStub.setVisibility(View.GONE);
            }

            @Override
            public final void onCameraClose() {
                beautyStub.setVisibility(View.VISIBLE);
            }
        };
        cameraFragment.captureListener = new CaptureFragment.CaptureListener() {
            @Override
            public final void onCaptured(String imgPath) {
                // The chosen beauty level is reported as a string, for example "0.35", whether or
                // not a picture path came back.
                AnalyticsHelper.reportEvent(getActivity(), "camera_completion_beauty_used", "" + selectedIntensity);
                // An empty path skips both the panel and the editor. The controls are still
                // restored below, so a failed capture still gives back the shutter.
                if (!"".equals(imgPath)) {
                    AppPreferences.getInstance(getContext());
                    // This is the same flag the filter row toggles. When it is on, only the panel
                    // fades in; when it is off, the editor opens with the picture, the capture
                    // fragment's filter and the beauty level.
                    if (AppPreferences.isCameraAutoSave()) {
                        fadeInView(beautyPanel);
                    } else {
                        AnalyticsHelper.reportEvent(getActivity(), "photo_editor_startup_source", "Camera");
                        ImageEditActivity.startWithFilter(getActivity(), imgPath, cameraFragment.filterBean, selectedIntensity);
                    }
                }
                // Undoes the setControlsVisible(false) that the shutter release applies when the
                // count-capture flag is on.
                setControlsVisible(true);
            }
        };
        cameraFragment.delayListener = new CaptureFragment.DelayListener() {
            @Override
            public final void onCountdown(int secondsLeft) {
                // The value is written to the seek bar only while the filter fragment is added to
                // its activity.
                if (filterFragment != null && filterFragment.isAdded()) {
                    beautySeekBar.setProgress(secondsLeft);
                }
            }
        };
        cameraFragment.lensListener = new CaptureFragment.LensListener() {
            @Override
            public final void onLensChanged(boolean isFront) {
                // The front lens forces the flash to mode 0, the d7 colour and a disabled button,
                // and the flash row click also returns early for it. The rear lens re-enables the
                // button and mirrors cameraParam: 0 becomes mode 0 and 3 becomes mode 2.
                if (isFront) {
                    flashButton.setImageLevel(0);
                    flashMode = 0;
                    flashLabel.setTextColor(getContext().getResources().getColor(R.color.d7));
                    flashButton.setEnabled(false);
                } else {
                    if (cameraFragment.cameraParam == 0) {
                        flashButton.setImageLevel(0);
                        flashMode = 0;
                        flashLabel.setTextColor(getContext().getResources().getColor(R.color.d7));
                    } else if (cameraFragment.cameraParam == 3) {
                        flashButton.setImageLevel(2);
                        flashMode = 2;
                        flashLabel.setTextColor(getContext().getResources().getColor(R.color.d8));
                    }
                    flashButton.setEnabled(true);
                }
            }
        };
        adjustmentData = new AdjustmentData();
        shutterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Down hides both sliding bars, stops panel animations and shows the pressed
                // drawable. Up clears it and either opens the upgrade screen or starts a capture.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        clearPanelAnimations();
                        updateScreenSize();
                        shutterButton.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        shutterButton.setSelected(false);
                        // A paid filter without a purchase sends the user to the upgrade screen,
                        // and returning true consumes the release so no capture starts.
                        if (isProRequired()) {
                            ProVideoActivity.start(getActivity(), "Camera_Filter");
                            return true;
                        }
                        if (cameraFragment != null) {
                            AppPreferences.getInstance(getContext());
                            // With the count-capture flag on, every control is hidden until
                            // onCaptured restores it.
                            if (AppPreferences.isCameraCountCapture()) {
                                setControlsVisible(false);
                            }
                            cameraFragment.setRatio(tabIndex);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false for all other cases lets the button's own touch handling
                // continue after this listener.
                return false;
            }
        });
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int secondsLeft, boolean percentage) {
                // The tip follows the thumb and shows the raw progress, but only once
                // onStartTrackingTouch has created its view.
                FloatingTipController floatingTipController = progressPopup;
                if (floatingTipController.tipView != null) {
                    floatingTipController.updateTipPosition(seekBar, secondsLeft);
                    floatingTipController.windowManager.updateViewLayout(floatingTipController.tipView, floatingTipController.layoutParams);
                    floatingTipController.tipView.setText(String.valueOf(secondsLeft));
                }
                // Changes before the capture fragment has started are ignored, so the preview is
                // never touched before it exists.
                if (cameraFragment != null && cameraFragment.started) {
                    beautyProgress = secondsLeft;
                    CaptureFragment captureFragment = cameraFragment;
                    // Progress is divided by 100, so 65 gives 0.65 for every layer the filter has.
                    float progress = (float) secondsLeft / 100.0f;
                    if (captureFragment.filterData != null) {
                        if (captureFragment.filterData.getLutImage() != null) {
                            captureFragment.filterData.setLutIntensity(progress);
                        }
                        if (captureFragment.filterData.getBlendImage() != null) {
                            captureFragment.filterData.setBlendIntensity(progress);
                        }
                        // The value is stored under the filter's path so that picking the same
                        // filter again restores it through onFilterChanged. filterBean is assumed
                        // non-null whenever filterData is, since this class sets and clears the
                        // two together.
                        captureFragment.tagMap.put(captureFragment.filterBean.getFilterPath(), secondsLeft);
                        CameraPreview cameraPreview = captureFragment.cameraPreview;
                        float lutIntensity = captureFragment.filterData.getLutIntensity();
                        float blendIntensity = captureFragment.filterData.getBlendIntensity();
                        // The preview's filter object is updated right away. A render update is
                        // queued only while the preview is rendering.
                        if (cameraPreview.lutFilter != null) {
                            cameraPreview.lutFilter.setLutIntensity(lutIntensity);
                            cameraPreview.lutFilter.setBlendIntensity(blendIntensity);
                            if (cameraPreview.rendering) {
                                LutRenderer lutRenderer = cameraPreview.lutRenderer;
                                // The check throws for any value outside 0 to 1, for example
                                // progress 150 giving 1.5, before anything is queued.
                                if (lutIntensity < 0.0f || lutIntensity > 1.0f || blendIntensity < 0.0f || blendIntensity > 1.0f) {
                                    throw new IllegalArgumentException("intensity should be >-= 0.0 && <= 1.0");
                                }
                                // The intensity change is queued with queueEvent and followed by a
                                // requestRender call so the new intensity is drawn.
                                cameraPreview.queueEvent(new LutIntensityTask(lutRenderer, lutIntensity, blendIntensity));
                                cameraPreview.requestRender();
                            }
                        }
                    }
                    if (captureFragment.filterBean != null) {
                        captureFragment.filterBean.setLutIntensity(progress);
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                FloatingTipController floatingTipController = progressPopup;
                Context context = seekBar.getContext();
                int progress = seekBar.getProgress();
                // These window parameters are built once and reused. FLAG_NOT_TOUCH_MODAL and
                // FLAG_NOT_FOCUSABLE let touches outside the tip reach the windows behind it, so
                // the drag on the seek bar continues.
                if (floatingTipController.windowManager == null) {
                    floatingTipController.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    floatingTipController.layoutParams = new WindowManager.LayoutParams();
                    floatingTipController.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    floatingTipController.layoutParams.gravity = Gravity.START | Gravity.TOP;
                    floatingTipController.layoutParams.format = PixelFormat.TRANSLUCENT;
                    floatingTipController.layoutParams.windowAnimations = 0;
                }
                // The position is computed before the view is added, so the first frame already
                // sits at the thumb.
                floatingTipController.updateTipPosition(seekBar, progress);
                if (floatingTipController.tipView == null) {
                    floatingTipController.tipView = new TextView(context);
                    floatingTipController.tipView.setTextColor(Color.parseColor("#FF000000"));
                    floatingTipController.tipView.setTextSize(15.0f);
                    floatingTipController.tipView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    // Gravity value 17 is Gravity.CENTER, which centres the number inside the
                    // bubble.
                    floatingTipController.tipView.setGravity(17);
                    floatingTipController.tipView.setScaleX(0.5f);
                    floatingTipController.tipView.setScaleY(0.5f);
                    floatingTipController.tipView.setAlpha(0.0f);
                    floatingTipController.tipView.setShadowLayer(6.0f, 0.0f, 2.0f, 637534208);
                    DrawableBuilder.ShapeBuilder solidColor = DrawableBuilder.shape().setSolidColorHex("#E6ffffff");
                    solidColor.cornerRadius = FloatingTipController.dpToPx(context, DensityUtils.dpToPx(seekBar.getContext(), 48.0f) / 2);
                    solidColor.strokeWidth = DensityUtils.dpToPx(context, 0.2f);
                    solidColor.strokeColor = Color.parseColor("#00000000");
                    solidColor.applyTo(floatingTipController.tipView);
                    // The tip is added to the window only when it is first created. Later drags
                    // reuse the same view.
                    floatingTipController.windowManager.addView(floatingTipController.tipView, floatingTipController.layoutParams);
                }
                floatingTipController.tipView.setText(String.valueOf(progress));
                if (floatingTipController.tipView != null) {
                    // Any pending hide animation is cancelled first. Otherwise a drag that starts
                    // within the 400 ms delay would see the tip fade out under the finger.
                    if (floatingTipController.animatorSet != null) {
                        floatingTipController.animatorSet.cancel();
                    }
                    ObjectAnimator generateAlpha = ObjectAnimator.ofFloat(floatingTipController.tipView, "alpha", floatingTipController.tipView.getAlpha(), 0.95f);
                    ObjectAnimator generateScaleX = ObjectAnimator.ofFloat(floatingTipController.tipView, "scaleX", floatingTipController.tipView.getScaleX(), 1.0f);
                    ObjectAnimator generateScaleY = ObjectAnimator.ofFloat(floatingTipController.tipView, "scaleY", floatingTipController.tipView.getScaleY(), 1.0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    // The tip grows from its current alpha and scale to 0.95 and 1.0 over 100 ms,
                    // starting from wherever an interrupted hide left it.
                    animatorSet.setDuration(100L);
                    animatorSet.play(generateAlpha).with(generateScaleX).with(generateScaleY);
                    animatorSet.start();
                }
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                FloatingTipController floatingTipController = progressPopup;
                if (floatingTipController.tipView != null) {
                    ObjectAnimator generateAlpha = ObjectAnimator.ofFloat(floatingTipController.tipView, "alpha", floatingTipController.tipView.getAlpha(), 0.0f);
                    ObjectAnimator generateScaleX = ObjectAnimator.ofFloat(floatingTipController.tipView, "scaleX", floatingTipController.tipView.getScaleX(), 0.5f);
                    ObjectAnimator generateScaleY = ObjectAnimator.ofFloat(floatingTipController.tipView, "scaleY", floatingTipController.tipView.getScaleY(), 0.5f);
                    // The hide set is kept on the controller so the next start-touch can cancel
                    // it.
                    floatingTipController.animatorSet = new AnimatorSet();
                    floatingTipController.animatorSet.setDuration(200L);
                    floatingTipController.animatorSet.playTogether(generateAlpha, generateScaleX, generateScaleY);
                    // The tip waits 400 ms after release, then shrinks to half size and fades out
                    // over 200 ms.
                    floatingTipController.animatorSet.setStartDelay(400L);
                    floatingTipController.animatorSet.addListener(new TipAnimatorListener(floatingTipController));
                    floatingTipController.animatorSet.start();
                }
            }
        });
        // The top toolbar and bottom ratio bar each get their own show/hide helper. onClick reads
        // visibleAtEnd on these helpers to decide which way to toggle.
        this.toolbarSlider = new FadeAnimator(toolbarLayout);
        toolbarSlider.setInterpolator(new DecelerateInterpolator());
        this.bottomBarSlider = new FadeAnimator(bottomBarLayout);
        bottomBarSlider.setInterpolator(new DecelerateInterpolator());
        this.toolbarShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.m);
        this.fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.an);
        this.focusAnim = AnimationUtils.loadAnimation(getContext(), R.anim.ao);
        // The focus ring is hidden when its animation ends, so each tap shows it for exactly one
        // animation run.
        this.focusAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {

            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                focusIndicator.setVisibility(View.GONE);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }
        });
        // The adjust animator is built on the shutter button using integer resource w, converted
        // from dp to pixels.
        this.adjustFader = new ExpandScaleAnimator(shutterButton, DensityUtils.dpToPx(getContext(), getResources().getInteger(R.integer.w)));
        adjustShowAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.v);
        adjustShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {

            }

            @Override
            public final void onAnimationEnd(Animation animation) {

            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }
        });
        adjustHideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.w);
        // The idle flag goes false at the start of the hide animation and true at its end. The end
        // also clears the animation and makes the panel INVISIBLE, which setAdjustPanelShown
        // checks before the next hide.
        adjustHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                adjustPanelIdle = false;
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                adjustPanel.clearAnimation();
                adjustPanel.setVisibility(View.INVISIBLE);
                adjustPanelIdle = true;
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }
        });
        beautyShowAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.v);
        beautyShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {

            }

            @Override
            public final void onAnimationEnd(Animation animation) {

            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }
        });
        beautyHideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.w);
        // Mirrors the adjust panel's hide handling for beautyLayout, with beautyPanelIdle as the
        // guard.
        beautyHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                beautyPanelIdle = false;
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                beautyLayout.clearAnimation();
                beautyLayout.setVisibility(View.INVISIBLE);
                beautyPanelIdle = true;
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }
        });
        // The fader and the seek slider are both built on the shutter button, with offsets from
        // integer resources converted from dp to pixels.
        beautyFader = new ExpandScaleAnimator(shutterButton, DensityUtils.dpToPx(getContext(), getResources().getInteger(R.integer.x)));
        beautySeekAnimator = new SlideAnimator(shutterButton, DensityUtils.dpToPx(getContext(), getResources().getInteger(R.integer.x)), DensityUtils.dpToPx(getContext(), getResources().getInteger(R.integer.y)));
        panelHelper = new SlideAnimator2(overlayContainer);
        return this.rootView;
    }

    /**
     * A recreated fragment reads the saved flag back into firstLaunch.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            firstLaunch = savedInstanceState.getBoolean("isFirstCameraBack");
        }
    }

    /**
     * The flag is always saved as true, so after recreation the next camera open applies the 0.35
     * default.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirstCameraBack", true);
    }

    /**
     * Builds a two-state background (a gradient normally, a solid colour when selected) and a
     * two-entry text colour list for one intensity label.
     */
    private void styleLabel(TextView textView) {
        Resources resources = getResources();
        DrawableBuilder.BackgroundStatesDrawableBuilder statesBuilder = DrawableBuilder.backgroundStates();
        DrawableBuilder.ShapeBuilder normalShape = DrawableBuilder.shape();
        normalShape.shape = 1;
        DrawableBuilder.BackgroundStatesDrawableBuilder background = statesBuilder.setDrawable(normalShape
                .setGradient(GradientDrawable.Orientation.TL_BR, getActivity().getResources().getColor(R.color.ap),
                        getActivity().getResources().getColor(R.color.ao)).build());
        DrawableBuilder.ShapeBuilder selectedShape = DrawableBuilder.shape();
        selectedShape.shape = 1;
        background.selectedDrawable = selectedShape.setSolidColor(resources.getColor(R.color.ae)).build();
        background.applyTo(textView);

        // text color: selected state first, then the wildcard default
        DrawableBuilder.ColorStateListBuilder colorBuilder = new DrawableBuilder.ColorStateListBuilder();
        int selectedColor = resources.getColor(R.color.ag);
        colorBuilder.states.add(new int[]{android.R.attr.state_selected});
        colorBuilder.colors.add(Integer.valueOf(selectedColor));
        colorBuilder.defaultColor = resources.getColor(R.color.af);
        // One explicit state plus the default gives a count of 2, so the arrays become selected →
        // ag and wildcard → af.
        int count = colorBuilder.colors.size() + 1;
        int[][] states = new int[count][1];
        int[] colors = new int[count];
        for (int index = 0; index < count - 1; index++) {
            states[index] = colorBuilder.states.get(index);
            colors[index] = colorBuilder.colors.get(index).intValue();
        }
        // ColorStateList uses the first spec that matches, so the wildcard must come last or it
        // would hide the selected colour.
        states[count - 1] = StateSet.WILD_CARD;
        colors[count - 1] = colorBuilder.defaultColor;
        textView.setTextColor(new ColorStateList(states, colors));
    }

    /**
     * Hides both the top toolbar and the bottom ratio bar. The shutter calls it on touch down.
     */
    public final void updateScreenSize() {
        this.toolbarSlider.hide();
        this.bottomBarSlider.hide();
    }

    public final void clearPanelAnimations() {
        this.filterPanel.clearAnimation();
        this.beautyPanel.clearAnimation();
    }

    /**
     * Selects one of five ratio tabs: it sets the tab and icon drawable levels, the two mask
     * heights and the grid size. Any index outside 0 to 4 only deselects every tab.
     */
    private void selectTab(int index) {
        modeButtonOne.setSelected(false);
        modeButtonTwo.setSelected(false);
        modeButtonThree.setSelected(false);
        modeButtonFour.setSelected(false);
        modeButtonFive.setSelected(false);
        switch (index) {
            case 0:
                /*全屏*/
                tabIndex = 0;
                modeButtonOne.setSelected(true);
                // Full screen uses level 0 for all icon buttons, and every other tab uses level 1,
                // with the ratio button alone taking the tab index as its level.
                ratioButton.setImageLevel(0);
                bottomToggleButton.setImageLevel(0);
                backButton.setImageLevel(0);
                switchCameraButton.setImageLevel(0);
                beautyEntryButton.setImageLevel(0);
                effectsButton.setImageLevel(0);
                // Full screen needs no masks, and the grid is sized to the whole screen height.
                topMaskView.setVisibility(View.GONE);
                bottomMaskView.setVisibility(View.GONE);
                hiddenMaskView.setVisibility(View.GONE);
                updateGridLines(0, getScreenHeight());
                break;
            case 1:
                /*3:4*/
                tabIndex = 1;
                modeButtonTwo.setSelected(true);
                ratioButton.setImageLevel(1);
                bottomToggleButton.setImageLevel(1);
                backButton.setImageLevel(1);
                switchCameraButton.setImageLevel(1);
                beautyEntryButton.setImageLevel(1);
                effectsButton.setImageLevel(1);
                topMaskView.setVisibility(View.VISIBLE);
                bottomMaskView.setVisibility(View.VISIBLE);
                hiddenMaskView.setVisibility(View.GONE);

                ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) topMaskView.getLayoutParams();
                params1.height = DensityUtils.dpToPx(getContext(), 46.0f);
                topMaskView.setLayoutParams(params1);

                // The bottom mask is what is left after the 46 dp top mask and a frame of
                // screenWidth*4/3. For example, height 2000, width 1080 and a 138 px top mask give
                // 2000 - 1440 - 138 = 422.
                int height2 = getScreenHeight() - (screenWidth * 4 / 3) - DensityUtils.dpToPx(getContext(), 46.0f);
                ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) bottomMaskView.getLayoutParams();
                params2.height = height2;
                bottomMaskView.setLayoutParams(params2);
                // The grid height, screen height minus bottom mask minus top mask, comes back to
                // the frame height itself: 2000 - 422 - 138 = 1440.
                updateGridLines(1, getScreenHeight() - height2 - DensityUtils.dpToPx(getContext(), 46.0f));
                break;
            case 2:
                /*1:1*/
                tabIndex = 2;
                modeButtonThree.setSelected(true);
                ratioButton.setImageLevel(2);
                bottomToggleButton.setImageLevel(1);
                backButton.setImageLevel(1);
                beautyEntryButton.setImageLevel(1);
                switchCameraButton.setImageLevel(1);
                effectsButton.setImageLevel(1);
                topMaskView.setVisibility(View.VISIBLE);
                bottomMaskView.setVisibility(View.VISIBLE);
                hiddenMaskView.setVisibility(View.GONE);

                ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) topMaskView.getLayoutParams();
                params3.height = DensityUtils.dpToPx(getContext(), 46.0f);
                topMaskView.setLayoutParams(params3);

                // For the square tab the frame height equals screenWidth, so the grid becomes
                // screenWidth by screenWidth.
                int height42 = getScreenHeight() - screenWidth - DensityUtils.dpToPx(getContext(), 46.0f);
                ConstraintLayout.LayoutParams params4 = (ConstraintLayout.LayoutParams) bottomMaskView.getLayoutParams();
                params4.height = height42;
                bottomMaskView.setLayoutParams(params4);
                updateGridLines(2, getScreenHeight() - height42 - DensityUtils.dpToPx(getContext(), 46.0f));
                break;
            case 3:
                /*4:3*/
                tabIndex = 3;
                modeButtonFour.setSelected(true);
                ratioButton.setImageLevel(3);
                bottomToggleButton.setImageLevel(1);
                backButton.setImageLevel(1);
                beautyEntryButton.setImageLevel(1);
                switchCameraButton.setImageLevel(1);
                effectsButton.setImageLevel(1);
                topMaskView.setVisibility(View.VISIBLE);
                bottomMaskView.setVisibility(View.VISIBLE);
                hiddenMaskView.setVisibility(View.GONE);

                ConstraintLayout.LayoutParams params5 = (ConstraintLayout.LayoutParams) topMaskView.getLayoutParams();
                // The two wider tabs use a 135 dp top mask instead of 46 dp.
                params5.height = DensityUtils.dpToPx(getContext(), 135.0f);
                topMaskView.setLayoutParams(params5);

                // The frame is screenWidth*3/4 in integer math, so width 1080 gives 810, and the
                // bottom mask takes the rest.
                int height6 = getScreenHeight() - (screenWidth * 3 / 4) - DensityUtils.dpToPx(getContext(), 135.0f);
                ConstraintLayout.LayoutParams params6 = (ConstraintLayout.LayoutParams) bottomMaskView.getLayoutParams();
                params6.height = height6;
                bottomMaskView.setLayoutParams(params6);
                updateGridLines(3, getScreenHeight() - height6 - DensityUtils.dpToPx(getContext(), 135.0f));
                break;
            case 4:
                /*16:9*/
                tabIndex = 4;
                modeButtonFive.setSelected(true);
                ratioButton.setImageLevel(4);
                bottomToggleButton.setImageLevel(1);
                backButton.setImageLevel(1);
                beautyEntryButton.setImageLevel(1);
                switchCameraButton.setImageLevel(1);
                effectsButton.setImageLevel(1);
                topMaskView.setVisibility(View.VISIBLE);
                bottomMaskView.setVisibility(View.VISIBLE);
                hiddenMaskView.setVisibility(View.GONE);

                ConstraintLayout.LayoutParams params7 = (ConstraintLayout.LayoutParams) topMaskView.getLayoutParams();
                params7.height = DensityUtils.dpToPx(getContext(), 135.0f);
                topMaskView.setLayoutParams(params7);
                // Multiplying before dividing keeps precision: 1080*9/16 = 9720/16 = 607 after
                // truncation.
                int height8 = getScreenHeight() - (screenWidth * 9 / 16) - DensityUtils.dpToPx(getContext(), 135.0f);
                ConstraintLayout.LayoutParams params8 = (ConstraintLayout.LayoutParams) bottomMaskView.getLayoutParams();
                params8.height = height8;
                bottomMaskView.setLayoutParams(params8);
                updateGridLines(4, getScreenHeight() - height8 - DensityUtils.dpToPx(getContext(), 135.0f));
                break;
            default:
                break;
        }
    }

    /**
     * Every index from 0 to 4 sets the same size, screenWidth by the given height. Any other index
     * leaves the grid unchanged.
     */
    private void updateGridLines(int index, int height) {
        switch (index) {
            case 0:
                gridLines.setSize(screenWidth, height);
                break;
            case 1:
                gridLines.setSize(screenWidth, height);
                break;
            case 2:
                gridLines.setSize(screenWidth, height);
                break;
            case 3:
                gridLines.setSize(screenWidth, height);
                break;
            case 4:
                gridLines.setSize(screenWidth, height);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The filter row toggles the saved auto-save flag that onCaptured reads. Turning it on
            // also sets the hint text and fades in the filter panel.
            case R.id.ke:
                if (filterButton.isSelected()) {
                    filterButton.setSelected(false);
                    filterLabel.setTextColor(getContext().getResources().getColor(R.color.d7));
                    AppPreferences.getInstance(getActivity());
                    AppPreferences.setCameraAutoSave(false);
                    filterPanel.clearAnimation();
                } else {
                    filterButton.setSelected(true);
                    filterLabel.setTextColor(getContext().getResources().getColor(R.color.d8));
                    AppPreferences.getInstance(getActivity());
                    AppPreferences.setCameraAutoSave(true);
                    filterHint.setText(R.string.dq);
                    this.fadeInView(this.filterPanel);
                }
                break;
            case R.id.k_:
                // Flash does nothing for the front lens, and the lens listener has already forced
                // it to 0 there.
                if (cameraFragment != null && cameraFragment.frontLens) {
                    break;
                }
                // Each tap flips between 0 and 2. The button's image level and label colour
                // follow, with d7 for 0 and d8 for 2.
                if (flashMode == 2)
                    flashMode = 0;
                else
                    flashMode = 2;
                flashButton.setImageLevel(flashMode);
                if (flashMode == 0)
                    flashLabel.setTextColor(getContext().getResources().getColor(R.color.d7));
                else
                    flashLabel.setTextColor(getContext().getResources().getColor(R.color.d8));
                if (cameraFragment != null) {
                    CaptureFragment captureFragment2 = cameraFragment;
                    int mode = flashMode;
                    if (captureFragment2.started) {
                        // maps the button state to the camera's flash parameter
                        switch (mode) {
                            case 0:
                                captureFragment2.cameraParam = 0;
                                break;
                            case 1:
                                captureFragment2.cameraParam = 1;
                                break;
                            case 2:
                                // Mode 2 is sent to the camera as parameter 3, the same value the
                                // lens listener maps back to mode 2.
                                captureFragment2.cameraParam = 3;
                                break;
                            default:
                                break;
                        }
                        // The parameter is applied only after the capture fragment has started.
                        // Before that, only the button state changes.
                        captureFragment2.setCameraParam(captureFragment2.cameraParam);
                    }
                }
                break;
            // The beauty row toggles the saved count-capture flag, which decides whether the
            // shutter release hides every control until onCaptured.
            case R.id.ki:
                if (beautyButton.isSelected()) {
                    beautyButton.setSelected(false);
                    AppPreferences.getInstance(getContext());
                    AppPreferences.setCameraCountCapture(false);
                    beautyLabel.setTextColor(getContext().getResources().getColor(R.color.d7));
                } else {
                    beautyButton.setSelected(true);
                    AppPreferences.getInstance(getContext());
                    AppPreferences.setCameraCountCapture(true);
                    beautyLabel.setTextColor(getContext().getResources().getColor(R.color.d8));
                }
                break;
            // The grid row shows or hides the overlay and saves the choice, which onCreateView
            // reads on the next entry.
            case R.id.ka:
                if (gridButton.isSelected()) {
                    gridButton.setSelected(false);
                    gridLabel.setTextColor(getContext().getResources().getColor(R.color.d7));
                    gridLines.setVisibility(View.INVISIBLE);
                    AppPreferences.getInstance(getContext());
                    AppPreferences.setCameraGridShow(false);
                } else {
                    gridButton.setSelected(true);
                    gridLabel.setTextColor(getContext().getResources().getColor(R.color.d8));
                    gridLines.setVisibility(View.VISIBLE);
                    AppPreferences.getInstance(getContext());
                    AppPreferences.setCameraGridShow(true);
                }
                break;
            case R.id.iz:
                ProVideoActivity.start(getActivity(), "Camera_Filter");
                break;
            // Passes the last free pick back to the filter fragment with 0 as the second argument.
            // That pick may be null if the last choice was no filter.
            case R.id.hv:
                if (filterFragment != null) {
                    filterFragment.onFilterClick(lastFreeFilter, 0);
                }
                break;
            // The five labels map to 0.0, 0.05, 0.35, 0.6 and 0.8.
            case R.id.b3:
                selectIntensity(intensityOffLabel, 0.0f);
                break;
            case R.id.b4:
                selectIntensity(intensityLowLabel, 0.05f);
                break;
            case R.id.b5:
                selectIntensity(intensityMidLabel, 0.35f);
                break;
            case R.id.b6:
                selectIntensity(intensityHighLabel, 0.6f);
                break;
            case R.id.b7:
                selectIntensity(intensityMaxLabel, 0.8f);
                break;
            // The two entry buttons open their panels, and opening either one hides both entry
            // buttons.
            case R.id.bg:
                setAdjustPanelShown(true);
                break;
            case R.id.bo:
                setBeautyPanelShown(true);
                break;
            // The bottom-toggle button always hides the ratio bar and then flips the toolbar based
            // on where its helper will end up. The ratio button below does the same with the two
            // bars swapped.
            case R.id.bw:
                bottomToggleButton.startAnimation(toolbarShowAnim);
                bottomBarSlider.hide();
                if (toolbarSlider.visibleAtEnd) {
                    toolbarSlider.hide();
                    if (filterChangeListener != null) {
                    }
                } else {
                    toolbarSlider.show();
                }
                filterPanel.clearAnimation();
                break;
            case R.id.c1:
                ratioButton.startAnimation(toolbarShowAnim);
                toolbarSlider.hide();
                if (bottomBarSlider.visibleAtEnd) {
                    bottomBarSlider.hide();
                    if (filterChangeListener != null) {
                    }
                } else {
                    bottomBarSlider.show();
                }
                filterPanel.clearAnimation();
                break;
            // Tab ids do not come in index order: c6 is 0, c4 is 1, c2 is 2, c5 is 3 and c3 is 4.
            case R.id.c2:
                selectTab(2);
                break;
            case R.id.c3:
                selectTab(4);
                break;
            case R.id.c4:
                selectTab(1);
                break;
            case R.id.c5:
                selectTab(3);
                break;
            case R.id.c6:
                selectTab(0);
                break;
            case R.id.bj:
                exitCamera();
                break;
            case R.id.cj:
                if (cameraFragment != null) {
                    // When the capture fragment is not ready and has a countdown handler, message
                    // 200 is sent to that handler before switching.
                    if (!cameraFragment.captureReady && cameraFragment.countdownHandler != null) {
                        cameraFragment.countdownHandler.sendEmptyMessage(200);
                    }

                    CaptureFragment captureFragment = cameraFragment;
                    if (captureFragment.started) {
                        CameraEngine cameraEngine = captureFragment.cameraPreview;
                        if (cameraEngine.cameraDevice == null) {
                            Log.e("CameraEngine", "Plz call startPreview(int, CameraEngineListener) before switching camera.");
                        } else {
                            // A switch needs an open camera device and at least two cameras.
                            // Otherwise only an error is logged and frontLens stays unchanged.
                            if (CameraManager.getCameraCount() <= 0) {
                                Log.e("CameraEngine", "Fail to switch preview because there is no camera.");
                            } else {
                                if (CameraManager.getCameraCount() == 1)
                                    Log.e("CameraEngine", "Fail to switch preview because there is only one camera.");
                                else {
                                    // frontLens is flipped here, and the switch itself is posted
                                    // to the engine's handler.
                                    captureFragment.frontLens = !captureFragment.frontLens;
                                    cameraEngine.handler.post(new SwitchCameraTask(cameraEngine));
                                }
                            }
                        }
                        // The lens listener runs whenever the capture fragment has started, even
                        // after a failed switch, so the flash controls always match the current
                        // frontLens.
                        if (captureFragment.lensListener != null) {
                            captureFragment.lensListener.onLensChanged(captureFragment.frontLens);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the value equals the stored one. A call with 0.0f before any other pick is
     * such a case, because the field starts at 0.0f.
     */
    private void selectIntensity(TextView textView, float intensity) {
        if (selectedIntensity != intensity) {
            if (selectedIntensityLabel != null) {
                selectedIntensityLabel.setSelected(false);
            }
            textView.setSelected(true);
            selectedIntensity = intensity;
            selectedIntensityLabel = textView;
            // The preview takes the beauty level on a 0 to 100 scale, so 0.35 becomes 35.
            // cameraFragment must be non-null here.
            adjustmentData.setBeatifyIntensity(selectedIntensity * 100.0f);
            cameraFragment.cameraPreview.setAdjustment(adjustmentData);
        }
    }

    /**
     * Showing clears any running animation and plays the show animation. Hiding plays the hide
     * animation only if the panel is visible and no hide is already running.
     */
    private void setAdjustPanelShown(boolean show) {
        if (show) {
            adjustPanel.setVisibility(View.VISIBLE);
            adjustPanel.clearAnimation();
            adjustPanel.startAnimation(adjustShowAnim);
        } else {
            if (adjustPanel.getVisibility() == View.VISIBLE && adjustPanelIdle) {
                adjustPanel.startAnimation(adjustHideAnim);
            }
        }
        // The two entry buttons are hidden while either panel is shown, and setControlsVisible and
        // onResume keep to the same rule.
        effectsButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        beautyEntryButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (show) {
            adjustFader.expand();
        } else {
            adjustFader.collapse();
        }
    }

    /**
     * Detaches this fragment (the camera button attaches it again), then removes the capture
     * fragment, then the filter fragment. Each pending
     * transaction is run at once, and an IllegalStateException from executePendingTransactions is
     * swallowed. The intensity and firstLaunch are reset so the next entry starts from the
     * default.
     */
    public final void exitCamera() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            selectedIntensity = 0.0f;
            selectedIntensityLabel = null;
            // The two intensity fields are cleared before any transaction, so a later re-entry
            // starts without a selected label.
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.x, R.anim.y)
                    .detach(this)
                    .commit();
            if (this.cameraFragment != null) {
                CaptureFragment captureFragment = cameraFragment;
                FragmentActivity hostActivity = captureFragment.getActivity();
                if (hostActivity != null) {
                    hostActivity.getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.x, R.anim.y)
                            .remove(captureFragment)
                            .commit();
                    // The capture fragment's filter fields are cleared right after its removal is
                    // committed, before the pending transactions are run.
                    captureFragment.filterData = null;
                    captureFragment.filterBean = null;
                    try {
                        hostActivity.getSupportFragmentManager().executePendingTransactions();
                    } catch (IllegalStateException ignored) {
                    }
                }
            }
            if (this.filterFragment != null) {
                FilterFragment filterFragment = this.filterFragment;
                FragmentActivity hostActivity2 = filterFragment.getActivity();
                if (hostActivity2 != null) {
                    // The filter fragment is removed without custom animations, unlike the other
                    // two transactions.
                    hostActivity2.getSupportFragmentManager().beginTransaction().remove(filterFragment).commit();
                    try {
                        hostActivity2.getSupportFragmentManager().executePendingTransactions();
                    } catch (IllegalStateException ignored2) {
                    }
                }
            }
            this.firstLaunch = true;
            try {
                activity.getSupportFragmentManager().executePendingTransactions();
            } catch (IllegalStateException ignored3) {
            }
        }
    }

    /**
     * Null is allowed and does nothing. All callers in this class pass one of the two rounded
     * panels.
     */
    final void fadeInView(View panel) {
        if (panel != null) {
            panel.startAnimation(fadeInAnim);
        }
    }

    /**
     * Follows the same steps as the shutter release: the upgrade screen for a paid filter,
     * otherwise an optional hiding of controls and then setRatio with the tab index.
     */
    public final void takePhoto() {
        if (isProRequired()) {
            ProVideoActivity.start(getActivity(), "Camera_Filter");
        } else {
            AppPreferences.getInstance(getContext());
            if (AppPreferences.isCameraCountCapture()) {
                setControlsVisible(false);
            }
            cameraFragment.setRatio(tabIndex);
        }
    }


    /**
     * Hiding resets the seek slider's shown flag so the next filter pick with an intensity control
     * slides the bar in again.
     */
    private void setBeautyPanelShown(boolean show) {
        if (show) {
            beautyLayout.setVisibility(View.VISIBLE);
            beautyLayout.clearAnimation();
            beautyLayout.startAnimation(beautyShowAnim);
        } else {
            if (beautyLayout.getVisibility() == View.VISIBLE && beautyPanelIdle) {
                beautyLayout.startAnimation(beautyHideAnim);
            }
        }
        effectsButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        beautyEntryButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (show) {
            beautyFader.expand();
            return;
        }
        beautySeekAnimator.shown = false;
        beautyFader.collapse();
    }

    /**
     * Taps are ignored while either panel or either bar is VISIBLE, so a tap there only closes
     * things through onPress.
     */
    @Override
    public final void onTap(float x, float y) {
        boolean panelVisible = adjustPanel.getVisibility() == View.VISIBLE || beautyLayout.getVisibility() == View.VISIBLE || bottomBarLayout.getVisibility() == View.VISIBLE || toolbarLayout.getVisibility() == View.VISIBLE;
        if (panelVisible) {
            return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) focusIndicator.getLayoutParams();
        // The ring is centred on the tap. For example, a tap at (500, 800) with a 100 by 100 ring
        // gives margins of 450 and 750.
        layoutParams.leftMargin = (int) x - focusIndicator.getWidth() / 2;
        layoutParams.topMargin = (int) y - focusIndicator.getHeight() / 2;
        focusIndicator.requestLayout();
        focusIndicator.setVisibility(View.VISIBLE);
        focusIndicator.startAnimation(focusAnim);
        CaptureFragment captureFragment = cameraFragment;
        // The focus request runs on the camera thread, using the capture fragment read just above.
        CameraManager.runOnCameraThread(new FocusCallback(captureFragment));
    }

    /**
     * Hiding collapses both panels and both bars and removes every control. Showing brings the
     * controls back but keeps each entry button hidden while its panel is visible.
     */
    private void setControlsVisible(boolean visible) {
        if (visible) {
            cameraControlView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            shutterButton.setVisibility(View.VISIBLE);
            ratioButton.setVisibility(View.VISIBLE);
            bottomToggleButton.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            if (adjustPanel.getVisibility() != View.VISIBLE) {
                effectsButton.setVisibility(View.VISIBLE);
            }
            if (beautyLayout.getVisibility() != View.VISIBLE) {
                beautyEntryButton.setVisibility(View.VISIBLE);
            }
        } else {
            cameraControlView.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            ratioButton.setVisibility(View.GONE);
            bottomToggleButton.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.GONE);
            beautySeekBar.setVisibility(View.GONE);
            setBeautyPanelShown(false);
            setAdjustPanelShown(false);
            bottomBarSlider.hide();
            toolbarSlider.hide();
            shutterButton.setVisibility(View.GONE);
            effectsButton.setVisibility(View.GONE);
            beautyEntryButton.setVisibility(View.GONE);
        }
    }

    /**
     * A press on the preview hides the seek bar, both panels and both bars, and stops panel
     * animations.
     */
    @Override
    public final void onPress() {
        beautySeekBar.setVisibility(View.GONE);
        setBeautyPanelShown(false);
        setAdjustPanelShown(false);
        bottomBarSlider.hide();
        toolbarSlider.hide();
        clearPanelAnimations();
    }

    /**
     * Returns true only when nothing has been purchased and the current pick is not free, so no
     * filter never needs an upgrade.
     */
    final boolean isProRequired() {
        if (!BillingManager.checkPurchased(getActivity())) {
            if (!isFreeFilter(this.currentFilter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A pick counts as free when it is null or its unlock type is exactly the string "1".
     */
    private static boolean isFreeFilter(FilterBean filterBean) {
        return filterBean == null || "1".equals(filterBean.getUnlockType());
    }

    /**
     * After resume, both entry buttons are hidden again if either panel is still showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adjustPanel.getVisibility() == View.VISIBLE || beautyLayout.getVisibility() == View.VISIBLE) {
            effectsButton.setVisibility(View.INVISIBLE);
            beautyEntryButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Implemented by the host. onFilterChange is forwarded from the filter fragment's onShow.
     */
    public interface FilterChangeListener {
        void onFilterChange();
    }
}
