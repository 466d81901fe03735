/*
 * Drives the filter store list from one flat item list: an optional leading null for the banner
 * header, then the category rows, then a trailing null for the see-all footer, which
 * getItemViewType maps to types 0, 1 and 2. setItems and refreshItems rebuild that list.
 * onItemViewCreated styles each new view once, bindItem fills category rows on every bind, and
 * onBindViewHolder with a payload refreshes only the download button. The header hosts a nested
 * BannerAdapter, and every tap is passed to the CategoryActionListener held in listener.
 */
package com.belribex.magical;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.fragment.filter.entity.BannerItem;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.edit.widget.ShopButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 滤镜商店适配器
 */
public final class FilterCategoryAdapter extends BaseRecyclerAdapter {
    /**
     * Created only when a header view is created, so it stays null while no header exists.
     */
    FilterCategoryAdapter.BannerAdapter bannerAdapter;
    private int itemWidth;
    /**
     * When true, refreshItems puts a null at index 0, which getItemViewType turns into the banner
     * header; it must be set before setItems or refreshItems to take effect.
     */
    boolean showLoadMore;
    private RecyclerView headerRecyclerView;
    private Activity activity;
    /**
     * The last list passed to setItems; its entries are added to items between the header and
     * footer slots.
     */
    List<FilterCategory> categories;
    /**
     * Banner data handed to the header's BannerAdapter when that header view is created.
     */
    List<BannerItem> banners;
    /**
     * Read at bind time and again on each click; rows bound while it is null get no click
     * handlers.
     */
    FilterCategoryAdapter.CategoryActionListener listener;
    /**
     * 4dp in pixels, shared by the card corners and the top corners of the cover image.
     */
    private int cornerRadius;

    @Override
    public final ItemType[] getItemTypes() {
        // Type 0 is the banner header, 1 a category card and 2 the see-all footer; these numbers
        // must match getItemViewType.
        return new ItemType[]{
                new ItemType(0, R.layout.d3),
                new ItemType(1, R.layout.cz),
                new ItemType(2, R.layout.d2)
        };
    }

    public FilterCategoryAdapter(Activity ctx, int itemWidth) {
        super(ctx);
        this.activity = ctx;
        this.itemWidth = itemWidth;
        cornerRadius = DensityUtils.dpToPx(activity, 4f);
        // Runs before banners is assigned but touches only items; with showLoadMore still false it
        // leaves items empty.
        refreshItems(false);
        banners = new ArrayList<>();
    }

