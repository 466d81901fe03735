/*
 * Shows a subscription upsell screen with a looping background video, a price line, buy and
 * restore buttons, and links to terms, privacy and a website. onCreate binds the views, reads the
 * "from" extra, positions the bottom panel, sets up billing and queries the SKU price, then starts
 * the video and records startup counts. Both buy and restore first query existing subscriptions
 * through billingClient. Buy launches the purchase flow only when none is valid, and its outcome
 * returns through PaymentManager into onPaymentResult. Every success path ends in
 * onPurchaseVerified, which enables the HD setting and closes the screen.
 */
package com.belribex.magical.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.artists.R;
import com.belribex.magical.AnalyticsHelper;
import com.belribex.magical.AppConfig;
import com.belribex.magical.AppPreferences;
import com.belribex.magical.BaseActivity;
import com.belribex.magical.BillingClient;
import com.belribex.magical.BillingManager;
import com.belribex.magical.DensityUtils;
import com.belribex.magical.DeviceInfoCollector;
import com.belribex.magical.DrawableBuilder;
import com.belribex.magical.HttpClient2;
import com.belribex.magical.HttpPost;
import com.belribex.magical.MagicalApplication;
import com.belribex.magical.AppUtils;
import com.belribex.magical.PaymentManager;
import com.belribex.magical.PrefKeys;
import com.belribex.magical.pins.widget.RoundFrameLayout;
import com.belribex.magical.widget.TextureVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on the inherited screenWidth, screenHeight, showLoading, hideLoading and
 * setTransitionType from BaseActivity.
 */
public class ProVideoActivity extends BaseActivity implements View.OnClickListener, PaymentManager.PaymentCallback {

    /**
     * Set from billingHelper.getPlatform in initData and null before that, so the buy and restore
     * handlers depend on initData having run.
     */
    BillingClient billingClient;
    private TextView trialBadge;
    private RoundFrameLayout bottomPanel;
    private TextView purchaseButton;
    private TextView restoreButton;
    private TextView priceText;
    private TextView noteText;
    private TextView termsText;
    private TextView websiteText;
    private TextView privacyText;

    /**
     * Raw resource id that is turned into an android.resource URI in onCreate.
     */
    private int videoResId = R.raw.ae;
    /**
     * Playback position saved in onPause and restored in onResume; it starts at 0, so the first
     * resume seeks to the beginning.
     */
    private int videoPosition = 0;
    /**
     * Value of the "from" extra, or null when the caller gave none; it is passed as the label of
     * every analytics event here.
     */
    String fromSource;
    private ImageView leftIcon;
    TextureVideoView videoView;
    ImageView videoCover;
    private PaymentManager billingHelper;

    /**
     * Subscription SKU taken from AppConfig.premiumType; it is used in the price query, the
     * purchase JSON and the payload.
     */
    String productSku;

    /**
     * Copies of the inherited screen size, captured in initData for the panel layout.
     */
    private int screenWidth3;
    private int screenHeight2;


    /**
     * Opens the screen with the "from" extra and applies the custom enter animation to the calling
     * activity.
     */
    public static void start(Activity context, String fromSource) {
        Intent intent = new Intent(context, ProVideoActivity.class);
        intent.putExtra("from", fromSource);
        context.startActivity(intent);
        // 启动完成后的过渡动画
        context.overridePendingTransition(R.anim.aa, R.anim.ab);
    }

