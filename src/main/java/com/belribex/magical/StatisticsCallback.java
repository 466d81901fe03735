/*
 * Clears both StatsCache lists when a statistics request starts; getResUseStats then recreates an
 * empty list on its next use.
 */
package com.belribex.magical;

import com.belribex.magical.edit.entity.NetBean;
import com.belribex.magical.entity.StatisticsResult;

public final class StatisticsCallback extends NetBeanCallback<NetBean<StatisticsResult>> {
    @Override
    public final void onStart(Request<NetBean<StatisticsResult>, ? extends Request> request) {
        super.onStart(request);
        StatsCache.resUseStats = null;
        StatsCache.statsMaps = null;
    }

}
