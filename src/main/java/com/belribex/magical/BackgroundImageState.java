/*
 * Shows each background pattern as a swatch. onBindViewHolder draws the pattern image when one
 * loads, falls back to the pattern's colour, and highlights the item that is the shared selected
 * field. Each item's PatternClick changes that field, posts the choice or calls the listener, and
 * then rebinds every row so the old and new highlights both update. items must be set before
 * anything is shown; while it is null the row is empty.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.magical.pins.entity.BgImg;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The collage background pattern row. A tap selects a pattern and posts an EffectInfo on the
 * default EventBus; tapping the selected one again clears the selection.
 */
public final class BackgroundImageState extends RecyclerView.Adapter<BackgroundImageState.PatternHolder> {

    public interface Listener {
        void onSelectionCleared();
    }

    private final Context context;
    public List<BgImg> items;
    /**
     * Compared by reference with each bound item, so an equal but different BgImg in a new list is
     * not shown as selected.
     */
    public BgImg selected;
    public Listener listener;

    public BackgroundImageState(Context context) {
        this.context = context;
    }

    public void resetSelection() {
        selected = null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PatternHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PatternHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cp, parent, false));
    }

    @Override
    public void onBindViewHolder(PatternHolder holder, int position) {
        final BgImg bgImg = items.get(position);
        // A missing image name, unreadable bytes or undecodable bytes all lead to the colour
        // fallback, with white passed to ColorUtils.parseColor as its fallback value.
        byte[] bytes = bgImg.getBackdropImage() == null ? null : PosterAssets.loadPatternImage(context, bgImg.getBackdropImage());
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null) {
            holder.swatch.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
        } else {
            holder.swatch.setBackgroundColor(ColorUtils.parseColor(bgImg.getBackdropColor(), Color.WHITE));
        }
        holder.itemView.setSelected(bgImg == selected);
        holder.itemView.setOnClickListener(new PatternClick(this, bgImg, position));
    }

    private static final class PatternClick implements View.OnClickListener {
        private final BackgroundImageState adapter;
        private final BgImg bgImg;
        /**
         * The position as bound, sent as the first value of the EffectInfo.
         */
        private final int position;

        PatternClick(BackgroundImageState adapter, BgImg bgImg, int position) {
            this.adapter = adapter;
            this.bgImg = bgImg;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // A second tap on the selected pattern clears it and tells the listener; no event is
            // posted in that case.
            if (adapter.selected == bgImg) {
                adapter.resetSelection();
                if (adapter.listener != null) {
                    adapter.listener.onSelectionCleared();
                }
            } else {
                adapter.selected = bgImg;
                EventBus.getDefault().post(new EffectInfo(position, bgImg.getBackdropImage(), bgImg.getBackdropColor(), bgImg.getLock(), bgImg.getBid()));
            }
            // A full refresh is used because the previously selected row's position is not kept.
            adapter.notifyDataSetChanged();
        }
    }

    static final class PatternHolder extends RecyclerView.ViewHolder {
        final View swatch;

        PatternHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.rh);
        }
    }
}
