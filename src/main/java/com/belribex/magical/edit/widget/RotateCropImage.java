/*
 * Shows a bitmap inside a crop frame that can be moved and resized, with free rotation by any
 * angle and quarter-turn orientation changes, and reports the settings needed to reproduce the
 * crop. All geometry is in coordinates centered on the view. updateCropRect fits the bitmap to the
 * view as originalRect, turns it by orientationAngle into rotatedRect, and derives cropRect from
 * the normalized scaleCropRect. updateScaleCropRect keeps that normalized copy in step, so a crop
 * survives size and orientation changes. onDraw paints the rotated, enlarged bitmap, darkens
 * everything outside cropRect and adds grid, border and corner dots, while onTouchEvent moves the
 * frame or drags a corner inside rotatedRect at the chosen ratio. setCropAspectRatio and resetCrop
 * animate toward new crops, and getEditBitmap packs the current state into an EditCropBitmap.
 */
package com.belribex.magical.edit.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.magical.DensityUtils;
import com.belribex.artists.R;
import com.belribex.magical.edit.entity.EditCropBitmap;

/**
 * Until setBitmap is called, onDraw draws nothing and updateCropRect returns without changing any
 * rect.
 */
public class RotateCropImage extends View {
          private int gridLineWidth;          // 网格线宽度
          /**
           * Image being cropped; updateCropRect and onDraw do nothing while it is null.
           */
          public Bitmap bitmap;
          /**
           * Bitmap fitted into the padded view at its own aspect ratio, centered on the origin and
           * not yet turned by orientationAngle; onDraw rotates and scales this rect to place the
           * bitmap.
           */
          private RectF originalRect = new RectF();
          /**
           * originalRect turned by orientationAngle in quarter turns; the crop frame is kept
           * inside it and scaleCropRect is measured against its half width and half height.
           */
          public RectF rotatedRect = new RectF();
          /**
           * Scratch rect reused on every draw for the enlarged bitmap bounds.
           */
          private RectF drawRect = new RectF();
          /**
           * Crop frame relative to the view center, the same space as rotatedRect and as touch
           * positions once onTouchEvent subtracts half the view size.
           */
          public RectF cropRect = new RectF();
          /**
           * cropRect divided by half of rotatedRect's width and height, so the whole image is (-1,
           * -1, 1, 1); rotatedRect 600 by 800 with cropRect (-150, -200, 150, 400) gives (-0.5,
           * -0.5, 0.5, 1). When non-empty, updateCropRect rebuilds cropRect from it.
           */
          public RectF scaleCropRect = new RectF();
          private Paint paint;

          private int rowCount;
          private int columnCount;
          /**
           * When true and the orientation is swapped, onDraw uses columnCount as the row count and
           * rowCount as the column count.
           */
          private boolean swapGridOnRotate;

          /**
           * Half side of the square around each corner of cropRect in which ACTION_DOWN starts a
           * corner drag.
           */
          private int cornerTouchRadius;      // 角落触摸区域半径
          private int borderWidth;
          private int cornerRadius;

          private int overlayColor;
          private int borderColor;// 边框颜色
          private int cornerColor;            // 角落颜色
          private int gridColor;              // 网格线颜色

          /**
           * Smallest crop side in pixels; a corner drag keeps each dragged edge at least this far
           * from the opposite edge, scaled up by the aspect ratio on the longer side.
           */
          private int minCropSize;      // 最小裁剪尺寸

          /**
           * Free rotation in degrees, added to orientationAngle when drawing; it sets the
           * enlargement from getRotateBitmapScale but changes neither rotatedRect nor cropRect.
           */
          float rotateAngle;                  // 当前旋转角度

          /**
           * Requested crop proportions as passed to setCropAspectRatio; aspectRatio is aspectX /
           * aspectY, and an aspectRatio of 0 means a free-form crop.
           */
          public float aspectX = 0;
          public float aspectY = 0;
          public float aspectRatio = 0;
          /**
           * When true, onDraw clips the bitmap to rotatedRect so the enlarged rotated image stays
           * within the image area.
           */
          private boolean clipToBitmap;       // 是否将图片绘制限制在图片区域内
          /**
           * Used as a multiple of 90: updateCropRect applies one quarter turn to rotatedRect per
           * 90 degrees.
           */
          public int orientationAngle = 0;    // 当前方向角度

          // 拖动模式标志位
          private static final int TOP = 128;
          /**
           * Edge bits tested with hasFlag. Each corner constant below has the bits of its two
           * edges set, for example DRAG_TOP_LEFT (686) has LEFT (512) and TOP (128) but not BOTTOM
           * or RIGHT.
           */
          private static final int BOTTOM = 256;
          private static final int LEFT = 512;
          private static final int RIGHT = 1024;
          private static final int DRAG_TOP_LEFT = 686;
          private static final int DRAG_TOP_RIGHT = 1230;
          private static final int DRAG_BOTTOM_LEFT = 822;
          private static final int DRAG_BOTTOM_RIGHT = 1366;
          /**
           * Having all four edge bits set lets the move branch of onTouchEvent apply every edge
           * clamp on both axes, so a moved frame stays inside rotatedRect.
           */
          private static final int DRAG_MOVE = 2046;

          /**
           * Set in ACTION_DOWN to a corner constant or DRAG_MOVE and reset to 0 when the tracked
           * pointer lifts in ACTION_POINTER_UP; ACTION_MOVE does nothing while it is 0.
           */
          private int dragMode = 0;           // 拖动模式
          /**
           * Last touch position relative to the view center; ACTION_MOVE subtracts it from the new
           * position to get the move delta.
           */
          private float lastTouchX;
          private float lastTouchY;
          /**
           * Id of the pointer that started the drag; ACTION_MOVE reads only this pointer.
           */
          private int activePointerId;
          /**
           * rotateAnimator eases rotateAngle back to 0 in resetCrop, and rectAnimator moves
           * scaleCropRect in setCropAspectRatio; each is cancelled before reuse and when the view
           * is detached.
           */
          private ValueAnimator rotateAnimator;
          private ValueAnimator rectAnimator;
          /**
           * Every constructor ends in initAttributes, which sets defaults, applies XML attributes
           * and creates the paint.
           */
          public RotateCropImage(Context context) {
                    super(context);
                    initAttributes(context, null);
          }

