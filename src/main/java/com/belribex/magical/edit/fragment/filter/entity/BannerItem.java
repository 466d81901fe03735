package com.belribex.magical.edit.fragment.filter.entity;

/**
 * One banner of the filter store (filter/getBanner.php), an image URL.
 */
public class BannerItem {
    private String banner;

    public String getBanner() {
        return banner;
    }
}
