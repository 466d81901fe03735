/*
 * Checks single rules and error paths of the shell, one per test, using click, home and work from
 * ShellJobsTest and the stub server and looper helpers of ShellTestSupport. The rules covered are:
 * device ids stay cached, the process is killed on a screen other than splash and home, the
 * selection comes back once when the editor returns, the camera can open twice, an empty save
 * reply fails, update dialog and update check behave, feedback input is checked, video seek before
 * preparation is kept, and a download is not fetched twice.
 */
package com.belribex.magical;

import static com.belribex.magical.ShellJobsTest.click;
import static com.belribex.magical.ShellJobsTest.home;
import static com.belribex.magical.ShellJobsTest.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.belribex.artists.R;
import com.belribex.magical.ui.FeedbackActivity;
import com.belribex.magical.ui.NavigationActivity;
import com.belribex.magical.ui.SettingActivity;
import com.belribex.magical.widget.TextureVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Rules, branches and error paths of the shell that once went wrong or are easy to break.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest extends ShellTestSupport {

    @Test
    public void deviceIdsAreReadBackFromTheirCacheInsteadOfRenewedPerCall() {
        // Two calls with the same arguments must return the same id, which holds only when the
        // first value is cached and read back.
        String did = DeviceIdentifier.getDid(app(), "com.belribex");
        assertEquals(did, DeviceIdentifier.getDid(app(), "com.belribex"));
        assertEquals(DeviceIdentifier.getPackageDid(app()), DeviceIdentifier.getPackageDid(app()));
    }

    @Test
    public void signatureCheckStaysInForceOnScreensOtherThanSplashAndHome() {
        // Building a screen other than splash and home is expected to kill the process;
        // ShadowProcess records the kill for the current pid.
        Robolectric.buildActivity(NavigationActivity.class).setup();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void editorReturnWithoutASelectedWorkSelectsNothing() throws IOException {
        work("a", 1000L, 0);
        work("b", 2000L, 0);
        // selectedIndex -1 means nothing was selected before the editor opened, so with both
        // return extras false the new home screen must select nothing.
        MainActivity.selectedIndex = -1;
        Intent back = new Intent(app(), MainActivity.class)
                .putExtra("actionBackAfterSave", "false").putExtra("actionBackAfterSaveChanged", "false");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<Integer> selected = org.robolectric.util.ReflectionHelpers.getField(main, "selectedPositions");
        assertTrue(selected == null || selected.isEmpty());

        // With selectedIndex 1, the new home screen selects position 1 and resets the static to
        // -1, so a later return does not select it again.
        MainActivity.selectedIndex = 1;
        main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        selected = org.robolectric.util.ReflectionHelpers.getField(main, "selectedPositions");
        assertEquals(1, (int) selected.get(0));
        assertEquals("used once", -1, MainActivity.selectedIndex);
    }

    @Test
    public void cameraOpensAgainAfterItWasClosed() {
        // Both permissions are granted before the camera click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = home();
        // The fragment held in photoEditFragment is reused: after exitCamera removes it, the
        // second click must add the same instance again.
        CameraScreenFragment camera = org.robolectric.util.ReflectionHelpers.getField(main, "photoEditFragment");
        assertFalse(camera.isAdded());
        main.onClick(main.findViewById(R.id.k6));
        assertTrue(camera.isAdded());
        camera.exitCamera();
        assertFalse(camera.isAdded());
        main.onClick(main.findViewById(R.id.k6));
        assertTrue(camera.isAdded());
    }

    @Test
    public void emptySaveReplyIsAFailure() throws Exception {
        work("p", 5000L, 0);
        MainActivity main = home();
        // A reply with an empty path goes straight to a new MediaScanHandler; it must show the
        // failure toast and scan nothing.
        android.os.Message message = android.os.Message.obtain(null, 0);
        android.os.Bundle data = new android.os.Bundle();
        data.putString("path", "");
        message.setData(data);
        new MainActivity.MediaScanHandler(main).sendMessage(message);
        ShadowLooper.idleMainLooper();
        assertEquals(app().getString(R.string.i9), ShadowToast.getTextOfLatestToast());
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void updateDialogShowsTheUpdateTextAndItsButtonsCloseIt() {
        // The saved update config carries the text the dialog must show.
        AppConfig.saveValue(app(), AppConfig.updateConfigKey, "{\"code\":\"1\",\"data\":{\"forceUpdate\":\"New filters\"}}");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        UpdateDialog dialog = new UpdateDialog(settings);
        // With cancelling off, only the dialog's own buttons close it.
        dialog.setCancelable(false);
        dialog.show();
        assertEquals("New filters", ((android.widget.TextView) dialog.findViewById(R.id.r9)).getText().toString());
        dialog.findViewById(R.id.umeng_update_id_cancel).performClick();
        assertFalse(dialog.isShowing());

        dialog = new UpdateDialog(settings);
        dialog.show();
        // OK closes the dialog; starting a store intent is optional, but if one was started its
        // data must begin with the prefix checked below.
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertTrue(store == null || store.getData().toString().startsWith("market://details?id="));
    }

    @Test
    public void updateCheckIsSkippedWithAToastWhenNoUpdateIsKnown() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no update flag stored, the check shows a toast, sends no request and opens no
        // UpdateDialog.
        click(settings, R.id.jq);
        assertEquals(app().getString(R.string.gb), ShadowToast.getTextOfLatestToast());
        assertFalse(requested(server, "cameraSeries/update.php"));
        assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof UpdateDialog));
    }

    @Test
    public void feedbackRefusesBlankTextAndPostsNothingOffline() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.ew)).setText("   ");
        click(feedback, R.id.ev);
        assertEquals(app().getString(R.string.ci), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, valid text gets a different toast, the button stays enabled and
        // nothing is posted.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) feedback.findViewById(R.id.ew)).setText("hello");
        click(feedback, R.id.ev);
        assertEquals(app().getString(R.string.ec), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.findViewById(R.id.ev).isEnabled());
        assertFalse(requested(server, "other/feedback.php"));
    }

    @Test
    public void videoSeekAndStartBeforePreparationAreKept() {
        TextureVideoView video = new TextureVideoView(app());
        // The clip is a raw resource of the app's package.
        video.setVideoURI(Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.ae));
        // seekTo and start come before the player is prepared; the position must read 1200 at once
        // and must not fall below it after 500 ms of looper time.
        video.seekTo(1200);
        video.start();
        assertEquals(1200, video.getCurrentPosition());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(video.getCurrentPosition() >= 1200);
        // After pause, 500 ms more of looper time must leave the position unchanged.
        video.pause();
        int paused = video.getCurrentPosition();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(paused, video.getCurrentPosition());
    }

    @Test
    public void aKnownDownloadIsNotFetchedTwiceAndItsEndIsBroadcast() {
        Downloader downloader = new com.belribex.magical.DownloadManager(app()).downloader;
        // Enqueuing the same URL twice returns the same id while the first download is known.
        long id = downloader.enqueue("https://app.example/files/tool.apk", null, null);
        assertEquals(id, downloader.enqueue("https://app.example/files/tool.apk", null, null));

        // A one-element array lets the anonymous receiver hand the state back to the test.
        final String[] state = new String[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                state[0] = intent.getStringExtra("download_state");
            }
        }, new IntentFilter("download_action"));
        DownloadManager system = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow request is marked failed before the completion broadcast for that id is sent;
        // the receiver must then get a state ending in the expected text.
        shadowOf(shadowOf(system).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        assertTrue(state[0], state[0].endsWith("下载失败"));
        // Once that download has failed, the same URL is enqueued again under a new id.
        assertNotEquals("a failed download is fetched again", id,
                downloader.enqueue("https://app.example/files/tool.apk", null, null));
    }
}
