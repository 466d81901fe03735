/*
 * Builds and lays out a photo collage canvas. The container is inflated hidden, and
 * LoadBitmapsTask decodes up to nine photos off the main thread, wrapping each in a BitmapFillView
 * inside a RoundFrameLayout whose id is its index plus one. initCanvas must run after that, with a
 * canvas template: layoutCanvas maps each template shape onto the frame of the same index through
 * the shared ConstraintSet, either as a fixed grid with margins or as a freedom layout with
 * borders, shadows and random tilt. Later margin, corner, shadow and pattern calls restyle the
 * same frames, getSubCanvases reads their geometry back, and FilterTask swaps new bitmaps into the
 * views in index order.
 */
package com.belribex.magical;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.entity.FilterData;
import com.belribex.magical.entity.PinsSubCanvas;
import com.belribex.magical.pins.CutpasteActivity;
import com.belribex.magical.pins.entity.Pattern;
import com.belribex.magical.pins.hd.HdCanvasJson;
import com.belribex.magical.pins.hd.SubHdCanvasJson;
import com.belribex.magical.pins.hd.SubHdPointJson;
import com.belribex.magical.pins.widget.ConstraintStickerLayout;
import com.belribex.magical.pins.widget.RoundFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import android.support.constraint.ConstraintSet;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionListenerAdapter;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;

/**
 * 拼图画布
 */

public class PhotoCollageFragment extends BaseFragment5 {

    static final String TAG = PhotoCollageFragment.class.getSimpleName();

    /**
     * Set in onCreateView to 20dp and 10dp in pixels; bigMarginPx turns strokeWidth into a border
     * width, and smallMarginPx is also the default shadowRadius.
     */
    public int bigMarginPx;
    public int smallMarginPx;

    public boolean debug = false;

    /**
     * Shared by layoutCanvas, applyShadowAndBorder and the transition listener. It is re-cloned
     * from stickerLayout on each full layout, and frames are addressed in it by their ids (index
     * plus one).
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    /**
     * Pixel margins: canvasMargin pads stickerLayout inside the container, and subCanvasMargin
     * insets each frame from its template cell. Both are forced to zero for freedom layouts.
     */
    public int canvasMargin = 0;
    public int subCanvasMargin = 0;
    public int canvasWidth;
    public int canvasHeight;

    /**
     * firstLoad and initialLayout are cleared by the first and second margin-only layoutCanvas
     * calls; until both are clear, those calls leave the bitmap transform flags alone.
     */
    public boolean firstLoad = true;
    public boolean initialLayout = true;
    public boolean pendingReset = false;
    public boolean restoreOnLayout = false;
    public boolean autoScaleDisabled = false;
    /**
     * True from the start of a full layout until its transition starts, or until the second
     * margin-only call; while set, it also holds back the bitmap transform flags.
     */
    private boolean layoutInProgress = false;

    /**
     * Mode of the previous layoutCanvas call, written at the very end of that call so the next
     * call can detect a switch between grid and freedom layouts.
     */
    private boolean freedomMode = false;

    /**
     * Width over height ratio of the canvas; layoutCanvas also divides template y coordinates by
     * it.
     */
    public float canvasScale = 1.0F;

    public HdCanvasJson canvasJson;

    public FilterData filterData;

    private int screenWidth;
    private int screenHeight;

    public CollageListener listener;

    private String backgroundImgPath = null; // 画布背景图
    /**
     * Hold the applied pattern's colors; applyPattern sets endColor to empty for solid fills.
     */
    private String startColor = " ";
    private String endColor = " ";

    /**
     * 切图路径
     */
    private ArrayList<String> photoPaths;
    /**
     * Downsampled bitmaps keyed by file path, so duplicate paths share one entry. Written by
     * LoadBitmapsTask's background thread and read in its onPostExecute and in getBitmaps.
     */
    private HashMap<String, Bitmap> bitmapCache;

    /**
     * imageViews holds the BitmapFillViews and frameLayouts their RoundFrameLayout parents, both
     * in photoPaths order, so index i in either matches template shape i.
     */
    public List<View> imageViews;
    public List<View> frameLayouts;

    public ConstraintLayout container;           // 拼图画布
    private ImageView backgroundImage;          // 背景图片

    public ConstraintStickerLayout stickerLayout;
    /**
     * Used as a percent of bigMarginPx in setShadowOpacity, but added directly as pixels in
     * layoutCanvas and in the freedom transition.
     */
    public float strokeWidth = 33;
    private float cornerRadiusPercent;              // 圆角百分比
    public float shadowRadius = 1;
    public int shadowColor = 0x4c2a3140;
    /**
     * Percent that setShadowOpacity maps to alpha; kept so layoutCanvas and the transition can
     * reapply it.
     */
    private int shadowOpacity = 50;

    /**
     * Maps the percent to an alpha of at most 128 over a fixed dark color (50 gives 64, 100 gives
     * 128). It then refreshes each frame's shadow and resizes the frame around its image.
     */
    public void setShadowOpacity(int opacity) {
        shadowOpacity = opacity;
        int argb = (int) (opacity * 128.0f / 100.0f);
        shadowColor = Color.argb(argb, 42, 49, 64);
        if (frameLayouts != null && frameLayouts.size() > 0) {
            for (int i = 0; i < frameLayouts.size(); i++) {
                RoundFrameLayout frameLayout = (RoundFrameLayout) frameLayouts.get(i);
                if (frameLayout != null) {
                    frameLayout.setShadowColor(shadowColor);
                    frameLayout.setShadowRadius(shadowRadius);
                    // Border width in pixels: at density 3 (bigMarginPx 60, smallMarginPx 30) with
                    // strokeWidth 33, this is 0.33 * 60 + 30 / 4 = 19.8 + 7 = 26.8, the last term
                    // being integer division.
                    applyShadowAndBorder(frameLayout, ((strokeWidth / 100) * bigMarginPx) + (smallMarginPx / 4), shadowRadius);
                }
            }
        }
    }

