/*
 * Drives the collage screen (CutpasteActivity) through text stickers, frame drag and drop, and
 * import and template failures, using Robolectric with native graphics. collage starts one
 * single-photo layout, and commitText adds text through the toolbar and the panel's add button.
 * tap and handles turn sticker geometry into touch events: handles draws the view first so the
 * selection handles exist, then maps the sticker's corners into view coordinates. Assertions
 * follow StickerView's sticker list and the WorkSpace layer lists together, because selection and
 * commit reorder both of them.
 */
package com.belribex.magical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.artists.R;
import com.belribex.entity.ImgStickerLayer;
import com.belribex.entity.TextStickerLayer;
import com.belribex.magical.edit.StickerJobsTest;
import com.belribex.magical.edit.entity.UnfinishedSticker;
import com.belribex.magical.entity.WorkSpace;
import com.belribex.magical.entity.WrapBoolean;
import com.belribex.magical.pins.CutpasteActivity;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules of the sticker view, the collage frames and their helpers, and their failure paths.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerRulesTest {

    @After
    public void resetFlags() {
        // alignmentChanged is static, so a value set in one test would otherwise carry into the
        // tests that run after it.
        TextStickerHelper.alignmentChanged = false;
    }

    static CutpasteActivity collage() throws Exception {
        // One red photo is written through CollageJobsTest.photo, and its path becomes the only
        // entry in the collage.
        final ArrayList<String> paths = new ArrayList<>(Arrays.asList(CollageJobsTest.photo("r1.png", Color.RED).getPath()));
        // CollageJobsTest.started runs the starter and returns the intent it launched, which is
        // then used to build and set up the real activity.
        Intent intent = CollageJobsTest.started(new CollageJobsTest.Starter() {
            @Override
            public void start(Activity from) {
                CutpasteActivity.startWithLayout(from, paths, 0, "1_1", 1);
            }
        });
        return Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
    }

    static TextSticker addText(CutpasteActivity activity) {
        // After the "Text" label and the pn button are clicked, the looper is idled so the posted
        // work that creates and selects the sticker runs before the current sticker is read.
        CollageJobsTest.clickLabel(activity, "Text");
        activity.toolbarFragment.getView().findViewById(R.id.pn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (TextSticker) activity.stickerView.getCurrentSticker();
    }

    static void tap(StickerView view, float x, float y) {
        // DOWN and UP are sent at the same point 30 ms apart, which the view takes as a tap and
        // not as a drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void closeHandleAsksBeforeDroppingAnEditedText() throws Exception {
        CutpasteActivity activity = collage();
        TextSticker sticker = commitText(activity, "edited", 0);
        StickerView view = activity.stickerView;
        // one layer a text, registered when the panel commits it
        assertEquals(1, activity.workSpace.getTextStickerLayers().size());
        // a tap selects it again and shows its handles
        tap(view, sticker.getCenterPoint().x, sticker.getCenterPoint().y);
        float[] mapped = handles(view, sticker);

        // Setting the flag marks the text as edited, so the close handle must open a confirmation
        // dialog instead of removing the sticker at once.
        TextStickerHelper.alignmentChanged = true;
        // The first mapped corner pair is where this test expects the close handle to be.
        tap(view, mapped[0], mapped[1]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is open the sticker must still be there; only the ps button removes it
        // from both the view and the work's layer list.
        assertEquals(1, view.getStickerCount());
        dialog.findViewById(R.id.ps).performClick();
        assertEquals(0, view.getStickerCount());
        assertEquals(0, activity.workSpace.getTextStickerLayers().size());
    }

    /** Places the handles of the selected sticker (done when the view draws) and returns its corners. */
    static float[] handles(StickerView view, Sticker sticker) {
        // The view places its handles while it draws, so it is drawn once into an off-screen
        // bitmap the size of the view before the corners are read.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] corners = new float[16];
        float[] mapped = new float[16];
        sticker.getCornerPoints(corners);
        // The sticker's own corner points are mapped through its matrix, so the returned values
        // are view coordinates that touch events can use.
        sticker.mapPoints(mapped, corners);
        return mapped;
    }

    @Test
    public void cornerHandlesScaleAndTurnTheTextAboutItsCentre() throws Exception {
        CutpasteActivity activity = collage();
        TextSticker sticker = commitText(activity, "turn", 0);
        StickerView view = activity.stickerView;
        PointF c = sticker.getCenterPoint();
        tap(view, c.x, c.y);
        // The scale is read after the tap, so the drag's effect is measured from the sticker's
        // state once it is selected.
        float scale = sticker.getScale();

        // the bottom-right handle dragged twice as far from the centre doubles the size
        float[] p = handles(view, sticker);
        // The target is the point reflected through the handle: for a centre of (100,100) and a
        // handle at (150,120) it is (200,140), twice the distance on the same ray, so the scale
        // should double.
        StickerJobsTest.drag(view, p[6], p[7], 2 * p[6] - c.x, 2 * p[7] - c.y);
        assertEquals(2 * scale, sticker.getScale(), 0.01f);
        // the top-right handle carried a quarter turn about the centre turns the text with it
        c = sticker.getCenterPoint();
        p = handles(view, sticker);
        // The handle's offset from the centre (dx,dy) is turned into (-dy,dx), a quarter turn: an
        // offset of (50,-20) becomes (20,50), while the distance stays the same so the scale does
        // not change.
        StickerJobsTest.drag(view, p[2], p[3], c.x - (p[3] - c.y), c.y + (p[2] - c.x));
        float[] m = new float[9];
        sticker.matrix.getValues(m);
        // For a rotation of angle θ with scale s, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so
        // atan2 of the two gives θ without the scale.
        assertEquals(90, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5);
        assertEquals(c.x, sticker.getCenterPoint().x, 0.5f);
        assertEquals(c.y, sticker.getCenterPoint().y, 0.5f);
    }

    /** Adds a text, sets it and commits it with the panel's add button. */
    static TextSticker commitText(CutpasteActivity activity, String text, float dy) {
        TextSticker sticker = addText(activity);
        sticker.setText(text);
        // The vertical offset moves each text away from the shared centre so that later taps hit
        // the intended sticker; a dy of 0 leaves it where it was added.
        sticker.matrix.postTranslate(0, dy);
        // gl is the add button of the edit panel; pressing it registers the text as a layer in the
        // work.
        activity.findFragment(StickerEditFragment2.class.getName()).getView().findViewById(R.id.gl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return sticker;
    }

    @Test
    public void selectingAStickerMovesItToTheTopSoExportsKeepTheirOrder() throws Exception {
        CutpasteActivity activity = collage();
        StickerView view = activity.stickerView;
        TextSticker first = commitText(activity, "first", 0);
        TextSticker second = commitText(activity, "second", 150);
        TextSticker third = commitText(activity, "third", -150);
        assertEquals(Arrays.asList(first, second, third), view.getStickers());
        // The layer list is copied before the tap because the later commit reorders the live list
        // in place.
        List<TextStickerLayer> layers = new ArrayList<>(activity.workSpace.getTextStickerLayers());

        // a tap on the first one moves it to the top, as the layer lists do; the others keep their order
        tap(view, first.getCenterPoint().x, first.getCenterPoint().y);
        assertSame(first, view.getCurrentSticker());
        // Only the tapped sticker moves, to the end of the list, which is drawn last; the other
        // two keep the order they had.
        assertEquals(Arrays.asList(second, third, first), view.getStickers());
        // confirming it in the panel that the tap opened moves its layer the same way
        activity.findFragment(StickerEditFragment2.class.getName()).getView().findViewById(R.id.gl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(layers.get(1), layers.get(2), layers.get(0)), activity.workSpace.getTextStickerLayers());

        File dir = new File(activity.getCacheDir(), "export");
        // The export follows the order of the layer list, so the saved texts come out as second,
        // third, first.
        List<UnfinishedSticker> saved = TextStickerHelper.getInstance().exportStickers(activity, dir.getPath(),
                activity.workSpace.getTextStickerLayers(), false);
        assertEquals("second", saved.get(0).getText());
        assertEquals("third", saved.get(1).getText());
        assertEquals("first", saved.get(2).getText());
    }

    @Test
    public void droppingAPhotoOnTheOtherFrameSwapsThemInTheWork() throws Exception {
        String first = CollageJobsTest.photo("w1.png", Color.RED).getPath();
        String second = CollageJobsTest.photo("w2.png", Color.BLUE).getPath();
        // The work is reopened from a workspace folder holding the two photos, one in each frame,
        // and the frames' tags hold their photo paths.
        CutpasteActivity activity = CollageJobsTest.reopenedWork(new File(StorageDirs.getWorkspaceDir(activityContext()), "200"), first, second);
        BitmapFillView left = (BitmapFillView) activity.canvasFragment.imageViews.get(0);
        View right = activity.canvasFragment.imageViews.get(1);
        int[] from = new int[2];
        int[] to = new int[2];
        left.getLocationOnScreen(from);
        right.getLocationOnScreen(to);
        float x = 10;
        float y = 10;
        // dx is the gap between the two frames' left edges plus 20, so the drop lands 30 px inside
        // the right frame once the 10 px start is added.
        float dx = to[0] - from[0] + 20;
        long t = SystemClock.uptimeMillis();
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        // the drop position on screen is what the view hit-tests the frames with
        MotionEvent up = MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from[0] + x + dx, from[1] + y, 0);
        up.setLocation(x + dx, y);
        left.dispatchTouchEvent(up);

        assertEquals(second, left.getTag());
        assertEquals(first, right.getTag());
        // The swap must reach the saved pin list as well as the views, with the two paths in
        // reversed order.
        assertEquals(Arrays.asList(second, first), activity.workSpace.getPinsData().getPinsImgList());
    }

    static android.content.Context activityContext() {
        // The application context is enough for StorageDirs, and it is used here because no
        // activity exists before reopenedWork.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void aMissingImageStickerFileIsReportedOnImport() throws Exception {
        WorkSpace workSpace = new WorkSpace();
        ImgStickerLayer layer = new ImgStickerLayer();
        // The sticker layer points at a file that does not exist, which is the case under test.
        layer.setImgPath(new File("/nonexistent/sticker.png").getPath());
        workSpace.setImgStickerLayers(new ArrayList<>(Arrays.asList(layer)));
        workSpace.setImgObjectLayers(new ArrayList<>(Arrays.asList(new UnfinishedSticker())));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EffectRenderer renderer = EffectRenderer.getInstance();
        // EffectRenderer is a singleton, so the test gives it its own StickerView and sets the
        // field back to null at the end so later tests do not see it.
        renderer.stickerView = new StickerView(activity, null);
        WrapBoolean missing = new WrapBoolean();

        List<Sticker> imported = renderer.importStickers(activity, workSpace, false, missing);
        // A missing file is reported through the WrapBoolean; the import itself returns nothing
        // and adds nothing to the view.
        assertTrue(missing.isValue());
        assertTrue(imported.isEmpty());
        assertEquals(0, renderer.stickerView.getStickerCount());
        renderer.stickerView = null;
    }

    @Test
    public void aPosterTemplateThatNoLongerMatchesItsHashIsNotOpened() throws Exception {
        // The template is written with its content, and the hash given below in source.album is
        // one that does not match that content.
        CollageJobsTest.posterTemplate("1changed.wf", "{\"canvas_width\":100,\"canvas_height\":100}", 1, new byte[1]);
        final ParcelData source = new ParcelData();
        source.artist = "templates/1changed.wf";
        source.album = "not-its-md5";
        final ArrayList<String> paths = new ArrayList<>(Arrays.asList(CollageJobsTest.photo("h1.png", Color.RED).getPath()));
        Intent intent = CollageJobsTest.started(new CollageJobsTest.Starter() {
            @Override
            public void start(Activity from) {
                CutpasteActivity.startWithPoster(from, paths, 2, source, true);
            }
        });
        CutpasteActivity activity = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        // The looper is idled so the poster fragment's loading, including the hash check, runs
        // before its fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        PosterFragment poster = (PosterFragment) activity.findFragment(PosterFragment.class.getSimpleName());
        // After the hash mismatch neither the local path nor the poster is set, and the container
        // is left with a single child.
        assertNull(poster.localPath);
        assertNull(poster.poster);
        assertEquals(1, poster.posterContainer.getChildCount());
    }
}
