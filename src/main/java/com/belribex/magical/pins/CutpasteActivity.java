/*
 * Runs one photo editing screen whose mode comes from the intent's "type" extra. onCreate binds
 * views and installs the sticker handles and listener; initData then reads the intent, picks the
 * canvas and panel fragments for the mode, and shows only that mode's tool buttons. Collage layout
 * waits until the frames report ready and a layout JSON is known (isReady). onCanvasReady then
 * lays out the canvas and, for a reopened work, restores margins, corners, background, filter and
 * image matrices once. Saving fills the workspace's PinsData, snapshots the canvas area and writes
 * the folder on a pool thread before going home.
 */
package com.belribex.magical.pins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.entity.TextStickerLayer;
import com.belribex.magical.BackgroundFragment3;
import com.belribex.magical.BaseActivity2;
import com.belribex.magical.BaseFragment;
import com.belribex.magical.BaseFragment4;
import com.belribex.magical.BitmapUtils;
import com.belribex.magical.ConfirmDialog2;
import com.belribex.magical.CryptoUtil;
import com.belribex.magical.FilterDataLoader;
import com.belribex.magical.FilterPanelFragment;
import com.belribex.magical.FilterStoreFragment;
import com.belribex.magical.HandleSticker;
import com.belribex.magical.LayoutPickerFragment;
import com.belribex.magical.OnStickerTouchListener;
import com.belribex.magical.ParcelData;
import com.belribex.magical.PhotoCollageFragment;
import com.belribex.magical.PhotoPreviewFragment;
import com.belribex.magical.PosterFragment;
import com.belribex.magical.StickerAction;
import com.belribex.magical.StickerEditorHost;
import com.belribex.magical.StickerFlipAction;
import com.belribex.magical.StickerRotateAction;
import com.belribex.magical.StickerScaleAction;
import com.belribex.magical.StorageDirs;
import com.belribex.magical.TemplateListFragment;
import com.belribex.magical.TextEditFragment;
import com.belribex.magical.TextLayerProvider;
import com.belribex.magical.TextStickerHelper;
import com.belribex.magical.WorkSpaceIo;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.entity.PinsBgImg;
import com.belribex.magical.entity.PinsData;
import com.belribex.magical.entity.PinsLayout;
import com.belribex.magical.entity.PinsSubCanvas;
import com.belribex.magical.entity.WorkSpace;
import com.belribex.magical.pins.entity.Pattern;
import com.belribex.magical.pins.hd.HdCanvasJson;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The collage editor: layout (type 0), stitch (type 1), poster (type 2) and a reopened collage
 * work (type 3). Text stickers lie over the canvas; the work is saved to a workspace folder.
 * Its listeners live in this package (CollageStickerListener, CollageCanvasListener and others) and
 * in the classes below.
 */
