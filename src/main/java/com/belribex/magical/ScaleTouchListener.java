/*
 * Turns touch events into drag and pinch-zoom updates for an image shown in a container.
 * ACTION_DOWN starts drag mode and forwards raw coordinates. A second pointer snapshots the
 * spread, the scale and the finger's offset from the image. Later moves then compute a smoothed,
 * clamped scale and a new position that keeps the image centre steady. scaleX, scaleY and position
 * are shared with callers through setters and public fields. They must be current when the second
 * finger lands, because the pinch baseline is taken from them.
 */
package com.belribex.magical;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 单指拖动 / 双指缩放触控监听器
 * <p>
 * 把触控事件转换为拖动和缩放参数，通过 {@link TouchCallback} 通知外部。
 * 双指缩放时对最近 12 次的距离比例取平均以减少抖动，缩放值限制在
 * 适配倍率的 0.1~15 倍之间。
 * </p>
 */
public final class ScaleTouchListener implements View.OnTouchListener
{
	/**
	 * 触摸模式：0 = 无，1 = 单指拖动，2 = 双指缩放
	 */
	private int touchMode = 0;

	private float baseOffset = 0.0f;

	public float originX = 0.0f;

	/**
	 * 第二根手指落下时的双指距离
	 */
	private float startSpread = 0.0f;

	/**
	 * 第二根手指落下时的缩放系数
	 */
	private float startScaleX = 1.0f;
	private float startScaleY = 1.0f;

	/**
	 * 容器与图片尺寸，以及图片适配容器的缩放倍率
	 */
	private float containerWidth;
	private float containerHeight;
	private float imageWidth;
	private float imageHeight;
	private float fitScale;

	/**
	 * 最近的双指距离比例，用于平滑缩放
	 */
	private List<Float> spreadHistory;

	/**
	 * 拖动与缩放的回调
	 */
	public TouchCallback callback;

	public ScaleTouchListener(float containerWidth, float containerHeight,float imageWidth, float imageHeight)
	{
		this.containerWidth = containerWidth;
		this.containerHeight = containerHeight;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		// The fit scale is the smaller axis ratio. For a 1080×1920 container and a 2000×3000 image
		// it is min(0.54, 0.64) = 0.54, so pinch scales are clamped to 0.054..8.1.
		this.fitScale = Math.min(containerWidth / imageWidth,containerHeight / imageHeight);
		this.spreadHistory = new ArrayList<>();
	}

	/**
	 * 设置图片当前位置
	 */
	public void setPosition(float x, float y)
	{
		position.set(x, y);
	}

	/**
	 * 设置图片当前缩放系数
	 */
	public void setScale(float scaleX, float scaleY)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/** 当前 X 缩放系数 */
	public float scaleX = 1.0f;
	/** 当前 Y 缩放系数 */
	public float scaleY = 1.0f;

	/** 为 true 时不处理触控事件 */
	private boolean locked = false;
	/** 第二根手指落下时触点相对图片位置的偏移 */
	private PointF startTouch = new PointF();
	/** 图片当前位置 */
	public PointF position = new PointF();

	/**
	 * 处理触控事件
	 *
	 * @param v     触控的 View
	 * @param event 触控事件
	 * @return locked 时为 false，否则为 true
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the event unconsumed.
		if(locked) return false;
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				touchMode = 1;
				if (callback != null) callback.onDragStart(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchMode = 0;
				if (callback != null) callback.onTouchUp();
				// Clearing the history keeps the ratios of an earlier pinch out of the next
				// average.
				spreadHistory.clear();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves with any other pointer count are ignored, so while three fingers are down
				// nothing updates.
				if (touchMode == 1 && event.getPointerCount() == 1)
				{
					// 单指拖动
					if (callback != null) callback.onDragMove(event.getX(), event.getY());
				}
				else if (touchMode == 2 && event.getPointerCount() == 2){
					// 双指缩放
					float p = getSpread(event);
					// Below 10 px the scale stays as it was, but the position is still recomputed
					// with that scale.
					if(p > 10f){	// 双指距离过小时不更新缩放
						// The ratio is taken against the spread at pinch start: 200 px growing to
						// 300 px gives 1.5.
						float ratio = p / startSpread;
						spreadHistory.add(ratio);
						// A sliding window of 12 ratios is kept; the average of 1.0, 1.2 and 1.4
						// is 1.2.
						if (spreadHistory.size() > 12)
							spreadHistory.remove(0);
						// 取最近比例的平均值
						float sum = 0f;
						for (float l : spreadHistory)
							sum += l;
						float average = sum / spreadHistory.size();

						scaleX = startScaleX * average;
						scaleX = Math.max(fitScale * 0.1f, Math.min(fitScale * 15.0f, scaleX));
						scaleY = startScaleY * average;
						scaleY = Math.max(fitScale * 0.1f, Math.min(fitScale * 15.0f, scaleY));
					}
					// 以图片中心为锚点缩放：缩放前后的半尺寸差加上手指位移
					float originOffsetX = imageWidth * startScaleX / 2f;
					float originOffsetY = imageHeight * startScaleY / 2f;
					float newOffsetX = imageWidth * scaleX / 2f;
					float newOffsetY = imageHeight * scaleY / 2f;
					float dx = event.getX() - startTouch.x;
					float dy = event.getY() - startTouch.y;
					float newPosX = originOffsetX + dx - newOffsetX;
					float newPosY = originOffsetY + dy - newOffsetY;
					position.set(newPosX, newPosY);

					if (callback != null)
					{
						callback.onTransformChanged(newPosX, newPosY, scaleX, scaleY);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:	// 第二根手指落下，进入双指模式
			{
				touchMode = 2;
				// The first finger's offset from the image position is stored, so later moves can
				// recover the image position from the finger.
				startTouch.set(event.getX() - position.x, event.getY() - position.y);
				startSpread = getSpread(event);
				startScaleX = scaleX;
				startScaleY = scaleY;
				spreadHistory.clear();
				if (callback != null) callback.onSecondPointerDown();
				break;
			}
		}
		return true;
	}

	/**
	 * 前两个触点之间的距离
	 */
	private static float getSpread(MotionEvent event)
	{
		// Only pointer indices 0 and 1 are measured, regardless of how many pointers are down.
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * onDragStart and onDragMove receive raw event coordinates rather than deltas, and
	 * onTransformChanged receives the computed position with the current scale.
	 */
	public interface TouchCallback
	{
		void onDragStart(float x, float y);
		void onDragMove(float dx, float dy);
		void onTransformChanged(float dx, float dy, float scaleX, float scaleY);
		void onSecondPointerDown();
		void onTouchUp();
	}
}
