/*
 * Holds a crop-and-rotate state for an image and renders it. The state is a crop rectangle in
 * normalized units from -1 to 1 about the image centre, a free rotation, a quarter-turn
 * orientation and a scale, plus paths for the source and two processed images. computeCropRect
 * turns the rectangle into pixel bounds around the centre, and renderCroppedBitmap draws the
 * source into a bitmap of that size. The four scaleCrop floats store the rectangle, while the
 * RectF and the Bitmap are transient and not parcelled.
 */
package com.belribex.magical.edit.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EditCropBitmap implements Parcelable, Serializable {
    private static final long serialVersionUID = 6516216486059537310L;
    /**
     * Rebuilds through the Parcel constructor, which reads the fields in the order writeToParcel
     * writes them.
     */
    public static final Creator<EditCropBitmap> CREATOR = new Creator<EditCropBitmap>() {
        public EditCropBitmap createFromParcel(Parcel in) {
            return new EditCropBitmap(in);
        }

        public EditCropBitmap[] newArray(int size) {
            return new EditCropBitmap[size];
        }
    };
    /**
     * Transient and not parcelled, so a restored instance has no bitmap, and getCroppedBitmap
     * returns null until setBitmap is called.
     */
    private transient Bitmap bitmap;
    private float rotateAngle;
    private float rotateBitmapScale;
    private int orientationAngle;
    /**
     * Working copy only: getScaleCropRect recreates it when null, as after deserialization, and
     * reloads it from the four floats below on every call.
     */
    private transient RectF scaleCropRect;
    private String imgPath;
    private String whiteningImgPath;//美白后的图片路径
    private String dispelBlackImgPath;//消除黑眼圈的图片路径
    /**
     * Set to 0 x 0 by createDefault; it takes part in equals and copyFrom.
     */
    private int cropScaleW;
    private int cropScaleH;
    /**
     * Stored crop rectangle in units of half the image side, measured from the centre: -1 is the
     * left or top edge and 1 the right or bottom edge.
     */
    private float scaleCropLeft;
    private float scaleCropTop;
    private float scaleCropRight;
    private float scaleCropBottom;

    public EditCropBitmap() {
        this.scaleCropRect = new RectF();
    }

    protected EditCropBitmap(Parcel in) {
        // Created before the reads so getScaleCropRect has a rect to refill; the read order must
        // match writeToParcel exactly, or values land in the wrong fields.
        this.scaleCropRect = new RectF();
        this.imgPath = in.readString();
        this.whiteningImgPath = in.readString();
        this.dispelBlackImgPath = in.readString();
        this.rotateAngle = in.readFloat();
        this.rotateBitmapScale = in.readFloat();
        this.orientationAngle = in.readInt();
        this.cropScaleW = in.readInt();
        this.cropScaleH = in.readInt();
        this.scaleCropLeft = in.readFloat();
        this.scaleCropTop = in.readFloat();
        this.scaleCropRight = in.readFloat();
        this.scaleCropBottom = in.readFloat();
    }

    /**
     * Compares only geometry, with exact float equality: rotation, orientation, scale, crop scale
     * and crop rectangle. Image paths and the bitmap are ignored, so edits of two different images
     * can be equal.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof EditCropBitmap) {
            EditCropBitmap renderer = (EditCropBitmap) obj;
            if (this.getRotateAngle() == renderer.getRotateAngle() &&
                    this.getOrientationAngle() == renderer.getOrientationAngle() &&
                    this.getRotateBitmapScale() == renderer.getRotateBitmapScale() &&
                    this.getCropScaleW() == renderer.getCropScaleW() &&
                    this.getCropScaleH() == renderer.getCropScaleH() &&
                    this.getScaleCropRect().equals(renderer.getScaleCropRect())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Full-image state: no rotation, scale 1 and a rectangle from -1 to 1 that covers the whole
     * source.
     */
    public static EditCropBitmap createDefault() {
        EditCropBitmap result = new EditCropBitmap();
        result.setBitmap((Bitmap) null);
        result.setRotateAngle(0.0F);
        result.setOrientationAngle(0);
        result.setRotateBitmapScale(1.0F);
        result.setCropScale(0, 0);
        result.getScaleCropRect().left = -1.0F;
        result.getScaleCropRect().top = -1.0F;
        result.getScaleCropRect().right = 1.0F;
        result.getScaleCropRect().bottom = 1.0F;
        // getScaleCropRect reloads from these floats, so they are what sets the stored rectangle.
        result.scaleCropLeft = -1.0F;
        result.scaleCropTop = -1.0F;
        result.scaleCropRight = 1.0F;
        result.scaleCropBottom = 1.0F;
        return result;
    }

    /**
     * Copies the same fields that equals compares, so afterwards this.equals(source) holds, while
     * paths and the bitmap stay as they were; the lock is on this object only, not on source.
     */
    public final synchronized void copyFrom(EditCropBitmap source) {
        this.copyState(source);
    }

    private synchronized void copyState(EditCropBitmap source) {
        this.setRotateAngle(source.getRotateAngle());
        this.setOrientationAngle(source.getOrientationAngle());
        this.setRotateBitmapScale(source.getRotateBitmapScale());
        this.setCropScale(source.getCropScaleW(), source.getCropScaleH());
        this.setScaleCropRect(source.getScaleCropRect());
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getWhiteningImgPath() {
        return whiteningImgPath;
    }

    public void setWhiteningImgPath(String whiteningImgPath) {
        this.whiteningImgPath = whiteningImgPath;
    }

    public String getDispelBlackImgPath() {
        return dispelBlackImgPath;
    }

    public void setDispelBlackImgPath(String dispelBlackImgPath) {
        this.dispelBlackImgPath = dispelBlackImgPath;
    }

    public int getCropScaleW() {
        return this.cropScaleW;
    }

    public int getCropScaleH() {
        return this.cropScaleH;
    }

    public final void setCropScale(int w, int h) {
        this.cropScaleW = w;
        this.cropScaleH = h;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public float getRotateBitmapScale() {
        return this.rotateBitmapScale;
    }

    public void setRotateBitmapScale(float rotateBitmapScale) {
        this.rotateBitmapScale = rotateBitmapScale;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public RectF getScaleCropRect() {
        if (this.scaleCropRect == null) {
            this.scaleCropRect = new RectF();
        }

        // Reloaded from the floats on each call, so changes written to the returned rect without
        // setScaleCropRect are lost at the next call.
        this.scaleCropRect.set(this.scaleCropLeft, this.scaleCropTop, this.scaleCropRight, this.scaleCropBottom);
        return this.scaleCropRect;
    }

    /**
     * Updates both the backing floats and the working rect, the floats first, so the rect that
     * getScaleCropRect returned may be passed back. Only the values are copied, so the argument
     * is not kept.
     */
    public void setScaleCropRect(RectF scaleCropRect) {
        this.scaleCropLeft = scaleCropRect.left;
        this.scaleCropTop = scaleCropRect.top;
        this.scaleCropRight = scaleCropRect.right;
        this.scaleCropBottom = scaleCropRect.bottom;
        this.getScaleCropRect().left = scaleCropRect.left;
        this.getScaleCropRect().top = scaleCropRect.top;
        this.getScaleCropRect().right = scaleCropRect.right;
        this.getScaleCropRect().bottom = scaleCropRect.bottom;
    }

    public float getRotateAngle() {
        return this.rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public int getOrientationAngle() {
        return this.orientationAngle;
    }

    public void setOrientationAngle(int rotateAngle) {
        this.orientationAngle = rotateAngle;
    }

    public String toString() {
        return "EditCropBitmap{bitmap=" + this.bitmap + ", rotateAngle=" + this.rotateAngle + ", rotateBitmapScale=" +
                this.rotateBitmapScale + ", orientationAngle=" + this.orientationAngle + ", scaleCropRect=" + this
                .scaleCropRect + '}';
    }

    public final Bitmap getCroppedBitmap() {
        return this.renderCroppedBitmap(this.getBitmap());
    }

    public final Bitmap renderCroppedBitmap(Bitmap source) {
        Bitmap resultBitmap = null;
        if (source != null) {
            Rect cropRect = this.computeCropRect(source);
            // The output takes the crop's pixel size: the default rectangle on an 800 x 600 source
            // gives -400..400 by -300..300, so 800 x 600.
            resultBitmap = Bitmap.createBitmap(cropRect.width(), cropRect.height(), source.getConfig());
            resultBitmap.setHasAlpha(source.hasAlpha());
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            Canvas canvas = new Canvas(resultBitmap);
            // Canvas transforms act on drawn content in reverse order: the source is centred on
            // the origin, scaled, turned by the orientation, then by the free angle, then shifted
            // so the crop's top-left corner, e.g. (-400, -300), lands at (0, 0).
            canvas.translate(-((float) cropRect.left), -((float) cropRect.top));
            canvas.rotate(this.getRotateAngle());
            canvas.rotate((float) this.getOrientationAngle());
            canvas.scale(this.getRotateBitmapScale(), this.getRotateBitmapScale());
            canvas.drawBitmap(source, -((float) source.getWidth()) / 2.0F, -((float) source.getHeight()) / 2.0F, paint);
            // Detaches the canvas so it no longer refers to the result bitmap.
            canvas.setBitmap((Bitmap) null);
        }

        return resultBitmap;
    }

    public Rect getCropRect() {
        return this.computeCropRect(this.getBitmap());
    }

    public final Rect computeCropRect(Bitmap source) {
        if (source == null) {
            return null;
        } else {
            // width and height swap when the orientation is turned by 90 or 270 degrees
            boolean orthogonal = this.getOrientationAngle() / 90 % 2 == 1;
            RectF normalizedRect = this.getScaleCropRect();
            Rect result = new Rect();
            if (!orthogonal) {
                // Pixel bounds are relative to the centre, so left and top are usually negative:
                // for 800 x 600 with rect -0.5, -1, 0.5, 1 this gives left -200, right 200, top
                // -300 and bottom 300.
                result.left = (int) (normalizedRect.left * (float) source.getWidth() / 2.0F);
                result.right = (int) (normalizedRect.right * (float) source.getWidth() / 2.0F);
                result.top = (int) (normalizedRect.top * (float) source.getHeight() / 2.0F);
                result.bottom = (int) (normalizedRect.bottom * (float) source.getHeight() / 2.0F);
            } else {
                // Turned case, where the horizontal extent uses the height: for 800 x 600 with
                // orientation 90 (90 / 90 % 2 == 1), the default rect gives -300..300 across and
                // -400..400 down, while 180 gives 0 and stays unswapped.
                result.left = (int) (normalizedRect.left * (float) source.getHeight() / 2.0F);
                result.right = (int) (normalizedRect.right * (float) source.getHeight() / 2.0F);
                result.top = (int) (normalizedRect.top * (float) source.getWidth() / 2.0F);
                result.bottom = (int) (normalizedRect.bottom * (float) source.getWidth() / 2.0F);
            }

            return result;
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, and the bitmap is not written.
        dest.writeString(this.imgPath);
        dest.writeString(this.whiteningImgPath);
        dest.writeString(this.dispelBlackImgPath);
        dest.writeFloat(this.rotateAngle);
        dest.writeFloat(this.rotateBitmapScale);
        dest.writeInt(this.orientationAngle);
        dest.writeInt(this.cropScaleW);
        dest.writeInt(this.cropScaleH);
        dest.writeFloat(this.scaleCropLeft);
        dest.writeFloat(this.scaleCropTop);
        dest.writeFloat(this.scaleCropRight);
        dest.writeFloat(this.scaleCropBottom);
    }
}