    /**
     * Resizes a frame so its image fits with a border of borderWidth + shadowRadius on each side,
     * writing the size into the shared constraint set and applying it at once. Does nothing if the
     * frame has no child image.
     */
    public void applyShadowAndBorder(RoundFrameLayout frameLayout, float borderWidth, float shadowRadius) {
        BitmapFillView bgImageView = (BitmapFillView) frameLayout.getChildAt(0);
        if (bgImageView != null) {
            float border = borderWidth + shadowRadius;
            bgImageView.setBorderWidth(border);

            frameLayout.setDebug(debug);
            frameLayout.setBorderWidth(border);

            int id = frameLayout.getId();

            float originWidth = frameLayout.getOriginWidth();
            float originHeight = frameLayout.getOriginHeight();
            float currentScale = frameLayout.getCurrentScale();

            // constraintSet的宽高使用的是原始宽高
            // 无法直接使用frameLayout的宽高,需要将scale进行计算
            constraintSet.constrainWidth(id, (int) ((originWidth * currentScale) + (2 * border)));
            constraintSet.constrainHeight(id, (int) ((originHeight * currentScale) + (2 * border)));

            // Applied per frame, so each call also pushes any other changes already waiting in the
            // set.
            constraintSet.applyTo(stickerLayout);
        }
    }

    // 画布图片修改监听
    public interface CollageListener {
        void onReady();

        void onCanvasSizeChanged(float canvasWidth, float canvasHeight);

        void onBackgroundChanged(String oldPath, String newPath);

        void onCleared();
    }

    public static PhotoCollageFragment newInstance(ArrayList<String> photoPaths) {
        PhotoCollageFragment fragment = new PhotoCollageFragment();
        Bundle args = new Bundle();
        // onCreateView reads the paths back under this same key.
        args.putStringArrayList("photoListPath", photoPaths);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bp, parent, false);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Prefers the display's size and falls back to the resource display metrics if that
        // throws.
        try {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        bigMarginPx = DensityUtils.dpToPx(getActivity(), 20);
        smallMarginPx = DensityUtils.dpToPx(getActivity(), 10);
        shadowRadius = smallMarginPx;

        container = view.findViewById(R.id.m6);
        // Stays GONE until initCanvas makes it visible.
        container.setVisibility(View.GONE);
        stickerLayout = view.findViewById(R.id.m7);
        backgroundImage = view.findViewById(R.id.g1);

        // 使画布初始大小和屏幕宽度一样
        float containerSize = (float) screenWidth;
        ViewGroup.LayoutParams layout = container.getLayoutParams();
        layout.width = (int) containerSize;
        layout.height = (int) containerSize;

        container.setLayoutParams(layout);

        // Clones the still-empty sticker layout; layoutCanvas re-clones it once frames exist.
        constraintSet.clone(stickerLayout);
        stickerLayout.setChildOrderChangeListener(new ChildOrderListener(this));

        Bundle bundle = getArguments();
        photoPaths = bundle.getStringArrayList("photoListPath");

        // With no paths or more than nine, nothing loads, so no frames are built and onReady is
        // never sent.
        if (photoPaths != null && photoPaths.size() <= 9) {
            new LoadBitmapsTask().execute();
        }
        return view;
    }

    /**
     * Decodes the photos on a background thread, then on the main thread builds one BitmapFillView
     * per path and wraps each in a RoundFrameLayout inside stickerLayout.
     */
    private class LoadBitmapsTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // Fills a fresh map and publishes it only after every decode finishes, so bitmapCache
            // never holds a partial set.
            HashMap<String, Bitmap> map = new HashMap<>();
            for (int i = 0; i < photoPaths.size(); i++) {
                String path = photoPaths.get(i);

                Bitmap bitmap;
                BitmapFactory.Options options = new BitmapFactory.Options();

                // The sample size depends on each file's own bounds; see calcInSampleSize.
                int ret = calcInSampleSize(path, photoPaths.size());
                options.inSampleSize = ret;
                // decodeFile returns null for a file it cannot decode; that null is stored under
                // the path and later passed to the view.
                bitmap = BitmapFactory.decodeFile(path, options);
                map.put(path, bitmap);
            }
            bitmapCache = map;
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute((String) o);

