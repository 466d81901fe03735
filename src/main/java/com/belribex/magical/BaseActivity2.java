/*
 * Adds to BaseActivity a loading dialog that can block touches, and records the screen size when
 * created. It also logs and swallows some exceptions thrown during touch dispatch and teardown.
 * showLoading and hideLoading share the touchEnabled flag with dispatchTouchEvent: a
 * non-cancelable loading call stops every touch from reaching views until hideLoading runs.
 */
package com.belribex.magical;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

public abstract class BaseActivity2 extends BaseActivity {

  /**
   * Created on the first showLoading call and reused afterwards; hideLoading dismisses it but
   * never clears the field.
   */
  private Dialog loadingDialog;

  private boolean touchEnabled = true;

  private int screenWidth, screenHeight;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    // If reading the default display throws, the size falls back to the resources' display
    // metrics.
    try {
      screenWidth = windowManager.getDefaultDisplay().getWidth();
      screenHeight = windowManager.getDefaultDisplay().getHeight();
    } catch (Exception e) {
      final DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
      screenWidth = displaymetrics.widthPixels;
      screenHeight = displaymetrics.heightPixels;
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Starts true, so a skipped or failed dispatch still reports the event as consumed.
    boolean handled = true;
    if (touchEnabled) {
      try {
        handled = super.dispatchTouchEvent(ev);
      } catch (NullPointerException e) {
        Log.e("dispatchTouchEvent", "BaseActivity ate NullPointerException.", e);
      } catch (IndexOutOfBoundsException e) {
        Log.e("dispatchTouchEvent", "BaseActivity ate IndexOutOfBoundsException.", e);
      }
    }
    return handled;
  }

  @Override
  public void onDestroy() {
    try {
      super.onDestroy();
    } catch (RuntimeException e) {
      // Only a failure mentioning AdapterDataSetObserver is swallowed.
      final String message = e.getLocalizedMessage();
      if (message == null || !message.contains("AdapterDataSetObserver")) throw e;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public abstract void initViews();
  public abstract void initData();

  public final void showLoading(boolean cancelable) {
    // A non-cancelable dialog also turns touch dispatch off, so nothing beneath it reacts until
    // hideLoading.
    touchEnabled = cancelable;
    if (loadingDialog == null && loadingDialog == null) {
      loadingDialog = new MessageDialog(this);
    }
    loadingDialog.setCancelable(cancelable);
    loadingDialog.show();
  }

  public final void hideLoading() {
    touchEnabled = true;
    if (loadingDialog != null) loadingDialog.dismiss();
  }
}
