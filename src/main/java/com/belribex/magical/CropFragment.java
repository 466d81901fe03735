/*
 * Runs the crop-and-rotate screen: a RotateCropImage, a ruler that sets its free rotate angle, a
 * button that turns it a further 90 degrees, and a horizontal list of aspect-ratio presets handled
 * by CropRatioAdapter. Each time the fragment is shown, it reloads the bitmap, angle, aspect and
 * crop rectangle from the activity's work space. This is posted so it runs after the views have
 * been laid out. Confirm gives the image's edited result to the activity when the activity
 * implements OnCropConfirmListener. Cancel only removes the fragment, and the next show reloads
 * the work-space state.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.entity.EditCropBitmap;
import com.belribex.magical.edit.widget.RotateCropImage;
import com.belribex.magical.edit.widget.scaleruler.RotateAngleRuler;
import android.support.v4.app.FragmentActivity;

public class CropFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = CropFragment.class.getSimpleName();

    public static CropFragment newInstance() {
        return new CropFragment();
    }

    private ViewGroup bottomPanel;
    RotateCropImage cropImage;
    RotateAngleRuler angleRuler;
    private RecyclerView ratioList;

    protected View rootView;
    private CropRatioAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bw, container, false);
        }
        TextView toolbarTitle = (TextView) rootView.findViewById(R.id.qr);
        toolbarTitle.setText(R.string.hl);
        rootView.findViewById(R.id.bi).setOnClickListener(this);
        rootView.findViewById(R.id.bx).setOnClickListener(this);
        cropImage = (RotateCropImage) rootView.findViewById(R.id.lv);
        angleRuler = (RotateAngleRuler) rootView.findViewById(R.id.ma);
        ratioList = (RecyclerView) rootView.findViewById(R.id.mp);
        bottomPanel = (ViewGroup) rootView.findViewById(R.id.k5);
        // Builds a plain white drawable for the ruler's cursor.
        GradientDrawable cursor = DrawableBuilder.create()
                .color(0xffffffff)
                .build();
        angleRuler.setCursorDrawable(cursor);
        rootView.findViewById(R.id.cc).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                RotateCropImage image = cropImage;
                // Turns the orientation a quarter turn clockwise and wraps at 360: 270 becomes 0.
                image.setOrientation((image.orientationAngle + 90)%360);
            }
        });
        angleRuler.setCallback(new RotateAngleRulerView.OnScaleChangedListener() {
            @Override public void onScaleChanged(float angle) {
                cropImage.setRotateAngle(angle);
            }
        });
        // Created only once, like rootView, so the ratio selection survives a view recreation and
        // the adapter stays tied to the same image and ruler.
        if (adapter == null) {
            adapter = new CropRatioAdapter(getContext(), cropImage, angleRuler);
            adapter.setItems(CropRatio.RatioPresets.PRESETS);
        }
        ratioList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(adapter);

        return rootView;
    }

    /**
     * Only a transition to visible reloads state, and the cast means the host must be an
     * ImageEditActivity.
     */
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FragmentActivity host = getActivity();
            if (host != null) {
                final EditCropBitmap editCropBitmap = ((ImageEditActivity) host).workSpace.getEditCropBitmap();
                if (rootView != null) {
                    // Posting waits for layout, so rotatedRect has a size before the crop
                    // rectangle is rebuilt from the scaled values.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Restore the crop state saved in the work space
                            RotateCropImage image = cropImage;
                            // A missing crop state fails here inside the posted runnable, on the
                            // UI thread, not when the fragment is shown.
                            if (editCropBitmap == null) {
                                throw new NullPointerException("\u6062\u590d\u7684 EditCropBitmap \u4e3a null");
                            }
                            image.bitmap = editCropBitmap.getBitmap();
                            image.setRotateAngle(editCropBitmap.getRotateAngle());
                            image.aspectX = editCropBitmap.getCropScaleW();
                            image.aspectY = editCropBitmap.getCropScaleH();
                            // An aspect height of 0 gives a ratio of 0, the value the free-ratio
                            // preset also uses.
                            image.aspectRatio = image.aspectY != 0.0f ? image.aspectX / image.aspectY : 0.0f;
                            image.updateCropRect();
                            image.scaleCropRect.set(editCropBitmap.getScaleCropRect());
                            image.setOrientation(editCropBitmap.getOrientationAngle());
                            if (!image.rotatedRect.isEmpty()) {
                                // The stored rectangle is scaled to half the rotated rect's size
                                // on each axis. For example, a left of -0.5 with a 400 px wide
                                // rotated rect gives -100.
                                image.cropRect.left = editCropBitmap.getScaleCropRect().left * (image.rotatedRect.width() / 2.0f);
                                image.cropRect.right = editCropBitmap.getScaleCropRect().right * (image.rotatedRect.width() / 2.0f);
                                image.cropRect.bottom = editCropBitmap.getScaleCropRect().bottom * (image.rotatedRect.height() / 2.0f);
                                image.cropRect.top = editCropBitmap.getScaleCropRect().top * (image.rotatedRect.height() / 2.0f);
                                image.updateScaleCropRect();
                                image.invalidate();
                            }
                            // Moves the ruler to the restored angle so that it agrees with the
                            // image.
                            angleRuler.setCurrentScale(editCropBitmap.getRotateAngle());
                        }
                    });
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bi:
                onCancel();
                break;
            case R.id.bx:
                // If no listener is attached, confirm does nothing and the fragment stays open.
                if (listener != null) {
                    listener.onCropConfirm(this, cropImage.getEditBitmap());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the modal as an unchanged confirm does. Edits are discarded because the state is
     * reloaded the next time it is shown.
     */
    private void onCancel() {
        FragmentActivity host = getActivity();
        if (host != null) {
            ((ImageEditActivity) host).removeOtherFragment(this);
        }
    }

    public interface OnCropConfirmListener {
        void onCropConfirm(CropFragment fragment, EditCropBitmap cropBitmap);
    }

    private OnCropConfirmListener listener;

    /**
     * The listener is set only when the host activity implements the interface, and it is cleared
     * again on detach.
     */
    @Override public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCropConfirmListener) {
            this.listener = (OnCropConfirmListener) context;
        }
    }

    @Override public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        } else {
            return alphaHelper.setDirection(enter);
        }
    }

    private ProgressAnimator alphaHelper = new ProgressAnimator(new ProgressAnimator.ProgressListener() {
        @Override
        public void onProgress(float percent) {
            rootView.setAlpha(percent);
            bottomPanel.setTranslationY(bottomPanel.getHeight() * (1f - percent));
        }
    });
}
