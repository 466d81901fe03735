/*
 * Shows device photos in a four-column grid, with a collapsible list of photo folders above it.
 * onCreateView builds the views, animations and adapters. On each onResume the storage-read
 * permission is checked again and, if granted, folders are loaded asynchronously; that callback
 * fills both adapters and wires the folder and photo click listeners. A tapped photo is validated
 * and its path handed to the callback. The expanded and animating flags are shared between the
 * click handlers, updateScreenSize and onAnimationEnd, which sets the final visibility once each
 * show or hide animation finishes.
 */
package com.belribex.magical;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.FragmentActivity;

public class PhotoPickerFragment extends BaseFragment implements Animation.AnimationListener, BaseActivity.BackInterceptor {
    /**
     * Receives the selected photo path, and its canClose answer decides both interceptBack and
     * whether closePicker acts.
     */
    public PhotoPickerCallback callback;
    /**
     * Set only by the folder panel tap and cleared when panelHideAnim ends, so repeated taps on
     * the panel during a collapse are ignored.
     */
    boolean animating = false;
    /**
     * True while the folder list is shown or being shown; updateScreenSize reads it to choose
     * between expanding and collapsing.
     */
    public boolean expanded = false;
    private View rootView;
    private RecyclerView photoGrid;
    private ViewStub permissionStub;
    ViewStub emptyStub;
    List<PhotoDirectory> directories;
    PhotoGridAdapter photoAdapter;
    PhotoDirectoryAdapter directoryAdapter;
    TextView folderNameText;
    ImageView arrowView;
    RecyclerView directoryList;
    View folderPanel;
    private Animation listShowAnim;
    Animation listHideAnim;
    private Animation panelShowAnim;
    Animation panelHideAnim;
    private ImageView closeButton;

    /**
     * Returns true when no callback is set, otherwise the callback's canClose answer, for
     * BaseActivity's back handling.
     */
    @Override
    public final boolean interceptBack() {
        return callback != null ? callback.canClose() : true;
    }

    public static interface PhotoPickerCallback {
        void onPhotoSelected(String str);

