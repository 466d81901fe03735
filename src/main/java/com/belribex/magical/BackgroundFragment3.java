/*
 * Fragment with two horizontal lists, one of colors and one of background patterns. onCreateView
 * fills the color list from a plain JSON asset and the pattern list from a decrypted asset. While
 * the fragment is started, EventBus delivers events on the main thread. Each event scrolls one
 * list, updates the shared fields patternId, colorCode and colorName, and may send a Pattern built
 * from them to selectionListener. clearSelection puts the same fields and the adapters back to
 * their start state.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.magical.pins.entity.BgColors;
import com.belribex.magical.pins.entity.BgImg;
import com.belribex.magical.pins.entity.Pattern;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.support.v7.widget.SimpleItemAnimator;

public class BackgroundFragment3 extends BaseFragment5 {

    /**
     * May be null; each callback checks it before use, so events with no listener only update the
     * fields.
     */
    public PatternSelectionListener selectionListener;

    public ColorPickerAdapter colorAdapter;

    public BackgroundImageState patternAdapter;

    RecyclerView patternRecyclerView;

    RecyclerView colorRecyclerView;

    /**
     * Shared selection state: events and clearSelection write it, and it is read whenever a
     * Pattern is built.
     */
    public String colorCode;
    public String colorName;
    public String patternId;

    /**
     * Item widths in pixels passed to centerItemInView: colorSize for the color row, gradualSize
     * for the pattern row.
     */
    private int colorSize;
    private int gradualSize;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bk, container, false);
        colorRecyclerView = view.findViewById(R.id.mg);
        patternRecyclerView = view.findViewById(R.id.md);

        colorAdapter = new ColorPickerAdapter(getActivity());
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorRecyclerView.setAdapter(colorAdapter);
        // The same spacing goes on the left and the right of each color item, with none above or
        // below.
        int gridSpace = getResources().getDimensionPixelSize(R.dimen.eh);
        colorRecyclerView.addItemDecoration(new GridSpacingItemDecoration(gridSpace, 0, gridSpace, 0));
        RecyclerView.ItemAnimator animator = colorRecyclerView.getItemAnimator();
        // Change animations are turned off only when the animator is a SimpleItemAnimator. Other
        // animators are left as they are.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // The adapter's cleared-selection callback is passed on to selectionListener when that
        // listener is set.
        patternAdapter = new BackgroundImageState(getActivity());
        patternAdapter.listener = new BackgroundImageState.Listener() {
            @Override
            public void onSelectionCleared() {
                if (selectionListener != null) {
                    selectionListener.onSelectionCleared();
                }
            }
        };
        patternRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        patternRecyclerView.setAdapter(patternAdapter);
        patternRecyclerView.addItemDecoration(new com.belribex.magical.HorizontalSpacingDecoration());
        animator = patternRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        colorSize = DensityUtils.dpToPx(getContext(), 29);
        gradualSize = DensityUtils.dpToPx(getContext(), 52);
        // pureColor entries fill the solid list and gradualColor entries fill the gradient list;
        // the picker starts in solid mode.
        String colorString = AssetReader.readAsset(getActivity(), "patterns/color.json");
        BgColors colorEntity = new GsonBuilder().create().fromJson(colorString, BgColors.class);
        colorAdapter.colors = colorEntity.getPureColor();
        colorAdapter.gradients = colorEntity.getGradualColor();
        colorAdapter.setSolidMode(true);

        String patternString = AssetDecryptor.readDecryptedText(getActivity(), "patterns/patterns.wf");
        // The TypeToken subclass keeps the List<BgImg> element type, so Gson builds BgImg objects
        // instead of maps.
        final List<BgImg> entityList = new GsonBuilder().create().fromJson(patternString, new TypeToken<List<BgImg>>() {
        }.getType());
        patternAdapter.items = entityList;
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the two calls paired; EventBus
        // throws if the same object is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NamedValue wild) {
        if (!TextUtils.isEmpty(wild.name)) {
            RecyclerViewCenter.centerItemInView(colorRecyclerView, wild.size, colorSize, 0f);
            patternId = wild.name;
            if (selectionListener != null) {
                if (patternAdapter == null || patternAdapter.selected == null) {
                    selectionListener.onPatternSelected(new Pattern(patternId, colorCode, colorName, -1, "pureColor"));
                } else {
                    selectionListener.onPatternSelected(new Pattern(patternId, colorCode, colorName, -1, patternAdapter.selected.getBid()));
                }
            }
        } else {
            RecyclerViewCenter.centerItemInView(patternRecyclerView, 0, gradualSize, 0f);
            colorAdapter.setSolidMode(true);
            colorCode = "";
            colorName = "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResourceInfo wild) {
        // Both key and value must be non-empty for a gradient pick; then colorCode takes the
        // value. Otherwise the picker switches to gradient mode, centers the pattern row on item 1
        // and clears only colorName, so colorCode is kept.
        if (!TextUtils.isEmpty(wild.key) && !TextUtils.isEmpty(wild.value)) {
            RecyclerViewCenter.centerItemInView(colorRecyclerView, wild.level, colorSize, 0f);
            patternId = wild.key;
            colorCode = wild.value;
            if (selectionListener != null) {
                if (patternAdapter == null || patternAdapter.selected == null) {
                    selectionListener.onPatternSelected(new Pattern(patternId, colorCode, colorName, -1, "gradualColor"));
                } else {
                    selectionListener.onPatternSelected(new Pattern(patternId, colorCode, colorName, -1, patternAdapter.selected.getBid()));
                }
            }
        } else {
            RecyclerViewCenter.centerItemInView(patternRecyclerView, 1, gradualSize, 0f);
            colorAdapter.setSolidMode(false);
            colorName = "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EffectInfo event) {
        // An image pick always centers the pattern row on event.type and clears colorCode. The
        // event's count and url fill the Pattern in place of -1 and the color tag.
        RecyclerViewCenter.centerItemInView(patternRecyclerView, event.type, gradualSize, 0f);
        patternId = event.summary;
        colorCode = "";
        colorName = event.title;
        if (selectionListener != null) {
            selectionListener.onPatternSelected(new Pattern(patternId, colorCode, colorName, event.count, event.url));
        }
    }

    public final void clearSelection() {
        // Does nothing before onCreateView has made the adapter. colorName becomes null here,
        // while the event handlers set it to an empty string.
        if (patternAdapter != null) {
            patternAdapter.resetSelection();
            patternAdapter.notifyDataSetChanged();
            if (colorAdapter != null) {
                colorAdapter.setSolidMode(true);
            }
            patternId = "#ffffff";
            colorCode = "";
            colorName = null;
        }
    }

    public interface PatternSelectionListener {

        void onPatternSelected(Pattern pattern);

        void onSelectionCleared();
    }
}
