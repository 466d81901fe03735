/*
 * Drives the settings screen: it wires rows and social icons to one click handler, shows the
 * subscription price, and runs the subscription purchase and restore flows. Purchase state comes
 * from BillingManager.checkPurchased and is cached in isPro, and refreshProState toggles the pro
 * promotion views and the HD switch when that state changes. Billing queries go through
 * billingClient and hand their results to RestorePurchasesListener or SettingPurchasesListener.
 * Purchase results come back through onPaymentResult, which uploads a receipt and calls
 * verifyPurchase. The static current2 holds the instance between onCreate and onDestroy, and
 * helper callbacks use its package-private fields.
 */
package com.belribex.magical.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.artists.R;
import com.belribex.magical.BaseActivity;
import com.belribex.magical.AppConstants;
import com.belribex.magical.AppConfig;
import com.belribex.magical.AppPreferences;
import com.belribex.magical.AnalyticsHelper;
import com.belribex.magical.AnalyticsHelper2;
import com.belribex.magical.BillingManager;
import com.belribex.magical.BillingClient;
import com.belribex.magical.CallbackManager;
import com.belribex.magical.CallbackManagerImpl;
import com.belribex.magical.DeviceInfoCollector;
import com.belribex.magical.DownloadStateReceiver;
import com.belribex.magical.DrawableBuilder;
import com.belribex.magical.HttpPost;
import android.support.v4.content.LocalBroadcastManager;
import com.belribex.magical.MagicalApplication;
import com.belribex.magical.PaymentManager;
import com.belribex.magical.ShareCallback;
import com.belribex.magical.ShareDialog;
import com.belribex.magical.ShareError;
import com.belribex.magical.ShareResult;
import com.belribex.magical.AppUtils;
import com.belribex.magical.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener for every clickable view set up in initViews, and PaymentCallback so
 * that billingHelper can report purchase outcomes to onPaymentResult.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, PaymentManager.PaymentCallback {

    /**
     * Set to this instance in onCreate and reset to null in onDestroy.
     */
    public static SettingActivity current2 = null;
    /**
     * Request code for the social link intents; onActivityResult re-enables the four social icons
     * when request code 2 comes back.
     */
    private static final int PAYMENT_DEMO = 2;

    private ImageView backButton, facebookButton, instagramButton, vkButton, youtubeButton;
    /**
     * Package-private so SettingPurchasesListener can switch it on after finding an existing
     * subscription; its selected state is kept in step with the saved HD preference.
     */
    ImageButton hdButton;
    private View proVideoRow, restoreRow, proRow, proRowDivider;
    private ImageView devBadge;
    private TextView versionText;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * A new receiver is created in each onResume, and onPause unregisters that same instance, so
     * registrations stay paired.
     */
    DownloadStateReceiver downloadReceiver;
    private View rateRow, feedbackRow;
    private View weiboRow;
    private View updateRow;
    /**
     * Guards the update row against repeat requests: onClick clears it before sending, and
     * UpdateCheckCallback.onComplete sets it back.
     */
    boolean updateAllowed = true;
    private ConstraintLayout proLayout;
    private TextView purchaseButton, upgradeButton, priceText, subscribeText, termsText, websiteText, privacyText;

    /**
     * Subscription SKU read from AppConfig.premiumType in initData; it is used for the price query
     * and in the purchase JSON built by SettingPurchasesListener.
     */
    String productSku;
    /**
     * Last purchase state applied to the views. It starts false, so refreshProState changes
     * nothing on screen until checkPurchased first returns true.
     */
    private boolean isPro;
    private PaymentManager billingHelper;
    /**
     * Store client obtained from billingHelper in initData; the purchase listeners close its
     * connection as soon as a query returns.
     */
    BillingClient billingClient;

    /**
     * Opens settings with request code 4, so a setResult(RESULT_OK) after a purchase reaches the
     * caller's onActivityResult; it also applies custom enter and exit animations.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivityForResult(intent, 4);
        activity.overridePendingTransition(R.anim.aa, R.anim.ab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);

        current2 = this;

        // initViews has to run first, because initData sets text and drawables on the views it
        // finds.
        initViews();
        initData();
    }

    @Override
    protected final void initViews() {
        proVideoRow = findViewById(R.id.jr);
        restoreRow = findViewById(R.id.ji);
        rateRow = findViewById(R.id.jh);
        weiboRow = findViewById(R.id.js);
        updateRow = findViewById(R.id.jq);
        feedbackRow = findViewById(R.id.iw);

        backButton = (ImageView) findViewById(R.id.nn);
        hdButton = (ImageButton) findViewById(R.id.ck);
        devBadge = (ImageView) findViewById(R.id.aw);

        weiboRow.setOnClickListener(this);
        updateRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);

        backButton.setOnClickListener(this);

        hdButton.setOnClickListener(this);
        proVideoRow.setOnClickListener(this);
        restoreRow.setOnClickListener(this);
        rateRow.setOnClickListener(this);

        facebookButton = (ImageView) findViewById(R.id.np);
        instagramButton = (ImageView) findViewById(R.id.nq);
        vkButton = (ImageView) findViewById(R.id.nv);
        youtubeButton = (ImageView) findViewById(R.id.nw);

        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        vkButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.ra);
        versionText.setOnClickListener(this);

        purchaseButton = (TextView) findViewById(R.id.ql);
        DrawableBuilder.builder()
            .gradient(GradientDrawable.Orientation.TL_BR, 0xFFFF4666, 0xFFFF2F8A)
            .radius(SettingActivity.this, 4)
            .into(purchaseButton);
        upgradeButton = (TextView) findViewById(R.id.qb);
        DrawableBuilder.builder()
            .solid(0xFF000000)
            .radius(SettingActivity.this, 2)
            .into(upgradeButton);
        purchaseButton.setOnClickListener(this);
        proLayout = (ConstraintLayout) findViewById(R.id.d9);
        proRow = findViewById(R.id.lg);
        proRowDivider = findViewById(R.id.s2);

        termsText = (TextView) findViewById(R.id.r6);
        websiteText = (TextView) findViewById(R.id.r8);
        privacyText = (TextView) findViewById(R.id.r7);
        priceText = (TextView) findViewById(R.id.qr);
        subscribeText = (TextView) findViewById(R.id.q3);

        termsText.setOnClickListener(this);
        websiteText.setOnClickListener(this);
        privacyText.setOnClickListener(this);

        // Restores the HD switch from the saved preference; refreshProState then hides the pro
        // views if a purchase is found.
        hdButton.setSelected(AppPreferences.getInstance(this).isSettingSwitchHd());
        refreshProState();
    }

    @Override
    protected final void initData() {
        // Gives the HD button separate images for its normal and pressed states.
        hdButton.setImageDrawable(DrawableBuilder.selector()
            .normal(this, R.drawable.pf)
            .pressed(this, R.drawable.pe)
            .build());
        hdButton.setSelected(AppPreferences.getInstance(this).isSettingSwitchHd());
        String version = MagicalApplication.getAppVersion();
        versionText.setText("VER." + version);

        // The badge is shown when AppConfig.needUpdate is already true; nothing here hides it
        // again.
        if (AppConfig.needUpdate) {
            devBadge.setVisibility(View.VISIBLE);
        }

        AppConfig.loadUserInfo(this);
        // Shows a default price at once. SkuDetailsCallback replaces it only when the store query
        // returns result code 0 with a non-empty list.
        showPrice("US$4.99");

        productSku = AppConfig.premiumType;

        billingHelper = new PaymentManager();
        // Registers this activity as the PaymentCallback so purchase outcomes arrive in
        // onPaymentResult; onDestroy removes the registration.
        billingHelper.register(this, this);
        billingClient = (BillingClient) billingHelper.getPlatform(this);
        List<String> skuList = new ArrayList<String>();
        skuList.add(productSku);
        // Queries details for the single subscription SKU; the answer goes to SkuDetailsCallback,
        // which may update the price texts.
        billingClient.querySkuDetails("subs", skuList,
            new SkuDetailsCallback(this));

        callbackManager = new CallbackManagerImpl();
        shareDialog = new ShareDialog(this);
        // Share outcomes are only logged, and errors are also shown as a toast; the dialog's
        // results reach this callback through callbackManager in onActivityResult.
        shareDialog.registerCallback(callbackManager, new ShareCallback() {
            @Override
            public final void onSuccess(Object result) {
                ShareResult.ShareResultData data = (ShareResult.ShareResultData) result;
                Log.e("log", "onSuccess === >> " + data);
            }

            @Override
            public final void onCancel() {
                Log.e("log", "onCancel === >> ");
            }

            @Override
            public final void onError(ShareError error) {
                Log.e("log", "onError === >> " + error);
                Toast.makeText(SettingActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills both price texts. The f6 string takes the trial day count, and f3 takes the price, the
     * day count and the price again, so its format string must accept those three arguments in
     * that order.
     */
    void showPrice(String price) {
        priceText.setText(String.format(
            getResources().getString(R.string.f6),
            AppConfig.proExperienceDay));
        subscribeText.setText(String.format(
            getResources().getString(R.string.f3),
            price, AppConfig.proExperienceDay, price));
    }

    @Override
    public void onClick(View v) {
        // One handler serves every registered view. The restore, rate and purchase rows first
        // require MagicalApplication.isPremium and show string ec when it is false.
        switch (v.getId()) {
            case R.id.js:
                try {
                    // Analytics failures are caught here so a logging error cannot stop the rest
                    // of the case.
                    AnalyticsHelper.logClick(this, "setting_weibo_click");
                } catch (Exception e) {
                    // ignored
                }
                break;

            case R.id.ji:
                // Syncs isPro first so the views match the checkPurchased result tested below.
                refreshProState();
                try {
                    AnalyticsHelper.logClick(this, "setting_restore_click");
                } catch (Exception e) {
                    // ignored
                }

                if (!MagicalApplication.isPremium()) {
                    Toast.makeText(SettingActivity.this, getResources().getString(
                        R.string.ec),
                        Toast.LENGTH_SHORT).show();
                    break;
                }

                // An active purchase needs no restore, so the store query below runs only when
                // none is found.
                if (BillingManager.checkPurchased(this)) {
                    Toast.makeText(SettingActivity.this, R.string.fh, Toast.LENGTH_SHORT).show();
                    break;
                }

                // Loading stays on until RestorePurchasesListener or verifyPurchase hides it.
                showLoading(true);
                billingClient.queryPurchases("subs",
                    new RestorePurchasesListener(this));

                break;

            case R.id.jh:
                try {
                    AnalyticsHelper.logClick(this, "setting_rate_click");
                } catch (Exception e) {
                    // ignored
                }
                AnalyticsHelper2.logEvent(this, "rating_click_from_setting");

                if (!MagicalApplication.isPremium()) {
                    Toast.makeText(SettingActivity.this, getResources().getString(
                        R.string.ec),
                        Toast.LENGTH_SHORT).show();
                    break;
                }

                try {
                    String pkg = MagicalApplication.instance.getPackageName();
                    if (!TextUtils.isEmpty(pkg)) {
                        // Opens the store's details page for this app's own package; if no
                        // activity can handle the intent, string cv is shown instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
                        if (!TextUtils.isEmpty("com.android.vending")) {
                            intent.setPackage("com.android.vending");
                        }
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(SettingActivity.this, getResources().getString(R.string.cv), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.jr:
                // Opens the pro video screen with an empty source tag, while the HD button passes
                // Setting_HD instead.
                ProVideoActivity.startForResult(this, "");
                break;

            case R.id.ck:
                refreshProState();
                // Without a purchase, the HD button leads to the pro screen; with one, it flips
                // the switch and saves the new state to preferences.
                if (!BillingManager.checkPurchased(this)) {
                    ProVideoActivity.startForResult(this, "Setting_HD");
                } else {
                    hdButton.setSelected(!hdButton.isSelected());
                    AppPreferences.getInstance(this).setSettingSwitchHd(hdButton.isSelected());
                }
                break;

            case R.id.nn:
                onBackPressed();
                break;

            case R.id.iw:
                try {
                    AnalyticsHelper.logClick(this, "setting_feedback_click");
                } catch (Exception e) {
                    // ignored
                }
                FeedbackActivity.start(this);
                break;

            case R.id.jq:
                // Ignores taps while an earlier update request is still waiting for
                // UpdateCheckCallback.
                if (updateAllowed) {
                    if (AppConfig.needUpdate) {
                        // Locked before sending; UpdateCheckCallback.onComplete unlocks it.
                        updateAllowed = false;
                        String url = AppConstants.API_BASE_URL + "cameraSeries/update.php";
                        // The same seconds timestamp goes into the ts parameter and into
                        // addSignature, so both use one value.
                        final String ts = TimeUtils.currentTimeSeconds();
                        String chn = MagicalApplication.getChannel2();
                        MagicalApplication.getAppVersion();
                        Map<String, String> dic = new HashMap<>();
                        dic.put("ts", ts);
                        dic.put("appId", AppConstants.appName);
                        dic.put("chn", chn);
                        AppConstants.addSignature(dic, ts);
                        AppConstants.addCommonParams(dic);
                        AppConstants.sendGetRequest(url, dic, new UpdateCheckCallback(this));
                    } else {
                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.gb), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.np: {
                AnalyticsHelper2.reportEvent(this, "setting_media_click", "Facebook");
                // Each social icon is disabled on tap to stop repeat launches; onActivityResult
                // for request code 2 and onResume turn them back on.
                facebookButton.setEnabled(false);
                Intent intent;

                try {
                    // getPackageInfo throws when the Facebook app is absent, so the catch falls
                    // back to the web page URL stored in preferences.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Uri uri = Uri.parse("fb://page/123456789012345");
                    intent = new Intent(Intent.ACTION_VIEW, uri);

                } catch (Exception e) {
                    Uri uri = Uri.parse(AppPreferences.getInstance(this).getFbUrl());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // Both branches use request code PAYMENT_DEMO, so the icon is re-enabled when the
                // user comes back.
                startActivityForResult(intent, PAYMENT_DEMO);
                break;
            }
            case R.id.nq: {
                AnalyticsHelper2.reportEvent(this, "setting_media_click", "Instagram");
                instagramButton.setEnabled(false);
                Uri uri = Uri.parse("http://instagram.com/_u/" + AppPreferences.getInstance(this).getInsName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Pinned to the Instagram app. Starting it throws when that app is absent, and the
                // catch then opens the stored web URL without a package.
                intent.setPackage("com.instagram.android");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Uri uri2 = Uri.parse(AppPreferences.getInstance(this).getInsUrl());
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                }
                break;
            }
            case R.id.nv:
                AnalyticsHelper2.reportEvent(this, "setting_media_click", "VK");
                // VK and YouTube have no app check: openUrl hands the stored URL to any app that
                // can view it.
                vkButton.setEnabled(false);
                openUrl(AppPreferences.getInstance(this).getVkUrl());
                break;
            case R.id.nw:
                AnalyticsHelper2.reportEvent(this, "setting_media_click", "Youtube");
                youtubeButton.setEnabled(false);
                openUrl(AppPreferences.getInstance(this).getYoutubeUrl());
                break;

            case R.id.ql:
                // Same premium gate as restore and rate; the purchase is offered only when it
                // passes.
                if (!MagicalApplication.isPremium()) {
                    Toast.makeText(SettingActivity.this, getResources().getString(
                        R.string.ec),
                        Toast.LENGTH_SHORT).show();
                    break;
                }

                AnalyticsHelper2.logEvent(this, "purchase_click");
                try {
                    AnalyticsHelper.logClick(this, "setting_pro_introduction_click");
                } catch (Exception e) {
                    // ignored
                }

                // look up existing purchases before launching the purchase flow
                showLoading(true);
                // SettingPurchasesListener reports an existing subscription or, when none is
                // valid, launches the purchase flow.
                billingClient.queryPurchases("subs",
                    new SettingPurchasesListener(this));
                break;

            case R.id.r6:
                WebActivity.start(this,
                    "https://app.example/user/terms.html", 1);
                break;

            case R.id.r7:
                WebActivity.start(this,
                    "https://app.example/user/privacy.html", 1);
                break;

            case R.id.r8:
                WebActivity.start(this, "https://app.example/",
                    2);
                break;
        }

    }

    /**
     * Updates the views only when checkPurchased differs from the cached isPro. Example: with
     * isPro false, a purchase now found hides the four pro views; with isPro true and the purchase
     * gone, they are shown again and HD is forced off in both the button and preferences.
     */
    final void refreshProState() {
        if (isPro != BillingManager.checkPurchased(this)) {
            isPro = BillingManager.checkPurchased(this);

            if (isPro) {
                proLayout.setVisibility(View.GONE);
                proRow.setVisibility(View.GONE);
                proVideoRow.setVisibility(View.GONE);
                proRowDivider.setVisibility(View.GONE);
            } else {
                proLayout.setVisibility(View.VISIBLE);
                proRow.setVisibility(View.VISIBLE);
                proVideoRow.setVisibility(View.VISIBLE);
                proRowDivider.setVisibility(View.VISIBLE);
                hdButton.setSelected(false);
                AppPreferences.getInstance(this).setSettingSwitchHd(false);
            }
        }
    }

    /**
     * Opens any app that can view the URL, using request code PAYMENT_DEMO so onActivityResult
     * re-enables the social icons.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, PAYMENT_DEMO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to billingHelper first and to the share callbacks after super, so
        // both helpers see each returned request.
        billingHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Code 2 is the social link request. Code 3, when a purchase is now present, logs a
        // subscription success and turns HD on.
        if (requestCode == 2) {
            facebookButton.setEnabled(true);
            instagramButton.setEnabled(true);
            vkButton.setEnabled(true);
            youtubeButton.setEnabled(true);
        } else if (requestCode == 3
            && BillingManager.checkPurchased(this)) {
            AnalyticsHelper2.reportEvent(this, "pro_subcription_success", "Setting_HD");
            refreshProState();
            hdButton.setSelected(true);
            AppPreferences.getInstance(this).setSettingSwitchHd(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks purchase state each time the screen returns to the front, and re-enables the
        // social icons there too.
        refreshProState();
        facebookButton.setEnabled(true);
        instagramButton.setEnabled(true);
        vkButton.setEnabled(true);
        youtubeButton.setEnabled(true);

        IntentFilter filter = new IntentFilter("download_action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        downloadReceiver = new DownloadStateReceiver();
        // Listens for the local download_action broadcast while the screen is in the foreground;
        // onPause removes the same receiver instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onDestroy() {
        // Releases the PaymentCallback registration made in initData.
        billingHelper.unregister(this);

        super.onDestroy();
        current2 = null;
    }

    @Override
    public void onBackPressed() {
        setTransitionType(2);
        super.onBackPressed();
    }

    @Override
    public final void onPaymentResult(int code, int resultCode, String message) {
        // resultCode 0 means success, 1 failure and 2 cancel, 4 shows string a4, and 3 hides
        // loading and shows string d7 only when code is 4; any other value does nothing.
        if (resultCode == 3) {
            hideLoading();

            if (code == 4) {
                Toast.makeText(this, R.string.d7, Toast.LENGTH_SHORT).show();
            }

        } else if (resultCode == 0) {
            if (!isFinishing()) {
                // RESULT_OK is returned to the screen that opened settings through launch.
                setResult(Activity.RESULT_OK);

                try {
                    final BillingClient.PurchaseRecord purchase = new BillingClient
                        .PurchaseRecord(message);
                    final String appId = getResources().getString(R.string.a5);
                    final String signKey = getResources().getString(R.string.a7);
                    String currentTime = "" + System.currentTimeMillis();
                    // Drops the last three digits of the millisecond clock to get seconds, e.g.
                    // 1234567890123 becomes 1234567890.
                    final String timestamp = currentTime.substring(0,
                        currentTime.length() - 3);
                    // Signs the request with the MD5 hex of appId, timestamp and the key string,
                    // joined in that order.
                    final String sign = AppUtils.md5Hex((appId + timestamp + signKey).getBytes());
                    Map<String, String> dic = new HashMap<String, String>();
                    dic.put("appId", appId);
                    dic.put("ts", timestamp);
                    dic.put("sign", sign);
                    dic.put("orderId", purchase.orderId);
                    dic.put("device", MagicalApplication
                        .getDeviceInfo().getUuid());
                    dic.put("productId", purchase.productId);
                    dic.put("purchaseTime",
                        "" + purchase.purchaseTime);
                    dic.put("purchaseToken", "" + purchase.purchaseToken);
                    DeviceInfoCollector.collectDeviceInfo(this, dic);

                    // ReceiptCallback ignores the upload's outcome, and any exception while
                    // building the request is swallowed, so verifyPurchase below still runs.
                    HttpPost.post("https://api.example/stat/androidReceipt.php", dic,
                        new ReceiptCallback(this));

                    AnalyticsHelper2.logPurchaseSuccess(this);
                } catch (Exception e) {
                    // ignored
                }

                // Confirms the new purchase through verifyPurchase(false), which hides loading and
                // turns HD on once BillingManager's query completes.
                verifyPurchase(false);
            }

        } else if (resultCode == 4) {
            hideLoading();
            Toast.makeText(this, R.string.a4, Toast.LENGTH_SHORT).show();

        } else if (resultCode == 2) {
            AnalyticsHelper2.logEvent(this, "purchase_result_cancel");
            hideLoading();
        } else if (resultCode == 1) {
            AnalyticsHelper2.logEvent(this, "purchase_result_fail");
            hideLoading();
        }
    }

    /**
     * Refreshes purchases through BillingManager. When the query completes it hides loading, logs
     * a restore or subscription success with its own toast depending on the restore flag, turns HD
     * on, saves it and refreshes the pro views. The flag is true from RestorePurchasesListener and
     * false after a new purchase in onPaymentResult.
     */
    void verifyPurchase(final boolean restore) {
        BillingManager.queryPurchases(this, new BillingManager.PurchaseQueryCallback() {
            @Override
            public final void onComplete() {
                // View updates are posted with runOnUiThread so they run on the main thread
                // whichever thread calls onComplete.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        hideLoading();
                        if (restore) {
                            AnalyticsHelper2.reportEvent(SettingActivity.this,
                                "pro_restore_success", "Setting_Subscription");
                            Toast.makeText(SettingActivity.this, R.string.fj, Toast.LENGTH_SHORT).show();
                        } else {
                            AnalyticsHelper2.reportEvent(SettingActivity.this,
                                "pro_subcription_success", "Setting_Subscription");
                            Toast.makeText(SettingActivity.this, getResources().getString(
                                R.string.ep),
                                Toast.LENGTH_SHORT).show();
                        }

                        hdButton.setSelected(true);
                        AppPreferences.getInstance(SettingActivity.this).setSettingSwitchHd(true);
                        // Runs after the switch is set; with a purchase now found, it hides the
                        // pro views.
                        refreshProState();
                    }
                });
            }
        });
    }
}
