/*
 * A FrameLayout that, when unlocked, lets the user drag and pinch-scale a content image held in
 * contentMatrix, and fits a square background crop through bgMatrix. A down records the start
 * point and a snapshot of the matrix; a second pointer switches to zoom around the mapped centre
 * of cornerPoints; each move rebuilds contentMatrix from the snapshot; and an up offers quick taps
 * to children implementing ChildTouchListener before notifying the DealCallback. fitImageToView
 * and fitBackground set the initial matrices, saveMatrix snapshots contentMatrix and padding, and
 * setBgPadding rescales from that snapshot. cornerPoints is public and is expected to hold five
 * x,y pairs, the fifth read as the centre.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 作为一个背景View
 *
 */
public class BackgroundView extends FrameLayout {
    /**
     * Gets the ACTION_UP of short taps; returning true stops the search and turns interception
     * off, so later touches reach the children.
     */
    public interface ChildTouchListener {
        boolean onChildTouch(MotionEvent event);
    }

    /**
     * onMove fires on each drag move, onScale on each zoom move, and onTouchEnd on every up.
     */
    public interface DealCallback {
        void onTouchEnd();

        void onScale(BackgroundView view);

        void onMove(BackgroundView view);
    }

    private List<ChildTouchListener> touchHandlers;
    private PointF pivot = new PointF();

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private int touchMode = MODE_NONE;

    /**
     * Image-space x,y pairs; after mapping, indices 8 and 9 are used as the zoom pivot and as the
     * centre in getMatrixTranslation.
     */
    public float cornerPoints[];
    private float[] mappedPoints;
    private Matrix contentMatrix = new Matrix();
    private Matrix bgMatrix = new Matrix();
    private float downX;
    private float downY;
    private float startSpan;
    private float startAngle;
    public float padding;
    /**
     * Snapshot taken at down and at pointer-down; every move applies the total change to this
     * copy, so rounding does not accumulate across moves.
     */
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    public PointF translation = new PointF();
    public int contentWidth;
    public int contentHeight;
    public int viewWidth;
    private int viewHeight;
    public PointF center = new PointF();
    private int testBgColor;
    private int imageHeight;
    private int imageWidth;
    public boolean hasImage;
    private int scaledHeight;
    private int scaledWidth;
    private long downTime = 0;
    /**
     * Maximum down-to-up time, in milliseconds, for a gesture to count as a tap.
     */
    private int clickTimeout = 200;
    private boolean interceptEnabled = true;
    private Matrix savedMatrix = new Matrix();
    private int progress;
    private Bitmap testBgBitmap;
    private Paint debugPaint;

    public boolean debugMode = true;
    public boolean drawEnabled;
    public boolean alreadyDealImg;
    private DealCallback dealCallback;
    /**
     * Starts locked, so no gestures and no interception happen until setLocked(false).
     */
    private boolean locked = true;
    private boolean enableDeal = true;
    private float savedPadding;


