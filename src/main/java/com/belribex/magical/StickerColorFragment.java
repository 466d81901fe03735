/*
 * Lets the user pick a color and a strength for either the shadow (mode 0) or the stroke (mode 1)
 * of the sticker currently selected in the host activity's StickerView. The mode comes from the
 * fragment arguments, and every later branch reads it. There are three edit paths: tapping a
 * palette swatch (onItemClick), choosing a color in a ColorPickerDialog, and dragging the seek bar
 * (onProgressChanged). Each path writes to the sticker's paint config, sets
 * TextStickerHelper.alignmentChanged, then calls self() on the sticker and invalidate() on the
 * view. refresh(), which runs whenever the fragment is shown again, pulls the sticker's current
 * shadow alpha or stroke width back into the seek bar.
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
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;
import com.xiaopo.flying.sticker.StickerView;

import java.util.Arrays;
import android.support.v7.widget.SimpleItemAnimator;

public final class StickerColorFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener, Refreshable, AdjustSeekBar.OnSeekBarChangeListener {
    private ColorAdapter adapter;
    private StickerView stickerView;
    /**
     * Read from the "extra1" argument in onViewCreated; any value other than 0 takes the stroke
     * branches, except in refresh, which tests for 1 explicitly.
     */
    int mode; // 0阴影  1描边
    private ImageView typeIcon;
    private RecyclerView colorList;
    private AdjustSeekBar seekBar;
    /**
     * Screen density, used to turn the dp sizes passed to RecyclerViewCenter into pixels; it is
     * set at the end of onViewCreated, before any item click can arrive.
     */
    private float density;

    /**
     * Palette shown in the list; onItemClick indexes it by adapter position, so it must stay the
     * same list handed to the adapter.
     */
    private Integer[] colors = {
            0xFFFFFFFF, 0xFF000000, 0xFFF9EF3A, 0xFFFCDF04, 0xFFFBCB4D, 0xFFFFA451, 0xFFFF6E2F, 0xFFFF9684, 0xFFFF6565,
            0xFFFF1644,0xFFD50100, 0xFFFFB6D3, 0xFFFEDCEA, 0xFFFF8DC1, 0xFFFE63AF, 0xFFAA00FF, 0xFFD049E8,
            0xFFEA80FD, 0xFFAE81FB, 0xFFE1C5FF, 0xFFC4D0FF, 0xFF97ACFF, 0xFF5D6BF0, 0xFF304FFF, 0xFF0665BF,
            0xFF1681E6,0xFF34C7EB, 0xFF6FE0FC, 0xFF9EE7FF,0xFFB3FBFF,  0xFF65FFDD, 0xFF6FF3A7, 0xFF08E386,
            0xFF79655A,  0xFF9B6E56, 0xFFD8D8D8, 0xFF9B9B9B,  0xFF4A4A4A};

    /**
     * Creates the fragment with the mode stored under "extra1", so the mode survives fragment
     * recreation through the arguments bundle.
     */
    public static StickerColorFragment newInstance(int mode) {
        Bundle args = new Bundle();
        StickerColorFragment fragment = new StickerColorFragment();
        args.putInt("extra1", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c5, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the hosting activity implements StickerEditorHost; any other activity makes this
        // cast throw.
        stickerView = ((StickerEditorHost) getActivity()).getStickerView();
        mode = getArguments().getInt("extra1",0);

        typeIcon = (ImageView) view.findViewById(R.id.gi);
        seekBar = (AdjustSeekBar) view.findViewById(R.id.ac);
        // In stroke mode the bar spans 0 to 100, which maps to stroke widths 0 to 14 through the
        // progress/100f*14 formula; shadow mode starts the bar at 100 and leaves its max
        // unchanged.
        if(mode == 1 ){
            seekBar.setMax(100);
        }else{
            colors = new Integer[] {
                    0xFFFFFFFF, 0xFF000000, 0xFFF9EF3A, 0xFFFCDF04, 0xFFFBCB4D, 0xFFFFA451, 0xFFFF6E2F, 0xFFFF9684, 0xFFFF6565,
                    0xFFFF1644, 0xFFD50100, 0xFFFFB6D3, 0xFFFEDCEA, 0xFFFF8DC1, 0xFFFE63AF, 0xFFAA00FF, 0xFFD049E8,
                    0xFFEA80FD, 0xFFAE81FB, 0xFFE1C5FF, 0xFFC4D0FF, 0xFF97ACFF, 0xFF5D6BF0, 0xFF304FFF, 0xFF0665BF,
                    0xFF1681E6, 0xFF34C7EB, 0xFF6FE0FC, 0xFF9EE7FF,0xFFB3FBFF,  0xFF65FFDD, 0xFF6FF3A7, 0xFF08E386,
                    0xFF79655A,  0xFF9B6E56, 0xFFD8D8D8, 0xFF9B9B9B,  0xFF4A4A4A};
            seekBar.setProgress(100);
        }

        typeIcon.setImageResource(mode==0?R.drawable.mf : R.drawable.mi);

        colorList = (RecyclerView) view.findViewById(R.id.mh);
        colorList.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        colorList.setAdapter(adapter = new ColorAdapter(getActivity()));
        // The adapter receives a list view of whichever colors array is current at this point, so
        // the reassignment above must happen first.
        adapter.setItems(Arrays.asList(colors));
        adapter.itemClickListener = this;
        seekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.gg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog dialog = new ColorPickerDialog(getActivity());
                // The dialog is seeded with the sticker's current shadow or stroke color only when
                // a sticker is selected.
                if (stickerView != null && stickerView.getCurrentSticker() != null){
                    dialog.setInitialColor(mode == 0 ? stickerView.getCurrentSticker().getPaintConfig().getShadowColor() :
                            stickerView.getCurrentSticker().getPaintConfig().getStokeColor());
                }
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        int color = dialog.getSelectedColor();
                        // A selected color of 0 skips every change, as does having no current
                        // sticker.
                        if (color !=0 && stickerView != null && stickerView.getCurrentSticker() != null){
                            TextStickerHelper.alignmentChanged = true;
                            if(mode == 0){
                                stickerView.getCurrentSticker().getPaintConfig().setShadowColor(color);
                                seekBar.setProgress(stickerView.getCurrentSticker().getPaintConfig().getShadowAlpha());
                            }else{
                                // When the stroke width rounds to 0 px, a color alone would show
                                // nothing, so a width of 20% of the bar is applied first: with max
                                // 100, progress is 20 and the width is 20*14/100 = 2.8.
                                if ((int) stickerView.getCurrentSticker().getPaintConfig().getTextStokeWidth2Px(getActivity()) == 0){
                                    int progress = (int) (seekBar.getMax()*0.2f);
                                    seekBar.setProgress(progress);
                                    stickerView.getCurrentSticker().getPaintConfig().setTextStokeWidth(getActivity(),progress * 14f/100);
                                }

                                stickerView.getCurrentSticker().getPaintConfig().setStokeColor(color);
                            }

                            stickerView.getCurrentSticker().self();
                            stickerView.invalidate();

                        }


                    }
                });

                dialog.show();
            }
        });

        density = getResources().getDisplayMetrics().density;
        ((SimpleItemAnimator)colorList.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    @Override
    public void onItemClick(View view, int position) {

        if (stickerView != null && stickerView.getCurrentSticker() != null) {
            RecyclerViewCenter.centerItemInView( colorList, position, 44*density, 40*density);
            adapter.setSelectedPosition(position);

            TextStickerHelper.alignmentChanged = true;
            if(mode == 0){
                stickerView.getCurrentSticker().getPaintConfig().setShadowColor(colors[position]);
                // Shadow mode resyncs the bar with the sticker's stored shadow alpha, because the
                // bar shows the value of whichever sticker is current.
                seekBar.setProgress(stickerView.getCurrentSticker().getPaintConfig().getShadowAlpha());

            }else{
                if ((int) stickerView.getCurrentSticker().getPaintConfig().getTextStokeWidth2Px(getActivity()) == 0){
                    int progress = (int) (seekBar.getMax()*0.2f);
                    seekBar.setProgress(progress);
                    stickerView.getCurrentSticker().getPaintConfig().setTextStokeWidth(getActivity(),progress * 14f/100);
                }
                stickerView.getCurrentSticker().getPaintConfig().setStokeColor(colors[position]);

            }

            stickerView.getCurrentSticker().self();
            stickerView.invalidate();
        }

    }

    @Override
    public void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {

        if (fromUser && stickerView != null && stickerView.getCurrentSticker() != null){
            TextStickerHelper.alignmentChanged = true;

            if(mode == 0){
                stickerView.getCurrentSticker().getPaintConfig().setShadowAlpha(progress);
            }else{
                stickerView.getCurrentSticker().getPaintConfig().setTextStokeWidth(getActivity(),progress/100f*14);
            }

            stickerView.getCurrentSticker().self();
            stickerView.invalidate();

        }
    }

    @Override
    public void onStartTrackingTouch() {

    }

    @Override
    public void onStopTrackingTouch(AdjustSeekBar seekBar) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            refresh();
        }
    }

    @Override
    public void refresh() {
        if (stickerView != null && stickerView.getCurrentSticker() != null) {

            if(mode == 0){
                seekBar.setProgress(stickerView.getCurrentSticker().getPaintConfig().getShadowAlpha()) ;

            }else if(mode == 1){
                seekBar.setProgress((int) (stickerView.getCurrentSticker().getPaintConfig().getTextStokeWidth2Px(getActivity())/14f*100));
            }
            colorList.scrollToPosition(0);
        }

    }


    /**
     * Single-type adapter: every row uses layout dg, and binding paints the swatch view ge with
     * the Integer color stored for that position.
     */
    static final class ColorAdapter extends BaseRecyclerAdapter {

        @Override
        public ItemType[] getItemTypes() {
            return new ItemType[]{new ItemType(0, R.layout.dg)};
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onItemViewCreated(View view, int position) {
        }

        @Override
        public void bindItem(int position, View sub, int id, Object object) {
            Integer color = (Integer) object;
            sub.findViewById(R.id.ge).setBackgroundColor(color);

        }

        public ColorAdapter(Context context) {
            super(context);
        }
    }
}