          public RotateCropImage(Context context, AttributeSet attrs) {
                    super(context, attrs);
                    initAttributes(context, attrs);
          }

          public RotateCropImage(Context context, AttributeSet attrs, int defStyleAttr) {
                    super(context, attrs, defStyleAttr);
                    initAttributes(context, attrs);
          }

          public RotateCropImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
                    super(context, attrs, defStyleAttr, defStyleRes);
                    initAttributes(context, attrs);
          }


          // 初始化自定义属性
          private void initAttributes(Context context, AttributeSet attrs) {
                    // 初始化默认值
                    cornerTouchRadius = DensityUtils.dpToPx(context, 15.0F);   // 角落触摸区域半径
                    // Sizes start as dp values converted to pixels; with attrs present, any
                    // attribute found in the XML overrides them, otherwise the defaults stay.
                    minCropSize = DensityUtils.dpToPx(context, 30.0F);                             // 最小裁剪尺寸
                    borderWidth = DensityUtils.dpToPx(context, 2.0F);
                    cornerRadius = DensityUtils.dpToPx(context, 5.0F);
                    gridLineWidth = DensityUtils.dpToPx(context, 1.0F);// 网格线宽度

                    clipToBitmap = true;                                                // 是否将图片绘制限制在图片区域内
                    rowCount = 3;                                                       // 网格线行数
                    columnCount = 3;                                                    // 网格线列数
                    // Colors are ARGB ints whose top byte is the alpha.
                    overlayColor = 0x99000000;        // 默认黑色0.6透明度
                    borderColor = 0xFFFFFFFF;            // 默认白色
                    cornerColor = 0xFFFFFFFF;            // 默认白色
                    gridColor = 0x66FFFFFF;                  // 默认白色0.4透明度
                    swapGridOnRotate = false;                                           // 方向改变时是否交换网格行列

                    // Attributes are read from the RotateAngleRuler styleable by index; an
                    // attribute missing from the XML keeps the default set above.
                    if (attrs != null) {
                            Resources.Theme theme = context.getTheme();
                            TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.RotateAngleRuler, 0, 0);
                              minCropSize = typedArray.getDimensionPixelSize(11, minCropSize);
                              borderWidth = typedArray.getDimensionPixelOffset(4, borderWidth);
                              cornerRadius = typedArray.getDimensionPixelOffset(5, cornerRadius);
                              gridLineWidth = typedArray.getDimensionPixelOffset(1, gridLineWidth);
                              rowCount = typedArray.getInteger(2, rowCount);
                              columnCount = typedArray.getInteger(3, columnCount);
                              swapGridOnRotate = typedArray.getBoolean(8, swapGridOnRotate);
                              overlayColor = typedArray.getColor(10, overlayColor);
                              borderColor = typedArray.getColor(6, borderColor);
                              cornerColor = typedArray.getColor(7, cornerColor);
                              gridColor = typedArray.getColor(0, gridColor);
                              clipToBitmap = typedArray.getBoolean(9, clipToBitmap);
                            // The TypedArray is handed back for reuse here, so it must not be read
                            // after this line.
                            typedArray.recycle();
                    }

                    // 初始化画笔
                    paint = new Paint();
                    paint.setAntiAlias(true);
                    // Draws this view through a software layer instead of hardware acceleration.
                    setLayerType(LAYER_TYPE_SOFTWARE, null);
          }

          /**
           * Rebuilds the geometry for the new size; since cropRect is rebuilt from the normalized
           * scaleCropRect, the crop keeps its place relative to the image.
           */
          @Override
          protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    if (bitmap != null) {
                              updateCropRect();
                    }
          }

          /**
           * Recomputes originalRect, rotatedRect and cropRect from the view size, the bitmap,
           * orientationAngle and either scaleCropRect or the aspect ratio, then refreshes
           * scaleCropRect. Before layout or without a bitmap it returns at once, so state set
           * early only takes effect when onSizeChanged calls it later.
           */
          public final void updateCropRect() {
                    if (getWidth() == 0 || getHeight() == 0 || bitmap == null) {
                              return;
                    }

                    // 计算图片在视图中的缩放比例（适应视图）
                    float imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                    // The space to fit excludes padding, while drawing and touch handling take the
                    // full view's center as origin.
                    int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                    boolean swapped = isOrientationSwapped();

                    // At 90 or 270 degrees the fitted rect is turned a quarter before display, so
                    // its width must fit the view height and its height the view width. Example:
                    // view 1000 by 800 and bitmap 400 by 300 (ratio 1.33): 0.8 is not above 1.33,
                    // so rectHeight is 600 and originalRect is (-400, -300, 400, 300), which
                    // becomes 600 by 800 once turned.
                    if (swapped) {
                              if ((float) viewHeight / viewWidth > imageRatio) {
                                        // 以宽度为准
                                        int rectWidth = (int) (viewWidth * imageRatio);
                                        originalRect.set(-rectWidth / 2, -viewWidth / 2, rectWidth / 2, viewWidth / 2);
                              } else {
                                        // 以高度为准
                                        int rectHeight = (int) (viewHeight / imageRatio);
                                        originalRect.set(-viewHeight / 2, -rectHeight / 2, viewHeight / 2, rectHeight / 2);
                              }
                    } else {
                              // Unturned case: a view wider than the image fits the height,
                              // otherwise the width. Example: view 1000 by 800 and bitmap 400 by
                              // 300: 1.25 is not above 1.33, so the width 1000 is kept and the
                              // height becomes 750, giving (-500, -375, 500, 375).
                              if ((float) viewWidth / viewHeight > imageRatio) {
                                        // 以高度为准
                                        int rectHeight = viewHeight;
                                        int rectWidth = (int) (rectHeight * imageRatio);
                                        originalRect.set(-rectWidth / 2, -rectHeight / 2, rectWidth / 2, rectHeight / 2);
                              } else {
                                        // 以宽度为准
                                        int rectWidth = viewWidth;
                                        int rectHeight = (int) (rectWidth / imageRatio);
                                        originalRect.set(-rectWidth / 2, -rectHeight / 2, rectWidth / 2, rectHeight / 2);
                              }
                    }

                    // Restarting from the unturned rect means repeated calls never add extra
                    // turns.
                    rotatedRect.set(originalRect);
                    // 应用当前方向角度旋转矩形
                    for (int i = 0; i < orientationAngle; i += 90) {
                              rotateRect90(rotatedRect);
                    }

                          // An empty scaleCropRect means there is no crop to keep, so the frame
                          // becomes the whole image or the largest centered rect of the requested
                          // ratio.
                          if (scaleCropRect.isEmpty()) {
                                    if (aspectRatio == 0) {
                                              // 默认裁剪区域为旋转后的整个区域
                                              cropRect.set(rotatedRect);
                                    } else {
                                              // 设置默认裁剪区域为适应比例的最大区域
                                              float targetRatio = aspectRatio;
                                              // aspectRatio refers to the image's own orientation,
                                              // so on a swapped orientation the on-screen ratio is
                                              // its inverse.
                                              if (isOrientationSwapped()) {
                                                        targetRatio = 1 / targetRatio;
                                              }

                                              // Width is the smaller of the full width and the
                                              // width the full height allows at the ratio, and the
                                              // height follows from that width. Example:
                                              // rotatedRect 600 by 800 with targetRatio 0.5 gives
                                              // width min(600, 400) = 400 and height 800, so
                                              // cropRect is (-200, -400, 200, 400).
                                              cropRect.left = -Math.min(rotatedRect.width(), rotatedRect.height() * targetRatio) / 2;
                                              cropRect.right = -cropRect.left;
                                              cropRect.bottom = (cropRect.width() / targetRatio) / 2;
                                              cropRect.top = -cropRect.bottom;
                                    }
                          } else {
                                    // 保持当前裁剪区域的相对位置和比例
                                    cropRect.left = scaleCropRect.left * (rotatedRect.width() / 2);
                                    cropRect.right = scaleCropRect.right * (rotatedRect.width() / 2);
                                    cropRect.bottom = scaleCropRect.bottom * (rotatedRect.height() / 2);
                                    cropRect.top = scaleCropRect.top * (rotatedRect.height() / 2);
                          }

                          // 更新裁剪区域为归一化坐标
                          updateScaleCropRect();
          }

          /**
           * True when orientationAngle is an odd number of quarter turns, such as 90 or 270, where
           * the displayed image's width and height are exchanged.
           */
          private boolean isOrientationSwapped() {
                    return (orientationAngle / 90) % 2 == 1;
          }
          /**
           * 旋转矩形 90度
           */
          private static void rotateRect90(RectF rect) {
                    // Turns the rect a quarter about the origin by mapping each point (x, y) to
                    // (-y, x), clockwise on screen where y points down, the same direction as the
                    // positive canvas rotation in onDraw. Example: (-400, -300, 400, 300) becomes
                    // (-300, -400, 300, 400). It only moves coordinates, so it applies equally to
                    // cropRect and to the normalized scaleCropRect.
                    rect.set(-rect.bottom, rect.left, -rect.top, rect.right);
          }

          /**
           * Draws three layers: the bitmap, the darkened area outside the frame, then the grid,
           * border and corner dots. The save and restore calls are paired so the rotation and
           * image clip touch only the bitmap, while the centering translation covers everything.
           */
          @Override
          protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    // Nothing is drawn, not even the frame, until a bitmap is set.
                    if (bitmap == null) return;

                    // 绘制图片（考虑旋转）
                    canvas.save();

                    // 移动到canvas中心
                    canvas.translate(getWidth() / 2, getHeight() / 2);


                    canvas.save();
                    // 设置裁剪区域为图片边界
                    if (clipToBitmap) {
                              canvas.clipRect(rotatedRect);
                    }

                    // Rotating about the origin, which the translation placed at the view center,
                    // turns the image about its own middle; the orientationAngle part brings
                    // originalRect onto rotatedRect.
                    canvas.save();

                    // 应用旋转（包括手动角度和方向角度）
                    canvas.rotate(rotateAngle + orientationAngle);

                    // 计算旋转后需要的额外缩放以覆盖旋转留下的空白
                    float scale = getRotateBitmapScale();
                    // originalRect is enlarged by getRotateBitmapScale; at rotateAngle 0 that
                    // factor is 1 and drawRect equals originalRect.
                    drawRect.set(originalRect.left * scale, originalRect.top * scale,
                                 originalRect.right * scale, originalRect.bottom * scale);

                    // 绘制图片
                    canvas.drawBitmap(bitmap, null, drawRect, null);

                    // Drops the rotation; the next restore drops the clip to rotatedRect, so the
                    // overlay below spans the whole view.
                    canvas.restore();

                    // 恢复裁剪区域
                    canvas.restore();

                    // 绘制覆盖层（裁剪区域外部）
                    canvas.save();

                    // DIFFERENCE leaves only the area outside cropRect drawable, so drawColor
                    // darkens everything except the frame.
                    canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
                    canvas.drawColor(overlayColor);

                    canvas.restore();

                    // 绘制网格线
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(gridLineWidth);
                    paint.setColor(gridColor);

                    // 根据方向决定网格行列是否需要交换
                    int actualRows = rowCount;
                    int actualColumns = columnCount;
                    if (isOrientationSwapped() && swapGridOnRotate) {
                              actualRows = columnCount;
                              actualColumns = rowCount;
                    }

                    // 绘制水平线
                    for (int i = 1; i < actualRows; i++) {
                              // Lines split the frame evenly: 3 rows in a frame 300 pixels tall
                              // put lines at top + 100 and top + 200, and a count of 1 or less
                              // draws none.
                              float y = cropRect.top + cropRect.height() / actualRows * i;
                              canvas.drawLine(cropRect.left, y, cropRect.right, cropRect.top + cropRect.height() / actualRows * i, paint);
                    }
                    // 绘制垂直线
                    for (int i = 1; i < actualColumns; i++) {
                              float x = cropRect.left + cropRect.width() / actualColumns * i;
                              canvas.drawLine(x, cropRect.top, cropRect.left + cropRect.width() / actualColumns * i, cropRect.bottom, paint);
                    }

                    // 绘制边框
                    paint.setStrokeWidth(borderWidth);
                    paint.setColor(borderColor);

                    // The border and dots share one paint, so its style, width and color are set
                    // again before each part.
                    canvas.drawRect(cropRect, paint);

                    // 绘制四个角的圆点
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(cornerColor);
                    // 左上角
                    canvas.drawCircle(cropRect.left, cropRect.top, cornerRadius, paint);
                    // 左下角
                    canvas.drawCircle(cropRect.left, cropRect.bottom, cornerRadius, paint);
                    // 右上角
                    canvas.drawCircle(cropRect.right, cropRect.top, cornerRadius, paint);
                    // 右下角
                    canvas.drawCircle(cropRect.right, cropRect.bottom, cornerRadius, paint);


                    // Pairs with the first save and removes the translation to the view center.
                    canvas.restore();

          }


          /**
           * Returns the factor by which the bitmap is enlarged at the current rotateAngle, also
           * passed on by getEditBitmap. angle is the angle between rotatedRect's diagonal and its
           * short side, theta folds rotateAngle into 0 to 90 degrees as its distance to the
           * nearest multiple of 180 (30 and 150 both give 30), and the result is the half diagonal
           * projected at angle - theta, divided by half the short side.
           */
          public float getRotateBitmapScale() {
                    // 对角线与短边之间的夹角
                    double angle = Math.atan2(
                                               Math.max(rotatedRect.width(), rotatedRect.height()), Math.min(rotatedRect.width(), rotatedRect.height()));
                    // 旋转角折算到 [0, 90] 度区间
                    double theta = Math.toRadians(90 - Math.abs((90 - Math.abs(rotateAngle) % 180)));

                    // 半对角线长度
                    double radius = Math.sqrt(rotatedRect.width() * rotatedRect.width() / 4
                                                     + rotatedRect.height() * rotatedRect.height() / 4);

                    // Example: rotatedRect 600 by 800 has angle 53.13 degrees and radius 500;
                    // rotateAngle 0 gives 0.6 * 500 / 300 = 1, 30 degrees gives cos(23.13) * 500 /
                    // 300 = 1.53, and 90 degrees gives 0.8 * 500 / 300 = 1.33, the long side over
                    // the short one.
                    return (float) (Math.cos(angle - theta) * radius / (Math.min(rotatedRect.width(), rotatedRect.height()) / 2F));
          }

          /**
           * Tracks one pointer: ACTION_DOWN picks the drag mode, ACTION_MOVE moves or resizes
           * cropRect inside rotatedRect, and the up and cancel actions store the normalized crop.
           * Touch positions are shifted to the view-center origin so they compare directly with
           * cropRect and rotatedRect.
           */
          @Override
          @SuppressLint("ClickableViewAccessibility")
          public boolean onTouchEvent(MotionEvent event) {
                    switch (event.getAction()) {
                              case MotionEvent.ACTION_DOWN:
                                        // 检查是否在角落点击
                                        float x = event.getX() - getWidth() / 2;
                                        float y = event.getY() - getHeight() / 2;

                                        // Corners are tested as top-left, top-right, bottom-left,
                                        // then bottom-right, so when a small frame makes the
                                        // squares overlap the first match wins. A touch anywhere
                                        // else, even outside the frame, moves the whole frame.
                                        dragMode = Math.abs(cropRect.left - x) <= cornerTouchRadius && Math.abs(cropRect.top - y) <= cornerTouchRadius ? DRAG_TOP_LEFT :
                                                   Math.abs(cropRect.right - x) <= cornerTouchRadius && Math.abs(cropRect.top - y) <= cornerTouchRadius ? DRAG_TOP_RIGHT :
                                                   Math.abs(cropRect.left - x) <= cornerTouchRadius && Math.abs(cropRect.bottom - y) <= cornerTouchRadius ? DRAG_BOTTOM_LEFT :
                                                   Math.abs(cropRect.right - x) <= cornerTouchRadius && Math.abs(cropRect.bottom - y) <= cornerTouchRadius ? DRAG_BOTTOM_RIGHT :
                                                   DRAG_MOVE;

                                        // 记录拖动开始位置
                                        if (dragMode != 0) {
                                                  lastTouchX = x;
                                                  lastTouchY = y;
                                                  activePointerId = event.getPointerId(event.getActionIndex());
                                                  // Returning true for the down event keeps the
                                                  // following move events coming to this view.
                                                  return true;
                                        }
                                        return false;
                              case MotionEvent.ACTION_MOVE:
                                        if (dragMode != 0) {
                                                  // The tracked pointer is looked up by id, since
                                                  // pointer indices can shift as other fingers go down
                                                  // or up.
                                                  float cornerX = event.getX(event.findPointerIndex(activePointerId)) - getWidth() / 2;
                                                  float cornerY = event.getY(event.findPointerIndex(activePointerId)) - getHeight() / 2;
                                                  float deltaX = cornerX - lastTouchX;
                                                  float deltaY = cornerY - lastTouchY;
                                                  // 如果拖动到边界，调整移动距离确保裁剪区域在图片内
                                                  if (hasFlag(dragMode, LEFT)) {
                                                            // Each edge bit limits the delta so that edge cannot
                                                            // pass the same edge of rotatedRect. Example:
                                                            // cropRect.left -250, rotatedRect.left -300 and
                                                            // deltaX -80 give max(-50, -80) = -50, so the frame
                                                            // stops at the image edge. A move uses all four
                                                            // limits; a corner drag ignores these deltas.
                                                            deltaX = Math.max(rotatedRect.left - cropRect.left, deltaX);
                                                  }

                                                  if (hasFlag(dragMode, RIGHT)) {
                                                            deltaX = Math.min(rotatedRect.right - cropRect.right, deltaX);
                                                  }
                                                  if (hasFlag(dragMode, TOP)) {
                                                            deltaY = Math.max(rotatedRect.top - cropRect.top, deltaY);
                                                  }

                                                  if (hasFlag(dragMode, BOTTOM)) {
                                                            deltaY = Math.min(rotatedRect.bottom - cropRect.bottom, deltaY);
                                                  }
                                                  if (dragMode == DRAG_MOVE) {
                                                            // 拖动裁剪区域
                                                            cropRect.offset(deltaX, deltaY);
                                                  }else {

                                                            // 将触摸点限制在图片区域内
                                                            float clampedX = Math.min(rotatedRect.right, Math.max(rotatedRect.left, cornerX));
                                                            // A corner drag works from the absolute touch
                                                            // position clamped into rotatedRect rather than from
                                                            // the delta.
                                                            float clampedY = Math.min(rotatedRect.bottom, Math.max(rotatedRect.top, cornerY));

                                                            // 计算适应后的宽高
                                                            float targetRatio = aspectRatio;
                                                            // Same inversion as in updateCropRect; 0 stays 0 and
                                                            // keeps the free-ratio path.
                                                            if (isOrientationSwapped() && aspectRatio != 0) {
                                                                      targetRatio = 1 / targetRatio;
                                                            }

                                                            // The minimum is scaled up on the side the ratio
                                                            // makes longer, so neither side falls below
                                                            // minCropSize. Example: minCropSize 90 with
                                                            // targetRatio 2 gives minWidth 180 and minHeight 90;
                                                            // ratio 0 gives 90 for both.
                                                            float minWidth = Math.max(minCropSize * targetRatio, minCropSize);
                                                            float minHeight = Math.max(targetRatio == 0 ? 0 : minCropSize / targetRatio, minCropSize);
                                                            float maxWidth = Math.min(rotatedRect.width(), targetRatio == 0 ? rotatedRect.width() : rotatedRect.height() * targetRatio);
                                                            float maxHeight = Math.min(targetRatio == 0 ? rotatedRect.height() : rotatedRect.width() / targetRatio, rotatedRect.height());

                                                            // 处理自由比例和固定比例的裁剪
                                                            if (hasFlag(dragMode, TOP)) {
                                                                      // Each dragged edge is kept at least the minimum
                                                                      // size from the opposite edge; free mode sets the
                                                                      // edge at once, fixed-ratio mode passes the clamped
                                                                      // value to a resize helper below. Example: bottom
                                                                      // 200 and minHeight 90 keep the top at 110 or less.
                                                                      clampedY = Math.min(cropRect.bottom - minHeight, clampedY);
                                                                      if (targetRatio == 0) {
                                                                                  cropRect.top = clampedY;
                                                                      }
                                                            }
                                                            if (hasFlag(dragMode, LEFT)) {
                                                                      clampedX = Math.min(cropRect.right - minWidth, clampedX);
                                                                      if (targetRatio == 0) {
                                                                                  cropRect.left = clampedX;
                                                                      }
                                                            }
                                                            if (hasFlag(dragMode, BOTTOM)) {
                                                                      clampedY = Math.max(cropRect.top + minHeight, clampedY);
                                                                      if (targetRatio == 0) {
                                                                                  cropRect.bottom = clampedY;
                                                                      }
                                                            }
                                                            if (hasFlag(dragMode, RIGHT)) {
                                                                      clampedX = Math.max(cropRect.left + minWidth, clampedX);
                                                                      if (targetRatio == 0) {
                                                                                  cropRect.right = clampedX;
                                                                      }
                                                            }
                                                            // Free mode is finished here, so the redraw and
                                                            // bookkeeping done after the switch happen early and
                                                            // the method returns.
                                                            if (targetRatio <= 0) {
                                                                      invalidate();
                                                                      lastTouchX = cornerX;
                                                                      lastTouchY = cornerY;
                                                                      updateScaleCropRect();
                                                                      return super.onTouchEvent(event);
                                                            }

                                                            switch (dragMode) {
                                                                      case 162:
                                                                                // 按上边位置调整，左边随比例变化
                                                                                resizeTopLeft(clampedY, targetRatio);
                                                                                break;

                                                                      case 194:
                                                                                // 按上边位置调整，右边随比例变化
                                                                                resizeTopRight(clampedY, targetRatio);
                                                                                break;

                                                                      case 524:
                                                                                // 按左边位置调整，上边随比例变化
                                                                                resizeTopAspect(clampedX, targetRatio);
                                                                                break;
                                                                      case 290:
                                                                                // 按下边位置调整，左边随比例变化
                                                                                resizeBottomLeft(clampedY, targetRatio);
                                                                                break;
                                                                      case 322:
                                                                                // 按下边位置调整，右边随比例变化
                                                                                resizeBottomAspect(clampedY, targetRatio);
                                                                                break;


                                                                      case 1044:
                                                                                // 按右边位置调整，下边随比例变化
                                                                                resizeBottomRight(clampedX, targetRatio);
                                                                                break;
                                                                      case 1036:
                                                                                // 按右边位置调整，上边随比例变化
                                                                                resizeRightAspect(clampedX, targetRatio);
                                                                                break;
                                                                      case 532:
                                                                                // 按左边位置调整，下边随比例变化
                                                                                resizeLeftAspect(clampedX, targetRatio);
                                                                                break;
                                                                      // The vertical and horizontal positions each imply a
                                                                      // frame at the ratio, and the one with the smaller
                                                                      // width is used. Example: ratio 1, bottom 200, right
                                                                      // 200, rotatedRect.left -300, touch at (-100, 0):
                                                                      // height 200 gives width 200, not above 300, so the
                                                                      // top drives and the frame becomes (0, 0, 200, 200).
                                                                      case DRAG_TOP_LEFT:
                                                                                // 左上角拖动
                                                                                if ((cropRect.bottom - clampedY) * targetRatio
                                                                                    <= (cropRect.right - clampedX)) {
                                                                                          // 以纵向位置为准
                                                                                          resizeTopLeft(clampedY, targetRatio);
                                                                                } else {
                                                                                          // 以横向位置为准
                                                                                          resizeTopAspect(clampedX, targetRatio);
                                                                                }

                                                                                break;
                                                                      // Compares the height below the fixed top, times the
                                                                      // ratio, with the width left of the fixed right.
                                                                      case DRAG_BOTTOM_LEFT:
                                                                                // 左下角拖动
                                                                                if ((clampedY - cropRect.top) * targetRatio
                                                                                    <= (cropRect.right - clampedX)) {
                                                                                          // 以纵向位置为准
                                                                                          resizeBottomLeft(clampedY, targetRatio);
                                                                                } else {
                                                                                          // 以横向位置为准
                                                                                          resizeLeftAspect(clampedX, targetRatio);
                                                                                }
                                                                                break;
                                                                      // Compares the height above the fixed bottom, times
                                                                      // the ratio, with the width right of the fixed left.
                                                                      case DRAG_TOP_RIGHT:
                                                                                // 右上角拖动
                                                                                if ((cropRect.bottom - clampedY) * targetRatio
                                                                                    <= (clampedX - cropRect.left)) {
                                                                                          // 以纵向位置为准
                                                                                          resizeTopRight(clampedY, targetRatio);
                                                                                } else {
                                                                                          // 以横向位置为准
                                                                                          resizeRightAspect(clampedX, targetRatio);
                                                                                }

                                                                                break;


                                                                      // Compares the height below the fixed top, times the
                                                                      // ratio, with the width right of the fixed left.
                                                                      case DRAG_BOTTOM_RIGHT:
                                                                                // 右下角拖动
                                                                                if ((clampedY - cropRect.top) * targetRatio
                                                                                    <= (clampedX - cropRect.left)) {
                                                                                          // 以纵向位置为准
                                                                                          resizeBottomAspect(clampedY, targetRatio);
                                                                                } else {
                                                                                          // 以横向位置为准
                                                                                          resizeBottomRight(clampedX, targetRatio);
                                                                                }
                                                                                break;

                                                            }
                                                  }

                                                  // 强制重绘
                                                  invalidate();

                                                  // 更新上次触摸位置
                                                  lastTouchX = cornerX;
                                                  lastTouchY = cornerY;
                                                  // Storing the normalized crop after each move lets a
                                                  // later size or orientation change rebuild this
                                                  // frame.
                                                  updateScaleCropRect();
                                        }
                                        break;

                              // Only the pointer that started the drag ends it; other fingers
                              // lifting leave the drag running.
                              case MotionEvent.ACTION_POINTER_UP:
                                        if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                                                  dragMode = 0;
                                                  activePointerId = -1;
                                        }
                                        break;

                              // dragMode is left as is here; the next ACTION_DOWN sets it again.
                              case MotionEvent.ACTION_UP:
                              case MotionEvent.ACTION_CANCEL:
                                        updateScaleCropRect();
                                        break;
                    }

                    return super.onTouchEvent(event);
          }

          /**
           * Inverse of the scaling in updateCropRect: divides cropRect by half of rotatedRect's
           * width and height. It returns early while rotatedRect is empty, which avoids dividing
           * by zero before the first layout. Example: cropRect (-200, -400, 200, 400) in a 600 by
           * 800 rotatedRect gives (-0.67, -1, 0.67, 1).
           */
          public final void updateScaleCropRect() {
                    if (rotatedRect.isEmpty()) {
                              return;
                    }
                    scaleCropRect.set(cropRect.left / (rotatedRect.width() / 2), cropRect.top / (rotatedRect.height() / 2),
                                      cropRect.right / (rotatedRect.width() / 2), cropRect.bottom / (rotatedRect.height() / 2));

          }

          /**
           * Top edge drives with the bottom-right corner fixed: the width is the height times the
           * ratio but no more than the room left of right, and the top is recomputed from that
           * width so the ratio holds even when the room runs out. Example: right 200, bottom 400,
           * rotatedRect.left -300, clampedY -200, ratio 1: height 600 wants width 600, only 500
           * fits, so left is -300 and top becomes -100.
           */
          private void resizeTopLeft(float clampedY, float targetRatio) {
                    // 计算右下角固定的（最小）top and left
                    cropRect.top = clampedY;
                    cropRect.left = cropRect.right
                                    - Math.min(cropRect.right - rotatedRect.left, cropRect.height() * targetRatio);
                    // 调整另一边确保比例
                    cropRect.top = cropRect.bottom - (cropRect.width() / targetRatio);
          }

          /**
           * Bottom edge drives with the top-right corner fixed; the width is capped by the room
           * left of right, then the bottom follows from that width.
           */
          private void resizeBottomLeft(float clampedY, float targetRatio) {
                    // 计算右上角固定的（最小）bottom and left
                    cropRect.bottom = clampedY;
                    cropRect.left = cropRect.right
                                    - Math.min(cropRect.right - rotatedRect.left, cropRect.height() * targetRatio);
                    // 调整另一边确保比例
                    cropRect.bottom = cropRect.top + (cropRect.width() / targetRatio);
          }

          /**
           * Top edge drives with the bottom-left corner fixed; the width is capped by the room
           * right of left, then the top follows from that width.
           */
          private void resizeTopRight(float clampedY, float targetRatio) {
                    // 计算左下角固定的（最小）top and right
                    cropRect.top = clampedY;
                    cropRect.right = cropRect.left
                                     + Math.min(rotatedRect.right - cropRect.left, cropRect.height() * targetRatio);
                    // 调整另一边确保比例
                    cropRect.top = cropRect.bottom - (cropRect.width() / targetRatio);
          }

          /**
           * Left edge drives with the bottom-right corner fixed: the height is the width divided
           * by the ratio, capped by the room above bottom, and the left edge is recomputed from
           * that height. Example: ratio 2, right 200, bottom 100, rotatedRect.top -100, clampedX
           * -400: width 600 wants height 300 but only 200 fits, so top is -100 and left becomes
           * -200.
           */
          private void resizeTopAspect(float clampedX, float targetRatio) {
                    // 计算右下角固定的（最小）left and top
                    cropRect.left = clampedX;
                    cropRect.top = cropRect.bottom
                                   - Math.min(cropRect.bottom - rotatedRect.top, cropRect.width() / targetRatio);
                    // 调整另一边确保比例
                    cropRect.left = cropRect.right - (cropRect.height() * targetRatio);
          }

          /**
           * Bottom edge drives with the top-left corner fixed; the width is capped by the room
           * right of left, then the bottom follows from that width.
           */
          private void resizeBottomAspect(float clampedY, float targetRatio) {
                    // 计算左上角固定的（最小）bottom and right
                    cropRect.bottom = clampedY;
                    cropRect.right = cropRect.left
                                     + Math.min(rotatedRect.right - cropRect.left, cropRect.height() * targetRatio);
                    // 调整另一边确保比例
                    cropRect.bottom= cropRect.top + (cropRect.width() / targetRatio);
          }
          /**
           * Left edge drives with the top-right corner fixed; the height is capped by the room
           * below top, then the left edge follows from that height.
           */
          private void resizeLeftAspect(float clampedX, float targetRatio) {
                    // 计算右上角固定的（最小）left and bottom
                    cropRect.left = clampedX;
                    cropRect.bottom = cropRect.top
                                      + Math.min(rotatedRect.bottom - cropRect.top, cropRect.width() / targetRatio);
                    // 调整另一边确保比例
                    cropRect.left = cropRect.right - (cropRect.height() * targetRatio);
          }

          /**
           * Right edge drives with the bottom-left corner fixed; the height is capped by the room
           * above bottom, then the right edge follows from that height.
           */
          private void resizeRightAspect(float clampedX, float targetRatio) {
                    // 计算左下角固定的（最小）right and top
                    cropRect.right = clampedX;
                    cropRect.top = cropRect.bottom
                                   - Math.min(cropRect.bottom - rotatedRect.top, cropRect.width() / targetRatio);
                    // 调整另一边确保比例
                    cropRect.right = cropRect.left + (cropRect.height() * targetRatio);
          }

          /**
           * Right edge drives with the top-left corner fixed; the height is capped by the room
           * below top, then the right edge follows from that height.
           */
          private void resizeBottomRight(float clampedX, float targetRatio) {
                    // 计算左上角固定的（最小）bottom and right
                    cropRect.right = clampedX;
                    cropRect.bottom = cropRect.top
                                      + Math.min(rotatedRect.bottom - cropRect.top, cropRect.width() / targetRatio);
                    // 调整另一边确保比例
                    cropRect.right = cropRect.left + (cropRect.height() * targetRatio);
          }

          // 辅助方法：检查位掩码是否包含特定标志
          private static boolean hasFlag(int dragMode, int flag) {
                    // Every bit of flag must be set, so hasFlag(DRAG_TOP_LEFT, TOP) is true and
                    // hasFlag(DRAG_TOP_LEFT, BOTTOM) is false.
                    return (dragMode & flag) == flag;
          }

          /**
           * Earlier crop, orientation and aspect ratio are dropped through resetCrop, which also
           * computes the geometry for the new bitmap.
           */
          public void setBitmap(Bitmap bitmap) {
                    this.bitmap = bitmap;
                    resetCrop();
                    invalidate();
          }

          // 设置当前旋转角度
          public void setRotateAngle(float angle) {
                    // Only redraws: cropRect and rotatedRect stay put, and onDraw enlarges the
                    // image through getRotateBitmapScale.
                    this.rotateAngle = angle;
                    invalidate();
          }

          /**
           * Animates the frame over 200 ms from the current crop to the largest centered rect of
           * the new ratio, or to the whole image when either value is 0. The target is computed in
           * place, copied to newScaleRect, and scaleCropRect is then put back so the animation
           * starts from it. The fixed-ratio target needs rotatedRect from an earlier
           * updateCropRect.
           */
          public final void setCropAspectRatio(float aspectX, float aspectY) {
                    // Repeating the current ratio neither notifies the listener nor restarts the
                    // animation.
                    if (this.aspectX == aspectX && this.aspectY == aspectY) {
                              return;
                    }
                    this.aspectX = aspectX;
                    this.aspectY = aspectY;
                    // aspectY 0 yields 0 instead of a division by zero, selecting the free ratio.
                    aspectRatio = this.aspectY == 0 ? 0 : this.aspectX / this.aspectY;

                    // The listener hears of the change before the frame moves.
                    notifyCropScaleChanged();
                    final RectF oldScaleRect = new RectF();
                    final RectF newScaleRect = new RectF();

                    oldScaleRect.set(scaleCropRect);
                    // Clearing both rects makes updateCropRect take its empty branch, which with
                    // aspectRatio 0 gives the whole image.
                    if (aspectX == 0 || aspectY == 0) {
                              cropRect.setEmpty();
                              scaleCropRect.setEmpty();
                              updateCropRect();
                    } else {
                              // 计算适应比例下的裁剪区域
                              float targetRatio = aspectRatio;
                              if (isOrientationSwapped()) {
                                        targetRatio = 1 / targetRatio;
                              }

                              // Same largest centered rect of the ratio as in updateCropRect.
                              cropRect.left = -Math.min(rotatedRect.width(), rotatedRect.height() * targetRatio) / 2;
                              cropRect.right = -cropRect.left;
                              cropRect.bottom = (cropRect.width() / targetRatio) / 2;
                              cropRect.top = -cropRect.bottom;
                              updateScaleCropRect();
                    }

                    newScaleRect.set(scaleCropRect);
                    // 恢复旧值
                    scaleCropRect.set(oldScaleRect);

                    cancelRectAnimation();
                    // Each frame blends old and new scaleCropRect by the progress and rebuilds
                    // cropRect from it through updateCropRect. Example: from empty (0, 0, 0, 0)
                    // toward (-1, -0.5, 1, 0.5), halfway gives (-0.5, -0.25, 0.5, 0.25), so the
                    // frame grows out of the center.
                    rectAnimator = ValueAnimator.ofFloat(0f, 1f);
                    rectAnimator.setDuration(200)
                            .addUpdateListener(animation -> {

                                      //当前动画进度
                                      float ratio = (float) animation.getAnimatedValue();
                                      // 更新缩放裁剪区域
                                      scaleCropRect.set(oldScaleRect.left + (newScaleRect.left - oldScaleRect.left) * ratio,
                                                        oldScaleRect.top + (newScaleRect.top - oldScaleRect.top) * ratio,
                                                        oldScaleRect.right + (newScaleRect.right - oldScaleRect.right) * ratio,
                                                        oldScaleRect.bottom + (newScaleRect.bottom - oldScaleRect.bottom) * ratio);
                                      // 根据归一化值设置裁剪区域
                                      updateCropRect();

                                      invalidate();

                            });
                    rectAnimator.start();
          }

          /**
           * Only a started animator is cancelled; a missing or finished one is left alone.
           */
          private void cancelRectAnimation() {
                    if (rectAnimator != null && rectAnimator.isStarted()) {
                              rectAnimator.cancel();
                    }
          }

          private void cancelRotateAnimation() {
                    if (rotateAnimator != null && rotateAnimator.isStarted()) {
                              rotateAnimator.cancel();
                    }
          }

          // 清理资源
          @Override
          protected void onDetachedFromWindow() {
                    // Stops both animators so their update listeners stop running once the view is
                    // detached.
                    super.onDetachedFromWindow();

                    cancelRectAnimation();
                    cancelRotateAnimation();
          }


          /**
           * 设置新的方向角度
           * 设置90的倍数来改变图片的方向
           */
          public final void setOrientation(int angle) {
                    // turn is the count of clockwise quarter turns from the current orientation to
                    // angle. Example: 270 to 0 gives (0 + 360 - 270) / 90 = 1, and 0 to 270 gives
                    // 630 / 90 = 7, which % 4 makes 3.
                    int turn = ((angle + 360 - orientationAngle) / 90) % 4;
                    for (int i = 0 ; i < turn; i++) {
                              // Turning scaleCropRect keeps the crop on the same part of the
                              // image, and updateCropRect then rebuilds cropRect from it against
                              // the new rotatedRect. Example: (-1, -0.5, 1, 0.5) becomes (-0.5,
                              // -1, 0.5, 1).
                              rotateRect90(cropRect);
                              rotateRect90(scaleCropRect);
                    }
                    this.orientationAngle = angle;
                    updateCropRect();
                    updateScaleCropRect();
                    invalidate();
          }

          /**
           * 重置裁剪区域和设置
           */
          public final void resetCrop() {
                    // orientationAngle goes straight to 0 without turning the crop, since the crop
                    // is cleared below.
                    orientationAngle = 0;

                    cancelRotateAnimation();
                    // 平滑过渡到0度
                    rotateAnimator = ValueAnimator.ofFloat(rotateAngle, 0f);
                    // rotateAngle eases from its current value to 0 over 200 ms, redrawing on each
                    // frame.
                    rotateAnimator.setDuration(200)
                            .addUpdateListener(animation -> {
                                      rotateAngle = (Float) animation.getAnimatedValue();
                                      invalidate();
                            });
                    rotateAnimator.start();

                    // 重置裁剪区域
                    setCropAspectRatio(0, 0);
                    // If a ratio was set, the setCropAspectRatio(0, 0) call above notified the
                    // listener and started a rect animation toward the whole image; the clearing
                    // and updateCropRect here show the whole-image frame at once, and that
                    // animation's frames then move scaleCropRect from the old crop toward the same
                    // target.
                    cropRect.setEmpty();
                    scaleCropRect.setEmpty();
                    updateCropRect();
                    invalidate();
          }

          // 获取裁剪结果
          public EditCropBitmap getEditBitmap() {
                    // Collects what is needed to reproduce the crop: the source bitmap,
                    // rotateAngle rounded to whole degrees, orientationAngle, the normalized
                    // scaleCropRect and the current enlargement factor. Aspect values are cast to
                    // int, so 1.5 becomes 1.
                    EditCropBitmap editCropBitmap = new EditCropBitmap();
                    editCropBitmap.setBitmap(bitmap);
                    editCropBitmap.setRotateAngle(Math.round(rotateAngle));
                    editCropBitmap.setOrientationAngle(orientationAngle);
                    editCropBitmap.setScaleCropRect(scaleCropRect);
                    editCropBitmap.setRotateBitmapScale(getRotateBitmapScale());
                    editCropBitmap.setCropScale((int) aspectX, (int) aspectY);
                    return editCropBitmap;
          }

          /**
           * Does nothing without a listener; otherwise the listener gets the aspect values cast to
           * int.
           */
          public final void notifyCropScaleChanged() {
                    if (scaleChangeListener != null) {
                              scaleChangeListener.onCropScaleChanged((int) aspectX, (int) aspectY);
                    }
          }

          // Callback interface for scale changes
          public interface OnCropScaleChangeListener {
                    /**
                     * Receives the aspect pair from notifyCropScaleChanged, where a 0 value stands
                     * for the free ratio.
                     */
                    void onCropScaleChanged(int x, int y);
          }

          private OnCropScaleChangeListener scaleChangeListener;

          /**
           * Only one listener is kept; a new call replaces it and null removes it.
           */
          public void setOnCropScaleChangeListener(OnCropScaleChangeListener listener) {
                    this.scaleChangeListener = listener;
          }
}