    public BackgroundView(Context context) {
        this(context, null);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // debugMode is true from its field initializer, so the paint is created here.
        if (debugMode) {
            debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            debugPaint.setColor(Color.GREEN);
            debugPaint.setStrokeWidth(9);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!debugMode || !drawEnabled) {
            return;
        }
        canvas.save();
        canvas.restore();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View child;
        // Walks children from the last index down, so the topmost child is asked first when a tap
        // is dispatched.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            child = getChildAt(i);
            if (child instanceof ChildTouchListener) {
                if (touchHandlers == null) {
                    touchHandlers = new ArrayList<>();
                }
                touchHandlers.add((ChildTouchListener) child);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When unlocked with interception enabled, every event goes to this view's onTouchEvent
        // instead of the children.
        if (!locked) {
            return interceptEnabled ||
                    super.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // With enableDeal false the mode stays as the last up left it (NONE), so moves do
                // not transform the image.
                if (enableDeal) {
                    touchMode = MODE_DRAG;
                }
                downX = event.getX();
                downY = event.getY();
                pivot = computeCenterPoint();
                // Both branches reduce to pivot.x - downX, so startSpan is the distance from the
                // mapped image centre to the touch point.
                double spanX = (pivot.x > downX) ? Math.max(pivot.x - downX, 0) : Math.min(pivot.x - downX, 0);
                double spanY = (pivot.y > downY) ? Math.max(pivot.y - downY, 0) : Math.min(pivot.y - downY, 0);
                startSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY);

                startAngle = calculateAngle(pivot.x, pivot.y, downX, downY);
                lastX = downX;
                lastY = downY;
                downMatrix.set(contentMatrix);
                downTime = System.currentTimeMillis();
                // Returning true on down is needed to receive the rest of the gesture.
                return true;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                if (enableDeal) {
                    if (mappedPoints == null) {
                        mappedPoints = new float[10];
                    }
                    // The zoom pivot is the mapped centre pair of cornerPoints, and startSpan
                    // becomes the distance between the first two pointers.
                    contentMatrix.mapPoints(mappedPoints, cornerPoints);
                    startSpan = calculateSpan(event);
                    startAngle = calculateAngle(event);
                    pivot.x = mappedPoints[8];
                    pivot.y = mappedPoints[9];
                    float stickCenterX = event.getX(1);
                    float stickCenterY = event.getY(1);
                    touchMode = MODE_ZOOM;
                    downMatrix.set(contentMatrix);
                    return true;
                } else {
                    return true;
                }
            }

            case MotionEvent.ACTION_MOVE:
                switch (touchMode) {
                    case MODE_NONE: {
                        if (this.dealCallback != null) {
                        }
                        break;
                    }
                    case MODE_DRAG: {
                        if (this.drawEnabled && !this.alreadyDealImg) {
                            this.alreadyDealImg = true;
                        }
                        // The drag adds the total offset since down to the snapshot; a down at
                        // (100,200) and a move to (130,180) post a translate of (30,-20).
                        moveMatrix.set(downMatrix);
                        float offsetX = event.getX();
                        float offsetY = event.getY();

                        moveMatrix.postTranslate(offsetX - downX, offsetY - downY);

                        lastX = offsetX;
                        lastY = offsetY;

                        contentMatrix.set(moveMatrix);
                        if (this.dealCallback != null) {
                            this.dealCallback.onMove(this);
                        }
                        break;
                    }
                    case MODE_ZOOM: {
                        if (this.drawEnabled && !this.alreadyDealImg) {
                            this.alreadyDealImg = true;
                        }
                        float scaleSpan = calculateSpan(event);
                        float rotateAngle = calculateAngle(event);
                        moveMatrix.set(downMatrix);
                        // Clamps the total scale to 0.1..3: with a snapshot scale of 2 and a span
                        // going from 100 to 200, the total would be 4, so resultScale becomes 3/2
                        // = 1.5, giving a final scale of 3.
                        float totalResultSc = calculateScale(moveMatrix) * scaleSpan / startSpan;
                        float resultScale = 1f;
                        if (totalResultSc > 3.0f) {
                            resultScale = 3.0f / calculateScale(moveMatrix);
                        } else if (totalResultSc < 0.1f) {
                            resultScale = 0.1f / calculateScale(moveMatrix);
                        } else {
                            resultScale = scaleSpan / startSpan;
                        }
                        moveMatrix.postScale(resultScale, resultScale, pivot.x, pivot.y);
                        contentMatrix.set(moveMatrix);
                        if (this.dealCallback != null) {
                            this.dealCallback.onScale(this);
                        }
                        break;
                    }
                }
                // Redraws only in debug mode; other listeners learn of the change through the
                // callback.
                if (this.debugMode) {
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger ends the zoom, and because the mode is now NONE, later moves do
                // nothing until a new down.
                touchMode = MODE_NONE;
                return true;

            case MotionEvent.ACTION_UP: {
                touchMode = MODE_NONE;
                // A tap is any up within clickTimeout of the down, whatever the distance moved;
                // the first handler that accepts it disables interception.
                if (System.currentTimeMillis() - downTime < clickTimeout && touchHandlers != null) {
                    for (ChildTouchListener handler : touchHandlers) {
                        if (handler.onChildTouch(event)) {
                            setEnableInterceptTouchEvent(false);
                            break;
                        }
                    }
                }
                if (this.dealCallback != null) {
                    this.dealCallback.onTouchEnd();
                }
                return true;
            }
        }
        return true;
    }

    private float lastX, lastY;

    /**
     * Maps the image centre (imageWidth/2, imageHeight/2) through contentMatrix and writes it into
     * the shared pivot object, which is also returned.
     */
    private PointF computeCenterPoint() {
        float[] src = new float[]{imageWidth * 1.0f / 2, imageHeight * 1.0f / 2};
        contentMatrix.mapPoints(src);
        pivot.set(src[0], src[1]);
        return pivot;
    }

