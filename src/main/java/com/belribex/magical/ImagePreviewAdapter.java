/*
 * Lists images given as path strings, loading each into its row's ImageView through Glide with
 * center cropping and a cross-fade.
 */
package com.belribex.magical;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.artists.R;

import java.util.List;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public final class ImagePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> paths;

    final class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.i0);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder w, int i) {
        // Positions past the end of the list and null paths load nothing, so the row's image view
        // keeps whatever it showed before.
        if (this.paths != null && this.paths.size() > i) {
            final String path = this.paths.get(i);
            if (path != null) {
                GlideApp.with(this.context).load(path).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(((ImageViewHolder) w).image);
            }
        }
    }

    /**
     * The list is kept by reference, so later changes to it appear only after the caller notifies
     * the adapter.
     */
    public ImagePreviewAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public final int getItemCount() {
        // A null list gives an empty grid.
        return this.paths == null ? 0 : this.paths.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.d_, parent, false));
    }
}
