/*
 * Shows a horizontal list of downloadable background images for the edit screen and hands the
 * chosen one to the shared BackgroundEditor singleton. The list is read from a serialized
 * BackgroundBean in the arguments under "extra1". Each item's cached file is checked against its
 * MD5 when the list loads. Items not on disk are downloaded on tap, verified, and then applied if
 * they are still the latest pending selection. The seek bar sends padding to the same editor. Both
 * action buttons end by asking the hosting ImageEditActivity to close this fragment: one commits
 * and notifies the host first, the other restores.
 */
package com.belribex.magical;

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
import com.belribex.magical.edit.widget.BackgroundItemView;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;
import com.xiaopo.flying.sticker.BackgroundView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.FragmentActivity;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import android.support.v7.widget.SimpleItemAnimator;

public class BackgroundFragment2 extends BaseFragment3 implements BaseRecyclerAdapter.OnItemClickListener,
        BaseActivity.BackInterceptor, AdjustSeekBar.OnSeekBarChangeListener {
    private TextView titleView;
    private AdjustSeekBar seekBar;
    private RecyclerView recyclerView;
    private BackgroundBean background;
    /**
     * Starts empty and is replaced in loadBackground; adapter positions index straight into it, so
     * it must stay in step with what the adapter was given.
     */
    private List<BackgroundBean.BgListBean> bgList = new ArrayList<>();
    private BackgroundAdapter adapter;
    /**
     * True when no purchase is found and the background's unlock type equals "3"; its only use
     * here is being copied to the adapter, which draws lock marks from it.
     */
    private boolean unlockRequired;

    /**
     * Position of the last tap that started a download, or -1. A finished download applies itself
     * only if this still matches. Example: tap undownloaded 2, then undownloaded 5; when 2
     * finishes, selectedPosition is 5, so 2 is only marked downloaded. A tap on an already
     * downloaded item does not change this field.
     */
    private int selectedPosition = -1;

    private float density;

    private BackgroundView backgroundView;

    /**
     * The bundle starts empty; loadBackground looks for "extra1" in it, so nothing is listed
     * unless a caller adds that key.
     */
    public static BackgroundFragment2 newInstance() {
        Bundle args = new Bundle();
        BackgroundFragment2 fragment = new BackgroundFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bt, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seekBar = view.findViewById(R.id.ac);
        // This cast requires the host to be ImageEditActivity.
        backgroundView = ((ImageEditActivity) getActivity()).backgroundView;

        recyclerView = view.findViewById(R.id.mh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new BackgroundAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        titleView = view.findViewById(R.id.qr);
        // Runs after the adapter and title view exist, because loadBackground fills them only when
        // they are non-null.
        loadBackground();

        adapter.itemClickListener = this;

        seekBar.setOnSeekBarChangeListener(this);

        view.findViewById(R.id.bx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The commit must come before onEditChanged so the host sees the finished change.
                BackgroundEditor.getInstance().commit();
                if (host != null) {
                    host.onEditChanged();
                }
                registerToEditor();
            }
        });

        view.findViewById(R.id.bi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundEditor.getInstance().restore();
                registerToEditor();
            }
        });

        view.findViewById(R.id.bt).setVisibility(View.GONE);

        // Density converts the 58 dp centering offset to pixels. The cast below assumes a
        // SimpleItemAnimator, and change animations are turned off so a selection rebind does not
        // cross-fade.
        density = getResources().getDisplayMetrics().density;

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Only changes flagged as coming from the user are written as padding.
     */
    @Override
    public final void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            BackgroundEditor.getInstance().setPadding(progress);
        }
    }

    /**
     * When both currentTab and pendingTab are 0, the editor is first given white and pendingTab 3,
     * so padding has something to apply to. In any other state, only the view is redrawn. setColor
     * returns the editor, which is why the assignment can be chained.
     */
    @Override
    public final void onStartTrackingTouch() {
        if (BackgroundEditor.getInstance().currentTab == 0 && BackgroundEditor.getInstance().pendingTab == 0) {
            BackgroundEditor.getInstance().setColor(Color.WHITE).pendingTab = 3;
        }
        BackgroundEditor.getInstance().invalidateView();
    }

    @Override
    public final void onStopTrackingTouch(AdjustSeekBar seekBar) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void onItemClick(View view, int position) {
        applyBackground(position, true);
    }

    /**
     * Handles three cases. An item that is null or already downloading is ignored, so repeated
     * taps do nothing. A downloaded item is decoded by Glide from its cache path plus "/" plus its
     * file name, and is then set on the editor. Any other item starts a download. centerView is
     * true for user taps and false when a finished download re-enters.
     */
    private void applyBackground(final int position, final boolean centerView) {
        final BackgroundBean.BgListBean bean = bgList.get(position);
        if (bean == null || bean.isDownloading()) {
            return;
        }

        if (bean.isAlreadyDown()) {
            if (centerView) {
                // The offset is 58 dp in pixels; at density 3 that is 174 px.
                RecyclerViewCenter.centerItemInView(recyclerView, position, 58 * density, 0);
                adapter.setSelectedPosition(position);
            }

            if (backgroundView != null) {
                GlideApp.with(getActivity()).asBitmap().load(
                        bean.getCacheSavePath(getActivity(), 0).concat("/").concat(bean.getFileName(0))
                ).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public final void onResourceReady(Bitmap asset, Transition<? super Bitmap> transition) {
                        Bitmap bitmap = (Bitmap) asset;
                        if (bitmap != null) {
                            // pendingTab is set to 4 before setBitmap, so the editor already has
                            // the new tab when the bitmap arrives.
                            BackgroundEditor editor = BackgroundEditor.getInstance().setSelection(background, bean);
                            editor.pendingTab = 4;
                            editor.setBitmap(bitmap);
                        }
                    }
                });
            }
        } else {
            // The downloading flag is set before the request so the early return above blocks a
            // second download of the same item.
            bean.setDownloading(true);
            selectedPosition = position;
            adapter.setSelectedPosition(position);
            // The class name is the tag that onHiddenChanged uses to cancel these downloads.
            SubscribedFilterLoader.downloadFile(getActivity(),
                    bean, getClass().getName(), 0, new DownloadListener() {
                        @Override
                        public final void onFileCached(File file) {

                        }

                        @Override
                        public final void onDownloadSucceeded(File file) {
                            String fileVerify = bean.getFileMd5(0);
                            // The file must match the item's MD5 at index 0 before it counts as
                            // downloaded.
                            if (FileVerifier.verifyChecksum(file, fileVerify)) {
                                // destroyed guards against touching the adapter after the fragment
                                // is gone, since callbacks can arrive late.
                                if (!destroyed) {
                                    bean.setAlreadyDown(true);
                                    bean.setDownloading(false);
                                    adapter.notifyItemChanged(position);
                                    if (selectedPosition == position) {
                                        // alreadyDown is now true, so this call takes the decode
                                        // branch without centering again.
                                        applyBackground(position, false);
                                    }
                                }
                            } else if (!destroyed) {
                                // On a checksum mismatch, alreadyDown is left as it was and
                                // downloading is cleared, so the next tap tries again.
                                bean.setDownloading(false);
                                adapter.notifyItemChanged(position);
                            }
                        }

                        @Override
                        public final void onDownloadFailed() {
                            if (!destroyed) {
                                bean.setAlreadyDown(false);
                                bean.setDownloading(false);
                                adapter.notifyItemChanged(position);
                            }
                        }
                    });
        }
    }

    /**
     * When shown, the list is reloaded (files re-verified) and the seek bar is synced to
     * pendingPadding. When hidden, pending downloads under this class's tag are cancelled.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadBackground();
            if (seekBar != null) {
                seekBar.setProgress(BackgroundEditor.getInstance().pendingPadding);
            }
        } else {
            SubscribedFilterLoader.cancelDownloads(getClass().getName());
        }
    }

    /**
     * Stops silently at the first null: missing arguments, missing "extra1", or a null item list.
     */
    private void loadBackground() {
        Bundle extra1 = BackgroundFragment2.this.getArguments();
        if (extra1 != null) {
            background = (BackgroundBean) extra1.getSerializable("extra1");
            if (background != null) {
                bgList = background.getBgList();
                if (bgList != null) {
                    unlockRequired = !BillingManager.checkPurchased(getActivity()) && "3".equals(background.getUnlockType());
                    for (BackgroundBean.BgListBean bgListBean : bgList) {
                        // Each item's alreadyDown flag is set from whether a file exists at its
                        // cache path and matches its MD5.
                        boolean fileVerify = FileVerifier.verifyFileAt(
                                bgListBean.getCacheSavePath(getActivity(), 0).concat("/").concat(bgListBean.getFileName(0)), bgListBean.getFileMd5(0));
                        bgListBean.setAlreadyDown(fileVerify);
                    }
                }
                if (adapter != null) {
                    adapter.locked = unlockRequired;
                    adapter.setItems(bgList);
                }
                if (titleView != null) {
                    titleView.setText(background.getName());
                }
            }
        }
    }

    /**
     * Back discards the pending background change through restore; the method returns false.
     */
    @Override
    public final boolean interceptBack() {
        BackgroundEditor.getInstance().restore();
        return false;
    }

    /**
     * Asks ImageEditActivity to close this fragment; does nothing once the fragment is detached.
     */
    private void registerToEditor() {
        FragmentActivity host = getActivity();
        if (host != null) {
            ((ImageEditActivity) host).closeFragment(this);
        }
    }

    /**
     * Uses one item type. Each row shows the lock state, the downloaded state, a progress view
     * while downloading, and the thumbnail.
     */
    static final class BackgroundAdapter extends BaseRecyclerAdapter {
        boolean locked;
        /**
         * A dark solid fill shown while Glide loads each thumbnail.
         */
        Drawable placeholder = DrawableBuilder.newBuilder().solidColor("#1D1D1D").build();

        public BackgroundAdapter(Context context) {
            super(context);
        }

        @Override
        public final ItemType[] getItemTypes() {
            return new ItemType[]{new ItemType(0, R.layout.dk)};
        }

        @Override
        public final int getItemViewType(int position) {
            return 0;
        }

        @Override
        public final void bindItem(int i, View view, int type, Object item) {
            BackgroundBean.BgListBean bean = (BackgroundBean.BgListBean) item;
            BackgroundItemView imageView = (BackgroundItemView) view.findViewById(R.id.ge);
            View pendingView = view.findViewById(R.id.lh);

            imageView.setLock(locked);
            imageView.setHasDown(bean.isAlreadyDown());

            if (bean.isDownloading()) {
                pendingView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the item layout the same size.
                pendingView.setVisibility(View.INVISIBLE);
            }

            GlideApp.with(view)
                    .load(bean.getThumb())
                    .placeholder(placeholder)
                    .into(imageView);

        }

        @Override
        public final void onItemViewCreated(View view, int type) {

        }
    }
}
