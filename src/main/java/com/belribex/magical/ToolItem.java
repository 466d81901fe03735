/*
 * Immutable entry for the tool list, pairing an icon and title resource with a type code, plus a
 * fixed list of all the tools.
 */
package com.belribex.magical;

import com.belribex.artists.R;

import java.util.ArrayList;
import java.util.List;

public final class ToolItem {
    int drawableRes;
    int titleRes;
    /**
     * Type code that ToolListFragment switches on to choose which panel to open.
     */
    int type;

    private ToolItem(int drawableRes, int titleRes, int type) {
        this.drawableRes = drawableRes;
        this.titleRes = titleRes;
        this.type = type;
    }

    static final class ToolItemList {
        /**
         * Passed to the adapter in this order. Type 1 is the tilt-shift blur mask panel.
         */
        static final List<ToolItem> items = new ArrayList<>();

        static {
            // Types 2 to 8 are listed in order, with type 1 added last, so list position and type
            // do not match.
            items.add(new ToolItem(R.drawable.jw, R.string.bu, 2));
            items.add(new ToolItem(R.drawable.jq, R.string.c3, 3));
            items.add(new ToolItem(R.drawable.ju, R.string.c4, 4));
            items.add(new ToolItem(R.drawable.jo, R.string.c2, 5));
            items.add(new ToolItem(R.drawable.jj, R.string.bt, 6));
            items.add(new ToolItem(R.drawable.jk, R.string.bv, 7));
            items.add(new ToolItem(R.drawable.jx, R.string.c5, 8));
            items.add(new ToolItem(R.drawable.j4, R.string.ab, 1));
        }
    }
}
