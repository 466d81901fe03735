/*
 * Lets the user pick a solid background colour and pushes it to the shared BackgroundEditor
 * singleton. A colour comes either from a fixed horizontal swatch list or from a
 * ColorPickerDialog. A seek bar sends padding to the same editor. The commit and restore buttons
 * both end by asking ImageEditActivity to close the fragment. Swatch taps set pendingTab to 3
 * before the colour, while the dialog sets only the colour.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;
import com.xiaopo.flying.sticker.BackgroundView;

import java.util.Arrays;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SimpleItemAnimator;

public class ColorPickerFragment extends BaseFragment3 implements BaseRecyclerAdapter.OnItemClickListener,
        BaseActivity.BackInterceptor, AdjustSeekBar.OnSeekBarChangeListener {
    private BackgroundView backgroundView;

    private RecyclerView colorList;
    private ColorAdapter adapter;

    private float density;

    private AdjustSeekBar seekBar;

    /**
     * Packed ARGB ints. The array index equals the adapter position, so onItemClick reads
     * colors[position] directly.
     */
    private Integer[] colors = new Integer[]{
            Color.WHITE,
            Color.BLACK,
            -397510,
            -205052,
            -275635,
            -23471,
            -37329,
            -27004,
            -39579,
            -59836,
            -2817792,
            -18733,
            -74518,
            -29247,
            -105553,
            -5635841,
            -3126808,
            -1408771,
            -5340677,
            -1980929,
            -3878657,
            -6836993,
            -10654736,
            -13611009,
            -16357953,
            -15302170,
            -13318165,
            -9445124,
            -6363137,
            -4981761,
            -10092579,
            -9440345,
            -16194682,
            -8821414,
            -6590890,
            -2565928,
            -6579301,
            -11908534,
    };

    public static ColorPickerFragment newInstance() {
        Bundle args = new Bundle();
        ColorPickerFragment fragment = new ColorPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bs, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seekBar = view.findViewById(R.id.ac);

        // This cast requires the host to be ImageEditActivity; the view is used when a seek-bar
        // drag starts.
        backgroundView = ((ImageEditActivity) getActivity()).backgroundView;

        colorList = view.findViewById(R.id.mh);
        colorList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ColorAdapter(getActivity());
        colorList.setAdapter(adapter);

        // The adapter's list is a view over this array, in the same order.
        adapter.setItems(Arrays.asList(colors));
        adapter.itemClickListener = this;

        seekBar.setOnSeekBarChangeListener(this);

        view.findViewById(R.id.bx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commit comes first so that onEditChanged runs after the change is final.
                BackgroundEditor.getInstance().commit();
                // Commit runs first so the host is notified only after the change is final.
                if (host != null) {
                    host.onEditChanged();
                }
                registerToEditor();
            }
        });

        view.findViewById(R.id.bi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundEditor.getInstance().restore();
                registerToEditor();
            }
        });

        view.findViewById(R.id.bt).setVisibility(View.GONE);
        TextView titleView = view.findViewById(R.id.qr);
        titleView.setText(R.string.aa);


        // Opens a colour dialog; the result is read in the dismiss listener, so any way of closing
        // the dialog reaches it.
        view.findViewById(R.id.gg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity());
                colorPickerDialog.setInitialColor(BackgroundEditor.getInstance().currentType);
                colorPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        int selectedColor = colorPickerDialog.getSelectedColor();
                        // A result of 0 counts as no choice, so fully transparent black cannot be
                        // applied from the dialog and the editor keeps its colour.
                        if (selectedColor != 0) {
                            BackgroundEditor.getInstance().setColor(selectedColor);
                        }
                    }
                });
                colorPickerDialog.show();
            }
        });

        // Density converts the 40 dp centering offset to pixels. The cast below assumes the list
        // uses a SimpleItemAnimator, and change animations are turned off so a swatch rebinding on
        // selection does not cross-fade.
        density = getResources().getDisplayMetrics().density;

        ((SimpleItemAnimator) colorList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public final void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            BackgroundEditor.getInstance().setPadding(progress);
        }
    }

    /**
     * When both currentTab and pendingTab are 0, white with pendingTab 3 is set before padding
     * starts. Unlike the background list, this also calls saveMatrix on the background view.
     */
    @Override
    public final void onStartTrackingTouch() {
        if (BackgroundEditor.getInstance().currentTab == 0 && BackgroundEditor.getInstance().pendingTab == 0) {
            BackgroundEditor.getInstance().setColor(Color.WHITE).pendingTab = 3;
        }

        backgroundView.saveMatrix();
    }

    @Override
    public final void onStopTrackingTouch(AdjustSeekBar seekBar) {

    }

    /**
     * Centers the tapped swatch with a 40 dp offset (120 px at density 3) and marks it selected.
     * It then sets pendingTab to 3 before the colour, so the editor sees the tab change first.
     */
    @Override
    public final void onItemClick(View view, int position) {
        RecyclerViewCenter.centerItemInView(colorList, position, 40 * density, 0);
        adapter.setSelectedPosition(position);
        BackgroundEditor editor = BackgroundEditor.getInstance();
        editor.pendingTab = 3;
        editor.setColor(colors[position]);
    }

    /**
     * Only the seek bar needs syncing to pendingPadding here, because the swatch list is fixed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && seekBar != null) {
            seekBar.setProgress(BackgroundEditor.getInstance().pendingPadding);
        }
    }

    /**
     * Back discards the pending colour change through restore; the method returns false.
     */
    @Override
    public final boolean interceptBack() {
        BackgroundEditor.getInstance().restore();
        return false;
    }

    /**
     * Asks ImageEditActivity to close this fragment; does nothing once the fragment is detached.
     */
    private void registerToEditor() {
        FragmentActivity host = getActivity();
        if (host != null) {
            ((ImageEditActivity) host).closeFragment(this);
        }
    }

    /**
     * Uses one item type. Each row's background is painted with its Integer colour.
     */
    static final class ColorAdapter extends BaseRecyclerAdapter {
        public ColorAdapter(Context context) {
            super(context);
        }

        @Override
        public final ItemType[] getItemTypes() {
            return new ItemType[]{new ItemType(0, R.layout.dh)};
        }

        @Override
        public final int getItemViewType(int position) {
            return 0;
        }

        @Override
        public final void bindItem(int position, View view, int type, Object item) {
            Integer color = (Integer) item;
            View colorView = view.findViewById(R.id.ge);
            colorView.setBackgroundColor(color);
        }

        @Override
        public final void onItemViewCreated(View view, int type) {

        }
    }
}
