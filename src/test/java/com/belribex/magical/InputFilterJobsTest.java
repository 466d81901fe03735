/*
 * Drives the app's photo input, camera and filter jobs through MainActivity and its fragments,
 * then checks the editor intents, files and saved preferences they produce. Photos come from
 * MediaStoreStandIn registered under the MediaStore authority, cameras from ShadowCamera, built-in
 * filters from the .wf assets, and store and subscribed categories from the server in
 * ShellTestSupport. DirectChildrenAssetManager is installed so that asset listings return direct
 * children only. Most jobs finish asynchronously, so tests poll a condition with waitFor or
 * advance the main looper with idle before asserting; the helpers at the end open the camera
 * screen, start its preview or open the filter store in the order the UI needs.
 */
package com.belribex.magical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.belribex.artists.R;
import com.belribex.entity.FilterData;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.edit.fragment.filter.entity.FilterFavor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The photo input, camera and filter jobs run from their starts on input made here: photos in
 * a MediaStore provider, Robolectric's shadow camera, the built-in filter assets and the stub
 * server's filter categories.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DirectChildrenAssetManager.class)
public class InputFilterJobsTest extends ShellTestSupport {

    @Before
    public void grant() {
        // Runs before each test, so the gallery query, the capture file writes and the camera open
        // all find these permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void j12_pickPhotoFromGalleryOpensEditor() throws Exception {
        // Three photos in two buckets, newest first, as MediaStore.Images lists them.
        MediaStoreStandIn.ROWS.add(new Object[]{3, photo("c.jpg").getPath(), "b2", "Trips"});
        MediaStoreStandIn.ROWS.add(new Object[]{2, photo("b.jpg").getPath(), "b1", "Camera"});
        MediaStoreStandIn.ROWS.add(new Object[]{1, photo("a.jpg").getPath(), "b1", "Camera"});
        // Registers MediaStoreStandIn for the MediaStore authority, so the picker's MediaStore
        // queries read the ROWS added above; each row gives a number, the photo's path, a bucket
        // id and a bucket name.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Button k9 opens PhotoPickerFragment, which lists photos asynchronously; the wait ends
        // once all three rows are in its adapter.
        activity.findViewById(R.id.k9).performClick();
        final PhotoPickerFragment picker = (PhotoPickerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PhotoPickerFragment.class.getName());
        waitFor("photos listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.photoAdapter.getItemCount() == 3;
            }
        });
        RecyclerView grid = (RecyclerView) picker.getView().findViewById(R.id.ml);
        // Lets the grid lay out, so the view holder at position 0 exists before it is clicked.
        idle();
        // Position 0 is c.jpg, the newest row, whose path must reach ImageEditActivity under
        // image_filepath_key.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo("c.jpg").getPath(), next.getStringExtra("image_filepath_key"));
    }

    @Test
    public void j13_cameraShutterKeySavesJpegAndOpensEditor() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startCamera adds a rear lens as id 0 and a front lens as id 1, so cameraId 1 shows that
        // the preview opened on the front lens.
        final CaptureFragment capture = startCamera(activity).cameraFragment;
        assertEquals(1, capture.cameraPreview.cameraId);
        assertTrue(shadowOf(capture.cameraPreview.cameraDevice).isPreviewing());

        // the shutter ignores presses within 2 s of the last one (the first counts from boot)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Volume down acts as the shutter; the press only arms a capture by setting
        // captureCallback, and the picture comes from the next preview frame.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitFor("capture armed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return capture.cameraPreview.captureCallback != null;
            }
        });
        Camera.Size size = capture.cameraPreview.cameraDevice.getParameters().getPreviewSize();
        // Sized width × height × 3 / 2, the YUV 4:2:0 layout of preview frames, e.g. 460800 bytes
        // for 640×480; filling every byte with 128 gives a uniform grey image.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        shadowOf(capture.cameraPreview.cameraDevice).invokePreviewCallback(frame);
        waitFor("editor started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        // The capture job must leave exactly one non-empty file under the private capture
        // directory and hand its path, with action_type 3, to the editor.
        File[] shots = new File(AppFilesDir.getPrivateDir(activity), "capture").listFiles();
        assertEquals(1, shots.length);
        assertEquals(shots[0].getPath(), next.getStringExtra("image_filepath_key"));
        assertEquals(3, next.getIntExtra("action_type", 0));
        assertTrue(shots[0].length() > 0);
    }

    @Test
    public void cameraSwitchOpensTheOtherLensAndFlashTurnsTorchOnRearOnly() throws Exception {
        CameraScreenFragment screen = startCamera(Robolectric.buildActivity(MainActivity.class).setup().get());
        final CaptureFragment capture = screen.cameraFragment;
        final Camera front = capture.cameraPreview.cameraDevice;
        // With both lenses present, the camera opens on the front lens first.
        assertTrue(capture.frontLens);

        // Button cj switches lenses; the wait needs the rear id, a restarted preview and frontLens
        // cleared together.
        screen.getView().findViewById(R.id.cj).performClick();
        waitFor("rear camera started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return capture.cameraPreview.cameraId == 0 && capture.started && !capture.frontLens;
            }
        });
        // The front Camera must be released once the rear one is in use.
        assertTrue(shadowOf(front).isReleased());
        Camera rear = capture.cameraPreview.cameraDevice;
        Camera.Parameters parameters = rear.getParameters();
        // Declares torch among the supported flash modes and writes the parameters back to the
        // rear Camera before k_ is clicked; the assertion expects that click to select torch.
        shadowOf(parameters).setSupportedFlashModes("off", "on", "auto", "torch");
        rear.setParameters(parameters);
        screen.getView().findViewById(R.id.k_).performClick();
        assertEquals("torch", rear.getParameters().getFlashMode());
    }

    @Test
    public void j14_filterStripListsBuiltInFilters() throws Exception {
        final CameraScreenFragment screen = openCamera(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor("filters listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // filterNames keeps only FilterBean items; the four names are those of the
                // built-in .wf assets, such as Warm from basic_warm.wf and Mono from film_mono.wf.
                return screen.filterFragment != null && filterNames(screen.filterFragment.filterAdapter.items)
                        .containsAll(Arrays.asList("Warm", "Cool", "Mono", "Fade"));
            }
        });
    }

    @Test
    public void j15_filterStoreListsServerCategoriesAndInstallsOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openStore reaches the store through the camera screen's filter-change callback; the
        // server's store1 category appears once the listing request completes.
        final FilterStoreFragment store = openStore(activity);
        waitFor("store listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findCategory(store.adapter.items, "store1") != null;
            }
        });
        // Opening the store also requests the banner endpoint.
        assertTrue(endpoints().contains("filter/getBanner.php"));

        // downloadCategory fetches and stores the category; installation counts as done once
        // loadCategories lists store1 and store1_warm.wf sits in that category's directory.
        store.downloadCategory(findCategory(store.adapter.items, "store1"));
        waitFor("category installed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findCategory(FilterCategoryStorage.loadCategories(), "store1") != null;
            }
        });
        assertTrue(new File(FilterCategoryStorage.getCategoryDir(findCategory(FilterCategoryStorage.loadCategories(),
                "store1")), "store1_warm.wf").isFile());
    }

    @Test
    public void j16_manageFiltersReordersFavouritesAndHidesCategory() throws Exception {
        // Two favourites are saved before MainActivity is built, in basic_warm then film_mono
        // order, so the picker starts with them.
        FilterPrefs.saveFavors(Arrays.asList(new FilterFavor("basic", "basic_warm"), new FilterFavor("film", "film_mono")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FilterStoreFragment store = openStore(activity);
        // Button ko opens FilterPickerFragment as a child of the store; idle lets it attach and
        // bind its list.
        store.getView().findViewById(R.id.ko).performClick();
        idle();
        final FilterPickerFragment picker = (FilterPickerFragment) store.getChildFragmentManager()
                .findFragmentByTag(FilterPickerFragment.class.getSimpleName());
        final RecyclerView list = (RecyclerView) picker.getView().findViewById(R.id.mk);
        final FilterListAdapter adapter = (FilterListAdapter) list.getAdapter();
        // Waits for more than four rows with row 4 laid out, since the steps below use the holders
        // at positions 2, 3 and 4.
        waitFor("filters listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() > 4 && list.findViewHolderForAdapterPosition(4) != null;
            }
        });
        // Moves the row at position 2 onto position 3 through the adapter's drag callback; the
        // assertions expect this to swap the two saved favourites.
        adapter.new FilterDragCallback().onMove(list, list.findViewHolderForAdapterPosition(2),
                list.findViewHolderForAdapterPosition(3));
        idle();
        // qk in row 4 hides a category, and mt is clicked before FilterPrefs is read back; the
        // hidden list must then hold exactly the category id of item 1.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.qk).performClick();
        picker.getView().findViewById(R.id.mt).performClick();

        List<FilterFavor> favors = FilterPrefs.loadFavors();
        assertEquals("film_mono", favors.get(0).getFilterId());
        assertEquals("basic_warm", favors.get(1).getFilterId());
        assertEquals(Arrays.asList(adapter.items.get(1).categoryId), FilterPrefs.loadHiddenCategories());
    }

    @Test
    public void j17_proSyncDownloadsAndPublishesSubscribedCategories() throws Exception {
        // Runs the subscribed-category sync with no UI; it must call getSubscribeFilter.php,
        // publish pro1 through loadProCategories and store pro1_cool.wf in the pro1 folder of the
        // pro directory.
        FilterSyncManager.syncCategories();
        waitFor("pro categories published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findCategory(FilterCategoryLoader.loadProCategories(), "pro1") != null;
            }
        });
        assertTrue(endpoints().contains("filter/getSubscribeFilter.php"));
        File proDir = FilterCategoryStorage.getOrCreateDir(RuntimeEnvironment.getApplication(), FilterCategoryStorage.dirName_filter_pro);
        assertTrue(new File(proDir, "pro1/pro1_cool.wf").isFile());
    }

    @Test
    public void j18_loadFilterFromWfFile() throws Exception {
        FilterBean bean = new FilterBean();
        // Loads from an asset path: the bean receives filterId basic_warm, and the LUT image must
        // start with the PNG signature bytes 0x89 P N G.
        FilterData data = FilterDataLoader.loadFilter(RuntimeEnvironment.getApplication(), "filterCategories/basic/basic_warm.wf", bean);
        assertEquals("Warm", data.getName());
        assertEquals(1.0f, data.getLutIntensity(), 0f);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(data.getLutImage(), 4));
        assertEquals("basic_warm", bean.getFilterId());

        // The same loader on a plain file copy, then two lower-level chunk lookups on that copy,
        // each of which must return data.
        File copy = assetCopy("filterCategories/film/film_mono.wf");
        assertEquals("Mono", FilterDataLoader.loadFilter(RuntimeEnvironment.getApplication(), copy.getPath()).getName());
        assertNotNull(WfFileReader.findChunk(copy.getPath(), 2, 1).data);
        assertNotNull(WfFileParser.readChunk(RuntimeEnvironment.getApplication(), copy.getPath(), 1, 1).data);
    }

    @Test
    public void wfReadersRefuseAFileWithoutTheSignature() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.wf");
        byte[] bytes = readAsset("filterCategories/basic/basic_cool.wf");
        // Overwrites the first byte, so the file no longer starts with the WF signature.
        bytes[0] = 'X';
        write(file, bytes);
        try {
            WfFileReader2.findChunkInFile(file.getPath(), 1, 1);
            fail("a file without the WF signature was read");
        } catch (IOException expected) {
            assertEquals("Not a WF file.", expected.getMessage());
        }
        // loadFilter does not throw on such a file; it returns FilterData with no name.
        assertNull(FilterDataLoader.loadFilter(RuntimeEnvironment.getApplication(), file.getPath()).getName());
    }

    @Test
    public void encryptedChunksStayHidden() throws Exception {
        // the LUT chunk of a shipped filter, re-typed as encrypted (encoding 5, AES)
        byte[] bytes = readAsset("filterCategories/basic/basic_cool.wf");
        // Starts at byte 27, then skips 16 plus the little-endian int stored there, so a stored
        // 100 moves the offset to 143; the int at offset + 4 must be 201 before it is rewritten to
        // 205.
        int offset = 11 + 16;
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        offset += 16 + buffer.getInt(offset);
        assertEquals(201, buffer.getInt(offset + 4));
        buffer.putInt(offset + 4, 205);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "encrypted.wf");
        write(file, bytes);

        try {
            WfFileReader2.findChunkInFile(file.getPath(), 2, 1);
            fail("an encrypted chunk was decoded");
        } catch (IOException expected) {
            // refused
        }
        // The (1, 1) chunk still reads while the (2, 1) lookup above throws; loadFilter then
        // returns a filter with no LUT image instead of failing.
        assertNotNull(WfFileReader2.findChunkInFile(file.getPath(), 1, 1).data);
        FilterData data = FilterDataLoader.loadFilter(RuntimeEnvironment.getApplication(), file.getPath());
        assertNull(data.getLutImage());
    }

    @Test
    public void installRefusesAFilterWhoseMd5DoesNotMatch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FilterStoreFragment store = openStore(activity);
        waitFor("store listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findCategory(store.adapter.items, "store1") != null;
            }
        });
        FilterCategory category = findCategory(store.adapter.items, "store1");
        // Round-trips the store category through Gson JSON, replacing every occurrence of the
        // first filter's md5 with a different value, so the downloaded file can no longer match
        // it.
        String json = new com.google.gson.Gson().toJson(category).replace(category.getFilterList().get(0).getMd5(),
                "00000000000000000000000000000000");
        FilterCategory tampered = new com.google.gson.Gson().fromJson(json, FilterCategory.class);

        // installCategory must return false and keep store1 out of the stored categories.
        assertFalse(FilterCategoryLoader.installCategory(tampered, true));
        assertNull(findCategory(FilterCategoryStorage.loadCategories(), "store1"));
    }

    @Test
    public void storedCategoryEqualsServerCategoryDespiteLocalPaths() throws Exception {
        // Both copies are parsed from the same asset JSON; differing only in filterPath and
        // labelColor, they must still compare equal.
        String json = new String(readAsset("filterCategories/film/filterCategory.json"), "UTF-8");
        FilterCategory server = new com.google.gson.Gson().fromJson(json, FilterCategory.class);
        FilterCategory stored = new com.google.gson.Gson().fromJson(json, FilterCategory.class);
        stored.getFilterList().get(0).setFilterPath("/data/filterCategories/film/film_mono.wf");
        stored.getFilterList().get(0).setLabelColor("#6080C0");
        assertTrue(stored.equals(server));
        // Replaces filter 1 with one parsed from JSON in which film_fade.wf was renamed, which
        // must make the categories unequal.
        stored.getFilterList().set(1, new com.google.gson.Gson().fromJson(json.replace("film_fade.wf", "other.wf"),
                FilterCategory.class).getFilterList().get(1));
        assertFalse(stored.equals(server));
    }

    private static CameraScreenFragment openCamera(MainActivity activity) {
        // Button k6 opens CameraScreenFragment, which is then found by its class-name tag.
        activity.findViewById(R.id.k6).performClick();
        return (CameraScreenFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CameraScreenFragment.class.getName());
    }

    /**
     * A rear and a front lens; returns the camera screen once its preview runs.
     */
    private static CameraScreenFragment startCamera(MainActivity activity) throws Exception {
        // Registers both lenses with ShadowCamera before the screen opens, each reporting
        // orientation 90.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        final CameraScreenFragment screen = openCamera(activity);
        // Returns only after the capture fragment reports started, so callers can use its preview
        // and Camera at once.
        waitFor("camera started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.cameraFragment != null && screen.cameraFragment.started;
            }
        });
        return screen;
    }

    private static FilterStoreFragment openStore(MainActivity activity) throws Exception {
        CameraScreenFragment screen = openCamera(activity);
        idle();
        // The filter-change callback opens FilterStoreFragment under its class name plus _camera;
        // idle after each step lets the fragment transactions run.
        screen.filterChangeListener.onFilterChange();
        idle();
        return (FilterStoreFragment) activity.getSupportFragmentManager().findFragmentByTag(FilterStoreFragment.class.getName() + "_camera");
    }

    /**
     * One entry per request the server recorded, taken from each record's path value in recording
     * order.
     */
    private List<String> endpoints() {
        List<String> paths = new ArrayList<>();
        for (java.util.Map<String, String> record : server.getRecords()) {
            paths.add(record.get("path"));
        }
        return paths;
    }

    private static List<String> filterNames(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof FilterBean) {
                names.add(((FilterBean) item).getName());
            }
        }
        return names;
    }

    /**
     * Returns the first FilterCategory with the given id, or null; items of other types in mixed
     * adapter lists are skipped.
     */
    private static FilterCategory findCategory(List<?> items, String id) {
        for (Object item : items) {
            if (item instanceof FilterCategory && id.equals(((FilterCategory) item).getCategoryId())) {
                return (FilterCategory) item;
            }
        }
        return null;
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Writes a 40×30 solid-colour JPEG to the external cache dir on first use and returns the
     * existing file after that, so repeated calls give the same path.
     */
    private static File photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff336699);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return file;
    }

    /**
     * Reads the whole asset in 8192-byte blocks until read returns -1.
     */
    private static byte[] readAsset(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Copies the asset to the cache dir under its file name alone, replacing any earlier copy of
     * that name.
     */
    private static File assetCopy(String path) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), new File(path).getName());
        write(file, readAsset(path));
        return file;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * Advances the main looper by 300 ms and runs the tasks posted or falling due in that time,
     * such as fragment transactions and list layout.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
