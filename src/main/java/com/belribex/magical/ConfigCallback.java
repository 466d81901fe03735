/*
 * Handles the app-configuration response by persisting its parts locally. Social share links for
 * each network go to AppPreferences, while the active product period, the chosen product id, the
 * serialized product list and the free trial day count go to AppConfig. The base handleData runs
 * first, then each section is written only when it is present, so a missing section leaves earlier
 * stored values in place. The constructor context is used only for AppPreferences; AppConfig
 * writes use the application instance.
 */
package com.belribex.magical;

import android.content.Context;
import android.text.TextUtils;

import com.belribex.magical.edit.entity.NetBean;
import com.google.gson.Gson;
import com.belribex.magical.entity.AppConfigResult;

import java.util.List;

public final class ConfigCallback extends NetBeanCallback<NetBean<AppConfigResult>> {
    private final Context context;

    public ConfigCallback(Context context) {
        this.context = context;
    }

    /**
     * The parameter is a raw NetBean, so getData is cast to AppConfigResult again for each
     * section.
     */
    @Override
    public final void handleData(NetBean netBean) {
        super.handleData(netBean);
        if (netBean != null && netBean.getData() != null) {
            AppConfigResult.ShareConfig shareConfig = ((AppConfigResult) netBean.getData()).getShareConfig();
            // Each network present stores its home URL and user name under "<network>_url" and
            // "<network>_name"; an absent network keeps its previously stored pair.
            if (shareConfig != null) {
                if (shareConfig.getFb() != null) {
                    AppPreferences.getInstance(context);
                    AppPreferences.putValue("fb_url", shareConfig.getFb().getHomeUrl());
                    AppPreferences.getInstance(context);
                    AppPreferences.putValue("fb_name", shareConfig.getFb().getUserName());
                }
                if (shareConfig.getIns() != null) {
                    AppPreferences.getInstance(context);
                    AppPreferences.putValue("ins_url", shareConfig.getIns().getHomeUrl());
                    AppPreferences.getInstance(context);
                    AppPreferences.putValue("ins_name", shareConfig.getIns().getUserName());
                }
                if (shareConfig.getVk() != null) {
                    AppPreferences.getInstance(context);
                    AppPreferences.putValue("vk_url", shareConfig.getVk().getHomeUrl());
                    AppPreferences.getInstance(context);
                    AppPreferences.putValue("vk_name", shareConfig.getVk().getUserName());
                }
                if (shareConfig.getYoutube() != null) {
                    AppPreferences.getInstance(context);
                    AppPreferences.putValue("youtube_url", shareConfig.getYoutube().getHomeUrl());
                    AppPreferences.getInstance(context);
                    AppPreferences.putValue("youtube_name", shareConfig.getYoutube().getUserName());
                }
            }
            AppConfigResult.ProductListInfo productList = ((AppConfigResult) netBean.getData()).getProductList();
            if (productList != null) {
                String currentPeriod = productList.getCurrentPeriod();
                List<AppConfigResult.ProductInfo> list = productList.getList();
                // Nothing from the product list is saved unless the current period is non-empty
                // and the list has at least one entry.
                if (!TextUtils.isEmpty(currentPeriod) && !(list == null || list.size() <= 0)) {
                    for (AppConfigResult.ProductInfo productInfo : list) {
                        // Every product is checked, so when several match the period, the last one
                        // with a non-empty id wins. For example, period "2" with products for
                        // periods "1" and "2" saves the second product's id.
                        if (currentPeriod.equals(productInfo.getPeriod())) {
                            String currentProductId = productInfo.getCurrentProductId();
                            if (!TextUtils.isEmpty(currentProductId)) {
                                AppConfig.saveValue(MagicalApplication.instance, AppConfig.premiumTypeKey, currentProductId);
                            }
                        }
                    }
                    AppConfig.saveValue(MagicalApplication.instance, AppConfig.currentPeriodKey, currentPeriod);
                    // The whole list is stored as Gson JSON, including products for other periods.
                    String json = new Gson().toJson(list);
                    if (!TextUtils.isEmpty(json)) {
                        AppConfig.saveValue(MagicalApplication.instance, AppConfig.productListKey, json);
                    }
                }
            }
            // The free trial day count is kept as the server's string and stored only when it is
            // non-empty.
            String freeTrialDays = ((AppConfigResult) netBean.getData()).getFreeTrialDays();
            if (!TextUtils.isEmpty(freeTrialDays)) {
                AppConfig.saveValue(MagicalApplication.instance, AppConfig.proExperienceDayKey, freeTrialDays);
            }
        }
    }
}
