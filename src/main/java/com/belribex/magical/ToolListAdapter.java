/*
 * Binds tool entries (icon, title, lock mark) into a single-type list. The lock mark is shown on
 * types 4, 5, 6 and 8 while no purchase is found. checkUnlocked asks BillingManager on each bind
 * of those types. When the answer differs from the last one seen, it posts a full rebind so every
 * mark updates together.
 */
package com.belribex.magical;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;

public final class ToolListAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * Used only to post the deferred rebind from checkUnlocked.
     */
    private RecyclerView recyclerView;

    public ToolListAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.cq)};
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final void bindItem(int position, View view, int type, Object item) {
        ToolItem toolItem = (ToolItem) item;

        ImageView imageView = (ImageView) ViewHolderUtil.get(view, R.id.h0);
        imageView.setImageResource(toolItem.drawableRes);

        ImageView mark = (ImageView) ViewHolderUtil.get(view, R.id.hu);
        TextView titleView = (TextView) ViewHolderUtil.get(view, R.id.pd);
        titleView.setText(toolItem.titleRes);

        // Because of short-circuit evaluation, billing is queried only for the four lockable
        // types. For example, type 5 with no purchase shows the mark, while type 3 never calls
        // checkUnlocked.
        boolean isLocked = (toolItem.type == 4 ||
                toolItem.type == 5 ||
                toolItem.type == 6 ||
                toolItem.type == 8) && !(checkUnlocked());

        if (isLocked) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onItemViewCreated(View view, int type) {

    }

    /**
     * Starts false, so the first bind after a purchase triggers a refresh; with no purchase,
     * nothing is posted.
     */
    private boolean unlocked;

    public final boolean checkUnlocked() {
        boolean unlock = BillingManager.checkPurchased(context);
        if (unlocked != unlock) {
            unlocked = unlock;
            // The rebind is posted, not called directly, because this runs inside bindItem and
            // RecyclerView does not allow adapter notifications while it is computing layout.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeChanged(0, getItemCount());
                }
            });
        }

        return unlock;
    }
}
