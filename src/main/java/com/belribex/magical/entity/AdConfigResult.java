/*
 * Holds a status code string and a three-level nesting of ad settings. AdConfigResult wraps
 * AdConfigData, which wraps AdConfig, and AdConfig keeps one AdConfigInfo per ad placement plus
 * one plain URL string. Every type here is a mutable bean with only getters and setters and no
 * logic, so any field left unset reads back as null.
 */
package com.belribex.magical.entity;

public class AdConfigResult {

    /**
     * Kept as raw text; nothing in this class parses it or compares it against any value.
     */
    private String code;
    private AdConfigData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public AdConfigData getData() {
        return data;
    }

    public void setData(AdConfigData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so creating it directly with new needs an existing AdConfigResult
     * instance, written as outer.new AdConfigData().
     */
    public class AdConfigData {

        private AdConfig adConfig;

        public AdConfig getAdConfig() {
            return adConfig;
        }

        public void setAdConfig(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        /**
         * Also a non-static inner class, so direct construction needs an AdConfigData instance.
         * Each placement getter returns null when that placement was never set, so callers have to
         * check every placement separately before using it.
         */
        public class AdConfig {

            private AdConfigInfo launch;            // 启动页广告
            private AdConfigInfo quitApp;           // 退出应用广告
            private AdConfigInfo banner;            // 列表横幅广告（设置页）
            private AdConfigInfo setting;           // 列表横幅广告（设置页）
            private AdConfigInfo interstitial;      // 列表插页广告（设置页）
            private AdConfigInfo homeBanner;        // 横幅广告（首页）
            private AdConfigInfo homeGallery;       // 列表广告（首页）
            private AdConfigInfo gifBox;            // 列表广告（表情盒首页）
            /**
             * Unlike its neighbours this is a plain string rather than an AdConfigInfo, so it
             * carries no per-placement settings.
             */
            private String tjUrl;     // 自身应用推荐
            private AdConfigInfo quitPicEdit;       // 图片退出广告位


            /**
             * The field names match the switch names in ConfigInfo.AdSwitch one for one, apart
             * from tjUrl.
             */
            public AdConfigInfo getGifBox() {
                return gifBox;
            }

            public void setGifBox(AdConfigInfo gifBox) {
                this.gifBox = gifBox;
            }

            public AdConfigInfo getHomeBanner() {
                return homeBanner;
            }

            public void setHomeBanner(AdConfigInfo homeBanner) {
                this.homeBanner = homeBanner;
            }

            public AdConfigInfo getHomeGallery() {
                return homeGallery;
            }

            public void setHomeGallery(AdConfigInfo homeGallery) {
                this.homeGallery = homeGallery;
            }

            public AdConfigInfo getLaunch() {
                return launch;
            }

            public void setLaunch(AdConfigInfo launch) {
                this.launch = launch;
            }

            public AdConfigInfo getQuitApp() {
                return quitApp;
            }

            public void setQuitApp(AdConfigInfo quitApp) {
                this.quitApp = quitApp;
            }

            public AdConfigInfo getQuitPicEdit() {
                return quitPicEdit;
            }

            public void setQuitPicEdit(AdConfigInfo quitPicEdit) {
                this.quitPicEdit = quitPicEdit;
            }

            public String getTjUrl() {
                return tjUrl;
            }

            public void setTjUrl(String tjUrl) {
                this.tjUrl = tjUrl;
            }

            public AdConfigInfo getSetting() {
                return setting;
            }

            public void setSetting(AdConfigInfo setting) {
                this.setting = setting;
            }

            public AdConfigInfo getInterstitial() {
                return interstitial;
            }

            public void setInterstitial(AdConfigInfo interstitial) {
                this.interstitial = interstitial;
            }

            public AdConfigInfo getBanner() {
                return banner;
            }

            public void setBanner(AdConfigInfo banner) {
                this.banner = banner;
            }

        }
    }

}
