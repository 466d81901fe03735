/*
 * Horizontal list of editing tools that opens the matching panel fragment when an item is clicked.
 * The view and adapter are built once and reused; each click finds the panel by tag, or creates
 * and adds it on first use. It then binds the panel with the tool's title, type and panel options,
 * and asks the activity to show it.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;

public class ToolListFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Kept across view recreation, so the layout is inflated and decorated only once.
     */
    protected View rootView;
    private RecyclerView recyclerView;
    private ToolListAdapter adapter;

    public static ToolListFragment newInstance() {
        ToolListFragment fragment = new ToolListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bq, container, false);
            ((RecyclerView) rootView.findViewById(R.id.mb)).addItemDecoration(new HorizontalSpaceDecoration(DensityUtils.dpToPx(getContext(), 6)));
        }

        // 初始化视图
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mb);

        // Created once and fed the shared static tool list; the click listener is this fragment.
        if (adapter == null) {
            adapter = new ToolListAdapter(getContext(), recyclerView);
            adapter.setItems(ToolItem.ToolItemList.items);
            adapter.itemClickListener = this;
        }

        // Set on every view creation because the RecyclerView may be a new instance after
        // inflation.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.tracker.track();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        adapter.checkUnlocked();

        // The position indexes ToolItemList order, so the item's type, not its position, picks the
        // panel.
        ToolItem toolItem = (ToolItem) adapter.getItem(position);

        ImageEditActivity act;

        // The type values match ToolItem.ToolItemList. Each panel is looked up by its class
        // simple name as the tag, so one instance per tool is reused across clicks.
        switch (toolItem.type) {
            case 1:
                String blurMask = BlurMaskFragment.class.getSimpleName();
                BlurMaskFragment blurMaskFragment = (BlurMaskFragment) findFragment(blurMask);
                if (blurMaskFragment == null) {
                    blurMaskFragment = BlurMaskFragment.newInstance();
                    // Only on first use is the panel added to the R.id.ja container; later clicks
                    // reuse the tagged instance.
                    switchFragment(blurMaskFragment, R.id.ja, 0, 0, blurMask, false);
                }

                // The blur panel is set up through showAt with just the title, unlike the
                // bindPanel call used by the other panels.
                blurMaskFragment.showAt(getString(toolItem.titleRes));

                act = (ImageEditActivity) getActivity();
                // Showing is skipped when the fragment is not attached to an activity.
                if (act != null) act.showFragment(blurMaskFragment);
                break;
            case 2:
                String cleanser = CleanserFragment.class.getSimpleName();
                CleanserFragment cleanserFragment = (CleanserFragment) findFragment(cleanser);
                if (cleanserFragment == null) {
                    cleanserFragment = CleanserFragment.newInstance();
                    // Unlike the other panels, the cleanser is placed in the R.id.iv container.
                    switchFragment(cleanserFragment, R.id.iv, 0, 0, cleanser, false);
                }

                // The booleans are compare button, adjustable and reset enabled; the cleanser
                // panel turns off all three.
                cleanserFragment.bindPanel(getString(toolItem.titleRes), false, toolItem.type, false, false);

                act = (ImageEditActivity) getActivity();
                if (act != null) act.showFragment(cleanserFragment);
                break;
            case 8:
                String whiten = WhitenFragment.class.getSimpleName();
                WhitenFragment whitenFragment = (WhitenFragment) findFragment(whiten);
                if (whitenFragment == null) {
                    whitenFragment = WhitenFragment.newInstance();
                    switchFragment(whitenFragment, R.id.ja, 0, 0, whiten, false);
                }

                // Whiten turns on both adjustable and reset.
                whitenFragment.bindPanel(getString(toolItem.titleRes), false, toolItem.type, true, true);

                act = (ImageEditActivity) getActivity();
                if (act != null) act.showFragment(whitenFragment);
                break;
            case 3:
                String skinColor = SkinColorFragment.class.getSimpleName();
                SkinColorFragment skinColorFragment = (SkinColorFragment) findFragment(skinColor);
                if (skinColorFragment == null) {
                    skinColorFragment = SkinColorFragment.newInstance();
                    switchFragment(skinColorFragment, R.id.ja, 0, 0, skinColor, false);
                }

                // Skin color, like the cleanser, turns off adjustable and reset.
                skinColorFragment.bindPanel(getString(toolItem.titleRes), false, toolItem.type, false, false);

                act = (ImageEditActivity) getActivity();
                if (act != null) act.showFragment(skinColorFragment);
                break;
            case 7:
                String darkCircle = DarkCircleFragment.class.getSimpleName();
                DarkCircleFragment darkCircleFragment = (DarkCircleFragment) findFragment(darkCircle);
                if (darkCircleFragment == null) {
                    darkCircleFragment = DarkCircleFragment.newInstance();
                    switchFragment(darkCircleFragment, R.id.ja, 0, 0, darkCircle, false);
                }

                darkCircleFragment.bindPanel(getString(toolItem.titleRes), false, toolItem.type, true, true);

                act = (ImageEditActivity) getActivity();
                if (act != null) act.showFragment(darkCircleFragment);
                break;
            case 6:
                String breastEnlarge = BreastEnlargeFragment.class.getSimpleName();
                BreastEnlargeFragment breastEnlargeFragment = (BreastEnlargeFragment) findFragment(breastEnlarge);
                if (breastEnlargeFragment == null) {
                    breastEnlargeFragment = BreastEnlargeFragment.newInstance();
                    switchFragment(breastEnlargeFragment, R.id.ja, 0, 0, breastEnlarge, false);
                }

                // Adjustable but without reset; this call reads the image layer from the activity,
                // so the panel must already be added.
                breastEnlargeFragment.bindPanel(getString(toolItem.titleRes), false, toolItem.type, true, false);

                act = (ImageEditActivity) getActivity();
                if (act != null) act.showFragment(breastEnlargeFragment);
                break;
            case 4:
                String slim = SlimFragment.class.getSimpleName();
                SlimFragment slimFragment = (SlimFragment) findFragment(slim);
                if (slimFragment == null) {
                    slimFragment = SlimFragment.newInstance();
                    switchFragment(slimFragment, R.id.ja, 0, 0, slim, false);
                }

                // Slim and tall use bindHandlePanel, and they differ only in the final flag: true
                // here, false for tall.
                slimFragment.bindHandlePanel(getString(toolItem.titleRes), toolItem.type, true);

                act = (ImageEditActivity) getActivity();
                if (act != null) act.showFragment(slimFragment);
                break;
            case 5:
                String tall = TallFragment.class.getSimpleName();
                TallFragment tallFragment = (TallFragment) findFragment(tall);
                if (tallFragment == null) {
                    tallFragment = TallFragment.newInstance();
                    switchFragment(tallFragment, R.id.ja, 0, 0, tall, false);
                }

                // A type with no case here matches no branch, so the click does nothing.
                tallFragment.bindHandlePanel(getString(toolItem.titleRes), toolItem.type, false);

                act = (ImageEditActivity) getActivity();
                if (act != null) act.showFragment(tallFragment);
                break;
        }
    }
}
