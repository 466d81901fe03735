/*
 * Builds a snapshot of device facts in one static call. It combines an id from the map
 * DeviceInfoCollector fills, the caller's user id and name, Build fields, memory and GL ES figures
 * from ActivityManager, heap size and core count from the runtime, screen metrics and layout
 * classes from resources, the locale and the app version. All fields are public; appChannel is the
 * one that create leaves unset, so it is given later through setAppChannel. The getters cover only
 * a few of the fields.
 */
package com.belribex.magical.entity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.belribex.magical.AppUtils;
import com.belribex.magical.DeviceInfoCollector;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device, screen and app facts collected once at start-up; sent with feedback and stats.
 */
public class DeviceInfo {

    public String uuid;
    public String brand;
    public String model;
    public String manufacturer;
    public String platformVersion;
    public int apiLevel;
    public String abi;
    public String supportedAbis;
    public String glesVersion;
    public long maxMemory;
    public int largeMemory;
    public int width;
    public int height;
    public String wxh;
    public float density;
    public int densityDpi;
    public int screenSizeFlag;
    public String screenSizeDesc;
    public int screenAspectFlag;
    public String screenAspectDesc;
    public long memory;
    public int cpuCores;
    public String language;
    public String region;
    public String appVersion;
    public String appChannel;
    public String uid;
    public String uname;

    public static DeviceInfo create(Context context, String uid, String uname) {
        DeviceInfo info = new DeviceInfo();
        // DeviceInfoCollector writes into this map and only the "uuid" entry is read; if that
        // entry is missing, uuid stays null.
        Map<String, String> ids = new HashMap<>();
        DeviceInfoCollector.collectDeviceInfo(context, ids);
        info.uuid = ids.get("uuid");
        info.uid = uid;
        info.uname = uname;
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.manufacturer = Build.MANUFACTURER;
        info.platformVersion = Build.VERSION.RELEASE;
        info.apiLevel = Build.VERSION.SDK_INT;
        // An empty ABI list gives an empty primary ABI and an empty joined string rather than an
        // index error.
        info.abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        info.supportedAbis = TextUtils.join(",", Build.SUPPORTED_ABIS);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the activity service, the GL ES version stays null and the large memory class
        // and total memory stay 0.
        if (am != null) {
            ConfigurationInfo ci = am.getDeviceConfigurationInfo();
            // A missing configuration gives an empty GL ES version, unlike the null left when the
            // service itself is missing.
            info.glesVersion = ci != null ? ci.getGlEsVersion() : "";
            // The large memory class is in megabytes, while maxMemory and totalMem are in bytes.
            info.largeMemory = am.getLargeMemoryClass();
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            info.memory = mi.totalMem;
        }
        info.maxMemory = Runtime.getRuntime().maxMemory();
        info.cpuCores = Runtime.getRuntime().availableProcessors();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.width = dm.widthPixels;
        info.height = dm.heightPixels;
        // The pixel sizes follow the current orientation; a portrait screen gives for example
        // "1080x2340".
        info.wxh = dm.widthPixels + "x" + dm.heightPixels;
        info.density = dm.density;
        info.densityDpi = dm.densityDpi;

        Configuration config = context.getResources().getConfiguration();
        info.screenSizeFlag = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String[] sizes = {"undefined", "small", "normal", "large", "xlarge"};
        // The masked size value indexes the names: 0 undefined, 1 small, 2 normal, 3 large, 4
        // xlarge; any value past the table falls back to "undefined".
        info.screenSizeDesc = info.screenSizeFlag < sizes.length ? sizes[info.screenSizeFlag] : "undefined";
        info.screenAspectFlag = config.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
        // The long mask yields LONG_YES, LONG_NO or the undefined value, which map to "long",
        // "notlong" and "undefined".
        info.screenAspectDesc = info.screenAspectFlag == Configuration.SCREENLAYOUT_LONG_YES ? "long"
                : info.screenAspectFlag == Configuration.SCREENLAYOUT_LONG_NO ? "notlong" : "undefined";

        // Language and region come from the default locale at call time, e.g. "en" and "US"; a
        // later locale change is not picked up.
        Locale locale = Locale.getDefault();
        info.language = locale.getLanguage();
        info.region = locale.getCountry();
        info.appVersion = AppUtils.getVersionName(context);
        return info;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getWxH() {
        return wxh;
    }
}
