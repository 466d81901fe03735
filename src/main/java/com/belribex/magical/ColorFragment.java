/*
 * Offers a horizontal strip of fixed colours plus a picker dialog, and both set the paint colour
 * of the host's current sticker. onViewCreated loads the palette array into a ColorAdapter, which
 * paints each cell's swatch from its integer, and registers the fragment as the click listener.
 * onItemClick then indexes the same array by position, so the list and the array must keep the
 * same order. Both paths set TextStickerHelper.alignmentChanged before writing the colour and
 * invalidating the view. Showing the fragment again only scrolls the strip back to its start.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.xiaopo.flying.sticker.StickerView;

import java.util.Arrays;
import java.util.List;
import android.support.v7.widget.SimpleItemAnimator;

public final class ColorFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener, Refreshable {
    private RecyclerView colorList;
    private ColorAdapter adapter;
    private List<Integer> colors;
    private StickerView stickerView;
    private float density;
    
    /**
     * Colours packed as signed ARGB ints, as setBackgroundColor and setColor take them; the
     * adapter shows them in this order and onItemClick reads them back by position.
     */
    private Integer[] colorPalette = {
            -1, -16777216, -397510, -205052, -275635, -23471, -37329, -27004, -39579, -59836, -2817792,
            -18733, -74518, -29247, -105553, -5635841, -3126808, -1408771, -5340677, -1980929, -3878657, -6836993,
            -10654736, -13611009, -16357953, -15302170, -13318165, -9445124, -6363137, -4981761, -10092579, -9440345,
            -16194682, -8821414, -6590890, -2565928, -6579301, -11908534
    };
    
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle saved) {
        return inflater.inflate(R.layout.c2, group, false);
    }
    
    @Override
    public final void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        
        stickerView = ((StickerEditorHost) getActivity()).getStickerView();
        
        colorList = (RecyclerView) view.findViewById(R.id.mh);
        colorList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ColorAdapter(getActivity());
        colorList.setAdapter(adapter);
        
        // Arrays.asList wraps the array rather than copying it, so colors and colorPalette share
        // the same entries.
        colors = Arrays.asList(colorPalette);
        adapter.setItems(colors);
        adapter.itemClickListener = this;
        
        view.findViewById(R.id.gg).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // A new dialog is built on every tap and seeded with the current sticker's colour
                // when there is one.
                final ColorPickerDialog dialog = new ColorPickerDialog(getActivity());
                if (stickerView != null && stickerView.getCurrentSticker() != null) {
                    dialog.setInitialColor(stickerView.getCurrentSticker().getPaintConfig().getColor());
                }
                // The colour is read on dismiss rather than through a confirm callback, so every
                // way of closing the dialog reaches this check.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(final DialogInterface dialogInterface) {
                        // 0 means no color was picked
                        int color = dialog.getSelectedColor();
                        if (color != 0 && stickerView != null && stickerView.getCurrentSticker() != null) {
                            TextStickerHelper.alignmentChanged = true;
                            stickerView.getCurrentSticker().getPaintConfig().setColor(color);
                            stickerView.invalidate();
                        }
                    }
                });
                dialog.show();
            }
        });
        
        // density turns the dp values used in onItemClick into pixels, so onViewCreated must have
        // run before any click arrives.
        density = getResources().getDisplayMetrics().density;
        ((SimpleItemAnimator) colorList.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    
    @Override
    public final void onItemClick(final View v, final int position) {
        if (stickerView != null && stickerView.getCurrentSticker() != null) {
            
            // Passes 44 dp and 56 dp scaled by density; at density 3.0 these are 132 and 168
            // pixels.
            RecyclerViewCenter.centerItemInView(colorList, position, 44.0f * density, 56.0f * density);
            // Rebinds the tapped cell; change animations were switched off in onViewCreated, so
            // the rebind has no cross-fade.
            adapter.notifyItemChanged(position);
            
            TextStickerHelper.alignmentChanged = true;
            stickerView.getCurrentSticker().getPaintConfig().setColor(colorPalette[position]);
            stickerView.invalidate();
        }
    }
    
    @Override
    public final void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        
        if (!hidden) {
            refresh();
        }
    }
    
    @Override
    public final void refresh() {
        colorList.scrollToPosition(0);
    }
    
    
    /**
     * Adapter with a single view type: every position uses type 0 and the layout registered under
     * it, and binding only sets the cell's background colour.
     */
    static final class ColorAdapter extends BaseRecyclerAdapter {
        
        public ColorAdapter(final Context context) {
            super(context);
        }
        
        @Override
        public final ItemType[] getItemTypes() {
            ItemType[] types = new ItemType[1];
            types[0] = new ItemType(0, R.layout.dg);
            return types;
        }
        
        @Override
        public final int getItemViewType(final int position) {
            return 0;
        }
        
        @Override
        public final void bindItem(final int position, final View v, final int viewType, final Object data) {
            // data is the Integer from the palette list, and a null entry would fail when unboxed.
            int color = (Integer) data;
            v.findViewById(R.id.ge).setBackgroundColor(color);
        }
        
        @Override
        public final void onItemClick(final View v, final int viewType) {}
    }
}
