/*
 * Store screen that shows filter categories fetched from the network plus a banner row, and hosts
 * detail and picker child fragments in container R.id.jl. onCreateView, onResume and
 * onHiddenChanged each reset lastLoadTime and start whichever of the list and banner requests has
 * not yet loaded; results are applied no sooner than minLoadDelay ms after that time. The fetched
 * list passes through CategoryLoadTask, which marks categories found in local storage as
 * downloaded before the adapter gets it. childFragment tracks the one visible child:
 * setChildFragment swaps it, and interceptBack lets it consume back presses before the store
 * closes through StoreCloseListener.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.artists.R;
import com.belribex.magical.edit.entity.NetBean;
import com.belribex.magical.edit.fragment.filter.entity.BannerItem;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.ui.ProVideoActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;

/**
 * 商店主界面Fragment，内嵌子Fragment，
 * 子Fragment变化需要通过childFragment调用
 */
public class FilterStoreFragment extends BaseFragment implements View.OnClickListener, BaseActivity.BackInterceptor, FilterCategoryAdapter.CategoryActionListener {
  /**
   * Requests are tagged with this so that onDestroyView() can cancel both the list and the banner load
   * together.
   */
  public static final String TAG = FilterStoreFragment.class.getSimpleName();

  RecyclerView recyclerView;
  LinearLayoutManager layoutManager;
  TextView headerTitle;
  FilterCategoryAdapter adapter;
  /**
   * Used only by onSeeAllClick to query subscription purchases.
   */
  BillingClient billingHelper;

  /**
   * Start of the current load pass. Deferred updates wait minLoadDelay minus the time elapsed
   * since then; a result after 100 ms waits another 150 ms, and one after 400 ms applies at once.
   */
  long lastLoadTime;

  private ViewGroup bannerContainer;
  private View loadingView;
  private View rootView;

  /**
   * Also set when the list request fails, so onResume and onHiddenChanged don't retry a failed
   * list.
   */
  private boolean listLoaded = false;
  /**
   * Set only when a banner response carries data, so the banner is requested again on each resume
   * or unhide until one succeeds.
   */
  boolean bannerLoaded = false;
  /**
   * The child shown over the list, or null; after recreation it is looked up again by the tag
   * saved in onSaveInstanceState.
   */
  private Fragment childFragment;
  /**
   * Lets onHiddenChanged touch the adapter only after onCreateView has created it.
   */
  private boolean viewCreated = false;
  int minLoadDelay = 250;

  /**
   * Set only when the host context implements the interface, and cleared on detach, so closing
   * does nothing while detached.
   */
  private StoreCloseListener storeListener;

  //根据进度从右侧滑入
  private ProgressAnimator slideAnimator = new ProgressAnimator(new ProgressAnimator.ProgressListener() {
    @Override public final void onProgress(float progress) {
      // A zero width means the view has no size yet; at alpha 0 it can't show at a wrong spot
      // before the slide starts.
      if (rootView.getWidth() == 0) {
        rootView.setAlpha(0F);
      } else {
        rootView.setAlpha(1F);
      }
      // Progress 0 puts the view one full width to the right, progress 1 at rest; at width 1080
      // and progress 0.25 the offset is 810 px.
      rootView.setTranslationX(rootView.getWidth() * (1F - progress));
    }
  });

  public static FilterStoreFragment newInstance() {
    return new FilterStoreFragment();
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      //enter 时 调用
    rootView = inflater.inflate(R.layout.c_, container, false);
    billingHelper = new BillingClient(getActivity());

    //绑定close 按钮和打开FilterPicker 按钮
    rootView.findViewById(R.id.az).setOnClickListener(this);
    rootView.findViewById(R.id.ko).setOnClickListener(this);
    bannerContainer = (ViewGroup) rootView.findViewById(R.id.j7);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.mq);
    headerTitle = (TextView) rootView.findViewById(R.id.qj);

