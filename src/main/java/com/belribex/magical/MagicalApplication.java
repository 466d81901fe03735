/*
 * Sets up process-wide state when the app starts: locale configuration, premium and billing
 * checks, crash reporting with activity tracking, analytics, device info and a shared thread pool.
 * onCreate stores the static instance first, because the channel lookup, the premium check and the
 * background filter cleanup all read it. Static getters then serve device info and a lazily built
 * product list. The list is loaded once from app configuration and falls back to a single built-in
 * product when the configuration is empty.
 */
package com.belribex.magical;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.belribex.artists.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.entity.AppConfigResult;
import com.belribex.magical.entity.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MagicalApplication extends Application {

    public static MagicalApplication instance = null;
    public static List<AppConfigResult.ProductInfo> productList = null;

    private static ActivityCallbacks activityCallbacks;
    private static DeviceInfo deviceInfo;

    public Executor executor = null;
    public ServiceHolder imageLoader;

    public boolean initialized = false;

    BillingClient billingManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before onCreate runs so that classes in secondary dex files can be
        // loaded during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        final Locale[] locales = {
                LocaleUtils.LOCALE_PRIMARY,
                LocaleUtils.LOCALE_SECONDARY,
                LocaleUtils.LOCALE_TERTIARY
        };
        // The three-locale config must be set before init, which applies it to this context.
        LocaleUtils.setConfig(new LocaleUtils.Config(locales));
        LocaleUtils.init(this);

        // PremiumManager is initialised before the isPremium check below reads its state.
        PremiumManager.init(this);

        if (billingManager == null) {
            billingManager = new BillingClient(this);
        }
        // A subscription query runs only when the app is flagged premium but the purchase check
        // fails, to reconcile the two.
        if (PremiumManager.isPremium() && !BillingManager.checkPurchased(this)) {
            billingManager.queryPurchases("subs", new BillingClient.PurchasesListener() {
                @Override
                public void onPurchasesResult(int responseCode, List<BillingClient.PurchaseRecord> purchases) {
                    // The billing connection is closed as soon as the result arrives, whatever the
                    // response code.
                    billingManager.endConnection();
                    boolean found = false;
                    // Purchases are scanned only for response code 0 with a non-null list, so any
                    // other code leaves found false.
                    if (responseCode == 0 && purchases != null) {
                        for (BillingClient.PurchaseRecord record : purchases) {
                            if (BillingManager.isValidPurchase(record)) {
                                found = true;
                                break;
                            }
                        }
                    }

                    // A valid subscription triggers a full purchase query and turns the HD setting
                    // on when it completes. With no valid purchase, the HD setting is turned off
                    // unless the response code is 3, in which case it is left unchanged.
                    if (found) {
                        BillingManager.queryPurchases(MagicalApplication.this, new BillingManager.PurchaseQueryCallback() {
                            @Override
                            public void onComplete() {
                                AppPreferences.getInstance(MagicalApplication.this).setSettingSwitchHd(true);
                            }
                        });
                    } else if (responseCode != 3) {
                        AppPreferences.getInstance(instance).setSettingSwitchHd(false);
                    }
                }
            });
        }

        CrashReportHelper.initCrashReport(this, getResources().getString(R.string.ag), getChannel2());
        CrashReportHelper.setUserId();

        // -- 记录构建信息
        CrashReportHelper.putUserData(this, "buildTime", "2018-08-29T17:15:19.436+0800");
        CrashReportHelper.putUserData(this, "buildGitSha", "b39582d");
        CrashReportHelper.putUserData(this, "buildUser", "jdoe");

        // Every lifecycle event is written to the crash log. The "crashActivity" user value tracks
        // the current page: "[fg]" plus the class name on resume, "[bg]" plus the class name on
        // pause, and "background" on app exit, so a crash report shows where the user was.
        activityCallbacks = new ActivityCallbacks() {
            @Override
            public void onAppEnter(Activity activity) {
                super.onAppEnter(activity);
                CrashReportHelper.logError("AppPageEvent", "onAppEnter: " + activity.getClass().getName());
            }

            @Override
            public void onAppResume(Activity activity, boolean fromBackground) {
                super.onAppResume(activity, fromBackground);
                CrashReportHelper.logError("AppPageEvent", "onAppResume: " + activity.getClass().getName());
            }

            @Override
            public void onAppPause(Activity activity, boolean toBackground) {
                super.onAppPause(activity, toBackground);
                CrashReportHelper.logError("AppPageEvent", "onAppPause: " + activity.getClass().getName());
            }

            @Override
            public void onHomePressed() {
                super.onHomePressed();
                CrashReportHelper.logError("AppPageEvent", "onHomePressed");
            }

            @Override
            public void onAppExit(Activity activity) {
                super.onAppExit(activity);
                CrashReportHelper.logError("AppPageEvent", "onAppExit: " + activity.getClass().getName());

                CrashReportHelper.putUserData(activity, "crashActivity", "background");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                CrashReportHelper.logWarn("AppPageEvent", "onActivityCreated: " + activity.getClass().getName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                CrashReportHelper.logWarn("AppPageEvent", "onActivityStarted: " + activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                CrashReportHelper.logWarn("AppPageEvent", "onActivityResumed: " + activity.getClass().getName());

                CrashReportHelper.putUserData(activity, "crashActivity", "[fg]" + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                CrashReportHelper.logWarn("AppPageEvent", "onActivityPaused: " + activity.getClass().getName());

                CrashReportHelper.putUserData(activity, "crashActivity", "[bg]" + activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                CrashReportHelper.logWarn("AppPageEvent", "onActivityStopped: " + activity.getClass().getName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                CrashReportHelper.logWarn("AppPageEvent", "onActivityDestroyed: " + activity.getClass().getName());
            }
        };
        registerActivityLifecycleCallbacks(activityCallbacks);

        // 清理过滤器目录
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleanup runs on its own thread, in parallel with the rest of onCreate. Each
                // category read from the temp directory whose temp item list is empty is copied
                // into its permanent directory, pruned of unused files, and then has its temp
                // directory deleted. For example, if category A lists no temp items and category B
                // lists two, only A is moved and B's temp directory stays in place.
                File root = FilterCategoryStorage.getOrCreateDir(instance, "filterCategories_temp");
                List<FilterCategory> categories = FilterCategoryStorage.readCategories(root);
                // Matches are collected first and moved afterwards, so the list being iterated is
                // not changed during the scan.
                List<FilterCategory> copyCategories = new ArrayList<>();
                for (FilterCategory category : categories) {
                    if (FilterCategoryStorage.listTempFilterItems(category).isEmpty()) {
                        copyCategories.add(category);
                    }
                }
                for (FilterCategory category : copyCategories) {
                    File current = FilterCategoryStorage.getTempCategoryDir(category);
                    File dst = FilterCategoryStorage.getCategoryDir(category);
                    FileUtils2.copyDirectory(current.getAbsolutePath(), dst.getAbsolutePath());
                    FilterCategoryStorage.cleanUnusedFiles(category, dst);
                    FileUtils2.deleteDirectory(current.getAbsolutePath());
                }

            }
        }).start();


        AnalyticsHelper.init(new AnalyticsHelper.Config(this, getString(R.string.hn), getChannel2(), AnalyticsHelper.Mode.E_UM_NORMAL));

        Analytics.getInstance().init(getString(R.string.a9),
                new NoOpResultListener(), this);
        Analytics.getInstance().init((Application) this);

        // deviceInfo is set only here, so getDeviceInfo, getAppVersion and getWxH depend on
        // onCreate having already run.
        deviceInfo = DeviceInfo.create(this, "", "");
        deviceInfo.setAppChannel(getChannel2());

        // The pool has 20 core threads and a maximum of 200, with a 10-second idle timeout.
        // Because the LinkedBlockingQueue is unbounded, extra tasks wait in the queue instead of
        // starting more than 20 threads.
        executor = new ThreadPoolExecutor(20, 200, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * The channel is looked up through the static instance, so it is only available after onCreate
     * has set it.
     */
    public static String getChannel2() {
        return ChannelManager.getInstance(instance).getChannel();
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static String getAppVersion() {
        return deviceInfo.getAppVersion();
    }

    public static String getWxH() {
        return deviceInfo.getWxH();
    }

    public static boolean isPremium() {
        return PremiumManager.isPremium();
    }

    /**
     * The list is built on the first call and then cached. Later calls return the same list even
     * if the configuration changes, and there is no synchronisation if this is called from several
     * threads.
     */
    public static List<AppConfigResult.ProductInfo> getProductList() {
        if (productList == null) {
            productList = new ArrayList<>();
            AppConfig.loadProInfo(instance);
            String pList = AppConfig.productList;

            // The stored string is parsed as a JSON array of ProductInfo. A blank string, or one
            // that parses to null or an empty list, falls back to the default product. For
            // example, an empty pList yields a single product built from "P1M", the id list
            // ["premium"] and "premium".
            if (!TextUtils.isEmpty(pList)) {
                List<AppConfigResult.ProductInfo> pis = new Gson().fromJson(pList, new TypeToken<ArrayList<AppConfigResult.ProductInfo>>() {
                }.getType());
                if (pis == null || pis.size() <= 0) {
                    loadDefaultProducts();
                } else {
                    productList.addAll(pis);
                }
            } else {
                loadDefaultProducts();
            }
        }

        return productList;
    }

    private static void loadDefaultProducts() {
        if (productList == null) {
            productList = new ArrayList<>();
        }
        // Clearing first means the list always ends up with exactly one entry, whatever it held
        // before.
        productList.clear();
        List<String> productsAll1 = new ArrayList<>();
        productsAll1.add("premium");
        AppConfigResult.ProductInfo productAll1 = new AppConfigResult.ProductInfo("P1M", productsAll1, "premium");
        productList.add(productAll1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Locale handling is reapplied after configuration changes.
        LocaleUtils.onConfigChanged(this, newConfig);
    }
}
