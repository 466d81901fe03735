/*
 * Starts CutpasteActivity and the poster pages through the same static starters the app uses, on
 * fixtures written here: solid-colour PNGs in the cache folder, a saved two-frame collage
 * workspace and a hand-built .wf poster template. started runs a starter from a bare activity and
 * returns the intent it fired, which is then replayed into a Robolectric-built activity. waitFor
 * then polls until the loaded state appears. The tests check what appears on screen and in files:
 * frame tags, canvas size, background colour, saved workspace fields, poster layout and text
 * edits, stitch order and page closing.
 */
package com.belribex.magical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belribex.artists.R;
import com.belribex.magical.entity.PinsData;
import com.belribex.magical.entity.PinsSubCanvas;
import com.belribex.magical.entity.WorkSpace;
import com.belribex.magical.pins.CutpasteActivity;
import com.belribex.magical.pins.SaveActivity;
import com.belribex.magical.pins.entity.Poster;
import com.belribex.magical.pins.ui.activity.PosterDialogActivity;
import com.belribex.magical.pins.ui.activity.PosterSelectActivity;
import com.belribex.magical.pins.ui.activity.WatermarkDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The collage, poster, stitch and poster-page jobs started the way the app starts them, on
 * photos, work folders and .wf templates made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobsTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a 60×40 bitmap of one colour as a PNG with the given name in the cache folder and
     * returns that file, so tests can tell photos apart by colour; a second call with the same
     * name overwrites it.
     */
    static File photo(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Polls the condition until it is true and fails after 15 s of real time. Each failing pass
     * runs the main looper 100 ms forward in simulated time, then checks the deadline, then sleeps
     * 20 ms of real time so work on other threads can advance. A condition that is already true
     * returns at once without touching the looper, and an exception from the condition propagates
     * unchanged.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Runs a static starter from a plain activity and returns the intent it started. */
    static Intent started(Starter starter) {
        // The shadow records the started intent instead of launching it, so the intent can be
        // replayed into a Robolectric-built activity; null comes back if the starter started
        // nothing.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        starter.start(from);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Lets each test pass its starter as an anonymous class; start receives the bare activity
     * whose shadow records the launch.
     */
    interface Starter {
        void start(Activity from);
    }

    /**
     * Builds a frame spanning left to right horizontally and the fixed height 0 to 200, tagged
     * with its photo's path. reopenedWork places two frames at 0–200 and 200–400 to fill a 400×200
     * canvas.
     */
    static PinsSubCanvas frame(int left, int right, String path) {
        PinsSubCanvas frame = new PinsSubCanvas();
        frame.setLeft(left);
        frame.setTop(0);
        frame.setRight(right);
        frame.setBottom(200);
        frame.setTag(path);
        return frame;
    }

    /**
     * Returns true only once the canvas fragment exists, holds exactly count image views and every
     * view has a bitmap. A null at any step returns false rather than throwing, so waitFor can
     * poll it. Each view is cast to BitmapFillView, so any other view type throws
     * ClassCastException.
     */
    static boolean framesHoldPhotos(CutpasteActivity activity, int count) {
        PhotoCollageFragment canvas = activity.canvasFragment;
        if (canvas == null || canvas.imageViews == null || canvas.imageViews.size() != count) {
            return false;
        }
        for (View view : canvas.imageViews) {
            if (((BitmapFillView) view).bitmap == null) {
                return false;
            }
        }
        return true;
    }

    /** A collage work folder of two frames side by side with rounded corners, reopened as MainActivity does. */
    static CutpasteActivity reopenedWork(File dir, String first, String second) throws Exception {
        dir.mkdirs();
        WorkSpace workSpace = new WorkSpace();
        // Marks the workspace as a collage and gives it two photos, a 400×200 canvas, a corner
        // radius of 30 and one frame per photo, each frame tagged with the same path as its photo.
        workSpace.setPins(true);
        PinsData pinsData = workSpace.getPinsData();
        pinsData.setPinsImgList(new ArrayList<>(Arrays.asList(first, second)));
        pinsData.setCanvasWidth(400);
        pinsData.setCanvasHeight(200);
        pinsData.setPinsRadius(30);
        pinsData.setSubCanvasList(new ArrayList<>(Arrays.asList(frame(0, 200, first), frame(200, 400, second))));
        // The workspace is written as workSpace.bin inside the folder and the marker is reset with
        // 1 before reopening; after saving, the test expects exactly one file ending in _1.txt.
        WorkSpaceIo.saveWorkSpace(workSpace, dir + "/workSpace.bin");
        WorkSpaceIo.resetMarkerFile(dir.getPath(), 1);
        return reopen(dir);
    }

    /** Reopens the work folder as MainActivity does and waits for its photos. */
    static CutpasteActivity reopen(File dir) throws Exception {
        // The path is held in a final local so the anonymous starter can read it.
        final String path = dir.getPath();
        Intent intent = started(new Starter() {
            @Override
            public void start(Activity from) {
                CutpasteActivity.startWithWorkspace(from, path);
            }
        });
        final CutpasteActivity activity = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        // Waits both for the two photos in their frames and for canvasJson; the extra second of
        // looper time afterwards lets work posted after loading run before the caller asserts.
        waitFor("frames with photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return framesHoldPhotos(activity, 2) && activity.canvasFragment.canvasJson != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void collageWorkReopensWithItsPhotosAndSavesBack() throws Exception {
        final String first = photo("c1.png", Color.RED).getPath();
        final String second = photo("c2.png", Color.BLUE).getPath();
        final File dir = new File(StorageDirs.getWorkspaceDir(app()), "100");
        final CutpasteActivity activity = reopenedWork(dir, first, second);
        PhotoCollageFragment canvas = activity.canvasFragment;
        assertEquals(View.VISIBLE, canvas.container.getVisibility());
        assertEquals(first, canvas.imageViews.get(0).getTag());
        assertEquals(second, canvas.imageViews.get(1).getTag());
        assertEquals(2, canvas.canvasJson.getShapes().size());
        // Two frames on a 400×200 canvas: integer division 400 / 200 gives 2, so a different
        // stored size fails here.
        assertEquals(2, canvas.canvasWidth / canvas.canvasHeight);

        // the Background tool lists the plain colours; a tap sets the canvas background
        clickLabel(activity, activity.getString(R.string.cutpaste_background));
        // The background fragment is looked up with its simple class name as the tag.
        View background = activity.getSupportFragmentManager().findFragmentByTag(BackgroundFragment3.class.getSimpleName()).getView();
        android.support.v7.widget.RecyclerView colors = background.findViewById(R.id.mg);
        // The RecyclerView is measured and laid out at 2000×100 by hand so it binds view holders,
        // because findViewHolderForAdapterPosition returns null for a list that was never laid
        // out. Position 3 is then tapped, and the canvas background must become #F44336.
        colors.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 2000, 100);
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Color.parseColor("#F44336"), ((android.graphics.drawable.GradientDrawable) canvas.container.getBackground()).getColor().getDefaultColor());

        // Adds the text sticker "Trip" before saving, so the reopened work at the end has a
        // sticker to check.
        StickerRulesTest.commitText(activity, "Trip", 0);
        // The ✓ label saves; the activity must then finish and start MainActivity with
        // actionBackAfterSave set to the string "true".
        clickLabel(activity, "\u2713");
        waitFor("home after save", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("true", home.getStringExtra("actionBackAfterSave"));
        // Reads the folder back. The saved fields must match what was written before reopening
        // plus the tapped colour, and a layout JSON and thumbImg.png must now exist.
        WorkSpace saved = WorkSpaceIo.loadWorkSpace(dir.getPath());
        assertTrue(saved.isPins());
        assertEquals(Arrays.asList(first, second), saved.getPinsData().getPinsImgList());
        assertEquals(2, saved.getPinsData().getSubCanvasList().size());
        assertEquals("#F44336", saved.getPinsData().getPinsBgStartColor());
        // The radius is compared as a floating value with zero tolerance, so it must be exactly
        // 30.
        assertEquals(30, saved.getPinsData().getPinsRadius(), 0);
        assertNotNull(saved.getPinsData().getPinsLayout().getLayoutJson());
        assertTrue(new File(dir, "thumbImg.png").isFile());
        // The folder listing is the failure message, so a failure shows what the save wrote; the
        // filter must match exactly one name ending in _1.txt.
        assertTrue(Arrays.toString(dir.list()), dir.list(new java.io.FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return name.endsWith("_1.txt");
            }
        }).length == 1);

        // reopened, the text is back and lies inside the canvas it is clipped to
        Sticker text = reopen(dir).stickerView.getStickers().get(0);
        // The sticker's centre is truncated to whole pixels. Rect.contains counts the left and top
        // edges as inside but not the right and bottom edges.
        assertTrue(text.clipRect.toShortString(), text.clipRect.contains((int) text.getCenterPoint().x, (int) text.getCenterPoint().y));
    }


    /**
     * Clicks the first view whose text equals label; assertNotNull, with the label as its message,
     * fails the test when no such view is on screen.
     */
    static void clickLabel(Activity activity, String label) {
        View view = findLabel(activity.getWindow().getDecorView(), label);
        assertNotNull(label, view);
        view.performClick();
    }

    /**
     * Depth-first search in child order that returns the first match. Buttons match too, since
     * Button extends TextView. contentEquals compares characters, so styled text with the same
     * characters matches. Returns null when nothing in the tree has that text.
     */
    static View findLabel(View view, String label) {
        if (view instanceof android.widget.TextView && label.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findLabel(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void layoutModeLoadsThePhotosButStopsAtTheHiddenLayouts() throws Exception {
        final ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo("l1.png", Color.GREEN).getPath(),
                photo("l2.png", Color.YELLOW).getPath()));
        Intent intent = started(new Starter() {
            @Override
            public void start(Activity from) {
                CutpasteActivity.startWithLayout(from, paths, 0, "2_1", 1);
            }
        });
        final CutpasteActivity activity = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        waitFor("frames with photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return framesHoldPhotos(activity, 2);
            }
        });
        // One more simulated second lets anything posted after the photos load run before the
        // failed layout is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // layout/layout_2 is read through AssetDecryptor, which refuses: no layout, no canvas
        assertFalse(activity.isReady());
        assertNull(activity.canvasFragment.canvasJson);
        assertEquals(View.GONE, activity.canvasFragment.container.getVisibility());
        // on this 320 dp wide screen each tool label keeps to one line
        android.view.ViewGroup tools = activity.findViewById(R.id.cutpaste_tools);
        for (int i = 0; i < tools.getChildCount(); i++) {
            // Every child of the tool bar is cast to TextView; only visible labels are checked,
            // each with its own text as the failure message.
            android.widget.TextView label = (android.widget.TextView) tools.getChildAt(i);
            if (label.getVisibility() == View.VISIBLE) {
                assertEquals(label.getText().toString(), 1, label.getLineCount());
            }
        }
    }

    /** A plain .wf file: header, one type-1 chunk per key, type-3 image chunks, end. */
    static File posterTemplate(String name, String json, int imageId, byte[] image) throws IOException {
        // Writes, in order: the 8-byte ASCII header, three bytes as given, an empty type-0 chunk,
        // the JSON as a type-101 chunk with subtype 1, the image as a type-301 chunk whose subtype
        // is imageId, and an empty type -1 chunk that closes the file. The file goes into the
        // poster folder under name and replaces any earlier one.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("WFFILE01".getBytes("US-ASCII"));
        out.write(new byte[]{0, 1, 0});
        chunk(out, 0, 0, new byte[0]);
        chunk(out, 101, 1, json.getBytes("UTF-8"));
        chunk(out, 301, imageId, image);
        chunk(out, -1, 0, new byte[0]);
        File file = new File(StorageDirs.getPosterDir(app()), name);
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(out.toByteArray());
        stream.close();
        return file;
    }

    static void chunk(ByteArrayOutputStream out, int type, int subType, byte[] data) throws IOException {
        // Each chunk is a 12-byte little-endian header holding the data length, type and subtype,
        // then the data, then four zero bytes; a 5-byte payload therefore takes 12 + 5 + 4 = 21
        // bytes, and an empty chunk takes 16.
        ByteBuffer head = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        head.putInt(data.length).putInt(type).putInt(subType);
        out.write(head.array());
        out.write(data);
        out.write(new byte[4]);
    }

    @Test
    public void posterTemplateOpensAndAnEditedTextComesBack() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap mark = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mark.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The template is 300×300 with one shape and one image region whose data_id 7 matches the
        // image chunk below. It has one text with max_length 8 in the box (0,200)–(300,280), whose
        // background is a red-to-blue two-colour gradient.
        String json = "{\"canvas_width\":300,\"canvas_height\":300,\"background_color\":[\"#ffffff\"],\"color_style\":\"\","
                + "\"poster_shapes\":[{\"svg\":\"M0 0 L100 0 L100 100 Z\",\"points\":[{\"x\":0,\"y\":0},{\"x\":150,\"y\":150}]}],"
                + "\"poster_image\":[{\"data_id\":7,\"points\":[{\"x\":200,\"y\":0},{\"x\":260,\"y\":60}]}],"
                + "\"poster_text\":[{\"text_type\":1,\"text\":\"Hello\",\"max_length\":8,\"font_size\":20,\"color\":[\"#000000\"],\"color_style\":1,"
                + "\"background_color\":[\"#ff0000\",\"#0000ff\"],\"background_color_style\":2,"
                + "\"points\":[{\"x\":0,\"y\":200},{\"x\":300,\"y\":280}]}],\"poster_watermark\":[]}";
        File template = posterTemplate("1poster.wf", json, 7, png.toByteArray());
        final ParcelData source = new ParcelData();
        source.artist = "templates/1poster.wf";
        // The MD5 is taken over the file as written, so it must come after posterTemplate returns;
        // artist names the same file by a templates/ path.
        source.album = CryptoUtil.computeMd5(template);
        final ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo("p1.png", Color.RED).getPath()));
        Intent intent = started(new Starter() {
            @Override
            public void start(Activity from) {
                CutpasteActivity.startWithPoster(from, paths, 2, source, true);
            }
        });
        final CutpasteActivity activity = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        final PosterFragment posterFragment = (PosterFragment) activity.findFragment(PosterFragment.class.getSimpleName());
        waitFor("poster", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // poster stays null until the template has been read, so this is polled rather
                // than checked once.
                return posterFragment.poster != null;
            }
        });
        Poster poster = posterFragment.poster;
        assertEquals("Hello", poster.getPoster_text().get(0).getText());
        assertEquals(1, poster.getPoster_shapes().size());
        // background, shape, image, text overlay
        assertEquals(4, posterFragment.posterContainer.getChildCount());
        // the poster is centred once, by its margins
        shadowOf(Looper.getMainLooper()).idle();
        View area = (View) posterFragment.posterContainer.getParent();
        // Equal side margins mean left = areaWidth − right, so left + right = areaWidth, with 1 px
        // allowed for rounding. For example, a 300 px poster in a 320 px area sits at left 10 and
        // right 310, which sum to 320.
        assertEquals(area.getWidth(), posterFragment.posterContainer.getLeft() + posterFragment.posterContainer.getRight(), 1);
        assertEquals(area.getHeight(), posterFragment.posterContainer.getTop() + posterFragment.posterContainer.getBottom(), 1);

        View overlay = posterFragment.posterContainer.getChildAt(3);
        // Template units become pixels through scale = container width / 300, since the template
        // is 300 wide.
        float scale = posterFragment.posterContainer.getWidth() / 300f;
        // the text's background runs left to right, as its own style says, not top to bottom as the text's
        Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));
        // The point (2, 275) in template units lies inside the text box near its left edge, where
        // a left-to-right red-to-blue gradient is still mostly red.
        int left = drawn.getPixel((int) (2 * scale), (int) (275 * scale));
        assertTrue(Color.red(left) > Color.blue(left));
        // A down event at (10, 240) in template units falls inside the text box (0,200)–(300,280);
        // it must open WatermarkDialogActivity for a result, carrying the text's max_length of 8.
        overlay.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10 * scale, 240 * scale, 0));
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WatermarkDialogActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(8, edit.getIntExtra("max_length", 0));

        WatermarkDialogActivity dialog = Robolectric.buildActivity(WatermarkDialogActivity.class, edit).setup().get();
        // The content's first child is a LinearLayout with the input at index 0 and the confirming
        // view at index 1.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        EditText input = (EditText) root.getChildAt(0);
        assertEquals("Hello", input.getText().toString());
        input.setText("Good morning!");
        root.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent result = shadowOf(dialog).getResultIntent();
        // "Good morning!" has 13 characters, and the limit of 8 cuts it to "Good mor".
        assertEquals("Good mor", result.getStringExtra("text"));

        // Passing the result back must change the text on the same Poster object read earlier, not
        // on a copy.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, result);
        assertEquals("Good mor", poster.getPoster_text().get(0).getText());
    }

    @Test
    public void stitchModeMovesASelectedPhotoDown() throws Exception {
        final ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo("s1.png", Color.RED).getPath(),
                photo("s2.png", Color.BLUE).getPath(), photo("s3.png", Color.GREEN).getPath()));
        Intent intent = started(new Starter() {
            @Override
            public void start(Activity from) {
                CutpasteActivity.startWithPoster(from, paths, 1, null, false);
            }
        });
        final CutpasteActivity activity = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        final PhotoPreviewFragment preview = (PhotoPreviewFragment) activity.findFragment(PhotoPreviewFragment.class.getSimpleName());
        waitFor("photos shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until every image view of the preview shows a drawable, which means all
                // three photos have loaded.
                for (android.widget.ImageView view : preview.imageViews) {
                    if (view.getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        assertEquals(3, preview.imageViews.size());
        View first = preview.imageViews.get(0);
        // After the first photo is selected and bc is clicked, assertSame checks that the very
        // same view object now sits at index 1, so the view was moved rather than rebuilt.
        first.performClick();
        preview.getView().findViewById(R.id.bc).performClick();
        assertSame(first, preview.imageViews.get(1));

        preview.getView().findViewById(R.id.hb).performClick();
        // Half a second of looper time passes after hb is clicked, and then toolContainer's
        // translationY must equal the ep dimension within half a pixel.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.ep), activity.toolContainer.getTranslationY(), 0.5f);
    }

    @Test
    public void posterPagesOpenFromTheirStarts() throws Exception {
        final String path = photo("save.png", Color.RED).getPath();
        Intent select = started(new Starter() {
            @Override
            public void start(Activity from) {
                // The select page receives 2 and the same photo path twice; it only has to stay
                // open.
                PosterSelectActivity.start(from, 2, new ArrayList<>(Arrays.asList(path, path)));
            }
        });
        PosterSelectActivity selectActivity = Robolectric.buildActivity(PosterSelectActivity.class, select).setup().get();
        assertFalse(selectActivity.isFinishing());

        // This intent is built directly rather than through a starter, with ppId "1" and type 0;
        // clicking h4 must finish the page.
        Intent preview = new Intent(app(), PosterDialogActivity.class).putExtra("ppId", "1").putExtra("type", 0);
        PosterDialogActivity dialogActivity = Robolectric.buildActivity(PosterDialogActivity.class, preview).setup().get();
        dialogActivity.findViewById(R.id.h4).performClick();
        assertTrue(dialogActivity.isFinishing());

        Intent save = new Intent(app(), SaveActivity.class).putExtra("photo_path", path);
        SaveActivity saveActivity = Robolectric.buildActivity(SaveActivity.class, save).setup().get();
        // On SaveActivity, clicking hk must start MainActivity, and clicking h6 must then finish
        // the page.
        saveActivity.findViewById(R.id.hk).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(saveActivity).getNextStartedActivity().getComponent().getClassName());
        saveActivity.findViewById(R.id.h6).performClick();
        assertTrue(saveActivity.isFinishing());
    }
}
