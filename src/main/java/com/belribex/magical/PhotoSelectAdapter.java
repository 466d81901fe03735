/*
 * Backs a photo picker grid of square cells sized from the screen width and a column-count
 * resource. Each photo cell stores its position as a tag, and taps on it reach this adapter's
 * onClick, which checks the file, toggles the photo's flag in selectedMap, keeps selectedCount in
 * step and reports to the listener, refusing a tenth selection. View type 0 is an add-photo button
 * that forwards taps to the listener, and getItemViewType chooses it only for position -1.
 * deselectPhoto and deselectPhotos let callers clear selections from outside the grid.
 */
package com.belribex.magical;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.commons.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public final class PhotoSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Activity activity;
    public List<Photo> photos;
    /**
     * With no listener set, photo taps have no effect at all, because onClick checks for it first.
     */
    public PhotoSelectListener listener = null;
    private int itemSize;
    private int spacing;
    /**
     * Maps each photo to its selected flag, where a missing entry counts as unselected;
     * selectedCount tracks how many flags are true.
     */
    private HashMap<Photo, Boolean> selectedMap = new HashMap();
    private int selectedCount = 0;
    private int screenWidth;
    private int screenHeight;

    /**
     * onLimitReached fires on a blocked tenth pick, onPhotoSelected with the new state after each
     * toggle, and onAddClicked for the add button.
     */
    public interface PhotoSelectListener {
        void onLimitReached();

        void onPhotoSelected(Photo photo, boolean z);

        void onAddClicked();
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView thumbnail;
        View checkMark;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.jj);
            thumbnail = (ImageView) itemView.findViewById(R.id.g_);
            checkMark = itemView.findViewById(R.id.rx);
        }
    }

    public static final class AddPhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public AddPhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.fz);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder w, int i) {
        switch (w.getItemViewType()) {
            case 0:
                AddPhotoViewHolder addPhotoHolder = (AddPhotoViewHolder) w;
                ViewGroup.LayoutParams params = addPhotoHolder.image.getLayoutParams();
                params.height = itemSize;
                params.width = itemSize;
                addPhotoHolder.image.setLayoutParams(params);
                // The add button gets a rounded left-to-right gradient fill.
                BackgroundHelper.newBuilder().radius(activity, 2.9f).gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#FF5D78", "#FF59A7").into(addPhotoHolder.image);
                addPhotoHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (PhotoSelectAdapter.this.listener != null) {
                            PhotoSelectAdapter.this.listener.onAddClicked();
                        }
                    }
                });
                break;
            case 1:
                PhotoViewHolder pvHolder = (PhotoViewHolder) w;
                ViewGroup.LayoutParams containerParams = pvHolder.container.getLayoutParams();
                containerParams.height = itemSize;
                containerParams.width = itemSize;
                pvHolder.container.setLayoutParams(containerParams);
                // onClick finds the tapped photo through this tag, because every cell shares the
                // same click listener.
                w.itemView.setTag(R.id.g_, i);
                BackgroundHelper.newBuilder().solidColor(0).border(activity, 3.0f, Color.parseColor("#FFC44C")).into(pvHolder.checkMark);
                // The border shows only when the map holds true for this photo.
                if (selectedMap.get(photos.get(i)) == null ? true : !((Boolean) selectedMap.get(photos.get(i))).booleanValue()) {
                    pvHolder.checkMark.setVisibility(View.INVISIBLE);
                } else {
                    pvHolder.checkMark.setVisibility(View.VISIBLE);
                }
                Photo photo = photos.get(i);
                GlideApp.with(activity).load(new File(photo.getPath())).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(pvHolder.thumbnail);

                break;
        }
    }

    @Override
    public final int getItemCount() {
        return this.photos != null ? this.photos.size() : 0;
    }

    @Override
    public final void onClick(View view) {
        if (this.listener != null) {
            int position = (Integer) view.getTag(R.id.g_);
            Photo photo = (Photo) this.photos.get(position);
            String imagePath = photo.getPath();
            // Files that fail FileUtils.isValidImage are ignored, with no callback.
            boolean validImage = FileUtils.isValidImage(this.activity, imagePath, true);
            if (validImage) {
                boolean selected;
                if (this.selectedMap.get(this.photos.get(position)) == null) {
                    selected = false;
                } else {
                    selected = ((Boolean) this.selectedMap.get(this.photos.get(position))).booleanValue();
                }
                // Nine is the cap: at nine selections only unselecting taps go through, and the
                // listener is told about the blocked tap.
                if (this.selectedCount == 9 && !selected) {
                    this.listener.onLimitReached();
                } else {
                    // The flag, the count, the row refresh and the callback change together, so
                    // the border and the caller stay in step.
                    this.selectedMap.put(photo, Boolean.valueOf(!selected));
                    if (!selected) {
                        this.selectedCount++;
                    } else {
                        this.selectedCount--;
                    }
                    notifyItemChanged(position);
                    this.listener.onPhotoSelected((Photo) this.photos.get(position), !selected);
                }
            }
        }
    }

    public PhotoSelectAdapter(Activity activity) {
        this.activity = activity;
        this.photos = new ArrayList();
        WindowManager windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = windowManager.getDefaultDisplay().getHeight();
        int COLUMN_COUNT = activity.getResources().getInteger(R.integer.z);
        this.spacing = DensityUtils.dpToPx(this.activity, 1.0f);
        // Cell side from the display width; for example, width 1080, 3 columns and a 3-pixel
        // spacing give (1080 - (3 * 3 - 1)) / 3 = 357.
        this.itemSize = (windowManager.getDefaultDisplay().getWidth() - (this.spacing * COLUMN_COUNT - 1)) / COLUMN_COUNT;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the add button; any other type inflates a photo cell whose clicks go to
        // this adapter.
        if (viewType == 0) {
            AddPhotoViewHolder addPhotoViewHolder = new AddPhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ch, parent, false));
            return addPhotoViewHolder;
        }
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.d6, parent, false);
        layout.setOnClickListener(this);
        PhotoViewHolder photoViewHolder = new PhotoViewHolder(layout);
        return photoViewHolder;
    }

    public final void deselectPhoto(Photo photo) {
        // Flips the stored flag and lowers the count by one; the photo needs an entry in the map,
        // since its Boolean is unboxed here.
        boolean selected = ((Boolean) this.selectedMap.get(photo)).booleanValue();
        this.selectedCount--;
        this.selectedMap.put(photo, Boolean.valueOf(!selected));
        notifyItemChanged(this.photos.indexOf(photo));
    }

    /**
     * Marks each listed photo unselected and lowers the count once per photo, whatever its earlier
     * flag was; only photos still in the grid get a row refresh.
     */
    public final void deselectPhotos(List<Photo> photos) {
        for (Photo photo : photos) {
            this.selectedMap.put(photo, Boolean.valueOf(false));
            this.selectedCount--;
            int index = this.photos.indexOf(photo);
            if (index != -1) {
                notifyItemChanged(index);
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Position -1 selects the add-button type, and all other positions are photo cells.
        return position == -1 ? 0 : 1;
    }
}
