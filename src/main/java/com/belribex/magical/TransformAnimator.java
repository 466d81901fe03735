package com.belribex.magical;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;

/**
 * 平移、缩放变换动画工具
 * <p>
 * 用 ValueAnimator 同时插值 transX、transY、angle、scaleX、scaleY，
 * 每帧把平移和缩放值通过 {@link TransformCallback} 回调给调用者。
 * </p>
 */
public final class TransformAnimator
{
	/**
	 * 动画每帧的回调
	 */
	public interface TransformCallback
	{
		/**
		 * @param dx     当前 X 平移值
		 * @param dy     当前 Y 平移值
		 * @param scaleX 当前 X 缩放系数
		 * @param scaleY 当前 Y 缩放系数
		 */
		void onTransformChanged(float dx, float dy, float scaleX, float scaleY);
	}

	/**
	 * 变换状态，可通过 clone 复制
	 */
	public static final class TransformState implements Cloneable{
		/**
		 * 平移参数
		 */
		public float transX, transY;

		/**
		 * 旋转角度
		 */
		private float angle;

		/**
		 * 缩放参数（X、Y 方向）
		 */
		public float scaleX = 1.0f, scaleY = 1.0f;

		@Override
		public final Object clone()
		{
			// Fields are copied one by one instead of through super.clone, so there is no
			// CloneNotSupportedException to handle and the private angle is copied too.
			TransformState copy = new TransformState();
			copy.transX = this.transX;
			copy.transY = this.transY;
			copy.angle  = this.angle;
			copy.scaleX = this.scaleX;
			copy.scaleY = this.scaleY;
			return copy;
		}
	}

	public interface AnimationMarker
	{
	}

	/**
	 * 启动 300ms 的变换动画
	 * <p>
	 * 角度从 rotateAngle 插值到 0，但不传给回调。
	 * </p>
	 *
	 * @param valueAnimator      用于执行动画的 ValueAnimator
	 * @param txFrom             X 平移起始值
	 * @param txTo               X 平移结束值
	 * @param tyFrom             Y 平移起始值
	 * @param tyTo               Y 平移结束值
	 * @param rotateAngle        旋转角度起始值
	 * @param scaleXFrom         X 缩放起始值
	 * @param scaleXTarget       X 缩放结束值
	 * @param scaleYFrom         Y 缩放起始值
	 * @param scaleYTarget       Y 缩放结束值
	 * @param onTransformChanged 每帧回调，可为 null
	 */
	public static void animateTransform(ValueAnimator valueAnimator,float txFrom,float txTo,float tyFrom,float tyTo,
								  float rotateAngle, float scaleXFrom, float scaleXTarget,
								  float scaleYFrom, float scaleYTarget,final TransformCallback onTransformChanged)
	{
		// These property names are the keys the listener reads back with getAnimatedValue, so
		// renaming one means renaming both.
		PropertyValuesHolder tx = PropertyValuesHolder.ofFloat("transX", txFrom, txTo);
		PropertyValuesHolder ty = PropertyValuesHolder.ofFloat("transY", tyFrom, tyTo);
		PropertyValuesHolder ra = PropertyValuesHolder.ofFloat("angle", rotateAngle, 0);
		PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("scaleX", scaleXFrom, scaleXTarget);
		PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("scaleY", scaleYFrom, scaleYTarget);

		valueAnimator.setDuration(300);
		// setValues replaces any values set on this animator earlier.
		valueAnimator.setValues(tx, ty, ra, sx, sy);
		// Each call adds another listener. When the same animator is reused, earlier listeners
		// stay attached and also run on every frame.
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public final void onAnimationUpdate(ValueAnimator animation) {
				if(onTransformChanged != null){
					// ofFloat values come back as Float objects, and the cast unboxes them.
					float dx = (float) animation.getAnimatedValue("transX");
					float dy = (float) animation.getAnimatedValue("transY");
					float angle = (float) animation.getAnimatedValue("angle");
					float scaleX = (float) animation.getAnimatedValue("scaleX");
					float scaleY = (float) animation.getAnimatedValue("scaleY");
					onTransformChanged.onTransformChanged(dx, dy, scaleX, scaleY);
				}
			}
		});
		valueAnimator.start();
	}
}
