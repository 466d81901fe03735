/*
 * Lists file paths in a RecyclerView, showing for each a bitmap read from a chunk inside the file
 * and a lock icon set from a lock flag in another chunk. The selected row is marked with a drawn
 * border. Chunks are found with WfFileReader2 using the adapter's type, and lock flags are cached
 * per position. A click either opens ProVideoActivity for a locked item while purchased is false,
 * or reports the path to the listener and moves the selection.
 */
package com.belribex.magical;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.magical.pins.widget.RoundFrameLayout;
import com.belribex.magical.ui.ProVideoActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

  private static final String TAG = VideoAdapter.class.getSimpleName();
  /**
   * Passed to every chunk lookup in the files.
   */
  public int type = 0;
  /**
   * Adapter position of the selected row, or -1 while nothing is selected.
   */
  public int selectedPosition = -1;
  Activity activity;
  boolean purchased;
  public OnItemSelectListener listener;
  private List<String> items;
  /**
   * Maps adapter position to the 0 or 1 lock flag read by readLockState.
   */
  private HashMap<Integer, Integer> lockCache;

  public VideoAdapter(Activity activity, List<String> items) {
    this.activity = activity;
    this.items = items;
    lockCache = new HashMap<>();
  }

  public static void prepare() {
  }

  @Override
  public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(activity).inflate(R.layout.d9, parent, false);
    return new VideoViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final VideoViewHolder holder, final int position) {
    if (position == selectedPosition) {
      holder.selectedMark.setVisibility(View.VISIBLE);
      DrawableBuilder
          .builder()
          .radius(activity, 1.9f)
          .border(activity, 2f, android.support.v4.content.ContextCompat.getColor(activity, R.color.dp))
          .corner(0)
          .into(holder.selectedMark);
    } else {
      holder.selectedMark.setVisibility(View.GONE);
    }
    final String path = items.get(position);
    // A null path or a type of 0 or less skips every step below, leaving the holder as it was.
    if (path != null && type > 0) {
      try {
        WfFileReader2.Chunk chunk = WfFileReader2.findChunkInFile(path, 2, type);
        // Cleared first so a recycled holder keeps no listener from an earlier row when no chunk
        // is found.
        holder.image.setOnClickListener(null);
        if (chunk != null) {
          // A chunk without data gets no image but still gets the click listener.
          if (chunk.data != null) {
            GlideApp.with(activity).asBitmap().load(chunk.data).centerCrop().into(holder.image);
          }
          holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              prepare();
              if (isLocked(path, position) == 1 && !purchased) {
                ProVideoActivity.start(activity, "");
              } else {
                if (listener != null) {
                  listener.onSelect(path);
                }
                // notifyItemChanged gets the old selectedPosition before it is overwritten, then the new one.
                // Swapping these lines would pass the new value twice.
                notifyItemChanged(selectedPosition);
                selectedPosition = holder.getAdapterPosition();
                notifyItemChanged(selectedPosition);
              }
            }
          });
        }
        if (isLocked(path, position) == 1 && !purchased) {
          holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
          holder.lockIcon.setVisibility(View.GONE);
        }
      } catch (IOException e) {
        // A failed file read is logged; the holder's image, click listener and lock icon are cleared.
        e.printStackTrace();
        GlideApp.with(activity).clear(holder.image);
        holder.image.setOnClickListener(null);
        holder.lockIcon.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  /**
   * Uses the cached flag when present and reads the file otherwise; if unboxing the cached value
   * throws, it reads the file too.
   */
  private int isLocked(String path, int position) {
    int locked = 0;
    if (lockCache.containsKey(position)) {
      try {
        locked = lockCache.get(position);
      } catch (Exception e) {
        e.printStackTrace();
        locked = readLockState(path, position);
      }
    } else {
      locked = readLockState(path, position);
    }
    return locked;
  }

  // Reads the "lock" flag from the item's JSON chunk and caches it per position.
  private int readLockState(String path, int position) {
    int locked = 0;
    try {
      WfFileReader2.Chunk chunk = WfFileReader2.findChunkInFile(path, 1, type);
      if (chunk != null && chunk.data != null) {
        // The bytes are decoded with the platform default charset.
        String jsonstr = new String(chunk.data);
        int lockindex = jsonstr.indexOf("lock\":");
        // The match must leave at least eight characters, and only the single character right
        // after the colon counts: in {"lock":1} the match is at 2, the length is 10, and
        // substring(8, 9) is "1".
        if (lockindex >= 0 & lockindex < jsonstr.length() - 7) {
          String lockstr = jsonstr.substring(lockindex + 6, lockindex + 7);
          if (lockstr.equals("1")) {
            locked = 1;
          }
          // Only a found flag is cached; a missing key or a failed read returns 0 uncached, so the
          // file is read again next time.
          lockCache.put(position, locked);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return locked;
  }

  /**
   * Looks up its views once when the row is inflated, so binding only sets their state.
   */
  static final class VideoViewHolder extends RecyclerView.ViewHolder {

    private ImageView image;
    private RoundFrameLayout frame;
    private ImageView lockIcon;
    private View selectedMark;

    public VideoViewHolder(final View itemView) {
      super(itemView);
      frame = (RoundFrameLayout) itemView.findViewById(R.id.jj);
      image = (ImageView) itemView.findViewById(R.id.i0);
      lockIcon = (ImageView) itemView.findViewById(R.id.hu);
      selectedMark = itemView.findViewById(R.id.nm);
    }
  }

  public interface OnItemSelectListener {

    void onSelect(String path);
  }
}
