/*
 * Loads a filter from a packaged file by reading chunks through WfFileReader2.findChunk. The chunk
 * fetched with arguments 1, 1 holds the filter's JSON. Its lutImage and blendImage fields, when
 * set, are numeric strings passed with 2 to fetch image bytes. The parsed fields go into a new
 * FilterData, and optionally every field into a caller-supplied FilterBean. A null path returns
 * null; a missing JSON chunk or an IOException returns an empty FilterData.
 */
package com.belribex.magical;

import android.content.Context;
import android.text.TextUtils;

import com.belribex.entity.FilterData;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;

import java.io.IOException;
import com.google.gson.Gson;

/**
 * 滤镜加载器
 */
public class FilterDataLoader {

    private static final String tag = FilterDataLoader.class.getSimpleName();

    public static FilterData loadFilter(Context context, String filterPath) {
        // Delegates with a null bean, so only the FilterData is filled.
        return loadFilter(context, filterPath, null);
    }

    public static FilterData loadFilter(Context context, String filterPath, FilterBean filterBean) {
        if (filterPath == null) {
            return null;
        }
        FilterData filterData = new FilterData();
        try {
            WfFileReader2.Chunk chunk = WfFileReader2.findChunk(context, filterPath, 1,
                    1);
            if (chunk != null && chunk.data != null) {
                // The chunk bytes are decoded with the platform default charset before Gson parses
                // them.
                String jsonStr = new String(chunk.data);
                FilterBean filter = new Gson().fromJson(
                        jsonStr, FilterBean.class);
                // 判断此滤镜是否有lut信息
                if (!TextUtils.isEmpty(filter.getLutImage())) {
                    // Integer.valueOf throws NumberFormatException for a non-numeric string. It is
                    // not caught here and reaches the caller.
                    WfFileReader2.Chunk chunk2 = WfFileReader2.findChunk(context, filterPath, 2,
                            Integer.valueOf(filter.getLutImage()));

                    // A missing image chunk leaves the field unset without failing the load.
                    if (chunk2 != null) {
                        // 设置滤镜的lut数据
                        filterData.setLutImage(chunk2.data);
                    }
                }

                // 判断此滤镜是否需要叠加图
                if (!TextUtils.isEmpty(filter.getBlendImage())) {
                    WfFileReader2.Chunk chunk2 = WfFileReader2.findChunk(context, filterPath, 2,
                            Integer.valueOf(filter.getBlendImage()));
                    if (chunk2 != null) {
                        // 设置滤镜混合数据（蒙版）
                        filterData.setBlendImage(chunk2.data);
                    }
                }

                // 设置滤镜名称
                filterData.setName(filter.getName());
                // 判断是否是免费的
                boolean isFree = !"3".equals(filter.getUnlockType());
                // An unlockType of "3" marks the filter as not free; any other value, including
                // null, means free. The bean below copies isFree() from the JSON instead, so the
                // two can differ.
                filterData.setFree(isFree);
                // 设置滤镜混合强度
                if (filter.getBlendIntensity() != 0.0f) {
                    // Zero intensities and a zero index are treated as unset, so FilterData keeps
                    // its own defaults for them.
                    filterData.setBlendIntensity(filter.getBlendIntensity());
                }
                // 设置滤镜 lut强度
                if (filter.getLutIntensity() != 0.0f) {
                    filterData.setLutIntensity(filter.getLutIntensity());
                }
                // 设置滤镜 blend模式
                if (!TextUtils.isEmpty(filter.getBlendMode())) {
                    filterData.setBlendMode(filter.getBlendMode());
                }
                // 设置滤镜 索引
                if (filter.getIndex() != 0) {
                    filterData.setIndex(filter.getIndex());
                }

                // Fills the caller's bean field by field from the parsed JSON, so it gets the raw
                // values, including zeros that FilterData skipped.
                if (filterBean != null) {
                    filterBean.setId(filter.getId());
                    filterBean.setIndex(filter.getIndex());
                    filterBean.setName(filter.getName());
                    filterBean.setFree(filter.isFree());
                    filterBean.setUnlockType(filter.getUnlockType());
                    filterBean.setFilterPath(filter.getFilterPath());
                    filterBean.setScaleType(filter.getScaleType());
                    filterBean.setLutImage(filter.getLutImage());
                    filterBean.setLutIntensity(filter.getLutIntensity());
                    filterBean.setBlendImage(filter.getBlendImage());
                    filterBean.setBlendMode(filter.getBlendMode());
                    filterBean.setBlendIntensity(filter.getBlendIntensity());
                    filterBean.setBlurIntensity(filter.getBlurIntensity());
                    filterBean.setFilterId(filter.getFilterId());
                    filterBean.setMd5(filter.getMd5());
                    filterBean.setLabelColor(filter.getLabelColor());
                    filterBean.setCategoryId(filter.getCategoryId());
                    filterBean.setCategoryName(filter.getCategoryName());
                    filterBean.setThumbPath(filter.getThumbPath());
                    filterBean.setAberration(filter.getAberration());
                    filterBean.setInitLutIntensity(filter.isInitLutIntensity());
                    filterBean.setInitBlendIntensity(filter.isInitBlendIntensity());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filterData;
    }
}
