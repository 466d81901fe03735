package com.belribex.magical.edit.fragment.filter.entity;

/**
 * A favourite filter, kept in sp_filter_favor by category and filter id.
 */
public class FilterFavor {
    private final String categoryId;
    private final String filterId;

    public FilterFavor(String categoryId, String filterId) {
        this.categoryId = categoryId;
        this.filterId = filterId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getFilterId() {
        return filterId;
    }
}
