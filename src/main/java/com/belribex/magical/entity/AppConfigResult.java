/*
 * Holds app configuration with three parts: a free-trial day count kept as text, a product list
 * grouped by period, and share details for four channels. ProductListInfo pairs a current period
 * with a list of ProductInfo, and each ProductInfo pairs a period with candidate product ids and
 * one chosen id. ShareConfig points at four per-channel types, each carrying a home URL and a user
 * name. All types are mutable beans without logic, and unset fields read back as null.
 */
package com.belribex.magical.entity;

import java.util.List;

public class AppConfigResult {

    /**
     * Stored as a string, so a caller that needs a number has to parse it; nothing here checks
     * that the text is numeric.
     */
    private String freeTrialDays;

    private ProductListInfo productList;

    public String getFreeTrialDays() {
        return freeTrialDays;
    }

    public void setFreeTrialDays(String freeTrialDays) {
        this.freeTrialDays = freeTrialDays;
    }

    public ProductListInfo getProductList() {
        return productList;
    }

    public void setProductList(ProductListInfo productList) {
        this.productList = productList;
    }


    /**
     * A non-static inner class, unlike ProductInfo, so direct construction needs an enclosing
     * AppConfigResult instance.
     */
    public class ProductListInfo {

        /**
         * Nothing here ties currentPeriod to the period of any entry in list, so finding the
         * matching ProductInfo is left to callers.
         */
        private String currentPeriod;
        private List<ProductInfo> list;

        public String getCurrentPeriod() {
            return currentPeriod;
        }

        public void setCurrentPeriod(String currentPeriod) {
            this.currentPeriod = currentPeriod;
        }

        public List<ProductInfo> getList() {
            return list;
        }

        public void setList(List<ProductInfo> list) {
            this.list = list;
        }
    }

    /**
     * A static nested class whose only constructor takes all three values. It can be built without
     * an AppConfigResult instance, but every construction must supply a period, an id list and a
     * current id.
     */
    public static class ProductInfo {

        private String period;
        private List<String> productIdList;
        /**
         * No check keeps currentProductId inside productIdList, and either may be null.
         */
        private String currentProductId;

        /**
         * The list is stored by reference, so later changes to the caller's list show through
         * getProductIdList.
         */
        public ProductInfo(String period, List<String> productIdList, String currentProductId) {
            this.period = period;
            this.productIdList = productIdList;
            this.currentProductId = currentProductId;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public List<String> getProductIdList() {
            return productIdList;
        }

        public void setProductIdList(List<String> productIdList) {
            this.productIdList = productIdList;
        }

        public String getCurrentProductId() {
            return currentProductId;
        }

        public void setCurrentProductId(String currentProductId) {
            this.currentProductId = currentProductId;
        }

    }


    /**
     * Declared after the nested product types, but it is an ordinary instance field of
     * AppConfigResult, like freeTrialDays and productList.
     */
    private ShareConfig shareConfig;

    public ShareConfig getShareConfig() {
        return shareConfig;
    }

    public void setShareConfig(ShareConfig shareConfig) {
        this.shareConfig = shareConfig;
    }

    /**
     * 分享渠道
     */
    public class ShareConfig {
        /**
         * Each channel field is null until set, so callers have to check every channel on its own.
         */
        private FaceBookInfo fb;
        private InsInfo ins;
        private VkInfo vk;
        private YoutubeInfo youtube;

        public FaceBookInfo getFb() {
            return fb;
        }

        public void setFb(FaceBookInfo fb) {
            this.fb = fb;
        }

        public InsInfo getIns() {
            return ins;
        }

        public void setIns(InsInfo ins) {
            this.ins = ins;
        }

        public VkInfo getVk() {
            return vk;
        }

        public void setVk(VkInfo vk) {
            this.vk = vk;
        }

        public YoutubeInfo getYoutube() {
            return youtube;
        }

        public void setYoutube(YoutubeInfo youtube) {
            this.youtube = youtube;
        }
    }

    /**
     * FaceBookInfo, InsInfo, VkInfo and YoutubeInfo have identical fields and accessors but are
     * distinct types, so a value of one cannot be assigned to another's field.
     */
    public class FaceBookInfo {
        private String homeUrl;
        private String userName;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getHomeUrl() {
            return homeUrl;
        }

        public void setHomeUrl(String homeUrl) {
            this.homeUrl = homeUrl;
        }
    }

    public class InsInfo {
        private String homeUrl;
        private String userName;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getHomeUrl() {
            return homeUrl;
        }

        public void setHomeUrl(String homeUrl) {
            this.homeUrl = homeUrl;
        }
    }

    public class VkInfo {
        private String homeUrl;
        private String userName;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getHomeUrl() {
            return homeUrl;
        }

        public void setHomeUrl(String homeUrl) {
            this.homeUrl = homeUrl;
        }
    }

    public class YoutubeInfo {
        private String homeUrl;
        private String userName;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getHomeUrl() {
            return homeUrl;
        }

        public void setHomeUrl(String homeUrl) {
            this.homeUrl = homeUrl;
        }
    }
}
