/*
 * Shows a list of photos with delete buttons in a RecyclerView, each thumbnail loaded from the
 * photo's path through GlideApp. The public photos list is the data. addPhoto, removePhoto and the
 * delete button edit it and send the matching notification, and only the button reports to
 * listener.
 */
package com.belribex.magical;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.commons.entity.Photo;

import java.util.ArrayList;
import java.util.List;

public final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

  private Activity activity;
  public List<Photo> photos = new ArrayList<>();
  public OnPhotoRemoveListener listener = null;

  public PhotoAdapter(Activity activity) {
    this.activity = activity;
  }

  @Override
  public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.db, parent, false);
    return new PhotoViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
    final Photo photo = photos.get(position);
    GlideApp.with(activity).load(photo.getPath()).centerCrop().fitCenter().into(holder.thumbnail);
    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The index is read at click time rather than taken from the bind-time position, since
        // earlier removals shift rows without rebinding them. NO_POSITION means the row is no
        // longer tied to an item, and the click is ignored.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
          photos.remove(holder.getAdapterPosition());
          notifyItemRemoved(holder.getAdapterPosition());
          if (listener != null) listener.onRemove(photo);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return photos != null ? photos.size() : 0;
  }

  public void addPhoto(Photo photo) {
    if (photos != null) {
      photos.add(photo);
      // The new item is last, e.g. three photos become four and index 3 is announced.
      int position = photos.size() - 1;
      notifyItemInserted(position);
    }
  }

  public void removePhoto(Photo photo) {
    if (photos != null) {
      // indexOf and remove both match the first photo that is equal, and an absent photo changes
      // nothing.
      int position = photos.indexOf(photo);
      if (position != -1) {
        photos.remove(photo);
        notifyItemRemoved(position);
      }
    }
  }

  public interface OnPhotoRemoveListener {
    void onRemove(Photo v);
  }

  public static final class PhotoViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;
    ImageView deleteButton;

    public PhotoViewHolder(final View itemView) {
      super(itemView);
      thumbnail = (ImageView) itemView.findViewById(R.id.g_);
      deleteButton = (ImageView) itemView.findViewById(R.id.e5);
    }
  }
}
