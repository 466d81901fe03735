/*
 * Lets the user pick images from device albums, keeping the picks in an ordered map from each
 * photo to a bitmap decoded against the screen width. onViewCreated wires the photo grid, the
 * album list and a horizontal strip whose role depends on pickMode. In mode 0 the strip shows
 * collage layouts, recomputed on a background task whenever the picks change. In modes 2 and 3 it
 * lists the picked photos so they can be removed. Grid checks pass through onPhotoSelected,
 * applySelection and updateSelection, which keep the map, the adapters and the hint, clear and
 * done views in step, while setSourceInfo, fed by an EventBus event, sets the cap used in mode 2.
 */
package com.belribex.magical;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.artists.R;
import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;
import com.belribex.magical.pins.CutpasteActivity;
import com.belribex.magical.pins.hd.HdCanvasJson;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Implements OnClickListener for the four views registered in onViewCreated: the back view, the
 * album title that toggles the album list, the clear view and the done button.
 */
public class ImagePickerFragment extends BaseFragment5 implements View.OnClickListener {

    private static final String TAG = ImagePickerFragment.class.getSimpleName();
    private View rootView;

    /**
     * Callback for single-path picking: when pathListener is set, applySelection forwards each
     * checked path here instead of adding it to the selection.
     */
    public interface OnPathSelectedListener {

        void onPathSelected(String path);
    }

    /**
     * Null by default; any non-null value puts the fragment into forwarding mode, in which the
     * grid check is undone right away and nothing enters selectedPhotos.
     */
    public OnPathSelectedListener pathListener;

    /**
     * 选图模式：0-选图后计算排版；2、3-选中的图片显示在横向列表中
     */
    public int pickMode = 0;

    FrameLayout rootContainer;
    ViewStub permissionStub;

    RecyclerView photoRecycler;
    PhotoSelectAdapter photoAdapter;
    PhotoAdapter selectedAdapter;
    TextView hintText;
    Button doneButton;

    public ImageView previewImage;
    RecyclerView selectedRecycler;
    HdCanvasAdapter layoutAdapter;

    public RecyclerView directoryRecycler;
    DirectoryAdapter directoryAdapter;

    TextView titleText;
    ImageView arrowImage;

    TextView clearButton;

    /**
     * Cached so later add clicks toggle the same fragment instead of looking it up by tag again.
     */
    CameraScreenFragment pickerPanel;
    /**
     * Replaced by each LayoutLoadTask run on its worker thread and read in onPostExecute on the
     * main thread.
     */
    private List<HdCanvasJson> layoutList;

    /**
     * Filled in onViewCreated; screenWidth is the target size passed when decoding each picked
     * image.
     */
    private int screenWidth, screenHeight;

    /**
     * Cap for mode 2, parsed by setSourceInfo from a single character of the source path, so a
     * successful parse gives 0 to 9; it is 0 until then.
     */
    int maxCount;
    private ParcelData sourceInfo;
    /**
     * Set by setSourceInfo to a poster file path that exists and matches the expected digest,
     * otherwise null.
     */
    private String cachedPath;
    private int cachedIndex = -1;
    private boolean hasPendingSelection = false;

    /**
     * Insertion-ordered, so getSelectedPaths and getSelectedBitmaps return items in pick order;
     * created lazily by updateSelection, so it is null until the first pick.
     */
    public LinkedHashMap<Photo, Bitmap> selectedPhotos;

