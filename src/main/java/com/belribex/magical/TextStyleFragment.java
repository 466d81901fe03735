/*
 * Runs a panel listing text styles for the sticker editor. The first time it is shown it fetches
 * the style list and marks each style whose two cached files pass their checksums as downloaded.
 * Tapping a style that is not yet downloaded fetches its preview and both files, and only when
 * both verify is the style selected. Selecting a downloaded style removes the current text sticker
 * and passes the style to selectListener. Apply registers the current sticker with
 * TextStickerHelper, while cancel or back restores the edited sticker or drops the new one; both
 * end in resetEditState, which hides the panel through the host activity.
 */
package com.belribex.magical;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.entity.AbstTextBean;
import com.belribex.magical.edit.entity.NetBean;
import com.belribex.magical.edit.entity.StyleTextBean;
import com.belribex.magical.pins.CutpasteActivity;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SimpleItemAnimator;

/**
 * As back-key interceptor it makes back behave like the cancel button.
 */
public class TextStyleFragment extends BaseFragment3 implements BaseRecyclerAdapter.OnItemClickListener, BaseActivity.BackInterceptor {
    TextStickerAdapter adapter;
    /**
     * Set when the style list response arrives; until then the list shows placeholders and every
     * showing sends a request.
     */
    boolean dataLoaded;
    /**
     * Built on first need and reused for every later confirmation.
     */
    private ConfirmDialog2 dialog;
    public Listener listener;
    /**
     * When true, apply and cancel treat the current sticker as a replacement for targetSticker
     * rather than a new sticker; hiding the panel clears it.
     */
    public boolean editing;
    List<AbstTextBean> beans = new ArrayList<>();
    /**
     * Position whose bean carries the select flag, or -1 for none.
     */
    private int selectedIndex = -1;
    public boolean idle = true;
    /**
     * Latest tapped position still downloading; a finished download re-selects its item only if it
     * still matches, so an older tap finishing late cannot override a newer one.
     */
    int pendingIndex = -1;
    private float density;
    /**
     * One-shot flag read in onResume; nothing in this class sets it.
     */
    boolean needsRefresh;
    /**
     * Together with text and targetSticker, this is the state that cancel restores in edit mode.
     * None of the three is assigned in this class, so they must be filled before editing starts.
     */
    public Matrix matrix = new Matrix();
    private RecyclerView recyclerView;
    public TextBeanListener selectListener;
    private StickerView stickerView;
    /**
     * Tags the style request and lets hiding cancel this panel's downloads.
     */
    private final String tag = getClass().getName();
    public String text;
    public Sticker targetSticker;

    public interface Listener {
        void onApply();

        void onReset();
    }

