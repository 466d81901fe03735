/*
 * Sends signed POST requests to the filter service and downloads filter files. requestSigned adds
 * the app id, a signature, a seconds timestamp, the app version, the locale and the screen size to
 * the params. downloadFile copies progress and results into the status object and passes them to
 * the DownloadListener. Requests carry a tag, and cancelDownloads uses it to cancel both queued
 * and running calls.
 */
package com.belribex.magical;

import android.content.Context;
import android.text.TextUtils;

import com.belribex.magical.edit.entity.AbstractDownloadStatus;
import com.belribex.magical.edit.entity.NetBean;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 滤镜下载列表和已下载的列表的数据以及状态
 */

public final class SubscribedFilterLoader {

    /**
     * Passes null params, so requestSigned starts with an empty RequestParams.
     */
    public static void loadSubscribedFilters(Context context, String tag, JsonResponseCallback<NetBean<List<FilterCategory>>> callback) {
        requestSigned(
                new StringBuilder("https://filters.example/").append("filter/getSubscribeFilter.php").toString(),
                null,
                context,
                tag,
                callback);
    }

    /**
     * 构建签名参数并发送请求
     */
    public static <T extends NetBean> void requestSigned(String url, RequestParams params, Context context, String tag, JsonResponseCallback<T> callback) {
        final HttpRequestBuilder httpRequestBuilder = HttpClient.post(url)
                .tag(tag);
        if (null == params) {
            params = new RequestParams();
        }

        String ts = System.currentTimeMillis() + "";
        // Removing the last three digits turns milliseconds into seconds, for example 12345678
        // into "12345".
        ts = ts.substring(0, ts.length() - 3);

        params.put("appId", AppStrings.titleText);
        // ts must be sent unchanged, since the signature hashes titleText, ts and descText joined
        // in that order.
        String signBase = (AppStrings.titleText + ts + AppStrings.descText);
        params.put("sign", signBase == null ? "" : AppUtils.md5Hex(signBase.getBytes()));
        params.put("ts", ts);
        params.put("appversion", AppUtils.getVersionName(context));
        params.put("osid", 2);

        Locale locale = LocaleUtils.getSystemLocale(context);
        params.put("locale", locale.toString());
        params.put("debug", 0);

        params.put("screen-width", String.valueOf(AppUtils.getScreenWidth(context)));
        // Height comes straight from the display metrics, while width comes from AppUtils.
        params.put("screen-height", context.getResources().getDisplayMetrics().heightPixels + "");

        httpRequestBuilder.params(params)
                .execute(callback);
    }

    public static <T extends AbstractDownloadStatus> void downloadFile(Context context, T status, String tag, int type, final DownloadListener listener) {
        final String downLoadPath = status.getDownLoadPath(type);
        final String cacheSavePath = status.getCacheSavePath(context, type);
        final String fileName = status.getFileName(type);
        // If any of the three values is empty, nothing is requested and the listener is never
        // called.
        if (!TextUtils.isEmpty(downLoadPath) && !TextUtils.isEmpty(cacheSavePath) && !TextUtils.isEmpty(fileName)) {
            DownloadRequest downloadRequest = HttpClient.get(downLoadPath).tag(tag);
            downloadRequest.execute(new FileDownloadCallback(cacheSavePath, fileName) {
                @Override
                public void onSuccess(Response<File> response) {
                    // Status 5 marks success and 4 marks failure; while the download runs, the
                    // progress callback copies its own status.
                    status.setDownLoadStatus(5);
                    listener.onDownloadSucceeded(response.body);
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    status.setDownLoadStatus(4);
                    listener.onDownloadFailed();
                }

                @Override
                public void onProgress(DownloadProgress progress) {
                    super.onProgress(progress);
                    status.setDownLoadStatus(progress.status);
                    status.setProgress(progress.percent);
                }

                @Override
                public File parseNetworkResponse(ResponseBody body) throws Throwable {
                    // onFileCached runs inside parsing, before onSuccess, and gets the file the
                    // base callback saved.
                    File file = super.parseNetworkResponse(body);
                    listener.onFileCached(file);
                    return file;
                }
            });
        }
    }

    public static void cancelDownloads(String tag) {
        HttpClient httpClient = HttpClient.getInstance();
        // A null tag returns before any call is checked.
        if (tag == null) {
            return;
        }

        // Calls are cancelled in both the queue and the running list, matching on the tag each
        // request carries.
        for (okhttp3.Call task : httpClient.getClient().dispatcher().queuedCalls()) {
            if (tag.equals(task.request().tag())) {
                task.cancel();
            }
        }
        for (okhttp3.Call task : httpClient.getClient().dispatcher().runningCalls()) {
            if (tag.equals(task.request().tag())) {
                task.cancel();
            }
        }
    }
}
