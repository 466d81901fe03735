package com.belribex.magical.edit;

import static com.belribex.magical.ShellTestSupport.waitFor;
import static com.belribex.magical.edit.EditorJobsTest.open;
import static com.belribex.magical.edit.EditorJobsTest.photo;
import static com.belribex.magical.edit.EditorJobsTest.runHdService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.belribex.artists.R;
import com.belribex.entity.BeautyData;
import com.belribex.magical.BitmapUtils;
import com.belribex.magical.BodyShapeBitmaps;
import com.belribex.magical.StorageDirs;
import com.belribex.magical.edit.widget.AdjustRingView;
import com.belribex.magical.edit.widget.DrawPathView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Rules and error paths of the editor: what exit deletes, a photo that does not decode, the
 * hidden shaders, mask strokes with undo/redo, an HD request without a canvas, and the mask and
 * ring views, photo crops and body shaping that the editor's tools rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {

    /**
     * The filter thumbnails' GL thread dies at once (Robolectric has no EGL natives), often before
     * the editor's next post to it; as on Android, such posts are queued and never run instead of
     * failing the poster.
     */
    @Before
    public void acceptPostsToDeadGlThreads() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
    }

    @After
    public void restoreLooperChecks() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
    }

    @Test
    public void exitDeletesTheUnsavedWorkButNotSavedWorks() throws Exception {
        File saved = new File(StorageDirs.getWorkspaceDir(RuntimeEnvironment.getApplication()), "1000");
        assertTrue(saved.mkdirs());
        assertTrue(new File(saved, "workSpace.bin").createNewFile());
        final ImageEditActivity activity = open(photo(120, 80), 2);
        File unsaved = new File(activity.imagePath);
        assertTrue(unsaved.exists());

        activity.onBackPressed();
        waitFor("the exit", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertFalse(unsaved.exists());
        assertTrue(new File(saved, "workSpace.bin").exists());
    }

    @Test
    public void photoThatDoesNotDecodeClosesTheEditorWithAMessage() throws Exception {
        File notAPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        try (FileOutputStream out = new FileOutputStream(notAPhoto)) {
            out.write("not a picture".getBytes());
        }
        ImageEditActivity activity = open(notAPhoto, 2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.es), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * The first GL step loads the hidden shaders; their decoder refuses, so the pass stops there.
     */
    @Test
    public void hiddenShadersStopTheGlSetup() throws Exception {
        ImageEditActivity activity = open(photo(120, 80), 2);
        try {
            activity.renderer.renderer.onSurfaceCreated(null, null);
            fail("the shaders decoded");
        } catch (NullPointerException expected) {
        }
        assertFalse(activity.surfaceReady);
    }

    @Test
    public void maskStrokesAreCommittedAtTheZoomAndUndoRedoRedraws() {
        DrawPathView view = new DrawPathView(RuntimeEnvironment.getApplication());
        view.pictureWidth = 100;
        view.pictureHeight = 100;
        view.initMask();
        assertEquals(Color.BLACK, view.maskBitmap.getPixel(50, 50));
        view.startDraw(20, 20);
        view.setDrawing(60, 20);
        // The picture is shown zoomed 2x and moved by (10, 10): the stroke lands at y = 5.
        view.applyTransAndScalePath(0.5f, 0.5f, -10, -10);
        assertEquals(1, view.pathHistory.size());
        assertTrue(Color.alpha(view.cacheBitmap.getPixel(15, 5)) > 0);
        assertEquals(0, Color.alpha(view.cacheBitmap.getPixel(15, 40)));

        assertTrue(view.undo());
        view.redrawHistory();
        assertEquals(0, Color.alpha(view.cacheBitmap.getPixel(15, 5)));
        assertTrue(view.redo());
        view.redrawHistory();
        assertTrue(Color.alpha(view.cacheBitmap.getPixel(15, 5)) > 0);
    }

    /** A mask with nothing drawn on it yet can be drawn again, as every redraw of the view does. */
    @Test
    public void emptyMaskViewDrawsTwice() {
        DrawPathView view = new DrawPathView(RuntimeEnvironment.getApplication());
        view.pictureWidth = 100;
        view.pictureHeight = 100;
        view.initMask();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        view.draw(canvas);
    }

    /** The breast-enlarge rings draw without an icon: as their layout declares them and made in code. */
    @Test
    public void ringViewsWithoutAnIconDraw() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.bb, null);
        layout.findViewById(R.id.ak).draw(canvas);
        new AdjustRingView(RuntimeEnvironment.getApplication()).draw(canvas);
    }

    /** Cropping a decoded photo to its whole size, as the camera does when the frame fits the ratio, leaves a usable bitmap. */
    @Test
    public void wholePhotoCropStaysUsable() throws Exception {
        Bitmap decoded = BitmapFactory.decodeFile(photo(60, 40).getPath());
        Bitmap cropped = BitmapUtils.cropBitmap(decoded, 0, 0, 60, 40);
        assertFalse(cropped.isRecycled());
        assertTrue(cropped.compress(Bitmap.CompressFormat.JPEG, 90, new ByteArrayOutputStream()));
    }

    /** Undoing a slim and heighten back to the crop size fills the whole width, with no empty strip on the right. */
    @Test
    public void bodyShapeUndoneToTheCropSizeFillsItsWidth() {
        BeautyData data = new BeautyData();
        data.setSlimIntensity(1);
        data.setTallIntensity(1);
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Bitmap shaped = BodyShapeBitmaps.applyBodyShape(data, photo);
        assertEquals(85, shaped.getWidth());
        assertEquals(115, shaped.getHeight());

        Bitmap undone = BodyShapeBitmaps.applyBodyShapeScaled(data, shaped, 100, 100);
        assertEquals(255, Color.alpha(undone.getPixel(98, 50)));
    }

    @Test
    public void hdRequestWithoutACanvasAnswersAnEmptyPath() throws Exception {
        assertEquals("", runHdService(null));
    }
}
