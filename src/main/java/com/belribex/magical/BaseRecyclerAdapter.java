/*
 * Generic list adapter. onCreateViewHolder takes the layout for a view type from getItemTypes,
 * inflates it, and sends click and long-click to the holder's current adapter position.
 * onBindViewHolder sets the selected state and then calls bindItem and onItemBound. setItems calls
 * refreshItems to clear items before adding the new list, so a subclass that overrides
 * refreshItems can put fixed items in front. selectedPosition starts at NO_POSITION, and until
 * setSelectedPosition is called, binding leaves each view's selected flag alone.
 */
package com.belribex.magical;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the app: subclasses name their layouts per view type and bind one item into the
 * item view. Clicks go to itemClickListener, or to onItemClick when no listener is set.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    public List items = new ArrayList();
    public OnItemClickListener itemClickListener;
    public final Tracker tracker = new Tracker();
    private int selectedPosition = RecyclerView.NO_POSITION;

    public BaseRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public abstract ItemType[] getItemTypes();

    public abstract void bindItem(int position, View view, int viewType, Object item);

    public void onItemViewCreated(View view, int viewType) {
    }

    public void onItemBound(View view, int position) {
    }

    public void onItemClick(View view, int position) {
    }

    /**
     * Empties the list; subclasses put their fixed head items back here.
     */
    public void refreshItems(boolean notify) {
        items.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setItems(List list) {
        // Passing false skips a notify here, because one full notify follows once the new items
        // are in.
        refreshItems(false);
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Marks the item view at position as selected and clears the previous one.
     */
    public void setSelectedPosition(int position) {
        // Rebinds the old row and the new one; moving from 2 to 5 notifies 2 and then 5, while the
        // first call, with old at NO_POSITION, notifies only the new row.
        int old = selectedPosition;
        selectedPosition = position;
        if (old != RecyclerView.NO_POSITION) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes = 0;
        // If several ItemTypes share a viewType, the last one wins; if none matches, layoutRes
        // stays 0.
        for (ItemType type : getItemTypes()) {
            if (type.viewType == viewType) {
                layoutRes = type.layoutRes;
            }
        }
        final View view = inflater.inflate(layoutRes, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of being captured at creation, so
                // later moves and removals are respected; NO_POSITION means the holder has no
                // current position, and the click is dropped.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                } else {
                    onItemClick(v, position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // Without a listener the long press is left unhandled, since there is no
                // onItemClick counterpart for long clicks.
                if (itemClickListener == null || position == RecyclerView.NO_POSITION) {
                    return false;
                }
                itemClickListener.onItemLongClick(v, position);
                return true;
            }
        });
        onItemViewCreated(view, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only applied once a selection exists, so a selected state set elsewhere is kept until
        // then.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            holder.itemView.setSelected(position == selectedPosition);
        }
        bindItem(position, holder.itemView, getItemViewType(position), getItem(position));
        onItemBound(holder.itemView, position);
    }

    public static class ItemType {
        final int viewType;
        final int layoutRes;

        public ItemType(int viewType, int layoutRes) {
            this.viewType = viewType;
            this.layoutRes = layoutRes;
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        default void onItemLongClick(View view, int position) {
        }
    }

    /**
     * Item impression count for analytics; the analytics service is not part of this build.
     */
    public static final class Tracker {
        public void track() {
        }
    }
}
