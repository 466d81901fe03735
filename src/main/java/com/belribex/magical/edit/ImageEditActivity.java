/*
 * Runs the photo editor screen. A WorkSpace holds the crop, filter, adjustment, beauty, background
 * and sticker state, and each piece is pushed into an EditorRenderer that draws on a
 * GLSurfaceView. Startup runs initViews, then initData, which decodes the picture on a worker
 * thread. showInitialImage runs once both the GL surface and the decoded bitmap are ready, and
 * applyBitmap then rebuilds the view geometry and the background editor state and replays a
 * restored workspace. Tool tabs, a stack of modal fragments and a stack of adjust panels share the
 * lower area. A bottom panel appears while paid effects are used without a purchase.
 */
package com.belribex.magical.edit;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.BeautyData;
import com.belribex.entity.BgLayer;
import com.belribex.entity.Breast;
import com.belribex.entity.FilterData;
import com.belribex.entity.HSLAdjustmentData;
import com.belribex.entity.ImgLayer;
import com.belribex.entity.ImgStickerLayer;
import com.belribex.entity.LayerData;
import com.belribex.entity.TextStickerLayer;
import com.belribex.entity.ToneAdjustmentData;
import com.belribex.entity.UV;
import com.belribex.magical.AdjustHandleFragment;
import com.belribex.magical.AnalyticsHelper;
import com.belribex.magical.BackgroundEditor;
import com.belribex.magical.BackgroundEditorCallback;
import com.belribex.magical.BackgroundFragment;
import com.belribex.magical.BackgroundFragment2;
import com.belribex.magical.BaseActivity;
import com.belribex.magical.BaseEditFragment;
import com.belribex.magical.BaseFilterFragment;
import com.belribex.magical.BaseFragment;
import com.belribex.magical.BaseFragment2;
import com.belribex.magical.BaseFragment3;
import com.belribex.magical.BaseFragment4;
import com.belribex.magical.BillingManager;
import com.belribex.magical.BitmapChangeObservable;
import com.belribex.magical.BitmapPreviewFragment;
import com.belribex.magical.BreastEnlargeFragment;
import com.belribex.magical.ColorPickerFragment;
import com.belribex.magical.ConfirmDialog2;
import com.belribex.magical.CropFragment;
import com.belribex.magical.CroppedBodyShapeSaver;
import com.belribex.magical.EditorRenderer;
import com.belribex.magical.EffectRenderer;
import com.belribex.magical.FileUtils2;
import com.belribex.magical.FilterDataLoader;
import com.belribex.magical.FilterEditFragment;
import com.belribex.magical.FilterStoreFragment;
import com.belribex.magical.FilterCategoryLoader;
import com.belribex.magical.HandleSticker;
import com.belribex.magical.HslAdjustFragment;
import com.belribex.magical.ItemAdapter;
import com.belribex.magical.LayerController;
import com.belribex.magical.MainActivity;
import com.belribex.magical.MaskEditFragment;
import com.belribex.magical.SlideAnimator2;
import com.belribex.magical.SlimFragment;
import com.belribex.magical.StickerAction;
import com.belribex.magical.StickerAdjustFragment;
import com.belribex.magical.StickerEditFragment;
import com.belribex.magical.StickerEditFragment2;
import com.belribex.magical.StickerEditorHost;
import com.belribex.magical.StickerFlipAction;
import com.belribex.magical.Sticker;
import com.belribex.magical.StickerLayerContainer;
import com.belribex.magical.StickerRotateAction;
import com.belribex.magical.StickerScaleAction;
import com.belribex.magical.StorageDirs;
import com.belribex.magical.TallFragment;
import com.belribex.magical.TextEditFragment;
import com.belribex.magical.TextLayerProvider;
import com.belribex.magical.TextStickerHelper;
import com.belribex.magical.TextStyleFragment;
import com.belribex.magical.ToolFragment;
import com.belribex.magical.ToolListFragment;
import com.belribex.magical.TransformAnimator;
import com.belribex.magical.WhitenFragment;
import com.belribex.magical.WorkSpaceIo;
import com.belribex.magical.edit.entity.EditCropBitmap;
import com.belribex.magical.edit.entity.StickerCateBean;
import com.belribex.magical.edit.entity.UnfinishedBg;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.entity.WorkSpace;
import com.belribex.magical.ui.ProVideoActivity;
import com.xiaopo.flying.sticker.BackgroundMaskView;
import com.xiaopo.flying.sticker.BackgroundView;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observer;

/**
 * 照片編輯主頁面
 */
