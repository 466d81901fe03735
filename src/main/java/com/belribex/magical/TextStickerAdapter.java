/*
 * Binds text-sticker beans into item views that all use a single layout. Each item loads its
 * preview through Glide over a shared dark placeholder. Style items show a lock when no purchase
 * is recorded and their unlock type is "2" or "3". Every item reflects its selected, downloaded
 * and downloading state, and item clicks do nothing here.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belribex.artists.R;
import com.belribex.magical.edit.entity.AbstTextBean;
import com.belribex.magical.edit.entity.CustomTextBean;
import com.belribex.magical.edit.entity.StyleTextBean;
import com.belribex.magical.edit.widget.TextStickerItemView;

public final class TextStickerAdapter extends BaseRecyclerAdapter {
    Drawable placeholder;
    private Context context;

    public TextStickerAdapter(Context context) {
        super(context);
        this.context = context;
        // One placeholder drawable is built here and shared by every bound item.
        this.placeholder = DrawableBuilder.builder().solidColor("#1D1D1D").build();
    }

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[] {
                new ItemType(0, R.layout.dj)};
    }

    @Override
    public final int getItemViewType(int position) {
        // Every position uses view type 0, the only type declared in getItemTypes.
        return 0;
    }

    @Override
    public final void bindItem(int position, View view, int viewType, Object item) {

        AbstTextBean textBean = (AbstTextBean)item;
        // A null item is skipped, and its view is left as it was.
        if (textBean != null) {
            TextStickerItemView itemView = (TextStickerItemView)view.findViewById(R.id.ge);
            if (textBean instanceof CustomTextBean) {
                CustomTextBean bean = (CustomTextBean)textBean;
                GlideApp.with(view)
                        .load(bean.getPreview())
                        .placeholder(placeholder)
                        .into(itemView);
            } else if (textBean instanceof StyleTextBean) {
                StyleTextBean bean = (StyleTextBean)textBean;
                // For example, with no purchase and unlock type "3" the item shows locked; with a
                // purchase it is never locked.
                itemView.setLock(!BillingManager.checkPurchased(context) &&
                        ("2".equals(bean.getUnlockType()) || "3".equals(bean.getUnlockType())));
                GlideApp.with(view)
                        .load(
                                bean.getPreview()
                        )
                        .placeholder(placeholder)
                        .into(itemView);
            }
            itemView.setSelect(textBean.isSelect());
            itemView.setHasDown(textBean.isAlreadyDown());
            // Visibility is set in both branches because item views are reused for other
            // positions.
            if (textBean.isDownloading()) {
                view.findViewById(R.id.lh).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.lh).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onItemClick(View view, int position) {

    }

}
