/*
 * Turns a list of source rows (a favourites header first, then categories that each hold filter
 * rows) into the flat list the RecyclerView shows. It keeps that flat list in step as the user
 * collapses categories, adds or removes favourites, and drags favourites into a new order. The
 * flat list starts with a null placeholder. Next come the favourites header and its filters when
 * any exist, then each non-empty category, followed by its filters unless the category is
 * collapsed. The header's children list and the favourite rows in the flat list hold the same
 * objects in the same order, so every insertion, removal and drag updates both. recyclerView and
 * touchHelper must be assigned before rows are bound or dragged.
 */
package com.belribex.magical;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for the filter management list: the favourites section followed by
 * collapsible filter categories.
 */

public final class FilterListAdapter extends BaseRecyclerAdapter {
    Context context;
    /**
     * Source rows as last passed to setItems; getHeader treats index 0 as the favourites header.
     */
    List<FilterRow> items;
    /**
     * The base adapter's list, read here under this name because items above hides it.
     */
    List<FilterRow> displayItems = super.items;
    /**
     * Used by drag handles and favourite toggles, so it must be set before rows are bound.
     */
    RecyclerView recyclerView;
    /**
     * Started by the drag handle's touch listener; it must be assigned before a handle is touched.
     */
    ItemTouchHelper touchHelper;

    public FilterListAdapter(Context context) {
        super(context);
        this.context = context;
        items = new ArrayList<>();
        // The flat list starts out holding only the null placeholder row.
        refreshItems(true);
    }

    @Override
    public final ItemType[] getItemTypes() {
        // View type 0 is the placeholder at the top, 1 is a category or favourites header, and 2
        // is a filter.
        return new ItemType[]{new ItemType(0, R.layout.cv), new ItemType(1, R.layout.cu), new ItemType(2, R.layout.ct)};
    }

