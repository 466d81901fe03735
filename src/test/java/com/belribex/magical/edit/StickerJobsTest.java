/*
 * Drives the photo editor under Robolectric the way a user would: it opens ImageEditActivity on a
 * generated JPEG, clicks list rows and buttons, drags on sticker views, and checks both the
 * sticker on screen and the workspace layer behind it. The static helpers carry the flow: editor
 * writes a photo and hands it to open, which builds the activity, waits for the renderer and fires
 * its ready callback; clickItem lays a list out so the row exists before it is clicked; waitFor
 * polls for work that finishes off the main thread. Two tests save through ImageSaveCallback and
 * reopen the saved folder with action type 1 to check what persisted.
 */
package com.belribex.magical.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belribex.artists.R;
import com.belribex.magical.ShellTestSupport;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;
import com.belribex.magical.ColorFragment;
import com.belribex.magical.DrawableSticker;
import com.belribex.magical.Sticker;
import com.belribex.magical.StickerAdjustFragment;
import com.belribex.magical.StickerEditFragment2;
import com.belribex.magical.StickerMarketFragment;
import com.belribex.magical.TextSticker;
import com.belribex.magical.TextSticker2;
import com.belribex.magical.TextStyleFragment;
import com.bumptech.glide.Glide;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The photo editor's sticker jobs: text stickers, style text from the catalogue, image stickers
 * from the market, with the catalogues served by the servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerJobsTest extends ShellTestSupport {

    /**
     * Runs before every test, so each one starts with its own Glide and with uncaught
     * looper-thread exceptions ignored.
     */
    @Before
    public void freshGlideAndDeadGlThreads() {
        // Glide is a process-wide singleton; a fresh one is bound to this test's main looper
        Glide.tearDown();
        // The filter thumbnails' GL thread dies at once (Robolectric has no EGL natives), often
        // before the editor's next post to it; as on Android, such posts are queued and never run
        // instead of failing the poster.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
    }

    /**
     * The ignore flag is static on ShadowPausedLooper, so it is reset after each test; otherwise
     * later tests in the same process would also hide failures on looper threads.
     */
    @After
    public void restoreLooperChecks() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
    }

    /** Add a text, edit it in the dialog, colour it, commit it as a layer. */
    @Test
    public void textStickerIsAddedEditedAndStyled() throws Exception {
        ImageEditActivity activity = editor();
        // Row 5 of the editor's tool list opens the text tool, so this test depends on the order
        // of that list.
        clickItem((RecyclerView) activity.findViewById(R.id.mr), 5);
        activity.textEditFragment.getView().findViewById(R.id.pn).performClick();
        // Drains the fragment transaction and the sticker add that the click posted, so the count
        // below is already settled.
        idle();
        StickerView view = activity.maskStickerView;
        assertEquals(1, view.getStickerCount());
        TextSticker sticker = (TextSticker) view.getCurrentSticker();
        assertEquals(activity.getString(R.string.hc), sticker.text);
        StickerEditFragment2 panel = (StickerEditFragment2) activity.findFragment(StickerEditFragment2.class.getName());
        assertTrue(panel.isVisible());

        // Opens the dialog directly rather than through a click. After R.id.bx, the same sticker
        // object holds the new text, which shows the dialog writes into the current sticker
        // instead of replacing it.
        activity.textEditFragment.showTextEditDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ek)).setText("Hello");
        dialog.findViewById(R.id.bx).performClick();
        assertEquals("Hello", sticker.text);

        // Row 1 of the panel's list shows ColorFragment as a child fragment whose tag is its class
        // name.
        clickItem((RecyclerView) panel.getView().findViewById(R.id.mr), 1);
        ColorFragment colors = (ColorFragment) panel.getChildFragmentManager().findFragmentByTag(ColorFragment.class.getName());
        // The colour is read first so the assertion only requires a change, not a particular
        // value.
        int before = sticker.getPaintConfig().getColor();
        clickItem((RecyclerView) colors.getView().findViewById(R.id.mh), 3);
        assertNotEquals(before, sticker.getPaintConfig().getColor());

        // R.id.gl commits the text. idle lets the commit finish before the layer count and the
        // panel's visibility are checked.
        panel.getView().findViewById(R.id.gl).performClick();
        idle();
        assertFalse(panel.isVisible());
        assertEquals(1, activity.workSpace.getTextStickerLayers().size());
        assertNotNull(activity.workSpace.getTextStickerLayers().get(0).getImg());
        // the renderer draws the committed text; the view no longer does
        assertFalse(sticker.visible);

        // The folder path is read before saving, because the reopened activity is opened from that
        // same path.
        String folder = activity.imagePath;
        // A blank bitmap the size of the editor's 300x200 photo is passed as the captured frame.
        new ImageSaveCallback(activity).onCaptured(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        idle();
        ImageEditActivity reopened = open(new File(folder), 1);
        assertEquals(1, reopened.maskStickerView.getStickerCount());
        TextSticker restored = (TextSticker) reopened.maskStickerView.getStickers().get(0);
        assertEquals("Hello", restored.text);
        // Compared against the original sticker's colour, so this checks that the paint settings
        // survive a save and reopen.
        assertEquals(sticker.getPaintConfig().getColor(), restored.getPaintConfig().getColor());
    }

    /** A style from getStyleText.php is downloaded (font and layout) and applied. */
    @Test
    public void styleTemplateIsDownloadedAndApplied() throws Exception {
        final ImageEditActivity activity = editor();
        clickItem((RecyclerView) activity.findViewById(R.id.mr), 5);
        activity.textEditFragment.getView().findViewById(R.id.qm).performClick();
        idle();
        final TextStyleFragment styles = (TextStyleFragment) activity.findFragment(TextStyleFragment.class.getName());
        assertTrue(styles.isVisible());
        final RecyclerView list = (RecyclerView) styles.getView().findViewById(R.id.mh);
        // The catalogue arrives asynchronously, so the wait checks that the first item is non-null
        // and not just that the adapter has rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0
                        && ((com.belribex.magical.BaseRecyclerAdapter) list.getAdapter()).items.get(0) != null;
            }
        });
        clickItem(list, 0);
        // Clicking a style starts the download of its font and layout, and the current sticker
        // only becomes a TextSticker2 once that download is done.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.maskStickerView.getCurrentSticker() instanceof TextSticker2;
            }
        });
        TextSticker2 sticker = (TextSticker2) activity.maskStickerView.getCurrentSticker();
        assertEquals("Hello", sticker.text);
        assertNotNull(sticker.drawable);
        // The 380 px width comes from the layout of the downloaded template, so it changes if the
        // served template changes.
        assertEquals(380, sticker.textBounds.width());

        // R.id.bx commits the style as a text layer and leaves the sticker deselected.
        styles.getView().findViewById(R.id.bx).performClick();
        idle();
        assertEquals(1, activity.workSpace.getTextStickerLayers().size());
        assertFalse(sticker.selected);
    }

    /**
     * A market sticker is added, its alpha and hue set, two strokes erased and undone, it is
     * moved, and the saved work reopens with it in place.
     */
    @Test
    public void imageStickerFromTheMarketIsAdjustedMovedAndReopened() throws Exception {
        final ImageEditActivity activity = editor();
        // Clicking the fragment's root view opens the sticker market.
        activity.stickerEditFragment.getView().performClick();
        final StickerMarketFragment market = (StickerMarketFragment) activity.findFragment(StickerMarketFragment.class.getName());
        final RecyclerView grid = (RecyclerView) market.getView().findViewById(R.id.mh);
        // At least two rows must exist, because row 1 is the one clicked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() > 1;
            }
        });
        clickItem(grid, 1);
        // Image stickers live on stickerView, while text stickers live on maskStickerView.
        final StickerView view = activity.stickerView;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getStickerCount() == 1;
            }
        });
        Sticker sticker = view.getCurrentSticker();
        assertTrue(sticker instanceof DrawableSticker);
        assertEquals(1, activity.workSpace.getImgStickerLayers().size());
        StickerAdjustFragment adjust = (StickerAdjustFragment) activity.findFragment(StickerAdjustFragment.class.getName());
        assertTrue(adjust.isVisible());

        // what a drag on the bar reports
        adjust.onProgressChanged((AdjustSeekBar) adjust.getView().findViewById(R.id.ac), 50, true);
        // A bar value of 50 gives 127 of 255 on the paint (half, rounded down) and 0.5 on the
        // layer.
        assertEquals(127, sticker.getPaintConfig().getAlpha());
        assertEquals(0.5f, activity.workSpace.getImgStickerLayers().get(0).getAlpha(), 0.01f);

        // R.id.pv switches the panel to erasing, so drags on the sticker become strokes instead of
        // moves.
        adjust.getView().findViewById(R.id.pv).performClick();
        PointF center = sticker.getCenterPoint();
        // Two 20 px strokes cross the centre, one horizontal and one vertical.
        drag(view, center.x - 10, center.y, center.x + 10, center.y);
        drag(view, center.x, center.y - 10, center.x, center.y + 10);
        // the second stroke erases too: the sticker stays where it was
        assertEquals(center.y, sticker.getCenterPoint().y, 0.5f);
        // R.id.co undoes one stroke per click: after the first click one stroke is left to undo,
        // and after the second none is left but a redo is available.
        adjust.getView().findViewById(R.id.co).performClick();
        assertTrue(sticker.canUndo());
        adjust.getView().findViewById(R.id.co).performClick();
        assertFalse(sticker.canUndo());
        assertTrue(sticker.canRedo());

        // R.id.po shows the hue bar, R.id.af.
        adjust.getView().findViewById(R.id.po).performClick();
        adjust.onProgressChanged((AdjustSeekBar) adjust.getView().findViewById(R.id.af), 30, true);
        assertEquals(30, sticker.getPaintConfig().getHue());
        // R.id.bx closes the panel, so the drag below moves the sticker instead of erasing.
        adjust.getView().findViewById(R.id.bx).performClick();
        idle();

        drag(view, center.x, center.y, center.x + 40, center.y + 20);
        PointF moved = sticker.getCenterPoint();
        assertEquals(center.x + 40, moved.x, 1f);
        // The layer's transX is the centre x minus half the flipped diagonal. For example, a
        // centre at 190 and a diagonal of 100 give a transX of 140.
        assertEquals(moved.x - sticker.getDiagonalLengthFlipped() / 2,
                activity.workSpace.getImgStickerLayers().get(0).getTransX(), 1f);

        String folder = activity.imagePath;
        new ImageSaveCallback(activity).onCaptured(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        idle();
        ImageEditActivity reopened = open(new File(folder), 1);
        StickerView again = reopened.stickerView;
        assertEquals(1, again.getStickerCount());
        Sticker restored = again.getStickers().get(0);
        // After reopening, the restored position must match within 1 px, and the hue of 30 must
        // come back too.
        assertEquals(moved.x, restored.getCenterPoint().x, 1f);
        assertEquals(30, restored.getPaintConfig().getHue());
        assertEquals(1, reopened.workSpace.getImgStickerLayers().size());
        assertNotNull(reopened.workSpace.getImgStickerLayers().get(0).getImg());
    }

    // ---------------------------------------------------------------------------------------------

    public static void drag(StickerView view, float x1, float y1, float x2, float y2) {
        // All four events share one down time, and their event times rise by 20 ms each: down at
        // the start, a move to the midpoint, a move to the end, then up at the end. idle runs
        // whatever the gesture posted.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** A new photo opened in the editor, shown as once the GL surface is ready. */
    static ImageEditActivity editor() throws Exception {
        // A solid-colour 300x200 photo. createTempFile gives each call a new file name in the
        // cache directory.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(90, 140, 200));
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Action type 2 opens the file as a new photo; the reopen calls pass 1 for a saved work
        // folder.
        return open(file, 2);
    }

    static ImageEditActivity open(File path, int actionType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("image_filepath_key", path.getPath())
                .putExtra("action_type", actionType);
        // setup() takes the activity through create, start and resume. The renderer becomes ready
        // later, so the code waits for renderReady.
        final ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.renderReady;
            }
        });
        // The ready callback is invoked by hand, and idle then runs what it posted, so callers get
        // an editor that shows the photo as it would once the GL surface is ready.
        activity.renderer.renderer.readyCallback.onReady();
        idle();
        return activity;
    }

    static void clickItem(RecyclerView list, int position) {
        // Scrolling alone does not bind a row. The exact 2000x600 measure and layout make
        // RecyclerView create a holder for the position; without them
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void idle() {
        // Runs every task on the main looper that is due at the current clock time; delayed posts
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round first moves the main looper's clock 50 ms forward, so delayed posts run, and then
     * checks the condition. The 15-second limit is wall-clock time, and the 20 ms sleep gives
     * background threads time to progress. Because the check follows the idle, a condition that is
     * already true still costs one 50 ms advance.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
