/*
 * Holder for one filter. equals and hashCode both use the six server fields, so two items for the
 * same filter are equal even when only one has local paths or a label colour set. toString shows
 * only id, name and md5.
 */
package com.belribex.magical.edit.fragment.filter.entity;

/**
 * One filter of a category as the server or a category json lists it. filterPath, thumbPath and
 * labelColor are filled in at run time, so equality uses the server fields only.
 */
public class FilterItem {
    private String filterId;
    private String name;
    private String md5;
    private String url;
    private String thumb;
    private String preview;
    private String labelColor;
    private String filterPath;
    private String thumbPath;

    public String getFilterId() {
        return filterId;
    }

    public String getName() {
        return name;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPreview() {
        return preview;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    /**
     * labelColor, filterPath and thumbPath are ignored, as they are filled in locally.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FilterItem)) {
            return false;
        }
        FilterItem other = (FilterItem) obj;
        return same(filterId, other.filterId) && same(name, other.name) && same(md5, other.md5)
                && same(url, other.url) && same(thumb, other.thumb) && same(preview, other.preview);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode accepts null elements, matching same(), and it covers the same fields as
        // equals, so equal items hash alike.
        return java.util.Arrays.hashCode(new Object[]{filterId, name, md5, url, thumb, preview});
    }

    private static boolean same(String a, String b) {
        // Null-safe comparison: null equals only null.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "FilterItem{filterId='" + filterId + "', name='" + name + "', md5='" + md5 + "'}";
    }
}
