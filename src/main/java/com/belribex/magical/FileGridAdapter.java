/*
 * Grid adapter whose items are folders. Each cell shows the folder's thumbImg.png with rounded
 * corners, and a border when its position is selected. Tapping a cell calls toggleSelection, which
 * keeps two parallel records: selections, one single-entry map per chosen position, and
 * selectedIds, the positions in pick order. It then refreshes the cells it changed and reports
 * selectedIds to selectionListener. Up to nine positions can be chosen, toggleSelection(-1) clears
 * them all, and the cell size is fixed in the constructor as one third of the padded screen width.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.belribex.artists.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public final class FileGridAdapter extends BaseRecyclerAdapter {
    /**
     * Receives the adapter's own selectedIds list rather than a copy, after every toggle.
     */
    public SelectionListener selectionListener;
    private int gridSpacing;
    private int gridPadding;
    private int itemSize;
    private Context context;
    private int screenWidth;
    private int screenHeight;
    /**
     * Each map holds one key, the position as a string, mapped to "true". A position counts as
     * selected when any map matches it.
     */
    private List<Map<String, String>> selections;
    private List<Integer> selectedIds;

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[] { new ItemType(0, R.layout.dl) };
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final void bindItem(final int position, View convertView, int itemViewType, Object model) {
        boolean isFileSelected = false;
        File file = (File) model;
        ImageView ivImage = (ImageView) ViewHolderUtil.get(convertView, R.id.fx);
        View vBorder = ViewHolderUtil.get(convertView, R.id.f4);
        // Example: itemSize 340 and gridSpacing 7 give a 326-pixel square. The border view shares
        // the same params, so it covers the image exactly.
        int imageSize = itemSize - gridSpacing * 2;
        ViewGroup.LayoutParams params = ivImage.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
        ivImage.setLayoutParams(params);
        vBorder.setLayoutParams(params);
        DrawableBuilder.ShapeBuilder borderStyle = DrawableBuilder.create().color("#00ffffff").corner(context, 3.0F);
        borderStyle.strokeWidth = DensityUtils.dpToPx(context, 3.0F);
        borderStyle.strokeColor = Color.parseColor("#FFC44C");
        borderStyle.apply(vBorder);
        DrawableBuilder.create().color("#EFEFF4").corner(context, 6.0F).apply(ivImage);
        // The integer resource is treated as a dp value and converted to pixels for all four
        // corners.
        int cornerRadius = DensityUtils.dpToPx(context, context.getResources().getInteger(R.integer.a8));
        String signStr = "";
        // listFiles returns null when the model is not a readable directory, and the loop would
        // then throw, so every model must be a directory. The name of the last .txt file found
        // becomes the Glide signature, so a different name gives a fresh cache key for the
        // thumbnail.
        File[] files1 = file.listFiles();
        for (File aFiles1 : files1) {
            if (aFiles1.getName().endsWith(".txt")) {
                signStr = aFiles1.getName();
            }
        }
        File[] files = file.listFiles();
        boolean bl = false;
        for (File aFiles : files) {
            if (aFiles.getName().equals("thumbImg.png")) {
                bl = true;
                Glide.with(context)
                        .load(aFiles)
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(cornerRadius, cornerRadius, cornerRadius, cornerRadius))
                                .signature(new ObjectKey(signStr)))
                        .into(ivImage);
            }
        }
        // Without a thumbnail a load is still issued into ivImage, which replaces any earlier
        // request on a recycled view.
        if (!bl) {
            Glide.with(context)
                    .load("")
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(cornerRadius, cornerRadius, cornerRadius, cornerRadius))
                            .signature(new ObjectKey(signStr)))
                    .into(ivImage);
        }
        // Scans every map for this position. A reused cell must have its border set to GONE
        // explicitly when nothing matches.
        for (int k = 0; k < selections.size(); ++k) {
            if (selections.get(k) != null && selections.get(k).get(
                    String.valueOf(position)) != null && selections.get(k).get(String.valueOf(position)).equals("true")) {
                vBorder.setVisibility(View.VISIBLE);
                isFileSelected = true;
            }
        }
        if (!isFileSelected) {
            vBorder.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so it toggles the position this cell now holds.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position);
            }
        });
    }

    @Override
    public final void onItemClick(View convertView, int position) {

    }

    public final void toggleSelection(int position) {
        boolean isFileSelected = false;
        // For -1, every selected cell is refreshed so its border clears, and then the listener
        // receives the now empty list.
        if (position == -1) {
            selections.clear();
            for (int i = 0; i < selectedIds.size(); ++i) {
                refreshItem(selectedIds.get(i));
            }
            selectedIds.clear();
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedIds);
            }
        } else {
            // A position is added only when no map matches it, so at most one map ever holds it.
            for (int k = 0; k < selections.size(); ++k) {
                if (selections.get(k) != null && selections.get(k).get(
                        String.valueOf(position)) != null && selections.get(k).get(String.valueOf(position)).equals("true")) {
                    isFileSelected = true;
                    selections.remove(k);
                    refreshItem(position);
                    for (int n = 0; n < selectedIds.size(); ++n) {
                        // --n re-checks the index that the removal shifted down.
                        if (selectedIds.get(n) == position) {
                            selectedIds.remove(n);
                            --n;
                        }
                    }
                }
            }
            if (!isFileSelected) {
                // With nine already chosen, size 9 > 8, so a tenth pick shows the limit toast and
                // changes nothing. The listener is still called.
                if (selections.size() > 8) {
                    Toast.makeText(context, "最多可选取9张图片", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put(String.valueOf(position), "true");
                    selections.add(map);
                    refreshItem(position);
                    selectedIds.add(position);
                }
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedIds);
            }
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(List<Integer> selectedIds);
    }

    public FileGridAdapter(Context context) {
        super(context);
        this.context = context;
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        gridPadding = DensityUtils.dpToPx(this.context, 10.5f);
        gridSpacing = DensityUtils.dpToPx(this.context, 2.5f);
        // Three columns across the width minus padding on both sides. Example: a 1080-pixel width
        // with 30-pixel padding gives (1080 - 60) / 3 = 340.
        itemSize = (wm.getDefaultDisplay().getWidth() - gridPadding * 2) / 3;
        selections = new ArrayList<>();
        selectedIds = new ArrayList<>();
    }
}
