/*
 * Runs the photo editor (ImageEditActivity) end to end under Robolectric, from opening a photo
 * through cropping, filters, adjustments, beauty tools, backgrounds, saving and reopening, and
 * also runs the collage HD export service. open builds the activity from an intent and waits until
 * its decode sets renderReady, and shown then calls the renderer's ready callback as the GL thread
 * would. The tests drive tabs and tool lists through clickTab and clickItem, which lay out a
 * RecyclerView so the wanted item has a holder to click. Asynchronous results are awaited with
 * waitFor, idle and idleFor on the main looper; photo writes the flat-coloured JPEG inputs.
 */
package com.belribex.magical.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.artists.R;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;
import com.belribex.hd.HdService;
import com.belribex.magical.DirectChildrenAssetManager;
import com.belribex.magical.ShellTestSupport;
import com.belribex.magical.BackgroundEditor;
import com.belribex.magical.BackgroundFragment;
import com.belribex.magical.BaseFragment;
import com.belribex.magical.BlurMaskFragment;
import com.belribex.magical.CropFragment;
import com.belribex.magical.FilterEditFragment;
import com.belribex.magical.FilterIntensityFragment;
import com.belribex.magical.MainActivity;
import com.belribex.magical.ParamAdjustFragment;
import com.belribex.magical.PhotoPickerFragment;
import com.belribex.magical.SlimFragment;
import com.belribex.magical.ToolFragment;
import com.belribex.magical.ToolListFragment;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.edit.widget.RotateCropImage;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;
import com.belribex.magical.entity.WorkSpace;
import com.belribex.magical.ui.ProVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The editor's jobs from their starts on photos made here. The GL surface never comes up under
 * Robolectric and the shaders are hidden, so the tests signal "surface ready" as the renderer
 * would and hand the save the bitmap a capture would give.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DirectChildrenAssetManager.class)
public class EditorJobsTest extends ShellTestSupport {

    /**
     * The filter thumbnails' GL thread dies at once (Robolectric has no EGL natives), often before
     * the editor's next post to it; as on Android, such posts are queued and never run instead of
     * failing the poster.
     */
    @Before
    public void acceptPostsToDeadGlThreads() {
        // The flag is static on the shadow looper, so it is switched on before each test and
        // switched off after it.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
    }

    @After
    public void restoreLooperChecks() {
        // Turning the flag back off means later tests still fail on uncaught exceptions from the
        // looper.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
    }

