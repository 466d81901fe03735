/*
 * Shows a web page inside a WebFragment's WebView, under a title bar with a progress bar and
 * either a back or a close icon. The launching intent carries the URL, the icon type and an
 * optional background colour. onCreate attaches the fragment at once, enables JavaScript and
 * registers this activity as the fragment's callback. It then wires the views, builds the scheme
 * list and loads the URL. The fragment reports progress, titles, finished pages and URL overrides
 * back here. Overrides send some app schemes to outside activities and turn .apk links into
 * downloads.
 */
package com.belribex.magical.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.artists.R;
import com.belribex.magical.BaseActivity;
import com.belribex.magical.DownloadManager;
import com.belribex.magical.Downloader;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.belribex.magical.MagicalApplication;
import com.belribex.magical.ServiceHolder;
import com.belribex.magical.WebFragment;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends BaseActivity implements WebFragment.WebFragmentCallback {

  private WebFragment browserFragment;
  private WebView webView;
  private RelativeLayout titleBar;
  private ProgressBar progressBar;
  private ImageView closeIcon;
  private ImageView backIcon;
  private TextView titleView;
  private List<String> urlSchemes;

  private String url;
  private int progress;
  private int iconType;


  /**
   * iconType 1 or 2 picks a matching enter/exit animation pair, set straight after startActivity
   * as overridePendingTransition requires; any other value keeps the default animation and leaves
   * both icons at their layout visibility.
   */
  public static void start(Activity activity, String url, int iconType) {
    Intent intent = new Intent(activity, WebActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("iconType", iconType);
    activity.startActivity(intent);

    if (iconType == 1) {
      activity.overridePendingTransition(R.anim.x, R.anim.a5);
    } else if (iconType == 2) {
      activity.overridePendingTransition(R.anim.aa, R.anim.ab);
    }
  }

  /**
   * Same launch as start with iconType 1, but it also passes opaque black, which onCreate applies
   * to the WebView instead of the default white.
   */
  public static void startWithBackground(Activity activity, String url) {
    Intent intent = new Intent(activity, WebActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("iconType", 1);
    intent.putExtra("bgColor", 0xFF000000);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.x, R.anim.a5);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ae);

    url = getIntent().getStringExtra("url");
    browserFragment = WebFragment.newInstance(WebView.class.getName());
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.add(R.id.f8, browserFragment, "BrowserFragment");
    transaction.show(browserFragment);
    transaction.commit();
    // Runs the add now rather than later, so the fragment is attached before its webView field is
    // read on the next lines.
    fragmentManager.executePendingTransactions();

    WebJsBridge bridge = new WebJsBridge();
    WebSettings settings = browserFragment.webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    // Page scripts see the bridge object as the global name "wecutapp".
    browserFragment.webView.addJavascriptInterface(bridge, "wecutapp");

    // Set before loadUrl so that progress, title and override events from the first load reach
    // this activity.
    browserFragment.callback = this;

    // Must be read before initViews, which uses it to choose the visible icon; it defaults to 1,
    // the back icon.
    iconType = this.getIntent().getIntExtra("iconType", 1);

    webView = browserFragment.getWebView();
    initViews();
    // initData must run before loadUrl, because shouldOverrideUrl iterates urlSchemes and a null
    // list would throw there.
    initData();

    // Falls back to opaque white unless the caller passed bgColor, which only startWithBackground
    // does.
    int backgroundColor = (int) this.getIntent().getIntExtra("bgColor", 0xFFFFFFFF);
    webView.setBackgroundColor(backgroundColor);
    webView.loadUrl(url);

    // Non-premium users get the extra view shown, and its back button also routes through
    // onBackPressed.
    if (!MagicalApplication.isPremium()) {
      View adView = findViewById(R.id.j8);
      adView.setVisibility(View.VISIBLE);
      View backButton = findViewById(R.id.az);
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
    }
  }

  @Override
  protected void initViews() {
    setTransitionType(1);

    titleBar = (RelativeLayout) findViewById(R.id.p7);
    progressBar = (ProgressBar) findViewById(R.id.s6);
    backIcon = (ImageView) findViewById(R.id.h6);
    closeIcon = (ImageView) findViewById(R.id.h7);

    if (iconType == 1) {
      backIcon.setVisibility(View.VISIBLE);
      closeIcon.setVisibility(View.GONE);
    } else if (iconType == 2) {
      backIcon.setVisibility(View.GONE);
      closeIcon.setVisibility(View.VISIBLE);
    }

    backIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    closeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    titleView = (TextView) findViewById(R.id.oy);
  }

  @Override
  protected void initData() {
    // shouldOverrideUrl matches these prefixes with startsWith, in list order, and tries only the
    // first prefix that matches.
    urlSchemes = new ArrayList<String>();
    urlSchemes.add("taobao://");
    urlSchemes.add("tmall://");
    urlSchemes.add("openapp.jdmobile://");
    urlSchemes.add("intent://go/ju");
  }

  final class WebJsBridge {

  }

  @Override
  public void onProgressChanged(int newProgress) {
    // Below 100, the bar follows the value and records it. At 100, a last recorded value above 65
    // jumps straight to 100 and hides the bar 50 ms later. Otherwise the bar steps 65, then 90,
    // then 100 at 50 ms intervals. Example: last 40, then 100, shows 65, then 90 after 50 ms, then
    // 100 and hidden after another 50 ms. The field is not reset at 100.
    if (newProgress >= 100) {
      if (progress > 65) {
        progressBar.setProgress(100);
        progressBar.postDelayed(new Runnable() {
          @Override
          public void run() {
            progressBar.setVisibility(View.INVISIBLE);
          }
        }, 50);
      } else {
        progressBar.setProgress(65);
        progressBar.postDelayed(new Runnable() {
          @Override
          public void run() {
            progressBar.setProgress(90);
            progressBar.postDelayed(new Runnable() {
              @Override
              public void run() {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.INVISIBLE);
              }
            }, 50);
          }
        }, 50);
      }

    } else {
      progressBar.setProgress(newProgress);
      progressBar.setVisibility(View.VISIBLE);
      progress = newProgress;
    }
  }

  @Override
  public void onTitleReceived(String title) {
    updateTitle(title);
  }

  /**
   * Returns true when the URL is handled outside the WebView. A matching scheme becomes an
   * ACTION_VIEW intent. It is checked with resolveActivity, then with queryIntentActivities as a
   * fallback. If neither finds a handler, it falls through to the .apk check and may return false,
   * so the WebView loads the URL itself.
   */
  @Override public boolean shouldOverrideUrl(String url) {
    boolean uriLoaded = false;
    for (String scheme : urlSchemes) {
      if (!url.startsWith(scheme)) {
        continue;
      }
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      PackageManager packageManager = browserFragment.getActivity().getPackageManager();
      boolean resolvable;
      if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
        resolvable = true;
      } else {
        List<ResolveInfo> activities =
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        resolvable = activities != null && !activities.isEmpty();
      }
      if (resolvable) {
        browserFragment.startActivity(intent);
        uriLoaded = true;
      }
      // only the first matching scheme is tried
      break;
    }
    if (uriLoaded) {
      return true;
    }

    // Creates the application's ServiceHolder on first use, enqueues the URL and then queries the
    // new entry. It returns true in every case, so the WebView never navigates to the .apk itself.
    if (url.endsWith(".apk")) {
      MagicalApplication application = MagicalApplication.instance;
      if (application.imageLoader == null) {
        application.imageLoader = new ServiceHolder(application);
      }
      String fileName = null;
      String apkName = !TextUtils.isEmpty(fileName) ? fileName + ".apk" : null;
      DownloadManager downloadManager = application.imageLoader.helper;
      long downloadId = downloadManager.downloader.enqueue(url, null, apkName);
      Downloader.DownloadInfo info = downloadManager.downloader.query(downloadId);
      // status 8: the file has already been downloaded
      if (!(info != null && info.status == 8)) {
        // Shown whenever the query does not report status 8, including when it returns no info.
        Toast.makeText(this, "正在下载中...", Toast.LENGTH_SHORT).show();
      }
      return true;
    }
    return false;
  }

  @Override
  public void onPageFinished(WebView view) {
    updateTitle(view.getTitle());
  }

  /**
   * Checks the launch URL, not the current page. So for a launch URL on any of the three domains,
   * every page gets the fixed title.
   */
  private void updateTitle(String pageTitle) {
    if (url != null && (url.contains(".taobao.com") || url.contains(".jd.com")
        || url.contains(".tmall.com"))) {
      titleView.setText("商品详情");
    } else {
      titleView.setText(pageTitle);
    }
  }

  @Override
  public void onBackPressed() {
    // Uses the same type as the launch animation chosen in start.
    if (iconType == 1) {
      setTransitionType(1);
    } else if (iconType == 2) {
      setTransitionType(2);
    }

    super.onBackPressed();
  }
}
