/*
 * Loads a source image from a file path, crops it through EditCropBitmap and applies the
 * body-shape stretch. It can also write the reshaped crop back into that file.
 * applyBodyShapeFromFile decodes the file or creates a black placeholder the size of the editor
 * bitmap, then delegates to applyBodyShapeToCrop, which renders the crop before
 * BodyShapeBitmaps.applyBodyShape. compositeAndSave uses the scaled stretch so the result matches
 * the crop rectangle. It draws that result through the editor's rotation, orientation and scale,
 * then overwrites the file as PNG.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.belribex.entity.BeautyData;
import com.belribex.magical.edit.entity.EditCropBitmap;

/**
 * 裁剪区域美体处理与合成保存工具
 */
public final class CroppedBodyShapeSaver
{
	/**
	 * 读取源图文件，返回裁剪并经过美体变换的 Bitmap
	 * <p>
	 * 文件中没有源图时，创建与原图同尺寸的黑色底图并写入该文件。读取的源图用后回收。
	 * </p>
	 *
	 * @param view       编辑控件，提供原图与裁剪信息
	 * @param data       美体参数
	 * @param sourcePath 源图文件路径
	 * @return 美体变换后的裁剪 Bitmap
	 */
	public static Bitmap applyBodyShapeFromFile(EditCropBitmap view, BeautyData data, String sourcePath)
	{
		// decodeFile yields null when the path cannot be read or decoded.
		Bitmap raw=BitmapFactory.decodeFile(sourcePath);
		if(raw ==null){
			// 文件中没有源图时，创建黑色底图并保存
			raw=Bitmap.createBitmap(view.getBitmap().getWidth(),view.getBitmap().getHeight(),Bitmap.Config.ARGB_8888);
			raw.eraseColor(Color.BLACK);
			BitmapUtils.saveBitmap(raw,sourcePath,Bitmap.CompressFormat.PNG);
		}
		Bitmap result=applyBodyShapeToCrop(view, data, raw);
		// Recycling happens only after the transform has produced its result.
		raw.recycle();
		return result;
	}

	/**
	 * 先渲染裁剪图，再对裁剪图应用美体变换
	 *
	 * @param view           编辑控件，提供裁剪信息
	 * @param data           美体参数
	 * @param originalBitmap 源图
	 * @return 美体变换后的裁剪 Bitmap，输入为 null 时返回 null
	 */
	public static Bitmap applyBodyShapeToCrop(EditCropBitmap view, BeautyData data, Bitmap originalBitmap)
	{
		if(originalBitmap ==null) return null;

		return BodyShapeBitmaps.applyBodyShape(data, view.renderCroppedBitmap(originalBitmap));
	}

	/**
	 * 将美体处理后的裁剪区域合成到源图文件中并覆写保存
	 * <p>
	 * 以可修改方式解码源图（不存在则新建黑色画布），按旋转、方向和缩放把处理结果绘制到裁剪区域，
	 * 再以 PNG 格式写回 {@code sourcePath}。
	 * </p>
	 *
	 * @param view           编辑控件，用于计算裁剪矩形
	 * @param data           美体参数
	 * @param originalBitmap 待美体处理的 Bitmap
	 * @param sourcePath     源图文件路径
	 * @throws IllegalArgumentException 画布与原图尺寸不一致，或处理结果与裁剪区域尺寸不一致
	 */
	public static void compositeAndSave(EditCropBitmap view, BeautyData data, Bitmap originalBitmap, String sourcePath)
	{
		BitmapFactory.Options opts=new BitmapFactory.Options();
		// The bitmap must be mutable because a Canvas draws into it below; a plain decode can
		// return an immutable bitmap.
		opts.inMutable=true;
		Bitmap sourceBitmap=BitmapFactory.decodeFile(sourcePath, opts);
		if(sourceBitmap ==null)
		{
			sourceBitmap=Bitmap.createBitmap(view.getBitmap().getWidth(),view.getBitmap().getHeight(),Bitmap.Config.ARGB_8888);
			sourceBitmap.eraseColor(Color.BLACK);
		}

		Rect cropRect=view.computeCropRect(sourceBitmap);
		// The scaled variant targets the crop rectangle's width and height so that the size check
		// below can pass.
		Bitmap processedBitmap=BodyShapeBitmaps.applyBodyShapeScaled(data, originalBitmap, cropRect.width(), cropRect.height());

		if(sourceBitmap ==null)
		{
			throw new NullPointerException();
		}
		if(processedBitmap ==null)
		{
			throw new NullPointerException();
		}

		// The crop rectangle is computed against this bitmap, so the bitmap must match the editor
		// bitmap's dimensions.
		if(sourceBitmap.getWidth()!=view.getBitmap().getWidth()||sourceBitmap.getHeight()!=view.getBitmap().getHeight())
		{
			throw new IllegalArgumentException("提供的画布大小与原图大小不一致");
		}
		Rect viewCropRect=view.computeCropRect(sourceBitmap);

		if(processedBitmap.getWidth()!=viewCropRect.width()||processedBitmap.getHeight()!=viewCropRect.height())
		{
			throw new IllegalArgumentException("需要刷新的画布与裁剪区域不一致 -- childBitmap w: " + processedBitmap.getWidth() + ", h: " + processedBitmap.getHeight() + " ; cropRect w: " + viewCropRect.width() + ", h: " + viewCropRect.height());
		}
		Paint paint=new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);

		// Canvas transforms compose in order. The steps move the origin to the image centre, undo
		// rotation and orientation, and undo the display scale. The last translate is therefore in
		// crop coordinates, and the processed bitmap is drawn centred on the crop centre.
		Canvas canvas=new Canvas(sourceBitmap);
		canvas.translate(sourceBitmap.getWidth() / 2,sourceBitmap.getHeight() / 2);
		canvas.rotate(-view.getRotateAngle());
		canvas.rotate(-view.getOrientationAngle());
		canvas.scale(1.0f / view.getRotateBitmapScale(),1.0f / view.getRotateBitmapScale());
		canvas.translate(viewCropRect.centerX(),viewCropRect.centerY());
		canvas.drawBitmap(processedBitmap, -processedBitmap.getWidth() / 2, -processedBitmap.getHeight() / 2, paint);
		// Detaching the bitmap ends drawing before it is encoded and written.
		canvas.setBitmap(null);

		BitmapUtils.saveBitmap(sourceBitmap, sourcePath, Bitmap.CompressFormat.PNG);
	}
}
