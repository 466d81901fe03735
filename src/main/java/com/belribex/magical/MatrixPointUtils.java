package com.belribex.magical;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Matrix 点位计算静态工具类
 * <p>
 * 计算矩形经缩放、平移后的四个角点坐标，以及把它限制在边界内所需的偏移量。
 * </p>
 */
public final class MatrixPointUtils {

    /**
     * 计算矩形在缩放、平移后的四个角点坐标
     * <p>
     * 输出数组中每两个元素为一对 (x,y)：
     * [0,1] 左上，[2,3] 右上，[4,5] 右下，[6,7] 左下。
     * </p>
     *
     * @param pValues   输出数组（长度至少为 8）
     * @param matrix    复用的 Matrix，会被重置
     * @param width     矩形宽度
     * @param height    矩形高度
     * @param dx        X 方向平移量
     * @param dy        Y 方向平移量
     * @param scaleX    X 方向缩放倍率
     * @param scaleY    Y 方向缩放倍率
     * @return pValues 数组本身
     */
    public static float[] mapRectPoints(float[] pValues, Matrix matrix, float width, float height,
                                        float dx, float dy, float scaleX, float scaleY) {
        // 矩形的四个角点（顺时针）
        pValues[0] = 0;
        pValues[1] = 0;
        pValues[2] = width;
        pValues[3] = 0;
        pValues[4] = width;
        pValues[5] = height;
        pValues[6] = 0;
        pValues[7] = height;

        // 先缩放再平移
        matrix.reset();
        // Scaling comes before translation, so corner (width, height) maps to (width·scaleX + dx,
        // height·scaleY + dy). For example, width 100 at scale 2 with dx 10 ends at x 210.
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(dx, dy);
        matrix.mapPoints(pValues);

        return pValues;
    }

    /**
     * 根据角点坐标计算使矩形覆盖边界所需的偏移量
     * <p>
     * X 方向：右边缘小于 maxX 时偏移 maxX - 右边缘；否则左边缘大于 minX 时偏移 minX - 左边缘；否则为 0。
     * Y 方向同理，使用下边缘与 maxY、上边缘与 minY。
     * </p>
     *
     * @param pValues   {@link #mapRectPoints} 得到的角点坐标
     * @param deltaXY   输出偏移量
     * @param minX      左边界
     * @param minY      上边界
     * @param maxX      右边界
     * @param maxY      下边界
     * @return deltaXY 本身
     */
    public static PointF clampOffset(float[] pValues, PointF deltaXY, float minX, float minY,
                                     float maxX, float maxY) {
        // Reading only three corners is enough because mapRectPoints applies no rotation, so the
        // rectangle stays axis-aligned.
        float left = pValues[0];   // 左上 X
        float top = pValues[1];    // 左上 Y
        float right = pValues[2];  // 右上 X
        float bottom = pValues[5]; // 右下 Y

        deltaXY.x = 0;
        deltaXY.y = 0;

        // The right and bottom checks win. With bounds 0..300 and edges 50..250, the offset is
        // +50, which aligns the right edge and leaves a 100 px gap on the left.
        if (right < maxX) {
            deltaXY.x = maxX - right;
        } else if (left > minX) {
            deltaXY.x = minX - left;
        }

        if (bottom < maxY) {
            deltaXY.y = maxY - bottom;
        } else if (top > minY) {
            deltaXY.y = minY - top;
        }

        return deltaXY;
    }
}
