/*
 * Describes one downloadable filter category: its ID, texts, preview, label color string, unlock
 * type and the FilterItem list it contains. The int constants are this class's download-status
 * values, and the string constants are the unlock-type values that the unlockType field holds.
 * equals compares the scalar fields first and only then checks the item lists.
 */
package com.belribex.magical.edit.fragment.filter.entity;

import com.belribex.magical.Ignored;

import java.util.List;

public class FilterCategory {

    /**
     * 未下载
     */
    public static final int STATUS_NOT_DOWNLOAD = 0;
    /**
     * 下载中
     */
    public static final int STATUS_DOWNLOADING = 1;
    /**
     * 下载完成
     */
    public static final int STATUS_DOWNLOAD_COMPLETE = 2;
    /**
     * 免费
     */
    public static final String UNLOCKTYPE_FREE = "1";
    /**
     * 单独购买
     */
    public static final String UNLOCKTYPE_CHARGE = "2";
    /**
     * 订阅购买
     */
    public static final String UNLOCKTYPE_SUBSCRIBE = "3";
    private static final long serialVersionUID = 8729943423026469234L;
    private String categoryId;              // 该分类ID
    private String desc;                    // 该分类详细描述
    private String name;                    // 该分类名称
    private String preview;                 // 该分类预览图
    private String labelColor;              // 该分类标签颜色
    private String unlockType;              // 免费:1,付费:2,订阅:3
    private int total;
    @Ignored
    private int downloadStatus;             // 该分类下载状态
    private long downloadTime;
    private List<FilterItem> filterList;

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<FilterItem> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<FilterItem> filterList) {
        this.filterList = filterList;
    }

    @Override
    public String toString() {
        // downloadStatus and downloadTime are left out of this text, and the item list prints
        // through each FilterItem's own toString.
        return "FilterCategory{" +
                "categoryId='" + categoryId + '\'' +
                ", desc='" + desc + '\'' +
                ", name='" + name + '\'' +
                ", preview='" + preview + '\'' +
                ", labelColor=" + labelColor +
                ", unlockType=" + unlockType +
                ", total=" + total +
                ", filterList=" + filterList +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Every compared getter, including getFilterList on both sides, must return non-null,
        // since each result is dereferenced without a check. downloadStatus and downloadTime take
        // no part in equality.
        boolean result = false;
        if (obj instanceof FilterCategory) {
            result = getCategoryId().equals(((FilterCategory) obj).getCategoryId())
                    && getName().equals(((FilterCategory) obj).getName())
                    && getDesc().equals(((FilterCategory) obj).getDesc())
                    && getLabelColor().equals(((FilterCategory) obj).getLabelColor())
                    && getPreview().equals(((FilterCategory) obj).getPreview())
                    && getUnlockType().equals(((FilterCategory) obj).getUnlockType())
                    && getTotal() == ((FilterCategory) obj).getTotal();

            // Containment runs one way only and ignores counts. This list [A, A] matches another
            // list [A, B]. A list [A, B] does not match [A], because B finds no partner. So
            // a.equals(b) and b.equals(a) can differ.
            if (result) {
                // 每个滤镜项都需在对方列表中找到相等项
                for (FilterItem item : getFilterList()) {
                    boolean mark = false;
                    // The inner loop keeps scanning after a match; mark only records that at least
                    // one item in the other list was equal.
                    for (FilterItem item1 : ((FilterCategory) obj).getFilterList()) {
                        mark = item.equals(item1) || mark;
                    }

                    if (!mark) {
                        return false;
                    }
                }
            }
        }

        // False when obj is not a FilterCategory (null included) or any scalar differs; true when
        // the scalars match and every item found a partner.
        return result;
    }
}