    /**
     * Attaches an empty argument bundle; pickMode and pathListener are public fields that the
     * caller sets on the returned instance before it is shown.
     */
    public static ImagePickerFragment newInstance() {
        ImagePickerFragment panel = new ImagePickerFragment();
        panel.setArguments(new Bundle());
        return panel;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cf, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for onResume, which looks up a view that exists only after the permission stub has
        // been inflated.
        this.rootView = view;
        rootContainer = (FrameLayout) view.findViewById(R.id.dw);
        photoRecycler = (RecyclerView) view.findViewById(R.id.mm);
        hintText = (TextView) view.findViewById(R.id.fm);
        doneButton = (Button) view.findViewById(R.id.bk);
        previewImage = (ImageView) view.findViewById(R.id.i1);
        selectedRecycler = (RecyclerView) view.findViewById(R.id.mn);
        directoryRecycler = (RecyclerView) view.findViewById(R.id.ao);
        titleText = (TextView) view.findViewById(R.id.ap);
        arrowImage = (ImageView) view.findViewById(R.id.lb);
        clearButton = (TextView) view.findViewById(R.id.pj);

        // A ViewStub inflates its layout the first time it is made visible, which onResume does
        // when read permission is missing.
        permissionStub = (ViewStub) view.findViewById(R.id.jc);

        clearButton.setOnClickListener(this);
        view.findViewById(R.id.h4).setOnClickListener(this);
        view.findViewById(R.id.aq).setOnClickListener(this);
        view.findViewById(R.id.bk).setOnClickListener(this);

        Context context = getActivity();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The deprecated Display getters are tried first; if they throw, the resource
        // DisplayMetrics supply the size instead.
        try {
            @SuppressWarnings("deprecation")
            int sw = wm.getDefaultDisplay().getWidth();
            @SuppressWarnings("deprecation")
            int sh = wm.getDefaultDisplay().getHeight();
            screenWidth = sw;
            screenHeight = sh;
        } catch (Exception e) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        photoAdapter = new PhotoSelectAdapter(getActivity());
        directoryAdapter = new DirectoryAdapter(getActivity());
        photoRecycler.setAdapter(photoAdapter);

        // The column count comes from a resource, and the same count is given to whichever spacing
        // decoration the boolean resource selects below.
        int columns = getResources().getInteger(R.integer.z);
        photoRecycler.setLayoutManager(new GridLayoutManager(getActivity(), columns));

        int spacing = getResources().getDimensionPixelSize(R.dimen.et);
        if (getResources().getBoolean(R.bool.e)) {
            photoRecycler.addItemDecoration(new GridSpacingDecoration(columns, spacing));
        } else {
            photoRecycler.addItemDecoration(new SpaceItemDecoration(spacing, columns));
        }

        directoryRecycler.setAdapter(directoryAdapter);
        directoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The two spacing amounts are 5.5 dp and 7 dp, passed through DensityUtils.dpToPx before
        // going to the decoration.
        int space = DensityUtils.dpToPx(getActivity(), 5.5f);
        int topSpace = DensityUtils.dpToPx(getActivity(), 7.0f);
        directoryRecycler.addItemDecoration(new GridSpacingItemDecoration(0, space, 0, space, topSpace, topSpace));

        // In mode 0 the strip shows layout previews from HdCanvasAdapter, and only layoutAdapter
        // is created, so the code below null-checks whichever adapter it uses.
        if (pickMode == 0) {
            int oneSpace = getResources().getDimensionPixelSize(R.dimen.ey);
            layoutAdapter = new HdCanvasAdapter(getActivity(), oneSpace, true);
            selectedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            selectedRecycler.setAdapter(layoutAdapter);
            int layoutDecoration = getResources().getDimensionPixelSize(R.dimen.ex);
            selectedRecycler.addItemDecoration(new GridSpacingItemDecoration(layoutDecoration, 0, layoutDecoration, 0));
            layoutAdapter.showSelection = false;
        } else if (pickMode == 3 || pickMode == 2) {
            selectedAdapter = new PhotoAdapter(getActivity());
            selectedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            selectedRecycler.setAdapter(selectedAdapter);
            selectedAdapter.listener = new PhotoAdapter.OnPhotoRemoveListener() {
                @Override
                public final void onRemove(Photo photo) {
                    // Removal runs the same map update as an uncheck in the grid, and then the
                    // grid is told to uncheck; only photos with a non-negative id are passed to
                    // the grid.
                    updateSelection(photo, true);
                    if (photo.getId() >= 0) {
                        photoAdapter.deselectPhoto(photo);
                    }

                    // Once the strip is empty the views return to their initial state: the hint is
                    // shown, and the strip, done and clear views are hidden.
                    if (pickMode == 3 || pickMode == 2) {
                        if (selectedAdapter.getItemCount() == 0) {
                            hintText.setVisibility(View.VISIBLE);
                            selectedRecycler.setVisibility(View.INVISIBLE);
                            doneButton.setVisibility(View.INVISIBLE);
                            clearButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            };
        }

        // Grid events arrive here: the limit toast, clicks on the add tile, and check changes.
        photoAdapter.listener = new PhotoSelectAdapter.PhotoSelectListener() {
            @Override
            public final void onLimitReached() {
                showMaxToast();
            }

            @Override
            public final void onAddClicked() {
                // isLimitReached also shows the cap toast, so a full selection blocks the panel
                // and tells the user why in the same step.
                if (!isLimitReached()) {
                    // The panel is first looked up by tag in the activity's fragment manager, so
                    // an existing one is reused; a new one is added only if none is found.
                    if (pickerPanel == null) {
                        String tag = CameraScreenFragment.class.getName();
                        pickerPanel = (CameraScreenFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
                        if (pickerPanel == null) {
                            pickerPanel = new CameraScreenFragment();
                            CameraScreenFragment panel = pickerPanel;
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.x, R.anim.y)
                                    .add(R.id.f_, panel, tag)
                                    .commit();
                            // executePendingTransactions applies the add at once; it throws
                            // IllegalStateException if the manager is already running
                            // transactions, and that case is ignored because the committed
                            // transaction stays queued.
                            try {
                                fragmentManager.executePendingTransactions();
                            } catch (IllegalStateException e) {

                            }
                        }
                    } else {
                        Fragment fragment = pickerPanel;
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // On later clicks the same panel is toggled: shown with one animation pair
                        // if hidden, hidden with another if visible, and left alone if it is not
                        // attached.
                        if (fragment.isAdded()) {
                            if (fragment.isHidden()) {
                                fragmentManager
                                        .beginTransaction()
                                        .setCustomAnimations(R.anim.push_in_from_bottom, R.anim.push_in_from_top)
                                        .show(fragment)
                                        .commitAllowingStateLoss();
                            } else {
                                fragmentManager
                                        .beginTransaction()
                                        .setCustomAnimations(R.anim.push_out_from_bottom, R.anim.push_out_from_top)
                                        .hide(fragment)
                                        .commitAllowingStateLoss();
                            }
                            try {
                                fragmentManager.executePendingTransactions();
                            } catch (IllegalStateException e) {

                            }
                        }
                    }
                }
            }

            @Override
            public final void onPhotoSelected(Photo photo, boolean checked) {
                // A new check beyond the cap is undone in the grid; unchecks always pass through,
                // so a full selection can still shrink.
                if (checked && isLimitReached()) {
                    photoAdapter.deselectPhoto(photo);
                    return;
                }
                String path = photo.getPath();
                // Files that fail FileUtils.isValidImage go no further, and for a check the grid
                // mark is also undone.
                if (!FileUtils.isValidImage(getActivity(), path, true)) {
                    if (checked) {
                        photoAdapter.deselectPhoto(photo);
                    }
                    return;
                }
                applySelection(photo, checked);
            }
        };

        directoryAdapter.itemClickListener = new DirectoryAdapter.OnDirectoryClickListener() {
            @Override
            public final void onDirectoryClick(PhotoDirectory directory, int position) {
                // The album's photos are copied into a new list before the adapter gets them, so
                // the adapter never holds the directory's own list.
                List<Photo> photos = directory.getPhotos();
                List<Photo> objects = new ArrayList();
                objects.addAll(photos);
                photoAdapter.photos = objects;
                photoAdapter.notifyDataSetChanged();
                toggleDirectoryList();
                // Row 0 gets the same fixed title that is set after the first load; other rows
                // show their album name. Picking a row also closes the album list.
                if (position == 0) {
                    titleText.setText(getString(R.string.fo));
                } else {
                    titleText.setText(directory.getName());
                }
            }
        };

        // Gives the done button rounded corners and a left-to-right gradient between two color
        // resources.
        DrawableBuilder.create().setCornerRadius(getContext(), 48.0f)
                .setGradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(getActivity(), R.color.cf), ContextCompat.getColor(getActivity(), R.color.cg))
                .applyTo(doneButton);

        if (layoutAdapter != null) {
            layoutAdapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    layoutAdapter.updateDarkMode();
                    HdCanvasJson layout = (HdCanvasJson) layoutAdapter.getItem(position);
                    // Paths come from the selection map in pick order; they go to CutpasteActivity
                    // with the clicked position and the layout's id and lock flag.
                    ArrayList<String> paths = getSelectedPaths();
                    AnalyticsHelper.reportEvent(getActivity(), "collage_editor_startup_source", "Album");//埋点：拼图编辑，拼图页，拼图页点击图片
                    AnalyticsHelper.reportEvent(getActivity(), "collage_editor_startup_pic_count", "" + paths.size());//埋点：拼图编辑，拼图页，拼图页点击图片
                    CutpasteActivity.startWithLayout(getActivity(), paths, position, layout.getLayout_id(), layout.getLock());
                }
            };
        }

        FragmentActivity activity = getActivity();
        // Albums are loaded only when read permission is held; without it onResume shows the
        // permission stub instead.
        if (activity != null && PermissionHelper.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoDirectoryLoader.loadDirectories(getActivity(), new PhotoDirectoryLoader.DirectoryLoadCallback() {
                @Override
                public final void onDirectoriesLoaded(List<PhotoDirectory> directories) {
                    directoryAdapter.directories = directories;
                    directoryAdapter.notifyDataSetChanged();

                    // The first directory's photos fill the grid at start, under the same title
                    // that row 0 gets in onDirectoryClick.
                    List<Photo> photos = directories.get(0).getPhotos();
                    List<Photo> objects = new ArrayList();
                    objects.addAll(photos);
                    photoAdapter.photos = objects;
                    photoAdapter.notifyDataSetChanged();

                    titleText.setText(getString(R.string.fo));
                }
            });
        }

        // Mode 0 and modes 2 and 3 differ here only in the strip's top margin: a dimension
        // resource in mode 0 and 9 dp in the others.
        if (pickMode == 0) {
            rootContainer.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectedRecycler.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.ez);
            selectedRecycler.setLayoutParams(params);
        }

