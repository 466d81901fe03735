/*
 * Shows a horizontal list whose first four entries are fixed actions (revert, photo, blur, color),
 * followed by backgrounds loaded from the network. Each tap drives the shared BackgroundEditor, in
 * some cases through a picker fragment. The photo path commits the picked bitmap, and canceling
 * the picker restores the committed state. The seek bar writes the padding straight into both the
 * committed and pending state. The list is fetched the first time the fragment is shown until a
 * fetch succeeds, and the download is canceled when it is hidden. A custom animator fades and
 * slides the panel and moves the activity's compare button with it.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.entity.BackgroundBean;
import com.belribex.magical.edit.entity.NetBean;
import com.belribex.magical.edit.widget.BackgroundItemView;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.FragmentActivity;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class BackgroundFragment extends BaseFragment3 implements BaseRecyclerAdapter.OnItemClickListener, AdjustSeekBar.OnSeekBarChangeListener {
    private View rootView;
    private RecyclerView recyclerView;
    private ViewGroup container;
    BackgroundAdapter adapter;
    List<BackgroundBean> backgrounds;

    /**
     * Set only when a non-null list arrives, so every later show retries the request until one
     * succeeds.
     */
    boolean dataLoaded;

    private AdjustSeekBar seekBar;
    private float density;
    /**
     * Turns true once a purchase is detected, after which onResume no longer checks.
     */
    private boolean resumeChecked;

    PhotoPickerFragment inputFragment;

    /**
     * progress runs toward 1 on enter: the panel fades in and slides up by the container height.
     * The compare button rises with it, clamped at zero.
     */
    private ProgressAnimator slideHelper = new ProgressAnimator(new ProgressAnimator.ProgressListener() {
        @Override
        public final void onProgress(float progress) {
            rootView.setAlpha(progress);
            rootView.setTranslationY((1 - progress) * container.getHeight());
            final ImageEditActivity activity = (ImageEditActivity) getActivity();
            if (activity != null) {
                // For example, with progress 0.5, a container height of 400 and the dimension at
                // 120 px, the margin is max(0, 200 − 120) = 80, plus 13 dp.
                final int marginValue = Math.max(0, (int) (progress * container.getHeight() - MagicalApplication.instance.getResources().getDimension(R.dimen.dh)));
                ((ViewGroup.MarginLayoutParams) activity.compareButton.getLayoutParams()).bottomMargin = marginValue + DensityUtils.dpToPx(activity, 13.0F);
                activity.compareButton.requestLayout();
            }
        }
    });

    public static BackgroundFragment newInstance() {
        final BackgroundFragment fragment = new BackgroundFragment();

        final Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.bu, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        this.recyclerView = (RecyclerView) view.findViewById(R.id.mh);
        this.seekBar = (AdjustSeekBar) view.findViewById(R.id.ac);
        this.seekBar.setOnSeekBarChangeListener(this);

        this.container = (ViewGroup) view.findViewById(R.id.in);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter = new BackgroundAdapter(getActivity()));

        backgrounds = new ArrayList<>();
        // Four null entries go after the four fixed beans that setBackgrounds adds, giving eight
        // items; bindItem draws the nulls as empty placeholders.
        List<BackgroundBean> defaultData = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            BackgroundBean bean = null;
            defaultData.add(bean);
        }
        setBackgrounds(defaultData);
        adapter.setItems(backgrounds);
        adapter.itemClickListener = this;

        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onItemClick(final View view, final int index) {
        // 58 dp is turned into pixels with the screen density stored in onViewCreated.
        RecyclerViewCenter.centerItemInView(recyclerView, index, 58 * density, 0);

        if (index == 0) {
            // The host is told before reset, and only if something other than revert was active.
            if (host != null && BackgroundEditor.getInstance().currentTab != BackgroundEditor.Tab.TAB_REVERT) {
                host.onEditChanged();
            }
            BackgroundEditor.getInstance().pendingTab = BackgroundEditor.Tab.TAB_REVERT;
            BackgroundEditor.getInstance().currentTab = BackgroundEditor.Tab.TAB_REVERT;
            BackgroundEditor.getInstance().reset();
            syncSeekBarProgress();
        } else if (index == 1) {

            // Only pendingTab changes here; canceling the picker runs restore(), which sets it
            // back to currentTab.
            BackgroundEditor.getInstance().pendingTab = BackgroundEditor.Tab.TAB_IMAGE;

            final String fragmentName = PhotoPickerFragment.class.getName();
            inputFragment = (PhotoPickerFragment) findFragment(fragmentName);
            if (inputFragment == null) {
                inputFragment = new PhotoPickerFragment();
                switchFragment(inputFragment, R.id.ja, R.anim.x, R.anim.y, fragmentName, false);
            }
            if (inputFragment != null) {
                // Set again on each tap, so a picker that is reused calls back into this fragment.
                inputFragment.callback = new PhotoPickerFragment.PhotoPickerCallback() {

                    @Override
                    public final boolean canClose() {
                        BackgroundEditor.getInstance().restore();
                        hideInputFragment();
                        syncSeekBarProgress();
                        return true;
                    }

                    @Override
                    public final void onPhotoSelected(final String path) {
                        // An invalid path keeps the picker open and changes nothing.
                        if (FileUtils.isValidImage(getActivity(), path, true)) {
                            hideInputFragment();
                            GlideApp.with(BackgroundFragment.this).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    if (bitmap != null) {
                                        // Clears the list selection, sets the bitmap (which resets
                                        // the color), and commits under TAB_IMAGE, so the layer
                                        // size is 1×1, then resets the panel.
                                        BackgroundEditor.getInstance().setSelection(null, null).setBitmap(bitmap).commit().applyLayers();
                                        syncSeekBarProgress();
                                        if (host != null) {
                                            host.onEditChanged();
                                        }
                                    }
                                }
                            });
                        }
                    }
                };

                FragmentActivity activity = (FragmentActivity) getActivity();
                // Only a picker that is already hidden is added back; a new one has been placed by
                // switchFragment.
                if (activity != null && inputFragment.isHidden()) {
                    ((ImageEditActivity) activity).addOtherFragment(inputFragment);
                }
            }
        } else if (index == 2) {
            BackgroundEditor.getInstance().pendingTab = BackgroundEditor.Tab.TAB_BLUR;
            // Tapping blur again while it is active skips the blur work but still notifies the
            // host.
            if (BackgroundEditor.getInstance().currentTab != BackgroundEditor.Tab.TAB_BLUR) {
                ImageEditActivity activity = (ImageEditActivity) getActivity();
                if (activity != null) {
                    Bitmap newBitmap = activity.workSpace.getEditCropBitmap().getBitmap();
                    newBitmap = StackBlur.blur(newBitmap, StackBlur.getScale(newBitmap));
                    // Commits right away with no preview step; the activity resets the panel
                    // instead of applyLayers.
                    BackgroundEditor.getInstance().setSelection(null, null).setBitmap(newBitmap).commit();
                    activity.resetPanel();
                }
            }
            if (host != null) {
                host.onEditChanged();
            }
        } else if (index == 3) {

            // The tab is left unchanged here. markDirty stops touch ends from recording the matrix
            // while the picker is open.
            final String fragmentName = ColorPickerFragment.class.getName();
            ColorPickerFragment colorPickerFragment = (ColorPickerFragment) findFragment(fragmentName);
            if (colorPickerFragment == null) {
                colorPickerFragment = ColorPickerFragment.newInstance();
                switchFragment(colorPickerFragment, R.id.iv, 0, 0, fragmentName, false);
            }

            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((ImageEditActivity) activity).showFragment(colorPickerFragment);
                BackgroundEditor.getInstance().markDirty();
            }
        } else {
            // Indices of 4 and above are list items; a null placeholder entry ignores the tap.
            final BackgroundBean bean = backgrounds.get(index);
            if (bean != null) {
                final String fragmentName = BackgroundFragment2.class.getName();
                BackgroundFragment2 fragment = (BackgroundFragment2) findFragment(fragmentName);
                if (fragment == null) {
                    fragment = BackgroundFragment2.newInstance();
                    switchFragment(fragment, R.id.iv, 0, 0, fragmentName, false);
                }
                Bundle arguments = new Bundle();
                // The bean goes to the item editor under the key "extra1".
                arguments.putSerializable("extra1", bean);
                fragment.setArguments(arguments);

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((ImageEditActivity) activity).showFragment(fragment);
                    BackgroundEditor.getInstance().markDirty();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // On each show the slider is re-synced and, if no list has loaded yet, the request is made
        // again.
        if (!hidden) {
            syncSeekBarProgress();
            if (!this.dataLoaded) {
                FragmentActivity activity = getActivity();
                String tag = getClass().getName();
                NetBeanCallback callback = new NetBeanCallback<NetBean<List<BackgroundBean>>>() {

                    @Override
                    public final void handleBean(Response response, NetBean netBean) {
                        super.handleBean(response, netBean);
                        List<BackgroundBean> data = (List<BackgroundBean>) netBean.getData();
                        if (data != null) {
                            dataLoaded = true;
                            setBackgrounds(data);
                            adapter.setItems(backgrounds);
                        } else {
                            // A response with no data is handled as an error, and dataLoaded stays
                            // false.
                            super.onError(response);
                        }
                    }

                    @Override
                    public final void onError(Response response) {
                        super.onError(response);
                    }
                };
                // The request is tagged with this class name, so the hide branch below can cancel
                // it.
                SubscribedFilterLoader.requestSigned("https://api.backgrounds.example/".concat("bg/getBg.php"), null, activity, tag, callback);
            }
        } else {
            SubscribedFilterLoader.cancelDownloads(getClass().getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a purchase is found, the list is redrawn so bindItem drops the lock marks, and
        // later resumes skip this block.
        if (!resumeChecked) {
            if (adapter != null && BillingManager.checkPurchased(getActivity())) {
                adapter.notifyDataSetChanged();
            }
            resumeChecked = BillingManager.checkPurchased(getActivity());
        }
    }

    @Override
    public final void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            BackgroundEditor editor = BackgroundEditor.getInstance();
            // Both copies are written, so the padding survives restore() without a commit.
            editor.currentPadding = progress;
            editor.pendingPadding = progress;
            editor.maskView.setBgPadding(progress);
            editor.backgroundView.setBgPadding(progress);
            // The matrix after padding becomes the position that restore() returns to.
            editor.contentMatrix = editor.backgroundView.getContentMatrix();
            editor.updateLock();
            if (editor.layerProvider != null) {
                editor.syncPaddingLayer();
                editor.syncImgLayer();
                editor.flushLayer();
            }
            if (host != null) {
                host.onEditChanged();
            }
        }
    }

    @Override
    public final void onStartTrackingTouch() {
        // With no background (revert tab), dragging first commits white under TAB_COLOR.
        // pendingTab is set before commit so that currentTab becomes TAB_COLOR.
        if (BackgroundEditor.getInstance().currentTab == BackgroundEditor.Tab.TAB_REVERT) {
            BackgroundEditor editor = BackgroundEditor.getInstance().setColor(Color.WHITE);
            editor.pendingTab = BackgroundEditor.Tab.TAB_COLOR;
            editor.commit();
        }
        BackgroundEditor.getInstance().invalidateView();
    }

    @Override
    public final void onStopTrackingTouch(AdjustSeekBar seekBar) {
    }

    /**
     * Always puts four fresh beans first so that positions 0–3 stay the fixed actions; a
     * downloaded list of 12 gives 16 items, and null gives 4.
     */
    private void setBackgrounds(final List<BackgroundBean> list) {
        backgrounds.clear();
        for (int i = 0; i < 4; i++) {
            backgrounds.add(new BackgroundBean());
        }
        if (list != null) {
            backgrounds.addAll(list);
        }
    }

    public final void syncSeekBarProgress() {
        if (seekBar != null) {
            seekBar.setProgress(BackgroundEditor.getInstance().currentPadding);
        }
    }

    private void hideInputFragment() {
        FragmentActivity activity = getActivity();
        // Removes the picker only while it is shown.
        if (activity != null && inputFragment != null && !inputFragment.isHidden()) {
            ((ImageEditActivity) activity).removeOtherFragment(inputFragment);
        }
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // A nextAnim of 0 keeps the default; any other value uses the slide animator, run forward
        // or backward depending on enter.
        return nextAnim == 0 ? super.onCreateAnimator(transit, enter, nextAnim) : slideHelper.setDirection(enter);
    }

    static final class BackgroundAdapter extends BaseRecyclerAdapter {
        Drawable defaultBackground;
        Context context;

        public BackgroundAdapter(Context context) {
            super(context);
            this.context = context;
            this.defaultBackground = DrawableBuilder.newBuilder().setColor("#1D1D1D").build();
        }

        @Override
        public final ItemType[] getItemTypes() {
            // Type 0 is a fixed action item and type 1 a downloaded background.
            return new ItemType[]{new ItemType(0, R.layout.cn), new ItemType(1, R.layout.co)};
        }

        @Override
        public final int getItemViewType(int position) {
            return position < 4 ? 0 : 1;
        }

        @Override
        public final void bindItem(final int index, View view, int viewType, Object viewData) {
            final BackgroundBean bean = (BackgroundBean) viewData;
            // Null entries only get the down state set on their image view.
            if (bean == null) {
                BackgroundItemView imageView = (BackgroundItemView) view.findViewById(R.id.gb);
                if (imageView != null) {
                    imageView.setHasDown(true);
                }
            } else {
                if (viewType == 0) {
                    String str = null;
                    Drawable drawable = null;
                    // Each of positions 0–3 gets its own icon and label; drawable stays null at
                    // other positions, so nothing is set.
                    switch (index) {
                        case 0:
                            drawable = context.getResources().getDrawable(R.drawable.jf);
                            str = context.getString(R.string.ad);
                            break;
                        case 1:
                            drawable = context.getResources().getDrawable(R.drawable.jg);
                            str = context.getString(R.string.ae);
                            break;
                        case 2:
                            drawable = context.getResources().getDrawable(R.drawable.jc);
                            str = context.getString(R.string.ab);
                            break;
                        case 3:
                            drawable = context.getResources().getDrawable(R.drawable.jd);
                            str = context.getString(R.string.ac);
                            break;
                    }
                    if (drawable != null) {
                        TextView textView = (TextView) view.findViewById(R.id.qr);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        textView.setCompoundDrawables(null, drawable, null, null);
                        textView.setText(str);
                    }
                } else {
                    BackgroundItemView imageView = (BackgroundItemView) view.findViewById(R.id.gb);
                    imageView.setHasDown(true);
                    // Never locked after a purchase; otherwise locked when the unlock type is "2"
                    // or "3".
                    imageView.setLock(BillingManager.checkPurchased(context) ? false : "2".equals(bean.getUnlockType()) || "3".equals(bean.getUnlockType()));
                    TextView textView = (TextView) view.findViewById(R.id.qr);
                    textView.setText(bean.getName());
                    GlideApp.with(view).load(bean.getPreview()).placeholder(this.defaultBackground).into(imageView);
                }
            }
        }

        @Override
        public final void onItemClick(View view, int position) {
        }
    }
}
