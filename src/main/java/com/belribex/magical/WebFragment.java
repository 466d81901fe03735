/*
 * Fragment around one WebView built by reflection in onCreate from the class name argument,
 * falling back to plain WebView. Chrome and client events go to callback, which may be set or
 * replaced at any time because every event checks it for null. The WebView is the fragment's whole
 * view, and onDestroy destroys and drops it.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hosts one WebView, made from the class named in the arguments, and reports progress, title,
 * url loads and finished pages to its callback. The WebView exists once the fragment is created,
 * so right after the transaction that adds it has run.
 */
public class WebFragment extends Fragment {

    public interface WebFragmentCallback {
        void onProgressChanged(int newProgress);

        void onTitleReceived(String title);

        boolean shouldOverrideUrl(String url);

        void onPageFinished(WebView view);
    }

    private static final String ARG_WEB_VIEW_CLASS = "webViewClassName";

    public WebView webView;
    public WebFragmentCallback callback;

    public static WebFragment newInstance(String webViewClassName) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WEB_VIEW_CLASS, webViewClassName);
        fragment.setArguments(args);
        return fragment;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key fall back to WebView.
        String className = getArguments() != null ? getArguments().getString(ARG_WEB_VIEW_CLASS) : null;
        try {
            // The class needs a public constructor taking a Context; the activity is passed.
            webView = (WebView) Class.forName(className != null ? className : WebView.class.getName())
                    .getConstructor(android.content.Context.class).newInstance(getActivity());
        } catch (Exception e) {
            // Any failure, including a class that is not a WebView, becomes an
            // IllegalArgumentException that keeps the cause.
            throw new IllegalArgumentException("cannot create " + className, e);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (callback != null) {
                    callback.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (callback != null) {
                    callback.onTitleReceived(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a callback this returns false, so the WebView loads the URL itself.
                return callback != null && callback.shouldOverrideUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    callback.onPageFinished(view);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same WebView built in onCreate; null after onDestroy.
        return webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
