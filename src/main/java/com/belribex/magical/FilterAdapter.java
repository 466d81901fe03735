/*
 * Feeds a RecyclerView with filter choices in a fixed order: a null header at position 0, the
 * shared empty filter, then the preset, custom and downloaded filters, and an optional null
 * footer. getItemViewType maps these positions onto the three layouts from getItemTypes.
 * refreshItems resets the list to the header plus the empty filter, and FilterListRefresher
 * appends the rest. bindItem draws each filter cell with a coloured label whose corners follow the
 * category grouping, and a cover that is either the shared bitmap run through the filter on the
 * GPU or the filter's thumbnail. Clicks and selectFilter report to OnFilterActionListener;
 * selectFilter also highlights the chosen cell and scrolls it into view.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterAdapter extends BaseRecyclerAdapter implements BaseRecyclerAdapter.OnItemClickListener {
    public static final String TAG = FilterAdapter.class.getSimpleName();

    /**
     * Currently highlighted filter, compared with equals when binding and by identity in
     * selectFilter; null means nothing is selected.
     */
    public  FilterBean           selectedFilter;
    Context                      context;
    List<FilterBean>             presetFilters;
    List<FilterBean>             customFilters;
    List<FilterBean>             downloadedFilters;
    OnFilterActionListener       listener;
    RecyclerView                 recyclerView;
    LinearLayoutManager          layoutManager;
    /**
     * When non-null, every filter cell previews this bitmap through its own filter instead of
     * showing a thumbnail, and the lazily built gpuFilter is made from it.
     */
    Bitmap                       bitmap;
    Handler                      mainHandler;
    /**
     * While true the footer hides its close icon, and FilterListRefresher leaves the footer out
     * entirely for a purchased user.
     */
    volatile boolean             loading;
    /**
     * Last purchase state seen by isVip, kept so that a change can be detected.
     */
    private boolean     vipState;
    private FilterBean   emptyFilter;
    private GlFilterRenderer gpuFilter;

    public FilterAdapter(Context context) {
        super(context);
        this.context = context;
        this.presetFilters = new ArrayList<>();
        this.customFilters = new ArrayList<>();
        this.downloadedFilters = new ArrayList<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The adapter handles its own item clicks through onItemClick.
        this.itemClickListener = this;

        // Starts with just the header and the empty filter; false skips the notify because no view
        // can be attached yet.
        refreshItems(false);
    }

    /**
     * Asks BillingManager on every call. When the answer differs from the last one, all rows are
     * re-notified with payload 1, which onBindViewHolder turns into a lock-icon-only update.
     * recyclerView must be set before the first change is seen, because it is used without a null
     * check.
     */
    final boolean isVip() {
        boolean b = BillingManager.checkPurchased(context);
        if (vipState != b) {
            // Refresh the lock icons once the purchase state changes
            recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    FilterAdapter.this.notifyItemRangeChanged(0, FilterAdapter.this.getItemCount(), 1);
                }
            });
            vipState = b;
        }
        return b;
    }

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[]{
                new ItemType(0, R.layout.cx),
                new ItemType(1, R.layout.cs),
                new ItemType(2, R.layout.cw)
        };
    }

    @Override
    public final int getItemViewType(int position) {
        // Position 0 holding null is the header (type 0) and a null last entry is the footer (type
        // 2); everything else, including the empty filter, is a filter cell (type 1).
        if (position == 0 && getItem(position) == null) {
            return 0;
        }

        if (position == getItemCount() - 1 && getItem(position) == null) {
            return 2;
        }

        return 1;
    }

    @Override
    public final void bindItem(int position, View view, int resId, Object item) {
        final FilterBean data = (FilterBean) item;
        if (getItemViewType(position) == 1) {
            ViewHolderUtil.get(view, R.id.ix);
            ImageView   ivCover       = (ImageView) ViewHolderUtil.get(view, R.id.he);
            ImageView   iconLock      = (ImageView) ViewHolderUtil.get(view, R.id.hu);
            ImageView   ivLabel       = (ImageView) ViewHolderUtil.get(view, R.id.hf);
            View        ivLabelBg     = ViewHolderUtil.get(view, R.id.hs);
            TextView    tvCategory    = (TextView) ViewHolderUtil.get(view, R.id.pw);
            tvCategory.setText(data.getName());
            // Only the selected cell shows its label strip.
            ivLabelBg.setVisibility(data.equals(selectedFilter) ? View.VISIBLE : View.GONE);
            ivLabel.setVisibility(data.equals(selectedFilter) ? View.VISIBLE : View.GONE);

            // Filters with unlock type "3" show the lock until a purchase is found.
            boolean needUnlock = "3".equals(data.getUnlockType()) && !isVip();
            iconLock.setVisibility(needUnlock ? View.VISIBLE : View.GONE);
            // Neighbours are looked up to decide the label corners below; past either end of the
            // list they are null.
            FilterBean previous = position > 0 ? (FilterBean) getItem(position - 1) : null;
            FilterBean next = position < getItemCount() - 1 ? (FilterBean) getItem(position + 1) : null;
            // Corners are rounded only where a group of related filters starts or ends
            int topRadius = ((data.isSameCategory(previous) || presetFilters.contains(data) && presetFilters.contains(previous)) && position != presetFilters.size() + 2) ? 0 : 2;
            // Mirrors the top rule: position presetFilters.size() + 1 is the last preset, so with
            // three presets, position 4 always gets a rounded bottom.
            int bottomRadius = ((data.isSameCategory(next) || presetFilters.contains(data) && presetFilters.contains(next)) && position != presetFilters.size() + 1) ? 0 : 2;
            DrawableBuilder.ShapeBuilder decorator = DrawableBuilder.create();
            decorator.shape = 0;
            decorator.corners(context, new float[]{topRadius, topRadius, bottomRadius, bottomRadius, 0.0F, 0.0F, 0.0F, 0.0F}).solidColor(data.getLabelColor()).into(ivLabelBg);

            decorator = DrawableBuilder.create();
            decorator.shape = 0;
            decorator.corners(context, new float[]{0.0F, 0.0F, 0.0F, 0.0F, bottomRadius, bottomRadius, topRadius, topRadius}).solidColor(data.getLabelColor()).into(tvCategory);

            decorator = DrawableBuilder.create();
            decorator.shape = 0;
            // The placeholder uses the same corner pattern, so the cell keeps its shape while the
            // cover loads.
            GradientDrawable placeholder = decorator.corners(context, new float[]{topRadius, topRadius, bottomRadius, bottomRadius, 0.0F, 0.0F, 0.0F, 0.0F}).solidColor(context, R.color.c1).build();

            if (bitmap != null) {
                // Built once from the shared bitmap and reused for every cell until
                // releaseGpuFilter clears it.
                if (gpuFilter == null) {
                    gpuFilter = new GlFilterRenderer(MagicalApplication.instance, bitmap);
                }

                // The filter is applied first, then the corners are rounded to match the label.
                GlideApp.with(context)
                        .load(bitmap)
                        .placeholder(placeholder)
                        .transforms(new FilterTransform(data, gpuFilter), new RoundedCornersTransform(context, topRadius, bottomRadius))
                        .into(ivCover);
            } else if (data.getThumbPath() != null) {
                String path = data.getThumbPath();
                // A path that does not start with '/' is taken as relative to the app's assets and
                // gets the asset URI prefix; an absolute path is loaded as given.
                boolean isLocal = data.getThumbPath().charAt(0) != '/';
                if (isLocal) {
                    path = "file:///android_asset/" + path;
                }

                GlideApp.with(context)
                        .load(path)
                        .placeholder(placeholder)
                        .transform(new RoundedCornersTransform(context, topRadius, bottomRadius))
                        .into(ivCover);
            } else {
                // With neither a bitmap nor a thumbnail path, the default drawable is shown.
                GlideApp.with(context)
                        .load(Integer.valueOf(R.drawable.n4))
                        .placeholder(placeholder)
                        .transform(new RoundedCornersTransform(context, topRadius, bottomRadius))
                        .into(ivCover);
            }
        } else if (resId == 2) {
            ImageView iClose = (ImageView) ViewHolderUtil.get(view, R.id.i3);
            Button btnUnlock = (Button) ViewHolderUtil.get(view, R.id.bq);
            // In the footer, the unlock button shows only without a purchase, and the close icon
            // hides while loading is true.
            btnUnlock.setVisibility(isVip() ? View.GONE : View.VISIBLE);
            iClose.setVisibility(loading ? View.GONE : View.VISIBLE);

            // The listeners are set again on every bind, so a recycled footer always reports to
            // the current listener.
            iClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onCloseClick();
                    }
                }
            });
            btnUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onUnlockClick();
                    }
                }
            });
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        // Empty payloads mean a full bind. Any payload, such as the 1 posted by isVip, only
        // refreshes the lock icon of filter cells and leaves the header and footer untouched.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position, payloads);
        } else if (getItemViewType(position) == 1) {
            ImageView iconLock = (ImageView) ViewHolderUtil.get(viewHolder.itemView, R.id.hu);
            boolean needUnlock = "3".equals(((FilterBean) getItem(position)).getUnlockType()) && !isVip();
            iconLock.setVisibility(needUnlock ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onItemViewCreated(View itemView, int resId) {
        // Runs once per created view, so styling that never depends on the item is done here
        // instead of on every bind.
        if (resId == 0) {
            View viewLoading = ViewHolderUtil.get(itemView, R.id.gx);
            DrawableBuilder.ShapeBuilder decorator = DrawableBuilder.create();
            decorator.shape = 0;
            decorator.solidColor(-15000805).radius(context, 2.0F).into(viewLoading);
        } else if (resId == 2) {
            Button btn = (Button) ViewHolderUtil.get(itemView, R.id.bq);
            DrawableBuilder.ShapeBuilder decorator = DrawableBuilder.create();
            decorator.shape = 0;
            decorator.strokeWidth = DensityUtils.dpToPx(context, 1.0F);
            decorator.strokeColor = 1291845631;
            decorator.solidColor(0).radius(context, 2.0F).into(btn);
        }
    }

    @Override
    public final void onItemClick(View view, int position) {
        // Header taps ask for login, throttled by ClickDebouncer; footer taps are ignored here
        // because the footer's buttons have their own listeners.
        if (getItemViewType(position) == 0) {
            if (listener != null && !ClickDebouncer.isRapidViewClick()) {
                listener.onLoginRequired();
            }
        } else if (getItemViewType(position) != 2) {
            // The empty filter is matched by identity, which works because createEmptyFilter
            // always returns the same instance.
            if (getItem(position) == createEmptyFilter()) {
                if (listener != null) {
                    listener.onAddFilterClick();
                }
            } else {
                FilterBean data = (FilterBean) getItem(position);
                if (listener != null) {
                    listener.onFilterClick(data, position);
                }
            }
        }
    }

    /**
     * Only resets the list to the header and the empty filter; FilterListRefresher appends the
     * filter groups and the footer. Passing true also notifies the view.
     */
    @Override
    public final void refreshItems(boolean async) {
        items.clear();
        // The leading null entry is shown as the header item
        items.add(null);
        items.add(createEmptyFilter());

        if (async) {
            notifyDataSetChanged();
        }
    }

    /**
     * Built once and reused, so the identity checks in onItemClick and selectFilter match it. Its
     * category and filter ids are empty strings.
     */
    private FilterBean createEmptyFilter() {
        if (emptyFilter == null) {
            emptyFilter = new FilterBean();
            emptyFilter.setName(context.getString(R.string.eh));
            emptyFilter.setLabelColor(-14869219);
            emptyFilter.setCategoryId("");
            emptyFilter.setFilterId("");
            emptyFilter.setUnlockType("1");
        }

        return emptyFilter;
    }

    /**
     * The destroyed flag stops the render thread being released twice. Clearing the field makes the next
     * bind with a bitmap create a fresh renderer.
     */
    final void releaseGpuFilter() {
        if (gpuFilter != null) {
            PbufferRenderer glSurface = gpuFilter.glSurface;
            if (!glSurface.destroyed && glSurface.renderThread != null) {
                glSurface.renderThread.release();
                glSurface.destroyed = true;
            }
            gpuFilter = null;
        }
    }

    /**
     * Selects a filter, optionally reporting it to the listener as if clicked, then refreshes the
     * old and new cells and scrolls. center is a preferred position to scroll to, or -1 for none.
     */
    public final void selectFilter(FilterBean filter, boolean clickCheck, int center) {
        FilterBean newFilter = filter;
        // A filter missing either id is treated as null, meaning no selection.
        if (filter != null && (TextUtils.isEmpty(filter.getCategoryId()) || TextUtils.isEmpty(filter.getFilterId()))) {
            newFilter = null;
        }

        // A filter not found by equals is matched by category and filter id instead. The list's
        // own instance is then used, and it receives the passed filter's intensity settings so
        // later binds and clicks see them.
        if (newFilter != null && !items.contains(newFilter)) {
            Iterator iterator = items.iterator();

            while (iterator.hasNext()) {
                FilterBean item = (FilterBean) iterator.next();
                if (item != null && newFilter.getCategoryId().equals(item.getCategoryId()) && newFilter.getFilterId().equals(item.getFilterId())) {
                    newFilter = item;
                    item.setLutIntensity(filter.getLutIntensity());
                    item.setBlendIntensity(filter.getBlendIntensity());
                    item.setBlurIntensity(filter.getBlurIntensity());
                    item.setAberration(filter.getAberration());
                    item.setVignette(filter.getVignette());
                    item.setInitLutIntensity(filter.isInitLutIntensity());
                    item.setInitBlendIntensity(filter.isInitBlendIntensity());
                    break;
                }
            }
        }

        // With clickCheck set, the listener is called only when the selection actually changes.
        if (clickCheck && selectedFilter != newFilter) {
            if (newFilter == createEmptyFilter()) {
                if (listener != null) {
                    listener.onAddFilterClick();
                }
            } else if (newFilter != null && listener != null) {
                listener.onFilterClick(newFilter, items.indexOf(newFilter));
            }
        }

        // null also passes this check because the header entry is null, so passing a null filter
        // clears the selection.
        if (items.contains(newFilter)) {
            FilterBean oldFilter = selectedFilter;
            if (selectedFilter != newFilter) {
                selectedFilter = newFilter;
                // The same filter can appear at more than one position, so both the first and the
                // last matching entries are refreshed.
                int lastNew = items.lastIndexOf(selectedFilter);
                int newCenter = items.indexOf(selectedFilter);
                refreshItem(lastNew);
                if (lastNew != newCenter) {
                    refreshItem(newCenter);
                }

                if (oldFilter != null) {
                    int lastOld = items.lastIndexOf(oldFilter);
                    int oldCenter = items.indexOf(oldFilter);
                    refreshItem(lastOld);
                    if (lastOld != oldCenter) {
                        refreshItem(oldCenter);
                    }
                }

                // The caller's center wins when it is one of the selected positions, or when it is
                // on screen; otherwise the view scrolls to whichever copy is nearer the visible
                // range. With rows 10 to 15 visible, newCenter 4 and lastNew 30, 10 − 4 = 6 is
                // less than 30 − 15 = 15, so position 4 is chosen.
                if (center != -1 && (newCenter == center || lastNew == center)) {
                    scrollToCenter(center);
                } else if (recyclerView != null && layoutManager != null) {
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    if (firstVisible <= center && center <= lastVisible) {
                        scrollToCenter(center);
                    } else if (firstVisible - newCenter < lastNew - lastVisible) {
                        scrollToCenter(newCenter);
                    } else {
                        scrollToCenter(lastNew);
                    }
                }
            }
        }
    }

    private void scrollToCenter(int position) {
        if (recyclerView != null && layoutManager != null && position >= 0 && position < getItemCount()) {
            // The offset is half the width left after subtracting R.dimen.dd, floored at 0, so an
            // item of that width sits in the middle. A 1080 px list and a 200 px dimension give an
            // offset of 440.
            int size = (int) Math.max(0.0F, recyclerView.getWidth() - context.getResources().getDimension(R.dimen.dd));
            layoutManager.scrollToPositionWithOffset(position, size / 2);
        }
    }

    /**
     * Callbacks for the adapter's cells; every call site checks listener for null first.
     */
    interface OnFilterActionListener {
        void onFilterClick(FilterBean data, int position);
        void onAddFilterClick();
        void onCloseClick();
        void onUnlockClick();
        void onLoginRequired();
    }
}
