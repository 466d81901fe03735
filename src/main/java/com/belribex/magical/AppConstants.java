/*
 * Sends GET and POST requests through HttpManager with a map of device details, and adds signing
 * and common fields to request maps. The static block reads appName and appSlogan from string
 * resources when the class loads, and addSignature hashes them around a timestamp. sendGetRequest
 * builds a RequestCall, makes a new client with its own timeouts when any timeout is set, then
 * calls the pre-request hook and enqueues. buildDeviceParams and addCommonParams read the screen
 * size from the default display, fall back to resource metrics on any exception, and send the full
 * locale only for Chinese.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belribex.artists.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class AppConstants {

    public static final String API_BASE_URL = "https://service.example/";

    public static String appName;

    public static String appSlogan;

    /**
     * Only addCommonParams writes these two fields; buildDeviceParams uses local variables of the
     * same names, so it leaves them unchanged.
     */
    private static int screenWidth;

    private static int screenHeight;

    static {
        // Runs when the class first loads, so MagicalApplication.instance must already be set by
        // then or this line throws.
        Resources res = MagicalApplication.instance.getResources();

        appName = res.getString(R.string.a5);
        appSlogan = res.getString(R.string.a7);
    }

    public static void sendGetRequest(String url, Map<String, String> parameters, HttpCallback response) {
        long defaultTimeout = 10000L;
        RequestCall requestCall = HttpManager.requestBuilder().url(url).headers(buildDeviceParams()).params(parameters).build();
        // The request is generated with the callback before any call object exists, because both
        // branches below need it for newCall.
        requestCall.request = requestCall.requestSpec.generateRequest(response);
        // When no timeout is positive, the shared client is used as it is and no per-call client
        // is built.
        if (requestCall.readTimeout <= 0L && requestCall.writeTimeout <= 0L && requestCall.connectTimeout <= 0L) {
            requestCall.call = HttpManager.getInstance().client.newCall(requestCall.request);
        } else {
            // 未设置的超时时间使用默认值
            requestCall.readTimeout = requestCall.readTimeout > 0L ? requestCall.readTimeout : 10000L;
            // Example: readTimeout 3000 with write and connect at 0 takes this branch and ends as
            // read 3000, write 10000 and connect 10000 ms.
            requestCall.writeTimeout = requestCall.writeTimeout > 0L ? requestCall.writeTimeout : 10000L;
            requestCall.connectTimeout = requestCall.connectTimeout > 0L ? requestCall.connectTimeout : defaultTimeout;
            okhttp3.OkHttpClient client = HttpManager.getInstance().client;
            // newBuilder copies the shared client's settings and changes only the three timeouts
            // for this call.
            requestCall.client = client.newBuilder().readTimeout(requestCall.readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(requestCall.writeTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(requestCall.connectTimeout, TimeUnit.MILLISECONDS).build();
            requestCall.call = requestCall.client.newCall(requestCall.request);
        }
        // The static hook runs once per request, before enqueue, on the calling thread.
        HttpCallback.onBeforeRequest();
        HttpManager httpManager = HttpManager.getInstance();
        int id = requestCall.requestSpec.getId();
        // enqueue returns at once; the callback from newCallback later gets the response together
        // with the request spec's id.
        requestCall.call.enqueue(httpManager.newCallback(response, id));
    }

    /**
     * Sends a form POST with the device map as headers; the body text goes to the callback.
     */
    public static void post(String url, Map<String, String> parameters, HttpCallback response) {
        HttpManager.getInstance().post(url, buildDeviceParams(), parameters, response);
    }

    /**
     * Returns a new map on each call, which both send methods pass as headers.
     */
    private static Map<String, String> buildDeviceParams() {

        Context context = MagicalApplication.instance;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth;
        int screenHeight;
        float screenDensity;
        try {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            screenDensity = outMetrics.density;
        } catch (Exception ex) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            screenDensity = displayMetrics.density;
        }

        // Example: a zh_CN locale gives "zh_CN", while en_US gives only "en".
        Locale locale = LocaleUtils.getLocale(context);
        String lang = locale.getLanguage();
        // 如果是中文，需要返回更详细的信息，包括国家信息在内
        if (lang.equals("zh")) {
            lang = locale.toString();
        }

        Map<String, String> map = new HashMap<>();
        map.put("appversion", MagicalApplication.getAppVersion());
        map.put("osid", "2");
        map.put("locale", lang);
        map.put("screen-width", String.valueOf(screenWidth));
        map.put("screen-height", String.valueOf(screenHeight));
        map.put("density", String.valueOf(screenDensity));
        map.put("os-version", MagicalApplication.getDeviceInfo().getPlatformVersion());
        map.put("manufacturer", MagicalApplication.getDeviceInfo().getManufacturer());
        map.put("model", MagicalApplication.getDeviceInfo().getModel());
        return map;
    }

    /**
     * sign is the MD5 hex of appName + ts + appSlogan. The same ts has to be sent with the
     * request.
     */
    public static void addSignature(Map<String, String> map, String ts) {
        // The server must get the same ts, since the hash covers appName, ts and appSlogan joined
        // with no separator; getBytes uses the platform default charset.
        String base = appName + ts + appSlogan;
        map.put("sign", AppUtils.md5Hex(base.getBytes()));
    }

    /**
     * Writes into the caller's map and replaces any keys it already holds. The locale goes under
     * "lang" here, not "locale" as in buildDeviceParams, and the method also updates the two
     * static screen fields.
     */
    public static void addCommonParams(Map<String, String> map) {
        Context context = MagicalApplication.instance;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception ex) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }

        map.put("appversion", MagicalApplication.getAppVersion());
        map.put("osid", "2");
        map.put("screen", MagicalApplication.getWxH());
        map.put("pkgname", MagicalApplication.instance.getPackageName());
        map.put("screen-width", String.valueOf(screenWidth));
        map.put("screen-height", String.valueOf(screenHeight));

        Locale locale = LocaleUtils.getLocale(context);
        String lang = locale.getLanguage();
        // 如果是中文，需要返回更详细的信息，包括国家信息在内
        if (lang.equals("zh")) {
            lang = locale.toString();
        }
        map.put("lang", lang);
        map.put("appSign", PackageChecker.getSignature(context, context.getPackageName()));
        // A fixed value that is sent the same way on every call.
        map.put("appBuildTime", "1535534119435");
    }
}