        boolean canClose();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.cg, viewGroup, false);
        this.permissionStub = (ViewStub) this.rootView.findViewById(R.id.jc);
        this.emptyStub = (ViewStub) this.rootView.findViewById(R.id.j9);
        this.folderNameText = (TextView) this.rootView.findViewById(R.id.oy);
        this.closeButton = (ImageView) this.rootView.findViewById(R.id.az);
        this.arrowView = (ImageView) this.rootView.findViewById(R.id.hz);
        this.folderPanel = this.rootView.findViewById(R.id.rq);
        this.directoryList = (RecyclerView) this.rootView.findViewById(R.id.mc);
        this.listShowAnim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.ad);
        // All four animations share this fragment as listener; onAnimationEnd tells them apart by
        // identity.
        this.listShowAnim.setAnimationListener(this);
        this.listHideAnim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.ae);
        this.listHideAnim.setAnimationListener(this);
        this.panelShowAnim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.s);
        this.panelShowAnim.setAnimationListener(this);
        this.panelHideAnim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.u);
        this.panelHideAnim.setAnimationListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
        // Orientation 1 is VERTICAL.
        linearLayoutManager.setOrientation(1);
        this.directoryList.setLayoutManager(linearLayoutManager);
        Context context = this.getContext();
        Context resources = this.getContext();
        TypedValue typedValue = new TypedValue();
        // The spacing is read from a dimension resource as a raw float in dp and converted to
        // pixels before it is used as item spacing.
        resources.getResources().getValue(R.dimen.f2, typedValue, true);
        int i = DensityUtils.dpToPx(context, typedValue.getFloat());
        this.directoryList.addItemDecoration(new GridSpacingItemDecoration(0, i, 0, 0, 0, i));
        this.photoGrid = (RecyclerView) this.rootView.findViewById(R.id.ml);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getActivity(), 4);
        gridLayoutManager.setOrientation(1);
        this.photoGrid.setLayoutManager(gridLayoutManager);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoPickerFragment.this.closePicker();
            }
        });
        // Tapping the panel outside the list collapses it, unless an animation is already running.
        this.folderPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!PhotoPickerFragment.this.animating) {
                    PhotoPickerFragment.this.expanded = false;
                    PhotoPickerFragment.this.directoryList.clearAnimation();
                    PhotoPickerFragment.this.directoryList.startAnimation(PhotoPickerFragment.this.listHideAnim);
                    PhotoPickerFragment.this.folderPanel.startAnimation(PhotoPickerFragment.this.panelHideAnim);
                    // Pivot type 1 is RELATIVE_TO_SELF, so the arrow spins about its centre. Going
                    // from 180 to 360 degrees brings it back to its resting orientation, and
                    // fill-after holds the final angle.
                    RotateAnimation rotateAnimation = new RotateAnimation(180.0f, 360.0f, 1, 0.5f, 1, 0.5f);
                    rotateAnimation.setDuration(250);
                    rotateAnimation.setFillAfter(true);
                    PhotoPickerFragment.this.arrowView.startAnimation(rotateAnimation);
                    PhotoPickerFragment.this.animating = true;
                }
            }
        });
        this.folderNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoPickerFragment.this.updateScreenSize();
            }
        });
        this.arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoPickerFragment.this.updateScreenSize();
            }
        });
        int i2 = DensityUtils.dpToPx(this.getContext(), 1.0f);
        this.photoGrid.setPadding(i2, i2, i2, -i2);
        this.photoGrid.addItemDecoration(new GridSpacingItemDecoration(i2, i2, i2, i2));
        this.directoryAdapter = new PhotoDirectoryAdapter(this.getActivity());
        this.directoryList.setAdapter(this.directoryAdapter);
        // With no item animator, replacing the folder items does not animate.
        this.directoryList.setItemAnimator(null);
        this.photoAdapter = new PhotoGridAdapter(this.getActivity());
        this.photoGrid.setAdapter(this.photoAdapter);
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean z;
        FragmentActivity activity = this.getActivity();
        // Permission is re-checked on every resume, so granting it in settings and returning loads
        // the photos without recreating the fragment.
        if (activity == null || !PermissionHelper.hasPermission(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
            z = false;
        } else {
            z = true;
        }
        if (z) {
            PhotoDirectoryLoader.loadDirectories(activity, new PhotoDirectoryLoader.DirectoryLoadCallback() {
                @Override
                public final void onDirectoriesLoaded(List<PhotoDirectory> list) {
                    // The field is assigned before the empty check, so an empty or null result
                    // replaces any earlier folder list.
                    PhotoPickerFragment.this.directories = list;
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    if (PhotoPickerFragment.this.directories != null) {
                        for (int i = 0; i < PhotoPickerFragment.this.directories.size(); i++) {
                            PhotoDirectory photoDirectory = PhotoPickerFragment.this.directories.get(i);
                            if (photoDirectory != null) {
                                List<Photo> photos = photoDirectory.getPhotos();
                                // Null photo lists are replaced with empty ones, so later readers
                                // of getPhotos get a list.
                                if (photos == null) {
                                    photos = new ArrayList<>();
                                }
                                photoDirectory.setPhotos(photos);
                                PhotoPickerFragment.this.directories.set(i, photoDirectory);
                            }
                        }
                        // The first folder is renamed from a string resource and becomes the
                        // initial selection.
                        PhotoPickerFragment.this.directories.get(0).setName(PhotoPickerFragment.this.getActivity().getResources().getString(R.string.fo));
                        PhotoPickerFragment.this.directoryAdapter.setItems(PhotoPickerFragment.this.directories);
                        PhotoDirectory photoDirectory2 = PhotoPickerFragment.this.directories.get(0);
                        String name = photoDirectory2.getName();
                        PhotoPickerFragment.this.folderNameText.setText(name);
                        List<Photo> photos2 = photoDirectory2.getPhotos();
                        if (photos2 == null || photos2.isEmpty()) {
                            // The empty placeholder is shown only when external storage is
                            // mounted; otherwise its visibility is left unchanged.
                            if (Environment.getExternalStorageState().equals("mounted")) {
                                PhotoPickerFragment.this.emptyStub.setVisibility(0);
                            }
                        } else {
                            PhotoPickerFragment.this.photoAdapter.setItems(photos2);
                            PhotoPickerFragment.this.emptyStub.setVisibility(8);
                        }
                        // Selecting a folder always updates the title, but the grid changes only
                        // when that folder has photos, so an empty folder leaves the previous
                        // photos showing. This path does not set animating.
                        PhotoPickerFragment.this.directoryAdapter.listener = new PhotoDirectoryAdapter.OnDirectoryClickListener() {
                            @Override
                            public final void onDirectorySelected(PhotoDirectory photoDirectory) {
                                List<Photo> photos = photoDirectory.getPhotos();
                                if (photos != null && !photos.isEmpty()) {
                                    PhotoPickerFragment.this.photoAdapter.setItems(photos);
                                }
                                PhotoPickerFragment.this.folderNameText.setText(photoDirectory.getName());
                                PhotoPickerFragment.this.expanded = false;
                                PhotoPickerFragment.this.directoryList.startAnimation(PhotoPickerFragment.this.listHideAnim);
                                PhotoPickerFragment.this.folderPanel.startAnimation(PhotoPickerFragment.this.panelHideAnim);
                                RotateAnimation rotateAnimation = new RotateAnimation(180.0f, 360.0f, 1, 0.5f, 1, 0.5f);
                                rotateAnimation.setDuration(250);
                                rotateAnimation.setFillAfter(true);
                                PhotoPickerFragment.this.arrowView.startAnimation(rotateAnimation);
                            }
                        };
                        // Taps do nothing without a callback, and a path is passed on only after
                        // FileUtils.isValidImage accepts it.
                        PhotoPickerFragment.this.photoAdapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public final void onItemClick(View view, int i) {
                                if (PhotoPickerFragment.this.callback != null) {
                                    String path = ((Photo) PhotoPickerFragment.this.photoAdapter.getItem(i)).getPath();
                                    if (FileUtils.isValidImage(PhotoPickerFragment.this.getActivity(), path, true)) {
                                        PhotoPickerFragment.this.callback.onPhotoSelected(path);
                                    }
                                }
                            }
                        };
                    }
                }
            });
        }
        // With permission, the prompt is hidden (8 is GONE) and the arrow shown. Without it, the
        // prompt is shown and the arrow made INVISIBLE (4), so it keeps its space in the layout.
        if (z) {
            this.permissionStub.setVisibility(8);
            this.arrowView.setVisibility(0);
            return;
        }
        this.permissionStub.setVisibility(0);
        this.arrowView.setVisibility(4);
    }

    /**
     * Toggles the folder list. Collapsing mirrors the folder panel tap but neither checks nor sets
     * animating. Expanding rotates the arrow from 0 to 180 degrees, and collapsing from 180 to
     * 360, so it ends where it started.
     */
    public final void updateScreenSize() {
        if (this.expanded) {
            this.expanded = false;
            this.directoryList.clearAnimation();
            this.directoryList.startAnimation(this.listHideAnim);
            this.folderPanel.startAnimation(this.panelHideAnim);
            RotateAnimation rotateAnimation = new RotateAnimation(180.0f, 360.0f, 1, 0.5f, 1, 0.5f);
            rotateAnimation.setDuration(250);
            rotateAnimation.setFillAfter(true);
            this.arrowView.startAnimation(rotateAnimation);
            return;
        }
        this.expanded = true;
        this.directoryList.clearAnimation();
        this.directoryList.startAnimation(this.listShowAnim);
        this.folderPanel.startAnimation(this.panelShowAnim);
        RotateAnimation rotateAnimation2 = new RotateAnimation(0.0f, 180.0f, 1, 0.5f, 1, 0.5f);
        rotateAnimation2.setDuration(250);
        rotateAnimation2.setFillAfter(true);
        this.arrowView.startAnimation(rotateAnimation2);
    }

    /**
     * Acts only when no callback is set or canClose returns false. An open folder list is
     * collapsed first, so one call closes the list and the next removes the fragment.
     */
    public final void closePicker() {
        if (this.callback == null || !this.callback.canClose()) {
            if (this.expanded) {
                updateScreenSize();
                return;
            }
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                // The fragment is removed with custom animations and the back stack is then
                // popped. An IllegalStateException from the pop, as raised after the activity has
                // saved its state, is ignored.
                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.a1, R.anim.a9).remove(this).commit();
                try {
                    activity.getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A visibility of 0 is VISIBLE after a show animation, and 4 is INVISIBLE after a hide
        // animation.
        if (animation == this.listShowAnim) {
            this.directoryList.setVisibility(0);
        } else if (animation == this.listHideAnim) {
            this.directoryList.setVisibility(4);
        }
        if (animation == this.panelShowAnim) {
            this.folderPanel.setVisibility(0);
        } else if (animation == this.panelHideAnim) {
            this.folderPanel.setVisibility(4);
            // Only the end of the panel hide animation re-enables panel taps.
            this.animating = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
