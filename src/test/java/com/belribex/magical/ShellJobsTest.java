/*
 * Drives each app-shell job end to end under Robolectric: splash and intro, the home grid of saved
 * works with delete, reopen, save and share, the rating prompt, settings, feedback, the web page
 * and the subscription page. The static helpers build work folders on disk, start the home screen,
 * read its private fields by reflection and read the next started activity, and ShellRulesTest
 * reuses some of them. Server traffic goes to the StubServer that ShellTestSupport starts before
 * each test. Tests pump the main looper with waitFor until a recorded request or a state change
 * appears, then check the recorded request parameters.
 */
package com.belribex.magical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.pins.CutpasteActivity;
import com.belribex.magical.service.ArtistHdService;
import com.belribex.magical.ui.FeedbackActivity;
import com.belribex.magical.ui.NavigationActivity;
import com.belribex.magical.ui.ProVideoActivity;
import com.belribex.magical.ui.SettingActivity;
import com.belribex.magical.ui.WebActivity;
import com.belribex.magical.ui.WelcomeActivity;
import com.belribex.magical.widget.TextureVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * One test per app-shell job, each started the way the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest extends ShellTestSupport {

    /**
     * A work folder as the editor leaves it: marker "<millis>_<type>.txt" and a thumbnail.
     */
    static File work(String name, long millis, int type) throws IOException {
        // Each work is a subfolder of the workspace directory; a false return from mkdirs for an
        // existing folder is ignored, so a second call with the same name adds another marker to
        // the same folder.
        File dir = new File(StorageDirs.getWorkspaceDir(app()), name);
        dir.mkdirs();
        // The marker name carries the timestamp and the type, so millis 5000 and type 0 give
        // 5000_0.txt; j03 checks ordering by the timestamp and j04 checks that the type picks the
        // editor.
        new File(dir, millis + "_" + type + ".txt").createNewFile();
        // A 4x4 ARGB bitmap is compressed into thumbImg.png, and try-with-resources closes the
        // stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "thumbImg.png"))) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return dir;
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the workspace list
     * is loaded before the caller reads it.
     */
    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the current value of the private workspaceFolders field, so call it again after any
     * action that may reassign the list.
     */
    static List<File> works(MainActivity main) {
        return ReflectionHelpers.getField(main, "workspaceFolders");
    }

    /**
     * Selects through the adapter held in workspaceAdapter instead of tapping the grid.
     */
    static void select(MainActivity main, int position) {
        FileGridAdapter adapter = ReflectionHelpers.getField(main, "workspaceAdapter");
        adapter.toggleSelection(position);
    }

    /**
     * Moves the main looper's clock on by two seconds and runs every task that comes due, so
     * animations a click started are finished before the next step.
     */
    static void runAnimations() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    static void click(Activity activity, int id) {
        // performClick runs the listener synchronously, and the idle that follows runs whatever
        // the listener posted to the main looper.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String nextActivity(Activity activity) {
        // Each call takes one entry off the shadow's queue of started activities.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when no activity was started or the intent names no component.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void j01SplashStoresRemoteConfigAndOpensIntroOnFirstRun() throws Exception {
        // launcherIntent starts the splash the way the launcher does.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
        ImageView splash = welcome.findViewById(R.id.gn);
        assertTrue(splash.getDrawable() instanceof FrameAnimationDrawable);

        // All three requests must be recorded and the fetched value must be stored in preferences;
        // checking the requests alone could pass before the config answer has been handled.
        waitFor("config, device stat and filter sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested(server, "other/getConfig.php") && requested(server, "stat/device.php")
                        && requested(server, "filter/getSubscribeFilter.php")
                        && "https://social.example/fb/artists".equals(AppPreferences.getFbUrl());
            }
        });
        // The device stat request must carry the UUID of the application's device info.
        assertEquals(MagicalApplication.getDeviceInfo().getUuid(), request(server, "stat/device.php").get("device"));
        // loadProInfo and loadUserInfo read back what the splash stored, and the expected values
        // must match the stub server's config answer.
        AppConfig.loadProInfo(app());
        assertEquals("P1M", AppConfig.currentPeriod);
        assertTrue(AppConfig.productList.contains("premium"));
        AppConfig.loadUserInfo(app());
        assertEquals("3", AppConfig.proExperienceDay);

        // 3150 ms of looper time lets the splash delay run out; on this fresh install the intro
        // opens, and the start count becomes 1.
        ShadowLooper.idleMainLooper(3150, TimeUnit.MILLISECONDS);
        assertEquals(NavigationActivity.class.getName(), nextActivity(welcome));
        assertTrue(welcome.isFinishing());
        assertEquals(1, AppPreferences.getAppStartCount());
    }

    @Test
    public void j02IntroPlaysTheLastVideoAndSkipsHome() {
        NavigationActivity intro = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.rz);
        // The intro pager has five pages, and setCurrentItem with smoothScroll false jumps
        // straight to index 4.
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        // The pager holds only some pages as children, and their order need not follow positions,
        // so the last page is found by searching the children for the view with id ch.
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.ch) != null) {
                last = pager.getChildAt(i);
            }
        }
        assertNotNull(last);
        TextureVideoView video = last.findViewById(R.id.gb);
        // start() came before the player was prepared; the clip still plays.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A position above zero after one second of looper time shows that playback advanced; the
        // shadow player treats every source as a 3 s clip.
        assertTrue(video.getCurrentPosition() > 0);

        // Clicking on the last page must open MainActivity and finish the intro.
        last.findViewById(R.id.ch).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(intro));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void j03HomeListsWorksNewestFirstAndDeletesTheSelected() throws IOException {
        // Folders are created out of time order: timestamps 1000, 2000 and 3000001000 belong to a,
        // c and b, so the expected order is b, c, a, and sorting by folder name would fail.
        File oldest = work("a", 1000L, 0);
        File newest = work("b", 1000L + 3000000000L, 1);
        File middle = work("c", 1000L + 1000L, 0);
        // A folder without a marker is not listed, and loading the home screen deletes it.
        File noMarker = new File(StorageDirs.getWorkspaceDir(app()), "junk");
        noMarker.mkdirs();

        MainActivity main = home();
        List<File> list = works(main);
        assertEquals(3, list.size());
        assertEquals(newest.getName(), list.get(0).getName());
        assertEquals(middle.getName(), list.get(1).getName());
        assertEquals(oldest.getName(), list.get(2).getName());
        assertFalse(noMarker.exists());

        // Position 1 is middle in the sorted list; after the two clicks with the animations
        // between them, its folder must be gone from disk and from the list.
        select(main, 1);
        main.onClick(main.findViewById(R.id.fr));
        runAnimations();
        main.onClick(main.findViewById(R.id.e7));
        assertFalse(middle.exists());
        assertEquals(2, works(main).size());
    }

    @Test
    public void j04EditButtonReopensAPhotoWorkInTheEditor() throws IOException {
        // A type-0 work opens ImageEditActivity for a result with the folder path in
        // image_filepath_key, and the static MainActivity.selectedIndex records position 0.
        File photo = work("p", 5000L, 0);
        MainActivity main = home();
        select(main, 0);
        main.onClick(main.findViewById(R.id.fp));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ImageEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), intent.getStringExtra("image_filepath_key"));
        assertEquals(0, MainActivity.selectedIndex);
    }

    @Test
    public void j04ACollageWorkReopensForAResultThatClearsTheSelection() throws IOException {
        // A type-1 work opens CutpasteActivity with request code 6 and the folder path in
        // workspacePath.
        File collage = work("c", 6000L, 1);
        MainActivity main = home();
        select(main, 0);
        main.onClick(main.findViewById(R.id.fp));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CutpasteActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(collage.getAbsolutePath(), started.intent.getStringExtra("workspacePath"));
        assertEquals(6, started.requestCode);
        // A cancelled result for that request must empty selectedPositions.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        List<Integer> selection = ReflectionHelpers.getField(main, "selectedPositions");
        assertTrue(selection.isEmpty());
    }

    @Test
    public void j05SaveRunsTheHdServiceAndScansTheResult() throws IOException {
        File photo = work("p", 5000L, 0);
        // Write permission is granted before the save click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = home();
        select(main, 0);
        main.onClick(main.findViewById(R.id.ns));
        Intent service;
        // Other services may start first, so started services are drained until one with the HD
        // action appears; if the queue runs out, getNextStartedService returns null and the loop
        // fails with a NullPointerException.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"com.artist.action.HD".equals(service.getAction()));
        assertEquals(ArtistHdService.class.getName(), service.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), service.getStringExtra("com.artist.extra.filePath"));
        // The button stays disabled while the save is in flight.
        assertFalse(main.findViewById(R.id.ns).isEnabled());

        // The service would answer through the Messenger passed in the intent; the test sends that
        // reply itself, with what 0 and the saved path in the data bundle.
        Messenger reply = service.getParcelableExtra("com.artist.extra.messenger");
        Message message = Message.obtain(null, 0);
        Bundle data = new Bundle();
        data.putString("path", "/sdcard/Pictures/saved.jpg");
        message.setData(data);
        try {
            reply.send(message);
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
        // Idling delivers the message; its path must then reach the media scanner, and the button
        // must be enabled again.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/saved.jpg"));
        assertTrue(main.findViewById(R.id.ns).isEnabled());
    }

    @Test
    public void j06SharesGoToInstagramAndTheChooserWithContentUris() throws IOException {
        work("p", 5000L, 0);
        // Registering MediaStoreStandIn under the MediaStore authority lets an image insert return
        // a content URI.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        MainActivity main = home();
        select(main, 0);

        // The first share sends a single stream to a fixed package, and the stream must be a
        // content URI, not a file URI.
        main.onClick(main.findViewById(R.id.nq));
        Intent instagram = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, instagram.getAction());
        assertEquals("com.instagram.android", instagram.getPackage());
        Uri stream = instagram.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());

        // The next share wraps an ACTION_SEND_MULTIPLE intent in a chooser.
        main.onClick(main.findViewById(R.id.nr));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent multiple = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.getAction());

        // The third share must leave its button enabled once the main looper is drained.
        main.onClick(main.findViewById(R.id.np));
        ShadowLooper.idleMainLooper();
        assertTrue("the Facebook button is usable again after the stand-in answers",
                main.findViewById(R.id.np).isEnabled());
    }

    @Test
    public void j07RatingPromptOncePerDayThenFeedbackAndExitView() {
        // On a fresh install, three calls on one day give false, true and false.
        assertFalse(RatingPromptHelper.shouldShowRating(app()));
        assertTrue(RatingPromptHelper.shouldShowRating(app()));
        assertFalse(RatingPromptHelper.shouldShowRating(app()));

        MainActivity main = home();
        // Unsigned build: the exit view replaces the rating prompt and back is ignored.
        assertEquals(View.VISIBLE, main.findViewById(R.id.eq).getVisibility());
        // Back is ignored while the exit view shows, so the activity does not finish.
        main.onBackPressed();
        assertFalse(main.isFinishing());

        // Clicking the view with id ci must open FeedbackActivity, close the dialog and record the
        // rating, so later checks return false.
        RatingDialog dialog = new RatingDialog(main).disableCancel();
        dialog.show();
        dialog.findViewById(R.id.ci).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextActivity(main));
        assertFalse(dialog.isShowing());
        assertFalse("rated users are not asked again", RatingPromptHelper.shouldShowRating(app()));
    }

    @Test
    public void j08SettingsGatesHdOnPurchaseAndChecksForUpdates() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Without a purchase, this click opens ProVideoActivity and leaves the HD setting off.
        click(settings, R.id.ck);
        Intent pro = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ProVideoActivity.class.getName(), pro.getComponent().getClassName());
        assertFalse(AppPreferences.isSettingSwitchHd());

        click(settings, R.id.np);
        Intent facebook = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());

        click(settings, R.id.r6);
        Intent terms = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());

        // The update flag is written straight into the app's preferences and reloaded so the check
        // may run; without it, the check is skipped with a toast, as ShellRulesTest shows.
        app().getSharedPreferences(AppConfig.prefsName, 0).edit().putBoolean(AppConfig.needUpdateKey, true).commit();
        AppConfig.loadUserInfo(app());
        click(settings, R.id.jq);
        waitFor("update check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the recorded request and the activity's updateAllowed field must be true.
                return requested(server, "cameraSeries/update.php") && (Boolean) ReflectionHelpers.getField(settings, "updateAllowed");
            }
        });
        Map<String, String> check = request(server, "cameraSeries/update.php");
        // The appId sent with the check must match the one asserted here.
        assertEquals("demo-app", check.get("appId"));
    }

    @Test
    public void j09FeedbackPostsTextWithDeviceInfo() throws Exception {
        // final so the anonymous Callable can read it.
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Empty text is refused with a toast before anything is posted.
        click(feedback, R.id.ev);
        assertEquals(app().getString(R.string.ch), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.ew)).setText("colours look great");
        click(feedback, R.id.ev);
        waitFor("feedback answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        Map<String, String> posted = request(server, "other/feedback.php");
        // The content parameter is recorded URL-encoded, so it is decoded before the comparison.
        assertEquals("colours look great", java.net.URLDecoder.decode(posted.get("content"), "UTF-8"));
        // deviceInfo is a longer string that includes the UUID.
        assertTrue(posted.get("deviceInfo").contains(MagicalApplication.getDeviceInfo().getUuid()));
    }

    @Test
    public void j10WebPageDownloadsApkLinksAndShowsTheErrorViewOffline() {
        Intent intent = new Intent(app(), WebActivity.class).putExtra("url", "https://app.example/").putExtra("iconType", 1);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The fragment is looked up by its tag and must have created its WebView; the error view
        // stays hidden while online.
        assertNotNull(((WebFragment) web.getSupportFragmentManager().findFragmentByTag("BrowserFragment")).getWebView());
        assertEquals(View.GONE, web.findViewById(R.id.j8).getVisibility());

        // The activity takes over an .apk link and queues it with the system DownloadManager, so
        // exactly one request is recorded.
        assertTrue(web.shouldOverrideUrl("https://app.example/files/tool.apk"));
        android.app.DownloadManager system = (android.app.DownloadManager) app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(system).getRequestCount());

        // A received title is shown in the title view.
        web.onTitleReceived("Terms");
        assertEquals("Terms", ((TextView) web.findViewById(R.id.oy)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, a new activity built from the same intent shows the error view.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebActivity offline = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.j8).getVisibility());
    }

    @Test
    public void j11SubscriptionAnswersUnpaidAndPostsAReceipt() throws Exception {
        // from names the screen that opened the subscription page.
        Intent intent = new Intent(app(), ProVideoActivity.class).putExtra("from", "Setting");
        final ProVideoActivity pro = Robolectric.buildActivity(ProVideoActivity.class, intent).setup().get();
        // The first click shows a toast; the second must not leave the app marked as purchased.
        click(pro, R.id.ql);
        assertEquals(app().getString(R.string.d7), ShadowToast.getTextOfLatestToast());
        click(pro, R.id.qe);
        assertFalse(BillingManager.checkPurchased(pro));

        // A local payment broadcast with result code 0 carries the order as JSON, and the activity
        // answers it by posting a receipt.
        Intent paid = new Intent("app.intent.action.PAYMENT");
        paid.putExtra("extra_platform", "AndroidPay");
        paid.putExtra("extra_result_code", 0);
        paid.putExtra("extra_result_msg", "{\"productId\":\"premium\",\"orderId\":\"GPA.1\",\"purchaseTime\":1,"
                + "\"purchaseToken\":\"tok\",\"developerPayload\":\"x\"}");
        android.support.v4.content.LocalBroadcastManager.getInstance(pro).sendBroadcast(paid);
        waitFor("receipt post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested(server, "stat/androidReceipt.php");
            }
        });
        Map<String, String> receipt = request(server, "stat/androidReceipt.php");
        // The receipt carries the order id from the JSON message and the device UUID.
        assertEquals("GPA.1", receipt.get("orderId"));
        assertEquals(MagicalApplication.getDeviceInfo().getUuid(), receipt.get("device"));
    }
}
