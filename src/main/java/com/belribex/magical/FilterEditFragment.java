/*
 * Photo-editor version of the filter strip that plugs BaseFilterFragment into ImageEditActivity.
 * It feeds the adapter a small thumbnail of the cropped image and turns adapter callbacks into
 * changes to the host's filter. An Observer registered in setupRecyclerView and removed in
 * onDestroyView rebuilds the thumbnail when the activity reports an update and the adapter has no
 * usable bitmap. Filter changes save undo state first, and a tap on the already selected filter
 * opens the intensity panel.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.entity.EditCropBitmap;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;

import java.util.Observable;
import java.util.Observer;

public class FilterEditFragment extends BaseFilterFragment {

    public static FilterEditFragment newInstance() {
        FilterEditFragment fragment = new FilterEditFragment();
        // Source 0 makes ProVideoActivity receive the photo source string.
        fragment.sourceType = 0;
        return fragment;
    }

    /**监听ImageEditActivity图片更新事件*/
    private Observer editObserver = new Observer() {
        @Override
        public final void update(Observable observable, Object obj) {
            final ImageEditActivity activity = (ImageEditActivity) getActivity();
            // Builds a thumbnail only when the adapter has none or its bitmap was recycled;
            // updates that arrive while a live thumbnail exists are ignored.
            if (activity != null && (filterAdapter.bitmap == null || filterAdapter.bitmap.isRecycled())) {
                EditCropBitmap editCropBitmap = activity.workSpace.getEditCropBitmap();
                final Bitmap bitmap = editCropBitmap == null ? null : editCropBitmap.getBitmap();
                final FilterAdapter adapter =  filterAdapter;
                adapter.releaseGpuFilter();

                if (bitmap != null) {
                    // 计算适合缩放比例
                    int maxWidth = DensityUtils.dpToPx(adapter.context, 58.0F), maxHeight = DensityUtils.dpToPx(adapter.context, 58.0F);
                    int bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
                    float scale = 1.0F;
                    if (bitmapWidth > maxWidth || bitmapHeight > maxHeight) {
                        // Scales so the side with the smaller ratio fits 58dp, and never upscales.
                        // At 3x density 58dp is 174px, so a 1740x870 image gives ratios 10 and 5,
                        // a scale of 1/5, and a 348x174 thumbnail.
                        scale /= Math.min((float) bitmapWidth / maxWidth, (float) bitmapHeight / maxHeight);
                    }
                    // 创建适合缩放比例的bitmap
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    adapter.bitmap = Bitmap.createBitmap(bitmap,
                            0, 0, bitmapWidth, bitmapHeight, matrix, false);

                } else {
                    adapter.bitmap = null;
                }
                // 刷新数据
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        // Registered here because setupRecyclerView runs inside onCreateView; onDestroyView
        // removes the observer before the base class releases the GPU filter.
        ImageEditActivity activity = (ImageEditActivity) getActivity();
        if(activity != null) {
            activity.addObserver(editObserver);
        }
    }

    @Override
    public void onDestroyView() {
        ImageEditActivity activity = (ImageEditActivity) getActivity();
        if(activity != null) {
            activity.removeObserver(editObserver);
        }
        super.onDestroyView();
    }

    /**
     * 启动滤镜商店
     */
    @Override
    public final void onLoginRequired() {
        String tag = FilterStoreFragment.class.getSimpleName();
        // Reuses a store fragment found by tag; a new one is added to R.id.ja only when none
        // exists.
        FilterStoreFragment fragment = (FilterStoreFragment) findFragment(tag);
        if (fragment == null) {
            fragment = FilterStoreFragment.newInstance();
            switchFragment(fragment, R.id.ja, 0, 0, tag, false);
        }
        ImageEditActivity activity = (ImageEditActivity) getActivity();
        if(activity != null) {
            activity.showFragment(fragment);
        }
        AnalyticsHelper.reportEvent(getActivity(), "filter_store_startup_source", "PhotoEditor-Filter");
    }

    /**
     * 移除调整参数Fragment
     */
    @Override
    public final void onAddFilterClick() {
        FilterIntensityFragment fragment = (FilterIntensityFragment) findFragment(FilterIntensityFragment.class.getSimpleName());
        // Removing the filter first closes an open intensity panel.
        if (fragment != null && isFragmentVisible(fragment)) {
            fragment.dismissPanel();
        }

        if (host != null) {
            // Undo state is saved only when there was a filter to remove.
            if (undoRecorder != null && host.getFilterBean() != null) {
                undoRecorder.saveState();
            }
            host.setFilterBean(null, true);
        }

        filterAdapter.selectFilter(null, false, -1);
    }

    @Override
    public void onFilterClick(FilterBean filter, int position) {
        // A second tap on the selected filter opens the intensity panel instead of reapplying it.
        // A position of -1 always takes the apply path.
        if (filter.equals(filterAdapter.selectedFilter) && position != -1) {
            String tag = FilterIntensityFragment.class.getSimpleName();
            FilterIntensityFragment fragment = (FilterIntensityFragment) findFragment(tag);
            if (fragment == null) {
                fragment = FilterIntensityFragment.newInstance();
                switchFragment(fragment, R.id.iv, 0, 0, tag, false);
            }

            fragment.bindFilter(filter);

            if (host != null) {
                host.openFragment(fragment);
            }
        } else if (host != null) {
            if (undoRecorder != null) {
                FilterBean newFilter = host.getFilterBean();
                // Undo state is saved only when the category or filter id differs from what the
                // host already shows, so re-tapping the same filter adds no undo step.
                if (newFilter == null ||
                    !filter.getCategoryId().equals(newFilter.getCategoryId()) ||
                    !filter.getFilterId().equals(newFilter.getFilterId())) {
                    undoRecorder.saveState();
                }
            }
            host.setFilterBean(filter, true);
        }

        // Calls with position -1 change the host's filter but leave the adapter selection as it
        // is.
        if (position != -1) {
            filterAdapter.selectFilter(filter, false, position);
        }
    }
}
