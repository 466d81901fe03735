/*
 * Lets the user choose a blur mask mode (normal, circle or line) over the photo preview and writes
 * the mask's centre, radii and angle into the host's BeautyData. showAt loads the stored values
 * into the fields and fits the mask view over the host's preview rect. While the user drags, the
 * mask view's change callback writes each edit straight to BeautyData through saveParams. Confirm
 * first copies the view's geometry into the fields. Cancel and back write the fields as they
 * stand, so BeautyData returns to the values last loaded or confirmed. The same fields are carried
 * across recreation in the saved instance state.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.entity.BeautyData;
import com.belribex.magical.edit.widget.BlurMaskView;

/**
 * Also implements BackInterceptor so the back key closes this panel through confirm instead of
 * being handled by the activity.
 */
public class BlurMaskFragment extends BaseEditFragment implements View.OnClickListener, BaseActivity.BackInterceptor {
    public static final String TAG = BlurMaskFragment.class.getSimpleName();

    public static BlurMaskFragment newInstance() {
        return new BlurMaskFragment();
    }

    private TextView titleView;
    BlurMaskView blurMaskView;

    protected View rootView;
    private View normalButton;
    private View circleButton;
    private View lineButton;
    private View bottomPanel;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so a second onCreateView reuses it; the lookups and
        // listeners below still run each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bh, container, false);
        }
        titleView = (TextView) rootView.findViewById(R.id.qr);
        rootView.findViewById(R.id.bi).setOnClickListener(this);
        rootView.findViewById(R.id.bx).setOnClickListener(this);
        blurMaskView = (BlurMaskView) rootView.findViewById(R.id.kp);
        bottomPanel = rootView.findViewById(R.id.j6);
        normalButton = rootView.findViewById(R.id.j_);
        circleButton = rootView.findViewById(R.id.jg);
        lineButton = rootView.findViewById(R.id.j4);
        normalButton.setOnClickListener(this);
        circleButton.setOnClickListener(this);
        lineButton.setOnClickListener(this);

        ImageView normalIcon = (ImageView) rootView.findViewById(R.id.hx);
        ImageView circleIcon = (ImageView) rootView.findViewById(R.id.i4);
        ImageView lineIcon = (ImageView) rootView.findViewById(R.id.ht);

        normalIcon.setImageDrawable(createSelector(R.drawable.j2, R.drawable.j3));
        circleIcon.setImageDrawable(createSelector(R.drawable.j4, R.drawable.j5));
        lineIcon.setImageDrawable(createSelector(R.drawable.j0, R.drawable.j1));

        // After recreation the fields come from the bundle, each falling back to its current
        // value, and the restored geometry is pushed to the mask view at once rather than through
        // showAt.
        if (savedInstanceState != null) {
            maskType = savedInstanceState.getInt(KEY_PARAM_TYPE, maskType);
            maskCenter.x = savedInstanceState.getFloat(KEY_RADIAL_CENTRAL_X, maskCenter.x);
            maskCenter.y = savedInstanceState.getFloat(KEY_RADIAL_CENTRAL_Y, maskCenter.y);
            insideRadius = savedInstanceState.getFloat(KEY_RADIAL_INSIDE_RADIUS, insideRadius);
            outsideRadius = savedInstanceState.getFloat(KEY_RADIAL_OUTSIDE_RADIUS, outsideRadius);
            maskAngle = savedInstanceState.getFloat(KEY_LINEAR_ANGLE, maskAngle);
            blurMaskView.setMaskCenterScale(maskCenter.x, maskCenter.y);
            blurMaskView.setOutMaskRadiusForScale(outsideRadius);
            blurMaskView.setMaskStrokeWidthForScaleByWidth(0.6f);
            blurMaskView.setMaxMaskRadiusForScale(0.6f);
            blurMaskView.setMaskAngle(maskAngle);
        }
        // Switches the mode with animation; a restored type selects the matching button, and a
        // fresh fragment starts with type 0 (normal).
        updateMode(maskType, false);
        blurMaskView.setOnMaskChangeListener(new BlurMaskView.OnMaskChangeListener() {
            @Override
            public void onMaskChanged(PointF centralScale, float angle, float outsideRadiusScale, float insideRadiusScale) {
                int type = modeToType(blurMaskView.getMode());
                saveParams(type, centralScale.x, centralScale.y, outsideRadiusScale, insideRadiusScale, angle);
            }
        });
        return rootView;
    }

    // Maps the mask mode to the type stored in BeautyData: 0 normal, 1 circle, 2 line.
    private static int modeToType(BlurMaskView.Mode mode) {
        switch (mode) {
            case CIRCLE:
                return 1;
            case LINE:
                return 2;
            case NORMAL:
            default:
                return 0;
        }
    }

    private static final String KEY_PARAM_TYPE = "key_param_type";
    private static final String KEY_RADIAL_CENTRAL_X = "key_radial_central_x";
    private static final String KEY_RADIAL_CENTRAL_Y = "key_radial_central_y";
    private static final String KEY_RADIAL_INSIDE_RADIUS = "key_radial_inside_radius";
    private static final String KEY_RADIAL_OUTSIDE_RADIUS = "key_radial_outside_radius";
    private static final String KEY_LINEAR_ANGLE = "key_linear_angle";

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PARAM_TYPE, maskType);
        outState.putFloat(KEY_RADIAL_CENTRAL_X, maskCenter.x);
        outState.putFloat(KEY_RADIAL_CENTRAL_Y, maskCenter.y);
        outState.putFloat(KEY_RADIAL_INSIDE_RADIUS, insideRadius);
        outState.putFloat(KEY_RADIAL_OUTSIDE_RADIUS, outsideRadius);
        outState.putFloat(KEY_LINEAR_ANGLE, maskAngle);
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // A transaction with no animation resource gets the default animator; any other value is
        // replaced by the shared fade and slide animator, whatever resource was asked for.
        if (nextAnim == 0) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        } else {
            return alphaHelper.setDirection(enter);
        }
    }

    /**
     * Fades the whole panel and slides the bottom panel in: at percent 0.25 a 200 px panel sits
     * 150 px below its place, and at 1 it is in place. It reads rootView and bottomPanel, so it
     * must run only after onCreateView.
     */
    private ProgressAnimator alphaHelper = new ProgressAnimator(new ProgressAnimator.ProgressListener() {
        @Override
        public void onProgress(float percent) {
            rootView.setAlpha(percent);
            bottomPanel.setTranslationY(bottomPanel.getHeight() * (1f - percent));
        }
    });

    /**
     * The last loaded or confirmed mask state: type uses the 0/1/2 codes of modeToType, and the
     * centre and radii are values scaled to the view rather than pixels.
     */
    private int maskType;
    private PointF maskCenter = new PointF();
    private float insideRadius;
    private float outsideRadius;
    private float maskAngle;

    /**
     * Needs onCreateView to have run, since titleView is used at once. Without a host only the
     * title changes.
     */
    public final void showAt(String title) {
        titleView.setText(title);
        if (host != null) {
            Rect bounds = new Rect();
            host.getPreviewRect(bounds);
            // Moves and resizes the mask view so it covers exactly the host's preview rectangle.
            blurMaskView.setTranslationX(bounds.left);
            blurMaskView.setTranslationY(bounds.top);
            blurMaskView.getLayoutParams().width = bounds.width();
            blurMaskView.getLayoutParams().height = bounds.height();
            blurMaskView.requestLayout();

            BeautyData data = host.getBeautyData();
            maskType = data.getType();
            maskCenter.x = data.getRadialCentral()[0];
            maskCenter.y = data.getRadialCentral()[1];
            insideRadius = data.getRadialInsideRadius();
            outsideRadius = data.getRadialOutsideRadius();
            maskAngle = data.getLinearAngle();
            // The mode is set with no animation because it is the starting state being loaded, not
            // a change the user made.
            updateMode(maskType, true);
            // The geometry is applied only after the next layout pass, once the resized view has
            // been laid out. The listener removes itself first, so it runs just once per showAt.
            blurMaskView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    blurMaskView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    blurMaskView.setMaskCenterScale(maskCenter.x, maskCenter.y);
                    blurMaskView.setOutMaskRadiusForScale(outsideRadius);
                    blurMaskView.setMaskAngle(maskAngle);
                    blurMaskView.setMaskStrokeWidthForScaleByWidth(0.6f);
                    blurMaskView.setMaxMaskRadiusForScale(0.6f);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bi:
                onCancel();
                break;
            case R.id.bx:
                // Reads the final geometry from the mask view into the fields. The host is told
                // about the edit first, and confirm then writes the fields and closes the panel.
                maskType = modeToType(blurMaskView.getMode());
                blurMaskView.fillMaskCenterScale(maskCenter);
                outsideRadius = blurMaskView.getOutMaskRadiusScale();
                insideRadius = blurMaskView.getInMaskRadiusScale();
                maskAngle = blurMaskView.getMaskAngle();
                if (host != null) {
                    host.onEditChanged();
                }
                confirm();
                break;
            case R.id.j4:
                updateMode(2, false);
                break;
            case R.id.j_:
                updateMode(0, false);
                break;
            case R.id.jg:
                updateMode(1, false);
                break;
            default:
                break;
        }
    }

    private void updateMode(int type, boolean immediately) {
        normalButton.setSelected(type==0);
        circleButton.setSelected(type==1);
        lineButton.setSelected(type==2);
        switch (type) {
            case 0:
                blurMaskView.setMode(BlurMaskView.Mode.NORMAL, immediately);
                break;
            case 1:
                blurMaskView.setMode(BlurMaskView.Mode.CIRCLE, immediately);
                blurMaskView.setMinMaskRadiusForScale(0.1f);
                break;
            case 2:
                blurMaskView.setMode(BlurMaskView.Mode.LINE, immediately);
                blurMaskView.setMinMaskRadiusForScale(0.05f);
                break;
            default:
                break;
        }
    }

    /**
     * Cancel shares confirm's path, but because the fields were not refreshed from the view it
     * restores the values loaded in showAt.
     */
    private void onCancel() {
        confirm();
    }

    @Override
    public final boolean interceptBack() {
        confirm();
        return true;
    }

    private void confirm() {
        saveParams(maskType, maskCenter.x, maskCenter.y, outsideRadius, insideRadius, maskAngle);
        if (host != null) {
            host.closeFragment(this);
        }
    }

    /**
     * Without a host nothing is stored. Each call builds a new two-element centre array before
     * writing it to BeautyData, then passes the same data object back to the host.
     */
    public final void saveParams(int maskType, float centralX, float centralY, float outsideRadius, float insideRadius, float maskAngle) {
        if (host != null) {
            BeautyData data = host.getBeautyData();
            data.setType(maskType);
            float[] radialCentral = new float[2];
            radialCentral[0] = centralX;
            radialCentral[1] = centralY;
            data.setRadialCentral(radialCentral);
            data.setRadialOutsideRadius(outsideRadius);
            data.setRadialInsideRadius(insideRadius);
            data.setLinearAngle(maskAngle);
            host.setBeautyData(data);
        }

    }

    /**
     * StateListDrawable uses the first state set that matches, so the normal drawable shows only
     * when the view is neither selected nor pressed. Selected, pressed or both show the selected
     * drawable.
     */
    private static StateListDrawable createSelector(int normal, int selected) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_selected, -android.R.attr.state_pressed},
                MagicalApplication.instance.getResources().getDrawable(normal));
        drawable.addState(new int[]{android.R.attr.state_selected},
                MagicalApplication.instance.getResources().getDrawable(selected));
        drawable.addState(new int[]{android.R.attr.state_pressed},
                MagicalApplication.instance.getResources().getDrawable(selected));
        return drawable;
    }
}
