/*
 * Holds a configuration payload: help, share and marketing URLs, version and update-check values,
 * a timestamp string, and per-placement ad switches. It also holds an interstitial pro switch, ids
 * for new sticker and template content, a gift entry and a list of device models for full-screen
 * layout. Nested types group related fields, and all of them are mutable beans with no logic. Only
 * ProSwitch renames a key, using Gson's SerializedName.
 */
package com.belribex.magical.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigInfo {

    private String helpUrl;             // 帮助链接
    private String shareUrl;            // 分享链接
    private String latestAppVer;        // 最新APP版本号
    /**
     * A primitive boolean, so it reads false when never set rather than null.
     */
    private boolean appCheck;           // APP内部升级检测开关
    private String marketingUrl;        // 版本更新弹窗地址
    /**
     * Kept as text; nothing here parses it into a number or a date.
     */
    private String nowTs ;           // 当前时间
    private AdSwitch adSwitch;          // 广告位开关
    private ProSwitch interstitialProSwitch;//插屏强制导流开关
    private StickerNew stickerNew;//新表情id
    private TemplateNew templateNew;//新模板id
    /**
     * The getter returns this list itself or null. No empty default is created, unlike the lazy
     * getters in PinsData.
     */
    private List<FullScreenBean> fullScreen;// 启用全窗口布局识别的机型

    private GiftBean gift;


    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getLatestAppVer() {
        return latestAppVer;
    }

    public void setLatestAppVer(String latestAppVer) {
        this.latestAppVer = latestAppVer;
    }

    public boolean isAppCheck() {
        return appCheck;
    }

    public void setAppCheck(boolean appCheck) {
        this.appCheck = appCheck;
    }

    public String getMarketingUrl() {
        return marketingUrl;
    }

    public void setMarketingUrl(String marketingUrl) {
        this.marketingUrl = marketingUrl;
    }

    public String getNowTs() {
        return nowTs;
    }

    public void setNowTs(String nowTs) {
        this.nowTs = nowTs;
    }

    public AdSwitch getAdSwitch() {
        return adSwitch;
    }

    public void setAdSwitch(AdSwitch adSwitch) {
        this.adSwitch = adSwitch;
    }

    public StickerNew getStickerNew() {
        return stickerNew;
    }

    public void setStickerNew(StickerNew stickerNew) {
        this.stickerNew = stickerNew;
    }

    public TemplateNew getTemplateNew() {
        return templateNew;
    }

    public void setTemplateNew(TemplateNew templateNew) {
        this.templateNew = templateNew;
    }

    public ProSwitch getInterstitialProSwitch() {
        return interstitialProSwitch;
    }

    public void setInterstitialProSwitch(ProSwitch interstitialProSwitch) {
        this.interstitialProSwitch = interstitialProSwitch;
    }

    public GiftBean getGift() {
        return gift;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    public List<FullScreenBean> getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(List<FullScreenBean> fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * A non-static inner class, so direct construction needs a ConfigInfo instance. Width and
     * height are ints and read 0 when unset, so a zero size cannot be told apart from a missing
     * one.
     */
    public class FullScreenBean{
        private String brand;
        private String model;
        private int width;
        private int height;

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * The only static nested type here, so it can be created without a ConfigInfo instance.
     */
    public static class GiftBean{

        private String icon;
        private String url;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Each switch is a string rather than a boolean, so callers decide which values mean on; unset
     * switches are null. The nine names match the AdConfigInfo placements in
     * AdConfigResult.AdConfig.
     */
    public class AdSwitch {

        private String launch;
        private String quitApp;
        private String quitPicEdit;
        private String banner;
        private String interstitial;
        private String setting;
        private String gifBox;
        private String homeBanner;
        private String homeGallery;

        public String getGifBox() {
            return gifBox;
        }

        public void setGifBox(String gifBox) {
            this.gifBox = gifBox;
        }

        public String getHomeBanner() {
            return homeBanner;
        }

        public void setHomeBanner(String homeBanner) {
            this.homeBanner = homeBanner;
        }

        public String getHomeGallery() {
            return homeGallery;
        }

        public void setHomeGallery(String homeGallery) {
            this.homeGallery = homeGallery;
        }

        public String getLaunch() {
            return launch;
        }

        public void setLaunch(String launch) {
            this.launch = launch;
        }

        public String getQuitApp() {
            return quitApp;
        }

        public void setQuitApp(String quitApp) {
            this.quitApp = quitApp;
        }

        public String getQuitPicEdit() {
            return quitPicEdit;
        }

        public void setQuitPicEdit(String quitPicEdit) {
            this.quitPicEdit = quitPicEdit;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getInterstitial() {
            return interstitial;
        }

        public void setInterstitial(String interstitial) {
            this.interstitial = interstitial;
        }

        public String getSetting() {
            return setting;
        }

        public void setSetting(String setting) {
            this.setting = setting;
        }
    }
    public class ProSwitch {
        /**
         * switch is a Java keyword and cannot be a field name, so the annotation makes Gson map
         * the JSON key switch onto proSwitch.
         */
        @SerializedName(value = "switch")
        private boolean proSwitch=false;
        /**
         * Like proSwitch, a primitive, so it can only be true or false, never null.
         */
        private boolean beforeSave=false;
        private String url;

        public boolean isProSwitch() {
            return proSwitch;
        }

        public void setProSwitch(boolean proSwitch) {
            this.proSwitch = proSwitch;
        }

        public boolean isBeforeSave() {
            return beforeSave;
        }

        public void setBeforeSave(boolean beforeSave) {
            this.beforeSave = beforeSave;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
    /**
     * StickerNew and TemplateNew have the same single string id but are separate types, and each
     * id reads null until set.
     */
    public class StickerNew{
        private String  id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
    public class TemplateNew{
        private String  id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
