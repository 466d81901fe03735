/*
 * Abstract filter strip fragment that shows a horizontal RecyclerView driven by a FilterAdapter
 * and fills the adapter's custom, downloaded and preset (favorite) lists on a worker thread.
 * Subclasses set sourceType and implement the listener callbacks this class leaves abstract, such
 * as onLoginRequired, which the store entry calls. Tapping a pro filter without a purchase starts
 * ProVideoActivity and arms pendingTrialCheck. onResume then compares the purchase state with
 * wasVip and may show the trial dialog. Accepting that dialog downloads the subscribed categories
 * behind a progress dialog, stores them and reloads the lists through needsReload and
 * loadFilterLists.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.magical.edit.entity.NetBean;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.edit.fragment.filter.entity.FilterFavor;
import com.belribex.magical.edit.fragment.filter.entity.FilterItem;
import com.belribex.magical.ui.ProVideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFilterFragment extends BaseFragment4 implements FilterAdapter.OnFilterActionListener {

    public static final String TAG = BaseFilterFragment.class.getSimpleName();
    /**
     * Picks the source string that startProVideo passes to ProVideoActivity: 0 is photo, 1 is
     * camera, 2 is collage, and any other value sends an empty string.
     */
    protected int sourceType = 0;

    protected View rootView;

    /**
     * Gate for loadFilterLists. It is cleared when a load starts, so repeated calls (for example
     * from onHiddenChanged) do nothing until reloadFilters or a finished download sets it again.
     */
    boolean needsReload = true;  // 是否需要刷新
    protected FilterAdapter filterAdapter;
    RecyclerView recyclerView;
    private ConfirmDialog2 trialDialog;
    ProgressDialog loadingDialog;
    /**
     * Set by the progress dialog's cancel button on the UI thread and read on the download thread
     * between categories, which is why it is volatile.
     */
    volatile boolean cancelled = false;  // 加载取消
    /**
     * Purchase state captured just before ProVideoActivity starts; onResume compares it with the
     * current state to detect a purchase made there.
     */
    private boolean wasVip;  // 缓存原始vip状态
    private boolean pendingTrialCheck = false;
    /**
     * Keeps onHiddenChanged from loading before onCreateView has created the adapter.
     */
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bx, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mj);

        View storeEntry = rootView.findViewById(R.id.nx);  // 滤镜商店入口
        storeEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Ignores taps the debouncer reports as rapid repeats; otherwise the subclass
                // decides what the store entry opens.
                if (!ClickDebouncer.isRapidViewClick()) {
                    onLoginRequired();
                }
            }
        });

        // Must run after recyclerView is found, because it attaches the new adapter to that view.
        setupRecyclerView();
        viewCreated = true;
        return rootView;
    }

    public void setupRecyclerView() {
        filterAdapter = new FilterAdapter(getContext());
        filterAdapter.listener = this;
        // Starts with no selection, before any list has been loaded.
        filterAdapter.selectFilter(null, false, -1);
        FilterAdapter adapter = filterAdapter;
        RecyclerView view = recyclerView;
        adapter.recyclerView = view;
        view.addItemDecoration(new FilterItemDecoration(adapter));
        // Orientation 0 is horizontal. The adapter keeps both the layout manager and the
        // RecyclerView for its own use.
        view.setLayoutManager(adapter.layoutManager = new LinearLayoutManager(adapter.context, 0, false));
        view.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = view.getItemAnimator();
        // Turning off change animations stops notifyItemChanged from cross-fading an item when its
        // state changes.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingTrialCheck) {
            pendingTrialCheck = false;
            // True only when the purchase state differs from the one saved in startProVideo.
            // Together with the next check, this means the user went from not purchased to
            // purchased while away.
            boolean ready = wasVip != BillingManager.checkPurchased(getActivity());
            // adapter.loading is true when the last reload found any downloaded pro filters, so
            // the dialog appears only while none are downloaded.
            if (ready && BillingManager.checkPurchased(getActivity()) && !filterAdapter.loading) {
                showTrialDialog();
            }
        }
        // Runs on every resume, whether or not the trial check fired.
        reloadFilters();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        filterAdapter.releaseGpuFilter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The load itself still runs only if needsReload is set.
        if (!hidden && viewCreated) {
            loadFilterLists();
        }
    }

    public final void applyCurrentFilter() {
        // Does nothing until a host is attached; otherwise it selects the host's current filter in
        // the adapter.
        if (host != null) {
            FilterBean filterBean = host.getFilterBean();
            filterAdapter.selectFilter(filterBean, true, -1);
        }
    }

    public final void reloadFilters() {
        // Forces the next loadFilterLists call through its needsReload gate.
        needsReload = true;
        loadFilterLists();
    }

    /**在后台线程重新生成滤镜列表，md5相同的滤镜复用已有对象*/
    private void loadFilterLists() {
        if (needsReload) {  // 允许刷新
            // Cleared before the thread starts, so a second call cannot start a parallel load.
            needsReload = false;

            new Thread(new Runnable() {
                @Override
                public final void run() {
                    List<FilterFavor> favors = FilterPrefs.loadFavors();
                    List<String> hiddenIds = FilterPrefs.loadHiddenCategories();
                    List<FilterCategory> categories = FilterCategoryLoader.loadAllCategories();
                    List<FilterCategory> proCategories = FilterCategoryLoader.loadProCategories();

                    FilterAdapter adapter = filterAdapter;

                    // 开一个旧版本data的快照
                    Map<String, FilterBean> oldFilters = new HashMap<>();
                    // Indexes the current beans by md5. A bean found under an md5 is refilled
                    // instead of recreated, so objects the adapter or host already hold stay the
                    // same instances across reloads.
                    for (FilterBean item : adapter.customFilters) {
                        oldFilters.put(item.getMd5(), item);
                    }
                    for (FilterBean item : adapter.downloadedFilters) {
                        oldFilters.put(item.getMd5(), item);
                    }
                    for (FilterBean item : adapter.presetFilters) {
                        oldFilters.put(item.getMd5(), item);
                    }

                    List<FilterBean> newCustoms = new ArrayList<>();
                    List<FilterBean> newDownloads = new ArrayList<>();
                    List<FilterBean> newPresets = new ArrayList<>();  // 收藏滤镜

                    for (FilterCategory category : categories) {
                        for (FilterItem filter : category.getFilterList()) {
                            // If two new items share an md5, both entries refer to one bean, and
                            // that bean ends up filled by the later item.
                            FilterBean item = (FilterBean) oldFilters.get(filter.getMd5());
                            if (item == null) {
                                item = new FilterBean();
                            }
                            item.fillFromCategoryAndItem(category, filter);
                            newCustoms.add(item);
                        }
                    }

                    for (FilterCategory category : proCategories) {
                        for (FilterItem filter : category.getFilterList()) {
                            FilterBean item = (FilterBean) oldFilters.get(filter.getMd5());
                            if (item == null) {
                                item = new FilterBean();
                            }
                            item.fillFromCategoryAndItem(category, filter);
                            newDownloads.add(item);
                        }
                    }

                    // 滤镜收藏
                    for (FilterFavor favor : favors) {
                        // Favorites are collected in the order of the saved favor list, and each
                        // matching bean from either list is added, so a pair present in both lists
                        // appears twice. Matching uses the unfiltered lists, so favorites from
                        // hidden categories stay in presetFilters.
                        for (FilterBean item : newCustoms) {
                            if (item.getCategoryId().equals(favor.getCategoryId()) &&
                                item.getFilterId().equals(favor.getFilterId())) {
                                newPresets.add(item);
                            }
                        }
                        for (FilterBean item : newDownloads) {
                            if (item.getCategoryId().equals(favor.getCategoryId()) &&
                                item.getFilterId().equals(favor.getFilterId())) {
                                newPresets.add(item);
                            }
                        }
                    }

                    // The adapter lists are rewritten in place on this worker thread; views learn
                    // about the change only through the refresh posted below.
                    adapter.presetFilters.clear();
                    adapter.presetFilters.addAll(newPresets);

                    // 过滤隐藏分类
                    adapter.customFilters.clear();
                    for (FilterBean item : newCustoms) {
                        if (!hiddenIds.contains(item.getCategoryId())) {
                            adapter.customFilters.add(item);
                        }
                    }

                    adapter.downloadedFilters.clear();
                    // Set from the unfiltered list, so pro filters in hidden categories still
                    // count.
                    adapter.loading = !newDownloads.isEmpty();
                    for (FilterBean item : newDownloads) {
                        if (!hiddenIds.contains(item.getCategoryId())) {
                            adapter.downloadedFilters.add(item);
                        }
                    }

                    adapter.mainHandler.post(new FilterListRefresher(adapter));  // 必须在主线程刷新列表
                    // Reselects the host's current filter on the UI thread against the rebuilt
                    // lists.
                    recyclerView.post(new Runnable() {
                        @Override
                        public final void run() {
                            applyCurrentFilter();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 点击了pro过滤器
     */
    @Override
    public final void onCloseClick() {
        // Without a purchase, the tap leads to ProVideoActivity; with one, it goes straight to the
        // trial dialog that downloads the subscribed filters.
        if (!BillingManager.checkPurchased(getActivity())) {
            if (!ClickDebouncer.isRapidClick()) {
                startProVideo();
            }
        } else {
            showTrialDialog();
        }
    }

    /**
     * 点击了广告过滤器
     */
    @Override
    public final void onUnlockClick() {
        if (!ClickDebouncer.isRapidClick()) {
            startProVideo();
        }
    }

    private void showTrialDialog() {
        // The dialog is built once and reused; a copy already on screen is dismissed and then
        // shown again. Its positive button runs the whole subscribed-filter download.
        if (trialDialog != null && trialDialog.isShowing()) {
            trialDialog.dismiss();
        }

        if (trialDialog == null) {
            trialDialog = new ConfirmDialog2(getActivity())
                    .setTitleText(R.string.ce)
                    .setMessage(R.string.cd)
                    .setPositiveButton(R.string.cc, new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            trialDialog.dismiss();

                            // The progress dialog is also created once. Its cancel button sets
                            // cancelled and closes the dialog, and the download thread stops at
                            // its next check.
                            if (loadingDialog == null) {
                                ProgressDialog dialog = new ProgressDialog(getActivity());
                                dialog.messageView.setText(R.string.bd);
                                dialog.progressView.setLoadProgressStyle(false);
                                View.OnClickListener cancelListener = new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View view) {
                                        cancelled = true;
                                        loadingDialog.dismiss();
                                    }
                                };
                                String cancelText = dialog.getContext().getResources().getString(R.string.ai);
                                dialog.cancelButton.setText(cancelText);
                                dialog.cancelButton.setOnClickListener(cancelListener);
                                loadingDialog = dialog;
                            }

                            // Each run restarts the progress bar at 0.
                            loadingDialog.setProgress(0.0f).show();

                            // 防止假死，1秒后假如进度仍为0，就显示最小的进度，用来告诉用户正在加载...
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    // Raises the bar only when no real progress of at least 5% has
                                    // arrived and the dialog is still open.
                                    if (loadingDialog != null && loadingDialog.isShowing() && loadingDialog.getProgress() < 0.05f) {
                                        loadingDialog.setProgress(0.05f);
                                    }
                                }
                            }, 1000L);

                            // 加载列表，更新本地缓存，并标记状态
                            SubscribedFilterLoader.loadSubscribedFilters(MagicalApplication.instance, TAG, new NetBeanCallback<NetBean<List<FilterCategory>>>() {
                                @Override
                                public final void handleData(NetBean o) {
                                    NetBean response = (NetBean) o;
                                    super.handleData(response);
                                    final List data = (List) response.getData();
                                    if (data != null) {
                                        // Reset on every run, so a cancel from a previous run does
                                        // not stop this one; a cancel pressed before the list
                                        // arrives is cleared as well.
                                        cancelled = false;

                                        // 下载完列表即刷新，然后开始加载资源
                                        new Thread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                final List<FilterCategory> categories = new ArrayList<>();
                                                // Downloads categories in order, one per step. With
                                                // 4 categories, progress goes 0.25, 0.5, 0.75, 1.0.
                                                for (int i = 0; i < data.size(); i++) {
                                                    // A cancel returns without saving anything,
                                                    // including categories that were already downloaded.
                                                    if (cancelled) {
                                                        return;
                                                    }

                                                    // On the first failed download, the dialog closes
                                                    // with the default toast and the loop stops. The
                                                    // code after the loop still publishes the categories
                                                    // downloaded so far and saves the whole list.
                                                    if (!FilterCategoryLoader.downloadCategory((FilterCategory) data.get(i))) {
                                                        if (recyclerView != null) {
                                                            recyclerView.post(new Runnable() {
                                                                @Override
                                                                public final void run() {
                                                                    dismissLoading();
                                                                    showDefaultToast();
                                                                }
                                                            });
                                                        }
                                                        break;
                                                    }

                                                    // 加载进度
                                                    categories.add((FilterCategory) data.get(i));
                                                    // This is exactly 1.0f only for the last category,
                                                    // since (float) n / n is 1.
                                                    final float progress = (float) (i + 1) / data.size();

                                                    // 显示结果
                                                    recyclerView.post(new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            // The last category closes the dialog and reloads at
                                                            // once, and the post after the loop reloads again
                                                            // once the cache is written. Otherwise the bar only
                                                            // ever moves forward.
                                                            if (progress == 1.0f) {
                                                                dismissLoading();
                                                                needsReload = true;
                                                                loadFilterLists();
                                                            } else if (loadingDialog != null && loadingDialog.isShowing() &&
                                                                       loadingDialog.getProgress() < progress) {
                                                                loadingDialog.setProgress(progress);
                                                            }
                                                        }
                                                    });
                                                }

                                                // 保存到缓存
                                                for (int i = 0; i < categories.size(); i++) {
                                                    // Only successfully downloaded categories are
                                                    // published, while saveProCategories receives the
                                                    // full server list.
                                                    FilterCategoryStorage.publishCategory(categories.get(i));
                                                }
                                                FilterCategoryStorage.saveProCategories(data);

                                                // 显示结果
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        dismissLoading();
                                                        needsReload = true;
                                                        loadFilterLists();
                                                    }
                                                });
                                            }
                                        }).start();
                                    } else {
                                        // A response without data is handled like a network error.
                                        if (recyclerView != null) {
                                            recyclerView.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    dismissLoading();
                                                    showDefaultToast();
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public final void onError(Response response) {
                                    super.onError(response);
                                    // Failures close the progress dialog and show the default
                                    // toast on the UI thread.
                                    if (recyclerView != null) {
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                dismissLoading();
                                                showDefaultToast();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.db, null);
        }

        trialDialog.show();
    }

    /**
     * 当体验高级功能或获取订阅权限的时候都会跳转,都在这里
     */
    private void startProVideo() {
        // Saved before leaving, so onResume can tell whether a purchase happened in
        // ProVideoActivity.
        wasVip = BillingManager.checkPurchased(getActivity());  // 缓存状态
        pendingTrialCheck = true;

        FragmentActivity host = getActivity();
        if (host != null) {
            String source = "";
            switch (sourceType) {
                case 0:
                    source = "Photo_Filter_Free_Trial";
                    break;
                case 1:
                    source = "Camera_Filter_Free_Trial";
                    break;
                case 2:
                    source = "Collage_Filter_Free_Trial";
                    break;
                default:
                    break;
            }
            ProVideoActivity.start(host, source);
        }
    }

    final void dismissLoading() {
        // Tolerates a dialog that was never created or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
