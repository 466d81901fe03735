/*
 * Starts downloads through the system download manager and remembers each url's download id in the
 * "downloader" shared preferences. A repeated url whose earlier download is still known and has
 * not failed gets the old id back. The receiver registered in the constructor hears every
 * completion broadcast but acts only on ids stored in those preferences. For those ids it uses
 * query to read the status and title, then re-sends the result as a local broadcast. query serves
 * both this receiver and enqueue.
 */
package com.belribex.magical;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

/**
 * Downloads files with android.app.DownloadManager. A url that is already downloading or
 * downloaded is not fetched again: its earlier id is returned. When a download ends, its state is
 * sent as the local broadcast "download_action" with the text extra "download_state".
 */
public final class Downloader {

    public static final String ACTION = "download_action";
    public static final String EXTRA_STATE = "download_state";

    public static final class DownloadInfo {
        public int status;
        public String title;
    }

    private final Context context;
    private final android.app.DownloadManager system;
    /**
     * Url to system download id; the receiver matches completed ids against these values, so only
     * downloads started by enqueue lead to a local broadcast.
     */
    private final SharedPreferences ids;

    Downloader(Context context) {
        this.context = context;
        this.system = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.ids = context.getSharedPreferences("downloader", Context.MODE_PRIVATE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                long id = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Scans every stored value on each completion broadcast; the long id is boxed,
                // matching the Long values written by putLong.
                if (ids.getAll().containsValue(id)) {
                    DownloadInfo info = query(id);
                    // An id the system no longer knows (null info) is reported as a failure, with
                    // an empty name.
                    boolean ok = info != null && info.status == android.app.DownloadManager.STATUS_SUCCESSFUL;
                    String name = info != null && info.title != null ? info.title : "";
                    Intent state = new Intent(ACTION);
                    state.putExtra(EXTRA_STATE, name + (ok ? " 下载完成" : " 下载失败"));
                    LocalBroadcastManager.getInstance(Downloader.this.context).sendBroadcast(state);
                }
            }
        }, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public long enqueue(String url, String title, String fileName) {
        // -1 means this url was never enqueued here.
        long known = ids.getLong(url, -1);
        if (known != -1) {
            DownloadInfo info = query(known);
            // A known id is reused unless the system says it failed or has forgotten it. So
            // pending, running, paused and successful downloads all return the old id, and a
            // finished file is not fetched again.
            if (info != null && info.status != android.app.DownloadManager.STATUS_FAILED) {
                return known;
            }
        }
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(fileName)) {
            // Without a file name, the url's last path segment is used, e.g. ".../files/a.zip"
            // gives "a.zip".
            fileName = uri.getLastPathSegment();
        }
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri);
        request.setTitle(title != null ? title : fileName);
        request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        long id = system.enqueue(request);
        // Overwrites the url's earlier id, so after a failed download the retry's id is the one
        // tracked.
        ids.edit().putLong(url, id).apply();
        return id;
    }

    /**
     * Null when the system no longer knows the id.
     */
    public DownloadInfo query(long id) {
        Cursor cursor = system.query(new android.app.DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor means the system has no row for this id.
            if (!cursor.moveToFirst()) {
                return null;
            }
            DownloadInfo info = new DownloadInfo();
            info.status = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
            info.title = cursor.getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TITLE));
            return info;
        } finally {
            // Runs on each return path after the null check, including the empty-cursor case.
            cursor.close();
        }
    }
}
