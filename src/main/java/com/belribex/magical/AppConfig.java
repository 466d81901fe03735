/*
 * Keeps a process-wide static cache of user settings backed by one private SharedPreferences file
 * named by prefsName. Each Key field names a preference entry, and its paired field holds the last
 * value loaded from it. saveValue writes one string and then calls loadUserInfo to refresh the
 * cache; loadProInfo refreshes the three premium fields on their own. Callers read the fields
 * directly, so they must call a load method with a Context before the values reflect storage.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用程序配置
 */

public final class AppConfig {
    /**
     * Read with getBoolean, so the entry under needUpdateKey has to be stored as a boolean
     * elsewhere; saveValue only writes strings and cannot set it.
     */
    public static boolean needUpdate;
    /**
     * Reassigned on every save and load rather than obtained once, so each call works from
     * whatever Context it is given.
     */
    private static SharedPreferences prefs;
    public static String prefsName = "User_Infos";
    public static String firstIntoCutPast = "";
    public static String language = "";
    public static String officialTypes = "";
    public static String firstIntoCutPastKey = "firstintocutpast";
    public static String languageKey = "languagetype";
    public static String officialTypesKey = "guanfangtypelist";
    public static String updateConfigKey = "updateConfig";
    public static String updateConfig = "";
    /**
     * Neither load method fills this field, nor extraValue2, proUnused, adGifBox, navigationBanner
     * or navigationGallery; they keep their initial values unless assigned elsewhere.
     */
    public static String extraValue = "";
    public static String needUpdateKey = "isNeedUpdate";
    public static String extraValue2 = "";
    public static String giftIconKey = "giftIcon";
    public static String giftIcon = "";
    public static String giftUrlKey = "giftUrl";
    public static String giftUrl = "";
    public static String adLaunchKey = "adLaunch";
    public static String adLaunch = "";
    public static String adPhotoBannerKey = "adPhotoBanner";
    public static String adPhotoBanner = "";
    public static String adInterstitialKey = "adInterstitial";
    public static String adInterstitial = "";
    public static String adSettingKey = "adSetting";
    public static String adSetting = "";
    public static String adQuitAppKey = "adQuitApp";
    public static String adQuitApp = "";
    public static String adQuitPicEditKey = "adQuitPicEdit";
    public static String adQuitPicEdit = "";
    public static String adGifBoxKey = "adGifBox";
    public static String adGifBox = "";
    public static String navigationBannerKey = "navigationBanner";
    public static String navigationBanner = "";
    public static String navigationGalleryKey = "navigationGallery";
    public static String navigationGallery = "";
    public static String appcodeKey = "appcode";
    public static String appCode = "";
    public static String firstBindingKey = "firstBinding";
    public static String firstBinding = "";
    public static String stickerNewIdKey = "stickerNewId";
    public static String stickerNewId = "";
    public static String stickerNewShowKey = "stickerNewShow";
    /**
     * stickerNewShow and templateNewShow are read with getLong, so they must be stored as longs;
     * saveValue's putString cannot write them.
     */
    public static long stickerNewShow = 0;
    public static String templateNewIdKey = "templatNewId";
    public static String templateNewId = "";
    public static String templateNewShowKey = "templatNewShow";
    public static long templateNewShow = 0;
    public static String firstInstallKey = "firstInstall";
    public static String firstInstall = "";
    public static String fullScreenKey = "fullScreen";
    public static String fullScreen = "";
    public static String proUnused = "";
    public static String proExperienceDayKey = "proExperienceDay";
    /**
     * The initial "7" matches the fallback loadUserInfo uses when nothing is stored.
     */
    public static String proExperienceDay = "7";
    public static String premiumTypeKey = "";
    public static String premiumType = "premium";
    public static String currentPeriodKey = "proCurrentPeriod";
    public static String currentPeriod = "";
    public static String productListKey = "proProductList";
    public static String productList = "";

    /**
     * apply() writes to disk in the background, but the SharedPreferences object already holds the
     * new value in memory, so the loadUserInfo that follows sees it. That reload covers only the
     * loadUserInfo fields, not productList or currentPeriod.
     */
    public static void saveValue(Context context, String key, String value) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value).apply();
        loadUserInfo(context);
    }

    /**
     * Overwrites every field it covers from storage. The default is "" except for language ("11"),
     * needUpdate (false), the two long fields (0), proExperienceDay ("7") and premiumType
     * ("premium").
     */
    public static void loadUserInfo(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        firstIntoCutPast = prefs.getString(firstIntoCutPastKey, "");
        language = prefs.getString(languageKey, "11");
        officialTypes = prefs.getString(officialTypesKey, "");
        updateConfig = prefs.getString(updateConfigKey, "");
        needUpdate = prefs.getBoolean(needUpdateKey, false);
        giftIcon = prefs.getString(giftIconKey, "");
        giftUrl = prefs.getString(giftUrlKey, "");
        adPhotoBanner = prefs.getString(adPhotoBannerKey, "");
        adInterstitial = prefs.getString(adInterstitialKey, "");
        adSetting = prefs.getString(adSettingKey, "");
        appCode = prefs.getString(appcodeKey, "");
        firstBinding = prefs.getString(firstBindingKey, "");
        stickerNewId = prefs.getString(stickerNewIdKey, "");
        templateNewId = prefs.getString(templateNewIdKey, "");
        stickerNewShow = prefs.getLong(stickerNewShowKey, 0);
        templateNewShow = prefs.getLong(templateNewShowKey, 0);
        firstInstall = prefs.getString(firstInstallKey, "");
        adQuitApp = prefs.getString(adQuitAppKey, "");
        adQuitPicEdit = prefs.getString(adQuitPicEditKey, "");
        adLaunch = prefs.getString(adLaunchKey, "");
        fullScreen = prefs.getString(fullScreenKey, "");
        proExperienceDay = prefs.getString(proExperienceDayKey, "7");
        premiumType = prefs.getString(premiumTypeKey, "premium");
    }

    /**
     * Reloads only premiumType, productList and currentPeriod, leaving the rest of the cache as it
     * was.
     */
    public static void loadProInfo(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        premiumType = prefs.getString(premiumTypeKey, "premium");
        productList = prefs.getString(productListKey, "");
        currentPeriod = prefs.getString(currentPeriodKey, "");
    }
}