        if (pickMode == 3 || pickMode == 2) {
            rootContainer.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectedRecycler.getLayoutParams();
            params.topMargin = DensityUtils.dpToPx(getActivity(), 9f);
            selectedRecycler.setLayoutParams(params);
            if (pickMode == 3) {
                // Mode 3's hint embeds a literal 9, matching the cap of 9 that isLimitReached
                // applies outside mode 2. Mode 2 shows maxCount as set so far, and setSourceInfo
                // rewrites this hint when it parses a new value.
                String hint = getString(R.string.de) + getString(R.string.e0) + "9" + getString(R.string.dz);
                hintText.setText(hint);
            } else if (pickMode == 2) {
                String hint = getString(R.string.e0) + String.valueOf(maxCount) + getString(R.string.dz);
                hintText.setText(hint);
            }
        }

        // Paired with the call in onDestroyView(), so the event subscription lasts only as long as the view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Permission is rechecked on every resume, so granting it and coming back hides the
            // stub; the stub's click target just goes back.
            if (PermissionHelper.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionStub.setVisibility(View.GONE);
            } else {
                permissionStub.setVisibility(View.VISIBLE);
                View permissionRoot = rootView.findViewById(R.id.h1);
                permissionRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            }
        }

        // Picked files may have been deleted while the fragment was paused, so each one is
        // rechecked with FileUtils.isValidImage.
        if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
            List<Photo> keys = null;
            Set<Photo> photos = selectedPhotos.keySet();
            for (Photo photo : photos) {
                if (photo != null) {
                    String path = photo.getPath();
                    boolean exists = FileUtils.isValidImage(getActivity(), path, false);
                    if (!exists) {
                        // Missing photos are collected first and removed in a second loop, because
                        // removing keys from selectedPhotos while iterating its keySet would throw
                        // ConcurrentModificationException.
                        if (keys == null) {
                            keys = new ArrayList<>();
                        }
                        keys.add(photo);
                    }
                }
            }

            if (keys != null) {
                for (Photo key : keys) {
                    // Each missing photo is dropped from the map, from the grid and, when
                    // selectedAdapter exists, from the strip list, and the empty-state views come
                    // back once nothing is left.
                    updateSelection(key, true);
                    //选中的图片都被移除后，显示提示并隐藏列表
                    if (selectedPhotos.size() == 0) {
                        hintText.setVisibility(View.VISIBLE);
                        selectedRecycler.setVisibility(View.INVISIBLE);
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                    if (photoAdapter != null) {
                        photoAdapter.deselectPhoto(key);
                    }
                    if (selectedAdapter != null) {
                        selectedAdapter.removePhoto(key);
                        //已选列表为空时，显示提示并隐藏列表
                        if (selectedAdapter.getItemCount() == 0) {
                            hintText.setVisibility(View.VISIBLE);
                            selectedRecycler.setVisibility(View.INVISIBLE);
                            doneButton.setVisibility(View.INVISIBLE);
                            clearButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                //重新计算排版
                if (pickMode == 0) {
                    // Reached only when at least one photo was dropped; loadLayouts does nothing
                    // if the map is now empty, and in that case the strip was already hidden
                    // above.
                    loadLayouts();
                }
            }

        }

        if (layoutAdapter != null) {
            layoutAdapter.updateDarkMode();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.h4:
                getActivity().onBackPressed();
                break;

            case R.id.aq:
                toggleDirectoryList();
                break;

            case R.id.pj:
                clearSelection();
                break;

            // Done sends the picked paths in pick order to CutpasteActivity.startWithPoster; mode
            // 2 also needs sourceInfo, and without it the click does nothing.
            case R.id.bk:
                ArrayList<String> paths = getSelectedPaths();
                if (pickMode == 3) {
                    CutpasteActivity.startWithPoster(getActivity(), paths, 1, null, false);
                } else {
                    if (pickMode == 2) {
                        if (sourceInfo != null) {
                            CutpasteActivity.startWithPoster(getActivity(), paths, 2, sourceInfo, true);
                        }
                    }
                }
                break;
        }
    }

    //达到最大值弹出提示语
    final void showMaxToast() {
        CenteredToast.create(getActivity(), R.string.dy).show();
    }

    //选中时按屏幕宽度加载图片的bitmap，取消选中时移除
    private void updateSelection(Photo photo, boolean removed) {
        // Creating the map here lets every caller rely on it existing after the first call.
        if (selectedPhotos == null) {
            selectedPhotos = new LinkedHashMap<>();
        }

        if (removed) {
            if (selectedPhotos.containsKey(photo)) {
                selectedPhotos.remove(photo);
            }
        } else {
            // A photo already in the map is not decoded again, so a repeated check keeps the first
            // bitmap.
            if (!selectedPhotos.containsKey(photo)) {
                List<Bitmap> bitmaps = null;
                List<String> paths = new ArrayList<>();
                paths.add(photo.getPath());
                // The list-based helper is given a single path with screenWidth as the sample
                // target, and the first and only result is stored.
                bitmaps = HdCanvasAdapter.decodeSampledBitmaps(paths, screenWidth);
                selectedPhotos.put(photo, bitmaps.get(0));
            }
        }
    }

    private void applySelection(Photo photo, boolean selected) {
        // With pathListener set, the grid check is reverted and the path forwarded, so picks never
        // build up in the map.
        if (pathListener != null) {
            photoAdapter.deselectPhoto(photo);
            pathListener.onPathSelected(photo.getPath());
            return;
        }

        // Mode 0 keeps only the map, and every change, removals included, reruns loadLayouts so
        // the strip shows layouts for the new count.
        if (pickMode == 0) {
            if (selected) {
                updateSelection(photo, false);
                clearButton.setVisibility(View.VISIBLE);
                selectedRecycler.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.INVISIBLE);
            } else {
                updateSelection(photo, true);
                if (selectedPhotos.size() == 0) {
                    hintText.setVisibility(View.VISIBLE);
                    selectedRecycler.setVisibility(View.INVISIBLE);
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
            loadLayouts();
        } else if (pickMode == 3) {
            if (selectedAdapter != null) {
                if (selected) {
                    updateSelection(photo, false);
                    selectedAdapter.addPhoto(photo);
                    hintText.setVisibility(View.INVISIBLE);
                    selectedRecycler.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                    // The new photo is last, at getItemCount() - 1; after a third pick, for
                    // example, that is index 2.
                    int position = selectedAdapter.getItemCount() - 1;
                    selectedRecycler.smoothScrollToPosition(position);
                } else {
                    updateSelection(photo, true);
                    selectedAdapter.removePhoto(photo);
                    if (selectedAdapter.getItemCount() == 0) {
                        hintText.setVisibility(View.VISIBLE);
                        selectedRecycler.setVisibility(View.INVISIBLE);
                        doneButton.setVisibility(View.INVISIBLE);
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }

                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.INVISIBLE);
                }
            }

        } else if (pickMode == 2) {

            // Same steps as mode 3, followed by a cap check against maxCount.
            if (selectedAdapter != null) {
                if (selected) {
                    updateSelection(photo, false);
                    selectedAdapter.addPhoto(photo);
                    hintText.setVisibility(View.INVISIBLE);
                    selectedRecycler.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                    int position = selectedAdapter.getItemCount() - 1;
                    selectedRecycler.smoothScrollToPosition(position);
                } else {
                    updateSelection(photo, true);
                    selectedAdapter.removePhoto(photo);
                    if (selectedAdapter.getItemCount() == 0) {
                        hintText.setVisibility(View.VISIBLE);
                        selectedRecycler.setVisibility(View.INVISIBLE);
                        doneButton.setVisibility(View.INVISIBLE);
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.INVISIBLE);
                }
            }
            // If the map has gone past maxCount, the newest pick is undone in the map, the grid
            // and the strip, and the cap toast is shown; with maxCount 3, for example, a fourth
            // pick leaves the count at 3.
            if (selectedPhotos != null && selectedPhotos.size() > maxCount) {
                updateSelection(photo, true);
                photoAdapter.deselectPhoto(photo);
                selectedAdapter.removePhoto(photo);
                String tip = getString(R.string.dx)
                        + String.valueOf(maxCount)
                        + getString(R.string.dw);
                Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when another pick must be refused, and shows the matching toast as a side
     * effect. Mode 2 compares the map size with maxCount, and every other mode compares it with 9.
     * A null map, before the first pick, counts as empty; with 9 photos picked in mode 3, 9 >= 9
     * returns true.
     */
    private boolean isLimitReached() {
        boolean hasChecked = true;
        if (pickMode == 2) {
            if (selectedPhotos != null && selectedPhotos.size() >= maxCount) {

                String tip = getString(R.string.dx)
                        + String.valueOf(maxCount)
                        + getString(R.string.dw);
                Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                return hasChecked;
            }
        } else {
            if (selectedPhotos != null && selectedPhotos.size() >= 9) {
                showMaxToast();
                return hasChecked;
            }
        }
        return false;
    }

    //根据选中图片的数量异步加载排版
    final void loadLayouts() {
        // The count passed is the number of non-null bitmaps, not of map entries, and
        // onPostExecute checks it against the layouts it loads.
        if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
            int size = getSelectedBitmaps().size();
            new LayoutLoadTask().execute(size);
        }
    }

    /**
     * Null keys are skipped, and each call builds a fresh list that the caller may keep.
     */
    final ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        if (selectedPhotos != null) {
            Set<Map.Entry<Photo, Bitmap>> entries = selectedPhotos.entrySet();
            for (Map.Entry<Photo, Bitmap> entry : entries) {
                Photo photo = entry.getKey();
                if (photo != null) {
                    paths.add(photo.getPath());
                }
            }
        }
        return paths;
    }

    //获取选中图片的Bitmap列表
    private List<Bitmap> getSelectedBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<>();
        // Requires a non-null selectedPhotos; loadLayouts checks this, and onPostExecute runs only
        // after loadLayouts has started a task.
        Set<Map.Entry<Photo, Bitmap>> entries = selectedPhotos.entrySet();
        for (Map.Entry<Photo, Bitmap> entry : entries) {
            Bitmap bitmap = entry.getValue();
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        return bitmaps;
    }

    public final void clearSelection() {
        // Collects the picked photos first so the grid can uncheck them in one call. Requires a
        // non-null map, which exists once a pick has been made.
        List<Photo> objects = new ArrayList();
        Set<Map.Entry<Photo, Bitmap>> entries = selectedPhotos.entrySet();
        for (Map.Entry<Photo, Bitmap> entry : entries) {
            Photo photo = entry.getKey();
            if (photo != null) {
                objects.add(photo);
            }
        }
        photoAdapter.deselectPhotos(objects);
        if (selectedAdapter != null) {
            selectedAdapter.photos.clear();
            selectedAdapter.notifyDataSetChanged();
        }
        // The map is replaced rather than cleared, and every selection view returns to its empty
        // state, including the preview image.
        selectedPhotos = new LinkedHashMap<>();
        hintText.setVisibility(View.VISIBLE);
        selectedRecycler.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.INVISIBLE);
        clearButton.setVisibility(View.INVISIBLE);
        previewImage.setImageResource(0);
        previewImage.setVisibility(View.INVISIBLE);
    }

    public final void toggleDirectoryList() {
        // Opening rotates the arrow from 0 to 180 degrees and closing from 180 to 360;
        // setFillAfter keeps the end angle, and 360 looks the same as 0, so the arrow flips back
        // and forth.
        int visibility = directoryRecycler.getVisibility();
        if (visibility == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.a9);
            directoryRecycler.startAnimation(animation);
            // The list is set invisible just after its exit animation starts; a ViewGroup still
            // draws a child while that child has an animation attached.
            directoryRecycler.setVisibility(View.INVISIBLE);

            RotateAnimation rotateAnimation = new RotateAnimation(180.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(200L);
            rotateAnimation.setFillAfter(true);
            arrowImage.startAnimation(rotateAnimation);

        } else {
            directoryRecycler.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.a1);
            directoryRecycler.startAnimation(animation);
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 180.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(200L);
            rotateAnimation.setFillAfter(true);
            arrowImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * Parses maxCount from the character right after the last '/' in sourceInfo.artist. For
     * "a/b/3x.png" the slash is at index 3, and length 10 passes start < length - 2, so
     * substring(4, 5) gives "3". A non-digit leaves maxCount at 0 after the stack trace is
     * printed.
     */
    public final void setSourceInfo(ParcelData info) {
        sourceInfo = info;
        if (sourceInfo != null) {//从路径中解析最大可选图片数
            maxCount = 0;
            String artistPath = sourceInfo.artist;
            if (artistPath != null) {
                int start = artistPath.lastIndexOf("/");
                // start > 0 rules out a path whose only slash is the first character, and start <
                // length - 2 requires at least two characters after the slash.
                if (start > 0 && start < artistPath.length() - 2) {
                    String max = artistPath.substring(start + 1, start + 2);
                    try {
                        maxCount = Integer.parseInt(max);
                        if (pickMode == 2) {
                            // Only mode 2 shows maxCount in the hint, so the hint is rebuilt here
                            // to match the new value.
                            String hint = getString(R.string.e0)
                                    + String.valueOf(maxCount)
                                    + getString(R.string.dz);
                            hintText.setText(hint);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Resolves cachedPath separately: the name from the last '/' onward, slash included,
            // is appended to the poster directory. The file is kept only if it exists and its
            // computeMd5 result equals sourceInfo.album; any other outcome leaves cachedPath null.
            String thumb = null, hash = null;
            ParcelData data = sourceInfo;
            thumb = data.artist;
            hash = data.album;
            String path = null;
            if (thumb != null && hash != null) {
                int start = thumb.lastIndexOf("/");
                if (start > 0 && start < thumb.length()) {
                    String name = thumb.substring(start, thumb.length());
                    path = StorageDirs.getPosterDir(MagicalApplication.instance).getAbsolutePath() + name;
                    File file = new File(path);
                    if (file.exists()) {
                        String fileHash = CryptoUtil.computeMd5(file);
                        if (fileHash == null || !fileHash.equals(hash)) {
                            path = null;
                        }
                    } else {
                        path = null;
                    }
                } else {
                    path = null;
                }
            } else {
                path = null;
            }
            cachedPath = path;
        }
    }

    /**
     * Raw AsyncTask: the selection count goes in as params[0], and the result travels through the
     * shared layoutList field, not through the return value.
     */
    final class LayoutLoadTask extends AsyncTask {

        int size;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Only counts from 1 to 9 load anything, reading "layout_" plus the count through
            // PosterAssets.loadLayout (layout_4 for four picks, for example); any other count
            // leaves layoutList as it was.
            size = (Integer) params[0];
            if (size > 0 && size <= 9) {
                layoutList = new ArrayList<>();
                String jsonStr = PosterAssets.loadLayout(getActivity(), "layout_" + size);
                List<HdCanvasJson> list = new Gson().fromJson(jsonStr,
                        new TypeToken<List<HdCanvasJson>>() {
                        }.getType());
                layoutList.addAll(list);
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            // getActivity() returns null once the fragment is detached, so a late result is
            // dropped.
            if (getActivity() != null && size > 0 && size <= 9) {
                if (layoutList != null && layoutList.size() > 0) {
                    List<Bitmap> selectedBitmaps = getSelectedBitmaps();
                    // Layouts are applied only if the selection did not change while the task ran.
                    // The requested count must equal both the current bitmap count and the shape
                    // count of the first layout: 3 picks with a 3-shape layout pass, but a fourth
                    // pick made in the meantime gives 3 != 4 and the result is skipped.
                    if (size == selectedBitmaps.size()
                            && selectedBitmaps.size() ==
                            layoutList.get(0).getShapes().size()) {
                        selectedRecycler.setVisibility(View.VISIBLE);
                        if (layoutAdapter != null) {
                            layoutAdapter.setData(selectedBitmaps, layoutList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread because setSourceInfo may write to hintText; events arrive only
     * between register in onViewCreated and unregister in onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareWrapper event) {
        setSourceInfo(event.info);
    }
}
