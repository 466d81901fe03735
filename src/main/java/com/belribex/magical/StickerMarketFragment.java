/*
 * Shows sticker categories as a horizontal tab row and the stickers of the selected category as a
 * four-column grid. Becoming visible for the first time fetches the category list; later showings
 * only reselect the first category. Selecting a category rebuilds the shared stickerItems list,
 * with the category itself as a full-width header at position 0 followed by its stickers. Tapping
 * a sticker copies the header's unlock type and category id onto it and loads its full image with
 * Glide behind a loading dialog. When the image is ready, the market closes and the drawable is
 * handed to the StickerChosenListener; dismissing the dialog first cancels that load. Hiding the
 * fragment cancels any pending fetch tagged with this class name.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.entity.NetBean;
import com.belribex.magical.edit.entity.StickerCateBean;
import com.belribex.magical.edit.widget.StickerMarketTabView;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.FragmentActivity;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.Target;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.PagerSnapHelper;

/**
 * 表情选择界面
 */
public class StickerMarketFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached so that the 60dp scroll threshold can be turned into pixels.
     */
    private float density;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView categoryList;
    private RecyclerView stickerList;
    private View errorView;
    private View progressView;
    private TextView categoryTitle;

    StickerAdapter stickerAdapter;
    CategoryAdapter categoryAdapter;

    /**
     * Position 0 holds the StickerCateBean header and the remaining entries are its stickers; the
     * same list is handed to stickerAdapter.
     */
    private List<Object> stickerItems;
    List<StickerCateBean> categories;
    /**
     * -1 means that no category has been selected yet.
     */
    private int selectedCategory = -1;

    /**
     * Set only after a fetch that returns data; until then every showing fetches again.
     */
    boolean loaded;

    /**
     * Set by the fragment that opens the market; while it is null, sticker taps are ignored.
     */
    StickerChosenListener listener;
    private MessageDialog loadingDialog;

    public static StickerMarketFragment newInstance() {
        Bundle args = new Bundle();
        StickerMarketFragment fragment = new StickerMarketFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ci, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Resources resources = getResources();
        density = resources.getDisplayMetrics().density;

        stickerList = (RecyclerView) view.findViewById(R.id.mh);
        errorView = view.findViewById(R.id.j7);
        progressView = view.findViewById(R.id.kj);
        categoryList = (RecyclerView) view.findViewById(R.id.mr);
        categoryTitle = (TextView) view.findViewById(R.id.qr);

        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryList.setAdapter(categoryAdapter = new CategoryAdapter(getActivity()));
        stickerList.setLayoutManager(gridLayoutManager = new GridLayoutManager(getActivity(), 4));
        // 第一项为分类头部，占满一行
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        stickerList.setAdapter(stickerAdapter = new StickerAdapter(getActivity()));

        // Empty lists are given to the adapters before any data arrives, so the adapters always
        // get a list.
        stickerItems = new ArrayList<>();
        categories = new ArrayList<>();
        stickerAdapter.setItems(stickerItems);
        categoryAdapter.setItems(categories);

        view.findViewById(R.id.bf).setOnClickListener(this);

        // The cast assumes categoryList uses a SimpleItemAnimator. Selection changes are then
        // redrawn without animation.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) categoryList.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        // The listener is also kept in a field so that onHiddenChanged can select a category in
        // code, passing a null view.
        categoryAdapter.itemClickListener = categoryClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the category that is already selected does nothing, so its list is
                // neither rebuilt nor scrolled.
                if (position == selectedCategory) {
                    return;
                }
                final StickerCateBean category = categories.get(position);
                if (category != null) {
                    category.setSelect(true);
                    categoryTitle.setText(category.getName());
                    categoryAdapter.notifyItemChanged(position);
                    // Clears the previous tab's highlight; on the first selection there is none to
                    // clear.
                    if (selectedCategory != -1) {
                        categories.get(selectedCategory).setSelect(false);
                        categoryAdapter.notifyItemChanged(selectedCategory);
                    }
                    selectedCategory = position;
                    // Rebuilds the grid as header plus stickers; a category whose sticker list is
                    // null shows only its header.
                    stickerItems.clear();
                    stickerItems.add(category);
                    List<StickerCateBean.StickersBean> items = category.getStickers();
                    if (items != null) {
                        stickerItems.addAll(items);
                    }
                    stickerAdapter.setItems(stickerItems);
                    stickerList.scrollToPosition(0);
                }
            }
        };
        // Handles taps on grid cells. It loads the chosen sticker's full image and delivers it to
        // the listener together with the item.
        stickerAdapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final List<Object> items = stickerAdapter.items;
                // Guards against a tap index beyond the current list.
                if (items != null && items.size() - 1 >= position) {
                    if (listener == null) {
                        return;
                    }
                    final Object item = items.get(position);
                    // The header at position 0 is a StickerCateBean, not a StickersBean, so taps
                    // on it are ignored.
                    if (item instanceof StickerCateBean.StickersBean) {
                        StickerCateBean.StickersBean stickersBean = (StickerCateBean.StickersBean) item;
                        Object firstItem = items.get(0);
                        // The sticker inherits the category's unlock type and id from the header
                        // before it is delivered.
                        if (firstItem instanceof StickerCateBean) {
                            stickersBean.setUnlockType(((StickerCateBean) firstItem).getUnlockType());
                            ((StickerCateBean.StickersBean) item).setCateId(((StickerCateBean) firstItem).getCategoryId());
                        } else {
                            return;
                        }

                        loadingDialog = new MessageDialog(getActivity());
                        loadingDialog.show();
                        final Target<Drawable> imageRequest = GlideApp.with(StickerMarketFragment.this)
                                .load(stickersBean.getImage())
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                        Drawable drawable = (Drawable) resource;
                                        // The market is closed before the listener runs, and the
                                        // listener may open other panels.
                                        closeMarket();
                                        listener.onStickerSelected(drawable, item);
                                        // The dismiss listener is removed first; otherwise the
                                        // dismiss below would clear the request that has just
                                        // delivered its image.
                                        loadingDialog.setOnDismissListener(null);
                                        loadingDialog.dismiss();
                                    }
                                });

                        // A dismissal before the image is ready cancels the image request. A
                        // dialog closed before loading finishes means no
                        // sticker is delivered.
                        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                GlideApp.with(StickerMarketFragment.this).clear(imageRequest);
                            }
                        });
                    }
                }
            }
        };

        stickerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastScrollOffset = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastScrollOffset = recyclerView.computeVerticalScrollOffset();
                // The floating title stays hidden while the header is the first visible item and
                // less than 60dp has scrolled (180 px at density 3), because the header shows the
                // category name itself.
                if (((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0 && lastScrollOffset < 60 * density) {
                    categoryTitle.setVisibility(View.INVISIBLE);
                } else {
                    categoryTitle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    BaseRecyclerAdapter.OnItemClickListener categoryClickListener;

    @Override
    public void onClick(View view) {
        // The only view registered with this listener in onViewCreated closes the market.
        switch (view.getId()) {
            case R.id.bf: {
                closeMarket();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * On showing, it fetches categories until one fetch succeeds; after that it reselects the
     * first category. On hiding, it cancels pending requests that carry this class name as their
     * tag.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            if (!loaded) {
                updateVisibility(true, false);
                // The class name is the request tag, and the cancelDownloads call on hiding uses
                // the same tag.
                SubscribedFilterLoader.requestSigned("https://api.example/" + "sticker/getSticker.php", null, getActivity(), getClass()
                        .getName(), new NetBeanCallback<NetBean<List<StickerCateBean>>>() {
                    @Override
                    public void handleBean(Response response, NetBean result) {
                        NetBean bean = (NetBean) result;
                        super.handleBean(response, bean);

                        List items = (List) bean.getData();
                        if (items != null) {
                            loaded = true;
                            updateVisibility(false, false);
                            // The response list replaces categories, and the category adapter is
                            // given that same list.
                            categories = items;
                            categoryAdapter.setItems(items);
                            // The first category is selected automatically, which also fills the
                            // sticker grid.
                            if (categories.size() > 0 && categoryClickListener != null) {
                                categoryClickListener.onItemClick(null, 0);
                            }
                        } else {
                            // A response with no data is treated as an error and shows the error
                            // view.
                            this.onError(response);
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        super.onError(response);
                        updateVisibility(false, true);
                    }
                });
            } else {
                // Showing the market again returns to the first category; if it is already
                // selected, the click listener returns early.
                if (categories.size() > 0 && categoryClickListener != null) {
                    categoryClickListener.onItemClick(null, 0);
                }
            }
        } else {
            SubscribedFilterLoader.cancelDownloads(getClass().getName());
        }
    }

    private void closeMarket() {
        FragmentActivity parent = getActivity();
        if (parent != null) {
            ((ImageEditActivity) parent).hideFragment(this);
        }
    }

    /**
     * The sticker grid is visible only when neither loading nor error is set; the progress and
     * error views follow their own flags.
     */
    private void updateVisibility(boolean isLoading, boolean isError) {
        stickerList.setVisibility(!isLoading && !isError ? View.VISIBLE : View.INVISIBLE);
        progressView.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        errorView.setVisibility(isError ? View.VISIBLE : View.INVISIBLE);
    }

    public interface StickerChosenListener {
        public void onStickerSelected(Drawable drawable, Object tag);
    }

    /**
     * Binds the header at position 0 (type 1: stickers count, name, unlock label, banner carousel)
     * and the sticker thumbnail cells (type 0).
     */
    static final class StickerAdapter extends BaseRecyclerAdapter {
        private Context context;
        private float density;
        private float maxTitleWidth;

        public StickerAdapter(Context context) {
            super(context);

            this.context = context;
            density = context.getResources().getDisplayMetrics().density;
        }

        @Override
        public ItemType[] getItemTypes() {
            return new ItemType[]{
                    new ItemType(0, R.layout.dc),
                    new ItemType(1, R.layout.de),
            };
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public void onItemViewCreated(View view, int viewType) {
        }

        @Override
        public void bindItem(int position, View view, int viewType, Object item) {
            if (viewType == 1) {
                if (item instanceof StickerCateBean) {
                    StickerCateBean model = (StickerCateBean) item;

                    // The banner adapter is created on the first bind of each header view and
                    // reused after that.
                    bannerList = (RecyclerView) view.findViewById(R.id.me);
                    // A header view gets its banner list, snap helper and adapter only on its
                    // first bind, and they are reused after that.
                    if (bannerList.getAdapter() == null) {
                        this.bannerAdapter = new BannerAdapter(context);
                        bannerList.setLayoutManager(new LinearLayoutManager(context,
                                LinearLayoutManager.HORIZONTAL, false));
                        bannerList.setAdapter(bannerAdapter);
                        new PagerSnapHelper().attachToRecyclerView(bannerList);
                    }
                    // The adapter is read back from the bound view because the fields only track
                    // the most recently bound header.
                    bannerAdapter = (StickerMarketFragment.BannerAdapter) bannerList.getAdapter();
                    List<String> items = new ArrayList<>();
                    TextView title = (TextView) view.findViewById(R.id.pl);
                    TextView titleLabel = (TextView) view.findViewById(R.id.qr);
                    TextView stickerTag = (TextView) view.findViewById(R.id.qu);

                    title.setText(context.getString(R.string.h8, (model).getTotal()));

                    // The limit is set only when a name overflows, so it is measured again on each
                    // bind until one does: screen 1080, name 900, label 120 and a margin of 156
                    // (52dp at density 3) give 1176 > 1080, so the width is capped at 1080-120-156
                    // = 804.
                    if (maxTitleWidth == 0) {
                        float width1 = titleLabel.getPaint().measureText(((StickerCateBean) model).getName());
                        float width2 = stickerTag.getPaint().measureText(context.getString(R.string.ha));

                        float margin = DensityUtils.dpToPx(context, 52.0f);
                        float displayWidth = AppUtils.getScreenWidth(context);
                        if (width1 + width2 + margin > displayWidth) {
                            maxTitleWidth = displayWidth - width2 - margin;
                            titleLabel.setMaxWidth((int) maxTitleWidth);
                        }
                    }
                    titleLabel.setText(((StickerCateBean) model).getName());

                    // Unlock type "3" gets its own label text and colours; every other value gets
                    // the default label.
                    if ("3".equals(((StickerCateBean) model).getUnlockType())) {
                        stickerTag.setText(R.string.hb);
                        stickerTag.setTextColor(Color.BLACK);

                        DrawableBuilder.ShapeBuilder background = DrawableBuilder.builder().solidColor(0xFFFFC44C);
                        background.cornerRadius = (int) (2 * density);
                        background.applyTo(stickerTag);


                    } else {
                        stickerTag.setText(R.string.ha);
                        stickerTag.setTextColor(Color.WHITE);

                        DrawableBuilder.ShapeBuilder background = DrawableBuilder.builder().solidColor(0xFF000000);
                        background.cornerRadius = (int) (2 * density);
                        background.applyTo(stickerTag);
                    }
                    List<String> banners = ((StickerCateBean) model).getBanners();
                    // A category with no banners gets an empty list, which clears any banners left
                    // from a previous bind.
                    if (banners == null) {
                        items.clear();
                    } else {
                        items = banners;
                    }
                    bannerAdapter.setItems(items);
                }
            } else {
                if (item instanceof StickerCateBean.StickersBean) {
                    StickerCateBean.StickersBean model = (StickerCateBean.StickersBean) item;
                    ImageView imageView = (ImageView) view.findViewById(R.id.ge);
                    // The cell background comes from the sticker's colour string, with Color.GRAY
                    // passed as the second argument.
                    imageView.setBackgroundColor(ColorUtils.parseColor(model.getBgColor(), Color.GRAY));
                    GlideApp.with(view)
                            .load(model.getThumb())
                            .into(imageView);
                }
            }
        }

        StickerMarketFragment.BannerAdapter bannerAdapter;
        RecyclerView bannerList;
    }

    /**
     * Single view type; binds each banner URL into an image with a flat placeholder.
     */
    static final class BannerAdapter extends BaseRecyclerAdapter {
        public BannerAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemType[] getItemTypes() {
            return new ItemType[]{
                    new ItemType(0, R.layout.dd),
            };
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Each adapter instance builds its own placeholder drawable once and reuses it for every
         * bind.
         */
        Drawable placeholderDrawable = DrawableBuilder.builder().solidColor("#EFEFF4").build();

        @Override
        public void onItemViewCreated(View view, int viewType) {
        }

        @Override
        public void bindItem(int position, View view, int viewType, Object item) {
            String imageUrl = (String) item;

            ImageView imageView = (ImageView) view.findViewById(R.id.ge);
            GlideApp.with(view)
                    .load(imageUrl)
                    .placeholder(placeholderDrawable)
                    .into(imageView);
        }
    }

    /**
     * Binds each category as a tab showing its icon, highlighted according to the category's
     * select flag.
     */
    static final class CategoryAdapter extends BaseRecyclerAdapter {

        public CategoryAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemType[] getItemTypes() {
            return new ItemType[]{
                    new ItemType(0, R.layout.df),
            };
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onItemViewCreated(View view, int viewType) {
        }

        Drawable placeholderDrawable = DrawableBuilder.builder().solidColor("#EFEFF4").build();

        @Override
        public void bindItem(int position, View view, int viewType, Object item) {
            StickerCateBean model = (StickerCateBean) item;


            StickerMarketTabView imageView = (StickerMarketTabView) view.findViewById(R.id.gi);
            // The highlight follows the flag that the category click listener sets and clears
            // before it notifies the changed positions.
            imageView.setSelect(model.isSelect());
            GlideApp.with(view)
                    .load(model.getIcon())
                    .placeholder(placeholderDrawable)
                    .into(imageView);
        }
    }
}
