package com.belribex.magical;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belribex.magical.ui.WelcomeActivity;
import com.belribex.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the shell tests: the servers' stand-in with the app's server setting pointing
 * at it, media the fake player can "play", and waiting for answers that arrive on the main looper.
 */
final class ShellTestSupport {

    static StubServer startServer() throws IOException {
        // App singletons outlive a test's Application; each test starts from a fresh install.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        MainActivity.selectedIndex = -1;
        StubServer server = StubServer.start(new File("stubs/server-data"), null);
        System.setProperty(HttpClient.SERVER_PROPERTY, server.getBaseUrl());
        // Robolectric's MediaPlayer plays anything as a 3 s clip that prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        return server;
    }

    static void stopServer(StubServer server) {
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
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
     * Runs main-looper tasks until the condition holds; fails after 15 s.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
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

    static boolean requested(StubServer server, String endpoint) {
        return request(server, endpoint) != null;
    }

    private ShellTestSupport() {
    }
}