public class CutpasteActivity extends BaseActivity2 implements StickerEditorHost, TextLayerProvider,
        BaseFragment4.LayerUpdateListener, View.OnClickListener {

    /**
     * Values of the "type" extra; 0 is also the default when the extra is missing.
     */
    private static final int TYPE_LAYOUT = 0;
    private static final int TYPE_STITCH = 1;
    private static final int TYPE_POSTER = 2;
    private static final int TYPE_WORKSPACE = 3;

    /**
     * Tool ids are also indexes into toolButtons, matching the order of toolIds in bindViews, and
     * they are the cases of toolPanel.
     */
    private static final int TOOL_LAYOUT = 0;
    private static final int TOOL_BORDER = 1;
    private static final int TOOL_FILTER = 2;
    private static final int TOOL_BACKGROUND = 3;
    private static final int TOOL_TEXT = 4;
    private static final int TOOL_TEMPLATE = 5;

    /**
     * Set only in layout and workspace modes and null in poster and stitch modes; several methods
     * test it to tell the modes apart.
     */
    public PhotoCollageFragment canvasFragment;
    public WorkSpace workSpace;
    public StickerView stickerView;
    public TextEditFragment toolbarFragment;
    /**
     * Fragment opened over the tools through showFragment; back presses and sticker clicks deal
     * with it before anything else.
     */
    public BaseFragment selectedLayer;
    /**
     * Panel of the selected tool; it is null for the border tool, which has no fragment, and after
     * clearToolSelection.
     */
    public BaseFragment currentTool;
    /**
     * While true, CollageCanvasListener ignores the canvas's ready signal.
     */
    public boolean pendingUiRefresh;
    public View toolContainer;
    /**
     * When visible, a back press hides it before anything else.
     */
    public FilterStoreFragment editorHost;

    PosterFragment posterFragment;
    PhotoPreviewFragment previewFragment;
    LayoutPickerFragment layoutPicker;
    BackgroundFragment3 backgroundFragment;
    FilterPanelFragment filterFragment;
    TemplateListFragment templateFragment;
    /**
     * Set by edits; it decides whether back asks before discarding the work.
     */
    boolean modified;

    private int type;
    private ArrayList<String> paths;
    private ParcelData poster;
    private String workDir;
    /**
     * Layout to apply; null until the picker chooses one or a saved work supplies it, and isReady
     * waits for it.
     */
    private HdCanvasJson layoutJson;
    private int layoutPos;
    private float layoutScale = 1f;
    /**
     * Set by CollageCanvasListener through markFramesReady and never cleared here.
     */
    private boolean framesReady;
    /**
     * True from loading a saved work until onCanvasReady has restored its settings once; while it
     * is set, picker choices that would replace a known layout are ignored.
     */
    private boolean restorePending;
    /**
     * True when a reopened work had no layout JSON and savedLayout rebuilt one from the frame
     * bounds; such a layout is drawn at scale 1 with an inner margin of 0.
     */
    private boolean rebuiltLayout;
    private Pattern pattern;
    private View canvasArea;
    private View borderPanel;
    private View toolRow;
    /**
     * Indexed by the TOOL_ constants.
     */
    private final TextView[] toolButtons = new TextView[6];
    private View closeButton;
    private View saveButton;
    private SeekBar marginBar;
    private SeekBar cornerBar;
    private SeekBar shadowBar;

    public static void startWithLayout(Activity activity, ArrayList<String> paths, int layoutPos, String layoutId, int lock) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putStringArrayListExtra("photoListPath", paths);
        intent.putExtra("type", TYPE_LAYOUT);
        intent.putExtra("layoutPos", layoutPos);
        intent.putExtra("layoutId", layoutId);
        intent.putExtra("layoutLock", lock);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.a1, R.anim.a4);
    }

    public static void startWithPoster(Activity activity, ArrayList<String> paths, int type, ParcelData source, boolean fromTemplate) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putStringArrayListExtra("photoListPath", paths);
        // Unlike the other two starters, the mode here comes from the caller.
        intent.putExtra("type", type);
        intent.putExtra("poster", source);
        intent.putExtra("fromTemplate", fromTemplate);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.a1, R.anim.a4);
    }

    public static void startWithWorkspace(Activity activity, String workspaceDir) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putExtra("type", TYPE_WORKSPACE);
        intent.putExtra("workspacePath", workspaceDir);
        // Request code 6: home clears its work selection when the reopened collage returns.
        activity.startActivityForResult(intent, 6);
        activity.overridePendingTransition(R.anim.a1, R.anim.a4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutpaste);
        // Views are bound before initViews and initData, which use the sticker view, the save
        // button and the tool buttons.
        bindViews();
        initViews();
        initData();
    }

    /** The screen's views: top bar, canvas area with the sticker view over it, panels and tool row. */
    private void bindViews() {
        closeButton = findViewById(R.id.cutpaste_close);
        saveButton = findViewById(R.id.cutpaste_save);
        canvasArea = findViewById(R.id.cutpaste_canvas_area);
        stickerView = findViewById(R.id.cutpaste_stickers);
        borderPanel = findViewById(R.id.cutpaste_border_bars);
        marginBar = findViewById(R.id.cutpaste_margin);
        cornerBar = findViewById(R.id.cutpaste_corner);
        shadowBar = findViewById(R.id.cutpaste_shadow);
        toolRow = findViewById(R.id.cutpaste_tools);
        toolContainer = (View) toolRow.getParent();
        // The order of these ids sets each button's index, and that index must match the TOOL_
        // constants.
        int[] toolIds = {R.id.cutpaste_layout, R.id.cutpaste_border, R.id.cutpaste_filter,
                R.id.cutpaste_background, R.id.cutpaste_text, R.id.cutpaste_template};
        for (int i = 0; i < toolIds.length; i++) {
            toolButtons[i] = findViewById(toolIds[i]);
            toolButtons[i].setOnClickListener(this);
        }
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // One listener serves all three bars and tells them apart by identity.
        BorderListener borderListener = new BorderListener(this);
        marginBar.setOnSeekBarChangeListener(borderListener);
        cornerBar.setOnSeekBarChangeListener(borderListener);
        shadowBar.setOnSeekBarChangeListener(borderListener);
    }

    @Override
    public void initViews() {
        // Each handle pairs a drawable and a type value with the action run when it is touched;
        // two drawables and flip actions are used twice with different type values.
        List<HandleSticker> icons = new ArrayList<>();
        HandleSticker close = handle(R.drawable.pb, 0, new StickerAction());
        icons.add(close);
        icons.add(handle(R.drawable.lr, 2, new StickerScaleAction()));
        icons.add(handle(R.drawable.pc, 1, new StickerRotateAction()));
        icons.add(handle(R.drawable.pd, 3, new StickerScaleAction()));
        icons.add(handle(R.drawable.lp, 7, new StickerFlipAction(0)));
        icons.add(handle(R.drawable.lt, 4, new StickerFlipAction(1)));
        icons.add(handle(R.drawable.lp, 5, new StickerFlipAction(0)));
        icons.add(handle(R.drawable.lt, 6, new StickerFlipAction(1)));
        stickerView.ʽ();
        stickerView.setIcons(icons);
        stickerView.setLocked(false);
        stickerView.setEnableTwoFinger(true);
        // The minimum padding follows the close icon's intrinsic width, so changing that drawable
        // changes the padding.
        stickerView.setMinPadding(close.drawable.getIntrinsicWidth());
        stickerView.operationListener = new CollageStickerListener(this);
        // Attaching makes this activity the helper's host; closeEditor and onDestroy detach it
        // again.
        TextStickerHelper.getInstance().attach(stickerView, this);
    }

    private HandleSticker handle(int drawableRes, int type, OnStickerTouchListener action) {
        HandleSticker handle = new HandleSticker(this, getResources().getDrawable(drawableRes), type);
        handle.touchListener = action;
        return handle;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // A missing type falls back to layout mode.
        type = intent.getIntExtra("type", TYPE_LAYOUT);
        paths = intent.getStringArrayListExtra("photoListPath");
        poster = intent.getParcelableExtra("poster");
        layoutPos = intent.getIntExtra("layoutPos", 0);
        // A fresh workspace is the fallback when no saved one loads.
        workSpace = new WorkSpace();
        if (type == TYPE_WORKSPACE) {
            workDir = intent.getStringExtra("workspacePath");
            // A null path or a failed load keeps the fresh workspace, whose PinsData is then read
            // below.
            WorkSpace saved = workDir == null ? null : WorkSpaceIo.loadWorkSpace(workDir);
            if (saved != null) {
                workSpace = saved;
            }
            PinsData pinsData = workSpace.getPinsData();
            // Photo paths come from the saved work and replace any passed in the intent; the list
            // is copied, so later edits do not touch the saved list.
            paths = new ArrayList<>(pinsData.getPinsImgList());
            layoutPos = pinsData.getPinsLayout().getLayoutPos();
            layoutScale = pinsData.getPinsLayoutScale();
            // Decided before savedLayout runs: an empty stored JSON means the layout is rebuilt
            // from the frame bounds.
            rebuiltLayout = TextUtils.isEmpty(pinsData.getPinsLayout().getLayoutJson());
            layoutJson = savedLayout(pinsData);
            // Tells onCanvasReady to restore the saved settings once.
            restorePending = true;
        }
        if (paths == null) {
            // Layout and poster modes can start without the extra; an empty list keeps the
            // fragments from receiving null.
            paths = new ArrayList<>();
        }
        workSpace.setPins(true);

        // Indexes of the tool buttons to show in this mode; stitch mode shows none.
        int[] tools;
        if (type == TYPE_POSTER) {
            posterFragment = PosterFragment.newInstance(paths, poster);
            switchFragment(posterFragment, R.id.cutpaste_canvas, 0, 0, PosterFragment.class.getSimpleName(), true);
            templateFragment = TemplateListFragment.newInstance(paths.size(), poster == null ? null : poster.artist);
            templateFragment.listener = new TemplateListener(this);
            // Poster and stitch modes hide the save button, and save also returns early when there
            // is no collage canvas.
            saveButton.setVisibility(View.GONE);
            tools = new int[]{TOOL_TEMPLATE, TOOL_FILTER, TOOL_TEXT};
        } else if (type == TYPE_STITCH) {
            previewFragment = PhotoPreviewFragment.newInstance(paths);
            previewFragment.toggleListener = new PanelToggleListener(this);
            switchFragment(previewFragment, R.id.cutpaste_canvas, 0, 0, PhotoPreviewFragment.class.getSimpleName(), true);
            stickerView.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            tools = new int[0];
        } else {
            canvasFragment = PhotoCollageFragment.newInstance(paths);
            canvasFragment.listener = new CollageCanvasListener(this);
            switchFragment(canvasFragment, R.id.cutpaste_canvas, 0, 0, PhotoCollageFragment.class.getSimpleName(), true);
            layoutPicker = LayoutPickerFragment.newInstance(paths, layoutPos, layoutScale);
            layoutPicker.pickerListener = new LayoutListener(this);
            backgroundFragment = new BackgroundFragment3();
            backgroundFragment.selectionListener = new PatternListener(this);
            tools = new int[]{TOOL_LAYOUT, TOOL_BORDER, TOOL_FILTER, TOOL_BACKGROUND, TOOL_TEXT};
        }
        for (TextView button : toolButtons) {
            button.setVisibility(View.GONE);
        }
        for (int tool : tools) {
            toolButtons[tool].setVisibility(View.VISIBLE);
        }
        // Stitch mode gets no filter or text panel and no tool selection.
        if (type != TYPE_STITCH) {
            filterFragment = FilterPanelFragment.loadFilterLists();
            toolbarFragment = TextEditFragment.newInstance();
            toolbarFragment.listener = new TextDoneListener(this);
            switchFragment(toolbarFragment, R.id.iv, 0, 0, TextEditFragment.class.getSimpleName(), false);
            // Opens the first panel: templates for posters, layouts otherwise.
            selectTool(type == TYPE_POSTER ? TOOL_TEMPLATE : TOOL_LAYOUT);
        }
        if (type == TYPE_WORKSPACE) {
            // Posted so the import runs after the sticker view has been laid out.
            stickerView.post(new StickerImport(this));
        }
    }

    /**
     * The layout of a saved work: the layout JSON kept with it, else one rebuilt from the saved
     * frames (in canvas pixels, margins included).
     */
    private static HdCanvasJson savedLayout(PinsData pinsData) {
        Gson gson = new Gson();
        String json = pinsData.getPinsLayout().getLayoutJson();
        if (!TextUtils.isEmpty(json)) {
            // A stored JSON takes priority and is parsed as it is.
            return gson.fromJson(json, HdCanvasJson.class);
        }
        List<PinsSubCanvas> frames = pinsData.getSubCanvasList();
        // With no JSON and no frames there is no layout, so isReady stays false until the picker
        // provides one.
        if (frames == null || frames.isEmpty()) {
            return null;
        }
        // Missing margins count as zero.
        Rect margin = pinsData.getCanvasMargin() == null ? new Rect() : pinsData.getCanvasMargin();
        JsonObject layout = new JsonObject();
        // The canvas size excludes the margins, e.g. a width of 1080 with 20 px left and right
        // gives 1040.
        layout.addProperty("canvas_width", pinsData.getCanvasWidth() - margin.left - margin.right);
        layout.addProperty("canvas_height", pinsData.getCanvasHeight() - margin.top - margin.bottom);
        layout.addProperty("freedom", 0);
        JsonArray shapes = new JsonArray();
        // Each frame becomes a shape of two points, its top-left and bottom-right corners in the
        // saved pixel coordinates; freedom is written as 0.
        for (PinsSubCanvas frame : frames) {
            JsonArray points = new JsonArray();
            points.add(point(frame.getLeft(), frame.getTop()));
            points.add(point(frame.getRight(), frame.getBottom()));
            JsonObject shape = new JsonObject();
            shape.add("points", points);
            shapes.add(shape);
        }
        layout.add("shapes", shapes);
        return gson.fromJson(layout, HdCanvasJson.class);
    }

    private static JsonObject point(float x, float y) {
        JsonObject point = new JsonObject();
        point.addProperty("x", x);
        point.addProperty("y", y);
        return point;
    }

    private BaseFragment toolPanel(int tool) {
        // TOOL_BORDER and unknown values give null; the border tool uses the fixed bar panel
        // instead of a fragment.
        switch (tool) {
            case TOOL_LAYOUT:
                return layoutPicker;
            case TOOL_FILTER:
                return filterFragment;
            case TOOL_BACKGROUND:
                return backgroundFragment;
            case TOOL_TEXT:
                return toolbarFragment;
            case TOOL_TEMPLATE:
                return templateFragment;
            default:
                return null;
        }
    }

    /** Opens the panel of a tool in the panel area. */
    void selectTool(int tool) {
        BaseFragment panel = toolPanel(tool);
        // The previous panel is hidden only when a different one opens, so reselecting the same
        // tool leaves it shown.
        if (currentTool != null && currentTool != panel) {
            showOrHideFragment(currentTool, 0, 0, false);
        }
        borderPanel.setVisibility(tool == TOOL_BORDER ? View.VISIBLE : View.GONE);
        if (panel != null) {
            // A panel is added on first use and only shown or hidden afterwards, so the fragment
            // keeps its state.
            if (!panel.isAdded()) {
                switchFragment(panel, R.id.iv, 0, 0, panel.getClass().getSimpleName(), true);
            } else {
                showOrHideFragment(panel, 0, 0, true);
            }
        }
        // For the border tool, currentTool becomes null.
        currentTool = panel;
        // Only the chosen button shows as selected.
        for (int i = 0; i < toolButtons.length; i++) {
            toolButtons[i].setSelected(i == tool);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            onBackPressed();
        } else if (view == saveButton) {
            save();
        } else {
            // A tool button maps to its index in toolButtons.
            for (int i = 0; i < toolButtons.length; i++) {
                if (view == toolButtons[i]) {
                    selectTool(i);
                }
            }
        }
    }

    public boolean isReady() {
        // All three must hold: frames loaded, a layout known and a collage canvas present, so
        // poster and stitch modes are never ready.
        return framesReady && layoutJson != null && canvasFragment != null;
    }

    /** Lays the frames out by the layout JSON and restores a reopened work's settings. */
    public void onCanvasReady() {
        // A rebuilt layout is in saved canvas pixels, so it is laid out at scale 1 during a
        // restore; otherwise the picker's scale applies.
        canvasFragment.canvasScale = restorePending && rebuiltLayout ? 1f : layoutScale;
        // Called again on every layout or scale change, which lays out the same frames again.
        canvasFragment.initCanvas(layoutJson);
        hideLoading();
        if (restorePending) {
            restorePending = false;
            PinsData pinsData = workSpace.getPinsData();
            // Margins are truncated to ints; a rebuilt layout gets an inner margin of 0.
            canvasFragment.updateMargins((int) pinsData.getPinsMargin(), rebuiltLayout ? 0 : (int) pinsData.getPinsInternal());
            canvasFragment.applyCornerRadius(pinsData.getPinsRadius());
            // The corner bar is set to match, so a later save reads back the same radius from the
            // bar.
            cornerBar.setProgress((int) pinsData.getPinsRadius());
            // A background is restored only if a start colour or an image was saved.
            if (pinsData.getPinsBgStartColor() != null || pinsData.getPinsBgImg().getBgImg() != null) {
                pattern = new Pattern(pinsData.getPinsBgStartColor(), pinsData.getPinsBgEndColor(),
                        pinsData.getPinsBgImg().getBgImg(), pinsData.getPinsBgImg().getLock(), pinsData.getPinsBgImg().getBid());
                canvasFragment.applyPattern(pattern);
            }
            if (workSpace.getFilterBean() != null) {
                // fromUser false keeps the restore from marking the work as modified.
                setFilterBean(workSpace.getFilterBean(), false);
            }
            // Image matrices are restored after a 500 ms delay posted on the canvas container.
            canvasFragment.container.postDelayed(new RestoreImageMatrices(this), 500);
        }
    }

    public void showToolButtons() {
        toolRow.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetPanel() {
        showToolButtons();
    }

    public void resetLayer(BaseFragment fragment) {
        if (fragment != null) {
            hideFragment(fragment);
        }
    }

    @Override
    public void showFragment(BaseFragment fragment) {
        // Sets selectedLayer and hides the tool row; hideFragment clears selectedLayer only if it
        // is the same fragment.
        showOrHideFragment(fragment, 0, 0, true);
        selectedLayer = fragment;
        toolRow.setVisibility(View.GONE);
    }

    @Override
    public void hideFragment(BaseFragment fragment) {
        showOrHideFragment(fragment, 0, 0, false);
        if (selectedLayer == fragment) {
            selectedLayer = null;
        }
    }

    public void showFragment(Fragment fragment, int enterAnim, int exitAnim, boolean show) {
        showOrHideFragment(fragment, enterAnim, exitAnim, show);
    }

    @Override
    public StickerView getStickerView() {
        return stickerView;
    }

    @Override
    public List<TextStickerLayer> getTextStickerLayers() {
        return workSpace.getTextStickerLayers();
    }

    @Override
    public void setTextStickerLayers(List<TextStickerLayer> layers) {
        workSpace.setTextStickerLayers(layers);
    }

    @Override
    public void onLayerChanged() {
        modified = true;
    }

    @Override
    public FilterBean getFilterBean() {
        return workSpace.getFilterBean();
    }

    /** Filters the photos of the canvas or poster with the chosen filter (null = none). */
    @Override
    public void setFilterBean(FilterBean filterBean, boolean fromUser) {
        workSpace.setFilterBean(filterBean);
        // This only ever turns the flag on; a restore call with fromUser false leaves it as it
        // was.
        modified |= fromUser;
        // Filter data is loaded from the bean's path, and a null bean clears the filter.
        com.belribex.entity.FilterData filterData = filterBean == null ? null : FilterDataLoader.loadFilter(this, filterBean.getFilterPath());
        // Poster mode filters through the poster. Collage modes store the data on the canvas and
        // run a FilterTask with the loading overlay shown. Stitch mode only records the bean.
        if (posterFragment != null) {
            posterFragment.applyFilter(filterData);
        } else if (canvasFragment != null) {
            canvasFragment.filterData = filterData;
            showLoading(false);
            new PhotoCollageFragment.FilterTask(canvasFragment).execute();
        }
    }

    @Override
    public void openFragment(BaseFragment fragment) {
        showFragment(fragment);
    }

    @Override
    public void closeFragment(BaseFragment fragment) {
        hideFragment(fragment);
        resetPanel();
    }

    @Override
    public void onEditChanged() {
        modified = true;
    }

    /** Switches the bottom area to the text tool. */
    static void selectTextTool(CutpasteActivity activity) {
        activity.selectTool(TOOL_TEXT);
    }

    /** Closes a tool panel. */
    static void closeToolPanel(CutpasteActivity activity, BaseFragment tool) {
        if (tool != null) {
            activity.showOrHideFragment(tool, 0, 0, false);
        }
    }

    /** Clears the tool selection and shows the tool row. */
    static void clearToolSelection(CutpasteActivity activity, BaseFragment tool) {
        // currentTool is cleared only if it is the given tool, but every button is deselected
        // either way.
        if (activity.currentTool == tool) {
            activity.currentTool = null;
        }
        for (TextView button : activity.toolButtons) {
            button.setSelected(false);
        }
        activity.showToolButtons();
    }

    /** The work changed. */
    static void markModified(CutpasteActivity activity) {
        activity.modified = true;
    }

    /** The frames hold their photos. */
    static void markFramesReady(CutpasteActivity activity) {
        activity.framesReady = true;
    }

    /** Writes the work folder (runs off the UI thread), then goes home. */
    static void saveWork(CutpasteActivity activity, Bitmap snapshot) {
        // workDir is set by save before this runs; the UI is touched only through runOnUiThread at
        // the end.
        String dir = activity.workDir;
        new File(dir).mkdirs();
        WorkSpace workSpace = activity.workSpace;
        // Text stickers are exported into the folder and their layers stored on the workspace
        // before it is written.
        workSpace.setTextObjectLayers(TextStickerHelper.getInstance().exportStickers(activity, dir, workSpace.getTextStickerLayers(), false));
        if (snapshot != null) {
            // The thumbnail is written only when save produced a snapshot.
            BitmapUtils.saveBitmap(snapshot, dir + "/thumbImg.png", Bitmap.CompressFormat.PNG);
            workSpace.setSoleImg(dir + "/thumbImg.png");
        }
        // Written after the stickers and thumbnail, so the saved workspace already carries their
        // layers and image path.
        WorkSpaceIo.saveWorkSpace(workSpace, dir + "/workSpace.bin");
        WorkSpaceIo.resetMarkerFile(dir, 1);
        activity.runOnUiThread(new ReturnHomeTask(activity));
    }

    /** Collects the collage state and saves it with a snapshot of the canvas (collage modes). */
    void save() {
        // Only the collage modes have image views to save.
        if (canvasFragment == null || canvasFragment.imageViews == null) {
            return;
        }
        // The sticker view is deactivated before the snapshot below is drawn.
        stickerView.setActive(false);
        if (workDir == null) {
            // A new work gets a folder named by System.nanoTime under the workspace directory; a
            // reopened work keeps its own folder.
            workDir = StorageDirs.getWorkspaceDir(this) + "/" + System.nanoTime();
        }
        long now = System.currentTimeMillis();
        // The creation time is set once, on the first save.
        if (workSpace.getCreateTime() == 0) {
            workSpace.setCreateTime(now);
        }
        workSpace.setUpdateTime(now);
        workSpace.setPins(true);
        workSpace.setWorkSpace(true);
        View canvasView = canvasFragment.container;
        fillPinsData(workSpace.getPinsData());
        Bitmap snapshot = null;
        // No snapshot is taken while either view has no size, and saveWork then skips the
        // thumbnail.
        if (canvasArea.getWidth() > 0 && canvasArea.getHeight() > 0 && canvasView.getWidth() > 0 && canvasView.getHeight() > 0) {
            Bitmap full = Bitmap.createBitmap(canvasArea.getWidth(), canvasArea.getHeight(), Bitmap.Config.ARGB_8888);
            canvasArea.draw(new Canvas(full));
            // Crops to the canvas container's bounds within the canvas area; intersect clips the
            // rect to the bitmap, and an empty result keeps the whole bitmap. E.g. a 1080x1080
            // container at (0,120) in a 1080x1400 area gives the rect 0,120,1080,1200.
            Rect rect = boundsIn(canvasView, canvasArea);
            rect.intersect(0, 0, full.getWidth(), full.getHeight());
            snapshot = rect.isEmpty() ? full : Bitmap.createBitmap(full, rect.left, rect.top, rect.width(), rect.height());
        }
        showLoading(false);
        // The snapshot is handed to SaveWorkTask on the shared pool executor while the loading
        // overlay is shown.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new SaveWorkTask(this, snapshot));
    }

    private void fillPinsData(PinsData pinsData) {
        List<String> current = new ArrayList<>();
        // Photo paths come from the image views' tags in view order; views without a tag are
        // skipped, so the list can be shorter than the number of frames.
        for (View view : canvasFragment.imageViews) {
            if (view.getTag() != null) {
                current.add((String) view.getTag());
            }
        }
        pinsData.setPinsImgList(current);
        pinsData.setSubCanvasList(canvasFragment.getSubCanvases());
        pinsData.setCanvasWidth(canvasFragment.canvasWidth);
        pinsData.setCanvasHeight(canvasFragment.canvasHeight);
        int margin = canvasFragment.canvasMargin;
        // One margin value is stored on all four sides and also as pinsMargin.
        pinsData.setCanvasMargin(new Rect(margin, margin, margin, margin));
        pinsData.setPinsMargin(margin);
        pinsData.setPinsInternal(canvasFragment.subCanvasMargin);
        pinsData.setPinsRadius(cornerBar.getProgress());
        // Stored so a reopened work gives the picker the same scale.
        pinsData.setPinsLayoutScale(layoutScale);
        PinsLayout layout = pinsData.getPinsLayout();
        layout.setLayoutPos(layoutPos);
        // With no layout JSON, the previous layout fields are left as they were.
        if (layoutJson != null) {
            layout.setLayoutId(layoutJson.getLayout_id());
            layout.setLock(layoutJson.getLock());
            layout.setFreedom(layoutJson.getFreedom());
            layout.setLayoutJson(new Gson().toJson(layoutJson));
        }
        // A cleared background is saved as null colours and a new PinsBgImg, so the previous
        // background is not kept.
        if (pattern != null) {
            pinsData.setPinsBgStartColor(pattern.getStartColor());
            pinsData.setPinsBgEndColor(pattern.getEndColor());
            PinsBgImg bgImg = new PinsBgImg();
            bgImg.setBgImg(pattern.getBackgroundImg());
            bgImg.setLock(pattern.getLock());
            bgImg.setBid(pattern.getBid());
            pinsData.setPinsBgImg(bgImg);
        } else {
            pinsData.setPinsBgStartColor(null);
            pinsData.setPinsBgEndColor(null);
            pinsData.setPinsBgImg(new PinsBgImg());
        }
        // The canvas container's bounds in sticker view coordinates, stored as a float rect.
        Rect window = boundsIn(canvasFragment.container, stickerView);
        pinsData.setRlWindowRect(new RectF(window));
    }

    /** Bounds of view in the coordinates of ancestor. */
    private static Rect boundsIn(View view, View ancestor) {
        int[] a = new int[2];
        int[] b = new int[2];
        view.getLocationInWindow(a);
        ancestor.getLocationInWindow(b);
        // The ancestor's window position is subtracted from the view's, e.g. a 1000x800 view at
        // (40,300) in an ancestor at (0,200) gives (40,100,1040,900).
        return new Rect(a[0] - b[0], a[1] - b[1], a[0] - b[0] + view.getWidth(), a[1] - b[1] + view.getHeight());
    }

    /** Detaches the text sticker helper, frees the photos and finishes. */
    public void closeEditor() {
        // The helper's host and shared instance are cleared before finishing, so they no longer
        // point at this activity.
        TextStickerHelper.getInstance().host = null;
        TextStickerHelper.instance = null;
        if (canvasFragment != null && canvasFragment.imageViews != null) {
            // Bitmaps are recycled before finish, so nothing may draw them after this.
            for (Bitmap bitmap : canvasFragment.getBitmaps()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back handles one thing per press, in order: the editor host if visible, then a selected
        // layer that handles back itself, then any selected layer, then a confirmation if the work
        // changed, and only then closing.
        if (editorHost != null && isFragmentVisible(editorHost)) {
            showOrHideFragment(editorHost, R.anim.a2, R.anim.a8, false);
        } else if (selectedLayer instanceof BackInterceptor && ((BackInterceptor) selectedLayer).interceptBack()) {
            return;
        } else if (selectedLayer != null) {
            hideFragment(selectedLayer);
            resetPanel();
        } else if (modified) {
            ConfirmDialog2 dialog = new ConfirmDialog2(this);
            dialog.setTitleText(R.string.hh).setMessage(R.string.gz)
                    .setPositiveButton(R.string.h0, new DiscardListener(this, dialog))
                    .setNegativeButton(R.string.gy, new DiscardListener(null, dialog)).show();
        } else {
            closeEditor();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches only if the helper still belongs to this activity, so a newer editor's helper
        // is left alone.
        if (TextStickerHelper.instance != null && TextStickerHelper.instance.host == this) {
            TextStickerHelper.getInstance().host = null;
            TextStickerHelper.instance = null;
        }
        super.onDestroy();
    }

    /** Layout strip: the chosen layout JSON lays the frames out once they hold their photos. */
    static final class LayoutListener implements LayoutPickerFragment.LayoutPickerListener {
        private final CutpasteActivity activity;

        LayoutListener(CutpasteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLayoutReady() {
        }

        @Override
        public void onScaleChanged(float scale) {
            // A scale change lays the canvas out again at once if it is ready.
            activity.layoutScale = scale;
            activity.modified = true;
            if (activity.isReady()) {
                activity.onCanvasReady();
            }
        }

        @Override
        public void onPhotoSelected(HdCanvasJson canvas, int layoutPos, float layoutScale, boolean freePhoto) {
            // During a restore with a layout already known, picks from the picker are ignored, so
            // the saved layout is not replaced before it is applied.
            if (activity.restorePending && activity.layoutJson != null) {
                return;
            }
            activity.layoutScale = layoutScale;
            onPhotoChosen(canvas, layoutPos, freePhoto);
        }

        @Override
        public void onPhotoChosen(HdCanvasJson meta, int index, boolean freePhoto) {
            // The layout is stored even if the canvas is not ready; onCanvasReady uses it once the
            // frames report ready.
            activity.layoutJson = meta;
            activity.layoutPos = index;
            if (activity.isReady()) {
                activity.onCanvasReady();
            }
        }
    }

    /** Background colours, gradients and patterns. */
    static final class PatternListener implements BackgroundFragment3.PatternSelectionListener {
        private final CutpasteActivity activity;

        PatternListener(CutpasteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPatternSelected(Pattern pattern) {
            activity.pattern = pattern;
            activity.modified = true;
            // Applied to the canvas at once and kept for save, which stores null as no background.
            activity.canvasFragment.applyPattern(pattern);
        }

        @Override
        public void onSelectionCleared() {
            // Clearing is the same as selecting null.
            onPatternSelected(null);
        }
    }

    /** Margin, corner and shadow bars of the border tool. */
    static final class BorderListener implements SeekBar.OnSeekBarChangeListener {
        private final CutpasteActivity activity;

        BorderListener(CutpasteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            PhotoCollageFragment canvas = activity.canvasFragment;
            // Only user drags act, and only once the canvas has a layout.
            if (!fromUser || canvas == null || canvas.canvasJson == null) {
                return;
            }
            activity.modified = true;
            float density = activity.getResources().getDisplayMetrics().density;
            if (seekBar == activity.marginBar) {
                // Progress 0..100 maps to 0..36 dp of outer margin, truncated; e.g. 50 at density
                // 3 gives 54 px, and the inner margin is kept.
                canvas.updateMargins((int) (36 * density * progress / 100f), canvas.subCanvasMargin);
            } else if (seekBar == activity.cornerBar) {
                // The progress is passed straight through as the radius, and save reads it back
                // from the bar.
                canvas.applyCornerRadius(progress);
            } else if (canvas.canvasJson.getFreedom() == 1) {
                canvas.setShadowOpacity(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /** Poster templates: a chosen .wf file replaces the poster. */
    static final class TemplateListener implements TemplateListFragment.OnTemplateSelectListener {
        private final CutpasteActivity activity;

        TemplateListener(CutpasteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLayoutSelected(int layoutType) {
            // Choosing a layout type closes the template panel and clears the tool selection.
            closeToolPanel(activity, activity.templateFragment);
            clearToolSelection(activity, activity.templateFragment);
        }

        @Override
        public void onFileSelected(String path) {
            ParcelData source = new ParcelData();
            source.artist = path;
            // The file's MD5 is stored with its path in the new source.
            source.album = CryptoUtil.computeMd5(new File(path));
            activity.poster = source;
            // The old poster fragment is removed, allowing state loss, before a new one is built
            // with the same photos and the new source.
            activity.getSupportFragmentManager().beginTransaction().remove(activity.posterFragment).commitAllowingStateLoss();
            activity.posterFragment = PosterFragment.newInstance(activity.paths, source);
            activity.switchFragment(activity.posterFragment, R.id.cutpaste_canvas, 0, 0, PosterFragment.class.getSimpleName(), true);
            activity.modified = true;
        }
    }

    /** Text panel finished. */
    static final class TextDoneListener implements TextEditFragment.OnPanelDoneListener {
        private final CutpasteActivity activity;

        TextDoneListener(CutpasteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDone(boolean accepted) {
            // Only an accepted edit marks the work modified; either way the open layer closes and
            // the tool row returns.
            activity.modified |= accepted;
            activity.resetLayer(activity.selectedLayer);
            activity.resetPanel();
        }
    }

    /** Imports the text stickers of a reopened work once the sticker view has its size. */
    static final class StickerImport implements Runnable {
        private final CutpasteActivity activity;

        StickerImport(CutpasteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The workspace's saved text layers are imported at scale 1.
            TextStickerHelper.getInstance().importStickers(activity, activity.workSpace, 1f, null);
        }
    }

    /** Exit dialog buttons: with an activity the work is dropped, without one the dialog closes. */
    static final class DiscardListener implements View.OnClickListener {
        private final CutpasteActivity activity;
        private final ConfirmDialog2 dialog;

        DiscardListener(CutpasteActivity activity, ConfirmDialog2 dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // The dialog is dismissed first in both cases.
            dialog.dismiss();
            if (activity != null) {
                activity.closeEditor();
            }
        }
    }
}
