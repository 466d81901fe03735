/*
 * Reshapes a photo by three-band stretching: two split fractions cut the image into bands along
 * one axis, the outer bands are copied at their original size and the middle band absorbs the
 * pixel difference. applyBodyShape runs a horizontal slimming pass and then a vertical heightening
 * pass, each sized from the current bitmap. applyBodyShapeScaled runs the same two passes with
 * differences taken from a target size. It negates those differences, rescales the split fractions
 * and forces each output canvas to a given size. Intensities and split pairs come from BeautyData,
 * and a missing split array falls back to 0.65 and 0.35.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belribex.entity.BeautyData;

/**
 * 美体图片变换工具类
 * <p>
 * 对 Bitmap 做水平方向（瘦身）和垂直方向（拉高）的分段拉伸：
 * 两个分割位置把图片分为三段，两端按原尺寸绘制，中间段被拉伸或压缩以吸收尺寸差。
 * </p>
 */
public final class BodyShapeBitmaps
{
	/**
	 * 将 Bitmap 沿水平或垂直方向分段拉伸
	 *
	 * @param src   源 Bitmap
	 * @param ph1   分割位置（0~1）
	 * @param ph2   另一个分割位置（0~1）
	 * @param diff  目标宽度（水平时）或高度（垂直时）与原图的像素差
	 * @param horiz true 为水平方向，false 为垂直方向
	 * @param w     输出 Bitmap 宽度，w 与 h 均大于 0 时生效
	 * @param h     输出 Bitmap 高度
	 * @return 拉伸后的新 Bitmap；src 为 null、已回收或目标尺寸不大于 0 时返回 src
	 */
	private static Bitmap stretchBitmap80(Bitmap src,float ph1,float ph2,float diff,boolean horiz,float w,float h)
	{
		// A null or recycled bitmap comes back unchanged rather than failing in getWidth.
		if(src ==null || src.isRecycled()) return src;
		// Horizontal splits are mirrored, so 0.65 becomes 0.35; the vertical branch instead
		// measures its bands from the bottom edge.
		if(horiz)
		{
			// 水平方向时分割位置取镜像
			float g=1.0f-ph1;
			float k=1.0f-ph2;
			ph1=g; ph2=k;
		}
		// Taking the min and max makes the result independent of which split is passed first.
		float maxSplit=Math.max(ph1,ph2);
		float minSplit=Math.min(ph1,ph2);
		if(horiz)
		{
			int srcW=src.getWidth();
			int srcH=src.getHeight();
			// The new width is truncated toward zero, for example 1000 + (-150) = 850; a width of
			// zero or less skips drawing and returns src at the end.
			int dstW=(int)(srcW+diff);
			if(dstW >0){
				Bitmap dst;
				// An explicit w and h only sizes the canvas; bands are still placed using dstW, so
				// a different canvas size crops the bands or leaves transparent pixels.
				if(w > 0 && h > 0){
					dst = Bitmap.createBitmap((int)w,(int)h,Bitmap.Config.ARGB_8888);
				}else{
					dst = Bitmap.createBitmap(dstW,srcH,Bitmap.Config.ARGB_8888);
				}
				Canvas canvas=new Canvas(dst);
				// The left band keeps its source width; for example, 1000 × 0.35 = 350 px is
				// copied 1:1.
				float leftW=Math.round(srcW*minSplit);
				if(leftW > 0){
					Rect src1=new Rect(0,0,(int)leftW,srcH);
					canvas.drawBitmap(src, src1,new RectF(0,0,src1.width(),src1.height()), null);
				}
				// The right band has width round(1000 × (1 − 0.65)) = 350, starts at srcRight 650
				// and lands at dstRight = 850 − 350 = 500.
				float rightW=Math.round(srcW*(1-maxSplit));
				float srcRight=srcW-rightW;
				float dstRight=dstW-rightW;
				if(rightW > 0){
					Rect src2=new Rect((int)srcRight,0,(int)(srcRight+rightW),srcH);
					canvas.drawBitmap(src, src2, new RectF(dstRight,0,dstRight+src2.width(),src2.height()), null);
				}
				// The remaining 300 source pixels are squeezed between the two fixed bands, from
				// 350 to 500, which is 150 px, so the middle is halved.
				float midW=srcW-leftW-rightW;
				if(midW > 0)
				{
					Rect src3=new Rect((int)leftW,0,(int)(midW+leftW),srcH);
					canvas.drawBitmap(src,src3,new RectF(leftW,0,dstRight,srcH),null);
				}
				return dst;
			}
		}
		else
		{
			int srcW=src.getWidth();
			int srcH=src.getHeight();
			int dstH=(int)(srcH+diff);
			if(dstH >0){
				Bitmap dst;
				if(w > 0 && h > 0){
					dst = Bitmap.createBitmap((int)w,(int)h,Bitmap.Config.ARGB_8888);
				}else{
					dst = Bitmap.createBitmap(srcW,dstH,Bitmap.Config.ARGB_8888);
				}
				Canvas canvas=new Canvas(dst);
				// The top band uses 1 − maxSplit and the bottom band uses minSplit. For srcH 1000
				// and diff +150, top = 350, bottom = 350 drawn at 800..1150, and the middle 300 px
				// fills 350..800.
				float topH=Math.round(srcH*(1-maxSplit));
				if(topH > 0){
					Rect src1=new Rect(0,0,srcW,(int)topH);
					canvas.drawBitmap(src, src1,new RectF(0,0,src1.width(),src1.height()), null);
				}
				float bottomH=Math.round(srcH*minSplit);
				float srcBottom=srcH-bottomH;
				float dstBottom=dstH-bottomH;
				if(bottomH > 0){
					Rect src2=new Rect(0,(int)srcBottom,srcW,(int)(srcBottom+bottomH));
					canvas.drawBitmap(src, src2, new RectF(0,dstBottom,src2.width(),dstBottom+src2.height()), null);
				}
				float midH=srcH-topH-bottomH;
				if(midH > 0)
				{
					Rect src3=new Rect(0,(int)topH,srcW,(int)(midH+topH));
					canvas.drawBitmap(src,src3,new RectF(0,topH,srcW,dstBottom),null);
				}
				return dst;
			}
		}
		// This point is reached only when the computed target dimension is not positive.
		return src;
	}