    private static float calculateAngle(MotionEvent ev) {
        if (ev == null || ev.getPointerCount() < 2) {
            return 0f;
        }
        return calculateAngle(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
    }

    /**
     * Result is in -180..180 degrees; point 1 at (1,1) and point 2 at (0,0) give 45.
     */
    private static float calculateAngle(float x1, float y1, float x2, float y2) {
        // 点2指向点1的连线与x轴正方向的夹角（角度）
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    private static float calculateSpan(MotionEvent event) {
        // Gives 0 with fewer than two pointers.
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public float getMatrixScale() {
        return calculateScale(contentMatrix);
    }

    /**
     * For uniform scale s combined with rotation θ, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so
     * their hypotenuse is s at any angle; s=2 at 90° gives values 0 and 2, hence 2.
     */
    public final float calculateScale(Matrix matrix) {
        double scaleX = getMatrixValue(matrix, Matrix.MSCALE_X);
        double scaleY = getMatrixValue(matrix, Matrix.MSKEW_Y);
        return (float) Math.sqrt(Math.pow(scaleX, 2) + Math.pow(scaleY, 2));
    }

    public final float getMatrixValue(Matrix matrix, int valueIndex) {
        // Reuses the matrixValues buffer, so each call overwrites the values from the previous
        // one.
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    public float getMatrixAngle() {
        return calculateRotation(contentMatrix);
    }

    /**
     * 获取角度
     */
    private float calculateRotation(Matrix matrix) {
        // A matrix rotated by postRotate(30) has MSKEW_Y = sin30·s and MSCALE_X = cos30·s, so the
        // negated angle comes out as -30.
        double atan2 = Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_Y), getMatrixValue(matrix, Matrix.MSCALE_X));

        double degrees = -atan2;
        degrees = Math.toDegrees(degrees);

        return (float) degrees % 360;
    }

    public PointF getMatrixTranslation() {
        if (mappedPoints == null) {
            mappedPoints = new float[10];
        }
        contentMatrix.mapPoints(mappedPoints, cornerPoints);
        float width = getCurrentWidth();
        float height = getCurrentHeight();
        // Gives the top-left of an axis-aligned box of the current size centred on the mapped
        // centre pair of cornerPoints.
        translation.x = mappedPoints[8] - width / 2;
        translation.y = mappedPoints[9] - height / 2;
        return translation;
    }

    public float getCurrentWidth() {
        RectF rect = new RectF();
        mapBounds(rect, true);
        // Length of the mapped top edge (0,0)→(imageWidth,0), whatever the rotation; at scale 2
        // this is 2·imageWidth.
        return (float) Math.sqrt((Math.pow(rect.right - rect.left, 2) + Math.pow(rect.bottom - rect.top, 2)));
    }

    public float getCurrentHeight() {
        RectF rect = new RectF();
        mapBounds(rect, false);
        // Length of the mapped right edge (imageWidth,0)→(imageWidth,imageHeight).
        return (float) Math.sqrt((Math.pow(rect.right - rect.left, 2) + Math.pow(rect.bottom - rect.top, 2)));
    }

    private void mapBounds(RectF rect, boolean isWidth) {
        // The RectF only carries the two mapped end points and is not sorted, so left may exceed
        // right.
        float[] polyLeft = new float[2];
        float[] polyRight = new float[2];
        float[] srcLeft = new float[2];
        srcLeft[0] = isWidth ? 0 : imageWidth;
        srcLeft[1] = 0;
        float[] srcRight = new float[2];
        srcRight[0] = imageWidth;
        srcRight[1] = !isWidth ? imageHeight : 0;
        contentMatrix.mapPoints(polyLeft, srcLeft);
        contentMatrix.mapPoints(polyRight, srcRight);
        rect.set(polyLeft[0], polyLeft[1], polyRight[0], polyRight[1]);
    }

    /**
     * 适应到View中
     */
    public final void fitImageToView(int w, int h, int iw, int ih, boolean isDebug) {
        // Fits the image to w×h by the smaller ratio, but centres it in this view's own size. For
        // a 1080×1920 view, a 1080×1080 target and a 2000×1000 image: scale is 0.54, the image is
        // 1080×540, dx=0 and dy=690.
        contentMatrix.reset();
        translation.set(0, 0);
        imageHeight = ih;
        imageWidth = iw;
        float widthRatio = w * 1.0f / iw;
        float heightRatio = h * 1.0f / ih;
        float scale = Math.min(widthRatio, heightRatio);
        scaledHeight = (int) (ih * scale);
        scaledWidth = (int) (iw * scale);
        // Near-square results in debug fitting are shrunk by 10%; a 1000×1000 image in a 1080
        // square becomes 972×972.
        if (isDebug && Math.abs(scaledWidth - scaledHeight) < 10) {
            scale = scale * 0.90f;
            scaledHeight = (int) (ih * scale);
            scaledWidth = (int) (iw * scale);
        }
        contentMatrix.postScale(scale, scale);
        int dx = (getWidth() - (int) (iw * scale)) / 2;
        int dy = (getHeight() - (int) (scale * ih)) / 2;
        contentMatrix.postTranslate(dx, dy);
    }

    /**
     * 背景适应到View中
     */
    public final void fitBackground(int w, int h) {
        hasImage = true;
        int[] offset = new int[2];
        // A -1 clears the background and refits the image to the whole view, using the image size
        // stored by an earlier fitImageToView; alreadyDealImg is reset, so the next background fit
        // refits the image.
        if (h == -1 || w == -1) {
            hasImage = false;
            int viewHeight = this.getHeight();
            int viewWidth = this.getWidth();
            alreadyDealImg = false;
            fitImageToView(viewWidth, viewHeight, imageWidth, imageHeight, false);
            if (this.debugMode) {
                invalidate();
            }
            return;
        }
        // Trims to a square and records minus half of the trimmed length as an offset, so the crop
        // stays centred; w=800 and h=1200 give offset[1]=-200 and h=800.
        if (h > w) {
            offset[1] = -(h - w) / 2;
            h = w;
        } else if (h < w) {
            offset[0] = -(w - h) / 2;
            w = h;
        }
        bgMatrix.reset();
        float widthRatio = viewWidth * 1.0f / w;
        float heightRatio = viewHeight * 1.0f / h;
        // In a 1080×1920 view with an 800 square from a 1200-tall source, the else branch gives a
        // scale of 1.35, contentWidth 1080, and a translate of (0, 420 - 270) = (0, 150).
        if (widthRatio > heightRatio) {
            contentHeight = (int) (h * heightRatio);
            contentWidth = contentHeight;
            bgMatrix.postScale(heightRatio, heightRatio);
            bgMatrix.postTranslate((viewWidth - contentWidth) / 2 + (offset[0] * heightRatio), (offset[1] * heightRatio));
        } else {
            contentWidth = (int) (w * widthRatio);
            contentHeight = contentWidth;
            bgMatrix.postScale(widthRatio, widthRatio);
            bgMatrix.postTranslate((offset[0] * widthRatio), ((viewHeight - contentHeight) / 2) + (offset[1] * widthRatio));
        }

        // The image is fitted into the content square only once, so later background fits keep the
        // user's transform.
        if (!this.alreadyDealImg) {
            fitImageToView(contentWidth, contentHeight, imageWidth, imageHeight, true);
            this.alreadyDealImg = true;
        }

        if (this.debugMode) {
            invalidate();
        }
    }

    /**
     * 保存当前的Matrix
     */
    public final void saveMatrix() {
        // Without a background there is nothing to snapshot, and setBgPadding, which works from
        // this snapshot, also does nothing.
        if (!this.hasImage) {
            return;
        }
        savedMatrix.set(contentMatrix);
        savedPadding = padding;
    }

    public void setRestorePadding(int padding) {
        this.padding = padding;
    }

    public void setBgPadding(int progress) {
        if (this.hasImage) {
            // Decreasing or equal progress is always applied; an increase is applied only while
            // the current image width is at least 100 px.
            if (this.progress >= progress || !((getCurrentWidth()) < (100))) {
                this.progress = progress;

                // The pivot is taken from the current contentMatrix before it is replaced by the
                // saved one.
                pivot = computeCenterPoint();
                float rezRota = (calculateRotation(savedMatrix)) % 360;
                // Maps the saved rotation into (0,360]; -30 becomes 330, and 0 becomes 360.
                float matrRota = rezRota > 0 ? rezRota : 360 + rezRota;

                float newRelDistX = 0;
                float newRelDistY = 0;
                float oldRelDistX = 0;
                float oldRelDistY = 0;
                if (mappedPoints == null) {
                    mappedPoints = new float[10];
                }
                savedMatrix.mapPoints(mappedPoints, cornerPoints);
                float oldLeftPointY = mappedPoints[1];
                oldRelDistY = oldLeftPointY;
                float oldLeftPointX = mappedPoints[0];
                oldRelDistX = oldLeftPointX;

                // distanceRoll is the new padding minus the saved padding; on a 1080-wide view
                // with progress 50 and savedPadding 0 it is 54. With saved scale 1 and a 1080
                // longer side, newScale is 1 - 108/1080 = 0.9.
                float distanceRoll = viewWidth / 10f / 100 * progress - savedPadding;
                float newScale = this.calculateScale(savedMatrix) - 2 * distanceRoll / (Math.max(imageHeight, imageWidth));
                float totalScale = newScale / this.calculateScale(savedMatrix);

                this.padding = viewWidth / 10f / 100 * progress;
                contentMatrix.set(savedMatrix);
                contentMatrix.postScale(totalScale, totalScale, pivot.x, pivot.y);

                // The first mapped corner is compared before and after scaling to measure how far
                // the scale moved it.
                contentMatrix.mapPoints(mappedPoints, cornerPoints);
                float newLeftPointY = mappedPoints[1];
                newRelDistY = newLeftPointY;
                float newLeftPointX = mappedPoints[0];
                newRelDistX = newLeftPointX;

                // 根据旋转角度所在象限修正X轴或Y轴的位移
                float deltaOffsetY;
                float deltaOffsetX;
                if (matrRota > 0 && matrRota <= 90) {
                    deltaOffsetY = newRelDistY - oldRelDistY - distanceRoll;
                } else {
                    deltaOffsetY = oldRelDistY - newRelDistY - distanceRoll;
                }

                if (matrRota > 90 && matrRota <= 180) {
                    deltaOffsetX = oldRelDistX - newRelDistX - distanceRoll;
                } else {
                    deltaOffsetX = newRelDistX - oldRelDistX - distanceRoll;
                }

                // Rotations in (0,90] and (180,270] get a vertical correction, those in (90,180]
                // and (270,360) a horizontal one, and 360 (no rotation) gets none; the sign is
                // chosen per quadrant.
                if ((matrRota > 0 && matrRota <= 90) || (matrRota > 180 && matrRota <= 270)) {
                    contentMatrix.postTranslate(0, (matrRota > 0 && matrRota <= 90) ? -deltaOffsetY : deltaOffsetY);
                } else if (matrRota != 0 && matrRota != 360) {
                    contentMatrix.postTranslate((matrRota > 90 && matrRota <= 180) ? deltaOffsetX : -deltaOffsetX, 0);
                }
                invalidate();
            }
        }
    }

    public void setBackgroundDealCallback(DealCallback dealCallback) {
        this.dealCallback = dealCallback;
    }

    /**
     * 临时设置背景位图 测试矩阵
     */
    public void setTestBgBitmap(Bitmap testBgBitmap) {
        this.testBgBitmap = testBgBitmap;
        this.testBgColor = Color.TRANSPARENT;
    }

    /**
     * 测试设置背景颜色的方法 测试矩阵
     */
    public void setTestBgColor(int color) {
        this.testBgColor = color;
        this.testBgBitmap = null;
    }

    /**
     * 是否拦截事件
     */
    public void setEnableInterceptTouchEvent(boolean value) {
        this.interceptEnabled = value;
    }

    public int getProgress() {
        return this.progress;
    }

    public float getPadding() {
        return this.padding;
    }

    public void setEnableDeal(boolean enableDeal) {
        this.enableDeal = enableDeal;
    }

    /**
     * While locked, touch and interception fall back to FrameLayout's defaults.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 获取内容矩阵的副本
     */
    public Matrix getContentMatrix() {
        // Both the getter and setContentMatrix copy, so later changes to either Matrix do not
        // affect the other.
        return new Matrix(contentMatrix);
    }

    public void setContentMatrix(Matrix matrix) {
        this.contentMatrix = new Matrix(matrix);
    }

    public Matrix getBgMatrix() {
        // Returns the live instance, which fitBackground resets in place.
        return this.bgMatrix;
    }

    /**
     * Passing false makes the next fitBackground refit the image into the content square.
     */
    public void setAlreadyDealImg(boolean alreadyDealImg) {
        this.alreadyDealImg = alreadyDealImg;
    }
}
