/*
 * Runs the home screen: a three-column grid of saved workspaces, plus the camera, album and
 * collage entry points and the panels that edit, delete, save and share a selection. A workspace
 * is a folder under the workspace directory that holds a .txt marker whose name is a number
 * followed by _0 or _1, where _1 marks a collage. loadWorkspaces fills workspaceFolders and
 * workspaceFiles in one newest-first order, and the click handlers index both with the adapter's
 * selectedPositions, so the three must stay aligned. Panels slide in and out through paired
 * animations guarded by can-show and can-hide flags. Saving hands the workspace to a background
 * service whose result comes back through messenger to MediaScanHandler.
 */
package com.belribex.magical;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.artists.R;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.hd.HdService;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.pins.CutpasteActivity;
import com.belribex.magical.pins.PinsMainActivity;
import com.belribex.magical.service.ArtistHdService;
import com.belribex.magical.ui.ProVideoActivity;
import com.belribex.magical.ui.SettingActivity;
import com.belribex.magical.widget.QuitView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class MainActivity extends BaseActivity implements View.OnClickListener, FilterStoreFragment.StoreCloseListener, PermissionHelper.PermissionCallback {

    /**
     * Grid position of the workspace last opened in an editor through the edit button. It is
     * static so that a new MainActivity instance can read it. initData uses it once, when the
     * intent carries "false"/"false", and then resets it to -1.
     */
    public static int selectedIndex = -1;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance sits between
     * those two calls.
     */
    public static MainActivity instance = null;
    ConstraintLayout topPanel;
    View shareToggleView;
    ConstraintLayout actionPanel;
    View actionPanelView;
    View gridPanel;
    FrameLayout saveButton;
    FrameLayout loadingOverlay;
    private LinearLayout cameraButton;
    private LinearLayout photoButton;
    private LinearLayout collageButton;
    private LinearLayout facebookShareButton;
    private LinearLayout instagramShareButton;
    private LinearLayout snapchatShareButton;
    private LinearLayout moreShareButton;
    private TextView deleteLabel;
    private TextView selectLabel;
    private FileGridAdapter workspaceAdapter;
    private RecyclerView workspaceList;
    private GridLayoutManager gridLayoutManager;
    private ImageView headerImage;
    private FrameLayout overlayContainer;
    private Animation overlayFadeAnimation;
    private ImageView editButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private ImageView gridCloseButton;
    private ImageView workspaceSettingButton;
    private FilterStoreFragment cameraFragment;
    private PhotoPickerFragment photoFragment;
    private CameraScreenFragment photoEditFragment;
    private ImageView settingsButton;
    private Animation gridShowAnimation;
    private Animation gridHideAnimation;
    private Animation topPanelShowAnimation;
    private Animation topPanelHideAnimation;
    private Animation shareShowAnimation;
    private Animation shareHideAnimation;
    private Animation actionShowAnimation;
    private Animation actionHideAnimation;
    private Animation actionViewShowAnimation;
    private Animation actionViewHideAnimation;
    private ShareDialog exportTask;
    private CallbackManager shareHandler;
    private FadeAnimator toolbarAnimator;
    private ImageView headerIcon;
    /**
     * Workspaces handed to the adapter. loadWorkspaces appends to this list, so it must be cleared
     * before a reload or every entry would appear twice.
     */
    private List<File> workspaceFolders;
    /**
     * Grid positions last reported by the adapter's selection listener. The field is null until
     * the first report, and it holds the adapter's own list object.
     */
    private List<Integer> selectedPositions;
    /**
     * Holds the same sorted order as workspaceFolders once loadWorkspaces returns. The edit, save
     * and delete paths index it by grid position, and only loadWorkspaces refreshes it.
     */
    private File[] workspaceFiles;
    /**
     * The "actionBackAfterSave" intent extra. Together with the next field, "true"/"true" selects
     * the newest workspace and "false"/"false" reselects selectedIndex; any other pair, including
     * "", selects nothing.
     */
    private String backAfterSaveAction = "";
    private String backAfterSaveChangedAction = "";
    private ImageView toolbarIcon;
    private ImageView titleIcon;
    private Button trialButton;
    /**
     * The purchase state that updateTrialButton last acted on. It starts false, so a first check
     * on an unpurchased install sees no change and does nothing.
     */
    private boolean wasConnected;
    private AppBarLayout appBarLayout;
    private ConstraintLayout tipLayout;
    private QuitView backQuitView;
    private QuitView exitQuitView;
    private ImageView shareToggleButton;
    /**
     * Set to true only around the programmatic expand in the delete path. The app bar's drag
     * callback returns this field, so the user can't drag the bar at any other time.
     */
    private boolean appBarSilentUpdate = false;
    /**
     * Set when the signature check in initData fails. While it is set, onBackPressed ignores the
     * key and only the exit dialog can end the screen.
     */
    private boolean exitPending = false;
    /**
     * Given to both save services as the reply channel. Its handler holds the activity only
     * weakly, so a pending reply does not keep a finished activity alive.
     */
    private final Messenger messenger = new Messenger(new MediaScanHandler(this));
    /**
     * Passed to both save services' bind calls and unbound in onDestroy. A disconnect ends the
     * loading state and re-enables save, so a service that dies mid-save doesn't leave the screen
     * stuck.
     */
    private ServiceConnection hdServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e("ArtistHdService", "ArtistHdService " + "onServiceConnected");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Log.e("ArtistHdService", "ArtistHdService " + "onServiceDisconnected");
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    hideLoading();
                    saveButton.setEnabled(true);
                }
            });
        }
    };
    /**
     * Flag pairs for the five animated panels. CanShow goes false when a show animation ends, and
     * CanHide goes false when a hide animation starts; both return to true when the hide ends.
     * Callers show a panel only when it is INVISIBLE and CanShow is true, and hide it only when it
     * is VISIBLE and CanHide is true, so a running hide can't restart and a shown panel can't
     * replay its entry.
     */
    boolean gridCanHide = true;
    boolean gridCanShow = true;
    boolean topPanelCanHide = true;
    boolean topPanelCanShow = true;
    boolean shareCanHide = true;
    boolean shareCanShow = true;
    boolean actionCanHide = true;
    boolean actionCanShow = true;
    boolean actionViewCanHide = true;
    boolean actionViewCanShow = true;

    /**
     * The .txt markers decide, in listing order, and the last one ending in _1 or _0 wins. For
     * example, "12_1.txt" alone gives true and "12_0.txt" alone gives false. A null folder, or a
     * folder with no such marker, gives false.
     */
    private static boolean isCollageWorkspace(File workspace) {
        String name;
        boolean ret = false;

        if (workspace != null) {
            File[] children = workspace.listFiles();
            for (File file : children) {
                if (file.getName().endsWith(".txt")) {
                    name = file.getName().replaceAll(".txt", "");
                    if (name.endsWith("_1")) {
                        ret = true;
                    } else if (name.endsWith("_0")) {
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Opens the home screen with this app's own enter and exit transition in place of the default
     * one.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.overridePendingTransition(R.anim.aa, R.anim.a5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);
        BillingManager.queryPurchases(this, null);
        instance = this;
        // A missing extra becomes "", so the equals checks in initData and onClick never meet
        // null.
        backAfterSaveAction = getIntent().getStringExtra("actionBackAfterSave");
        if (backAfterSaveAction == null) {
            backAfterSaveAction = "";
        }

        backAfterSaveChangedAction = getIntent().getStringExtra("actionBackAfterSaveChanged");
        if (backAfterSaveChangedAction == null) {
            backAfterSaveChangedAction = "";
        }

        // After recreation the saved values override the intent. onSaveInstanceState always stores
        // "", so a restored activity never replays the post-save selection.
        if (savedInstanceState != null) {
            backAfterSaveAction = savedInstanceState.getString("isNeedShow", "");
            backAfterSaveChangedAction = savedInstanceState.getString("isChanged", "");
        }
        initViews();
        updateTrialButton();
        // Each panel has a show and a hide animation wired to its flag pair. Hide listeners set
        // INVISIBLE only in onAnimationEnd, so the panel stays on screen while the exit plays.
        gridShowAnimation = AnimationUtils.loadAnimation(this, R.anim.v);
        gridShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationRepeat(Animation animation) {
            }

            public final void onAnimationStart(Animation animation) {
            }

            public final void onAnimationEnd(Animation animation) {
                gridCanShow = false;
            }
        });
        gridHideAnimation = AnimationUtils.loadAnimation(this, R.anim.w);
        gridHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationRepeat(Animation animation) {
            }

            public final void onAnimationStart(Animation animation) {
                gridCanHide = false;
            }

            public final void onAnimationEnd(Animation animation) {
                // Detaches the finished hide animation from the view before hiding the view.
                gridPanel.clearAnimation();
                gridPanel.setVisibility(View.INVISIBLE);
                gridCanHide = true;
                gridCanShow = true;
            }
        });
        // Uses the same animation resources as the grid. loadAnimation builds a separate instance
        // each time, so each listener drives only its own panel's flags.
        topPanelShowAnimation = AnimationUtils.loadAnimation(this, R.anim.v);
        topPanelShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationRepeat(Animation animation) {
            }

            public final void onAnimationStart(Animation animation) {
            }

            public final void onAnimationEnd(Animation animation) {
                topPanelCanShow = false;
            }
        });
        topPanelHideAnimation = AnimationUtils.loadAnimation(this, R.anim.w);
        topPanelHideAnimation.setAnimationListener(new Animation.AnimationListener() {

            public final void onAnimationRepeat(Animation animation) {
            }

            public final void onAnimationStart(Animation animation) {
                topPanelCanHide = false;
            }

            public final void onAnimationEnd(Animation animation) {
                topPanel.clearAnimation();
                topPanel.setVisibility(View.INVISIBLE);
                topPanelCanShow = true;
                topPanelCanHide = true;
            }
        });
        // The share strip uses its own pair of enter and exit resources. The listeners are
        // attached after both animations are loaded.
        shareShowAnimation = AnimationUtils.loadAnimation(this, R.anim.r);
        shareHideAnimation = AnimationUtils.loadAnimation(this, R.anim.t);
        shareShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationRepeat(Animation animation) {
            }

            public final void onAnimationStart(Animation animation) {
            }

            public final void onAnimationEnd(Animation animation) {
                shareCanShow = false;
            }
        });
        shareHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationRepeat(Animation animation) {
            }

            public final void onAnimationStart(Animation animation) {
                shareCanHide = false;
            }

            public final void onAnimationEnd(Animation animation) {
                shareToggleView.clearAnimation();
                shareToggleView.setVisibility(View.INVISIBLE);
                shareCanHide = true;
                shareCanShow = true;
            }
        });
        // The action (delete-confirm) panel follows the grid's pattern, with its own flags.
        actionShowAnimation = AnimationUtils.loadAnimation(this, R.anim.v);
        actionShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationRepeat(Animation animation) {
            }

            public final void onAnimationStart(Animation animation) {
            }

            public final void onAnimationEnd(Animation animation) {
                actionCanShow = false;
            }
        });
        actionHideAnimation = AnimationUtils.loadAnimation(this, R.anim.w);
        actionHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationRepeat(Animation animation) {
            }

            public final void onAnimationStart(Animation animation) {
                actionCanHide = false;
            }

            public final void onAnimationEnd(Animation animation) {
                actionPanel.clearAnimation();
                actionPanel.setVisibility(View.INVISIBLE);
                actionCanShow = true;
                actionCanHide = true;
            }
        });
        // The view that goes with the action panel always animates together with it, and callers
        // check both flag pairs before they start either view.
        actionViewShowAnimation = AnimationUtils.loadAnimation(this, R.anim.r);
        actionViewHideAnimation = AnimationUtils.loadAnimation(this, R.anim.t);
        actionViewShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationRepeat(Animation animation) {
            }

            public final void onAnimationStart(Animation animation) {
            }

            public final void onAnimationEnd(Animation animation) {
                actionViewCanShow = false;
            }
        });
        actionViewHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationRepeat(Animation animation) {
            }

            public final void onAnimationStart(Animation animation) {
                actionViewCanHide = false;
            }

            public final void onAnimationEnd(Animation animation) {
                actionPanelView.clearAnimation();
                actionPanelView.setVisibility(View.INVISIBLE);
                actionViewCanHide = true;
                actionViewCanShow = true;
            }
        });
        // Fades the overlay container in and out. The app bar offset listener in initViews drives
        // it.
        toolbarAnimator = new FadeAnimator(overlayContainer);
        // Makes the loading overlay visible for exactly the length of this animation. hideTopPanel
        // plays it after a successful save.
        overlayFadeAnimation = AnimationUtils.loadAnimation(this, R.anim.an);
        overlayFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationStart(Animation animation) {
                loadingOverlay.setVisibility(View.VISIBLE);
            }

            public final void onAnimationRepeat(Animation animation) {
            }

            public final void onAnimationEnd(Animation animation) {
                loadingOverlay.setVisibility(View.INVISIBLE);
            }
        });
        // Runs after the views and animations exist, because initData's selection listener and
        // delayed tasks start these animations.
        initData();
        // For unpurchased installs only, the pro screen shows while the stored start count is at
        // most 1, and the count then rises by one. Counts 0 and 1 therefore show it and store 1
        // and 2; from 2 on, the count is stored unchanged and the screen stays hidden.
        if (!BillingManager.checkPurchased(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppPreferences.getInstance(MainActivity.this);
                    int i = AppPreferences.getAppStartCount();
                    if (i <= 1) {
                        ProVideoActivity.start(MainActivity.this, "App_Start_Up");
                        i++;
                    }
                    AppPreferences.getInstance(MainActivity.this);
                    AppPreferences.setAppStartCount(i);
                }
            }, 500);
        }
    }

    /**
     * Always stores "" for both flags, so a restored activity reads them back as "no post-save
     * action".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("isNeedShow", "");
        outState.putString("isChanged", "");
    }

    /**
     * Acts only when the purchase state differs from wasConnected. On a lost purchase it shows the
     * trial button and turns the HD setting off. On a new purchase it removes the button.
     */
    private void updateTrialButton() {
        if (this.wasConnected != BillingManager.checkPurchased(this)) {
            this.wasConnected = BillingManager.checkPurchased(this);
            if (!this.wasConnected) {
                this.trialButton.setVisibility(View.VISIBLE);
                AppPreferences.getInstance(this);
                AppPreferences.setSettingSwitchHd(false);
            } else {
                this.trialButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds every view, sets up the grid, the Facebook share callback, the app bar behaviour and
     * the two quit dialogs, and prepares the store and camera-screen fragments.
     */
    @Override
    protected final void initViews() {
        toolbarIcon = (ImageView) findViewById(R.id.h8);
        headerIcon = (ImageView) findViewById(R.id.h3);
        titleIcon = (ImageView) findViewById(R.id.hc);
        cameraButton = (LinearLayout) findViewById(R.id.k6);
        photoButton = (LinearLayout) findViewById(R.id.k9);
        collageButton = (LinearLayout) findViewById(R.id.k7);
        workspaceSettingButton = (ImageView) findViewById(R.id.ce);
        headerImage = (ImageView) findViewById(R.id.bu);
        gridPanel = findViewById(R.id.s9);
        gridCloseButton = (ImageView) findViewById(R.id.fq);
        editButton = (ImageView) findViewById(R.id.fp);
        shareButton = (ImageView) findViewById(R.id.fs);
        deleteButton = (ImageView) findViewById(R.id.fr);
        workspaceList = (RecyclerView) findViewById(R.id.ms);
        // The grid has three columns and scrolls vertically.
        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        workspaceList.setLayoutManager(gridLayoutManager);
        workspaceAdapter = new FileGridAdapter(this);
        workspaceList.setAdapter(workspaceAdapter);
        // 2.5 dp is converted to pixels once and used for all four sides of each cell's spacing.
        int p = DensityUtils.dpToPx(this, 2.5f);
        workspaceList.addItemDecoration(new GridSpacingItemDecoration(p, p, p, p));
        topPanel = (ConstraintLayout) findViewById(R.id.da);
        saveButton = (FrameLayout) findViewById(R.id.ns);
        facebookShareButton = (LinearLayout) findViewById(R.id.np);
        instagramShareButton = (LinearLayout) findViewById(R.id.nq);
        snapchatShareButton = (LinearLayout) findViewById(R.id.nt);
        moreShareButton = (LinearLayout) findViewById(R.id.nr);
        shareToggleButton = (ImageView) findViewById(R.id.no);
        shareToggleView = findViewById(R.id.nu);
        actionPanel = (ConstraintLayout) findViewById(R.id.d6);
        actionPanelView = findViewById(R.id.e9);
        deleteLabel = (TextView) findViewById(R.id.e7);
        selectLabel = (TextView) findViewById(R.id.e6);
        shareHandler = new CallbackManagerImpl();
        exportTask = new ShareDialog(this);
        // Every share outcome, whether success, cancel or error, re-enables the Facebook button
        // and closes the share panel. An error also shows its text in a toast.
        exportTask.registerCallback(this.shareHandler, new ShareCallback() {
            @Override
            public final void onSuccess(Object obj) {
                Log.e("log", "onSuccess === >> " + ((ShareResult.ShareResultData) obj));
                facebookShareButton.setEnabled(true);
                onShareFinished();
            }

            @Override
            public final void onCancel() {
                Log.e("log", "onCancel === >> ");
                facebookShareButton.setEnabled(true);
                onShareFinished();
            }

            @Override
            public final void onError(ShareError adm) {
                Log.e("log", "onError === >> " + adm);
                Toast.makeText(MainActivity.this, adm.toString(), Toast.LENGTH_SHORT).show();
                facebookShareButton.setEnabled(true);
                onShareFinished();
            }
        });
        appBarLayout = (AppBarLayout) findViewById(R.id.av);
        overlayContainer = (FrameLayout) findViewById(R.id.f3);
        settingsButton = (ImageView) findViewById(R.id.cf);
        settingsButton.setOnClickListener(this);
        // An offset of 0 means the bar is fully expanded, and then the toolbar overlay fades out.
        // Any other offset fades it in.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.e("log", "verticalOffset ========= > " + verticalOffset);
                if (verticalOffset == 0) {
                    toolbarAnimator.hide();
                } else {
                    toolbarAnimator.show();
                }
            }
        });
        // Replaces the app bar's behaviour so that its drag callback can refuse user drags except
        // while appBarSilentUpdate is set.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        final AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public final boolean canDrag(AppBarLayout appBarLayout) {
                return appBarSilentUpdate;
            }
        });
        layoutParams.setBehavior(behavior);
        backQuitView = (QuitView) findViewById(R.id.ln);
        // The confirm action calls the superclass's onBackPressed directly, so this class's own
        // override, which would only reopen this dialog, is skipped.
        backQuitView.setCallBack(new QuitView.ConfirmCallback() {
            @Override
            public final void onConfirm() {
                MainActivity.super.onBackPressed();
            }
        });
        exitQuitView = (QuitView) findViewById(R.id.eq);
        // The exit dialog finishes the activity and then sends signal 9 (SIGKILL) to its own
        // process.
        exitQuitView.setCallBack(new QuitView.ConfirmCallback() {
            @Override
            public final void onConfirm() {
                finish();
                Process.sendSignal(Process.myPid(), 9);
            }
        });
        tipLayout = (ConstraintLayout) findViewById(R.id.d7);
        loadingOverlay = (FrameLayout) findViewById(R.id.mx);
        DrawableBuilder.create().color("#F2FFFFFF").radius(this, 2.0f).apply(loadingOverlay);
        trialButton = (Button) findViewById(R.id.bz);
        DrawableBuilder.create().color("#D6D6D6").radius(this, 2.0f).apply(trialButton);
        // The trial button is shown for unpurchased installs only. updateTrialButton handles later
        // changes.
        if (!BillingManager.checkPurchased(this)) {
            trialButton.setVisibility(View.VISIBLE);
        }
        // Creates the store fragment hidden if no fragment with its tag survives recreation.
        initCameraFragment(false);
        String photoEditClassName = CameraScreenFragment.class.getName();
        // The camera screen is added and then detached at once, so it exists in the manager under
        // its class-name tag but doesn't show until showCameraFragmentForPermission attaches it.
        photoEditFragment = (CameraScreenFragment) findFragment(photoEditClassName);
        if (photoEditFragment == null) {
            photoEditFragment = new CameraScreenFragment();
            CameraScreenFragment fragment = photoEditFragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.x, R.anim.y).add(R.id.f7, fragment, photoEditClassName).detach(fragment).commit();
            try {
                // Runs the transaction now so the fragment can be found straight away. An
                // IllegalStateException from this call is ignored.
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException ignore) {
            }
        }
        // Reassigned on every initViews call, so a fragment restored after recreation also calls
        // this activity. A filter change opens the store fragment.
        photoEditFragment.filterChangeListener = new CameraScreenFragment.FilterChangeListener() {
            @Override
            public final void onFilterChange() {
                toggleCameraFragment(true);
            }
        };
    }

    @Override
    protected final void initData() {
        // Bit 2 of the flags is ApplicationInfo.FLAG_DEBUGGABLE. A debuggable build kills its own
        // process here.
        final ApplicationInfo appi = getApplicationInfo();
        int flag = appi.flags;
        flag = flag & 2;
        if (flag != 0) {
            Process.killProcess(Process.myPid());
        }
        // Compares the installed signature with a fixed digest. A mismatch blocks the back key and
        // shows the exit dialog in place of the home screen.
        final boolean verify = PackageChecker.checkSignature(this, getPackageName(), "8d584125f312cf2810b832cd87602f97");
        if (!verify) {
            exitPending = true;
            showQuitView(exitQuitView);
        } else if (backAfterSaveAction.isEmpty() && RatingPromptHelper.shouldShowRating(this)) {
            try {
                AnalyticsHelper.logEvent(this, "rating_popup");
            } catch (Exception ignored) {
            }
            new RatingDialog(this).disableCancel().show();
        }
        // Must exist before loadWorkspaces, which appends to it.
        workspaceFolders = new ArrayList<>();
        loadWorkspaces();
        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        collageButton.setOnClickListener(this);
        gridCloseButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        workspaceSettingButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        final String photoPickerClassName = PhotoPickerFragment.class.getName();
        // A picker that survives recreation gets its callback attached again. Otherwise
        // showPhotoPicker attaches the callback when it creates the picker.
        photoFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentByTag(photoPickerClassName);
        if (photoFragment != null) {
            setPhotoCallback();
        }
        saveButton.setOnClickListener(this);
        facebookShareButton.setOnClickListener(this);
        instagramShareButton.setOnClickListener(this);
        snapchatShareButton.setOnClickListener(this);
        moreShareButton.setOnClickListener(this);
        shareToggleButton.setOnClickListener(this);
        shareToggleView.setOnClickListener(this);
        DrawableBuilder.create().color("#FFC44C").radius(this, 3.0F).apply(saveButton);
        trialButton.setOnClickListener(this);
        // Sets the buttons by selection size. One item shows edit, Instagram, Facebook and save.
        // Two to six items leave only Facebook, more and delete. Seven or more also hide Facebook.
        // A non-empty selection brings the grid panel in, and an empty one sends it out.
        workspaceAdapter.selectionListener = new FileGridAdapter.SelectionListener() {
            @Override
            public final void onSelectionChanged(List<Integer> positions) {
                selectedPositions = positions;
                // A null list takes the non-empty branch but matches no size case, so the buttons
                // keep their state and only the grid panel may show.
                if (positions == null || positions.size() != 0) {
                    if (positions != null && positions.size() > 1 && positions.size() < 7) {
                        editButton.setVisibility(View.GONE);
                        instagramShareButton.setVisibility(View.GONE);
                        snapchatShareButton.setVisibility(View.GONE);
                        facebookShareButton.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.GONE);
                    } else if (positions != null && positions.size() <= 1) {
                        try {
                            AnalyticsHelper.logEvent(MainActivity.this, "workspace_select");
                        } catch (Exception ignored) {
                        }
                        editButton.setVisibility(View.VISIBLE);
                        instagramShareButton.setVisibility(View.VISIBLE);
                        facebookShareButton.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.VISIBLE);
                    } else if (positions != null && positions.size() >= 7) {
                        editButton.setVisibility(View.GONE);
                        instagramShareButton.setVisibility(View.GONE);
                        snapchatShareButton.setVisibility(View.GONE);
                        facebookShareButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.GONE);
                    }
                    if (gridPanel.getVisibility() == View.INVISIBLE && gridCanShow) {
                        gridPanel.setVisibility(View.VISIBLE);
                        gridPanel.startAnimation(gridShowAnimation);
                    }
                } else if (gridPanel.getVisibility() == View.VISIBLE && gridCanHide) {
                    gridPanel.startAnimation(gridHideAnimation);
                }
            }
        };
        // The share buttons for apps that aren't enabled on the device are hidden. The Snapchat
        // button is always hidden here.
        if (!isPackageEnabled(this, "com.facebook.katana")) {
            facebookShareButton.setVisibility(View.GONE);
        }
        if (!isPackageEnabled(this, "com.instagram.android")) {
            instagramShareButton.setVisibility(View.GONE);
        }
        snapchatShareButton.setVisibility(View.GONE);
        deleteLabel.setOnClickListener(this);
        selectLabel.setOnClickListener(this);
        // The adapter gets the freshly loaded list only after the listener is set, so the
        // selections made below are reported to it.
        workspaceAdapter.setItems(this.workspaceFolders);
        // After a save, position 0 is the newest workspace because of the sort. The share panel
        // opens 200 ms later, and for unpurchased installs the pro screen opens as a collage or a
        // photo save, chosen by that workspace's marker.
        if (backAfterSaveAction.equals("true") && backAfterSaveChangedAction.equals("true")) {
            workspaceFolders.get(0);
            workspaceAdapter.toggleSelection(0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (topPanel.getVisibility() == View.INVISIBLE && topPanelCanShow &&
                            shareToggleView.getVisibility() == View.INVISIBLE && shareCanShow) {
                        topPanel.setVisibility(View.VISIBLE);
                        topPanel.startAnimation(topPanelShowAnimation);
                        shareToggleView.setVisibility(View.VISIBLE);
                        shareToggleView.startAnimation(shareShowAnimation);
                    }
                    if (!BillingManager.checkPurchased(MainActivity.this)) {
                        if (isCollageWorkspace(MainActivity.this.workspaceFolders.get(0))) {
                            ProVideoActivity.start(MainActivity.this, "Collage_Save");
                        } else {
                            ProVideoActivity.start(MainActivity.this, "Photo_Save");
                        }
                    }
                }
            }, 200);
        } else if (backAfterSaveAction.equals("false") && backAfterSaveChangedAction.equals("false")
                && selectedIndex >= 0 && selectedIndex < workspaceFolders.size()) {
            // "false"/"false" reselects the work the edit button opened (static selectedIndex). It
            // is used once: an editor entered from the camera or the album leaves -1, selecting
            // nothing.
            final int index = selectedIndex;
            selectedIndex = -1;
            workspaceAdapter.toggleSelection(index);
            // Same delayed panel and pro screen as the true/true case, but for the saved index.
            // The local index holds it because selectedIndex has already been reset.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (topPanel.getVisibility() == View.INVISIBLE && topPanelCanShow &&
                            shareToggleView.getVisibility() == View.INVISIBLE && shareCanShow) {
                        topPanel.setVisibility(View.VISIBLE);
                        topPanel.startAnimation(topPanelShowAnimation);
                        shareToggleView.setVisibility(View.VISIBLE);
                        shareToggleView.startAnimation(shareShowAnimation);
                    }
                    if (!BillingManager.checkPurchased(MainActivity.this)) {
                        if (isCollageWorkspace(MainActivity.this.workspaceFolders.get(index))) {
                            ProVideoActivity.start(MainActivity.this, "Collage_Save");
                        } else {
                            ProVideoActivity.start(MainActivity.this, "Photo_Save");
                        }
                    }
                }
            }, 200);
        }
        // Tapping this view only dismisses the empty-workspace tip.
        findViewById(R.id.m9).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Storage permission is checked on every start and requested only when it is missing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getStorageForPermissions();
    }

    /**
     * Turns the workspace directory into the sorted list. A missing directory is created and the
     * tip shown; an empty one shows the tip. Otherwise stray plain files and folders without a
     * .txt marker are removed, the directory is listed again and sorted newest first, and the
     * result is appended to workspaceFolders.
     */
    private void loadWorkspaces() {
        showLoading(true);
        final File workspaceDir = new File(StorageDirs.getWorkspaceDir(this));
        if (!workspaceDir.exists()) {
            hideLoading();
            workspaceDir.mkdirs();
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            // listFiles gives null when the directory can't be read, and that case is treated like
            // an empty directory.
            this.workspaceFiles = workspaceDir.listFiles();
            if (this.workspaceFiles == null || this.workspaceFiles.length == 0) {
                tipLayout.setVisibility(View.VISIBLE);
                hideLoading();
            } else {
                // Plain files are deleted directly. A folder with no .txt child is removed with
                // all its contents, and so is any entry marked not effective.
                for (File file : this.workspaceFiles) {
                    boolean isEffectiveWorkspace = false;
                    if (file.isDirectory()) {
                        for (File child : file.listFiles()) {
                            if (child.getName().endsWith(".txt")) {
                                isEffectiveWorkspace = true;
                            }
                        }
                    } else {
                        file.delete();
                    }
                    if (!isEffectiveWorkspace) {
                        deleteRecursively(file);
                    }
                }
                // Listed again, so that only the surviving folders are sorted and indexed.
                this.workspaceFiles = new File(StorageDirs.getWorkspaceDir(this)).listFiles();
                // Arrays.asList wraps the array itself, so this sort reorders workspaceFiles in
                // place. The list added below therefore shares its order, which keeps the two
                // aligned by position.
                Collections.sort(Arrays.asList(this.workspaceFiles), new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // The time comes from the marker name. For example, "1234_1.txt" becomes
                        // "1234_1", then "1234", then 1234. If a folder has several markers, the
                        // last one listed counts. A folder without a marker keeps 0 and sorts
                        // last. A stem that isn't a number makes parseLong throw out of the sort.
                        long firstTime = 0;
                        long secondTime = 0;
                        String name;
                        for (File file : o1.listFiles()) {
                            if (file.getName().endsWith(".txt")) {
                                name = file.getName().replaceAll(".txt", "");
                                if (name.endsWith("_1")) {
                                    name = name.replaceAll("_1", "");
                                } else if (name.endsWith("_0")) {
                                    name = name.replaceAll("_0", "");
                                }
                                firstTime = Long.parseLong(name);
                            }
                        }
                        for (File file : o2.listFiles()) {
                            if (file.getName().endsWith(".txt")) {

                                name = file.getName().replaceAll(".txt", "");
                                if (name.endsWith("_1")) {
                                    name = name.replaceAll("_1", "");
                                } else if (name.endsWith("_0")) {
                                    name = name.replaceAll("_0", "");
                                }
                                secondTime = Long.parseLong(name);
                            }
                        }
                        // Newest first; a long compare, as marker times far apart overflow an int.
                        return Long.compare(secondTime, firstTime);
                    }
                });
                // Appends; it doesn't replace. The delete path clears the list before it calls
                // this method again.
                this.workspaceFolders.addAll(Arrays.asList(this.workspaceFiles));
                hideLoading();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The trial button opens the pro screen for a result, and onActivityResult then
            // refreshes the trial button's visibility.
            case R.id.bz:
                ProVideoActivity.startForResult(MainActivity.this, "Home_Free_Trial");
                break;
            case R.id.ce:
                try {
                    AnalyticsHelper.logEvent(MainActivity.this, "workspace_setting_click");
                } catch (Exception ignored) {
                }
                SettingActivity.launch(MainActivity.this);
                break;
            case R.id.cf:
                SettingActivity.launch(MainActivity.this);
                break;
            case R.id.d7:
                tipLayout.setVisibility(View.GONE);
                break;
            // Cancels the delete confirmation by hiding the action panel and its view together.
            case R.id.e6:
                if (actionPanel.getVisibility() == View.VISIBLE && actionCanHide &&
                        actionPanelView.getVisibility() == View.VISIBLE && actionViewCanHide) {
                    actionPanel.startAnimation(actionHideAnimation);
                    actionPanelView.startAnimation(actionViewHideAnimation);
                }
                break;
            // Confirms deletion. The panel is hidden first, and the selected workspaces are then
            // removed from disk and the grid rebuilt.
            case R.id.e7:
                if (actionPanel.getVisibility() == View.VISIBLE && actionCanHide &&
                        actionPanelView.getVisibility() == View.VISIBLE && actionViewCanHide) {
                    actionPanel.startAnimation(actionHideAnimation);
                    actionPanelView.startAnimation(actionViewHideAnimation);
                    if (selectedPositions.size() != 0) {
                        // Ascending order lets each later index be corrected by the count of
                        // removals before it.
                        Collections.sort(selectedPositions, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer o1, Integer o2) {
                                int i = o1 - o2;
                                if (i == 0) {
                                    return -1;
                                }
                                return i;
                            }
                        });
                        // Each earlier removal shifts the later items down by one. With the
                        // selection [2, 5], index 2 is removed, then 5 - 1 = 4, which was
                        // originally 5. Files are deleted by their original index, because
                        // workspaceFiles isn't shifted.
                        for (int i = 0; i < selectedPositions.size(); i++) {
                            workspaceFolders.remove((selectedPositions.get(i)) - i);
                            deleteRecursively(workspaceFiles[selectedPositions.get(i)]);
                        }
                        // The in-memory removals are discarded, and the list is rebuilt from disk
                        // by loadWorkspaces.
                        workspaceFolders.clear();
                        selectedPositions.clear();
                        loadWorkspaces();
                        if (workspaceAdapter != null) {
                            // toggleSelection(-1) is the call this class makes wherever it drops
                            // the selection. setItems then hands the rebuilt list to the adapter.
                            workspaceAdapter.toggleSelection(-1);
                            workspaceAdapter.setItems(workspaceFolders);
                        }
                        // If the last visible cell is at position 12 or less, the bar expands at
                        // once, with no animation, while appBarSilentUpdate is set to true.
                        if (gridLayoutManager.findLastVisibleItemPosition() <= 12) {
                            appBarSilentUpdate = true;
                            appBarLayout.setExpanded(true, false);
                            appBarSilentUpdate = false;
                        }
                    }
                }
                break;
            case R.id.fp:
                try {
                    AnalyticsHelper.logEvent(MainActivity.this, "workspace_select_editor_click");
                } catch (Exception ignored) {
                }
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    // Remembered statically, so the screen opened after the editor returns with
                    // "false"/"false" can reselect this workspace.
                    selectedIndex = selectedPositions.get(0);
                    File file = workspaceFiles[selectedPositions.get(0)];
                    if (file != null) {
                        boolean isCollageWorkspace = false;
                        // Any marker ending in _1.txt makes the folder a collage, which opens in
                        // the cut-and-paste editor. Any other folder opens in the photo editor.
                        for (File child : file.listFiles()) {
                            if (child.getName().endsWith("_1.txt")) {
                                isCollageWorkspace = true;
                            }
                        }
                        if (isCollageWorkspace) {
                            AnalyticsHelper.reportEvent(MainActivity.this, "collage_editor_startup_source", "WorkSpace");
                            CutpasteActivity.startWithWorkspace(MainActivity.this, file.getAbsolutePath());
                        } else {
                            AnalyticsHelper.reportEvent(MainActivity.this, "photo_editor_startup_source", "WorkSpace");
                            ImageEditActivity.startForResult(MainActivity.this, file.getAbsolutePath());
                        }
                    }
                }
                break;
            // The close button hides the grid panel and drops the selection.
            case R.id.fq:
                if (gridPanel.getVisibility() == View.VISIBLE && gridCanHide) {
                    gridPanel.startAnimation(gridHideAnimation);
                    if (workspaceAdapter != null) {
                        workspaceAdapter.toggleSelection(-1);
                    }
                }
                break;
            // Delete only opens the confirm panel. The actual removal happens in the e7 case.
            case R.id.fr:
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    AnalyticsHelper.reportEvent(MainActivity.this, "workspace_select_delete_click", "" + selectedPositions.size());
                }
                if (actionPanel.getVisibility() == View.INVISIBLE && actionCanShow &&
                        actionPanelView.getVisibility() == View.INVISIBLE && actionViewCanShow) {
                    actionPanel.setVisibility(View.VISIBLE);
                    actionPanel.startAnimation(actionShowAnimation);
                    actionPanelView.setVisibility(View.VISIBLE);
                    actionPanelView.startAnimation(actionViewShowAnimation);
                }
                break;
            // Share opens the top panel and the share strip together, and only while both are
            // fully hidden.
            case R.id.fs:
                AnalyticsHelper.reportEvent(MainActivity.this, "workspace_select_share_click", "" + selectedPositions.size());
                if (topPanel.getVisibility() == View.INVISIBLE && topPanelCanShow &&
                        shareToggleView.getVisibility() == View.INVISIBLE && shareCanShow) {
                    topPanel.setVisibility(View.VISIBLE);
                    topPanel.startAnimation(topPanelShowAnimation);
                    shareToggleView.setVisibility(View.VISIBLE);
                    shareToggleView.startAnimation(shareShowAnimation);
                }
                break;
            // Opening the camera goes through the permission check; without permission it only
            // asks.
            case R.id.k6:
                showCameraFragmentForPermission();
                break;
            case R.id.k7:
                tipLayout.setVisibility(View.GONE);
                try {
                    AnalyticsHelper.logEvent(MainActivity.this, "workspace_collage_click");
                } catch (Exception ignored) {
                }
                PinsMainActivity.start(MainActivity.this);
                break;
            case R.id.k9:
                tipLayout.setVisibility(View.GONE);
                try {
                    AnalyticsHelper.logEvent(MainActivity.this, "workspace_photo_click");
                } catch (Exception ignored) {
                }
                showPhotoPicker();
                break;
            // Closes the share panel. A pending post-save selection is dropped and its flags
            // reset, so the post-save state acts only once.
            case R.id.no:
            case R.id.nu:
                if (topPanel.getVisibility() == View.VISIBLE && topPanelCanHide &&
                        shareToggleView.getVisibility() == View.VISIBLE && shareCanHide) {
                    topPanel.startAnimation(topPanelHideAnimation);
                    shareToggleView.startAnimation(shareHideAnimation);
                }
                if (backAfterSaveAction.equals("true") && backAfterSaveChangedAction.equals("true") && workspaceAdapter != null) {
                    workspaceAdapter.toggleSelection(-1);
                    backAfterSaveAction = "";
                    backAfterSaveChangedAction = "";
                }
                if (backAfterSaveAction.equals("false") && backAfterSaveChangedAction.equals("false") && workspaceAdapter != null) {
                    workspaceAdapter.toggleSelection(-1);
                    backAfterSaveAction = "";
                    backAfterSaveChangedAction = "";
                }
                break;
            // Non-premium users get a toast and return early, so the button stays enabled.
            // Otherwise the button stays disabled until the share callback or onActivityResult
            // re-enables it.
            case R.id.np:
                if (!MagicalApplication.isPremium()) {
                    Toast.makeText(this, getResources().getString(R.string.ec), Toast.LENGTH_SHORT).show();
                    return;
                }
                AnalyticsHelper.reportEvent(MainActivity.this, "workspace_select_share_logo_click", "Facebook");
                facebookShareButton.setEnabled(false);
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    exportSelected(selectedPositions);
                } else {
                    Toast.makeText(this, "未选中照片", Toast.LENGTH_SHORT).show();
                }
                break;
            // Sends the first selected workspace's thumbImg.png straight to Instagram, with
            // request code 1, so onActivityResult re-enables the buttons.
            case R.id.nq:
                if (!MagicalApplication.isPremium()) {
                    Toast.makeText(this, getResources().getString(R.string.ec), Toast.LENGTH_SHORT).show();
                    return;
                }
                AnalyticsHelper.reportEvent(MainActivity.this, "workspace_select_share_logo_click", "Instagram");
                instagramShareButton.setEnabled(false);
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    String thumbPath = findThumbPath(workspaceFolders.get(selectedPositions.get(0)));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri(thumbPath));
                    shareIntent.setPackage("com.instagram.android");
                    try {
                        startActivityForResult(shareIntent, 1);
                    } catch (Exception e) {
                        Toast.makeText(this, getResources().getString(R.string.gi), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "未选中照片", Toast.LENGTH_SHORT).show();
                }
                break;
            // Shares every selected thumbnail through the system chooser.
            case R.id.nr:
                if (!MagicalApplication.isPremium()) {
                    Toast.makeText(this, getResources().getString(R.string.ec), Toast.LENGTH_SHORT).show();
                    return;
                }
                AnalyticsHelper.reportEvent(MainActivity.this, "workspace_select_share_logo_click", "More");
                moreShareButton.setEnabled(false);
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    shareImages(selectedPositions);
                } else {
                    Toast.makeText(this, "未选中照片", Toast.LENGTH_SHORT).show();
                }
                break;
            // Saving needs write permission; without it this only asks.
            case R.id.ns:
                saveCameraRollForPermission();
                break;
            // Same flow as Instagram, aimed at Snapchat's package.
            case R.id.nt:
                if (!MagicalApplication.isPremium()) {
                    Toast.makeText(this, getResources().getString(R.string.ec), Toast.LENGTH_SHORT).show();
                    return;
                }
                AnalyticsHelper.reportEvent(MainActivity.this, "workspace_select_share_logo_click", "Snapchat");
                snapchatShareButton.setEnabled(false);
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    String thumbPath = findThumbPath(workspaceFolders.get(selectedPositions.get(0)));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri(thumbPath));
                    shareIntent.setPackage("com.snapchat.android");
                    try {
                        startActivityForResult(shareIntent, 1);
                    } catch (Exception e) {
                        Toast.makeText(this, getResources().getString(R.string.gl), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "未选中照片", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The request code matches the one passed to requestPermissions and checked in
     * onPermissionDenied. With both permissions granted, the detached camera screen is attached.
     */
    @PermissionRequest(101)
    private void showCameraFragmentForPermission() {
        final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionHelper.hasPermissions(this, permissions)) {
            tipLayout.setVisibility(View.GONE);
            try {
                AnalyticsHelper.logEvent(MainActivity.this, "workspace_camera_click");
            } catch (Exception ignored) {
            }
            Fragment fragment = this.photoEditFragment;
            if (!fragment.isAdded()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.x, R.anim.y).attach(fragment).commitAllowingStateLoss();
                try {
                    fragmentManager.executePendingTransactions();
                } catch (IllegalStateException ignored) {
                }
            }
        } else {
            PermissionHelper.requestPermissions(this, getResources().getString(R.string.eq), 101, permissions);
        }
    }

    /**
     * Request code 104. Save is disabled until MediaScanHandler or a service disconnect enables it
     * again.
     */
    @PermissionRequest(104)
    private void saveCameraRollForPermission() {
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionHelper.hasPermissions(this, permissions)) {
            try {
                AnalyticsHelper.logEvent(MainActivity.this, "workspace_select_share_save_click");
            } catch (Exception ignored) {
            }
            saveButton.setEnabled(false);
            if (selectedPositions != null && selectedPositions.size() > 0) {
                File file = workspaceFiles[selectedPositions.get(0)];
                if (file != null) {
                    // The loop stops at the first _1.txt marker, which makes the workspace a
                    // collage.
                    boolean isCollageWorkspace = false;
                    for (File child : file.listFiles()) {
                        if (child.getName().endsWith("_1.txt")) {
                            isCollageWorkspace = true;
                            break;
                        }
                    }

                    // A collage is rebuilt as an HdCanvas with its filter data and sent to
                    // HdService. A photo workspace is sent by path to ArtistHdService. Both paths
                    // reply through messenger.
                    if (isCollageWorkspace) {
                        String workspacePath = workspaceFolders.get(selectedPositions.get(0)).getAbsolutePath();
                        showLoading(false);
                        // Runs before the HD setting is read, so a lapsed purchase has already
                        // turned HD off for this save.
                        updateTrialButton();
                        AppPreferences.getInstance(this);
                        boolean useHd = AppPreferences.isSettingSwitchHd();
                        if (useHd) {
                            AnalyticsHelper.reportEvent(this, "collage_editor_save_definition_used", "HighDefinition-On");
                        } else {
                            AnalyticsHelper.reportEvent(this, "collage_editor_save_definition_used", "HighDefinition-Off");
                        }
                        HdService.bindHdService(this, this.hdServiceConnection);
                        HdCanvas hdCanvas = HdCanvasBuilder.buildHdCanvas(this, workspacePath, useHd);
                        FilterData filterData = HdCanvasBuilder.loadFilterData(this, workspacePath);
                        HdService.startHdService(this, this.messenger, hdCanvas, filterData, "filter");
                    } else {
                        String workspacePath = workspaceFolders.get(selectedPositions.get(0)).getAbsolutePath();
                        showLoading(false);
                        updateTrialButton();
                        AppPreferences.getInstance(this);
                        boolean useHd = AppPreferences.isSettingSwitchHd();
                        if (useHd) {
                            AnalyticsHelper.reportEvent(this, "photo_editor_save_definition_used", "HighDefinition-On");
                        } else {
                            AnalyticsHelper.reportEvent(this, "photo_editor_save_definition_used", "HighDefinition-Off");
                        }
                        ArtistHdService.bindActionHd(this, this.hdServiceConnection);
                        ArtistHdService.startActionHd(this, this.messenger, workspacePath, useHd);
                    }
                }
            }
        } else {
            PermissionHelper.requestPermissions(this, getResources().getString(R.string.er), 104, permissions);
        }
    }

    @Override
    public final void onPermissionDenied(int requestCode) {
        if (requestCode == 100) {
            Toast.makeText(this, getResources().getString(R.string.er), Toast.LENGTH_SHORT).show();
        }
        if (requestCode == 101) {
            Toast.makeText(this, getResources().getString(R.string.eq), Toast.LENGTH_SHORT).show();
        }
        if (requestCode == 104) {
            Toast.makeText(this, getResources().getString(R.string.er), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes depth first, because a directory must be empty before File.delete can remove it.
     * When listFiles returns null the method returns without touching the file.
     */
    private void deleteRecursively(File file) {
        if (file.exists()) {
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteRecursively(children[i]);
                } else {
                    children[i].delete();
                }
            }
        }
        file.delete();
    }

    /**
     * Returns the path of the workspace's thumbImg.png, or null when the folder has none.
     */
    private static String findThumbPath(File workspace) {
        for (File workspaceFile : workspace.listFiles()) {
            if (workspaceFile.getName().equals("thumbImg.png")) {
                return workspaceFile.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Closes the share panel if it is fully shown. Share results call this method.
     */
    public final void onShareFinished() {
        if (this.topPanel.getVisibility() == View.VISIBLE && this.topPanelCanHide && this.shareToggleView.getVisibility() == View.VISIBLE && this.shareCanHide) {
            this.topPanel.startAnimation(this.topPanelHideAnimation);
            this.shareToggleView.startAnimation(this.shareHideAnimation);
        }
    }

    /**
     * Runs after a successful save. It re-enables save, closes the share panel, flashes the
     * loading overlay through its fade animation, and drops the selection.
     */
    public final void hideTopPanel() {
        saveButton.setEnabled(true);
        if (this.topPanel.getVisibility() == View.VISIBLE && this.topPanelCanHide && this.shareToggleView.getVisibility() == View.VISIBLE && this.shareCanHide) {
            this.topPanel.startAnimation(this.topPanelHideAnimation);
            this.shareToggleView.startAnimation(this.shareHideAnimation);
        }
        loadingOverlay.clearAnimation();
        loadingOverlay.startAnimation(overlayFadeAnimation);
        if (workspaceAdapter != null) {
            workspaceAdapter.toggleSelection(-1);
        }
    }

    /**
     * A file:// uri makes startActivity throw from Android N on, so a single-image share gets the
     * file's MediaStore uri, as shareImages does.
     */
    private Uri shareUri(String path) {
        // Before Android N a file uri is returned. From N on, the MediaStore row whose DATA column
        // equals the path is looked up, and if there is none a new row is inserted and its uri
        // returned.
        File file = new File(path);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + cursor.getInt(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Builds one uri per selected thumbnail in the same way as shareUri. A thumbnail that has no
     * row and no file adds null. Callers pass selectedPositions itself, which the loop reads as
     * well.
     */
    private void shareImages(List<Integer> fileIndices) {
        ArrayList<Uri> imageUris = new ArrayList<>();
        Uri uri = null;
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (int i = 0; i < fileIndices.size(); i++) {
                File file = new File(findThumbPath(workspaceFolders.get(selectedPositions.get(i))));
                String filePath = file.getAbsolutePath();
                Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/images/media");
                    uri = Uri.withAppendedPath(baseUri, "" + id);
                } else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    uri = null;
                }
                if (cursor != null) {
                    cursor.close();
                }
                imageUris.add(uri);
            }
        } else {
            for (int i = 0; i < fileIndices.size(); i++) {
                imageUris.add(Uri.fromFile(new File(findThumbPath(workspaceFolders.get(selectedPositions.get(i))))));
            }
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);//ACTION_SEND_MULTIPLE 是多图分享
        intent.setType("image/png");
        // Lets the receiving app read the content uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        // Request code 1 makes onActivityResult re-enable the share buttons and close the panel.
        startActivityForResult(Intent.createChooser(intent, "Share img to"), 1);
    }

    /**
     * Decodes each selected thumbnail into a bitmap for the share dialog. The result arrives
     * through the callback registered in initViews.
     */
    private void exportSelected(List<Integer> selectedWorkspace) {
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        for (int i = 0; i < selectedWorkspace.size(); i++) {
            File selectedFile = workspaceFolders.get(selectedPositions.get(i));
            String thumbPath = findThumbPath(selectedFile);
            SharePhoto.Builder photoBuilder = new SharePhoto.Builder();

            Bitmap shareBitmap = BitmapUtils.decodeBitmap(MainActivity.this, thumbPath, null);
            photoBuilder.bitmap = shareBitmap;

            builder.addPhoto(photoBuilder.build());
        }
        SharePhotoContent request = builder.build();
        exportTask.show(request);
    }

    /**
     * Back closes the topmost layer first: share panel, then delete panel, then grid selection,
     * store fragment, album picker (collapsing it if expanded, else hiding it) and camera screen.
     * Only when none is open does the quit dialog appear.
     */
    @Override
    public void onBackPressed() {
        if (!exitPending) {
            if (this.topPanel.getVisibility() == View.VISIBLE && this.topPanelCanHide && this.shareToggleView.getVisibility() == View.VISIBLE && this.shareCanHide) {
                this.topPanel.startAnimation(this.topPanelHideAnimation);
                this.shareToggleView.startAnimation(this.shareHideAnimation);
            } else if (this.actionPanel.getVisibility() == View.VISIBLE && this.actionCanHide && this.actionPanelView.getVisibility() == View.VISIBLE && this.actionViewCanHide) {
                this.actionPanel.startAnimation(this.actionHideAnimation);
                this.actionPanelView.startAnimation(this.actionViewHideAnimation);
            } else if (this.gridPanel.getVisibility() == View.VISIBLE && this.gridCanHide) {
                this.gridPanel.startAnimation(this.gridHideAnimation);
                if (this.workspaceAdapter != null) {
                    this.workspaceAdapter.toggleSelection(-1);
                }
            } else if (isFragmentVisible(this.cameraFragment)) {
                this.cameraFragment.interceptBack();
            } else if (isFragmentVisible(this.photoFragment)) {
                if (this.photoFragment.expanded) {
                    this.photoFragment.closePicker();
                } else {
                    showPhotoPicker();
                }
            } else if (isFragmentVisible(this.photoEditFragment)) {
                this.photoEditFragment.exitCamera();
            } else {
                showQuitView(backQuitView);
            }
        }
    }

    /**
     * Request code 100 asks for read and write storage access.
     */
    @PermissionRequest(100)
    private void getStorageForPermissions() {
        final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionHelper.hasPermissions(this, permissions)) {
            PermissionHelper.requestPermissions(this, getResources().getString(R.string.er), 100, permissions);
        }
    }

    /**
     * Creates or finds the picker the first time and attaches its callback. After that each call
     * toggles it between shown and hidden, using different animations for each direction.
     */
    private void showPhotoPicker() {
        if (photoFragment == null) {
            final String photoPickerClassName = PhotoPickerFragment.class.getName();
            photoFragment = (PhotoPickerFragment) findFragment(photoPickerClassName);
            if (photoFragment == null) {
                photoFragment = new PhotoPickerFragment();
                switchFragment(photoFragment, R.id.ff, R.anim.x, R.anim.y, photoPickerClassName, true);
            }
            if (photoFragment != null) {
                setPhotoCallback();
            }
        } else {
            Fragment fragment = photoFragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragment.isAdded()) {
                if (fragment.isHidden()) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.x, R.anim.y).show(fragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.z, R.anim.a0).hide(fragment).commitAllowingStateLoss();
                }
                try {
                    fragmentManager.executePendingTransactions();
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    /**
     * The picker may not close itself. A picked image is checked before it opens in the photo
     * editor.
     */
    private void setPhotoCallback() {
        photoFragment.callback = new PhotoPickerFragment.PhotoPickerCallback() {
            @Override
            public final boolean canClose() {
                return false;
            }

            @Override
            public final void onPhotoSelected(String path) {
                if (FileUtils.isValidImage(MainActivity.this, path, true)) {
                    AnalyticsHelper.reportEvent(MainActivity.this, "photo_editor_startup_source", "Album");
                    ImageEditActivity.start(MainActivity.this, path);
                }
            }
        };
    }

    /**
     * The share handler sees every result first. Code 1 ends a share, codes 3 and 4 refresh the
     * trial button, and codes 5 and 6 drop the grid selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareHandler.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            moreShareButton.setEnabled(true);
            snapchatShareButton.setEnabled(true);
            instagramShareButton.setEnabled(true);
            facebookShareButton.setEnabled(true);
            onShareFinished();
        }
        if (requestCode == 3 && BillingManager.checkPurchased(this)) {
            this.trialButton.setVisibility(View.GONE);
        }
        if (requestCode == 4) {
            this.trialButton.setVisibility(!BillingManager.checkPurchased(this) ? View.VISIBLE : View.GONE);
        }
        if (requestCode == 5 && this.workspaceAdapter != null) {
            this.workspaceAdapter.toggleSelection(-1);
        }
        if (requestCode == 6 && this.workspaceAdapter != null) {
            this.workspaceAdapter.toggleSelection(-1);
        }
    }

    /**
     * Rechecks the purchase state on return from any other screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateTrialButton();
    }

    /**
     * Unbinding is attempted even if no save bound the service, and the exception that can follow
     * is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        try {
            unbindService(this.hdServiceConnection);
        } catch (Exception ignored) {
        }
    }

    /**
     * The tag suffix keeps this store instance apart from any other fragment of the same class. An
     * existing fragment with that tag is reused after recreation.
     */
    private void initCameraFragment(boolean show) {
        String tag = FilterStoreFragment.class.getName() + "_camera";
        this.cameraFragment = (FilterStoreFragment) findFragment(tag);
        if (this.cameraFragment == null) {
            this.cameraFragment = FilterStoreFragment.newInstance();
            switchFragment(this.cameraFragment, R.id.jk, R.anim.x, R.anim.y, tag, show);
        }
    }

    /**
     * Creates the store on first use. After that it shows or hides the store, using different
     * animations for each direction.
     */
    private void toggleCameraFragment(boolean show) {
        if (this.cameraFragment == null) {
            initCameraFragment(show);
        } else if (show) {
            showOrHideFragment(this.cameraFragment, R.anim.x, R.anim.y, show);
        } else {
            showOrHideFragment(this.cameraFragment, R.anim.z, R.anim.a0, show);
        }
    }

    /**
     * Closing the store hides the store fragment and reloads the camera screen's filter strip, if
     * it has one, so categories downloaded in the store show up.
     */
    @Override
    public final void onStoreClosed(BaseFragment fragment) {
        toggleCameraFragment(false);
        if (this.photoEditFragment != null) {
            CameraScreenFragment screenFragment = this.photoEditFragment;
            if (screenFragment.filterFragment != null) {
                screenFragment.filterFragment.reloadFilters();
            }
        }
    }

    /**
     * Key-up timing used by dispatchKeyEvent while the camera screen is visible.
     */
    private long firstKeyUpTime = 0;
    private long lastKeyUpTime = 0;

    /**
     * Cleared by the capture keys in onKeyDown. dispatchKeyEvent sets it again once a new 3-second
     * window starts.
     */
    private boolean exitConfirmReady = true;

    /**
     * Watches key-up events only while the camera screen is visible. When more than 3000 ms have
     * passed since firstKeyUpTime, a new window starts there and exitConfirmReady is set to true.
     * The event is always passed on to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int action = keyEvent.getAction();
        if (photoEditFragment != null) {
            if (isFragmentVisible(photoEditFragment)) {
                switch (action) {
                    case KeyEvent.ACTION_UP:
                        lastKeyUpTime = System.currentTimeMillis();
                        if (firstKeyUpTime == 0) {
                            firstKeyUpTime = System.currentTimeMillis();
                        } else {
                            if (lastKeyUpTime - firstKeyUpTime > 3000L) {
                                firstKeyUpTime = System.currentTimeMillis();
                                exitConfirmReady = true;
                            }
                        }
                        break;
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * While the album picker or the store is visible, back goes to onBackPressed and the method
     * returns false. While the camera screen is visible with its camera started and the store
     * hidden, the key is consumed: back waits for captureReady, and the volume and camera keys
     * take a photo. Anywhere else only back is handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isFragmentVisible(photoFragment) || isFragmentVisible(cameraFragment)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onBackPressed();
                    break;
            }
            return false;
        }

        if (isFragmentVisible(photoFragment) || isFragmentVisible(photoEditFragment)) {
            if (photoEditFragment != null) {
                boolean isCameraReady = photoEditFragment.cameraFragment != null
                        && photoEditFragment.cameraFragment.started;
                if (isCameraReady && !isFragmentVisible(cameraFragment)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // a capture in progress swallows the back key
                            if (photoEditFragment.cameraFragment != null && !photoEditFragment.cameraFragment.captureReady) {
                                return true;
                            } else {
                                onBackPressed();
                            }
                            break;

                        // Either volume key works as a shutter when the camera is ready, and it
                        // still clears exitConfirmReady when it isn't.
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            if (photoEditFragment.cameraFragment.captureReady) {
                                photoEditFragment.takePhoto();
                                photoEditFragment.clearPanelAnimations();
                                photoEditFragment.updateScreenSize();
                            }
                            exitConfirmReady = false;
                            break;
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            if (photoEditFragment.cameraFragment.captureReady) {
                                photoEditFragment.takePhoto();
                                photoEditFragment.clearPanelAnimations();
                                photoEditFragment.updateScreenSize();
                            }
                            exitConfirmReady = false;
                            break;
                        case KeyEvent.KEYCODE_CAMERA:
                            if (photoEditFragment.cameraFragment.captureReady) {
                                photoEditFragment.takePhoto();
                                photoEditFragment.clearPanelAnimations();
                                photoEditFragment.updateScreenSize();
                            }
                            exitConfirmReady = false;
                            break;
                    }
                    return true;
                }
            }
            return true;
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onBackPressed();
                    break;
            }
            return false;
        }
    }

    /**
     * Handles the save services' reply on the main thread. A message that arrives after the
     * activity is gone or finishing is dropped.
     */
    static final class MediaScanHandler extends Handler {
        private final WeakReference<MainActivity> activity;

        MediaScanHandler(MainActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            MainActivity activity = this.activity.get();
            if (activity != null && !activity.isFinishing()) {
                String file = msg.getData().getString("path");
                // A missing or empty path means the save failed: clear the loading state, enable
                // save and show the failure toast.
                if (file == null || file.isEmpty()) {
                    activity.hideLoading();
                    activity.saveButton.setEnabled(true);
                    Toast.makeText(activity, activity.getResources().getString(R.string.i9), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A valid path is scanned so the saved image shows up in media queries. The
                // loading state is then cleared and the share panel closed.
                AppTaskExecutor.scanFile(MagicalApplication.instance, new File(file));
                activity.hideLoading();
                activity.hideTopPanel();
            }
        }
    }
}
