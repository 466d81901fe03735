/*
 * Splash screen that checks purchases, drops repeat launcher starts, sends signed config and
 * device requests, plays a frame animation and leaves after 3150 ms. The resumed flag is a
 * handshake between the timer, onResume and onPause. It makes navigation wait until both the delay
 * has passed and the activity is in the foreground. The first start goes to NavigationActivity and
 * later starts go to MainActivity. A static field points at the live instance from layout setup
 * until onDestroy.
 */
package com.belribex.magical.ui;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.magical.SubscribedFilterLoader;
import com.belribex.magical.AppPreferences;
import com.belribex.magical.AnimationFrames;
import com.belribex.magical.BaseActivity;
import com.belribex.magical.BillingClient;
import com.belribex.magical.BillingManager;
import com.belribex.magical.ConfigCallback;
import com.belribex.magical.FilterSyncManager;
import com.belribex.magical.FrameAnimationDrawable;
import com.belribex.magical.MagicalApplication;
import com.belribex.magical.MainActivity;
import com.belribex.magical.NetBeanCallback;
import com.belribex.magical.RequestParams;

import java.util.List;

public class WelcomeActivity extends BaseActivity {

  /**
   * Stays null for a duplicate launch that finishes before setting its layout.
   */
  public static WelcomeActivity current3 = null;

  private ImageView splashView;
  public boolean resumed = false;

  BillingClient billingManager;

  private Handler handler = new Handler();

  @Override protected void onCreate(final Bundle bundle) {
    super.onCreate(bundle);
    // Runs before the duplicate check, so it happens even when this instance finishes at once.
    BillingManager.queryPurchases(this, null);

    // launched again from the launcher while the task already exists
    boolean duplicateLaunch = !isTaskRoot()
        && ((getIntent().hasCategory("android.intent.category.LAUNCHER")
            && getIntent().getAction().equals("android.intent.action.MAIN"))
            || (getIntent().getFlags() & 0x400000) != 0);

    // Finishing here starts no requests and no timer.
    if (duplicateLaunch) {
      finish();
    } else {
      setContentView(R.layout.af);
      current3 = this;

      initViews();

      ConfigCallback configCallback = new ConfigCallback(this);
      SubscribedFilterLoader.requestSigned("https://config.example/".concat("other/getConfig.php"), null, this,
          "appConfig", configCallback);
      NetBeanCallback deviceCallback = new NetBeanCallback<>();
      RequestParams params = new RequestParams();
      params.put("device", MagicalApplication.getDeviceInfo().getUuid());
      // The device request sends the device UUID under "device"; both requests go through
      // requestSigned with their own tag and callback.
      SubscribedFilterLoader.requestSigned("https://stats.example/".concat("stat/device.php"), params, this,
          "device", deviceCallback);

      initData();

      FilterSyncManager.syncCategories();
    }
  }

  @Override protected final void initViews() {
    splashView = (ImageView) findViewById(R.id.gn);
  }

  @Override protected final void initData() {
    // Purchase check and animation start before the navigation timer is posted.
    queryPurchases();

    // 启动动画
    startAnimation();

    // 跳转
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        navigateNext();
      }
    }, 3150);
  }

  private void startAnimation() {
    ImageView imageView = splashView;
    imageView.setImageDrawable(new FrameAnimationDrawable(new AnimationFrames(imageView.getContext())));
    Drawable anim = splashView.getDrawable();

    if (anim != null && anim instanceof Animatable) {
      Animatable a = (Animatable) anim;
      if (!a.isRunning()) a.start();
    }
  }

  /**
   * The first caller, timer or onResume, only sets the flag; the second one navigates. If the
   * activity is paused, onPause clears the flag, and the timer then only re-arms it for onResume.
   */
  private void navigateNext() {
    if (resumed) {
      int count = AppPreferences.getInstance(this).getAppStartCount();
      // Example: stored count 0 is raised to 1 and shows NavigationActivity; the next start reads
      // 1 and goes to MainActivity, which leaves the count unchanged.
      if (count <= 0) {
        AppPreferences.getInstance(this).setAppStartCount(count + 1);
        NavigationActivity.start2(this);
      } else {
        MainActivity.launch(this);
      }

      // Finishes so the splash is not left on the back stack.
      finish();
    } else {
      resumed = true;
    }
  }

  @Override protected void onPause() {
    super.onPause();
    resumed = false;
  }

  @Override protected void onResume() {
    super.onResume();
    // On the first resume the flag is still false, so nothing happens. If the timer fired while
    // paused, the flag is true and navigation happens now.
    if (resumed) navigateNext();
    resumed = true;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    current3 = null;
    // Drops the pending navigation so it cannot run on a destroyed activity.
    handler.removeCallbacksAndMessages(null);
    handler = null;
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back and Home key events are consumed, so pressing back does not close the splash.
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) return true;
    return super.onKeyDown(keyCode, event);
  }

  private void queryPurchases() {
    if (billingManager == null) {
      billingManager = new BillingClient(this);
    }

    boolean isVipToken = MagicalApplication.isPremium();
    // Asks for subscriptions only when the app reports premium but BillingManager.checkPurchased
    // does not confirm it.
    if (isVipToken && !BillingManager.checkPurchased(this)) {
      billingManager.queryPurchases("subs",
          new BillingClient.PurchasesListener() {
            @Override public void onPurchasesResult(int result,
                List<BillingClient.PurchaseRecord> purchases) {
              // Closes the connection as soon as the result arrives, before the list is read.
              billingManager.endConnection();

              boolean hasVip = false;
              // One purchase passing isValidPurchase is enough; a non-zero result or a null list
              // counts as none.
              if (result == 0 && purchases != null) {
                for (BillingClient.PurchaseRecord purchase : purchases) {
                  if (BillingManager.isValidPurchase(purchase)) {
                    hasVip = true;
                    break;
                  }
                }
              }

              // With a valid purchase, purchases are re-queried and the HD setting is then turned
              // on. Without one, HD is turned off unless the result was 3, which leaves the
              // setting untouched.
              if (hasVip) {
                BillingManager.queryPurchases(WelcomeActivity.this, new BillingManager.PurchaseQueryCallback() {
                  @Override public void onComplete() {
                    AppPreferences.getInstance(WelcomeActivity.this).setSettingSwitchHd(true);
                  }
                });
              } else if (result != 3) {
                AppPreferences.getInstance(WelcomeActivity.this).setSettingSwitchHd(false);
              }
            }
          });
    }
  }
}
