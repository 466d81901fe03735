/*
 * Adjust tab. It shows the TOOLS table as a horizontal list and marks paid tools as locked. A
 * click finds the one panel fragment for that kind of tool by class simple name, creating and
 * adding it hidden on first use, loads it, and asks ImageEditActivity to show it. All types below
 * 100 share a single ParamAdjustFragment that is reconfigured with the tool's title, range and
 * type on each click.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;

/**
 * The Adjust tab: a strip of the adjustment tools. A click finds or creates the tool's panel by its
 * class simple name, loads the work's current values into it and shows it through the activity.
 */
public class ToolFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Tools that open their own panel; the others are ParamAdjustFragment types 1-9 and 11.
     */
    private static final int TYPE_HSL = 100;
    /**
     * Values from 100 up stay clear of the ParamAdjustFragment types in the table.
     */
    private static final int TYPE_SPLIT_TONE = 101;
    private static final int TYPE_TONE = 102;

    /**
     * Title, type and two-sided range ("plus and minus") of each tool, in list order.
     */
    private static final Object[][] TOOLS = {
            {"Exposure", 1, true}, {"Structure", 3, true}, {"Contrast", 2, true},
            {"Saturation", 4, true}, {"Temperature", 5, true}, {"Grain", 6, false},
            {"Fade", 7, false}, {"Vignette", 8, true}, {"Sharpen", 9, false}, {"Film", 11, true},
            {R.string.bj, TYPE_HSL, false}, {R.string.bn, TYPE_SPLIT_TONE, false}, {R.string.bq, TYPE_TONE, false}};

    /**
     * Cached so a later onCreateView reuses the same view and adapter.
     */
    private View rootView;
    private BaseRecyclerAdapter adapter;

    public static ToolFragment newInstance() {
        ToolFragment fragment = new ToolFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bq, container, false);
        }
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mb);
        if (adapter == null) {
            adapter = new BaseRecyclerAdapter(getContext()) {
                @Override
                public ItemType[] getItemTypes() {
                    return new ItemType[]{new ItemType(0, R.layout.cq)};
                }

                @Override
                public void bindItem(int position, View view, int viewType, Object item) {
                    ((TextView) ViewHolderUtil.get(view, R.id.pd)).setText(getTitle(position));
                    // HSL and film (aberration) are paid adjustments.
                    int type = (Integer) TOOLS[position][1];
                    // Types 100 and 11 show the lock until the purchase check passes; it is
                    // checked on each bind, so a rebind after purchase hides the lock.
                    boolean locked = (type == TYPE_HSL || type == 11) && !BillingManager.checkPurchased(getContext());
                    ViewHolderUtil.get(view, R.id.hu).setVisibility(locked ? View.VISIBLE : View.GONE);
                }
            };
            // Each item is one TOOLS row, so adapter positions match TOOLS indices, which getTitle
            // and onItemClick rely on.
            for (Object[] tool : TOOLS) {
                adapter.items.add(tool);
            }
            adapter.itemClickListener = this;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    private String getTitle(int position) {
        Object title = TOOLS[position][0];
        // String entries are shown as written; Integer entries are string resource ids.
        return title instanceof String ? (String) title : getString((Integer) title);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        ImageEditActivity act = (ImageEditActivity) getActivity();
        // No activity once detached, so the click is ignored.
        if (act == null) {
            return;
        }
        int type = (Integer) TOOLS[position][1];
        BaseFragment panel;
        switch (type) {
            case TYPE_HSL:
                // The simple name must match the tag addPanel uses, or a second panel would be
                // added.
                HslAdjustFragment hslFragment = (HslAdjustFragment) findFragment(HslAdjustFragment.class.getSimpleName());
                if (hslFragment == null) {
                    hslFragment = (HslAdjustFragment) addPanel(HslAdjustFragment.newInstance());
                }
                hslFragment.loadAdjustments();
                panel = hslFragment;
                break;
            case TYPE_SPLIT_TONE:
                HslToneFragment toneFragment = (HslToneFragment) findFragment(HslToneFragment.class.getSimpleName());
                if (toneFragment == null) {
                    toneFragment = (HslToneFragment) addPanel(HslToneFragment.newInstance());
                }
                toneFragment.loadAdjustment();
                panel = toneFragment;
                break;
            case TYPE_TONE:
                HighlightShadowFragment shadowFragment = (HighlightShadowFragment) findFragment(HighlightShadowFragment.class.getSimpleName());
                if (shadowFragment == null) {
                    shadowFragment = (HighlightShadowFragment) addPanel(HighlightShadowFragment.newInstance());
                }
                shadowFragment.loadAdjustment();
                panel = shadowFragment;
                break;
            default:
                ParamAdjustFragment paramFragment = (ParamAdjustFragment) findFragment(ParamAdjustFragment.class.getSimpleName());
                if (paramFragment == null) {
                    paramFragment = (ParamAdjustFragment) addPanel(ParamAdjustFragment.newInstance());
                }
                // The Grain row, for example, passes "Grain", false and 6: a one-sided range.
                paramFragment.configure(getTitle(position), (Boolean) TOOLS[position][2], type);
                panel = paramFragment;
                break;
        }
        // The panel is loaded or configured before it is shown.
        act.showFragment(panel);
    }

    /**
     * Adds the panel hidden in R.id.ja under its class simple name, so later clicks find it.
     */
    private BaseFragment addPanel(BaseFragment panel) {
        // Tagging with the simple name is what lets findFragment return this panel on later
        // clicks.
        switchFragment(panel, R.id.ja, 0, 0, panel.getClass().getSimpleName(), false);
        return panel;
    }
}