    @Override
    public final int getItemViewType(int position) {
        // Only a null row at position 0 maps to view type 0. Any other row maps by its own type: 0
        // or 1 give header view 1, and anything else gives filter view 2.
        return position == 0 && getItem(position) == null ? 0 : ((FilterRow) getItem(position)).type != 0 && ((FilterRow) getItem(position)).type != 1 ? 2 : 1;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void bindItem(final int position, View view, int viewType, Object item) {
        final FilterRow filterRow = (FilterRow) item;

        // For a header row, the collapse button is hidden on the favourites header, so only
        // categories can be collapsed.
        if (viewType == 1) {
            final View bg = ViewHolderUtil.get(view, R.id.j0);
            TextView title = (TextView) ViewHolderUtil.get(view, R.id.q0);
            TextView button = (TextView) ViewHolderUtil.get(view, R.id.qk);

            title.setText(filterRow.title);
            if (filterRow.type == 1) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
            }
            // A category's selected flag means collapsed, and the button label follows it.
            button.setText(filterRow.selected ? R.string.gu : R.string.cw);

            // Collapsed headers get alpha round(0.4*255)=102 over the category colour. Expanded
            // ones get round(0.1*255)=26 over white.
            int alpha = Math.round((filterRow.selected ? 0.4F : 0.1F) * 255.0F) & 255;
            int bgColor = ColorUtils.withAlpha((filterRow.selected) ? filterRow.color : Color.WHITE, alpha);

            // The top radius is 2 only when the row above is missing, the placeholder, or a row
            // with a different selected flag or type; the bottom radius follows the same rule with
            // the row below. Runs of alike headers therefore draw as one block: two collapsed
            // categories in a row get top 2/bottom 0 and top 0/bottom 2.
            int top = (position - 1 < 0 || getItem(position - 1) == null || filterRow.selected != ((FilterRow) getItem(position - 1)).selected || filterRow.type != ((FilterRow) getItem(position - 1)).type) ? 2 : 0;
            int bottom = (position + 1 >= getItemCount() || getItem(position + 1) == null || filterRow.selected != ((FilterRow) getItem(position + 1)).selected || filterRow.type != ((FilterRow) getItem(position + 1)).type) ? 2 : 0;
            DrawableBuilder.ShapeBuilder shapeBuilder = DrawableBuilder.shape();
            shapeBuilder.shape = 0;
            // The first four values carry the top radius and the last four the bottom radius.
            shapeBuilder.setRadii(context, new float[]{top, top, top, top, bottom, bottom, bottom, bottom}).setSolidColor(bgColor).into(bg);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // position is the bind-time position. It stays correct here because each
                    // expand or collapse calls notifyDataSetChanged, which rebinds every row.
                    if (filterRow.selected) {
                        FilterListAdapter adapter = FilterListAdapter.this;
                        int pos = position;
                        FilterRow argFilterRow = (FilterRow) adapter.getItem(pos);
                        if (argFilterRow.type == 0 || argFilterRow.type == 1) {
                            // A collapsed category gets its children reinserted right after it,
                            // but only when they are not already showing (there is no next row, or
                            // the next row is not a filter).
                            if (argFilterRow.selected && (pos + 1 >= adapter.displayItems.size() || ((FilterRow) adapter.getItem(pos + 1)).type != 2)) {
                                adapter.displayItems.addAll(pos + 1, argFilterRow.children);
                                argFilterRow.selected = false;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        FilterListAdapter adapter = FilterListAdapter.this;
                        int pos = position;
                        FilterRow argFilterRow = (FilterRow) adapter.getItem(pos);
                        if (argFilterRow.type == 0 || argFilterRow.type == 1) {
                            // An expanded category finds the run of filter rows directly below it
                            // and removes them one at a time at pos+1. For example, a category at
                            // 5 with filters at 6..8 gives last=8 and three removals at index 6.
                            if (!argFilterRow.selected) {
                                int last = pos;
                                for (int i = pos + 1; i < adapter.displayItems.size() && ((FilterRow) adapter.getItem(i)).type == 2; i++) {
                                    last = i;
                                }
                                for (int i = pos + 1; i <= last; i++) {
                                    adapter.displayItems.remove(pos + 1);
                                }
                                argFilterRow.selected = true;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        } else if (viewType == 2) {
            TextView filterName = (TextView) ViewHolderUtil.get(view, R.id.pw);
            ImageView filterIcon = (ImageView) ViewHolderUtil.get(view, R.id.hg);
            ImageView favoritesView = (ImageView) ViewHolderUtil.get(view, R.id.hd);
            ImageView handle = (ImageView) ViewHolderUtil.get(view, R.id.i5);

            filterName.setText(filterRow.title);
            filterName.setBackgroundColor(filterRow.color);

            if (filterRow.thumbPath != null && filterRow.thumbPath.charAt(0) != '/') {
                GlideApp.with(context).load("file:///android_asset/" + filterRow.thumbPath).centerCrop().into(filterIcon);
            } else {
                GlideApp.with(context).load(filterRow.thumbPath).centerCrop().into(filterIcon);
            }

            // The nearest header above decides the controls. Filters under a category get the
            // favourite star, filters under the favourites header get the drag handle, and no row
            // gets both.
            FilterRow parentItem = findParentItem(position);
            favoritesView.setVisibility(parentItem != null && parentItem.type == 0 ? View.VISIBLE : View.GONE);
            handle.setVisibility(parentItem != null && parentItem.type == 1 ? View.VISIBLE : View.GONE);

            if (handle.getVisibility() == View.VISIBLE) {
                handle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View touchedView, MotionEvent event) {
                        // Dragging starts on touch-down on the handle.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // view is the bound row view, so its holder is the one dragged.
                            // Returning false leaves the touch event unconsumed.
                            RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
                            touchHelper.startDrag(viewHolder);
                        }
                        return false;
                    }
                });
            }

            if (favoritesView.getVisibility() == View.VISIBLE) {
                // The star is selected when this exact row object is among the header's children.
                favoritesView.setSelected(isFavorite(filterRow));
                favoritesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The defaults describe the two-row range used when the favourites section
                        // appears or disappears: the header at 1 and its only favourite at 2.
                        int count = 2;
                        int first = 1;
                        boolean start = true;
                        FilterListAdapter adapter = FilterListAdapter.this;
                        int pos2 = position;
                        if (adapter.getHeader() != null) {
                            // selected is refreshed from the header on every tap and decides
                            // whether this tap adds or removes the favourite.
                            filterRow.selected = adapter.isFavorite(filterRow);
                            if (!filterRow.selected) {
                                // last is the favourites count plus one, which is the flat index
                                // of the last favourite, or of the header when it has none. The
                                // new row therefore goes in at last+1, the end of the section.
                                int last = adapter.getSubItemCount();
                                if (last > 0 && adapter.getHeader() != null) {
                                    // If the favourites section is not displayed yet, the header
                                    // is inserted at 1 and two rows are reported. Otherwise only
                                    // one is reported; for example, with 3 favourites shown,
                                    // last=4, and the row goes in at 5 with range (5, 1).
                                    if (adapter.getHeader().children.isEmpty() && adapter.displayItems.get(1).type != 1) {
                                        adapter.displayItems.add(1, adapter.getHeader());
                                    } else {
                                        start = false;
                                    }
                                    adapter.getHeader().children.add(filterRow);
                                    adapter.displayItems.add(last + 1, filterRow);
                                    first = last + (!start ? 1 : 0);
                                    if (!start) {
                                        count = 1;
                                    }
                                    adapter.notifyItemRangeInserted(first, count);
                                    // Rows after the inserted range are reported changed so they
                                    // rebind with their shifted positions and current star state.
                                    if (adapter.displayItems.size() - (first + count) > 0) {
                                        adapter.notifyItemRangeChanged(first + count, adapter.displayItems.size() - (count + first));
                                    }
                                    // Bottom gaps depend on neighbouring rows, so decorations are
                                    // recomputed.
                                    adapter.recyclerView.invalidateItemDecorations();
                                }
                            } else {
                                // The tapped row is rebound first so its star turns off.
                                adapter.notifyItemChanged(pos2);
                                List<FilterRow> favorites;
                                int pos;
                                if (adapter.getHeader() != null && (favorites = adapter.getHeader().children) != null) {
                                    // The offset of 2 skips the placeholder and the header:
                                    // favourite k (0-based) sits at flat index k+2, so the second
                                    // favourite is at 3.
                                    pos = favorites.indexOf(filterRow) + 1 + 1;
                                } else {
                                    pos = -1;
                                }
                                if (pos >= 0 && adapter.getHeader() != null) {
                                    adapter.getHeader().children.remove(filterRow);
                                    adapter.displayItems.remove(pos);
                                    // Removing the last favourite also removes the header at 1,
                                    // reported as range (1, 2). Otherwise only the single row at
                                    // pos is reported.
                                    if (adapter.getHeader().children.isEmpty() && adapter.displayItems.get(1).type == 1) {
                                        adapter.displayItems.remove(1);
                                    } else {
                                        count = 1;
                                        first = pos;
                                    }
                                    adapter.notifyItemRangeRemoved(first, count);
                                    if (adapter.displayItems.size() - (first + count) > 0) {
                                        adapter.notifyItemRangeChanged(first + count, adapter.displayItems.size() - (count + first));
                                    }
                                    adapter.recyclerView.invalidateItemDecorations();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void onItemBound(View view, int position) {
    }

    /**
     * Returns the flat index of the last favourite (children count + 1, which is the header's own
     * index 1 when empty). Returns -1 when there is no header or its children list is null.
     */
    final int getSubItemCount() {
        if (getHeader() == null || ((getHeader()).children == null)) {
            return -1;
        }
        return getHeader().children.size() + 1;
    }

    final boolean isFavorite(FilterRow filterRow) {
        FilterRow header = getHeader();
        // FilterRow does not override equals, so this matches only the very row objects stored in
        // the header.
        return (header != null) && (header.children.contains(filterRow));
    }

    final FilterRow getHeader() {
        // Returns the first source row whatever its type, or null while no source rows are set.
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Walks up from pos to the nearest row that is not a filter, returning pos's own row if it is
     * a header. It stops before index 0, so the placeholder is never read, and returns null
     * instead. For example, filters at 6 and 7 under a category at 5 all resolve to that category.
     */
    final FilterRow findParentItem(int pos) {
        FilterRow item;
        while (pos > 0) {
            item = (FilterRow) getItem(pos);
            if (item.type != 2) {
                return item;
            }
            pos--;
        }
        return null;
    }

    /**
     * Replaces the source rows and rebuilds the flat list from scratch; null leaves only the
     * placeholder. Source rows without children are left out, which also hides an empty favourites
     * header. Children are listed only under rows that are not collapsed.
     */
    public final void setItems(List items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        refreshItems(false);
        for (FilterRow item : this.items) {
            if (!item.children.isEmpty()) {
                displayItems.add(item);
                if (item.type != 2) {
                    if (!item.children.isEmpty()) {
                        if (!item.selected) {
                            for (FilterRow child : item.children) {
                                displayItems.add(child);
                            }
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final void refreshItems(boolean notify) {
        displayItems.clear();
        // Every index offset in this class relies on this null first row: the header at 1 and the
        // favourites from 2.
        displayItems.add(null);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Every row gets 18dp side insets; only the bottom gap varies with the row and the one after
     * it.
     */
    public final class FilterSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int left = DensityUtils.dpToPx(context, 18.0F);
            int right = DensityUtils.dpToPx(context, 18.0F);
            int bottom;
            int pos = parent.getChildAdapterPosition(view);

            // Views that are being removed report -1 and get no offsets set here.
            if (pos != -1) {
                int type = getItemViewType(pos);
                // The placeholder gets 15dp below it, and the last row gets 20dp.
                if (type == 0) {
                    bottom = DensityUtils.dpToPx(context, 15.0F);
                } else if (pos >= displayItems.size() - 1) {
                    bottom = DensityUtils.dpToPx(context, 20.0F);
                } else if (type != getItemViewType(pos + 1)) {
                    bottom = (type != 2) ? 0 : DensityUtils.dpToPx(context, 20.0F);
                } else {
                    // Rows of the same view type are 1dp apart, except headers whose selected flag
                    // or type differ, which get 20dp, matching the corner rounding in bindItem.
                    bottom = DensityUtils.dpToPx(context, 1.0F);
                    if (type == 1 && (((FilterRow) getItem(pos)).selected != ((FilterRow) getItem(pos + 1)).selected || ((FilterRow) getItem(pos)).type != ((FilterRow) getItem(pos + 1)).type)) {
                        bottom = DensityUtils.dpToPx(context, 20.0F);
                    }
                }
                outRect.set(left, 0, right, bottom);
            }
        }
    }

    /**
     * Lets the user reorder favourites by dragging. A drag starts only from the handle, and drops
     * and drawn movement stay inside the favourites section.
     */
    public final class FilterDragCallback extends ItemTouchHelper.Callback {
        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // drag up and down, no swipe
            return 196611;
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int to = target.getAdapterPosition();
            int from = source.getAdapterPosition();
            // i and j are the flat index of the first favourite and convert flat positions to
            // indices in the header's children. For example, moving flat 3 onto 4 swaps favourites
            // 1 and 2. Swapping both lists keeps the saved order equal to the displayed one.
            int i = (getHeader() != null && getHeader().children != null) ? 2 : -1;
            int j = (getHeader() != null && getHeader().children != null) ? 2 : -1;

            Collections.swap(displayItems, from, to);
            if (getHeader() != null) {
                Collections.swap(getHeader().children, from - j, to - i);
            }
            notifyItemMoved(source.getAdapterPosition(), to);
            return true;
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            int pos = target.getAdapterPosition();
            FilterRow item = (FilterRow) getItem(pos);
            FilterRow parent = findParentItem(pos);
            // A drop target must be a filter whose nearest header is the favourites row, so a
            // favourite never lands on the header or in a category.
            return item != null && item.type == 2 && parent != null && parent.type == 1;
        }

        @Override
        public final boolean isLongPressDragEnabled() {
            // Long press is off, so drags start only from the handle's touch listener in bindItem.
            return false;
        }

        @Override
        public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            int pos = viewHolder.getAdapterPosition();

            // The first favourite (flat 2) cannot be drawn moving up, because dY is held at 0 or
            // more. The last favourite (flat getSubItemCount()) cannot be drawn moving down,
            // because dY is held at 0 or less.
            dY = Math.max(dY, (pos == (getHeader() != null && getHeader().children != null ? 2 : -1)) ? 0.0f : dY);
            dY = Math.min(dY, (pos == getSubItemCount()) ? 0.0f : dY);

            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

}
