/*
 * Moves a floating target view out from under the finger while the user draws on a DrawPathView.
 * The constructor installs a DrawListener whose down and move handlers test whether the touch
 * falls inside a zone. That zone is 1.3 times the target's size plus its left margin. On a hit,
 * the handlers slide the target to the opposite edge, or back once the touch leaves. atOrigin
 * records the current side so that move events translate only on transitions. Path-ready and
 * path-cleared events show or hide the target, and clearing also resets it to its origin.
 */
package com.belribex.magical;

import android.view.View;
import android.view.ViewGroup;

import com.belribex.magical.edit.widget.DrawPathView;

/**
 * DrawPathView 与目标视图的联动控制器
 * <p>
 * 当触点进入目标视图附近区域时，把目标视图平移到 DrawPathView 的另一侧以免遮挡；
 * 触点离开该区域后恢复原位。
 * </p>
 */
public final class DrawPathLinkController
{
	DrawPathView drawPathView;

	/**
	 * 联动的目标视图
	 */
	public View targetView;

	/**
	 * 为 true 时，按下事件也会触发目标视图的避让
	 */
	public boolean enable = false;

	/**
	 * 目标视图是否处于原位（未平移）
	 */
	boolean atOrigin = true;

	public DrawPathLinkController(DrawPathView drawPathView, View targetView)
	{
		this.drawPathView = drawPathView;
		this.targetView = targetView;
		// With either view null, no listener is installed and the controller does nothing.
		if (drawPathView == null || targetView == null) return;
		drawPathView.setDrawCallback(new DrawPathView.DrawListener()
		{
			@Override
			public void onPointDown(float x, float y)
			{
				if(!enable) return;

				// 避让区域：目标视图尺寸的 1.3 倍加边距
				float w = targetView.getWidth();
				float h = targetView.getHeight();
				// The layout params must be MarginLayoutParams or the cast throws; leftMargin
				// serves as the margin on both axes.
				float margin = ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).leftMargin;
				// For a 100×100 target with a 20 px margin, the zone is x ≤ 150 and y < 150.
				if (!(x <= w * 1.3f + margin) || !(y < h * 1.3f + margin))return;

				atOrigin = false;
				// The translation is parent width − w − 2 × margin; for 1080: 1080 − 100 − 40 =
				// 940. This leaves the same margin on the right edge.
				targetView.setTranslationX(drawPathView.getWidth() - w - margin * 2f);	// 移动到另一侧
			}

			@Override
			public void onPointMove(float x,float y)
			{
				float w = targetView.getWidth();
				float h = targetView.getHeight();
				float margin = ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).leftMargin;
				if (atOrigin)
				{
					if (x <= w * 1.3f + margin && y < h * 1.3f + margin)
					{
						// 触点进入避让区域，移动到另一侧
						atOrigin = false;
						targetView.setTranslationX(drawPathView.getWidth() - w - margin * 2f);
					}
				}
				else if(!(x <= w * 1.3f + margin) || !(y < margin + h * 1.3f))
				{
					// 触点离开避让区域，恢复原位
					atOrigin = true;
					targetView.setTranslationX(0);
				}
			}

			@Override
			public void onPathReady()
			{
				targetView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPathCleared()
			{
				targetView.setVisibility(View.INVISIBLE);
				atOrigin = true;
				targetView.setTranslationX(0);
			}
		});
	}
}
