package com.belribex.magical;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.belribex.artists.R;

/**
 * Tab bar of fragment entries: each entry shows its icon, or its selected icon while it is the
 * selected one, and a tap hands the entry to selectListener.
 */
public class ItemAdapter extends BaseRecyclerAdapter {
    public ItemSelectListener selectListener;
    private RecyclerView recyclerView;
    private boolean fillWidth;
    private int selectedIndex = -1;

    public ItemAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemType[] getItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.d4)};
    }

    /**
     * Shows the entries in one horizontal row; with fillWidth the entries share the row's width.
     */
    public final void attachTo(RecyclerView recyclerView, boolean fillWidth) {
        this.recyclerView = recyclerView;
        this.fillWidth = fillWidth;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);
    }

    public final void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public void onItemViewCreated(View view, int viewType) {
        if (fillWidth && getItemCount() > 0 && recyclerView.getWidth() > 0) {
            view.getLayoutParams().width = recyclerView.getWidth() / getItemCount();
        }
    }

    @Override
    public void bindItem(int position, View view, int viewType, Object item) {
        ItemEntry entry = (ItemEntry) item;
        view.setSelected(position == selectedIndex);
        ((ImageView) view).setImageResource(position == selectedIndex ? entry.selectedIconRes : entry.iconRes);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (selectListener != null) {
            selectListener.onItemSelected((ItemEntry) getItem(position));
        }
    }

    public static class ItemEntry {
        public final BaseFragment fragment;
        final int iconRes;
        final int selectedIconRes;
        /**
         * 0: a tab, shown in place of the current tab; 1: opened on top of the current tab.
         */
        public final int type;

        public ItemEntry(BaseFragment fragment, int iconRes, int selectedIconRes) {
            this(fragment, iconRes, selectedIconRes, 0);
        }

        public ItemEntry(BaseFragment fragment, int iconRes, int selectedIconRes, int type) {
            this.fragment = fragment;
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.type = type;
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(ItemEntry item);
    }
}