	public static Bitmap stretchBitmap80(Bitmap src,float ph1,float ph2,float diff,boolean horiz)
	{
		return stretchBitmap80(src,ph1,ph2,diff,horiz,-1,-1);
	}

	/**
	 * 对 Bitmap 依次应用瘦身（水平拉伸）和拉高（垂直拉伸）变换
	 *
	 * @param data   美体参数
	 * @param bitmap 待处理的 Bitmap
	 * @return 变换后的 Bitmap
	 */
	public static Bitmap applyBodyShape(BeautyData data, Bitmap bitmap)
	{
		// Each pass changes its axis by at most 15% of the current size times the intensity;
		// intensities outside −1..1 go beyond that.
		final float RETRACT_MAX_PERCENT =0.15f;
		final float WIDEN_MAX_PERCENT  =0.15f;

		// ========== 1. 瘦身（水平方向） ==========
		float slimIntensity =data.getSlimIntensity();
		// 瘦身强度为正时差值为负（收缩）
		float diff          =-bitmap.getWidth() * RETRACT_MAX_PERCENT * slimIntensity;
		float[] slimStart =data.getSlimStart();
		if(slimStart ==null) slimStart=new float[]{0.65f,0.35f};
		// For width 1000 and slim intensity 1, diff is −150, and the result is 850 px wide with
		// the same height.
		bitmap=stretchBitmap80(bitmap, slimStart[0], slimStart[1], diff,true);

		// ========== 2. 拉高（垂直方向） ==========
		float tallIntensity=data.getTallIntensity();
		// 拉高强度为正时差值为正（扩张）
		diff                =bitmap.getHeight() * WIDEN_MAX_PERCENT  * tallIntensity;
		// The vertical pass measures the already slimmed bitmap; its height equals the original
		// height because the horizontal pass does not change height.
		float[] tallStart=data.getTallStart();
		if(tallStart==null) tallStart=new float[]{0.65f,0.35f};
		bitmap=stretchBitmap80(bitmap, tallStart[0], tallStart[1], diff,false);

		return bitmap;
	}

