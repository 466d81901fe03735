/*
 * Turns a saved workspace into an HdCanvas description for high-resolution output. The description
 * holds a full-size background layer, one sub-canvas per photo frame, then one per sticker that
 * overlaps the canvas, rasterized to PNG bytes. buildHdCanvas returns null when the workspace, its
 * pins data or its frame list is missing. loadFilterData separately resolves the workspace's
 * filter into FilterData.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.entity.PinsData;
import com.belribex.magical.entity.PinsSubCanvas;
import com.belribex.magical.entity.WorkSpace;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class HdCanvasBuilder {

    private static boolean debugLog = true;

    public static HdCanvas buildHdCanvas(Context context, String workspacePath, boolean largeCanvasEnabled) {

        WorkSpace workSpace = WorkSpaceIo.loadWorkSpace(workspacePath);

        if (workSpace == null) return null;

        // Parse design pattern params.
        PinsData pinData = workSpace.getPinsData();
        if (pinData == null) return null;
        HdCanvas hdCanvas = new HdCanvas();

        // Margin and max dimension
        hdCanvas.setMargins(pinData.getCanvasMargin());
        // Pixel cap on the output is 2000 with the large canvas, else 1000; frame corner radii
        // below are doubled to match the large setting.
        hdCanvas.setMaxDimension(largeCanvasEnabled ? 2000 : 1000);

        int canvasWidth = pinData.getCanvasWidth();
        int canvasHeight = pinData.getCanvasHeight();

        hdCanvas.setWidth(canvasWidth);
        hdCanvas.setHeight(canvasHeight);

        // The output file name is the current time in milliseconds with a .jpg suffix, inside the
        // app directory.
        String outputPath = AppFilesDir.getDirPath(context)
                + "/" + System.currentTimeMillis() + ".jpg";
        hdCanvas.setOutputPath(outputPath);

        List<SubHdCanvas> subHdCanvasList = new ArrayList<>();
        // Background Canvas and background images and colors
        SubHdCanvas bgCanvas = new SubHdCanvas();
        bgCanvas.setCanvasLTRB(new Rect(0, 0, canvasWidth, canvasHeight));
        bgCanvas.setCanvasPaddings(new Rect(0, 0, 0, 0));
        bgCanvas.setImageLTRB(new RectF(0, 0, canvasWidth, canvasHeight));
        bgCanvas.setImageAngle(0);
        bgCanvas.setImageAlpha(1.0F);
        bgCanvas.setPostProcess(0);
        bgCanvas.setFullHdCanvas(true);

        String bgColorStart = pinData.getPinsBgStartColor();
        String bgColorEnd = pinData.getPinsBgEndColor();
        // A start color alone gives a solid fill, and start plus end give a top-to-bottom linear
        // gradient. A start that is empty or lacks # falls back to white even if an end color
        // exists. Containing # is the only check, so a malformed value reaches Color.parseColor,
        // which throws IllegalArgumentException.
        if (!TextUtils.isEmpty(bgColorStart) && bgColorStart.contains("#")
                && (TextUtils.isEmpty(bgColorEnd) || !bgColorEnd.contains("#"))) {
            bgCanvas.setImageBgColor(new int[]{
                    Color.parseColor(bgColorStart)
            });
        } else if (!TextUtils.isEmpty(bgColorStart) && bgColorStart.contains("#")
                && !TextUtils.isEmpty(bgColorEnd) && bgColorEnd.contains("#")) {
            bgCanvas.setImageBgColor(new int[]{
                    Color.parseColor(bgColorStart),
                    Color.parseColor(bgColorEnd)
            });
            bgCanvas.setGradientMode(SubHdCanvas.GradientMode.LINEAR_GRADIENT);
            bgCanvas.setOrientation(SubHdCanvas.Orientation.TOP_BOTTOM);
        } else {
            bgCanvas.setImageBgColor(new int[]{Color.parseColor("#ffffff")});
        }

        String imgPath = pinData.getPinsBgImg().getBgImg();
        // An empty or null path means no pattern; otherwise the pattern bytes are repeated across
        // the background.
        if (imgPath == null || imgPath.equals("")) {
            // no op
        } else {
            byte[] bgImgByes = PosterAssets.loadPatternImage(context, imgPath);
            bgCanvas.setImageByte(bgImgByes);
            bgCanvas.setImageTileMode(Shader.TileMode.REPEAT);
        }
        subHdCanvasList.add(bgCanvas);

        // Photo Frame Canvas
        List<PinsSubCanvas> pinsSubCanvasList = pinData.getSubCanvasList();
        // Without frames nothing is returned, even though the background was already prepared.
        if (pinsSubCanvasList == null || pinsSubCanvasList.isEmpty()) {
            return null;
        } else {
            for (int i = 0; i < pinsSubCanvasList.size(); i++) {
                PinsSubCanvas pinsSubCanvas = pinsSubCanvasList.get(i);

                SubHdCanvas subCanvas = new SubHdCanvas();
                float[] corners = pinsSubCanvas.getCorners();

                // Radii are doubled in place in the array returned by the frame data, so 12
                // becomes 24, and the pins data keeps the doubled values afterwards.
                if (corners != null && largeCanvasEnabled) {
                    for (int j = 0, icount = corners.length; j < icount; j++) {
                        corners[j] = 2 * corners[j];
                    }
                }
                subCanvas.setRoundCorners(corners);
                subCanvas.setCanvasLTRB(new Rect(pinsSubCanvas.getLeft(), pinsSubCanvas.getTop(), pinsSubCanvas.getRight(), pinsSubCanvas.getBottom()));
                subCanvas.setCanvasPaddings(new Rect(pinsSubCanvas.getPaddingLeft(), pinsSubCanvas.getPaddingTop(), pinsSubCanvas.getPaddingRight(), pinsSubCanvas.getPaddingBottom()));

                subCanvas.setImageLTRB(pinsSubCanvas.getImageLTRB());

                subCanvas.setImageAngle(pinsSubCanvas.getImageAngle());

                subCanvas.setImageAlpha(pinsSubCanvas.getImageAlpha());
                // A nonzero rotation replaces the image angle set above and turns around the
                // center of the image rectangle. For 0,0,200,100 that point is 100,50.
                if (pinsSubCanvas.getRotation() != 0) {
                    subCanvas.setRotationPoint(new PointF((subCanvas.getImageLTRB().right + subCanvas.getImageLTRB().left) / 2.0F, (subCanvas.getImageLTRB().bottom + subCanvas.getImageLTRB().top) / 2.0F));
                    subCanvas.setImageAngle(pinsSubCanvas.getRotation());
                }

                if (debugLog) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(hdCanvas.getMargins())
                            .append(",")
                            .append(i)
                            .append(",")
                            .append(subCanvas.getImageLTRB())
                            .append(",")
                            .append(subCanvas.getCanvasLTRB())
                            .append(subCanvas.getCanvasPaddings());
                }

                subCanvas.setImagePath(pinsSubCanvas.getTag());
                subCanvas.setPostProcess(1);
                subHdCanvasList.add(subCanvas);
            }
            hdCanvas.setSubHdList(subHdCanvasList);
        }


        List<SubHdCanvas> hdCanvasList = hdCanvas.getSubHdList();
        if (hdCanvasList != null) {
            List<Sticker> stickerList = TextStickerHelper.getInstance().importStickers(context, workSpace, 1.0F, null);
            Rect ltrb = new Rect(0, 0, hdCanvas.getWidth(), hdCanvas.getHeight());
            for (Sticker sticker : stickerList) {
                // Each sticker is drawn into a fresh ARGB bitmap of its own width and height; its
                // placement and rotation are then described by the sub-canvas.
                Bitmap overlayBitmap = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
                sticker.draw(new Canvas(overlayBitmap), false);
                // Sticker is not a regular rectangle, need to calculate.
                float[] dst = new float[8];
                // Maps the four corners through the sticker's matrix and takes their min and max,
                // giving the axis-aligned box around a possibly rotated sticker. For a 10 by 10
                // sticker whose matrix rotates 90 degrees about the origin, this gives left -10,
                // top 0, right 0, bottom 10.
                float[] src = new float[]{
                        0, 0,
                        sticker.getWidth(), 0,
                        0, sticker.getHeight(),
                        sticker.getWidth(), sticker.getHeight()
                };

                sticker.matrix.mapPoints(dst, src);

                float destLeft = Math.min(dst[0], Math.min(dst[2], Math.min(dst[4], dst[6])));
                float destTop = Math.min(dst[1], Math.min(dst[3], Math.min(dst[5], dst[7])));
                float destRight = Math.max(dst[0], Math.max(dst[2], Math.max(dst[4], dst[6])));
                float destBottom = Math.max(dst[1], Math.max(dst[3], Math.max(dst[5], dst[7])));
                // Subtracting the window rectangle's left and top makes the box relative to that
                // window. With no window rectangle the box is used as is.
                RectF tmp = pinData.getRlWindowRect();
                if (tmp != null) {
                    float w = tmp.left;
                    float h = tmp.top;
                    destLeft -= w;
                    destTop -= h;
                    destRight -= w;
                    destBottom -= h;
                }
                // Rect.intersect returns false when the boxes do not overlap, so stickers entirely
                // outside the canvas are dropped. The float edges are truncated toward zero first.
                if (new Rect(0, 0, hdCanvas.getWidth(), hdCanvas.getHeight()).intersect((int) destLeft, (int) destTop, (int) destRight, (int) destBottom)) {

                    // The image rectangle is centered on the sticker center, with width from
                    // getDiagonalLengthFlipped and height from getDiagonalLength. w / 2 and h / 2
                    // are integer divisions, so a width of 101 shifts left by 50, not 50.5.
                    int w = (int) sticker.getDiagonalLengthFlipped();
                    int h = (int) sticker.getDiagonalLength();
                    PointF pointF = sticker.getCenterPoint();
                    float left = pointF.x - w / 2;
                    float top = pointF.y - h / 2;

                    if (tmp != null) {
                        float wOffset = tmp.left;
                        float hOffset = tmp.top;
                        left -= wOffset;
                        top -= hOffset;
                    }
                    float right = left + w;
                    float bottom = top + h;

                    SubHdCanvas stickerSubHdCanvas = new SubHdCanvas();
                    stickerSubHdCanvas.setFullHdCanvas(true);
                    stickerSubHdCanvas.setCanvasLTRB(ltrb);
                    stickerSubHdCanvas.setCanvasPaddings(new Rect(0, 0, 0, 0));
                    stickerSubHdCanvas.setImageLTRB(new RectF(left, top, right, bottom));
                    // Paint alpha 0 to 255 becomes 0 to 1, so 128 gives about 0.502.
                    stickerSubHdCanvas.setImageAlpha(sticker.getPaintConfig().getAlpha() / 255f);
                    if (sticker.getRotationAngle() != 0) {
                        stickerSubHdCanvas.setRotationPoint(new PointF((stickerSubHdCanvas.getImageLTRB().right + stickerSubHdCanvas.getImageLTRB().left) / 2.0f, (stickerSubHdCanvas.getImageLTRB().bottom + stickerSubHdCanvas.getImageLTRB().top) / 2.0f));
                        stickerSubHdCanvas.setImageAngle(sticker.getRotationAngle());
                    }
                    // PNG keeps the transparent pixels around the sticker.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    overlayBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    stickerSubHdCanvas.setImageByte(baos.toByteArray());
                    hdCanvasList.add(stickerSubHdCanvas);
                }
            }
            hdCanvas.setSubHdList(hdCanvasList);

        }
        return hdCanvas;
    }

    /**
     * Returns null when the workspace or its filter is missing. Otherwise it loads the filter from
     * its path, lets the bean set its intensities from the loaded data, and copies the bean's LUT
     * intensity onto the result.
     */
    public static FilterData loadFilterData(Context context, String workspacePath) {

        WorkSpace workSpace = WorkSpaceIo.loadWorkSpace(workspacePath);

        if (workSpace == null) {
            return null;
        } else {
            FilterBean filterBean = workSpace.getFilterBean();
            if (filterBean == null) {
                return null;
            } else {
                FilterData filterData = FilterDataLoader.loadFilter(context, filterBean.getFilterPath());
                filterBean.initIntensities(filterData);
                filterData.setLutIntensity(filterBean.getLutIntensity());
                return filterData;
            }
        }
    }

}