public class ImageEditActivity extends BaseActivity implements View.OnClickListener, ItemAdapter.ItemSelectListener,
        BaseFragment2.OnAdjustListener, BaseEditFragment.OnEditListener, BaseFragment3.LayerEventListener,
        BaseFragment3.EditStateListener, BaseFragment4.LayerUpdateListener, LayerController,
        CropFragment.OnCropConfirmListener, FilterStoreFragment.StoreCloseListener, StickerLayerContainer,
        TextLayerProvider, StickerEditorHost {

    public static final String TAG = ImageEditActivity.class.getSimpleName();

    /**
     * Opens a new edit with action_type 2, for which onCreate builds an empty WorkSpace; the pair
     * of animations slides the editor in over the caller.
     */
    public static void start(Activity context, String imagePath) {
        Intent starter = new Intent(context, ImageEditActivity.class);
        starter.putExtra("image_filepath_key", imagePath);
        starter.putExtra("action_type", 2);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.a1, R.anim.a4);
    }

    /**
     * Reopens saved work with action_type 1: onCreate treats imagePath as a workspace directory
     * and loads it through WorkSpaceIo.loadWorkSpace; the result comes back under request code 5.
     */
    public static void startForResult(Activity context, String imagePath) {
        Intent starter = new Intent(context, ImageEditActivity.class);
        starter.putExtra("image_filepath_key", imagePath);
        starter.putExtra("action_type", 1);
        context.startActivityForResult(starter, 5);
        context.overridePendingTransition(R.anim.a1, R.anim.a4);
    }

    /**
     * Opens a new edit with action_type 3 and a preset filter. The filter's path, category id and
     * id travel as separate extras, and onCreate rebuilds a FilterBean only when all three read
     * back as non-empty strings. The beauty intensity becomes the workspace's cleanser intensity.
     */
    public static void startWithFilter(Activity context, String imagePath, FilterBean filterBean, float beautyIntensity) {
        Intent starter = new Intent(context, ImageEditActivity.class);
        starter.putExtra("image_filepath_key", imagePath);
        starter.putExtra("action_type", 3);
        starter.putExtra("filter_bean", (Serializable) filterBean);
        starter.putExtra("filter_intensity", filterBean == null ? 0.f : filterBean.getLutIntensity());
        starter.putExtra("filterBeanCatId", filterBean == null ? 0 : filterBean.getCategoryId());
        starter.putExtra("filterBeanId", filterBean == null ? 0 : filterBean.getFilterId());
        starter.putExtra("filterBeanPath", filterBean == null ? 0 : filterBean.getFilterPath());
        starter.putExtra("beauty_edit", beautyIntensity);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.a1, R.anim.a4);
    }

    /**
     * Copy of the workspace image layer, refitted to the canvas for edit panels so the real layer
     * keeps its transform. fitLayers and the HSL branch of openFragment replace it,
     * setEditing(true) clears it, and getClonedImgLayer rebuilds it lazily when it is null.
     */
    private ImgLayer clonedImgLayer;

    private ValueAnimator animator;

    /**
     * 是否为保留状态
     */
    boolean isRestored = false;

    /**
     * 输入/编辑类型，1-重新编辑，2-新的编辑
     */
    int actionType;

    /**
     * Raw path from the intent; imagePath receives it only for action type 1.
     */
    String filePath;

    /**
     * 打开ImageEditActivity时的原始url文件路径
     */
    String imagePath;

    /**
     * Found or created in initViews; getPreviewRect measures its ImageView.
     */
    private BitmapPreviewFragment previewFragment;

    public ImageView compareButton;

    /**
     * 显示原图的ImageView
     */
    ImageView compareView;

    /**
     * Also handed to BackgroundEditor in applyBitmap, which calls into it for background padding
     * and content matrix.
     */
    public BackgroundView backgroundView;

    /**
     * Receives the fitted image size in applyBitmap; its touch events are turned off while a
     * sticker or text panel is open.
     */
    private BackgroundMaskView backgroundMaskView;

    private RecyclerView toolRecycler;

    /**
     * Tab entries in fixed order: crop, filter, tool, tool list, background, text, sticker.
     * initData selects index 1 when no tab was restored.
     */
    private List<ItemAdapter.ItemEntry> toolItems;

    private ItemAdapter toolAdapter;

    /**
     * The processed picture shown by the editor. ImageProcessTask and applyCrop write it on worker
     * threads; applyBitmap reads it on the UI thread once the posted runnable runs.
     */
    Bitmap currentBitmap;

    /**
     * Observers get the new bitmap on every applyBitmap pass and the current one as soon as they
     * register.
     */
    private BitmapChangeObservable bitmapObservable = new BitmapChangeObservable();

    public StickerView stickerView;

    public StickerView maskStickerView;

    /**
     * Filter data parsed from the current filter file. setFilterBean compares it by identity to
     * decide whether a new render is needed.
     */
    private FilterData currentFilterData;

    /**
     * 需要设置为免费滤镜的Filter对象
     */
    private FilterBean pendingFilterBean;

    /**
     * Stack of modal fragments; the last entry is the visible one and the one the back key closes
     * first.
     */
    private List<BaseFragment> otherFragments = new ArrayList<>();

    /**
     * Stack of adjust panels opened by openFragment; the last entry is visible, and the top bar
     * and bottom panel stay hidden while the stack is non-empty.
     */
    List<BaseFragment> paramsFragments = new ArrayList<>();

    /**
     * The selected tab's fragment; it is hidden while any modal or adjust fragment covers it.
     */
    private BaseFragment currentTabFragment = null;

    private ViewGroup topPanel;

    private ViewGroup bottomPanel;

    View contentView;

    private ViewGroup bottomContainer;

    /**
     * Lets the first applyBitmap pass clear hasEdits, so that setting up the image does not count
     * as an edit.
     */
    private boolean renderInitialized = false;

    /**
     * Set from the GL thread (surfaceReady) and the worker thread (renderReady) and read across
     * threads, hence volatile; whichever side finishes second shows the image.
     */
    volatile boolean surfaceReady = false;
    volatile boolean renderReady = false;
    public EditorRenderer renderer;

    /**
     * When false, leaving skips the confirm dialog, and saving reopened work can reuse the
     * existing thumbnail.
     */
    boolean hasEdits = false;

    /**
     * 贴纸/文字面板是否打开
     */
    boolean stickerPanelVisible;

    /**
     * True while the compare button is held; save clicks are ignored during that time.
     */
    private boolean showingOriginal;

    /**
     * 当前窗口显示的workspace
     */
    public WorkSpace workSpace;

    private ConfirmDialog2 exitDialog;

    private SlideAnimator2 topAnimator;

    private SlideAnimator2 bottomAnimator;

    private TransformAnimator.AnimationMarker resizeListener;

    /**
     * Assigned only when initData creates the fragment; after recreation it keeps its null
     * default.
     */
    TextEditFragment textEditFragment;

    StickerEditFragment stickerEditFragment;

    /**
     * Views and the renderer are built before the intent is read, and initData runs last because
     * its worker thread reads workSpace.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        BillingManager.queryPurchases(this, null);
        setContentView(R.layout.a4);
        initViews();
        filePath = getIntent().getStringExtra("image_filepath_key");
        actionType = getIntent().getIntExtra("action_type", 0);
        // Leaves before workSpace exists, so initData and the loading thread never run.
        if (TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }

        // Type 1 reopens saved work. isRestored later makes applyBitmap replay the saved layers
        // and keeps applyFilter from overwriting the saved aberration and vignette. A missing
        // workspace falls back to an empty one with a toast.
        if (actionType == 1) {
            imagePath = filePath;
            workSpace = WorkSpaceIo.loadWorkSpace(imagePath);
            if (workSpace == null) {
                workSpace = new WorkSpace();
                showToastById(R.string.eg);
            } else {
                isRestored = true;
            }
            // Saved work without an image path defaults to originalImg.png inside the directory;
            // for example "/w/a" becomes "/w/a/originalImg.png".
            if (TextUtils.isEmpty(workSpace.getEditCropBitmap().getImgPath())) {
                String originPath = imagePath + "/originalImg.png";
                workSpace.getEditCropBitmap().setImgPath(originPath);
            }
        } else if (actionType == 2) {
            // imagePath is not set here; exitEditor deletes it only when it is non-empty.
            workSpace = new WorkSpace();
        } else if (actionType == 3) {
            workSpace = new WorkSpace();
            float filterBeanLutIntensity = getIntent().getFloatExtra("filter_intensity", 0.0f);
            float beautyBeanIntensity = getIntent().getFloatExtra("beauty_edit", 0.0f);
            String filterBeanPath = getIntent().getStringExtra("filterBeanPath");
            String filterBeanCateId = getIntent().getStringExtra("filterBeanCatId");
            String filterBeanId = getIntent().getStringExtra("filterBeanId");
            FilterBean filterBean = null;
            // A preset filter is built only when path, category and id are all present; its LUT
            // intensity is marked as initialised.
            if (!TextUtils.isEmpty(filterBeanPath) && !TextUtils.isEmpty(filterBeanCateId) && !TextUtils.isEmpty(filterBeanId)) {
                filterBean = new FilterBean();
                filterBean.setCategoryId(filterBeanCateId);
                filterBean.setFilterId(filterBeanId);
                filterBean.setFilterPath(filterBeanPath);
                filterBean.setLutIntensity(filterBeanLutIntensity);
                filterBean.setInitLutIntensity(true);
            }
            workSpace.setFilterBean(filterBean);
            // The beauty value from startWithFilter is stored as the cleanser intensity, which
            // logSaveEvents reports as "Smooth" when it is non-zero.
            workSpace.getBeautyData().setCleanserIntensity(beautyBeanIntensity);
        }
        // Runs before initData so that a restored currentTabFragment is reselected there instead
        // of the default tab.
        if (savedInstanceState != null) {
            restoreFragments(savedInstanceState);
        }

        initData();
    }

    /**
     * Saves each stack as a list of class simple names. restoreFragments finds fragments again by
     * those names, so a fragment comes back only if it was added under its simple class name as
     * its tag.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ArrayList<String> otherTags = new ArrayList<>();
        for (int i = 0; i < otherFragments.size(); i++) {
            otherTags.add(otherFragments.get(i).getClass().getSimpleName());
        }

        ArrayList<String> paramsTags = new ArrayList<>();
        for (int i = 0; i < paramsFragments.size(); i++) {
            paramsTags.add(paramsFragments.get(i).getClass().getSimpleName());
        }

        outState.putStringArrayList("key_other_fragment_tag", otherTags);
        outState.putStringArrayList("key_params_fragment_tag", paramsTags);
        if (currentTabFragment != null) {
            outState.putString("key_current_tab_fragment_tag", currentTabFragment.getClass().getSimpleName());
        }
    }

    /**
     * Rebuilds the current tab and both stacks from saved tags; findFragment results may be null,
     * and closeFragment ignores null.
     */
    private void restoreFragments(Bundle savedInstanceState) {
        String currentTabTag = savedInstanceState.getString("key_current_tab_fragment_tag");
        if (!TextUtils.isEmpty(currentTabTag)) {
            currentTabFragment = (BaseFragment) findFragment(currentTabTag);
        }

        List<String> otherTags = savedInstanceState.getStringArrayList("key_other_fragment_tag");
        if (otherTags != null) {
            for (int i = 0; i < otherTags.size(); i++) {
                otherFragments.add((BaseFragment) findFragment(otherTags.get(i)));
            }
        }

        List<String> paramsTags = savedInstanceState.getStringArrayList("key_params_fragment_tag");
        if (paramsTags != null) {
            for (int i = 0; i < paramsTags.size(); i++) {
                paramsFragments.add((BaseFragment) findFragment(paramsTags.get(i)));
            }
        }

        // Passes the restored adjust panels to closeFragment and closes any restored CropFragment,
        // so the screen comes back without those panels open.
        for (int i = 0; i < paramsFragments.size(); i++) {
            closeFragment(paramsFragments.get(i));
        }

        for (int i = 0; i < otherFragments.size(); i++) {
            if (otherFragments.get(i) instanceof CropFragment) {
                closeFragment(otherFragments.get(i));
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        // Both readiness flags start false, so showInitialImage waits for this run's surface and
        // decode.
        surfaceReady = false;
        renderReady = false;
        contentView = findViewById(R.id.im);
        bottomContainer = (ViewGroup) findViewById(R.id.is);
        // Runs once, because it removes itself on the first layout, and sets the bottom container
        // height to the content height, minus the navigation bar height when the bar is judged not
        // shown, minus a fixed dimension.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = bottomContainer.getLayoutParams();
                int contentHeight = contentView.getHeight();
                int navigationHeight = 0;
                if (hasNavigationBar()) {
                    boolean navigationBarShown;
                    // On API 17 and above, the bar counts as shown when the real display height
                    // exceeds the usable height by at least the bar height; for example real 2160,
                    // usable 2016 and bar 144 mean shown. Older devices count it as shown when
                    // there is neither a permanent menu key nor a back key.
                    if (Build.VERSION.SDK_INT >= 17) {
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        Point realSize = new Point();
                        display.getSize(size);
                        display.getRealSize(realSize);
                        navigationBarShown = getNavigationBarHeight() > 0
                                && realSize.y - size.y >= getNavigationBarHeight();
                    } else {
                        boolean hasMenuKey = ViewConfiguration.get(ImageEditActivity.this).hasPermanentMenuKey();
                        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                        navigationBarShown = !hasMenuKey && !hasBackKey;
                    }
                    if (!navigationBarShown) {
                        navigationHeight = getNavigationBarHeight();
                    }
                }
                // Example: content 1920, bar not subtracted (0), dimension 300 gives a container
                // height of 1620.
                layoutParams.height = (int) (contentHeight - navigationHeight - getResources().getDimension(R.dimen.df));
                bottomContainer.requestLayout();
            }
        });
        topPanel = (ViewGroup) findViewById(R.id.jp);
        bottomPanel = (ViewGroup) findViewById(R.id.jo);
        compareView = (ImageView) findViewById(R.id.hy);
        compareView.setVisibility(View.INVISIBLE);
        // Consumes every touch, so the views beneath get none while the original picture is on
        // top.
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        compareButton = (ImageView) findViewById(R.id.h9);
        findViewById(R.id.bf).setOnClickListener(this);
        findViewById(R.id.bm).setOnClickListener(this);
        // Press and hold shows the original; lifting or cancelling hides it and re-enables saving.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showingOriginal = true;
                        compareView.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        showingOriginal = false;
                        compareView.setVisibility(View.INVISIBLE);
                        break;
                }
                return true;
            }
        });
        toolRecycler = (RecyclerView) findViewById(R.id.mr);
        backgroundView = (BackgroundView) findViewById(R.id.b0);
        backgroundMaskView = (BackgroundMaskView) findViewById(R.id.b1);
        findViewById(R.id.iz).setOnClickListener(this);
        findViewById(R.id.hv).setOnClickListener(this);
        // One listener instance serves both sticker views.
        StickerListener stickerTouchListener = new StickerListener(this);
        List<HandleSticker> stickers = new ArrayList<>();
        // Builds eight handle icons, each with a drawable, an integer argument and its touch
        // action; the two flip pairs reuse the same drawables and StickerFlipAction arguments.
        HandleSticker close = new HandleSticker(this, getResources().getDrawable(R.drawable.pb), 0);
        close.touchListener = new StickerAction();
        HandleSticker scale = new HandleSticker(this, getResources().getDrawable(R.drawable.lr), 2);
        scale.touchListener = new StickerScaleAction();

        HandleSticker rotate = new HandleSticker(this, getResources().getDrawable(R.drawable.pc), 1);
        rotate.touchListener = new StickerRotateAction();
        HandleSticker resize = new HandleSticker(this, getResources().getDrawable(R.drawable.pd), 3);
        resize.touchListener = new StickerScaleAction();
        HandleSticker hFlip = new HandleSticker(this, getResources().getDrawable(R.drawable.lp), 7);
        hFlip.touchListener = new StickerFlipAction(0);
        HandleSticker vFlip = new HandleSticker(this, getResources().getDrawable(R.drawable.lt), 4);
        vFlip.touchListener = new StickerFlipAction(1);
        HandleSticker hFlip2 = new HandleSticker(this, getResources().getDrawable(R.drawable.lp), 5);
        hFlip2.touchListener = new StickerFlipAction(0);
        HandleSticker vFlip2 = new HandleSticker(this, getResources().getDrawable(R.drawable.lt), 6);
        vFlip2.touchListener = new StickerFlipAction(1);
        stickers.add(close);
        stickers.add(scale);
        stickers.add(rotate);
        stickers.add(resize);
        stickers.add(hFlip);
        stickers.add(vFlip);
        stickers.add(hFlip2);
        stickers.add(vFlip2);

        stickerView = (StickerView) findViewById(R.id.of);
        stickerView.ʽ();
        // Only stickerView receives the handle icons; maskStickerView gets none.
        stickerView.setIcons(stickers);
        stickerView.setLocked(false);
        stickerView.operationListener = stickerTouchListener;
        stickerView.setEnableTwoFinger(true);

        maskStickerView = (StickerView) findViewById(R.id.og);
        maskStickerView.ʽ();
        maskStickerView.ʻ();
        maskStickerView.setLocked(false);
        maskStickerView.setEnableTwoFinger(true);
        maskStickerView.operationListener = stickerTouchListener;

        // Both views use the close icon's intrinsic width as their minimum padding.
        stickerView.setMinPadding(close.drawable.getIntrinsicWidth());
        maskStickerView.setMinPadding(close.drawable.getIntrinsicWidth());

        // Text stickers are attached to maskStickerView and image stickers go through
        // EffectRenderer on stickerView; onDestroy clears both singletons again.
        TextStickerHelper.getInstance().attach(maskStickerView, this);
        EffectRenderer effectRenderer = EffectRenderer.getInstance();
        effectRenderer.host = this;
        effectRenderer.stickerView = stickerView;

        // After recreation the existing preview fragment is reused by tag instead of a second one
        // being added.
        String previewTag = BitmapPreviewFragment.class.getSimpleName();
        previewFragment = (BitmapPreviewFragment) findFragment(previewTag);
        if (previewFragment == null) {
            previewFragment = BitmapPreviewFragment.newInstance();
            switchFragment(previewFragment, R.id.is, 0, 0, previewTag, true);
        }

        topAnimator = new SlideAnimator2(topPanel);
        bottomAnimator = new SlideAnimator2(bottomPanel);

        animator = new ValueAnimator();

        resizeListener = new AnimationMarkerListener(this);

        GLSurfaceView mainGLSurfaceView = (GLSurfaceView) findViewById(R.id.s7);
        renderer = new EditorRenderer(this, mainGLSurfaceView);
        renderer.debug = true;
        // Called on the GL thread. The image is shown only if decoding already finished; otherwise
        // the worker thread in initData shows it once renderReady is set.
        renderer.renderer.readyCallback = new EditorRenderer.ReadyCallback() {
            @Override
            public void onReady() {
                surfaceReady = true;
                if (renderReady) {
                    // onReady runs on the GL thread; the views are touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInitialImage();
                        }
                    });
                }
            }
        };
    }

    /**
     * Each tab fragment is first looked up by its simple class name and created only when missing.
     * The crop entry is built with type 1, which onItemSelected opens as a modal; the other
     * entries go through switchTab.
     */
    @Override
    public void initData() {
        toolItems = new ArrayList<>();
        String cropTag = CropFragment.class.getSimpleName();
        CropFragment cropFragment = (CropFragment) findFragment(cropTag);
        if (cropFragment == null) {
            cropFragment = CropFragment.newInstance();
            // Crop lives in its own container, while every other tab fragment shares the same one
            // and is switched by show and hide.
            switchFragment(cropFragment, R.id.ja, 0, 0, cropTag, false);
        }
        toolItems.add(new ItemAdapter.ItemEntry(cropFragment, R.drawable.m0, R.drawable.m1, 1));
        String filterTag = FilterEditFragment.class.getSimpleName();
        FilterEditFragment filterFragment = (FilterEditFragment) findFragment(filterTag);
        if (filterFragment == null) {
            filterFragment = FilterEditFragment.newInstance();
            switchFragment(filterFragment, R.id.iu, 0, 0, filterTag, false);
        }
        toolItems.add(new ItemAdapter.ItemEntry(filterFragment, R.drawable.m2, R.drawable.m3));
        String beautyTag = ToolFragment.class.getSimpleName();
        ToolFragment toolFragment = (ToolFragment) findFragment(beautyTag);
        if (toolFragment == null) {
            toolFragment = ToolFragment.newInstance();
            switchFragment(toolFragment, R.id.iu, 0, 0, beautyTag, false);
        }
        toolItems.add(new ItemAdapter.ItemEntry(toolFragment, R.drawable.lu, R.drawable.lv));
        String toolTag = ToolListFragment.class.getSimpleName();
        ToolListFragment toolListFragment = (ToolListFragment) findFragment(toolTag);
        if (toolListFragment == null) {
            toolListFragment = ToolListFragment.newInstance();
            switchFragment(toolListFragment, R.id.iu, 0, 0, toolTag, false);
        }
        toolItems.add(new ItemAdapter.ItemEntry(toolListFragment, R.drawable.ly, R.drawable.lz));
        String backgroundTag = BackgroundFragment.class.getSimpleName();
        BackgroundFragment backgroundFragment = (BackgroundFragment) findFragment(backgroundTag);
        if (backgroundFragment == null) {
            backgroundFragment = BackgroundFragment.newInstance();
            switchFragment(backgroundFragment, R.id.iu, 0, 0, backgroundTag, false);
        }
        toolItems.add(new ItemAdapter.ItemEntry(backgroundFragment, R.drawable.lw, R.drawable.lx));
        String textTag = TextEditFragment.class.getSimpleName();
        TextEditFragment textFragment = (TextEditFragment) findFragment(textTag);
        if (textFragment == null) {
            textFragment = TextEditFragment.newInstance();
            textEditFragment = textFragment;
            switchFragment(textFragment, R.id.iu, 0, 0, textTag, false);
        }
        toolItems.add(new ItemAdapter.ItemEntry(textFragment, R.drawable.m6, R.drawable.m7));
        String stickerTag = StickerEditFragment.class.getSimpleName();
        StickerEditFragment stickerFragment = (StickerEditFragment) findFragment(stickerTag);
        if (stickerFragment == null) {
            stickerFragment = StickerEditFragment.newInstance();
            stickerEditFragment = stickerFragment;
            switchFragment(stickerFragment, R.id.iu, 0, 0, stickerTag, false);
        }
        toolItems.add(new ItemAdapter.ItemEntry(stickerFragment, R.drawable.m4, R.drawable.m5));
        // The adapter is created once, but attachTo runs on every call.
        if (toolAdapter == null) {
            toolAdapter = new ItemAdapter(this);
            toolAdapter.selectListener = this;
            toolAdapter.setItems(toolItems);
        }
        toolAdapter.attachTo(toolRecycler, true);

        // The loading view stays until showInitialImage hides it.
        showLoading(false);

        // Off the UI thread: an unavailable filter is dropped first, so ImageProcessTask and the
        // later replay never see it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                removeUnavailableFilter(workSpace);
                // Copies the work files, decodes the picture and builds currentBitmap from it.
                new ImageProcessTask(ImageEditActivity.this).run();
                // Set only after currentBitmap exists; if the GL surface is already up this thread
                // schedules showInitialImage, otherwise the renderer callback does.
                renderReady = true;
                if (surfaceReady) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInitialImage();
                        }
                    });
                }
            }
        }).start();

        // A restored tab is reselected by matching its entry; otherwise the filter tab at index 1
        // opens.
        if (currentTabFragment != null) {
            selectFragment(currentTabFragment);
        } else {
            switchTab(toolItems.get(1));
        }
    }

    /**
     * 渲染准备完成后显示原图和编辑图
     */
    private void showInitialImage() {
        // The compare view shows the edit bitmap held by the crop data, while the renderer gets
        // the processed currentBitmap.
        compareView.setImageBitmap(workSpace.getEditCropBitmap().getBitmap());
        applyBitmap(currentBitmap);
        hideLoading();
    }

    /**
     * 当前滤镜文件不可用时移除滤镜
     */
    private static boolean removeUnavailableFilter(WorkSpace workSpace) {
        // A filter with a non-empty path whose file is unavailable is removed. Aberration and
        // vignette that the user did not set are zeroed, because applyFilter may have copied them
        // from that filter. Returns whether anything was removed.
        boolean removed = false;
        FilterBean filterBean = workSpace.getFilterBean();
        if (filterBean != null && !TextUtils.isEmpty(filterBean.getFilterPath())
                && !FilterCategoryLoader.isFilterAvailable(filterBean)) {
            workSpace.setFilterBean(null);
            if (!workSpace.isFromUserAdjustAberration()) {
                workSpace.getAdjustmentData().setAberrationIntensity(0.0f);
            }
            if (!workSpace.isFromUserAdjustVignette()) {
                workSpace.getAdjustmentData().setVignetteIntensity(0.0f);
            }
            removed = true;
        }
        return removed;
    }

    /**
     * 统计保存时使用的编辑功能
     */
    private void logSaveEvents() {
        // Logs one event per feature in use. The crop ratio is "Free" when the height scale is 0,
        // otherwise "W:H"; for example 4 and 3 give "4:3".
        EditCropBitmap editCropBitmap = workSpace.getEditCropBitmap();
        int cropScaleW = editCropBitmap.getCropScaleW();
        int cropScaleH = editCropBitmap.getCropScaleH();
        AnalyticsHelper.logEvent(this, "photo_editor_save_size_used",
                cropScaleH == 0 ? "Free"
                        : String.format(Locale.getDefault(), "%d:%d", cropScaleW, cropScaleH));
        FilterBean filterBean = workSpace.getFilterBean();
        if (filterBean != null) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_filter_used",
                    String.format(Locale.getDefault(), "%s/%s", filterBean.getName(), filterBean.getCategoryName()));
        }
        AdjustmentData adjustmentData = workSpace.getAdjustmentData();
        if (adjustmentData.getExposureIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Exposure");
        }
        if (adjustmentData.getStructureIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Structure");
        }
        if (adjustmentData.getContrastIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Contrast");
        }
        if (adjustmentData.getSaturationIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Saturation");
        }
        if (adjustmentData.getTemperatureIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Temperature");
        }
        if (adjustmentData.getGrainIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Grain");
        }
        if (adjustmentData.getFadeIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Fade");
        }
        if (adjustmentData.getVignetteIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Vignette");
        }
        if (adjustmentData.getSharpenIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Sharpen");
        }
        if (adjustmentData.getAberrationIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Flim");
        }
        // HSL counts as used when any entry has a non-zero hue, saturation or lightness; a null
        // array logs nothing.
        HSLAdjustmentData[] hslList = adjustmentData.getHslAdjustmentData();
        if (hslList != null) {
            boolean hslAdjusted = false;
            for (HSLAdjustmentData hsl : hslList) {
                if (hsl.getHue() != 0.f || hsl.getSaturation() != 0.f || hsl.getLightness() != 0.f) {
                    hslAdjusted = true;
                }
            }
            if (hslAdjusted) {
                AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "HSL");
            }
        }
        ToneAdjustmentData shadowTone = adjustmentData.getShadowTone();
        ToneAdjustmentData highlightTone = adjustmentData.getHighlightTone();
        boolean shadowToneUsed = shadowTone != null && shadowTone.getIntensity() != 0.f;
        // Split tone is logged when the highlight tone is non-zero, or else when the shadow tone
        // is non-zero; two null tones log nothing.
        if (highlightTone == null || highlightTone.getIntensity() == 0.f ? shadowToneUsed : true) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Split Tone");
        }
        if (adjustmentData.getHighlightIntensity() != 0.f || adjustmentData.getShadowIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_adjust_used", "Tone");
        }
        BeautyData beautyData = workSpace.getBeautyData();
        if (beautyData.getType() != 0) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_beauty_used", "Tilt Shift");
        }
        if (beautyData.getCleanserIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_beauty_used", "Smooth");
        }
        float skinColorWhiteIntensity = beautyData.getSkinColorWhiteIntensity();
        float skinColorYellowIntensity = beautyData.getSkinColorYellowIntensity();
        float skinColorBlackIntensity = beautyData.getSkinColorBlackIntensity();
        if (skinColorWhiteIntensity != 0.f || skinColorYellowIntensity != 0.f || skinColorBlackIntensity != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_beauty_used", "Skin Color");
        }
        if (beautyData.getSlimIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_beauty_used", "Slim");
        }
        if (beautyData.getTallIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_beauty_used", "Heighten");
        }
        // Only the first breast entry's intensity is checked.
        if (beautyData.getBreasts() != null && beautyData.getBreasts()[0].getIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_beauty_used", "Enlarge");
        }
        if (beautyData.getDispelBlackIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_beauty_used", "Dark Circle");
        }
        if (beautyData.getWhitenIntensity() != 0.f) {
            AnalyticsHelper.logEvent(this, "photo_editor_save_beauty_used", "Whiten");
        }
        // An exception from the count is caught and dropped, so the capture callback goes on to
        // save.
        try {
            AnalyticsHelper.logCount(this, "photo_editor_save_count");
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Back is ignored while the bottom panel is shown.
            case R.id.bf:
                if (!bottomShown) {
                    confirmExit();
                }
                break;
            case R.id.bm:
                // resetPanel first updates bottomShown, so the check below reflects current
                // purchase and effect state.
                resetPanel();
                if (bottomShown || showingOriginal) {
                    break;
                }
                String thumbPath = imagePath + "/thumbImg.png";
                // A fresh render is needed when there are edits, when this is not reopened work,
                // or when no thumbnail exists. Otherwise the app returns to MainActivity with a
                // cleared task and both flags set to "false".
                if (hasEdits || actionType != 1 || !new File(thumbPath).exists()) {
                    showLoading(false);
                    BackgroundEditor editor = BackgroundEditor.getInstance();
                    // The UV carries the background canvas size and the mask's image rectangle,
                    // and is built only once BackgroundEditor has both views from applyBitmap;
                    // otherwise null goes to capture.
                    UV uv = null;
                    if (editor.backgroundView != null && editor.maskView != null) {
                        uv = new UV();
                        uv.setCanvasWH(new float[]{editor.backgroundView.getWidth(), editor.backgroundView.getHeight()});
                        uv.setImgLTRB(new Rect(editor.maskView.getCanvasRect()));
                    }
                    renderer.capture(uv, new EditorRenderer.CaptureCallback() {
                        @Override
                        public void onCaptured(Bitmap bitmap) {
                            // A null capture ends loading with an error toast; a bitmap is logged
                            // and handed to ImageSaveCallback.
                            if (bitmap != null) {
                                logSaveEvents();
                                new ImageSaveCallback(ImageEditActivity.this).onCaptured(bitmap);
                            } else {
                                hideLoading();
                                showToastById(R.string.e8);
                            }
                        }
                    });
                } else {//无编辑操作，则直接取 缩略图
                    intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("actionBackAfterSave", "false");
                    intent.putExtra("actionBackAfterSaveChanged", "false");
                    startActivity(intent);
                    overridePendingTransition(R.anim.aa, R.anim.a3);
                }
                break;
            case R.id.hv:
                // Strips effects counted by hasAppliedEffects when the bottom panel is shown and
                // nothing is purchased, then applies the result. Afterwards resetPanel
                // re-evaluates whether the panel stays.
                if (bottomShown && !BillingManager.checkPurchased(this)) {
                    if (workSpace.getAdjustmentData() != null) {
                        workSpace.getAdjustmentData().setAberrationIntensity(0.f);
                        HSLAdjustmentData[] hslList = workSpace.getAdjustmentData().getHslAdjustmentData();
                        if (hslList != null) {
                            for (HSLAdjustmentData hslAdjustmentData : hslList) {
                                hslAdjustmentData.setHue(0.f);
                                hslAdjustmentData.setSaturation(0.f);
                                hslAdjustmentData.setLightness(0.f);
                            }
                        }
                        applyAdjustment(workSpace.getAdjustmentData());
                    }
                    // Only a filter with unlock type "3" is replaced, by pendingFilterBean, the
                    // last free filter applied; when that is null the filter is removed.
                    if (workSpace.getFilterBean() != null && "3".equals(workSpace.getFilterBean().getUnlockType())) {
                        applyFilter(pendingFilterBean);
                        FilterEditFragment filterFragment = (FilterEditFragment) findFragment(FilterEditFragment.class.getSimpleName());
                        if (filterFragment != null) {
                            filterFragment.applyCurrentFilter();
                        }
                    }
                    if (workSpace.getBeautyData() != null) {
                        // Read before the intensities are zeroed, since it decides whether the
                        // slim and tall handles need updating.
                        boolean hideCropPanel = workSpace.getBeautyData().getTallIntensity() != 0.f || workSpace.getBeautyData().getSlimIntensity() != 0.f;
                        workSpace.getBeautyData().setSlimIntensity(0.f);
                        workSpace.getBeautyData().setSlimWidth(0f);
                        workSpace.getBeautyData().setTallIntensity(0.f);
                        workSpace.getBeautyData().setTallHeight(0f);
                        Breast[] breastList = workSpace.getBeautyData().getBreasts();
                        if (breastList != null) {
                            // Both breast entries are zeroed and the fragment's own intensity is
                            // reset to match.
                            if (breastList[0] != null) {
                                breastList[0].setIntensity(0.f);
                            }
                            if (breastList[1] != null) {
                                breastList[1].setIntensity(0.f);
                            }
                            workSpace.getBeautyData().setBreasts(breastList);
                            BreastEnlargeFragment breastEnlargeFragment = (BreastEnlargeFragment)
                                    findFragment(BreastEnlargeFragment.class.getSimpleName());
                            if (breastEnlargeFragment != null) {
                                breastEnlargeFragment.intensity = 0.f;
                            }
                        }
                        // The whiten mask and its undo and redo icons are reset along with the
                        // whiten intensity.
                        MaskEditFragment whitenFragment = (WhitenFragment) findFragment(WhitenFragment.class.getSimpleName());
                        if (whitenFragment != null) {
                            whitenFragment.resetMask();
                            whitenFragment.undoButton.setImageResource(R.drawable.mz);
                            whitenFragment.redoButton.setImageResource(R.drawable.l9);
                        }
                        workSpace.getBeautyData().setWhitenIntensity(0.f);
                        applyBeauty(workSpace.getBeautyData());
                        if (hideCropPanel) {
                            AdjustHandleFragment fragment = (SlimFragment) findFragment(SlimFragment.class.getSimpleName());
                            if (fragment != null) {
                                fragment.updateHandle(false);
                            }
                            fragment = (TallFragment) findFragment(TallFragment.class.getSimpleName());
                            if (fragment != null) {
                                fragment.updateHandle(true);
                            } else {
                                // When TallFragment is not present, the cropped bitmap is
                                // reapplied directly through applyBitmap.
                                applyBitmap(workSpace.getEditCropBitmap().getCroppedBitmap());
                            }
                        }
                    }
                    TextStickerHelper.getInstance().removeLockedStickers();

                    EffectRenderer effectRenderer = EffectRenderer.getInstance();
                    //移除不可用的贴纸
                    if (effectRenderer.stickerView != null) {
                        List<Sticker> stickers = effectRenderer.stickerView.getStickers();
                        // Walks backwards so removing a sticker does not shift the entries not yet
                        // visited.
                        for (int i = stickers.size() - 1; i >= 0; i--) {
                            Sticker sticker = stickers.get(i);
                            Object o = sticker.tag;
                            if (o != null && o instanceof StickerCateBean.StickersBean
                                    && "3".equals(((StickerCateBean.StickersBean) o).getUnlockType())) {
                                effectRenderer.stickerView.removeSticker(sticker, false, false);
                                effectRenderer.removeSticker(sticker, false);
                            }
                        }
                    }

                    // 移除不可用的背景
                    BackgroundEditor bgEditor = BackgroundEditor.getInstance();
                    // A background with unlock type "3" resets the whole background editor, and
                    // the background fragment's seek bar is resynced to it.
                    if (bgEditor.pendingBean != null &&
                            "3".equals(bgEditor.pendingBean.getUnlockType())) {
                        bgEditor.reset();
                    }
                    BackgroundFragment backgroundFragment = (BackgroundFragment) findFragment(BackgroundFragment.class.getSimpleName());
                    if (backgroundFragment != null) {
                        backgroundFragment.syncSeekBarProgress();
                    }

                    refreshRenderer();
                    hasEdits = true;
                    resetPanel();
                }
                break;
            case R.id.iz:
                // The pro screen opens only in the same state as the strip button: panel shown and
                // no purchase.
                if (bottomShown && !BillingManager.checkPurchased(this)) {
                    ProVideoActivity.start(this, "Photo_Edit_Pro_Banner");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Temp files are deleted off the UI thread. Types 2 and 3 also remove the work directory,
     * while a reopened workspace (type 1) keeps its files.
     */
    private void exitEditor() {
        showLoading(true);
        new Thread(new Runnable() {
            public void run() {
                FileUtils2.deleteDirectory(StorageDirs.getWorkspaceTempDir(ImageEditActivity.this));
                if ((actionType == 2 || actionType == 3) && !TextUtils.isEmpty(imagePath)) {
                    FileUtils2.deleteDirectory(imagePath);
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoading();
                        // Calls the superclass so the activity actually leaves instead of running
                        // this class's back handling again.
                        ImageEditActivity.super.onBackPressed();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCropConfirm(final CropFragment fragment, final EditCropBitmap bean) {
        hasEdits = true;
        if (bean.equals(workSpace.getEditCropBitmap())) {
            //用户取消裁切
            removeOtherFragment(fragment);
            return;
        } else {
            showLoading(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyCrop(ImageEditActivity.this, bean);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyBitmap(currentBitmap);
                            hideLoading();
                            removeOtherFragment(fragment);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Delivers currentBitmap at once, which is null if decoding has not finished yet.
     */
    public void addObserver(Observer o) {
        bitmapObservable.addObserver(o);
        o.update(bitmapObservable, currentBitmap);
    }

    public void removeObserver(Observer o) {
        bitmapObservable.deleteObserver(o);
    }

    /**
     * Stores the bitmap and posts the rest to the background view, so the work runs on the UI
     * thread after layout. The posted code reads the field, so the latest bitmap set before it
     * runs is the one used.
     */
    public void applyBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        backgroundView.post(new Runnable() {
            @Override
            public void run() {
                int width = currentBitmap.getWidth();
                int height = currentBitmap.getHeight();

                backgroundMaskView.fixedCrop = true;
                // Fits inside the mask view with the smaller scale; for example view 1080x1500 and
                // bitmap 2000x1000 give widthScale 0.54 and heightScale 1.5, so the image is
                // 1080x540.
                float widthScale = backgroundMaskView.viewWidth * 1.0f / width;
                float heightScale = backgroundMaskView.viewHeight * 1.0f / height;
                if (widthScale > heightScale) {
                    backgroundMaskView.imageHeight = (int) (height * heightScale);
                    backgroundMaskView.imageWidth = (int) (width * heightScale);
                } else {
                    backgroundMaskView.imageHeight = (int) (height * widthScale);
                    backgroundMaskView.imageWidth = (int) (widthScale * width);
                }
                backgroundMaskView.invalidate();

                backgroundView.drawEnabled = true;
                backgroundView.alreadyDealImg = false;
                // Fits against the existing content size once an image is present, otherwise
                // against the view size.
                backgroundView.fitImageToView(backgroundView.hasImage ? backgroundView.contentWidth : backgroundView.getWidth(),
                        backgroundView.hasImage ? backgroundView.contentHeight : backgroundView.getHeight(),
                        width, height, backgroundView.hasImage);
                // Debug markers hold x,y pairs for the four corners and the centre; a 400x300
                // bitmap gives (0,0), (400,0), (0,300), (400,300) and (200,150), with integer
                // division for the centre.
                if (backgroundView.debugMode) {
                    backgroundView.cornerPoints = new float[10];
                    backgroundView.cornerPoints[0] = 0;
                    backgroundView.cornerPoints[1] = 0;
                    backgroundView.cornerPoints[2] = width;
                    backgroundView.cornerPoints[3] = 0;
                    backgroundView.cornerPoints[4] = 0;
                    backgroundView.cornerPoints[5] = height;
                    backgroundView.cornerPoints[6] = width;
                    backgroundView.cornerPoints[7] = height;
                    backgroundView.cornerPoints[8] = width / 2;
                    backgroundView.cornerPoints[9] = height / 2;
                    backgroundView.invalidate();
                }
                renderer.setImgBitmap(currentBitmap);
                workSpace.getImgLayer().setImageWidth(width);
                workSpace.getImgLayer().setImageHeight(height);

                BackgroundEditor editor = BackgroundEditor.getInstance();
                WorkSpace workSpace = ImageEditActivity.this.workSpace;
                boolean isReuse = ImageEditActivity.this.isRestored;
                // Background editor state is initialised only on the first pass per
                // BackgroundEditor instance; dirty is set below, so later passes such as re-crops
                // skip this block.
                if (!editor.dirty) {
                    // Reopened work with a background takes the bitmap held in testBitmap as both
                    // pending and committed, takes type from the saved colour (a non-zero lastType
                    // wins), and restores padding, matrix and beans from the saved object.
                    if (workSpace != null && isReuse
                            && workSpace.getBgLayer() != null) {
                        editor.pendingBitmap = editor.committedBitmap = editor.testBitmap;
                        BgLayer frame = workSpace.getBgLayer();
                        if (frame != null) {
                            editor.pendingType = editor.currentType = frame.getColor();
                            frame.setImg(editor.pendingBitmap);
                        } else {
                            editor.currentType = 0;
                            editor.pendingType = 0;
                        }
                        if (editor.lastType != 0) {
                            editor.pendingType = editor.currentType = editor.lastType;
                        }
                        UnfinishedBg drop = workSpace.getBgObject();
                        if (drop != null) {
                            editor.pendingPadding = editor.currentPadding
                                    = (int) drop.getPadding();
                            if (drop.getMatrix() != null) {
                                editor.savedMatrix = new Matrix();
                                editor.savedMatrix.setValues(drop.getMatrix());
                            }
                            editor.pendingBean =
                                    editor.committedBean = drop.getBackgroundBean();
                            editor.pendingItem =
                                    editor.committedItem = drop.getBgListBean();
                        } else {
                            editor.currentPadding = 0;
                            editor.pendingPadding = 0;
                        }
                        // The tab is 4 when there is a background bitmap, 3 when there is only a
                        // type, and 0 otherwise.
                        int tab;
                        if (editor.pendingBitmap != null) {
                            tab = 4;
                        } else if (editor.pendingType != 0) {
                            tab = 3;
                        } else {
                            tab = 0;
                        }
                        editor.pendingTab = tab;
                        editor.currentTab = tab;
                        editor.flagged = true;
                    } else {
                        editor.committedBitmap = null;
                        editor.pendingBitmap = null;
                        editor.pendingTab = 0;
                        editor.currentTab = 0;
                        editor.currentType = 0;
                        editor.pendingType = 0;
                        editor.currentPadding = 0;
                        editor.pendingPadding = 0;
                    }
                }

                BackgroundView backgroundView = ImageEditActivity.this.backgroundView;
                BackgroundMaskView maskView = ImageEditActivity.this.backgroundMaskView;
                ImageEditActivity activity = ImageEditActivity.this;
                editor.dirty = true;
                editor.layerProvider = activity;
                editor.maskView = maskView;
                editor.backgroundView = backgroundView;
                editor.backgroundView.setBackgroundDealCallback(new BackgroundEditorCallback(editor));
                // On the restored first pass the saved padding and matrix are applied, and the
                // mask is fitted to the background bitmap's ratio or to 1:1 for a colour; other
                // passes resync and flush the layers instead.
                if (editor.flagged) {
                    editor.backgroundView.setRestorePadding(editor.pendingPadding);
                    editor.maskView.setRestorePadding(editor.pendingPadding);
                    if (editor.savedMatrix != null) {
                        editor.backgroundView.setContentMatrix(editor.savedMatrix);
                    }
                    if (editor.testBitmap != null) {
                        editor.maskView.fitToRatio(
                                editor.testBitmap.getWidth(),
                                editor.testBitmap.getHeight());
                        editor.backgroundView.setAlreadyDealImg(true);
                        editor.backgroundView.fitBackground(
                                editor.testBitmap.getWidth(),
                                editor.testBitmap.getHeight());
                    } else if (editor.pendingType != 0) {
                        editor.maskView.fitToRatio(1, 1);
                        editor.backgroundView.setAlreadyDealImg(true);
                        editor.backgroundView.fitBackground(1, 1);
                    }
                    editor.updateLock();
                    editor.flagged = false;
                } else {
                    editor.syncImgLayer();
                    editor.syncPaddingLayer();
                    editor.syncCanvasLayer();
                    editor.flushLayer();
                }
                editor.contentMatrix = editor.backgroundView.getContentMatrix();


                // Saved layers are replayed while isRestored is still true, so applyFilter keeps
                // the saved aberration and vignette. Clearing the flag afterwards stops later
                // passes from replaying again.
                if (isRestored) {
                    if (workSpace.getTextStickerLayers() != null) {
                        applyTextLayers(workSpace.getTextStickerLayers());
                    }

                    if (workSpace.getImgStickerLayers() != null) {
                        applyImgStickerLayers(workSpace.getImgStickerLayers());
                    }
                    applyAdjustment(workSpace.getAdjustmentData());
                    applyFilter(workSpace.getFilterBean());
                    applyBgLayer(workSpace.getBgLayer());
                    applyCanvasLayer(workSpace.getCanvasLayer());
                    applyContainLayer(workSpace.getContainLayer());
                    applyImgLayer(workSpace.getImgLayer());
                }
                isRestored = false;

                stickerView.setUserImgSize(width, height);
                maskStickerView.setUserImgSize(width, height);
                int backgroundWidth = width;
                int backgroundHeight = height;
                // 有背景图或背景色时画布按1:1处理
                if (workSpace.getBgLayer() != null && (workSpace.getBgLayer().getImg() != null
                        || workSpace.getBgLayer().getColor() != 0)) {
                    workSpace.getBgLayer();
                    backgroundHeight = 1;
                    backgroundWidth = 1;
                }
                stickerView.setCanvasRatio(backgroundWidth, backgroundHeight);
                maskStickerView.setCanvasRatio(backgroundWidth, backgroundHeight);
                // Beauty data is reapplied on every pass, observers get the bitmap, and one render
                // is requested.
                applyBeauty(workSpace.getBeautyData());
                bitmapObservable.notifyBitmapChanged(currentBitmap);
                refreshRenderer();
                // Only the first pass clears hasEdits, undoing any flag set while the image was
                // set up.
                if (!renderInitialized) {
                    hasEdits = false;
                    renderInitialized = true;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles both bitmaps, then clears the host links and static instances of the three
        // singletons so that later access does not reach this activity.
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }

        if (workSpace != null && workSpace.getEditCropBitmap().getBitmap() != null) {
            workSpace.getEditCropBitmap().getBitmap().recycle();
        }
        bitmapObservable.deleteObservers();

        EffectRenderer.getInstance().host = null;
        EffectRenderer.instance = null;
        TextStickerHelper.getInstance().host = null;
        TextStickerHelper.instance = null;
        BackgroundEditor.getInstance().layerProvider = null;
        BackgroundEditor.instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the bottom panel on each resume, but not before the first applyBitmap pass
        // of reopened work, which clears isRestored.
        if (!isRestored) {
            resetPanel();
        }
    }

    /**
     * 底部工具栏分页的点击事件
     *
     * @see com.belribex.magical.ItemAdapter.ItemEntry
     */
    @Override
    public void onItemSelected(ItemAdapter.ItemEntry item) {
        // 第一行工具栏的点击事件
        switch (item.type) {
            // Type 0 switches tabs; type 1 opens the entry's fragment as a modal.
            case 0:
                switchTab(item);
                break;
            case 1:
                if (item.fragment != null) {
                    addOtherFragment(item.fragment);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Matches by instance, so a fragment not in the tab list changes nothing.
     */
    private void selectFragment(BaseFragment fragment) {
        for (int i = 0; i < toolItems.size(); i++) {
            if (toolItems.get(i).fragment == fragment) {
                switchTab(toolItems.get(i));
                break;
            }
        }
    }

    private void switchTab(ItemAdapter.ItemEntry item) {
        // 判断fragment状态
        BaseFragment fragment = item.fragment;
        // Selecting the current tab again only refreshes the highlight.
        if (fragment == currentTabFragment) {
            toolAdapter.setSelectedIndex(toolItems.indexOf(item));
            return;
        }
        // The sticker tab never becomes the current tab: showAdjustPanel(false) is called and both
        // the selection and currentTabFragment stay as they were.
        if (fragment instanceof StickerEditFragment) {
            ((StickerEditFragment) fragment).showAdjustPanel(false);
            return;
        }
        if (currentTabFragment != null) {
            showOrHideFragment(currentTabFragment, R.anim.x, R.anim.y, false);
        }
        if (fragment != null) {
            showOrHideFragment(fragment, R.anim.x, R.anim.y, true);
        }
        currentTabFragment = fragment;
        toolAdapter.setSelectedIndex(toolItems.indexOf(item));
    }

    @Override
    public void onBackPressed() {

        // Back handling order: the top modal, then the top adjust panel, then the current tab. At
        // each level a BackInterceptor may consume the key; otherwise that fragment is closed.
        // Exit is offered only when no modal or panel is visible and the tab does not intercept.
        if (isFragmentVisible(lastOf(otherFragments))) { // 如果pop Fragment（modal）打开，则关闭该Fragment
            BaseFragment currentFragment = lastOf(otherFragments);
            if (currentFragment instanceof BaseActivity.BackInterceptor) {
                if (((BaseActivity.BackInterceptor) currentFragment).interceptBack()) {
                    return;
                }
            }
            removeOtherFragment(currentFragment);
        } else if (isFragmentVisible(lastOf(paramsFragments))) {// 如果Adjust Fragment打开，则调用Adjust Fragment类的关闭动画，并关闭该Fragment
            BaseFragment currentFragment = lastOf(paramsFragments);
            if (currentFragment instanceof BaseActivity.BackInterceptor) {
                if (((BaseActivity.BackInterceptor) currentFragment).interceptBack()) {
                    return;
                }
            }
            closeFragment(currentFragment);
        } else if (currentTabFragment == null || !(currentTabFragment instanceof BaseActivity.BackInterceptor)
                || !((BaseActivity.BackInterceptor) currentTabFragment).interceptBack()) {
            // 所有打开的Modal/Adjust Fragment关闭后，
            confirmExit();        // 按返回键后提示是否退出ImageEditActivity
        }
    }

    private void confirmExit() {
        // Without edits the editor is left at once; otherwise one dialog instance is built on
        // first use and shown again each time.
        if (!hasEdits) {
            exitEditor();
            return;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog2(this)
                    .setTitleText(R.string.cb)
                    .setMessage(R.string.ca)
                    .setPositiveButton(R.string.c_, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            exitEditor();
                        }
                    })
                    .setNegativeButton(R.string.c9, null);
        }
        exitDialog.show();
    }

    /**
     * Moves the fragment to the top of the modal stack, removing any earlier copy. The previous
     * top and the current tab are hidden before it is shown.
     */
    public void addOtherFragment(BaseFragment fragment) {
        if (!otherFragments.isEmpty()) {
            showOrHideFragment(lastOf(otherFragments), R.anim.x, R.anim.y, false);
        }

        if (otherFragments.contains(fragment)) {
            otherFragments.remove(fragment);
        }

        otherFragments.add(fragment);
        if (currentTabFragment != null) {
            showOrHideFragment(currentTabFragment, R.anim.x, R.anim.y, false);
        }

        showOrHideFragment(fragment, R.anim.x, R.anim.y, true);
    }

    /**
     * After the fragment is hidden and removed, the new top modal is shown, or the tab when the
     * stack is empty.
     */
    public void removeOtherFragment(BaseFragment fragment) {
        showOrHideFragment(fragment, R.anim.x, R.anim.y, false);

        if (otherFragments.contains(fragment)) {
            otherFragments.remove(fragment);
        }

        if (!otherFragments.isEmpty()) {
            showOrHideFragment(lastOf(otherFragments), R.anim.x, R.anim.y, true);
        } else if (currentTabFragment != null) {
            showOrHideFragment(currentTabFragment, R.anim.x, R.anim.y, true);
        }
    }

    @Override
    public void showFragment(BaseFragment fragment) {
        openFragment(fragment);
    }

    @Override
    public void hideFragment(BaseFragment fragment) {
        closeFragment(fragment);
    }

    /**
     * (从右往左)打开不同的fragment
     */
    @Override
    public void openFragment(BaseFragment fragment) {
        // Null is ignored. Sticker and text panels turn off touch on the mask view; background and
        // colour picker panels hide both sticker views.
        if (fragment == null) return;
        if (fragment instanceof StickerAdjustFragment
                || fragment instanceof TextStyleFragment
                || fragment instanceof StickerEditFragment2) {
            stickerPanelVisible = true;
            if (backgroundMaskView != null) {
                backgroundMaskView.setEnableEvent(false);
            }
        }
        if (fragment instanceof BackgroundFragment2 || fragment instanceof ColorPickerFragment) {
            maskStickerView.setVisibility(View.INVISIBLE);
            stickerView.setVisibility(View.INVISIBLE);
        }
        if (!paramsFragments.isEmpty()) {
            showOrHideFragment(lastOf(paramsFragments), R.anim.x, R.anim.y, false);
        }

        if (currentTabFragment != null) {
            showOrHideFragment(currentTabFragment, R.anim.x, R.anim.y, false);
        }
        showOrHideFragment(fragment, R.anim.x, R.anim.y, true);
        // Only the first panel hides the top bar, compare button and bottom panel. hideBottomPanel
        // runs before bottomAllowed is cleared, because it does nothing once that flag is false.
        if (paramsFragments.isEmpty()) {
            if (topAnimator != null) {
                topAnimator.hide();
            }
            compareButton.setVisibility(View.GONE);
            hideBottomPanel();
            bottomAllowed = false;
        }

        // Moves the fragment to the top of the stack, so the back key closes the panel opened
        // last.
        if (paramsFragments.contains(fragment)) {
            paramsFragments.remove(fragment);
        }

        paramsFragments.add(fragment);

        // Edit panels other than mask editors show only the image, fitted inside the canvas
        // through fitLayers(false).
        if (fragment instanceof BaseEditFragment
                && !(fragment instanceof MaskEditFragment)) {
            fitLayers(false);
        }
        // HSL uses a shorter container, reduced by the difference of two dimensions. Example:
        // canvas 1080x1600 with a 400 px difference gives 1080x1200; a 2000x1000 image then scales
        // by min(0.54, 1.2) = 0.54 to 1080x540, with transX 0 and transY (1200-540)/2 = 330.
        if (fragment instanceof HslAdjustFragment && renderer != null) {
            try {
                clonedImgLayer = workSpace.getImgLayer().clone();
            } catch (CloneNotSupportedException e) {
            }

            if (clonedImgLayer != null) {
                clonedImgLayer.setAngle(0);
                float containerWidth = clonedImgLayer.getCanvasWidth();
                float containerHeight = clonedImgLayer.getCanvasHeight() -
                        ((float) getResources().getDimensionPixelSize(R.dimen.d5) - getResources().getDimensionPixelSize(R.dimen.df));
                float bitmapWidth = clonedImgLayer.getImageWidth();
                float bitmapHeight = clonedImgLayer.getImageHeight();

                float scale = Math.min(containerWidth / bitmapWidth, containerHeight / bitmapHeight);
                clonedImgLayer.setScaleX(scale);
                clonedImgLayer.setScaleY(scale);

                float transX = (containerWidth - scale * bitmapWidth) / 2;
                clonedImgLayer.setTransX(transX);

                float transY = (containerHeight - scale * bitmapHeight) / 2;
                clonedImgLayer.setTransY(transY);

                renderer.setImgLayer(clonedImgLayer);
                renderer.setContentLayer(clonedImgLayer);
                // Background and stickers are removed from the renderer, so the panel shows the
                // image layer alone.
                renderer.setBgLayer((BgLayer) null);
                renderer.setImgStickers(null);
                renderer.setTextStickers(null);

                refreshRenderer();
            }
        }
    }

    /**
     * (从右往左)关闭不同fragment
     */
    @Override
    public void closeFragment(BaseFragment fragment) {
        // Undoes what openFragment did for the same fragment types, including letting the
        // background view intercept touches again.
        if (fragment == null) return;
        if (fragment instanceof StickerAdjustFragment || fragment instanceof TextStyleFragment || fragment instanceof StickerEditFragment2) {
            stickerPanelVisible = false;
            if (backgroundMaskView != null) {
                backgroundMaskView.setEnableEvent(true);
                backgroundView.setEnableInterceptTouchEvent(true);
            }
        }
        if (fragment instanceof BackgroundFragment2 || fragment instanceof ColorPickerFragment) {
            maskStickerView.setVisibility(View.VISIBLE);
            stickerView.setVisibility(View.VISIBLE);
        }
        // fragment打开后(从右往左)关闭不同fragment
        showOrHideFragment(fragment, R.anim.x, R.anim.y, false);

        if (paramsFragments.contains(fragment)) {
            paramsFragments.remove(fragment);
        }

        // The next panel below is shown; when none is left, the bars come back. bottomAllowed is
        // set before showBottomPanel, which checks it.
        if (!paramsFragments.isEmpty()) {
            showOrHideFragment(lastOf(paramsFragments), R.anim.x, R.anim.y, true);
        } else {
            if (topAnimator != null) {
                topAnimator.show();
            }
            compareButton.setVisibility(View.VISIBLE);
            bottomAllowed = true;
            if (hasAppliedEffects()) {
                showBottomPanel();
            }
            if (currentTabFragment != null) {
                showOrHideFragment(currentTabFragment, R.anim.x, R.anim.y, true);
            }
        }
        // Closing an edit or HSL panel gives the renderer the full workspace layers again, but
        // only once both the surface and the image are ready.
        if (fragment instanceof BaseEditFragment
                || fragment instanceof HslAdjustFragment) {
            workSpace.getImgLayer();
            if (renderer != null && surfaceReady && renderReady) {
                renderer.setImgLayer(workSpace.getImgLayer());
                renderer.setContentLayer(workSpace.getContainLayer());
                renderer.setBgLayer(workSpace.getBgLayer());
                renderer.setImgStickers(workSpace.getImgStickerLayers());
                renderer.setTextStickers(workSpace.getTextStickerLayers());
                refreshRenderer();
            }
        }
    }

    @Override
    public void onEditChanged() {
        hasEdits = true;
    }

    private static <T> T lastOf(List<T> list) {
        // Returns null for a null or empty list, which isFragmentVisible receives when a stack is
        // empty.
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Override
    public void onStoreClosed(BaseFragment fragment) {
        // After the store closes, a filter tab that is current reloads its list.
        removeOtherFragment(fragment);
        // 更新滤镜信息
        if (currentTabFragment != null && currentTabFragment instanceof BaseFilterFragment) {
            ((BaseFilterFragment) currentTabFragment).reloadFilters();
        }
    }

    @Override
    public StickerView getStickerView() {
        // Returns the mask view, not stickerView.
        return maskStickerView;
    }

    /**
     * Renderer-only setters; like the workspace setters below, they request no render, so callers
     * follow with refreshRenderer.
     */
    private void applyFilterData(FilterData filterData) {
        renderer.setFilter(filterData);
    }

    private void applyAdjustment(AdjustmentData adjustmentData) {
        renderer.setAdjustment(adjustmentData);
    }

    /**
     * Workspace setters write the value to workSpace and then to the renderer, keeping the two in
     * step.
     */
    private void applyImgLayer(ImgLayer imgLayer) {
        workSpace.setImgLayer(imgLayer);
        renderer.setImgLayer(imgLayer);
    }

    private void applyBeauty(BeautyData beautyData) {
        workSpace.setBeautyData(beautyData);
        renderer.setBeauty(beautyData);
    }

    /**
     * A mask editor starts: the next getClonedImgLayer() clones the current image layer afresh.
     */
    public void setEditing(boolean editing) {
        if (editing) {
            clonedImgLayer = null;
        }
    }

    /**
     * Refits a fresh clone of the image layer, with rotation cleared and centred. fitWidth true
     * takes the larger scale and fills the canvas; false takes the smaller and fits inside. For
     * example canvas 1000x1000 and image 2000x1000: false gives scale 0.5 and transY 250, true
     * gives scale 1.0 and transX -500.
     */
    public void fitLayers(boolean fitWidth) {
        if (renderer != null) {
            try {
                clonedImgLayer = workSpace.getImgLayer().clone();
            } catch (CloneNotSupportedException e) {
            }

            if (clonedImgLayer != null) {
                clonedImgLayer.setAngle(0);
                float containerWidth = clonedImgLayer.getCanvasWidth();
                float containerHeight = clonedImgLayer.getCanvasHeight();
                float bitmapWidth = clonedImgLayer.getImageWidth();
                float bitmapHeight = clonedImgLayer.getImageHeight();

                float scale;
                float widthScale = containerWidth / bitmapWidth;
                float heightScale = containerHeight / bitmapHeight;
                if (fitWidth) {
                    scale = Math.max(widthScale, heightScale);
                } else {
                    scale = Math.min(widthScale, heightScale);
                }
                clonedImgLayer.setScaleX(scale);
                clonedImgLayer.setScaleY(scale);

                float transX = (containerWidth - scale * bitmapWidth) / 2;
                clonedImgLayer.setTransX(transX);

                float transY = (containerHeight - scale * bitmapHeight) / 2;
                clonedImgLayer.setTransY(transY);

                renderer.setImgLayer(clonedImgLayer);
                renderer.setContentLayer(clonedImgLayer);
                renderer.setBgLayer((BgLayer) null);
                renderer.setImgStickers(null);
                renderer.setTextStickers(null);

                refreshRenderer();
            }
        }
    }

    private void applyTextLayers(List<TextStickerLayer> textLayers) {
        workSpace.setTextStickerLayers(textLayers);
        renderer.setTextStickers(textLayers);
    }

    private void applyImgStickerLayers(List<ImgStickerLayer> imgLayers) {
        workSpace.setImgStickerLayers(imgLayers);
        renderer.setImgStickers(imgLayers);
    }

    private void applyBgLayer(BgLayer bgLayer) {
        workSpace.setBgLayer(bgLayer);
        renderer.setBgLayer(bgLayer);
    }

    public void applyCanvasLayer(LayerData canvasLayer) {
        workSpace.setCanvasLayer(canvasLayer);
        renderer.setCanvasLayer(canvasLayer);
    }

    public void applyContainLayer(LayerData containLayer) {
        workSpace.setContainLayer(containLayer);
        renderer.setContentLayer(containLayer);
    }

    public void refreshRenderer() {
        if (renderer != null) {
            renderer.requestRender();
        }
    }

    @Override
    public AdjustmentData getAdjustmentData() {
        return workSpace.getAdjustmentData();
    }

    @Override
    public void setAdjustment(AdjustmentData adjustmentData) {
        applyAdjustment(adjustmentData);
        workSpace.setAdjustmentData(adjustmentData);
        refreshRenderer();
        resetPanel();
    }

    @Override
    public void getPreviewRect(Rect out) {
        // Computes the picture's on-screen rectangle: the drawable scaled by the image matrix,
        // centred in the view and offset by the view's position. For example view 1080x1500,
        // drawable 2000x1000 and scale 0.54 give left 0, top 480, right 1080, bottom 1020.
        if (previewFragment == null) {
            out.setEmpty();
        } else {
            BitmapPreviewFragment fragment = previewFragment;
            int drawableWidth = fragment.imageView.getDrawable().getBounds().width();
            int drawableHeight = fragment.imageView.getDrawable().getBounds().height();
            int viewWidth = fragment.imageView.getWidth();
            int viewHeight = fragment.imageView.getHeight();
            Matrix imageMatrix = fragment.imageView.getImageMatrix();
            float[] values = new float[9];
            imageMatrix.getValues(values);
            float scaleX = values[0];
            float scaleY = values[4];
            int scaledWidth = (int) (drawableWidth * scaleX);
            int scaledHeight = (int) (drawableHeight * scaleY);
            out.left = (viewWidth - scaledWidth) / 2;
            out.top = (viewHeight - scaledHeight) / 2;
            out.right = scaledWidth + out.left;
            out.bottom = out.top + scaledHeight;
            out.offset((int) fragment.imageView.getX(), (int) fragment.imageView.getY());
        }
    }

    @Override
    public BeautyData getBeautyData() {
        return workSpace.getBeautyData();
    }

    @Override
    public void setBeautyData(BeautyData beautyData) {
        // Stores the beauty data in workSpace and the renderer, then renders.
        applyBeauty(beautyData);
        refreshRenderer();
    }

    @Override
    public BgLayer getBgLayer() {
        return workSpace.getBgLayer();
    }

    @Override
    public void setBgLayer(BgLayer bgLayer) {
        applyBgLayer(bgLayer);
    }

    @Override
    public ImgLayer getImgLayer() {
        return workSpace.getImgLayer();
    }

    /**
     * Lazily clones the current image layer; stays null if cloning fails.
     */
    public ImgLayer getClonedImgLayer() {
        if (clonedImgLayer == null) {
            try {
                clonedImgLayer = workSpace.getImgLayer().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return clonedImgLayer;
    }

    @Override
    public void setImgLayer(ImgLayer imgLayer) {
        applyImgLayer(imgLayer);
    }

    @Override
    public LayerData getCanvasLayer() {
        return workSpace.getCanvasLayer();
    }

    @Override
    public void addLayer(LayerData canvasLayer) {
        // Stores the given layer as the canvas layer and sends it to the renderer.
        applyCanvasLayer(canvasLayer);
    }

    @Override
    public LayerData getTopLayer() {
        return workSpace.getContainLayer();
    }

    @Override
    public void removeLayer(LayerData topLayer) {
        // Stores the given layer as the contain layer and sends it to the renderer.
        applyContainLayer(topLayer);
    }

    @Override
    public void setSize(int width, int height) {
        // Sets the same canvas ratio on both sticker views.
        maskStickerView.setCanvasRatio(width, height);
        stickerView.setCanvasRatio(width, height);
    }

    @Override
    public void onLayerChanged() {
        refreshRenderer();
    }

    @Override
    public List<TextStickerLayer> getTextStickerLayers() {
        return workSpace.getTextStickerLayers();
    }

    @Override
    public List<ImgStickerLayer> getImgStickerLayers() {
        return workSpace.getImgStickerLayers();
    }

    @Override
    public void setImgStickerLayers(List<ImgStickerLayer> imgLayers) {
        applyImgStickerLayers(imgLayers);
    }

    @Override
    public void setTextStickerLayers(List<TextStickerLayer> textLayers) {
        applyTextLayers(textLayers);
    }

    @Override
    public FilterBean getFilterBean() {
        return workSpace.getFilterBean();
    }

    @Override
    public void setFilterBean(FilterBean filterBean, boolean fromUser) {
        // Renders only when the filter data object changed or its LUT intensity changed; for
        // example reapplying the same filter at 0.8 when it was already 0.8 requests nothing.
        FilterData prevFilterData = currentFilterData;
        float prevIntensity = prevFilterData == null ? 0.f : prevFilterData.getLutIntensity();
        applyFilter(filterBean);

        // 参数未变时不重新渲染
        if (prevFilterData != currentFilterData || currentFilterData != null && currentFilterData.getLutIntensity() != prevIntensity) {
            refreshRenderer();
        }
    }

    @Override
    public void markAberrationAdjusted() {
        workSpace.setFromUserAdjustAberration(true);
    }

    @Override
    public void markVignetteAdjusted() {
        workSpace.setFromUserAdjustVignette(true);
    }

    private void applyFilter(FilterBean filterBean) {
        if (filterBean != null) {
            // Filter data is reloaded when there is no stored filter, the path differs, or no data
            // is loaded. tempBean receives the file's aberration and vignette values.
            if (workSpace.getFilterBean() == null
                    || !workSpace.getFilterBean().getFilterPath().equals(filterBean.getFilterPath())
                    || currentFilterData == null) {
                FilterBean tempBean = new FilterBean();
                currentFilterData = FilterDataLoader.loadFilter(this, filterBean.getFilterPath(), tempBean);
                applyFilterData(currentFilterData);

                // While restoring, saved values stay. Otherwise a paid filter's non-zero
                // aberration and any filter's non-zero vignette are copied and marked as not
                // user-set, and values the user did not set are zeroed.
                if (!isRestored) {
                    if (!isFreeFilter(filterBean) && tempBean.getAberration() != 0) {
                        workSpace.getAdjustmentData().setAberrationIntensity(tempBean.getAberration());
                        workSpace.setFromUserAdjustAberration(false);
                    } else {
                        if (!workSpace.isFromUserAdjustAberration()) {
                            workSpace.getAdjustmentData().setAberrationIntensity(0.f);
                        }
                    }
                    if (tempBean.getVignette() != 0) {
                        workSpace.getAdjustmentData().setVignetteIntensity(tempBean.getVignette());
                        workSpace.setFromUserAdjustVignette(false);
                    } else {
                        if (!workSpace.isFromUserAdjustVignette()) {
                            workSpace.getAdjustmentData().setVignetteIntensity(0.f);
                        }
                    }
                }
            }
            // The bean's intensities are initialised from the loaded data, and its LUT intensity
            // is copied back and sent to the renderer.
            filterBean.initIntensities(currentFilterData);
            currentFilterData.setLutIntensity(filterBean.getLutIntensity());
            float lutIntensity = currentFilterData.getLutIntensity();
            renderer.setLutIntensity(lutIntensity);
        } else if (workSpace.getFilterBean() != null) {
            currentFilterData = null;
            applyFilterData(null);

            if (!isRestored) {
                if (!workSpace.isFromUserAdjustAberration()) {
                    workSpace.getAdjustmentData().setAberrationIntensity(0f);
                }
                if (!workSpace.isFromUserAdjustVignette()) {
                    workSpace.getAdjustmentData().setVignetteIntensity(0f);
                }
            }
        }

        // Since a null bean counts as free, removing the filter also clears pendingFilterBean.
        workSpace.setFilterBean(filterBean);
        if (isFreeFilter(filterBean)) {
            // 缓存免费滤镜
            pendingFilterBean = filterBean;
        }

        // reset panel
        resetPanel();

        new StringBuilder("AberrationIntensity:  ").append(workSpace.getAdjustmentData().getAberrationIntensity());
        new StringBuilder("VignetteIntensity:  ").append(workSpace.getAdjustmentData().getVignetteIntensity());
    }

    /**
     * False while any adjust panel is open; both showBottomPanel and hideBottomPanel do nothing
     * then.
     */
    private boolean bottomAllowed = true;

    /**
     * Re-crops with the given crop state and rebuilds currentBitmap. Runs off the UI thread.
     */
    static void applyCrop(ImageEditActivity activity, EditCropBitmap bean) {
        // The whitening and dark-circle masks are composited and saved against the old crop before
        // copyFrom replaces it, then currentBitmap is rebuilt from the new crop.
        WorkSpace workSpace = activity.workSpace;
        Bitmap whiteningBitmap = workSpace.getBeautyData().getWhiteningImg();
        Bitmap darkBitmap = workSpace.getBeautyData().getDispelBlackImg();
        if (whiteningBitmap != null) {
            CroppedBodyShapeSaver.compositeAndSave(workSpace.getEditCropBitmap(), workSpace.getBeautyData(),
                    whiteningBitmap, workSpace.getEditCropBitmap().getWhiteningImgPath());
        }
        if (darkBitmap != null) {
            CroppedBodyShapeSaver.compositeAndSave(workSpace.getEditCropBitmap(), workSpace.getBeautyData(),
                    darkBitmap, workSpace.getEditCropBitmap().getDispelBlackImgPath());
        }
        workSpace.getEditCropBitmap().copyFrom(bean);
        activity.currentBitmap = WorkSpaceIo.applyBeautyToBitmap(workSpace);
    }

    /**
     * True when the work has text or image stickers or a background image or colour.
     */
    static boolean hasLayers(WorkSpace workSpace) {
        // Empty sticker lists, a background colour of 0 and an empty background image path all
        // count as no layer.
        BgLayer bgLayer = workSpace.getBgLayer();
        return (workSpace.getTextStickerLayers() != null && !workSpace.getTextStickerLayers().isEmpty())
                || (workSpace.getImgStickerLayers() != null && !workSpace.getImgStickerLayers().isEmpty())
                || (bgLayer != null && (bgLayer.getColor() != 0 || !TextUtils.isEmpty(bgLayer.getImgPath())));
    }

    static void refreshStickerView(ImageEditActivity activity) {
        activity.stickerView.invalidate();
        activity.maskStickerView.invalidate();
    }

    /**
     * Closes the open sticker and text panels.
     */
    static void hideStickerPanel(ImageEditActivity activity) {
        // Iterates over a copy, because closeFragment removes entries from paramsFragments.
        for (BaseFragment fragment : new ArrayList<>(activity.paramsFragments)) {
            if (fragment instanceof StickerAdjustFragment || fragment instanceof TextStyleFragment
                    || fragment instanceof StickerEditFragment2) {
                activity.closeFragment(fragment);
            }
        }
    }

    /**
     * The work is saved and the editor is being left: nothing is left to confirm.
     */
    static void clearEditState(ImageEditActivity activity) {
        activity.hasEdits = false;
    }

    /**
     * 重置底部panel
     */
    @Override
    public void resetPanel() {
        // Shows the bottom panel while paid effects are used without a purchase and hides it
        // otherwise; both calls are no-ops while an adjust panel is open.
        if (hasAppliedEffects()) {
            showBottomPanel();
        } else {
            hideBottomPanel();
        }
    }

    /**
     * 判断编辑图片是否应用在效果上
     */
    private boolean hasAppliedEffects() {
        WorkSpace workSpace = this.workSpace;
        // A purchase makes every effect count as allowed, so the panel never shows.
        if (BillingManager.checkPurchased(this)) {  // 已购买
            return false;
        }
        // Checks run in order and return on the first hit: paid filter, aberration, HSL, slim or
        // tall, first breast entry, whiten, locked text style, image sticker with unlock type "3",
        // background bean with unlock type "3".
        if (!isFreeFilter(workSpace.getFilterBean())) { // 是否使用了付费滤镜
            return true;
        }
        if (workSpace.getAdjustmentData() != null) {
            if (workSpace.getAdjustmentData().getAberrationIntensity() != 0) { // 是否调整过色差
                return true;
            }
            boolean reset2 = true;
            HSLAdjustmentData[] hslList = workSpace.getAdjustmentData().getHslAdjustmentData(); // 是否调整过HSL
            if (hslList != null) {
                for (HSLAdjustmentData hsl : hslList) {
                    if (hsl.getHue() != 0.f || hsl.getSaturation() != 0.f || hsl.getLightness() != 0.f) {
                        reset2 = false;
                        break;
                    }
                }
            }
            if (!reset2) {
                return true;
            }
        }
        if (workSpace.getBeautyData() != null) {
            // 瘦身/长高
            if (workSpace.getBeautyData().getSlimIntensity() != 0f
                    || workSpace.getBeautyData().getTallIntensity() != 0f) {
                return true;
            }
            // 丰乳
            if (workSpace.getBeautyData().getBreasts() != null
                    && workSpace.getBeautyData().getBreasts()[0] != null
                    && workSpace.getBeautyData().getBreasts()[0].getIntensity() != 0f) {
                return true;
            }
            // 美白
            if (workSpace.getBeautyData().getWhitenIntensity() != 0f) {
                return true;
            }
        }
        if (TextStickerHelper.getInstance().hasLockedStyle()) {
            return true;
        }
        boolean containsLockedSticker = false;
        EffectRenderer effectRenderer = EffectRenderer.getInstance();
        if (effectRenderer.stickerView != null) {
            List<Sticker> stickers = effectRenderer.stickerView.getStickers();
            for (Sticker sticker : stickers) {
                Object tag = sticker.tag;
                if (tag != null && tag instanceof StickerCateBean.StickersBean
                        && "3".equals(((StickerCateBean.StickersBean) tag).getUnlockType())) {
                    containsLockedSticker = true;
                    break;
                }
            }
        }
        if (containsLockedSticker) {
            return true;
        }
        BackgroundEditor bgEditor = BackgroundEditor.getInstance();
        if (bgEditor.pendingBean != null &&
                "3".equals(bgEditor.pendingBean.getUnlockType())) {
            return true;
        }
        return false;
    }

    private static boolean isFreeFilter(FilterBean filterBean) {
        // A null bean, an empty unlock type or unlock type "1" counts as free; every other value
        // is paid.
        if (filterBean == null || TextUtils.isEmpty(filterBean.getUnlockType())) {
            return true;
        }
        return "1".equals(filterBean.getUnlockType());
    }

    /**
     * Records whether the bottom animator was last shown, so show and hide each run at most once
     * in a row.
     */
    private boolean bottomShown = false;

    private void showBottomPanel() {
        if (bottomAnimator != null && bottomAllowed && !bottomShown) {
            bottomShown = true;
            bottomAnimator.show();
        }
    }

    private void hideBottomPanel() {
        if (bottomAnimator != null && bottomAllowed && bottomShown) {
            bottomShown = false;
            bottomAnimator.hide();
        }
    }
}