    /**
     * Uses request code 3; the caller receives RESULT_OK only when onPaymentResult gets response
     * 0.
     */
    public static void startForResult(Activity context, String fromSource) {
        Intent intent = new Intent(context, ProVideoActivity.class);
        intent.putExtra("from", fromSource);
        context.startActivityForResult(intent, 3);
        // 启动完成后的过渡动画
        context.overridePendingTransition(R.anim.aa, R.anim.ab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById there needs it.
        setContentView(R.layout.aa);
        // 初始化控件绑定
        initViews();

        // 获取上一个页面传递过来的值
        fromSource = getIntent().getStringExtra("from");
        // 初始化数据，为数据赋值
        initData();
        // Video setup runs after initData, so the billing objects already exist even if the video
        // cannot load.
        if (videoView != null) {
            final String videoUri = "android.resource://" + MagicalApplication.instance.getPackageName() + "/" + videoResId;
            try {
                videoView.setVideoURI(Uri.parse(videoUri));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hides the cover image once the first video frame renders, so the placeholder shows
            // until real frames appear; below API 17 the cover stays visible. Returning true marks
            // the info as handled.
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // video started
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            videoCover.setVisibility(View.GONE);
                        }
                    }
                    return true;
                }
            });
            // Playback starts only once the player is prepared, and looping is turned on at that
            // point.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                    videoView.setIsLoop(true);
                }
            });
            // On completion the same resource is set again and started, so playback restarts from
            // the beginning.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.setVideoURI(Uri.parse(videoUri));
                    videoView.start();
                }
            });
        }
        // Reads, increments and stores the persisted start count, then reports it; for example, a
        // stored 4 is written back as 5 and reported as "5".
        AnalyticsHelper.reportEvent(this, "pro_introduction_startup_source", fromSource);
        int count = AppPreferences.getInstance(this).getProStartCount();
        count++;
        AppPreferences.getInstance(this).putValue(PrefKeys.proStartCount, count);
        AnalyticsHelper.reportEvent(this, "pro_subcription_pro_startup_count", String.valueOf(count));
    }

    @Override
    protected final void initViews() {
        // These ids must match the cases in onClick (h1, qe, ql, r6, r7, r8), or clicks fall
        // through to the default case.
        leftIcon = (ImageView) findViewById(R.id.h1);
        trialBadge = (TextView) findViewById(R.id.qb);
        purchaseButton = (TextView) findViewById(R.id.ql);
        restoreButton = (TextView) findViewById(R.id.qe);
        videoView = (TextureVideoView) findViewById(R.id.rm);
        videoCover = (ImageView) findViewById(R.id.h_);
        bottomPanel = (RoundFrameLayout) findViewById(R.id.m0);
        priceText = (TextView) findViewById(R.id.q3);
        noteText = (TextView) findViewById(R.id.qr);

        // Gives the trial badge a solid black background with a 2.0 corner radius, which
        // DrawableBuilder resolves against this context.
        DrawableBuilder.builder()
                .solidColor(0xFF000000)
                .radius(this, 2.0F)
                .into(trialBadge);

        // Gives the purchase button a pink gradient from top-left to bottom-right with a 4.0
        // corner radius.
        DrawableBuilder.builder()
                .gradient(GradientDrawable.Orientation.TL_BR,
                        0xFFFF4666, 0xFFFF2F8A)
                .radius(this, 4.0F)
                .into(purchaseButton);


        // Only the link listeners are set here; buy, restore and back get their listeners at the
        // end of initData, after billingClient exists.
        termsText = (TextView) findViewById(R.id.r6);
        websiteText = (TextView) findViewById(R.id.r8);
        privacyText = (TextView) findViewById(R.id.r7);
        termsText.setOnClickListener(this);
        websiteText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }


    @Override
    protected final void initData() {
        screenWidth3 = screenWidth;
        screenHeight2 = screenHeight;
        // Reserves a video area of two thirds of the screen width and places the panel below it.
        // For a 1080x1920 screen where dpToPx(110) gives 330, the video height is 720 and top =
        // 1920 - 720 - 330 = 870.
        int videoHeight = screenWidth3 * 2 / 3;
        int margin = DensityUtils.dpToPx(this, 110.0F);
        int top = screenHeight2 - videoHeight - margin;
        // The cast requires bottomPanel's parent to be a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomPanel.getLayoutParams();
        layoutParams.setMargins(0, top, 0, 0);
        bottomPanel.setLayoutParams(layoutParams);


        // Setup Subscription Data
        AppConfig.loadUserInfo(this);

        // Shows a placeholder price at once, so the text is filled while the SKU query is pending;
        // a successful query overwrites it.
        showPrices("US$4.99");
        productSku = AppConfig.premiumType;
        // Registers this activity as the PaymentCallback that receives onPaymentResult; onDestroy
        // unregisters it.
        billingHelper = new PaymentManager();
        billingHelper.register(this, this);
        billingClient = (BillingClient) billingHelper.getPlatform(this);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(productSku);
        // Queries details for the single "subs" SKU. Only response 0 with a non-empty list updates
        // the price, using the first entry; otherwise the placeholder stays.
        billingClient.querySkuDetails("subs", arrayList, new BillingClient.SkuDetailsListener() {
            @Override
            public void onSkuDetailsResult(int responseCode, List<BillingClient.SkuDetails> productDetails) {
                if (responseCode == 0) {
                    if (productDetails != null && productDetails.size() > 0) {
                        BillingClient.SkuDetails details = productDetails.get(0);
                        showPrices(details.price);
                    }
                }
            }
        });

        purchaseButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
    }


    /**
     * Both format strings take their arguments in order: the note takes the trial days, and the
     * price line takes the price, the trial days, then the price again.
     */
    private void showPrices(String price) {
        noteText.setText(String.format(getResources().getString(R.string.f6), AppConfig.proExperienceDay));
        priceText.setText(String.format(getResources().getString(R.string.f2), price, AppConfig.proExperienceDay, price));
    }

    /**
     * The transition type is set before super so that the close animation applies; the back icon
     * and onPurchaseVerified also close the screen through here.
     */
    @Override
    public void onBackPressed() {
        setTransitionType(2);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the ids that received this listener in initViews and initData.
        switch (view.getId()) {
            case R.id.h1:
                onBackPressed();
                break;
            // Restore: logs the click, then either reports the purchase as already recorded or
            // queries the store.
            case R.id.qe:
                // Retoring
                AnalyticsHelper.reportEvent(this, "pro_restore_click", fromSource);
                // When isPremium() is false, only the ec toast is shown and nothing else happens;
                // the buy case below has the same gate.
                if (!MagicalApplication.isPremium()) {
                    Toast.makeText(this, getResources().getString(R.string.ec), Toast.LENGTH_SHORT).show();
                } else {
                    // If BillingManager already records a purchase, only the fh toast is shown and
                    // no store query is made.
                    if (BillingManager.checkPurchased(this)) {
                        Toast.makeText(this, R.string.fh, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        showLoading(true);
                        // The first step in the callback ends the connection, so every query
                        // closes it whatever the result.
                        billingClient.queryPurchases("subs", new BillingClient.PurchasesListener() {
                            @Override
                            public void onPurchasesResult(final int responseCode,
                                                           List<BillingClient.PurchaseRecord> purchasesList) {
                                billingClient.endConnection();
                                boolean flag = false;
                                // The flag becomes true only when the response is 0 and at least
                                // one record passes isValidPurchase.
                                if (responseCode == 0) {
                                    if (purchasesList != null) {
                                        // check item exists
                                        for (BillingClient.PurchaseRecord purchase : purchasesList) {
                                            if (BillingManager.isValidPurchase(purchase)) {
                                                flag = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // A valid record goes through verifyPurchase(true); the loading
                                // indicator stays up until onPurchaseVerified hides it.
                                if (flag) {
                                    // Retore Succ
                                    verifyPurchase(true);
                                } else {
                                    // Loading is hidden only while the activity is not finishing.
                                    Activity activity = ProVideoActivity.this;
                                    if (activity != null && !activity.isFinishing()) {
                                        hideLoading();
                                    }
                                    // Response 3 shows d7. Any other failure, including response 0
                                    // with no valid record, turns the HD setting off and shows fi.
                                    if (responseCode == 3) {
                                        Toast.makeText(ProVideoActivity.this, R.string.d7, Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        AppPreferences.getInstance(ProVideoActivity.this).setSettingSwitchHd(false);
                                        Toast.makeText(ProVideoActivity.this, R.string.fi, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }

                            }
                        });
                    }
                }
                break;
            // Buy: checks for an existing valid subscription first, so it is applied without a
            // second purchase.
            case R.id.ql:
                if (!MagicalApplication.isPremium()) {
                    Toast.makeText(this, getResources().getString(R.string.ec), Toast.LENGTH_SHORT).show();
                } else {
                    AnalyticsHelper.logEvent(this, "purchase_click");
                    AnalyticsHelper.reportEvent(this, "pro_subcription_click", fromSource);
                    showLoading(true);
                    billingClient.queryPurchases("subs", new BillingClient.PurchasesListener() {
                        @Override
                        public void onPurchasesResult(final int responseCode,
                                                       List<BillingClient.PurchaseRecord> purchasesList) {
                            billingClient.endConnection();
                            boolean flag = false;
                            if (responseCode == 0) {
                                if (purchasesList != null) {
                                    // check item exists
                                    for (BillingClient.PurchaseRecord purchase : purchasesList) {
                                        if (BillingManager.isValidPurchase(purchase)) {
                                            flag = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // An existing subscription is treated as a restore (restore event, no
                            // fj toast), and the eo toast is shown here instead.
                            if (flag) {
                                // Retore Succ
                                onPurchaseVerified(true, false);
                                Toast.makeText(ProVideoActivity.this, R.string.eo, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // 还是提示去订阅
                                if (responseCode == 0) {
                                    // The payload is derived from the SKU and embedded in the
                                    // purchase request.
                                    String payload = BillingManager.buildProductKey(productSku);
                                    // JSON parameters: skuId, type, is consumable, payload
                                    String item = "{\"sku\":" + "\"" + productSku + "\"" + ",\"type\":" + "\"subs\"" + ",\"consumable\":false" + ",\"payload\":" + "\"" + payload + "\"" + "}";
                                    // The item has the form
                                    // {"sku":"<sku>","type":"subs","consumable":false,"payload":"<payload>"}.
                                    // The result comes back through onPaymentResult, and loading
                                    // stays shown until then.
                                    billingClient.launchPurchaseFlow(ProVideoActivity.this, item);
                                } else {
                                    // Any non-zero query response hides loading on the UI thread
                                    // and shows ed; no purchase is launched.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                        }
                                    });
                                    Toast.makeText(ProVideoActivity.this, R.string.ed, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                        }
                    });
                }
                break;
            // Terms and privacy open WebActivity with mode 1; the website opens it with mode 2.
            case R.id.r6:
                WebActivity.start(this, "https://app.example/user/terms.html", 1);
                break;
            case R.id.r7:
                WebActivity.start(this, "https://app.example/user/privacy.html", 1);
                break;
            case R.id.r8:
                WebActivity.start(this, "https://app.example/", 2);
                break;
            default:
                break;
        }
    }

    /**
     * Lets BillingManager query purchases, then posts onPurchaseVerified with showToast true to
     * the UI thread, because it touches views, toasts and the back stack.
     */
    private void verifyPurchase(final boolean restore) {
        BillingManager.queryPurchases(this,
                new BillingManager.PurchaseQueryCallback() {
                    @Override
                    public void onComplete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPurchaseVerified(restore, true);
                            }
                        });
                    }
                });
    }

    /**
     * Common success end: hides loading, reports a restore or subscription event, optionally
     * toasts, enables HD and closes. For example, the buy path with an existing subscription calls
     * (true, false): a restore event and no toast here.
     */
    private void onPurchaseVerified(boolean restore, boolean showToast) {
        hideLoading();
        if (restore) {
            AnalyticsHelper.reportEvent(this, "pro_restore_success", fromSource);
            if (showToast) {
                Toast.makeText(this, R.string.fj, Toast.LENGTH_SHORT).show();
            }
        } else {
            AnalyticsHelper.reportEvent(this, "pro_subcription_success", fromSource);
            if (showToast) {
                Toast.makeText(this, R.string.ep, Toast.LENGTH_SHORT).show();
            }
        }
        AppPreferences.getInstance(this).setSettingSwitchHd(true);
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Saves the position before pausing, so onResume can continue from the same point.
            videoPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Seeks to the saved position and resumes; this also runs after onCreate, when the
            // position is still 0.
            videoView.seekTo(videoPosition);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // billingHelper is created in initData, so this assumes onCreate completed.
        billingHelper.unregister(this);
        super.onDestroy();
        // The player is released after super.onDestroy.
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public final void onPaymentResult(int what, int response, String data) {
        if (response == 3) {
            hideLoading();
            switch (what) {
                case 4:
                    Toast.makeText(this, R.string.d7, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else if (response == 0) {
            // Skipped when finishing; otherwise RESULT_OK is set for a startForResult caller.
            if (!isFinishing()) {
                setResult(RESULT_OK);
                try {
                    // Parses the purchase data into a record. Any exception in this block is
                    // swallowed, so verifyPurchase(false) still runs.
                    BillingClient.PurchaseRecord record = new BillingClient.PurchaseRecord(data);
                    String appId = getResources().getString(R.string.a5);
                    String appSecret = getResources().getString(R.string.a7);
                    String millis = "" + System.currentTimeMillis();
                    // timestamp in seconds
                    String timestamp = millis.substring(0, millis.length() - 3);
                    Map<String, String> params = new HashMap<>();
                    params.put("appId", appId);
                    params.put("ts", timestamp);
                    // sign is the MD5 hex of appId, timestamp and secret concatenated in that
                    // order.
                    params.put("sign", AppUtils.md5Hex((appId + timestamp + appSecret).getBytes()));
                    params.put("orderId", record.orderId);
                    params.put("productId", record.productId);
                    params.put("device", MagicalApplication.getDeviceInfo().getUuid());
                    params.put("purchaseTime", "" + record.purchaseTime);
                    params.put("purchaseToken", "" + record.purchaseToken);
                    // Device details are added to the same map before posting.
                    DeviceInfoCollector.collectDeviceInfo(this, params);
                    // The receipt is posted with empty callbacks, so its outcome never changes the
                    // flow here.
                    HttpPost.post("https://api.example/stat/androidReceipt.php", params, new HttpClient2.HttpCallback() {
                        @Override
                        public final void onResponse(int code, Object result) {
                        }

                        @Override
                        public final void onFailure(IOException e) {
                        }
                    });
                    AnalyticsHelper.logPurchaseSuccess(this);
                } catch (Exception e) {
                }
                // Leads to onPurchaseVerified(false, true): subscription success event, ep toast,
                // HD enabled, screen closed.
                verifyPurchase(false);
            }
        } else if (response == 4) {
            // Response 4 hides loading and shows a4.
            hideLoading();
            Toast.makeText(this, R.string.a4, Toast.LENGTH_SHORT).show();
        } else if (response == 2) {
            AnalyticsHelper.logEvent(this, "purchase_result_cancel");
            hideLoading();
        } else if (response == 1) {
            AnalyticsHelper.logEvent(this, "purchase_result_fail");
            hideLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to billingHelper first, so the purchase flow can handle its own
        // request codes.
        billingHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