	/**
	 * 按目标尺寸反向应用美体变换，使结果尺寸为目标尺寸
	 * <p>
	 * 分割位置按变换后尺寸与目标尺寸的比例换算，拉伸差值取反。
	 * </p>
	 *
	 * @param data         美体参数
	 * @param bitmap       待处理的 Bitmap
	 * @param targetWidth  目标宽度
	 * @param targetHeight 目标高度
	 * @return 变换后的 Bitmap
	 */
	public static Bitmap applyBodyShapeScaled(BeautyData data, Bitmap bitmap, float targetWidth, float targetHeight) {
		final float RETRACT_MAX_PERCENT =0.15f;
		final float WIDEN_MAX_PERCENT   =0.15f;

		float slimIntensity =data.getSlimIntensity();
		// For a target width of 800 and intensity 1: diff0 = −120 and lw0 = 680.
		float diff0         =Math.round(-targetWidth * RETRACT_MAX_PERCENT * slimIntensity);
		float lw0           =Math.round(targetWidth + diff0);

		// 将分割位置换算到瘦身后的宽度
		float[] slimStart0=data.getSlimStart();
		if(slimStart0 ==null) slimStart0=new float[]{0.65f,0.35f};
		// The splits are rescaled to the slimmed width: L = 1 − 0.35 × 800/680 ≈ 0.588 and R =
		// 0.35 × 800/680 ≈ 0.412. After mirroring, a 680-wide input keeps 280 px outer bands,
		// which is 0.35 of 800.
		float logicalL0  = 1.0f-(1.0f-slimStart0[0])*targetWidth/lw0;
		float logicalR0  = slimStart0[1]*targetWidth/lw0;

		float stretchW=targetWidth;
		float stretchH=targetHeight;
		// 还需要垂直变换时，中间结果保持原 Bitmap 高度，宽度为拉伸后的宽度
		if(data.getTallIntensity()!=0){
			stretchW=bitmap.getWidth()-diff0;
			stretchH=bitmap.getHeight();
		}
		// Passing −diff0 (+120) widens 680 back to 800, and the middle band grows from 120 to 240
		// px.
		bitmap=stretchBitmap80(bitmap,logicalL0,logicalR0,-diff0,true,stretchW,stretchH);

		float tallIntensity=data.getTallIntensity();
		// For a target height of 1000 and intensity 1: diff1 = 150 and lh0 = 1150. T ≈ 0.696 and B
		// ≈ 0.304, so an 1150-high input keeps 350 px top and bottom bands.
		float diff1         =Math.round(targetHeight * WIDEN_MAX_PERCENT * tallIntensity);
		float lh0           =Math.round(targetHeight + diff1);

		// 将分割位置换算到拉高后的高度
		float[] tallStart0=data.getTallStart();
		if(tallStart0 ==null) tallStart0=new float[]{0.65f,0.35f};
		float logicalT0    = 1.0f-(1.0f-tallStart0[0])*targetHeight/lh0;
		float logicalB0    = tallStart0[1]*targetHeight/lh0;

		// −diff1 shrinks the height by 150, and the canvas is forced to exactly targetWidth ×
		// targetHeight, which compositeAndSave relies on.
		bitmap=stretchBitmap80(bitmap,logicalT0,logicalB0,-diff1,false,targetWidth,targetHeight);
		return bitmap;
	}
}
