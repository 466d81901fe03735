package com.belribex.magical;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 水平方向间距装饰类
 * <p>
 * 只在第一个列表项左侧和最后一个列表项右侧添加固定像素的间距，
 * 其余方向的间距为 0。
 * </p>
 *
 * <pre>
 * recyclerView.addItemDecoration(new HorizontalSpaceDecoration(spacingPx));
 * </pre>
 */
public final class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration
{
    // 水平间距（像素）
    private int spacing;

    /**
     * @param spacing 列表两端的水平间距（像素）
     */
    public HorizontalSpaceDecoration(int spacing)
    {
        this.spacing = spacing;
    }

    /**
     * 第一项左侧、最后一项右侧加 spacing，其余为 0。
     *
     * @param outRect 输出的偏移量（左、上、右、下）
     * @param view    当前列表项视图
     * @param parent  RecyclerView 本身
     * @param state   RecyclerView 的状态
     */
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // 当前列表项的位置
        int pos = parent.getChildAdapterPosition(view);

        // With a single item, position 0 is both first and last and gets spacing on both sides.
        // Top and bottom offsets are always 0.
        outRect.set(pos == 0 ? spacing : 0, 0,
                pos == parent.getAdapter().getItemCount() - 1 ? spacing : 0, 0);
    }
}
