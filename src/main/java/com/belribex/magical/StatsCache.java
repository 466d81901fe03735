package com.belribex.magical;

import com.belribex.magical.entity.ResUseStatInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared static statistics lists. StatisticsCallback sets both to null when a request starts.
 */
public final class StatsCache {
    static List<ResUseStatInfo> resUseStats;
    /**
     * There is no lazy getter for this one, so readers may find it null.
     */
    public static List<Map<String, String>> statsMaps;

    /**
     * Returns the cached resource usage stats, creating the list on first use.
     */
    public static List<ResUseStatInfo> getResUseStats() {
        if (resUseStats == null) {
            resUseStats = new ArrayList<>();
        }
        return resUseStats;
    }
}
