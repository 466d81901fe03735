/*
 * Lists the filter previews of one category as square cards, each with a rounded, centre-cropped
 * image and a name label tinted with the category's label colour. onItemViewCreated styles and
 * sizes each card once, and bindItem fills it on every bind.
 */
package com.belribex.magical;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.edit.fragment.filter.entity.FilterItem;

/**
 * 滤镜分类详情中的滤镜预览适配器
 */
public final class FilterItemAdapter extends BaseRecyclerAdapter {
    private int containerWidth;
    /**
     * Must be set before any row is bound, since bindItem reads its label colour without a null
     * check.
     */
    FilterCategory category;
    private int cornerRadius;
    private Context context;

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[]{
                new ItemType(0, R.layout.d1),
        };
    }

    public FilterItemAdapter(Context ctx, int containerWidth) {
        super(ctx);
        this.containerWidth = containerWidth;
        this.context = ctx;
        cornerRadius = DensityUtils.dpToPx(context, 4f);
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final void bindItem(int position, View itemView, int viewType, Object object) {
        FilterItem item = (FilterItem) object;
        ImageView coverView = (ImageView) ViewHolderUtil.get(itemView, R.id.i2);
        TextView nameText = (TextView) ViewHolderUtil.get(itemView, R.id.pw);

        nameText.setText(item.getName());
        // Opaque black is passed to parseColor as the second argument.
        nameText.setBackgroundColor(ColorUtils.parseColor(category.getLabelColor(), 0xff000000));

        GlideApp.with(context)
                .load(item.getPreview())
                .centerCrop()
                .transform(new RoundedCornersTransform(cornerRadius))
                .into(coverView);
    }

    @Override
    public final void onItemViewCreated(View itemView, int viewType) {
        View containerView = ViewHolderUtil.get(itemView, R.id.kn);

        DrawableBuilder.ShapeBuilder builder = DrawableBuilder.create();
        builder.shape = 0;
        builder.cornerRadius = cornerRadius;
        // The white rounded background and the 10dp elevation are applied once per created view,
        // not per bind.
        builder.solidColor("#ffffffff")
                .into(containerView);

        android.support.v4.view.ViewCompat.setElevation(containerView, (float) DensityUtils.dpToPx(context, 10f));

        // Cards are square and 36dp narrower than containerWidth; e.g. a containerWidth of 1080
        // with 36dp converting to 108 px gives a 972 by 972 px card.
        containerView.getLayoutParams().width = containerWidth - DensityUtils.dpToPx(context, 36);
        containerView.getLayoutParams().height = containerView.getLayoutParams().width;
        containerView.requestLayout();
    }
}
