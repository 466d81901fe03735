/*
 * Shows one filter category's detail page as a child of FilterStoreFragment, with a horizontal,
 * page-snapping preview list and a shop button. The category field must be assigned from outside
 * before the page is used. On every resume updateButton reads it to pick the button label from
 * purchase status and unlock type, and the button state from download status. A shop tap reads it
 * to choose between starting ProVideoActivity and asking the parent to download, and closing, by
 * the back view or the system back key, goes through the parent's setChildFragment with false.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.edit.widget.ShopButton;
import com.belribex.magical.ui.ProVideoActivity;

/**
 * 商店详情页面
 */
public class FilterCategoryDetailFragment extends BaseFragment implements View.OnClickListener, BaseActivity.BackInterceptor {
    /**
     * updateButton skips its work while this is null, but onClick dereferences it without a check.
     */
    FilterCategory category;
    private ShopButton shopButton;
    protected View rootView;
    TextView titleText;
    TextView subtitleText;
    View headerView;
    ScrollView scrollView;
    TextView countText;
    RecyclerView recyclerView;
    FilterItemAdapter adapter;

    static FilterCategoryDetailFragment newInstance() {
        return new FilterCategoryDetailFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The back view and the shop button are both handled by onClick below.
        rootView = inflater.inflate(R.layout.c8, container, false);
        rootView.findViewById(R.id.az).setOnClickListener(this);
        rootView.findViewById(R.id.br).setOnClickListener(this);

        scrollView = (ScrollView) rootView.findViewById(R.id.n2);
        titleText = (TextView) rootView.findViewById(R.id.pi);
        subtitleText = (TextView) rootView.findViewById(R.id.pp);
        headerView = rootView.findViewById(R.id.rw);
        countText = (TextView) rootView.findViewById(R.id.qa);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mj);
        shopButton = (ShopButton) rootView.findViewById(R.id.br);

        DrawableBuilder.ShapeBuilder builder = DrawableBuilder.create();
        builder.shape = 0;
        builder.radius(getContext(), 3f)
                .solidColor(getContext(), R.color.by)
                .into(shopButton);

        // The adapter sizes its cards from screenWidth as it is when the view is created.
        adapter = new FilterItemAdapter(getContext(), screenWidth);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        new android.support.v7.widget.PagerSnapHelper().attachToRecyclerView(recyclerView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads purchase and download status on every resume, which includes coming back from
        // the screen started by onClick.
        updateButton();
    }

    public final void updateButton() {
        if (category != null) {
            // A purchase or unlock type "1" selects one label; every other case, such as unlock
            // type "3" without a purchase, selects the other.
            if (BillingManager.checkPurchased(getActivity()) || "1".equals(category.getUnlockType())) {
                shopButton.setText(R.string.cq);
            } else {
                shopButton.setText(R.string.cs);
            }

            // Status 1 and 2 map straight to button states; every other value shows state 0.
            if (category.getDownloadStatus() == 1) {
                shopButton.setState(1);
            } else if (category.getDownloadStatus() == 2) {
                shopButton.setState(2);
            } else {
                shopButton.setState(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.az:
                goBack();
                break;

            case R.id.br:
                // Unlock type "3" without a purchase leads to ProVideoActivity; otherwise the
                // download is requested only when the parent is a FilterStoreFragment, and under
                // any other parent nothing happens.
                if (!BillingManager.checkPurchased(getActivity()) && "3".equals(category.getUnlockType())) {
                    ProVideoActivity.start(getActivity(), "Filter_Store_Detail");
                } else if (getParentFragment() instanceof FilterStoreFragment) {
                    ((FilterStoreFragment) getParentFragment()).downloadCategory(category);
                }
                break;
        }
    }

    @Override
    public final boolean interceptBack() {
        goBack();
        // Returns true, so back is always consumed here, even when goBack finds no
        // FilterStoreFragment parent and does nothing.
        return true;
    }

    private void goBack() {
        if (getParentFragment() instanceof FilterStoreFragment) {
            ((FilterStoreFragment) getParentFragment()).setChildFragment(this, false);
        }
    }
}