            // Builds no views if the fragment has been detached by the time decoding ends.
            if (getActivity() != null) {
                List<View> imageViews = new ArrayList<>();
                for (int i = 0; i < photoPaths.size(); i++) {
                    String path = photoPaths.get(i);

                    BitmapFillView bgImageView = new BitmapFillView(getActivity());
                    bgImageView.setScaleType(ImageView.ScaleType.MATRIX);
                    bgImageView.setBackgroundColor(Color.parseColor("#ffffff"));
                    bgImageView.setBitmap(bitmapCache.get(path));
                    // The path tag is how getBitmaps, saveCurrentPaths and the frame's own tag map
                    // a view back to its photo.
                    bgImageView.setTag(path);

                    bgImageView.setBgImageViewCallback(new BackgroundCallback(PhotoCollageFragment.this));
                    imageViews.add(bgImageView);
                }

                PhotoCollageFragment.this.imageViews = imageViews;
                // Clears any previous frames so a reload does not stack views.
                stickerLayout.removeAllViews();

                if (frameLayouts == null) {
                    frameLayouts = new ArrayList<>();
                } else {
                    frameLayouts.clear();
                }

                for (int i = 0; i < imageViews.size(); i++) {
                    BitmapFillView imageView = (BitmapFillView) imageViews.get(i);
                    RoundFrameLayout frameLayout = new RoundFrameLayout(getActivity());
                    // Ids start at 1 because ConstraintSet treats 0 as the parent id; layoutCanvas
                    // and applyShadowAndBorder address frames by these ids.
                    frameLayout.setId(i + 1);
                    frameLayout.setBackgroundColor(Color.TRANSPARENT);
                    frameLayout.setTag(imageView.getTag());
                    frameLayouts.add(frameLayout);
                    stickerLayout.addView(frameLayout);

                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
                    // Pins every frame to the sticker layout's top-left, so the start and top
                    // margins alone place it later.
                    layoutParams.topToTop = R.id.m7;
                    layoutParams.leftToLeft = R.id.m7;
                    frameLayout.setLayoutParams(layoutParams);

                    imageView.setBackgroundColor(Color.TRANSPARENT);
                    frameLayout.addView(imageView);
                }

                // Sent only after every frame is in place, so the host can call initCanvas from
                // it.
                if (listener != null) listener.onReady();
            }
        }
    }

    /**
     * 获取子画布位置
     */
    public List<PinsSubCanvas> getSubCanvases() {
        // Collects the RoundFrameLayout children in current child order, which bringToFront and
        // reordering can make differ from imageViews order.
        List<RoundFrameLayout> frameLayouts = new ArrayList<>();
        if (stickerLayout.getChildCount() != 0) {
            for (int i = 0; i < stickerLayout.getChildCount(); i++) {
                View view = stickerLayout.getChildAt(i);
                if (view != null && view instanceof RoundFrameLayout) {
                    frameLayouts.add((RoundFrameLayout) view);
                }
            }
        }
        List<PinsSubCanvas> subCanvases = new ArrayList<>();
        int i = 0;
        for (RoundFrameLayout view : frameLayouts) {
            // 子画布
            RoundFrameLayout frameLayout = (RoundFrameLayout) view;
            // 子画布图片
            BitmapFillView imageView = (BitmapFillView) frameLayouts.get(i).getChildAt(0);
            PinsSubCanvas subCanvas = new PinsSubCanvas();

            subCanvas.setLeft(frameLayout.getLeft());
            subCanvas.setTop(frameLayout.getTop());
            subCanvas.setRight(frameLayout.getRight());
            subCanvas.setBottom(frameLayout.getBottom());

            subCanvas.setPaddingLeft(frameLayout.getPaddingLeft());
            subCanvas.setPaddingTop(frameLayout.getPaddingTop());
            subCanvas.setPaddingRight(frameLayout.getPaddingRight());
            subCanvas.setPaddingBottom(frameLayout.getPaddingBottom());

            Matrix matrix = imageView.getImageMatrix();
            // Drawable bounds 可视区域 顶,左,右,底
            Rect bounds = imageView.getDrawable().getBounds();

            // 图片缩放比例
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float scaleInView = 1F;
            // With unit scale on both axes the scale stays 1. Otherwise it is the length of the
            // matrix's first column, which holds under rotation: scale 2 rotated 90 degrees gives
            // values 0 and 2, so the scale is 2.
            if (!(matrixValues[0] == 1.0F && matrixValues[0] == matrixValues[4])) {
                scaleInView = (float) Math.sqrt(matrixValues[0] * matrixValues[0]
                        + matrixValues[3] * matrixValues[3]);
            }

            // 图片摆放的坐标(left, top, right, bottom)
            float imageLeft = matrixValues[Matrix.MTRANS_X];
            float imageTop = matrixValues[Matrix.MTRANS_Y];
            // Adds the scaled size to the translation, giving an axis-aligned box that ignores
            // rotation.
            float imageRight = (imageLeft + bounds.width() * scaleInView);
            float imageBottom = (imageTop + bounds.height() * scaleInView);

            subCanvas.setImageLTRB(new RectF(imageLeft, imageTop, imageRight, imageBottom));

            // 图片旋转角度
            Matrix scaleMatrix = imageView.getImageMatrix();
            float[] scaleMatrixValues = new float[9];
            scaleMatrix.getValues(scaleMatrixValues);
            // For a rotation by t, MSCALE_X holds cos t and MSKEW_X holds -sin t, so atan2 gives
            // -t and the sign flip restores t in degrees. For example, 30 degrees gives
            // atan2(-0.5, 0.866) = -30, stored as 30; any uniform scale cancels in the ratio.
            float scaleRatio = (float) (Math.atan2(scaleMatrixValues[Matrix.MSKEW_X], scaleMatrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
            scaleRatio = -1 * scaleRatio;
            // The comparison also matches positive zero, so any zero angle is stored as plain 0.
            if (scaleRatio == -0.0F) scaleRatio = 0;
            subCanvas.setImageAngle(scaleRatio);

            subCanvas.setCorners(frameLayout.getRoundCorners());
            subCanvas.setRotation(frameLayout.getRotation());
            subCanvas.setImageAlpha(frameLayout.getAlpha());
            subCanvas.setTag((String) frameLayout.getTag());

            // 保存每张图片的矩阵
            float[] floats = new float[9];
            // Stores the full 3x3 matrix so the exact placement can be rebuilt.
            imageView.getImageMatrix().getValues(floats);
            subCanvas.setImageMatrix(floats);

            subCanvases.add(subCanvas);

            i++;
        }
        return subCanvases;
    }

    /**
     * A null pattern resets to a white container with no image. Otherwise the colors pick the
     * fill: a start color containing "#" alone gives a solid fill, and two such colors give a
     * top-to-bottom gradient. A null color becomes the text "null" and never matches. The
     * background image is handled separately, in backgroundImage.
     */
    public void applyPattern(Pattern pattern) {
        if (pattern == null) {
            startColor = "#ffffff";
            endColor = "";
            backgroundImgPath = null;

            DrawableBuilder.ofColor()
                    .color(startColor)
                    .into(container);
            backgroundImage.setBackgroundResource(0);
        } else {
            String newStartColor = pattern.getStartColor() + "";
            String newEndColor = pattern.getEndColor() + "";

            // 纯色背景
            if (newStartColor.contains("#") && !newEndColor.contains("#")) {
                DrawableBuilder.ofColor()
                        .color(newStartColor)
                        .into(container);

                startColor = pattern.getStartColor() + "";
                endColor = "";
            }

            // 渐变背景
            if (newStartColor.contains("#") && newEndColor.contains("#")) {
                DrawableBuilder.ofColor()
                        .gradient(GradientDrawable.Orientation.TOP_BOTTOM,
                                Color.parseColor(newStartColor),
                                Color.parseColor(newEndColor))
                        .into(container);
                startColor = pattern.getStartColor() + "";
                endColor = pattern.getEndColor() + "";
            }
            // 位图背景
            if (pattern.getBackgroundImg() != null && !"".equals(pattern.getBackgroundImg())) {
                byte[] bytes = PosterAssets.loadPatternImage(getActivity(), pattern.getBackgroundImg());
                // If the asset bytes are missing, the previous image and path are kept.
                if (bytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    DrawableBuilder.ofBitmap()
                            .bitmap(getResources(), bitmap).build()
                            .into(backgroundImage);
                    backgroundImgPath = pattern.getBackgroundImg();
                }
            } else {
                // A null or empty image name clears the image and its path.
                backgroundImage.setBackgroundResource(0);
                backgroundImgPath = null;
            }
        }
    }

    /**
     * Holds the fragment only weakly. In the background it returns the cached bitmaps unchanged
     * when no filter is set, or the filtered list otherwise. On the main thread it hides the
     * activity's loading state and pushes the results into the image views by index.
     */
    public static final class FilterTask extends AsyncTask<Object, Object, Object> {

        private WeakReference<PhotoCollageFragment> fragmentRef;

        protected Object doInBackground(Object... objects) {
            PhotoCollageFragment fragment = fragmentRef.get();
            if (fragment == null) return null;
            // Returns null when the activity is gone or finishing; onPostExecute then skips the
            // view updates.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                FilterData filterData = fragment.filterData;
                if (filterData == null) {
                    return fragment.getBitmaps();
                } else {
                    return FilterUtils.applyFilter(fragment.getActivity(), filterData, fragment.getBitmaps(), "filter");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            List<Bitmap> newBmpList = (List<Bitmap>) o;
            super.onPostExecute(newBmpList);
            PhotoCollageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Requires the host activity to be a CutpasteActivity; the cast throws otherwise.
                CutpasteActivity activity = (CutpasteActivity) fragment.getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.hideLoading();

                if (newBmpList != null && fragment.imageViews != null) {
                    // Relies on the result holding one bitmap per image view in the same order, as
                    // getBitmaps does because every view carries a path tag.
                    for (int i = 0; i < fragment.imageViews.size(); i++) {
                        BitmapFillView bgImageView = (BitmapFillView) fragment.imageViews.get(i);
                        bgImageView.updateBitmap(newBmpList.get(i));
                    }
                }
            }
        }

        public FilterTask(PhotoCollageFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }


    /**
     * 切图画布边距控制
     */
    public void updateMargins(int marginPercent, int radiusPercent) {
        // Stores both values as the pixel margins layoutCanvas uses, then relays out in
        // margin-only mode. Nothing is laid out before initCanvas sets canvasJson.
        canvasMargin = marginPercent;
        subCanvasMargin = radiusPercent;

        if (canvasJson != null)
            layoutCanvas(canvasJson, canvasScale,
                    canvasMargin, subCanvasMargin, true,
                    container, stickerLayout);
    }

    /**
     * 初始化画布
     */
    public void initCanvas(HdCanvasJson canvasJson) {
        container.setVisibility(View.VISIBLE);

        this.canvasJson = canvasJson;

        // Example at density 3: 36dp is 108 px, times 0.26 gives 28; 16dp is 48 px, times 0.2
        // gives 9.
        canvasMargin = (int) (dp2px(getActivity(), 36) * 0.26);
        subCanvasMargin = (int) (dp2px(getActivity(), 16) * 0.2);

        // A full layout (isSetMarg false) re-clones the constraint set, resizes the container and
        // animates the frames into place.
        layoutCanvas(this.canvasJson, canvasScale,
                canvasMargin, subCanvasMargin, false,
                container, stickerLayout);
    }

    /**
     * Full mode (isSetMarg false) resizes the container, writes margins and sizes into the shared
     * constraint set and animates them. Margin-only mode keeps the container and sets grid frames'
     * layout params directly. Requires imageViews to hold at least as many views as the template
     * has shapes.
     */
    public void layoutCanvas(HdCanvasJson json, float scale, int canvasMarg, int subCanvasMarg, boolean isSetMarg, ConstraintLayout container, ConstraintLayout stickerLayout) {
        boolean isFreedom = json.getFreedom() == 1;
        if (debug)
            new StringBuilder("initWindowView -- canvasMarg: ").append(canvasMarg).append(", subCanvasMarg: ").append(subCanvasMarg)
                    .append(", isSetMarg: ").append(isSetMarg).append(", isFreedom: ").append(isFreedom);

        // Raises the frames above other children before they are sized.
        bringFramesToFront();

        // Freedom layouts use no margins and square corners. The saved corner percent is restored
        // after applyCornerRadius overwrites it, so returning to a grid layout brings the rounding
        // back.
        if (isFreedom) {
            canvasMarg = 0;
            subCanvasMarg = 0;
            float cornerRadiusPercent = this.cornerRadiusPercent;
            applyCornerRadius(0);
            this.cornerRadiusPercent = cornerRadiusPercent;
            if (!isSetMarg) {
                setShadowOpacity(this.shadowOpacity);
            }
        } else {
            applyCornerRadius(this.cornerRadiusPercent);
        }

        // The available area is the screen width by the screen height minus 162dp.
        float transformedCanvasWidth = this.screenWidth;
        float transformedCanvasHeight = this.screenHeight - dp2px(getActivity(), 162);
        // 动态计算画板宽高
        if (scale >= 1) {
            transformedCanvasHeight = (int) (transformedCanvasWidth / scale);
        } else {
            transformedCanvasWidth = (int) (transformedCanvasHeight * scale);
        }

        float originalCanvasWidth = json.getCanvas_width();
        float originalCanvasHeight = (int) (json.getCanvas_height() / scale);
        // Fits the area to the template's aspect after dividing the template height by scale; a
        // 1000 by 1000 template at scale 1 keeps 1080 by 1080.
        if (originalCanvasWidth >= originalCanvasHeight) {
            transformedCanvasHeight = transformedCanvasWidth * originalCanvasHeight / originalCanvasWidth;
        } else {
            transformedCanvasWidth = transformedCanvasHeight * originalCanvasWidth / originalCanvasHeight;
        }

        if (listener != null)
            listener.onCanvasSizeChanged(transformedCanvasWidth, transformedCanvasHeight);

        if (!isSetMarg) {
            // Set before restyling so that margin-only calls arriving before the transition starts
            // leave the bitmap transforms alone.
            layoutInProgress = true;

            ((ConstraintStickerLayout) stickerLayout).resetStickers();
            ((ConstraintStickerLayout) stickerLayout).setFreedomMode(isFreedom);
            if (isFreedom) ((ConstraintStickerLayout) stickerLayout).setApplyConstraintSet(constraintSet);
            ((ConstraintStickerLayout) stickerLayout).setDebug(isFreedom ? debug : false);

            // Re-cloning picks up the frames' current constraints, so the margins and sizes
            // written below replace only what this layout changes.
            constraintSet.clone(stickerLayout);
            // 是否需要更新边框
            // 1 freedomMode: false(非自由画布) && isFreedom: true(自由画布)
            // 2 freedomMode: true(自由画布) && isFreedom: false(非自由画布)
            if ((!freedomMode && isFreedom) || (freedomMode && !isFreedom)) {
                updateFrameBorders(false);
            }

            ViewGroup.LayoutParams layout = container.getLayoutParams();
            layout.width = (int) transformedCanvasWidth;
            layout.height = (int) transformedCanvasHeight;
            canvasWidth = (int) transformedCanvasWidth;
            canvasHeight = (int) transformedCanvasHeight;
            container.setLayoutParams(layout);
        }
        // Frames are placed relative to stickerLayout, so this margin surrounds the whole collage.
        ConstraintLayout.LayoutParams stickerLayoutParams = (ConstraintLayout.LayoutParams) stickerLayout.getLayoutParams();
        stickerLayoutParams.leftMargin = canvasMarg;
        stickerLayoutParams.topMargin = canvasMarg;
        stickerLayoutParams.rightMargin = canvasMarg;
        stickerLayoutParams.bottomMargin = canvasMarg;
        stickerLayout.setLayoutParams(stickerLayoutParams);

        // Converts template units to pixels: with a 1080 px canvas, a margin of 28 and a template
        // 1000 wide, scaleX is (1080 - 56) / 1000 = 1.024.
        float scaleX = (transformedCanvasWidth - 2 * canvasMarg) / originalCanvasWidth;
        float scaleY = (transformedCanvasHeight - 2 * canvasMarg) / originalCanvasHeight;
        float canvasWidth = json.getCanvas_width();
        float canvasHeight = json.getCanvas_height();
        if (json != null && json.getShapes() != null) {
            List<SubHdCanvasJson> shapes = json.getShapes();

            for (int i = 0; i < shapes.size(); i++) {
                SubHdCanvasJson shape = shapes.get(i);
                BitmapFillView bgImageView = (BitmapFillView) imageViews.get(i);

                // Points 0 and 1 act as a cell's top-left and bottom-right in template units; y
                // values are divided by scale like the template height.
                float p1X = ((SubHdPointJson) shape.getPoints().get(0)).getX();
                float p2X = ((SubHdPointJson) shape.getPoints().get(1)).getX();
                float p1Y = ((SubHdPointJson) shape.getPoints().get(0)).getY();
                float p2Y = ((SubHdPointJson) shape.getPoints().get(1)).getY();
                float scaledP1Y = p1Y / scale;

                // 图片显示的宽高 靠近边缘0/canvasWidth时添加subCanvasMarg
                float width = (p2X - p1X) * scaleX - subCanvasMarg * 2;
                float height = (p2Y / scale - scaledP1Y) * scaleY - subCanvasMarg * 2;
                float left = p1X * scaleX + subCanvasMarg;
                float top = scaledP1Y * scaleY + subCanvasMarg;
                // A cell touching a canvas edge loses the inset on that side, so neighbours end up
                // 2 * subCanvasMarg apart. With a margin of 9, a cell from 0 to 500 first gets
                // left 9 and width 494, then left 0 and width 503.
                if (p1X == 0 && p2X != canvasWidth) {
                    width += subCanvasMarg;
                    left -= subCanvasMarg;
                }
                if (p1X != 0 && p2X == canvasWidth) {
                    width += subCanvasMarg;
                }
                if (p1X == 0 && p2X == canvasWidth) {
                    width += subCanvasMarg * 2;
                    left -= subCanvasMarg;
                }
                if (p1Y == 0 && p2Y != canvasHeight) {
                    height += subCanvasMarg;
                    top -= subCanvasMarg;
                }
                if (p1Y != 0 && p2Y == canvasHeight) {
                    height += subCanvasMarg;
                }
                if (p1Y == 0 && p2Y == canvasHeight) {
                    height += subCanvasMarg * 2;
                    top -= subCanvasMarg;
                }
                // 处理四舍五入的问题
                if (width + left - (int) (width + left) >= 0.5f) width = width + 1;
                if (height + top - (int) (height + top) >= 0.5f) height = height + 1;
                if (left - (int) left >= 0.5f) left = (int) Math.ceil(left);
                if (top - (int) top >= 0.5f) top = (int) Math.ceil(top);

                if (isSetMarg) {
                    // Only once both startup margin calls have passed and no full layout is
                    // pending are the views told to recompute their bitmap transforms.
                    if (!firstLoad && !initialLayout && !layoutInProgress) {
                        bgImageView.setNeedBitmapTrans(true);
                        bgImageView.setInitLayout(false);
                        bgImageView.setAutoScaleEnable(!autoScaleDisabled);
                    }

                    // 非自由模式
                    if (!isFreedom) {
                        // Grid frames take their size and position straight from layout params;
                        // freedom frames stay where they are.
                        if (this.frameLayouts != null && this.frameLayouts.size() > i) {
                            RoundFrameLayout roundFrameLayout = (RoundFrameLayout) this.frameLayouts.get(i);
                            if (roundFrameLayout != null) {
                                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) roundFrameLayout.getLayoutParams();

                                layoutParams.width = (int) width;
                                layoutParams.height = (int) height;
                                layoutParams.leftMargin = (int) left;
                                layoutParams.topMargin = (int) top;
                                roundFrameLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }

                } else {
                    // Matches the frame id set in LoadBitmapsTask.
                    int id = i + 1;
                    if (isFreedom) {
                        // Freedom frames grow by the stroke plus the small margin on each side,
                        // making room for border and shadow.
                        width += 2 * (this.strokeWidth + this.smallMarginPx);
                        height += 2 * (this.strokeWidth + this.smallMarginPx);

                        // 超出画布右下的部分向左上挪回画布内
                        float alertWidth = (left + width) > transformedCanvasWidth ? left + width - transformedCanvasWidth : 0;
                        float alertHeight = (top + height) > transformedCanvasHeight ? top + height - transformedCanvasHeight : 0;
                        // Example: left 900 and width 300 on a 1080-wide canvas overflow by 120,
                        // so left becomes 780; only the right and bottom edges are checked.
                        left = left - alertWidth;
                        top = top - alertHeight;
                    }

                    // Because frames are pinned top-left in LoadBitmapsTask, these two margins
                    // alone set the frame's offset.
                    constraintSet.setMargin(id, 6, (int) left); // start
                    constraintSet.setMargin(id, 3, (int) top); // top
                    constraintSet.constrainWidth(id, (int) width);
                    constraintSet.constrainHeight(id, (int) height);

                    // Flags a fresh layout and sets the view's current bitmap again under the new
                    // mode.
                    bgImageView.setInitLayout(true);
                    bgImageView.setFreedomMode(isFreedom);
                    bgImageView.setBitmap(bgImageView.bitmap);

                }
            }

            // The first margin-only call clears firstLoad and the second clears initialLayout and
            // layoutInProgress; later calls change no flags.
            if (isSetMarg) {
                if (firstLoad) {
                    firstLoad = false;
                } else if (initialLayout) {
                    initialLayout = false;
                    layoutInProgress = false;
                }
            }
            if (!isSetMarg) {
                // beginDelayedTransition below records the current bounds, so applying the set
                // afterwards animates frames to their new bounds over 300 ms. keepRotation is off
                // during setup and turned on when the transition starts.
                ChangeBounds animationConfig = new ChangeBounds();
                animationConfig.setDuration(300);
                final boolean freedom = isFreedom;
                animationConfig.addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                        // Releases the hold set at the start of the full layout, so later margin
                        // changes may transform bitmaps.
                        layoutInProgress = false;
                        for (int i = 0; i < imageViews.size(); i++) {
                            BitmapFillView bgImageView = (BitmapFillView) imageViews.get(i);
                            bgImageView.setInitLayout(false);
                        }

                        PhotoCollageFragment.this.stickerLayout.setKeepRotation(true);

                        // In freedom mode, each frame is resized to its image rectangle plus
                        // stroke and shadow on each side and shifted by the image's offset. The
                        // unexpanded size is saved as the origin size that applyShadowAndBorder
                        // scales.
                        if (freedom) {
                            for (int i = 0; i < frameLayouts.size(); i++) {
                                RoundFrameLayout frameLayout = (RoundFrameLayout) frameLayouts.get(i);
                                if (frameLayout == null) continue;

                                BitmapFillView bgImageView = (BitmapFillView) frameLayout.getChildAt(0);
                                if (bgImageView == null) continue;

                                RectF rectF = bgImageView.getLTRB();
                                // 宽高:图片大小
                                // 位置:偏移量
                                ConstraintLayout.LayoutParams frameParams = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();

                                int id = frameLayout.getId();
                                // Example: stroke 33 and shadow 30 expand by 2 * 63 = 126, so a
                                // 400-wide image rectangle gives a frame 526 wide and an origin
                                // width of 400.
                                float expandSize = 2f * (PhotoCollageFragment.this.strokeWidth + PhotoCollageFragment.this.shadowRadius);
                                int width = (int) (rectF.width() + expandSize);
                                int height = (int) (rectF.height() + expandSize);

                                int left = (int) (rectF.left) + frameParams.leftMargin;
                                int top = (int) (rectF.top) + frameParams.topMargin;
                                constraintSet.setMargin(id, 6, left); // start
                                constraintSet.setMargin(id, 3, top); // top
                                constraintSet.constrainWidth(id, width);
                                constraintSet.constrainHeight(id, height);
                                constraintSet.applyTo(PhotoCollageFragment.this.stickerLayout);

                                frameLayout.setOriginWidth(width - expandSize);
                                frameLayout.setOriginHeight(height - expandSize);
                            }

                            // 用四边约束固定每个子组件的当前位置
                            ConstraintStickerLayout layout = PhotoCollageFragment.this.stickerLayout;
                            // Pins each child by all four sides at its current pixel distance from
                            // the layout's edges; a 200 px child at x 100 in a 1000 px layout gets
                            // start 100 and end 700. Sides 6, 7, 3 and 4 are START, END, TOP and
                            // BOTTOM.
                            if (layout.constraintSet != null && layout.getChildCount() > 0) {
                                for (int i = 0; i < layout.getChildCount(); i++) {
                                    RoundFrameLayout child = (RoundFrameLayout) layout.getChildAt(i);
                                    if (child != null) {
                                        float x = child.getX();
                                        float y = child.getY();
                                        float right = layout.getWidth() - (child.getWidth() + x);
                                        float bottom = layout.getHeight() - (child.getHeight() + y);
                                        layout.constraintSet.connect(child.getId(), 6, layout.getId(), 6, (int) x);
                                        layout.constraintSet.connect(child.getId(), 7, layout.getId(), 7, (int) right);
                                        layout.constraintSet.connect(child.getId(), 3, layout.getId(), 3, (int) y);
                                        layout.constraintSet.connect(child.getId(), 4, layout.getId(), 4, (int) bottom);
                                        layout.constraintSet.applyTo(layout);
                                    }
                                }
                            }

                            // Reapplies the shadow color and frame sizing from the saved opacity,
                            // then shows the white borders.
                            setShadowOpacity(shadowOpacity);
                            updateFrameBorders(true);

                            // 子组件随机旋转一个小角度
                            ConstraintStickerLayout rotateLayout = PhotoCollageFragment.this.stickerLayout;
                            if (rotateLayout.getChildCount() > 0) {
                                for (int i = 0; i < rotateLayout.getChildCount(); i++) {
                                    final RoundFrameLayout child = (RoundFrameLayout) rotateLayout.getChildAt(i);
                                    if (child != null) {
                                        child.setPivotX(child.getWidth() / 2);
                                        child.setPivotY(child.getHeight() / 2);
                                        // nextInt(30) - 15 gives -15 to 14 degrees, added to the
                                        // frame's current rotation. The animation scales that
                                        // angle up from 0 with an overshoot.
                                        final int targetRotation = (int) (new Random(System.nanoTime()).nextInt(30) - 15 + child.getCurrentRotate());
                                        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                                        animator.setInterpolator(new OvershootInterpolator());
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                float fraction = (float) animation.getAnimatedValue();
                                                child.setRotation(targetRotation * fraction);
                                            }
                                        });
                                        animator.setDuration(300L);
                                        animator.start();
                                    }
                                }
                            }
                        } else {
                            // Grid layouts get their corner rounding reapplied once the frames
                            // have their new sizes.
                            applyCornerRadius(cornerRadiusPercent);
                        }
                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // Outside freedom mode only: hides borders and shadows and turns every frame back
                        // to 0°.
                        if (freedom) return;
                        updateFrameBorders(false);
                        ConstraintStickerLayout layout = (ConstraintStickerLayout) stickerLayout;
                        if (layout.getChildCount() > 0) {
                            for (int i = 0; i < layout.getChildCount(); i++) {
                                RoundFrameLayout child = (RoundFrameLayout) layout.getChildAt(i);
                                if (child != null) {
                                    child.setPivotX(child.getWidth() / 2);
                                    child.setPivotY(child.getHeight() / 2);
                                    child.animate().rotation(0.0F).setDuration(300L).start();
                                }
                            }
                        }
                    }
                });
                ((ConstraintStickerLayout) stickerLayout).setKeepRotation(false);
                TransitionManager.beginDelayedTransition(stickerLayout, animationConfig);
                constraintSet.applyTo(stickerLayout);
            }
        }

        // Rebuilds photoPaths from the view tags, then records the mode for the next call's switch
        // check. Posted corner-radius runnables read freedomMode when they run, normally after
        // this assignment.
        saveCurrentPaths();
        freedomMode = isFreedom;
    }

    /**
     * Raises frames in list order, so the last frame ends on top.
     */
    private void bringFramesToFront() {
        if (this.frameLayouts == null || this.frameLayouts.size() <= 0)
            return;

        for (int i = 0; i < this.frameLayouts.size(); i++) {
            RoundFrameLayout frameLayout = (RoundFrameLayout) this.frameLayouts.get(i);
            frameLayout.bringToFront();
        }
    }

    /**
     * true shows white borders with the current shadow color; false makes both transparent. Frame
     * sizes are not touched.
     */
    private void updateFrameBorders(boolean isPinsEdge) {
        if (this.frameLayouts != null && this.frameLayouts.size() > 0) {
            for (int i = 0; i < this.frameLayouts.size(); i++) {
                RoundFrameLayout frameLayout = (RoundFrameLayout) this.frameLayouts.get(i);
                if (frameLayout != null) {
                    if (isPinsEdge) {
                        frameLayout.setBorderColor(Color.WHITE);
                        frameLayout.setShadowColor(shadowColor);
                    } else {
                        frameLayout.setBorderColor(Color.TRANSPARENT);
                        frameLayout.setShadowColor(Color.TRANSPARENT);
                    }
                }
            }
        }
    }


    /**
     * Returns cached bitmaps in imageViews order, skipping untagged views; a path whose decode
     * failed gives a null entry.
     */
    public List<Bitmap> getBitmaps() {
        List<Bitmap> bitmapList = new ArrayList<>();
        if (imageViews != null && !imageViews.isEmpty()) {
            for (View view : imageViews) {
                BitmapFillView bgImageView = (BitmapFillView) view;
                if (bgImageView.getTag() != null) {
                    String path = (String) bgImageView.getTag();
                    bitmapList.add(bitmapCache.get(path));
                }
            }
        }
        return bitmapList;
    }

    /**
     * Stores the percent, then posts the work per frame so it runs with laid-out sizes. The radius
     * is that percent of half the shorter side: 50 on a 400 by 300 frame gives 75. The shadow
     * radius is zeroed unless freedomMode is set when the runnable runs.
     */
    public void applyCornerRadius(float percent) {
        this.cornerRadiusPercent = percent;
        if (this.frameLayouts != null && this.frameLayouts.size() > 0) {
            for (int i = 0; i < this.frameLayouts.size(); i++) {
                RoundFrameLayout frameLayout = (RoundFrameLayout) this.frameLayouts.get(i);
                if (frameLayout != null) {
                    frameLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            float width = frameLayout.getWidth();
                            float height = frameLayout.getHeight();
                            float radius = width > height ? height / 2 : width / 2;
                            float cornerRadius = (percent / 100) * radius;

                            if (debug)
                                new StringBuilder("roundFrameLayout size: ").append(width).append(", ").append(height)
                                        .append(" / setCornerRadius: ").append(cornerRadius);
                            if (!freedomMode) {
                                frameLayout.setShadowRadius(0f);
                            }
                            frameLayout.setRoundCornerRadius(cornerRadius);

                            BitmapFillView bgImageView = (BitmapFillView) frameLayout.getChildAt(0);
                            if (bgImageView != null)
                                bgImageView.setCornerRadius(cornerRadius);
                        }
                    });
                }
            }
        }
    }

    /**
     * 根据原图尺寸计算采样率
     *
     * @param path 原图路径
     * @param req  图片数量
     * @return inSampleSize
     */
    private int calcInSampleSize(String path, int req) {
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        // Reads only the bounds, then divides the longer side by half the screen width,
        // truncating: a 4000 by 3000 photo on a 1080 screen gives 4000 / 540 = 7. Small photos
        // give 0 or 1, and BitmapFactory treats values below 1 as 1.
        int inSampleSize = 1;
        if (options != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            //可根据实际图片大小制定压缩比例
            int width = options.outWidth;
            int height = options.outHeight;
            if (width >= height) {
                inSampleSize = (int) (width / ((this.screenWidth) / 2F));
            } else {
                inSampleSize = (int) (height / ((this.screenWidth) / 2F));
            }
            new StringBuilder("inSampleSize:").append(inSampleSize).append(",").append(width).append(",").append(height)
                    .append(",").append(this.screenWidth).append(",").append(req);
        }

        return inSampleSize;
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 36dp at density 2.75 is 99 + 0.5, truncated to 99.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rebuilds photoPaths from the view tags in imageViews order. If no view is tagged it falls
     * back to the argument list, and it leaves photoPaths untouched while there are no views.
     */
    public void saveCurrentPaths() {
        if (imageViews != null && !imageViews.isEmpty()) {
            photoPaths = new ArrayList<>();
            for (View view : imageViews) {
                BitmapFillView bgImageView = (BitmapFillView) view;
                if (bgImageView.getTag() != null) {
                    String path = (String) bgImageView.getTag();
                    photoPaths.add(path);
                }
            }

            if (photoPaths == null || photoPaths.isEmpty())
                photoPaths = getArguments().getStringArrayList("photoListPath");
        }
    }

}
