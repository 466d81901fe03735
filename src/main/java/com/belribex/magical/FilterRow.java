package com.belribex.magical;

import java.util.List;

/**
 * A row of the filter management list: the favourites header, a category or a filter.
 */

public final class FilterRow {
    String categoryId;
    int color;
    List<FilterRow> children;
    String filterId;
    String thumbPath;

    String title;
    /**
     * 0 is a category, 1 the favourites header, 2 a filter.
     */
    int type;
    boolean selected;

}