    @Override
    public final int getItemViewType(int position) {
        // A null at index 0 is the header, and it is checked first, so a list holding a single
        // null, e.g. [null] after refreshItems with showLoadMore true, gives the header and not
        // the footer.
        if (position == 0 && !items.isEmpty() && getItem(position) == null) {
            return 0;
        } else if (position == getItemCount() - 1 && !items.isEmpty() && getItem(position) == null) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public final void bindItem(int position, View itemView, int viewType, Object object) {
        // Header and footer rows arrive with a null object; the cast still succeeds, and only type
        // 1 dereferences it.
        final FilterCategory category = (FilterCategory) object;
        if (viewType == 1) {
            View containerView = ViewHolderUtil.get(itemView, R.id.kn);
            ImageView coverView = (ImageView) ViewHolderUtil.get(itemView, R.id.i2);
            TextView nameText = (TextView) ViewHolderUtil.get(itemView, R.id.q8);
            TextView descText = (TextView) ViewHolderUtil.get(itemView, R.id.qa);
            ShopButton downloadButton = (ShopButton) ViewHolderUtil.get(itemView, R.id.cg);

            // A fresh background on every bind replaces the white one set in onItemViewCreated
            // with the category's label colour, with opaque black passed as the second argument.
            DrawableBuilder.ShapeBuilder builder = DrawableBuilder.create();
            builder.shape = 0;
            builder.cornerRadius = cornerRadius;
            builder.solidColor(ColorUtils.parseColor(category.getLabelColor(), 0xff000000))
                    .into(containerView);

            nameText.setText(category.getName());
            descText.setText(String.format(Locale.getDefault(), activity.getString(R.string.f0), category.getTotal()));
            // Unlock type "3" selects one button label; any other value, including null, gets the
            // other.
            if ("3".equals(category.getUnlockType())) {
                downloadButton.setText(R.string.ct);
            } else {
                downloadButton.setText(R.string.cr);
            }

            // Download status 1 and 2 map straight to button states; every other value shows state
            // 0.
            if (category.getDownloadStatus() == 1) {
                downloadButton.setState(1);
            } else if (category.getDownloadStatus() == 2) {
                downloadButton.setState(2);
            } else {
                downloadButton.setState(0);
            }

            // Rounds only the cover's top two corners, since both bottom radii are 0.
            GlideApp.with(activity)
                    .load(category.getPreview())
                    .placeholder(R.drawable.b7)
                    .transform(new RoundedCornersTransform(cornerRadius, cornerRadius, 0f, 0f))
                    .into(coverView);

            // A new click listener per bind captures this row's category, so a recycled view
            // reports the item it was last bound to.
            if (listener != null) {
                View.OnClickListener clickLsn = new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Checked again because listener may be cleared after the row was bound.
                        if (listener != null) {
                            switch (v.getId()) {
                                case R.id.kn:
                                    listener.onCategoryClick(category);
                                    break;

                                case R.id.cg:
                                    listener.onDownloadClick(category);
                                    break;
                            }
                        }
                    }
                };

                containerView.setOnClickListener(clickLsn);
                downloadButton.setOnClickListener(clickLsn);
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        BaseRecyclerAdapter.BaseViewHolder viewHolder = (BaseRecyclerAdapter.BaseViewHolder) holder;
        // With no payload the row is fully rebound through bindItem; any payload takes the light
        // path below, which updates only the download button, so payloads must be sent only for
        // category rows, since header and footer positions hold null.
        if (payloads.isEmpty())
            super.onBindViewHolder(viewHolder, position, payloads);
        else {
            ShopButton downloadButton = (ShopButton) ViewHolderUtil.get(viewHolder.itemView, R.id.cg);
            FilterCategory category = (FilterCategory) getItem(position);
            if (category.getDownloadStatus() == 1) {
                downloadButton.setState(1);
            } else if (category.getDownloadStatus() == 2) {
                downloadButton.setState(2);
            } else {
                downloadButton.setState(0);
            }
        }
    }

    @Override
    public final void onItemViewCreated(View itemView, int viewType) {
        if (viewType == 0) {
            // Runs once per created header view, so the nested list, its adapter and the snap
            // helper are set up here and not on each bind.
            headerRecyclerView = (RecyclerView) itemView.findViewById(R.id.me);

            Button moreButton = (Button) itemView.findViewById(R.id.cn);
            DrawableBuilder.ShapeBuilder builder = DrawableBuilder.create();
            builder.shape = 0;
            builder.radius(activity, 3f)
                    .solidColor(activity, R.color.by)
                    .into(moreButton);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null)
                        listener.onMoreClick();
                }
            });

            // A new banner adapter is made for each header view; both a banner tap and the more
            // button call onMoreClick.
            bannerAdapter = new FilterCategoryAdapter.BannerAdapter(activity);
            bannerAdapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public final void onItemClick(View view, int position) {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }
            };
            headerRecyclerView.setAdapter(bannerAdapter);

            headerRecyclerView.setLayoutManager(
                    new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // Makes the horizontal banner list settle on one banner per fling.
            new android.support.v7.widget.PagerSnapHelper().attachToRecyclerView(headerRecyclerView);

            bannerAdapter.setItems(banners);
        } else if (viewType == 1) {
            View containerView = ViewHolderUtil.get(itemView, R.id.kn);
            ShopButton downloadButton = (ShopButton) ViewHolderUtil.get(itemView, R.id.cg);
            DrawableBuilder.ShapeBuilder containerBuilder = DrawableBuilder.create();
            containerBuilder.shape = 0;
            containerBuilder.cornerRadius = cornerRadius;
            containerBuilder.solidColor("#ffffffff")
                    .into(containerView);

            DrawableBuilder.ShapeBuilder buttonBuilder = DrawableBuilder.create();
            buttonBuilder.shape = 0;
            buttonBuilder.radius(activity, 2f)
                    .solidColor("#4cffffff")
                    .into(downloadButton);
            android.support.v4.view.ViewCompat.setElevation(containerView, (float) DensityUtils.dpToPx(activity, 10f));

            // Cards are square and 34dp narrower than itemWidth; e.g. an itemWidth of 1080 with
            // 34dp converting to 102 px gives a 978 by 978 px card.
            containerView.getLayoutParams().width = itemWidth - DensityUtils.dpToPx(activity, 34);
            containerView.getLayoutParams().height = containerView.getLayoutParams().width;
            containerView.requestLayout();
        } else {
            TextView seeAllText = (TextView) ViewHolderUtil.get(itemView, R.id.qf);
            seeAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null)
                        listener.onSeeAllClick();
                }
            });
        }
    }

    @Override
    public final void setItems(List newCategories) {
        // Clearing first means a repeated call replaces the rows instead of appending to them; the
        // header slot, when showLoadMore is on, goes back in before the categories.
        refreshItems(false);
        categories = newCategories;

        items.addAll(categories);
        // The trailing null becomes the see-all footer, and it is added even when newCategories is
        // empty.
        items.add(null);
        notifyDataSetChanged();
    }

    @Override
    public final void refreshItems(boolean notifyChanged) {
        // Keeps only the optional header slot, dropping the categories and the footer until the
        // next setItems.
        items.clear();
        if (showLoadMore)
            items.add(null);

        if (notifyChanged)
            notifyDataSetChanged();
    }

    /**
     * Horizontal banner pager inside the header, with one view type and no per-view setup.
     */
    static final class BannerAdapter extends BaseRecyclerAdapter {
        private int cornerRadius;
        private Context context;

        @Override
        public final ItemType[] getItemTypes() {
            return new ItemType[]{
                    new ItemType(0, R.layout.d0)
            };
        }

        public BannerAdapter(Context context) {
            super(context);
            this.context = context;
            cornerRadius = DensityUtils.dpToPx(context, 4f);
        }

        @Override
        public final int getItemViewType(int position) {
            return 0;
        }

        @Override
        public final void bindItem(int position, View itemView, int viewType, Object object) {
            BannerItem item = (BannerItem) object;
            ImageView coverView = (ImageView) ViewHolderUtil.get(itemView, R.id.h2);
            // Each banner is centre-cropped and rounded by 4dp on all four corners.
            GlideApp.with(context)
                    .load(item.getBanner())
                    .placeholder(R.drawable.b6)
                    .centerCrop()
                    .transform(new RoundedCornersTransform(cornerRadius))
                    .into(coverView);
        }

        @Override
        public final void onItemViewCreated(View itemView, int viewType) {

        }
    }

    /**
     * Callbacks for card, download, more-or-banner and see-all taps, called from the adapter's
     * click handlers.
     */
    public interface CategoryActionListener {
        void onCategoryClick(FilterCategory category);

        void onDownloadClick(FilterCategory category);

        void onMoreClick();

        void onSeeAllClick();
    }
}
