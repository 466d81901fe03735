package com.belribex.magical;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child of a list item view once and keeps it in the item view's tag.
 */
public final class ViewHolderUtil {

    public static View get(View itemView, int id) {
        SparseArray<View> views = (SparseArray<View>) itemView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            itemView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = itemView.findViewById(id);
            views.put(id, child);
        }
        return child;
    }
}