    /**
     * A new photo is copied into a new work, decoded, and shown once the surface is ready;
     * holding the compare button shows the original.
     */
    @Test
    public void openPhotoDecodesTheWorkAndShowsIt() throws Exception {
        // Action type 2 is used here for a new photo and type 1 further down for reopening a saved
        // work folder.
        ImageEditActivity activity = shown(open(photo(300, 200), 2));
        assertEquals(300, activity.workSpace.getEditCropBitmap().getBitmap().getWidth());
        assertEquals(200, activity.currentBitmap.getHeight());
        assertTrue(new File(activity.imagePath, "originalImg.png").exists());
        assertNotNull(activity.compareView.getDrawable());

        // Only DOWN and UP matter to the compare button: DOWN shows the original and UP hides it
        // again as INVISIBLE.
        activity.compareButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, activity.compareView.getVisibility());
        activity.compareButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.INVISIBLE, activity.compareView.getVisibility());
    }

    /**
     * The crop tab with a 1:1 preset crops the 300x200 picture square.
     */
    @Test
    public void squareCropChangesTheBitmapSize() throws Exception {
        final ImageEditActivity activity = shown(open(photo(300, 200), 2));
        clickTab(activity, 0);
        CropFragment crop = (CropFragment) activity.findFragment(CropFragment.class.getSimpleName());
        RotateCropImage cropImage = (RotateCropImage) crop.getView().findViewById(R.id.lv);
        // The first wait lets the crop view finish its posted setup before the ratio is set, and
        // the second lets the ratio change take effect before OK (bx) is pressed.
        idleFor(100);
        cropImage.setCropAspectRatio(1, 1);
        idleFor(300);
        crop.getView().findViewById(R.id.bx).performClick();
        // The crop result arrives asynchronously, so the test waits until the width falls below
        // 300 instead of checking right away.
        waitFor("the crop", new Callable<Boolean>() {
            public Boolean call() {
                return activity.currentBitmap.getWidth() < 300;
            }
        });
        // Square up to the crop view's whole-pixel rounding.
        assertEquals(200, activity.currentBitmap.getHeight());
        // A 1:1 crop of 300x200 should give 200x200; the width may differ by up to 2 px because
        // the crop view rounds to whole pixels.
        assertEquals(200, activity.currentBitmap.getWidth(), 2);
        assertEquals(1, activity.workSpace.getEditCropBitmap().getCropScaleW());
    }

    /**
     * A cancelled crop leaves the modal stack, so a later modal (the background's photo
     * picker) closes back to the current tab.
     */
    @Test
    public void cancelledCropStaysClosedWhenALaterModalCloses() throws Exception {
        ImageEditActivity activity = shown(open(photo(300, 200), 2));
        // The background tab is opened first so it is the tab that should come back when the
        // cancelled crop panel closes.
        clickTab(activity, 4);
        clickTab(activity, 0);
        CropFragment crop = (CropFragment) activity.findFragment(CropFragment.class.getSimpleName());
        // bi cancels the crop, which must take the crop panel off the modal stack.
        crop.getView().findViewById(R.id.bi).performClick();
        idle();
        BaseFragment background = (BaseFragment) activity.findFragment(BackgroundFragment.class.getSimpleName());
        assertTrue(background.isVisible());
        clickItem((RecyclerView) background.getView().findViewById(R.id.mh), 1);
        PhotoPickerFragment picker = (PhotoPickerFragment) activity.findFragment(PhotoPickerFragment.class.getName());
        assertTrue(picker.isVisible());
        // The picker's callback is called directly with a new 40x40 photo, as a picked photo would
        // trigger it.
        picker.callback.onPhotoSelected(photo(40, 40).getPath());
        idle();
        // When the picker closes, control goes back to the background tab and not to the cancelled
        // crop.
        assertFalse(crop.isVisible());
        assertTrue(background.isVisible());
    }

    /**
     * A filter from the editor's list goes into the work; tapping it again opens the
     * intensity panel, whose bar sets the filter's intensity.
     */
    @Test
    public void filterAndIntensityGoIntoTheWork() throws Exception {
        final ImageEditActivity activity = shown(open(photo(300, 200), 2));
        final RecyclerView list = (RecyclerView) activity.findFragment(FilterEditFragment.class.getSimpleName())
                .getView().findViewById(R.id.mj);
        // The filter list fills asynchronously, so the test waits for an item that filterPosition
        // accepts.
        waitFor("the filter list", new Callable<Boolean>() {
            public Boolean call() {
                return filterPosition(list) >= 0;
            }
        });
        final int position = filterPosition(list);
        clickItem(list, position);
        assertNotNull(activity.workSpace.getFilterBean());
        // A second click on the filter that is already applied opens the intensity panel instead
        // of applying it again.
        clickItem(list, position);
        FilterIntensityFragment intensity = (FilterIntensityFragment) activity.findFragment(FilterIntensityFragment.class.getSimpleName());
        assertTrue(intensity.isVisible());
        ((AdjustSeekBar) intensity.getView().findViewById(R.id.f0)).setProgressAndNotify(40);
        intensity.getView().findViewById(R.id.bx).performClick();
        assertEquals(0.4f, activity.workSpace.getFilterBean().getLutIntensity(), 0.01f);
        assertTrue(activity.hasEdits);
    }

    /**
     * The Adjust tab's exposure tool opens its panel; the bar and OK store the exposure.
     */
    @Test
    public void adjustPanelChangesTheAdjustments() throws Exception {
        ImageEditActivity activity = shown(open(photo(300, 200), 2));
        clickTab(activity, 2);
        View tools = activity.findFragment(ToolFragment.class.getSimpleName()).getView();
        // Item 0 of the Adjust tab's tool list is the exposure tool, and a progress of 50 is
        // stored as 0.5.
        clickItem((RecyclerView) tools.findViewById(R.id.mb), 0);
        ParamAdjustFragment panel = (ParamAdjustFragment) activity.findFragment(ParamAdjustFragment.class.getSimpleName());
        assertTrue(panel.isVisible());
        ((AdjustSeekBar) panel.getView().findViewById(R.id.ac)).setProgressAndNotify(50);
        panel.getView().findViewById(R.id.bx).performClick();
        assertEquals(0.5f, activity.workSpace.getAdjustmentData().getExposureIntensity(), 0.001f);
        assertTrue(activity.hasEdits);
    }

    /**
     * The beauty list's slim tool at full strength narrows the picture; the list also opens
     * the tilt-shift panel (type 1), whose OK closes it.
     */
    @Test
    public void slimNarrowsThePictureAndTiltShiftIsListed() throws Exception {
        final ImageEditActivity activity = shown(open(photo(300, 200), 2));
        clickTab(activity, 3);
        RecyclerView tools = (RecyclerView) activity.findFragment(ToolListFragment.class.getSimpleName()).getView().findViewById(R.id.mb);
        // Item 2 of the beauty list is slim; setProgress here does not call the bar's listener,
        // and the value is read when OK is pressed.
        clickItem(tools, 2);
        SlimFragment slim = (SlimFragment) activity.findFragment(SlimFragment.class.getSimpleName());
        ((AdjustSeekBar) slim.getView().findViewById(R.id.ac)).setProgress(100);
        slim.getView().findViewById(R.id.bx).performClick();
        // The slim is applied asynchronously, and a full-strength slim makes the picture narrower
        // than its 300 px.
        waitFor("the slim", new Callable<Boolean>() {
            public Boolean call() {
                return activity.currentBitmap.getWidth() < 300;
            }
        });
        assertEquals(1f, activity.workSpace.getBeautyData().getSlimIntensity(), 0.001f);

        // The last item of the list is the one that opens the tilt-shift (BlurMaskFragment) panel.
        clickItem(tools, tools.getAdapter().getItemCount() - 1);
        Fragment blur = activity.findFragment(BlurMaskFragment.class.getSimpleName());
        assertTrue(blur.isVisible());
        blur.getView().findViewById(R.id.bx).performClick();
        idle();
        assertFalse("OK closes the tilt-shift panel", blur.isVisible());
    }

    /**
     * The background tab's blur item puts a blurred copy of the picture behind it.
     */
    @Test
    public void blurBackgroundGoesIntoTheWork() throws Exception {
        ImageEditActivity activity = shown(open(photo(300, 200), 2));
        clickTab(activity, 4);
        View background = activity.findFragment(BackgroundFragment.class.getSimpleName()).getView();
        // Item 2 of the background list is the blur item; it both sets BackgroundEditor's
        // committed bitmap and puts an image into the work's background layer.
        clickItem((RecyclerView) background.findViewById(R.id.mh), 2);
        assertNotNull(BackgroundEditor.getInstance().committedBitmap);
        assertNotNull(activity.workSpace.getBgLayer().getImg());
        assertTrue(activity.hasEdits);
    }

    /**
     * The save handed a captured bitmap writes the work folder, posts the resource-use stat
     * and returns home; reopening the folder restores the settings.
     */
    @Test
    public void saveThenReopenRestoresTheWork() throws Exception {
        ImageEditActivity activity = shown(open(photo(300, 200), 2));
        // Values are set directly on the work so the reopened work can be checked against them.
        activity.workSpace.getAdjustmentData().setContrastIntensity(0.3f);
        activity.workSpace.getBeautyData().setCleanserIntensity(0.6f);
        String folder = activity.imagePath;

        // Calling onCaptured directly drives the save with a blank bitmap of the work's 300x200
        // size.
        new ImageSaveCallback(activity).onCaptured(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        idle();
        for (String name : new String[]{"originalImg.png", "thumbImg.png", "workSpace.bin"}) {
            assertTrue(name, new File(folder, name).exists());
        }
        // The folder must hold more than the three files named above.
        assertTrue(new File(folder).list().length > 3);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // Reopening uses the same folder with action type 1, and the decoded work must keep its
        // settings, its 300 px width and its folder path.
        ImageEditActivity reopened = shown(open(new File(folder), 1));
        WorkSpace work = reopened.workSpace;
        assertEquals(0.3f, work.getAdjustmentData().getContrastIntensity(), 0.001f);
        assertEquals(0.6f, work.getBeautyData().getCleanserIntensity(), 0.001f);
        assertEquals(300, work.getEditCropBitmap().getBitmap().getWidth());
        assertEquals(folder, reopened.imagePath);
        // The stat is posted asynchronously, so the test waits until the server from
        // ShellTestSupport has had a request for that path.
        waitFor("the resource-use stat", new Callable<Boolean>() {
            public Boolean call() {
                return requested(server, "stat/resUse.php");
            }
        });
    }

    /**
     * The paid-feature banner reverts the paid film effect, or opens the Pro page.
     */
    @Test
    public void paidBannerRevertsPaidEffectsOrOpensPro() throws Exception {
        ImageEditActivity activity = shown(open(photo(300, 200), 2));
        activity.workSpace.getAdjustmentData().setAberrationIntensity(0.5f);
        // The aberration value is set on the work directly, and resetPanel refreshes the panel so
        // the paid-feature banner appears for it.
        activity.resetPanel();
        // iz opens the Pro page, and hv takes the paid effect out of the work by setting its
        // intensity back to 0.
        activity.findViewById(R.id.iz).performClick();
        assertEquals(ProVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.hv).performClick();
        assertEquals(0f, activity.workSpace.getAdjustmentData().getAberrationIntensity(), 0f);
    }

    /**
     * Collage HD export: HdService renders the canvas (background colour, a photo frame) into a
     * JPEG whose longer side is the max dimension and answers the Messenger with its path.
     */
    @Test
    public void collageHdExportWritesAJpegOfTheAskedSize() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hd.jpg");
        HdCanvas canvas = new HdCanvas();
        canvas.setWidth(500);
        canvas.setHeight(400);
        // With a 500x400 canvas and a max dimension of 1000, the longer side 500 becomes 1000 and
        // everything is scaled by 2, giving the 1000x800 JPEG checked below.
        canvas.setMaxDimension(1000);
        canvas.setOutputPath(out.getPath());
        List<SubHdCanvas> subs = new ArrayList<>();
        SubHdCanvas bg = new SubHdCanvas();
        bg.setFullHdCanvas(true);
        bg.setCanvasLTRB(new Rect(0, 0, 500, 400));
        bg.setImageBgColor(new int[]{Color.BLUE});
        subs.add(bg);
        SubHdCanvas frame = new SubHdCanvas();
        // The frame fills the left half of the canvas (0 to 250), and the 10 px paddings leave the
        // 230x380 image area.
        frame.setCanvasLTRB(new Rect(0, 0, 250, 400));
        frame.setCanvasPaddings(new Rect(10, 10, 10, 10));
        frame.setImageLTRB(new RectF(0, 0, 230, 380));
        frame.setRoundCorners(new float[]{8, 8, 8, 8, 8, 8, 8, 8});
        frame.setImagePath(photo(300, 200).getPath());
        frame.setPostProcess(1);
        subs.add(frame);
        canvas.setSubHdList(subs);

        assertEquals(out.getPath(), runHdService(canvas));
        Bitmap jpeg = BitmapFactory.decodeFile(out.getPath());
        assertEquals(1000, jpeg.getWidth());
        assertEquals(800, jpeg.getHeight());
        // Pixel (990,400) is canvas point (495,200) in the uncovered right half, so it shows the
        // blue background.
        assertTrue(Color.blue(jpeg.getPixel(990, 400)) > 200);
        // Pixel (250,400) is canvas point (125,200) inside the frame, and the photo's red of 200
        // survives JPEG loss above 150.
        assertTrue(Color.red(jpeg.getPixel(250, 400)) > 150);
    }

    // ---------------------------------------------------------------------------------------------

    static File photo(int width, int height) throws Exception {
        // Every photo is filled with one colour, rgb(200,120,80), so after JPEG loss at quality 90
        // the pixel checks use thresholds and not exact values.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 120, 80));
        // createTempFile gives each call its own file name in the cache directory, so several
        // photos in one test do not overwrite each other.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Starts HdService on the canvas as the app does and returns the path it answers.
     */
    static String runHdService(HdCanvas canvas) throws Exception {
        // The one-element array lets the anonymous handler pass the answered path back out to this
        // method.
        final String[] answer = new String[1];
        // The handler runs on the main looper, so the answer is only stored when that looper
        // processes the message.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = msg.getData().getString("path");
            }
        });
        HdService.startHdService(RuntimeEnvironment.getApplication(), messenger, canvas, null, "filter");
        // Robolectric records the intent that startHdService sent but does not run the service;
        // the test builds the service from that intent and calls create and startCommand itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(HdService.class, started).create().startCommand(0, 1);
        waitFor("the HD answer", new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /**
     * Starts the editor on the path and waits for its decode worker.
     */
    static ImageEditActivity open(File path, int actionType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("image_filepath_key", path.getPath())
                .putExtra("action_type", actionType);
        final ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // The decode runs off the main thread, and renderReady is only true once it has finished.
        waitFor("the decode", new Callable<Boolean>() {
            public Boolean call() {
                return activity.renderReady;
            }
        });
        return activity;
    }

    /**
     * What the GL thread does once the surface and programs exist.
     */
    static ImageEditActivity shown(ImageEditActivity activity) {
        // Calling the callback directly and then idling runs what the activity does once rendering
        // can start, such as showing the decoded picture.
        activity.renderer.renderer.readyCallback.onReady();
        idle();
        return activity;
    }

    static void clickTab(ImageEditActivity activity, int index) {
        clickItem((RecyclerView) activity.findViewById(R.id.mr), index);
    }

    static void clickItem(RecyclerView list, int position) {
        // Scrolling, then measuring exactly 2000x200 and laying the list out, binds a holder for
        // the position, so findViewHolderForAdapterPosition does not return null for an item that
        // was off screen.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static int filterPosition(RecyclerView list) {
        // -1 stands for a list that is not ready yet, whether it has no view or no adapter, which
        // the wait loop keeps polling for.
        if (list == null || list.getAdapter() == null) {
            return -1;
        }
        List items = ((com.belribex.magical.BaseRecyclerAdapter) list.getAdapter()).items;
        for (int i = 0; i < items.size(); i++) {
            // Only FilterBean items with a non-null filter path count, so the first real filter
            // entry is chosen.
            if (items.get(i) instanceof FilterBean && ((FilterBean) items.get(i)).getFilterPath() != null) {
                return i;
            }
        }
        return -1;
    }

    static void idle() {
        // Runs every task queued on the main looper that is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock forward by the given time and runs the delayed tasks that
        // become due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
