package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Renders a collage HdCanvas on a CPU canvas whose longer side is the max dimension, draws each
 * sub canvas in order (background, photo frames, stickers) and writes the result as a JPEG to the
 * canvas output path.
 */
public class HdProcessor {

    public interface OnFinishedListener {
        void onFinished();
    }

    private final Context context;
    private final HdCanvas hdCanvas;
    private final FilterData filterData;
    private OnFinishedListener onFinishedListener;

    public HdProcessor(Context context, HdCanvas hdCanvas, FilterData filterData, AdjustmentData adjustmentData, String filterTag) {
        this.context = context;
        this.hdCanvas = hdCanvas;
        this.filterData = filterData;
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        this.onFinishedListener = listener;
    }

    /**
     * Runs on the calling thread; the listener is called once the file is written (or failed).
     */
    public void process() {
        float scale = hdCanvas.getMaxDimension() / (float) Math.max(hdCanvas.getWidth(), hdCanvas.getHeight());
        int outWidth = Math.round(hdCanvas.getWidth() * scale);
        int outHeight = Math.round(hdCanvas.getHeight() * scale);
        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);
        canvas.scale(scale, scale);
        List<SubHdCanvas> subList = hdCanvas.getSubHdList();
        if (subList != null) {
            for (SubHdCanvas sub : subList) {
                drawSubCanvas(canvas, sub);
            }
        }
        try (FileOutputStream out = new FileOutputStream(hdCanvas.getOutputPath())) {
            output.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        output.recycle();
        if (onFinishedListener != null) {
            onFinishedListener.onFinished();
        }
    }

    /**
     * Canvas units: the sub canvas area, inset by its paddings and clipped to its round corners,
     * holds the background colour or gradient and the image at imageLTRB (relative to the inset
     * area). Photo frames (post process 1) get the filter first.
     */
    private void drawSubCanvas(Canvas canvas, SubHdCanvas sub) {
        Rect area = sub.getCanvasLTRB();
        Rect paddings = sub.getCanvasPaddings() != null ? sub.getCanvasPaddings() : new Rect();
        canvas.save();
        // The canvas margin offsets the frames, not the full-canvas layers.
        Rect margins = hdCanvas.getMargins();
        if (!sub.isFullHdCanvas() && margins != null) {
            canvas.translate(margins.left, margins.top);
        }
        canvas.translate(area.left, area.top);
        RectF inner = new RectF(paddings.left, paddings.top, area.width() - paddings.right, area.height() - paddings.bottom);
        Path clip = new Path();
        if (sub.getRoundCorners() != null && sub.getRoundCorners().length == 8) {
            clip.addRoundRect(inner, sub.getRoundCorners(), Path.Direction.CW);
        } else {
            clip.addRect(inner, Path.Direction.CW);
        }
        canvas.clipPath(clip);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(sub.getImageAlpha() * 255));
        int[] colors = sub.getImageBgColor();
        if (colors != null && colors.length == 1) {
            canvas.drawColor(colors[0]);
        } else if (colors != null && colors.length > 1) {
            Paint gradientPaint = new Paint();
            boolean topBottom = sub.getOrientation() != SubHdCanvas.Orientation.LEFT_RIGHT;
            gradientPaint.setShader(new LinearGradient(inner.left, inner.top, topBottom ? inner.left : inner.right,
                    topBottom ? inner.bottom : inner.top, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(inner, gradientPaint);
        }

        Bitmap image = decodeImage(sub);
        if (image != null) {
            if (sub.getImageTileMode() != null) {
                paint.setShader(new BitmapShader(image, sub.getImageTileMode(), sub.getImageTileMode()));
                canvas.drawRect(inner, paint);
            } else {
                if (sub.getPostProcess() == 1) {
                    image = applyFilter(image);
                }
                RectF dst = sub.getImageLTRB();
                canvas.translate(paddings.left, paddings.top);
                PointF pivot = sub.getRotationPoint();
                canvas.rotate(sub.getImageAngle(), pivot != null ? pivot.x : dst.left, pivot != null ? pivot.y : dst.top);
                canvas.drawBitmap(image, null, dst, paint);
            }
            image.recycle();
        }
        canvas.restore();
    }

    private static Bitmap decodeImage(SubHdCanvas sub) {
        if (sub.getImagePath() != null) {
            return BitmapFactory.decodeFile(sub.getImagePath());
        }
        byte[] bytes = sub.getImageByte();
        return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    /**
     * The filter's LUT on the GL filter renderer; the image stays as it is without a LUT or when
     * the render yields nothing.
     */
    private Bitmap applyFilter(Bitmap image) {
        if (filterData == null || filterData.getLutImage() == null || filterData.getLutIntensity() == 0) {
            return image;
        }
        byte[] lutBytes = filterData.getLutImage();
        Bitmap lut = BitmapFactory.decodeByteArray(lutBytes, 0, lutBytes.length);
        GlFilterRenderer renderer = new GlFilterRenderer(context, image);
        Bitmap filtered = renderer.process(lut, filterData.getLutIntensity(), null);
        renderer.glSurface.renderThread.release();
        if (filtered == null) {
            return image;
        }
        image.recycle();
        return filtered;
    }
}
