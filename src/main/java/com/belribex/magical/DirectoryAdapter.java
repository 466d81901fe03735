/*
 * Shows a list of photo directories in a RecyclerView, one row per directory with a cover loaded
 * through Glide from its first photo, its name and its photo count. Binding and clicks both read
 * the public directories list directly, so callers fill or replace it and then notify the adapter.
 * All row views share this adapter as their click listener: binding stores the row position in a
 * view tag, and onClick reads it back to report the directory to itemClickListener.
 */
package com.belribex.magical;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

public final class DirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
    public OnDirectoryClickListener itemClickListener = null;

    private Activity activity;

    public List<PhotoDirectory> directories = new ArrayList<>();

    public DirectoryAdapter(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cl, viewGroup, false);
        // One listener serves every row, so the row is identified later through the position tag
        // set in onBindViewHolder.
        view.setOnClickListener(this);
        return new DirectoryViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        DirectoryViewHolder holder = (DirectoryViewHolder) viewHolder;
        // The cover view id is reused as the tag key, and onClick reads the same key, so both must
        // stay in step; rebinding a recycled view overwrites the tag with the new position.
        holder.itemView.setTag(R.id.g_, position);
        PhotoDirectory directory = directories.get(position);

        if (!(directory.getPhotos().size() == 0))
        {
            GlideApp.with(activity)
                    .load(((Photo) directory.getPhotos().get(0)).getPath())
                    .centerCrop()
                    .into(holder.coverView);
        }
        else
        {
            // Clearing is needed for recycled rows; otherwise a row for an empty directory would
            // keep the cover of the directory it showed before.
            GlideApp.with(activity).clear(holder.coverView);
        }

        holder.nameView.setText(directory.getName());
        String count = String.valueOf(directory.getPhotos().size());
        holder.countView.setText(count);
    }

    @Override
    public final int getItemCount()
    {
        // A null list is reported as zero rows.
        return directories != null ? directories.size() : 0;
    }

    @Override
    public final void onClick(View v)
    {
        OnDirectoryClickListener listener = itemClickListener;
        if (listener != null)
        {
            // The position is the one stored at the last bind, so it indexes directories as the
            // list stood then.
            int position = (Integer) v.getTag(R.id.g_);
            listener.onDirectoryClick(directories.get(position), position);
        }
    }

    public static final class DirectoryViewHolder extends RecyclerView.ViewHolder
    {
        ImageView coverView;
        TextView nameView;
        TextView countView;

        public DirectoryViewHolder(View view)
        {
            super(view);
            coverView = view.findViewById(R.id.g_);
            nameView = view.findViewById(R.id.kw);
            countView = view.findViewById(R.id.ok);
        }
    }

    public interface OnDirectoryClickListener
    {
        void onDirectoryClick(PhotoDirectory directory, int position);
    }
}
