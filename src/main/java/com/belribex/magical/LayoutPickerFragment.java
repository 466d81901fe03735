/*
 * Shows a horizontal strip of layout templates for a set of photos, lets the user cycle the aspect
 * ratio and pick a template, and reports each choice through LayoutPickerListener. newInstance
 * stores the photo paths, starting layout position and scale as arguments, and onCreateView reads
 * them, maps the scale to a ratio index and starts LayoutLoadTask when there are at most nine
 * paths. The task parses the layout JSON for that photo count and decodes the photo bitmaps in the
 * background. It then fills the adapter on the main thread and announces the starting layout.
 * Clicking an item centers it, updates the selection and notifies the listener.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.magical.pins.hd.HdCanvasJson;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.support.v7.widget.SimpleItemAnimator;

public class LayoutPickerFragment extends BaseFragment5 {
    public LayoutPickerListener pickerListener;
    public HdCanvasAdapter adapter;
    public List<HdCanvasJson> photos;
    /**
     * Holds the first parsed entry whose freedom is 0, or null if no entry has freedom 0.
     */
    private HdCanvasJson firstFreePhoto;
    private ArrayList<String> photoPaths;
    private List<Bitmap> photoBitmaps;
    private int screenWidth;
    private int screenHeight;
    int previewHeight;
    private ImageView backgroundView;

    RecyclerView recyclerView;
    /**
     * Index into ratios, kept in 0..3 by the click handler.
     */
    int ratioIndex = 0;
    // Aspect ratios cycled by the ratio button
    Float[] ratios = {1f, 0.75f, 1.7777778f, 0.5625f};

    int layoutPos = 0;
    private float layoutScale = 1;

    public static LayoutPickerFragment newInstance(ArrayList<String> photoPaths, int layoutPos, float layoutScale) {
        LayoutPickerFragment fragment = new LayoutPickerFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("photoListPath", photoPaths);
        args.putInt("layoutPos", layoutPos);
        args.putFloat("layoutScale", layoutScale);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View inflate = inflater.inflate(R.layout.bn, container, false);
        WindowManager wm = (WindowManager)
                getContext().getSystemService(Context.WINDOW_SERVICE);
        // If reading the display size throws, the size is taken from the resources' DisplayMetrics
        // instead.
        try {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        backgroundView = (ImageView) inflate.findViewById(R.id.g2);
        DrawableBuilder.create().color("#1B1B1B").cornerRadius(getContext(), 2.0f).into(backgroundView);
        recyclerView = (RecyclerView) inflate.findViewById(R.id.ly);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        final int space = getResources().getDimensionPixelSize(R.dimen.el);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(space, 0, space, 0));
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            // Avoid the change animation flicker when the selection is updated
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Passed to centerItemInView on every click, along with the clicked view's width.
        previewHeight = DensityUtils.dpToPx(getActivity(), 71);
        int itemHeight = DensityUtils.dpToPx(getContext(), 69);
        adapter = new HdCanvasAdapter(getContext(), itemHeight);
        recyclerView.setAdapter(adapter);
        adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, int position) {
                // The listener is told of the choice before the adapter selection changes, and
                // onLayoutReady comes last, after the selection is set.
                RecyclerViewCenter.centerItemInView(recyclerView, position, view.getWidth(), previewHeight);
                adapter.updateDarkMode();
                if (pickerListener != null) {
                    pickerListener.onPhotoChosen(photos.get(position), position, photos.get(position).getFreedom() == 1);
                }
                if (adapter != null) {
                    adapter.setSelectedIndex(position);
                }
                if (pickerListener != null) {
                    pickerListener.onLayoutReady();
                }
            }
        };
        Bundle bundle = getArguments();
        layoutPos = bundle.getInt("layoutPos", 0);
        layoutScale = bundle.getFloat("layoutScale", 1);
        photoPaths = bundle.getStringArrayList("photoListPath");
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Wraps from 3 back to 0, so clicks cycle 1, 0.75, 16:9, 9:16 and then 1 again,
                // updating both the adapter and the listener.
                ratioIndex++;
                if (ratioIndex > 3) ratioIndex = 0;
                setRatioIcon(ratioIndex);
                if (adapter != null) {
                    adapter.setScale(ratios[ratioIndex]);
                }
                if (pickerListener != null) {
                    pickerListener.onScaleChanged(ratios[ratioIndex]);
                }
            }
        });

        // Maps the incoming scale to the nearest ratio bucket: 1.7777778 gives 2, 1 gives 0, 0.75
        // gives 1 (it is not above 0.75), and 0.5625 or lower gives 3.
        if (layoutScale > 1) ratioIndex = 2;
        else if (layoutScale > 0.75f) ratioIndex = 0;
        else if (layoutScale > 0.5625f) ratioIndex = 1;
        else ratioIndex = 3;
        setRatioIcon(ratioIndex);
        // Index 0 skips setScale, so the adapter keeps the scale it was created with.
        if (ratioIndex != 0 && adapter != null) adapter.setScale(ratios[ratioIndex]);

        // With null or more than nine paths, no task runs and photos stays null. For three paths
        // the asset name is "layout_3".
        if (photoPaths != null && photoPaths.size() <= 9) {
            ((BaseActivity) getContext()).showLoading(true);
            String layoutName = "layout_" + photoPaths.size();
            new LayoutLoadTask().execute(layoutName);
        }
        return inflate;
    }

    private void setRatioIcon(int ratioIndex) {
        switch (ratioIndex) {
            case 0:
                backgroundView.setImageResource(2131165464);
                break;
            case 1:
                backgroundView.setImageResource(R.drawable.ih);
                break;
            case 2:
                backgroundView.setImageResource(R.drawable.ig);
                break;
            case 3:
                backgroundView.setImageResource(R.drawable.ii);
                break;
        }
    }

    /**
     * Returns null only for a missing or empty list, so a non-empty list needs an index that is in
     * range.
     */
    public final HdCanvasJson getPhoto(int index) {
        if (photos == null || photos.isEmpty()) return null;
        return photos.get(index);
    }

    /**
     * Returns the index of the first non-null entry with lock 1, and 0 when no entry is locked. A
     * result of 0 therefore cannot tell "first entry locked" from "none locked".
     */
    public final int findLockedIndex() {
        if (photos == null || photos.isEmpty()) return 0;
        int size = photos.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                i = 0;
                break;
            }
            HdCanvasJson data = photos.get(i);
            if (data != null) {
                if (data.getLock() == 1) {
                    break;
                }
            }
            i++;
        }
        return i;
    }

    public final void selectPhoto(int index) {
        if (adapter != null) {
            adapter.setSelectedIndex(index);
        }
    }

    public interface LayoutPickerListener {
        void onLayoutReady();

        void onScaleChanged(float scale);

        void onPhotoSelected(HdCanvasJson canvas, int layoutPos, float layoutScale, boolean freePhoto);

        void onPhotoChosen(HdCanvasJson meta, int index, boolean freePhoto);
    }

    final class LayoutLoadTask extends AsyncTask {
        private LayoutLoadTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            if (getContext() == null) {
                return null;
            }
            // photos is replaced before parsing, so until addAll it is an empty list that the
            // adapter does not yet hold.
            photos = new ArrayList<HdCanvasJson>();
            String json = PosterAssets.loadLayout(getContext(), (String) args[0]);
            List<HdCanvasJson> photoList = (List<HdCanvasJson>) new Gson().fromJson(json, (new TypeToken<List<HdCanvasJson>>() {

            }).getType());
            // Keeps the first entry with freedom 0. With no such entry, firstFreePhoto keeps its
            // previous value, which is null on the first load.
            for (final HdCanvasJson photo : photoList) {
                if (photo.getFreedom() == 0) {
                    firstFreePhoto = photo;
                    break;
                }
            }
            photos.addAll(photoList);
            // Decodes the photo bitmaps scaled against the screen width, off the main thread, for
            // use as previews in the adapter.
            photoBitmaps = HdCanvasAdapter.decodeSampledBitmaps(photoPaths, screenWidth);
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            // If the fragment is detached, nothing is shown.
            if (getContext() == null) {
                return;
            }
            // Decides the path. For a free layout with a fallback entry, loading stays visible until
            // the delayed switch below.
            boolean isFree = photos.get(layoutPos).getFreedom() == 1 && firstFreePhoto != null;
            if (!isFree) {
                dismissLoading();
            }
            if (photos != null) {
                // The selection is set before setData, so the first bind of the new data already
                // marks the starting layout.
                adapter.setSelectedIndex(layoutPos);
                adapter.setData(photoBitmaps, photos);
                if (pickerListener != null) {
                    if (!isFree) {
                        pickerListener.onPhotoSelected(photos.get(layoutPos), layoutPos, layoutScale, photos.get(layoutPos).getFreedom() == 1);
                    } else {
                        // Show the fallback layout first, then switch to the requested one
                        pickerListener.onPhotoSelected(firstFreePhoto, 0, layoutScale, firstFreePhoto.getFreedom() == 1);
                        // After 500 ms the requested entry at layoutPos is sent through
                        // onPhotoChosen, which replaces the fallback shown at position 0, and the
                        // loading view is dismissed only at this point.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                dismissLoading();
                                pickerListener.onPhotoChosen(photos.get(layoutPos), layoutPos, photos.get(layoutPos).getFreedom() == 1);
                            }
                        }, 500);
                    }
                }
            }
        }
    }
}