    public static TextStyleFragment newInstance() {
        Bundle bundle = new Bundle();
        TextStyleFragment fragment = new TextStyleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.c7, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The activity must implement StickerEditorHost; the sticker view it returns is the one
        // every action here works on.
        this.stickerView = ((StickerEditorHost) getActivity()).getStickerView();
        this.recyclerView = (RecyclerView) view.findViewById(R.id.mh);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 0, false));
        this.recyclerView.setAdapter(this.adapter = new TextStickerAdapter(getActivity()));
        if (!this.dataLoaded && this.adapter != null) {
            // placeholder items until the style list has been loaded
            this.beans.clear();
            for (int i = 0; i < 5; i++) {
                this.beans.add(null);
            }
            // selectItem ignores null entries, so taps on placeholders do nothing.
            this.adapter.setItems(this.beans);
        }
        this.adapter.itemClickListener = this;
        view.findViewById(R.id.bx).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                TextStyleFragment.this.applySelection();
            }
        });
        view.findViewById(R.id.bi).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                TextStyleFragment.this.cancelEdit();
            }
        });
        // 8 is View.GONE.
        view.findViewById(R.id.bt).setVisibility(8);
        ((TextView) view.findViewById(R.id.qr)).setText(R.string.hd);
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Converts the 69 dp centring offset in selectItem to pixels.
        this.density = getResources().getDisplayMetrics().density;
    }

    /**
     * In edit mode the original sticker is removed from TextStickerHelper and the current one is
     * updated in its place. If the update returns false, the current sticker is added instead.
     * Outside edit mode the current sticker is simply added. Listeners are told, then the panel
     * closes.
     */
    public final void applySelection() {
        if (this.editing) {
            TextStickerHelper.getInstance().removeSticker(this.targetSticker, true);
            if (!TextStickerHelper.getInstance().updateSticker(this.stickerView.getCurrentSticker(), true, false, true)) {
                TextStickerHelper.getInstance().addSticker(this.stickerView.getCurrentSticker());
            }
        } else {
            TextStickerHelper.getInstance().addSticker(this.stickerView.getCurrentSticker());
        }
        // selected stays set inside CutpasteActivity.
        if (this.stickerView.getCurrentSticker() != null && (this.stickerView.getCurrentSticker() instanceof TextSticker2) && !(getActivity() instanceof CutpasteActivity)) {
            ((TextSticker2) this.stickerView.getCurrentSticker()).selected = false;
        }
        Listener listener = this.listener;
        if (listener != null) {
            listener.onApply();
        }
        if (this.host != null) {
            this.host.onEditChanged();
        }
        resetEditState();
    }

    private void cancelEdit() {
        // An alignment change needs confirmation. The positive button reverts and closes the
        // panel. The negative button only dismisses the dialog and leaves the panel open.
        if (TextStickerHelper.alignmentChanged) {
            if (this.dialog == null) {
                this.dialog = new ConfirmDialog2(getActivity());
                this.dialog.setTitleText(R.string.h1).setMessage(R.string.gz).setPositiveButton(R.string.h0, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        TextStyleFragment.this.commitSticker();
                        TextStyleFragment.this.dialog.dismiss();
                        TextStyleFragment.this.resetEditState();
                    }
                }).setNegativeButton(R.string.gy, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        TextStyleFragment.this.dialog.dismiss();
                    }
                });
            }
            this.dialog.show();
            return;
        }
        commitSticker();
        resetEditState();
    }

    /**
     * Reverts the panel's work. In edit mode the current sticker is removed and targetSticker is
     * put back with the saved matrix and text. Otherwise the new current sticker is removed.
     * onReset is called in both cases.
     */
    private void commitSticker() {
        if (this.editing) {
            if (!(this.stickerView == null || this.targetSticker == null)) {
                if (this.stickerView.getCurrentSticker() != null) {
                    this.stickerView.removeSticker(this.stickerView.getCurrentSticker(), false, false);
                }
                this.targetSticker.setMatrix(this.matrix);
                if (this.targetSticker instanceof TextSticker2) {
                    TextSticker2 textSticker = (TextSticker2) this.targetSticker;
                    textSticker.text = this.text;
                    if (textSticker.tag != null && (textSticker.tag instanceof StyleTextBean)) {
                        // textChanged records whether the restored text differs from the style's
                        // own text; text must be non-null at this point.
                        textSticker.textChanged = !this.text.equals(((StyleTextBean) textSticker.tag).getText());
                    }
                    textSticker.refresh();
                }
                this.stickerView.addStickerSilently(this.targetSticker, 1, null, true);
                TextStickerHelper.getInstance().updateSticker(this.targetSticker, true, false);
                if ((this.targetSticker instanceof TextSticker2) && !(getActivity() instanceof CutpasteActivity)) {
                    ((TextSticker2) this.targetSticker).selected = false;
                }
            }
        } else {
            this.stickerView.removeSticker(this.stickerView.getCurrentSticker(), false, false);
        }
        Listener listener = this.listener;
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * Clearing the alignment flag keeps the next cancel from asking again. The host calls are
     * skipped once the fragment is detached.
     */
    private void resetEditState() {
        this.idle = true;
        TextStickerHelper.alignmentChanged = false;
        this.stickerView.setActive(false);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((StickerEditorHost) activity).hideFragment(this);
            ((StickerEditorHost) activity).resetPanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.needsRefresh) {
            // Cleared before the purchase check, so a failed check is not retried on later
            // resumes.
            this.needsRefresh = false;
            if (BillingManager.checkPurchased(getActivity())) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onItemClick(View view, int position) {
        selectItem(position, true);
    }

    /**
     * position indexes beans. scrollToCenter is true for taps and false for the automatic
     * re-selection after a download.
     */
    private void selectItem(final int position, final boolean scrollToCenter) {
        final AbstTextBean bean = this.beans.get(position);
        // Null placeholders and items already downloading are skipped, so repeated taps start at
        // most one download per item.
        if (bean != null && !bean.isDownloading()) {
            if (!bean.isAlreadyDown()) {
                bean.setDownloading(true);
                // The downloading state is drawn 300 ms after the tap.
                this.stickerView.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        TextStyleFragment.this.adapter.notifyItemChanged(position);
                    }
                }, 300);
                this.pendingIndex = position;
                // The bean is assumed to be a StyleTextBean. Its preview image loads first, and
                // the two file downloads start only once it is ready.
                GlideApp.with(this).load(((StyleTextBean) bean).getImage()).into(new SimpleTarget<Drawable>() {
                    @Override
                    public final void onResourceReady(Drawable obj, Transition<? super Drawable> transition) {
                        // the style counts as downloaded only once both of its files have been verified
                        final CyclicBarrier barrier = new CyclicBarrier(2, new Runnable() {
                            @Override
                            public final void run() {
                                Activity activity = TextStyleFragment.this.getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            bean.setDownloading(false);
                                            bean.setAlreadyDown(true);
                                            TextStyleFragment.this.adapter.notifyItemChanged(position);
                                            // Only the latest tap is selected automatically, and
                                            // without scrolling.
                                            if (position == TextStyleFragment.this.pendingIndex) {
                                                TextStyleFragment.this.selectItem(position, false);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        final AtomicBoolean failed = new AtomicBoolean(false);
                        for (int i = 0; i < 2; i++) {
                            final int j = i;
                            SubscribedFilterLoader.downloadFile(TextStyleFragment.this.getActivity(), bean, "", j, new DownloadListener() {
                                @Override
                                public final void onDownloadSucceeded(File file) {
                                }

                                @Override
                                public final void onDownloadFailed() {
                                    // reset() breaks the barrier. A file thread already waiting in
                                    // await gets BrokenBarrierException, caught below, and the
                                    // barrier action never runs. failed stops the other file from
                                    // awaiting.
                                    failed.set(true);
                                    barrier.reset();
                                    Activity activity = TextStyleFragment.this.getActivity();
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                bean.setDownloading(false);
                                                TextStyleFragment.this.adapter.notifyItemChanged(position);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public final void onFileCached(File file) {
                                    // Files arriving after a failure or reset are ignored. A
                                    // destroyed fragment abandons the download the same way.
                                    if (!barrier.isBroken() && !failed.get()) {
                                        if (TextStyleFragment.this.destroyed) {
                                            failed.set(true);
                                            barrier.reset();
                                            return;
                                        }
                                        try {
                                            Activity activity = TextStyleFragment.this.getActivity();
                                            if (activity != null) {
                                                // Each file j is checked against its own checksum;
                                                // await blocks until the other file also verifies or
                                                // the barrier breaks.
                                                if (FileVerifier.verifyChecksum(file, bean.getFileMd5(j))) {
                                                    barrier.await();
                                                } else {
                                                    failed.set(true);
                                                    barrier.reset();
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            bean.setDownloading(false);
                                                            bean.setAlreadyDown(false);
                                                            TextStyleFragment.this.adapter.notifyItemChanged(position);
                                                        }
                                                    });
                                                }
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (BrokenBarrierException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                if (scrollToCenter) {
                    RecyclerViewCenter.centerItemInView(this.recyclerView, position, 69.0f * this.density, 0.0f);
                }
                // Selection is exclusive: the new item is flagged and redrawn, then the previous
                // one is cleared unless it is the same position.
                bean.setSelect(true);
                this.adapter.notifyItemChanged(position);
                if (this.selectedIndex != -1 && this.selectedIndex != position) {
                    this.beans.get(this.selectedIndex).setSelect(false);
                    this.adapter.notifyItemChanged(this.selectedIndex);
                }
                this.selectedIndex = position;
                // The current sticker is assumed to be a TextSticker2 and is removed. The listener
                // receives the old text only when textChanged is set. Otherwise, and when no
                // sticker is current, it receives null.
                if (bean.isAlreadyDown() && this.stickerView != null) {
                    if (this.stickerView.getCurrentSticker() != null) {
                        TextSticker2 textSticker = (TextSticker2) this.stickerView.getCurrentSticker();
                        String oldText = textSticker.text;
                        this.stickerView.removeSticker(textSticker, false, false);
                        TextBeanListener textBeanListener = this.selectListener;
                        if (textBeanListener != null) {
                            textBeanListener.onTextChanged(bean, textSticker.textChanged ? oldText : null);
                            return;
                        }
                        return;
                    }
                    TextBeanListener textBeanListener2 = this.selectListener;
                    if (textBeanListener2 != null) {
                        textBeanListener2.onTextChanged(bean, null);
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        StickerView stickerView = this.stickerView;
        if (stickerView != null) {
            // While visible, the sticker view shows its border and icons and blocks switching
            // stickers; hiding reverses both.
            stickerView.setShowBorderAndIcons(!hidden, !hidden);
            this.stickerView.setCanChangeSticker(hidden);
        }
        if (!hidden) {
            if (!this.dataLoaded) {
                TextStickerAdapter textStyleAdapter = this.adapter;
                if (textStyleAdapter != null) {
                    FragmentActivity activity = getActivity();
                    String str = this.tag;
                    // On success the server list replaces the placeholders, and styles whose
                    // cached files both pass their checksums are marked downloaded, so tapping
                    // them selects at once. dataLoaded is set before the null check, so a null
                    // list goes to onError and is not requested again.
                    NetBeanCallback background = new NetBeanCallback<NetBean<List<StyleTextBean>>>() {
                        @Override
                        public final void handleBean(Response response, NetBean obj) {
                            NetBean netBean = (NetBean) obj;
                            super.handleBean(response, netBean);
                            TextStyleFragment.this.dataLoaded = true;
                            List list = (List) netBean.getData();
                            if (list != null) {
                                TextStyleFragment.this.beans.clear();
                                TextStyleFragment.this.beans.addAll(list);
                                // styles whose two files are already cached and intact need no download
                                for (AbstTextBean abstTextBean : TextStyleFragment.this.beans) {
                                    if (abstTextBean != null) {
                                        String fileName = abstTextBean.getFileName(0);
                                        String fileName1 = abstTextBean.getFileName(1);
                                        String fileMd5 = abstTextBean.getFileMd5(0);
                                        if (FileVerifier.verifyFileAt(abstTextBean.getCacheSavePath(TextStyleFragment.this.getActivity(), 0).concat("/").concat(fileName), fileMd5)
                                                && FileVerifier.verifyFileAt(abstTextBean.getCacheSavePath(TextStyleFragment.this.getActivity(), 1).concat("/").concat(fileName1), abstTextBean.getFileMd5(1))) {
                                            abstTextBean.setAlreadyDown(true);
                                        }
                                    }
                                }
                                TextStyleFragment.this.adapter.setItems(TextStyleFragment.this.beans);
                                return;
                            }
                            super.onError(response);
                        }

                        @Override
                        public final void onError(Response response) {
                            super.onError(response);
                        }
                    };
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("count", 100);
                    SubscribedFilterLoader.requestSigned("https://api.example/" + "text/getStyleText.php", requestParams, activity, str, background);
                    return;
                }
                return;
            }
            TextStickerAdapter textStyleAdapter2 = this.adapter;
            // With data loaded, the style of the current sticker is found by text style id,
            // flagged, recorded and scrolled into view, stopping at the first match. Older select
            // flags were already cleared by the last hide.
            if (textStyleAdapter2 != null && this.stickerView != null && this.beans != null && this.beans.size() > 0 && this.stickerView.getCurrentSticker() != null) {
                Object tag2 = this.stickerView.getCurrentSticker().tag;
                if (tag2 != null && (tag2 instanceof StyleTextBean)) {
                    StyleTextBean bean = (StyleTextBean) tag2;
                    if (!TextUtils.isEmpty(bean.getTextStyleId())) {
                        int i = 0;
                        int size = this.beans.size();
                        while (true) {
                            if (i >= size) {
                                break;
                            }
                            AbstTextBean bean2 = this.beans.get(i);
                            if (bean2 != null && bean.getTextStyleId().equals(((StyleTextBean) bean2).getTextStyleId())) {
                                bean2.setSelect(true);
                                this.selectedIndex = i;
                                this.adapter.notifyItemChanged(i);
                                this.recyclerView.scrollToPosition(i);
                                break;
                            }
                            i++;
                        }
                    }
                }
            }
        } else {
            // Hiding cancels downloads under this panel's tag, clears every downloading and select
            // flag, rebinds the list and leaves edit mode; selectedIndex keeps its value.
            SubscribedFilterLoader.cancelDownloads(this.tag);
            List<AbstTextBean> list = this.beans;
            if (list != null) {
                for (AbstTextBean bean3 : list) {
                    if (bean3 != null) {
                        bean3.setDownloading(false);
                        bean3.setSelect(false);
                    }
                }
                TextStickerAdapter textStyleAdapter3 = this.adapter;
                if (textStyleAdapter3 != null) {
                    textStyleAdapter3.setItems(this.beans);
                }
            }
            this.editing = false;
        }
    }

    @Override
    public final boolean interceptBack() {
        cancelEdit();
        return true;
    }
}