    //加载中页面
    loadingView = rootView.findViewById(R.id.kj);

    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);

    adapter = new FilterCategoryAdapter(getActivity(), screenWidth);
    adapter.listener = this;
    recyclerView.setAdapter(adapter);
    // The header starts hidden; the scroll listener fades it in.
    headerTitle.setAlpha(0F);

    //监听recyclerview滚动 控制header是否显示
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Purchased users always see the header at full opacity.
        if (BillingManager.checkPurchased(getActivity())) {
          headerTitle.setAlpha(1F);
        } else {
          int outRange = DensityUtils.dpToPx(getContext(), 64);
          int pos = layoutManager.findFirstVisibleItemPosition();
          View firstView = layoutManager.findViewByPosition(pos);
          // The scroll distance is estimated by assuming every row has the first visible row's
          // height. Alpha reaches 1 at 64dp: first row at position 0 with top at -32dp gives 0.5.
          int scrolledY = pos * firstView.getHeight() - firstView.getTop();
          float alpha = (float) Math.min(scrolledY, outRange) / outRange;
          headerTitle.setAlpha(alpha);
        }
      }

      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }
    });

    // Reset before both requests so their deferred updates measure from this moment.
    lastLoadTime = System.currentTimeMillis();
    loadFilterList();
    loadBanner();
    viewCreated = true;

    // The saved tag is the child's class simple name, the same tag used when the detail and picker
    // fragments are added.
    if (savedInstanceState != null) {
      String otherTag = savedInstanceState.getString("key_other_fragment", null);
      if (!TextUtils.isEmpty(otherTag)) {
        //拿到之前设置的childFragment
        childFragment = getChildFragmentManager().findFragmentByTag(otherTag);
      }
    }

    return rootView;
  }

  @Override public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    //保存下来childFragment
    if (childFragment != null) {
      outState.putString("key_other_fragment", childFragment.getClass().getSimpleName());
    }
  }

  @Override public void onResume() {
    super.onResume();
    lastLoadTime = System.currentTimeMillis();
    if (!listLoaded) {
      loadFilterList();
    }
    if (!bannerLoaded) {
      loadBanner();
    }
    // Runs on every resume because purchase state can change while the store is off screen.
    refreshAdapterPlaceholders();
    if (listLoaded) {
      restoreCategoryStatus();
    }
  }

  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    lastLoadTime = System.currentTimeMillis();
    if (!hidden && !listLoaded) {
      loadFilterList();
    }
    if (!hidden && !bannerLoaded) {
      loadBanner();
    }

    if (!hidden && viewCreated) {
      refreshAdapterPlaceholders();
      if (listLoaded) {
        restoreCategoryStatus();
      }
    }
  }

  /**
   * For users without a purchase, keeps one null header at position 0 (view type 0) and one null
   * footer at the end (view type 2); after a purchase, removes both. Checking the view type first
   * keeps repeated calls from adding duplicates.
   */
  private void refreshAdapterPlaceholders() {
    adapter.showLoadMore = !BillingManager.checkPurchased(getActivity());
    if (adapter.showLoadMore && adapter.getItemViewType(0) != 0) {
        //添加一个header
      adapter.items.add(0, null);
    } else if (!adapter.showLoadMore && adapter.getItemViewType(0) == 0) {
        //刷新后删除一个header
      adapter.items.remove(0);
    }

    if (adapter.showLoadMore && adapter.getItemViewType(adapter.getItemCount() - 1) != 2) {
        //添加一个footer
      adapter.items.add(null);
    } else if (!adapter.showLoadMore && adapter.getItemViewType(adapter.getItemCount() - 1) == 2) {
        //删除一个footer
      adapter.items.remove(adapter.getItemCount() - 1);
    }
    adapter.notifyDataSetChanged();
  }

  private void loadFilterList() {
      //显示loading view
    setViewStates(true, false);
    //获取滤镜列表
    NetBeanCallback callback = new NetBeanCallback<NetBean<List<FilterCategory>>>() {
      @Override public void handleBean(Response response, NetBean data) {
        NetBean netBean = (NetBean) data;
        super.handleData(netBean);
        List<FilterCategory> list = (List<FilterCategory>) netBean.getData();
        if (list != null) {
          //隐藏loading内容
          setViewStates(false, false);
          // Only the first successful response is sorted and shown; later ones only hide the
          // loading view.
          if (!listLoaded && adapter != null) {
            listLoaded = true;
            //根据相关本地记录显示相关滤镜风格列表状态
            new CategoryLoadTask(FilterStoreFragment.this).execute(list);
          }
        } else {
          // A response without data takes the same path as a failed request.
          onError(response);
        }
      }

      @Override public void onError(Response response) {
        super.onError(response);
        // Marking the list as loaded stops automatic retries; the error state stays until the view
        // is recreated.
        listLoaded = true;
          //失败了显示
        setViewStates(false, true);
      }
    };
    SubscribedFilterLoader.requestSigned("https://api.example/".concat("filter/getFilter.php"), null, MagicalApplication.instance, TAG, callback);
  }

  /**
   * With (true, false) only the loading view is visible. With (false, true) only bannerContainer
   * is visible. With (false, false) only the list is visible.
   */
  private void setViewStates(boolean showLoading, boolean showError) {
    recyclerView.setVisibility(showLoading || showError ? View.INVISIBLE : View.VISIBLE);
    loadingView.setVisibility(showLoading ? View.VISIBLE : View.INVISIBLE);
    bannerContainer.setVisibility(!showError ? View.INVISIBLE : View.VISIBLE);
  }

  private void loadBanner() {
    NetBeanCallback callback = new NetBeanCallback<NetBean<List<BannerItem>>>() {
      @Override public void handleData(NetBean data) {
        NetBean netBean = (NetBean) data;
        super.handleData(netBean);
        final List list = (List) netBean.getData();
        if (list != null && !bannerLoaded) {
          bannerLoaded = true;
          // Elapsed time since the pass began; the banner is applied once minLoadDelay has passed,
          // or at once if it already has.
          long lastInterval = System.currentTimeMillis() - lastLoadTime;
          recyclerView.postDelayed(new Runnable() {
            @Override public void run() {
              FilterCategoryAdapter categoryAdapter = adapter;
              categoryAdapter.banners.clear();
              categoryAdapter.banners.addAll(list);
              // A null bannerAdapter means the banner row is not bound. Only the adapter's list is
              // updated then.
              if (categoryAdapter.bannerAdapter != null) {
                categoryAdapter.bannerAdapter.setItems(list);
              }
            }
          }, Math.max(minLoadDelay - lastInterval, 0));
        }
      }
    };
    SubscribedFilterLoader.requestSigned("https://api.example/".concat("filter/getBanner.php"), null, MagicalApplication.instance, TAG, callback);
  }

  @Override public final void onDestroyView() {
    super.onDestroyView();
    SubscribedFilterLoader.cancelDownloads(TAG);
  }

  /**
   * Re-checks the shown categories against local storage so download states picked up since the
   * last pass are reflected.
   */
  private void restoreCategoryStatus() {
    if (adapter.categories != null) {
      new CategoryLoadTask(this).execute(adapter.categories);
    }
  }

  @Override public final void onMoreClick() {
    openProPage();
  }

  /**
   * Restores a subscription. Non-premium builds and users who already have a purchase get a toast
   * and stop; otherwise purchases are queried, and a valid one triggers a reload of purchase state
   * and turns the HD setting on.
   */
  @Override public final void onSeeAllClick() {
    AnalyticsHelper2.reportEvent(getContext(), "pro_restore_click", "Filter_Store");

    if (!MagicalApplication.isPremium()) {
      Toast.makeText(getActivity(), getResources().getString(R.string.ec), Toast.LENGTH_SHORT).show();
      return;
    }
      //pro用户已经有订阅权限
    if (BillingManager.checkPurchased(getActivity())) {
      Toast.makeText(getActivity(), R.string.fh, Toast.LENGTH_SHORT).show();
      return;
    }

    //没有订阅权限
    if (getActivity() != null) {
      ((BaseActivity) getActivity()).showLoading(true);
    }

    //查询购买记录
    billingHelper.queryPurchases("subs", new BillingClient.PurchasesListener() {
      @Override public void onPurchasesResult(int responseCode, List<BillingClient.PurchaseRecord> purchases) {
        // The connection is closed as soon as the result arrives, before any branch runs.
        billingHelper.endConnection();
          //用户是否购买了订阅商品
        boolean purchased = false;
        // valid purchased record.
        if (responseCode == 0 && purchases != null) {
          for (BillingClient.PurchaseRecord purchase : purchases) {
            if (BillingManager.isValidPurchase(purchase)) {
              purchased = true;
              break;
            }
          }
        }
          //购买了订阅商品
        if (purchased) {
          //重新加载订阅列表
          BillingManager.queryPurchases(getActivity(), new BillingManager.PurchaseQueryCallback() {
            @Override public void onComplete() {
                //通知主线程
              getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                  FragmentActivity activity = getActivity();
                  if (activity != null) {
                    ((BaseActivity) activity).hideLoading();
                  }
                  AnalyticsHelper2.reportEvent(activity, "pro_restore_success", "Filter_Store");
                  Toast.makeText(activity, R.string.fj, Toast.LENGTH_SHORT).show();
                  AppPreferences.getInstance(activity).setSettingSwitchHd(true);
                }
              });
            }
          });
        } else {
          FragmentActivity activity = getActivity();
          if (activity != null) {
            ((BaseActivity) activity).hideLoading();
          }
          // Code 3 gets its own message and leaves the HD setting unchanged; any other outcome
          // without a valid purchase turns HD off.
          if (responseCode == 3) {
            Toast.makeText(getActivity(), R.string.d7, Toast.LENGTH_SHORT).show();
          } else {
            //未订阅或其他原因，未知
            AppPreferences.getInstance(getActivity()).setSettingSwitchHd(false);
            Toast.makeText(getActivity(), R.string.fi, Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  /**
   * Reuses one detail fragment under its class-name tag. On first use it is added hidden and
   * pending transactions are run, so it is attached before its views are filled below.
   */
  @Override public final void onCategoryClick(FilterCategory category) {
    String tag = FilterCategoryDetailFragment.class.getSimpleName();
    FragmentManager manager = getChildFragmentManager();
    FilterCategoryDetailFragment f = (FilterCategoryDetailFragment) manager.findFragmentByTag(tag);
    //加载默认的滤镜详情页
    if (f == null) {
      f = FilterCategoryDetailFragment.newInstance();
      manager.beginTransaction()
              .setCustomAnimations(0, 0)
              .add(R.id.jl, f, tag)
              .hide(f)
              .commit();
      try {
        manager.executePendingTransactions();
      } catch (IllegalStateException ignored) {
      }
    }

    //刷新详情页内容
    f.category = category;
    f.titleText.setText(category.getName());
    f.subtitleText.setText(category.getDesc());
    f.countText.setText(
            String.format(Locale.getDefault(), f.getContext().getString(R.string.f0)
                    , category.getTotal()));
    DrawableBuilder.ShapeBuilder builder = DrawableBuilder.create();
    builder.shape = 0;
    builder.setCornerRadius(f.getContext(), 10)
            .setColor(ColorUtils.parseColor(category.getLabelColor(), -0x1000000))
            .into(f.headerView);
    f.adapter.category = category;
    f.adapter.notifyDataSetChanged();
    f.adapter.setItems(category.getFilterList());
    f.scrollView.scrollTo(0, 0);
    f.recyclerView.scrollToPosition(0);
    f.updateButton();
    setChildFragment(f, true);
  }

  /**
   * Users without a purchase are sent to the pro page only for unlock type "3"; every other
   * category downloads directly.
   */
  @Override public final void onDownloadClick(FilterCategory category) {
      //pro用户不显示加入pro提示，直接downLoad
    if (BillingManager.checkPurchased(getActivity())) {
      downloadCategory(category);
    } else if ("3".equals(category.getUnlockType())) {
        //非pro用户跳转到pro 页面
      openProPage();
    } else {
      downloadCategory(category);
    }
  }

  private void openProPage() {
    ProVideoActivity.start(getActivity(), "Filter_Store");
  }

  /**
   * 在后台线程下载任务，主线程更新状态
   */
  public final void downloadCategory(final FilterCategory category) {
    //必须先判断状态，避免点击多次
    if (category.getDownloadStatus() != 0) {
      return;
    }
    category.setDownloadStatus(1);
    refreshCategoryItem(category);
    // The install runs on its own thread; the status is written there, and the UI refresh is
    // posted back through the RecyclerView.
    new Thread(new Runnable() {
      @Override public void run() {
          //附带下载功能
        final boolean success = FilterCategoryLoader.installCategory(category, true);
        // A failure resets the status to 0, so the user can tap download again.
        category.setDownloadStatus(success ? 2 : 0);
        recyclerView.post(new Runnable() {
          @Override public void run() {
            refreshCategoryItem(category);
            if (!success) {
              showDefaultToast();
            } else {
              AnalyticsHelper2.reportEvent(getActivity(), "filter_store_download", category.getName());
              if (BillingManager.checkPurchased(getActivity())) {
                AnalyticsHelper2.reportEvent(getActivity(), "filter_store_download_user_status", "Pro");
              } else {
                AnalyticsHelper2.reportEvent(getActivity(), "filter_store_download_user_status", "Non-Pro");
              }
            }
          }
        });
      }
    }).start();
  }

  /**
   * category没下载前，列表类别点击进入详情页，点击下载后，需要刷新status
   */
  private void refreshCategoryItem(FilterCategory category) {
    // The adapter row is found with equals, and only that row is rebound, with payload 1.
    int index = adapter.items.indexOf(category);
    if (index >= 0) {
      adapter.notifyItemRangeChanged(index, 1, 1);
    }
    //刷新详情页
    String tag = FilterCategoryDetailFragment.class.getSimpleName();
    FragmentManager manager = getChildFragmentManager();
    FilterCategoryDetailFragment f = (FilterCategoryDetailFragment) manager.findFragmentByTag(tag);
    // The detail page is refreshed only when it holds this same category instance.
    if (f != null && f.category == category) {
      f.updateButton();
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.az://close
        closeStore();
        break;

      case R.id.ko:
        String tag = FilterPickerFragment.class.getSimpleName();
        FragmentManager manager = getChildFragmentManager();
        FilterPickerFragment f = (FilterPickerFragment) manager.findFragmentByTag(tag);
        //初始化FilterPicker
        if (f == null) {
          f = FilterPickerFragment.newInstance();
          manager.beginTransaction()
                  .setCustomAnimations(R.anim.ag, R.anim.a8)
                  .add(R.id.jl, f, tag)
                  .hide(f)
                  .commit();
          try {
            manager.executePendingTransactions();
          } catch (IllegalStateException ignored) {
          }
        }
        // Filters are reloaded each time the picker is opened, not only when it is first created.
        f.loadFilters();
        setChildFragment(f, true);
        break;
    }
  }

  /**
   * Always consumes the back press: the visible child gets the first chance, and if it does not
   * handle it, the store closes.
   */
  @Override public final boolean interceptBack() {
    if (childFragment == null || !(childFragment instanceof BaseActivity.BackInterceptor) || !((BaseActivity.BackInterceptor) childFragment).interceptBack()) {
      closeStore();
    }
    return true;
  }

  /**
   * Acts only on fragments that are already added. Showing a hidden fragment first hides the
   * current child, whose recursive call clears childFragment. Hiding clears childFragment only
   * when f is the current child. Calling it for a fragment that is already shown does nothing.
   */
  public final void setChildFragment(Fragment f, boolean enable) {
    FragmentManager manager = getChildFragmentManager();
    if (f.isAdded()) {
      if (f.isHidden() && enable) {
        if (childFragment != null) {
          setChildFragment(childFragment, false);
        }
        manager.beginTransaction()
                .setCustomAnimations(R.anim.a2, R.anim.a8)
                .show(f)
                .commitAllowingStateLoss();
        childFragment = f;
      } else if (!enable) {
        manager.beginTransaction()
                .setCustomAnimations(R.anim.a2, R.anim.a8)
                .hide(f)
                .commitAllowingStateLoss();
        if (childFragment == f) {
          childFragment = null;
        }
      }
      try {
        manager.executePendingTransactions();
      } catch (IllegalStateException ignored) {
      }
    }
  }

  @Override public final void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof StoreCloseListener) {
      storeListener = (StoreCloseListener) context;
    }
  }

  @Override public final void onDetach() {
    super.onDetach();
    storeListener = null;
  }

  private void closeStore() {
    if (storeListener != null) {
      storeListener.onStoreClosed(this);
    }
  }

  /**
   * When nextAnim is 0 the default animator is used; otherwise the store slides in from the right
   * on enter and out on exit.
   */
  @Override public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
    if (nextAnim == 0) {
      return super.onCreateAnimator(transit, enter, nextAnim);
    }
    return slideAnimator.setDirection(enter);
  }

  public interface StoreCloseListener {
    void onStoreClosed(BaseFragment fragment);
  }

  /**
   * Holds the fragment weakly, so a running task does not keep a destroyed fragment alive and
   * skips its update when the fragment is gone.
   */
  final static class CategoryLoadTask extends AsyncTask<List<FilterCategory>, Void, List<FilterCategory>> {
    private final WeakReference<FilterStoreFragment> activityRef;

    CategoryLoadTask(FilterStoreFragment activityRef) {
      this.activityRef = new WeakReference<>(activityRef);
    }

    /**
     * Runs off the main thread because it reads local storage and may reinstall categories.
     */
    @Override protected List<FilterCategory> doInBackground(List<FilterCategory>... params) {
      sortByDownloadStatus(params[0]);
      return params[0];
    }

    @Override protected void onPostExecute(final List<FilterCategory> list) {
      if (list != null) {
        final FilterStoreFragment fragment = activityRef.get();
        if (fragment != null) {
          // Applies the same minLoadDelay rule as the banner, measured from the fragment's current
          // lastLoadTime.
          long lastInterval = System.currentTimeMillis() - fragment.lastLoadTime;
          fragment.recyclerView.postDelayed(new Runnable() {
            @Override public void run() {
              if (fragment.adapter != null) {
                fragment.adapter.setItems(list);
              }
            }
          }, Math.max(fragment.minLoadDelay - lastInterval, 0));
        }
      }
    }

    /**
     * 在线方式需要对已经下载的列表显示完成状态
     */
    private synchronized static void sortByDownloadStatus(final List<FilterCategory> outList) {
      List<FilterCategory> storeList = FilterCategoryStorage.loadCategories();
      Map<String, FilterCategory> categoryMap = new HashMap<>();
      for (FilterCategory category : storeList) {
        categoryMap.put(category.getCategoryId(), category);
      }
      if (outList != null) {
        for (FilterCategory category : outList) {
          FilterCategory c = categoryMap.get(category.getCategoryId());
          if (c != null) {
            category.setDownloadStatus(2);
            if (!c.equals(category)) {
              FilterCategoryLoader.installCategory(category, false);
            }
          } else {
            category.setDownloadStatus(0);
          }
        }
      }
    }
  }
}
