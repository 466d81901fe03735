/*
 * Base for the app's fragment activities. onCreate records the screen size, registers with
 * LocaleUtils and stores the newest instance in the static current field, while onResume and
 * onPause report page start and end to AnalyticsHelper. Subclasses get helpers that add, show and
 * hide support fragments, a loading dialog that also gates touch dispatch through touchEnabled,
 * toasts, navigation bar queries and a package check. The back exit animation comes from the
 * transitionType set by setTransitionType. Several lifecycle and touch overrides swallow
 * particular exceptions rather than letting them end the activity.
 */
package com.belribex.magical;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belribex.artists.R;
import com.belribex.magical.ui.WelcomeActivity;
import com.belribex.magical.widget.QuitView;

import java.lang.reflect.Method;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements LocaleUtils.TrackableScreen {
    /**
     * Most recently created activity, except one whose simple class name contains
     * CutPasteActivity. onDestroy sets it to null whichever activity is being destroyed, so it can
     * be null while another activity is on screen.
     */
    public static BaseActivity current = null;
    public int screenWidth;
    public int screenHeight;
    private boolean useCustomTransition = true;
    /**
     * Value 1 or 2 selects the pair of back animations in onBackPressed; any other value overrides
     * nothing.
     */
    private int transitionType = 1;
    /**
     * When false, dispatchTouchEvent swallows every event. showLoading(false) clears it and
     * hideLoading sets it back.
     */
    private boolean touchEnabled = true;
    private Dialog loadingDialog;

    public interface BackInterceptor {
        boolean interceptBack();
    }

    protected abstract void initViews();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.register(this);
        // CutPasteActivity screens are skipped, so current keeps the activity that was stored
        // before them.
        if (!this.getClass().getSimpleName().contains("CutPasteActivity")) {
            current = BaseActivity.this;
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The deprecated Display getters are tried first; if they throw, DisplayMetrics supplies
        // the size instead.
        try {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        // Only the welcome and main screens skip this. Any other activity kills its own process
        // when PackageChecker.checkSignature returns false for this package and the fixed string.
        if (!this.getClass().getName().equals(WelcomeActivity.class.getName()) && !this.getClass().getName().equals(MainActivity.class.getName())) {
            if (!PackageChecker.checkSignature(this, this.getPackageName(), "8d584125f312cf2810b832cd87602f97")) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public final void setTransitionType(int type) {
        // After this call, back navigation uses the custom pair chosen by type.
        useCustomTransition = true;
        transitionType = type;
    }

    @Override
    public void onBackPressed() {
        // If default back handling throws, finish is called directly, so back still closes the
        // screen.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            super.finish();
        }

        // The transition is overridden after the finish request, so it applies to this activity's
        // exit.
        if (useCustomTransition) {
            switch (transitionType) {
                case 1:
                    overridePendingTransition(R.anim.z, R.anim.a0);
                    break;
                case 2:
                    overridePendingTransition(R.anim.a_, R.anim.ac);
                    break;
                default:
                    break;
            }
        } else {
            overridePendingTransition(R.anim.r, R.anim.t);
        }
    }

    /**
     * Plays both entry animations only when both layers are INVISIBLE and the view's
     * containerShown and viewShown flags are both true; in every other state it does nothing.
     */
    public static void showQuitView(QuitView quitView) {
        if (quitView.topLayer.getVisibility() == View.INVISIBLE && quitView.containerShown) {
            if (quitView.bottomLayer.getVisibility() == View.INVISIBLE && quitView.viewShown) {
                quitView.topLayer.setVisibility(View.VISIBLE);
                quitView.topLayer.startAnimation(quitView.topInAnim);
                quitView.bottomLayer.setVisibility(View.VISIBLE);
                quitView.bottomLayer.startAnimation(quitView.bottomInAnim);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While touch is disabled, or when dispatch throws one of the two caught exceptions, the
        // event is reported as consumed by returning true.
        if (touchEnabled) {
            try {
                return super.dispatchTouchEvent(event);
            } catch (NullPointerException e) {
                Log.e("dispatchTouchEvent", "BaseActivity ate NullPointerException.", e);
            } catch (IndexOutOfBoundsException e) {
                Log.e("dispatchTouchEvent", "BaseActivity ate IndexOutOfBoundsException.", e);
            }
        }
        return true;

    }

    @Override
    protected void onDestroy() {
        // Only a RuntimeException whose message mentions AdapterDataSetObserver is swallowed. One
        // with a null message, or any other message, is rethrown before current is cleared.
        try {
            super.onDestroy();
        } catch (RuntimeException e) {
            String error = e.getLocalizedMessage();
            if (error == null || !error.contains("AdapterDataSetObserver")) {
                throw e;
            }
        }
        current = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with pageStart in onResume, so each visible stretch is reported as one page view.
        AnalyticsHelper.pageEnd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleUtils.resume(this);
        AnalyticsHelper.pageStart(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The framework handles the results first, then PermissionHelper receives them along with
        // this activity.
        PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults, this);
    }

    //Fragment方法
    public final Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Adds the fragment under tag. With addFirst false it is added already hidden, for
     * showOrHideFragment to reveal later. Pending transactions run at once so the fragment is
     * attached on return; an IllegalStateException from that step is ignored.
     */
    public final void switchFragment(Fragment to, int containerViewId, int enterAnim, int exitAnim, String tag, boolean addFirst) {
        FragmentManager fm = getSupportFragmentManager();
        if (addFirst) {
            fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).add(containerViewId, to, tag).commit();
        } else {
            fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).add(containerViewId, to, tag).hide(to).commit();
        }
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * 显示/隐藏已有的Fragment
     */
    public final void showOrHideFragment(Fragment to, int enterAnim, int exitAnim, boolean show) {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment that is not added is left alone. Showing a fragment that is already visible
        // commits nothing, while hiding commits even if it is already hidden.
        if (to.isAdded()) {
            if (to.isHidden() && show) {
                fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).show(to).commitAllowingStateLoss();
            } else if (!show) {
                fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).hide(to).commitAllowingStateLoss();
            }
            try {
                fm.executePendingTransactions();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * 判断Fragment是否显示
     */
    public static boolean isFragmentVisible(Fragment f) {
        return f != null && f.isAdded() && !f.isHidden();
    }

    //Dialog方法
    public void showLoading(boolean cancel) {
        // cancel sets both whether the dialog can be dismissed and whether touches reach the
        // activity, so showLoading(false) blocks all input until hideLoading.
        touchEnabled = cancel;
        // The dialog is created on the first call and reused afterwards.
        if (loadingDialog == null) {
            if (loadingDialog == null) {
                loadingDialog = new MessageDialog(this);
            }
        }
        loadingDialog.setCancelable(cancel);
        loadingDialog.show();
    }

    public void hideLoading() {
        touchEnabled = true;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    //Toast方法
    public final void showToastById(int resId) {
        showToast(getString(resId));
    }

    public final void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts from the framework's config_showNavigationBar value. The qemu.hw.mainkeys system
     * property, read through reflection, then overrides it: "1" means no bar and "0" means a bar.
     * Any reflection failure keeps the resource value.
     */
    public final boolean hasNavigationBar() {
        Resources rs = getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigation = false;
        if (id > 0) {
            hasNavigation = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigation = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigation = true;
            }
        } catch (Exception e) {
        }
        return hasNavigation;
    }

    public final int getNavigationBarHeight() {
        Resources resources = getResources();
        // getIdentifier returns 0 when the dimension is absent, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static boolean isPackageEnabled(Context context, String packagename) {
        boolean enabled = false;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm.getPackageInfo(packagename, PackageManager.GET_SIGNATURES) != null
                    && pm.getApplicationInfo(packagename, 0).enabled) {
                enabled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return enabled;
    }

}
