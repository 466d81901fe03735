package com.belribex.magical;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.belribex.magical.ui.WelcomeActivity;
import com.belribex.stubserver.StubServer;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Base of the tests that talk to the servers' stand-in: each test starts it, with the app's server
 * setting pointing at it, from a fresh install and with media the fake player can "play". Also
 * waiting for answers that arrive on the main looper, and a MediaStore stand-in.
 */
public abstract class ShellTestSupport {

    protected StubServer server;
    private Set<Thread> threadsBefore;

    @Before
    public void startServer() throws IOException {
        threadsBefore = Thread.getAllStackTraces().keySet();
        // App singletons outlive a test's Application; each test starts from a fresh install.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        MainActivity.selectedIndex = -1;
        MediaStoreStandIn.ROWS.clear();
        server = StubServer.start(new File("stubs/server-data"), null);
        System.setProperty(HttpClient.SERVER_PROPERTY, server.getBaseUrl());
        // Robolectric's MediaPlayer plays anything as a 3 s clip that prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    @After
    public void stopServer() throws InterruptedException {
        finishWorkers();
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Lets the plain worker threads and the HTTP calls this test started end while the stand-in
     * still answers. They reach the app through MagicalApplication.instance and the main looper,
     * which the next test shares: left running, they write into its files and post into its looper.
     */
    private void finishWorkers() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        Dispatcher calls = HttpClient.getInstance().getClient().dispatcher();
        while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), WelcomeActivity.class);
    }

    /**
     * Runs main-looper tasks until the condition holds; fails after 15 s. The looper's clock moves
     * on as the test waits, as a device's does, so what a worker posts with a delay comes due.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static Map<String, String> request(StubServer server, String endpoint) {
        for (Map<String, String> record : server.getRecords()) {
            if (endpoint.equals(record.get("path"))) {
                return record;
            }
        }
        return null;
    }

    public static boolean requested(StubServer server, String endpoint) {
        return request(server, endpoint) != null;
    }

    /**
     * The device's media store: lists ROWS for any query and takes any insert, as a device's does
     * for this app's target SDK (Robolectric's own refuses file paths).
     */
    public static final class MediaStoreStandIn extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ROWS.size() + 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
