/*
 * Feeds a RecyclerView of color swatches that show either flat colors from the colors list or
 * two-stop vertical gradients from the gradients list, with solidMode choosing which list drives
 * both the item count and the binding. Each bound row paints its swatch through BackgroundHelper
 * and gets a click handler that plays a short press pulse, reports the pick and then rebinds the
 * row. Solid picks go to the listener when one is set and otherwise to the default EventBus, while
 * gradient picks always go to the EventBus.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

import com.belribex.artists.R;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public final class ColorPickerAdapter extends RecyclerView.Adapter {
    private Context             context;
    public   List<String>       colors;
    public   List<List<String>> gradients;
    private  boolean            solidMode;
    public   OnColorSelectedListener listener;

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder w, final int i) {
        ColorViewHolder holder = (ColorViewHolder) w;
        if (solidMode) {
            final String s = colors.get(i);
            BackgroundHelper.newBuilder().solidColor(Color.parseColor(s)).into(holder.swatch);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    view.clearAnimation();
                    // Scales to 85% around the view's own center (pivot type 1 at 0.5, 0.5);
                    // repeat mode 2 reverses and one repeat plays it back, so the swatch shrinks
                    // for 200 ms and then grows back for 200 ms.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, 1, 0.5f, 1, 0.5f);
                    scaleAnimation.setDuration(200);
                    scaleAnimation.setRepeatMode(2);
                    scaleAnimation.setRepeatCount(1);
                    view.startAnimation(scaleAnimation);
                    // Listener and event are exclusive: once a listener is set, solid picks no
                    // longer reach the EventBus.
                    if (ColorPickerAdapter.this.listener != null) {
                        ColorPickerAdapter.this.listener.onColorSelected(s);
                    } else {
                        EventBus.getDefault().post(new NamedValue(s, i));
                    }
                    ColorPickerAdapter.this.notifyItemChanged(i);
                }
            });
            return;
        }
        // Each gradient entry needs at least two strings, the top color and then the bottom color;
        // further entries are ignored.
        final String s = gradients.get(i).get(0);
        final String s2 = gradients.get(i).get(1);
        BackgroundHelper.newBuilder().gradient(GradientDrawable.Orientation.TOP_BOTTOM, Color.parseColor(s), Color.parseColor(s2)).into(holder.swatch);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                view.clearAnimation();
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, 1, 0.5f, 1, 0.5f);
                scaleAnimation.setDuration(200);
                scaleAnimation.setRepeatMode(2);
                scaleAnimation.setRepeatCount(1);
                view.startAnimation(scaleAnimation);
                // Gradient picks ignore the listener and always post both colors together with the
                // bound position.
                EventBus.getDefault().post(new ResourceInfo(s, s2, i));
                ColorPickerAdapter.this.notifyItemChanged(i);
            }
        });
    }

    /**
     * Starts in solid mode with two empty lists; the public lists are filled by callers, and
     * nothing here notifies the adapter when they change.
     */
    public ColorPickerAdapter(Context context) {
        this.context = context;
        this.colors = new ArrayList<>();
        this.gradients = new ArrayList<>();
        this.solidMode = true;
    }

    @Override
    public final int getItemCount() {
        // The count follows the active mode, so a null or empty list in that mode gives an empty
        // grid.
        if (this.solidMode) {
            return this.colors != null ? this.colors.size() : 0;
        }
        return this.gradients != null ? this.gradients.size() : 0;
    }

    public final void setSolidMode(boolean solidMode) {
        this.solidMode = solidMode;
        // A full refresh is needed because switching modes changes both the item count and what
        // every row shows.
        this.notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ColorViewHolder viewHolder = new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cp, parent, false));
        return viewHolder;
    }

    /**
     * Keeps the swatch view found by id in the inflated row; the click listener goes on the row
     * itself.
     */
    static final class ColorViewHolder extends RecyclerView.ViewHolder {
        View swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.swatch = itemView.findViewById(R.id.rh);
        }
    }

    /**
     * Receives the color string of a tapped solid swatch; gradient taps never reach it.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(String color);
    }
}
