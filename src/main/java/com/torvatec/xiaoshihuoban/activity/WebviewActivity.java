/*
 * Shows a web page under a title bar. onCreate reads the title and the URL from the starting
 * intent and sets up the WebView. It then lets a subclass adjust the view through initWebView, and
 * only after that loads the URL. A subclass may swap the layout through getLayoutId, but the new
 * layout must still hold img_arrow, tv_title and webview, because onCreate uses them without
 * checking for null.
 */
package com.torvatec.xiaoshihuoban.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torvatec.xiaoshihuoban.R;

/**
 * 网页（教学、协议）：标题 + "webview_url" 的页面
 */
public class WebviewActivity extends BaseActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStateBarTheme(STATE_BAR_LIGHT);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViewById(R.id.img_arrow).setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("webview_title");
        tvTitle.setText(title == null ? "" : title);
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this screen instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        // This runs after JavaScript, DOM storage and the client are set, so an override can
        // change any of them, and before loadUrl, so its changes apply to the first page.
        initWebView();
        // Without this extra, loadUrl is skipped and the WebView stays blank.
        String url = getIntent().getStringExtra("webview_url");
        // Some callers pass the URL with a trailing space.
        if (url != null) {
            webView.loadUrl(url.trim());
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    /**
     * Called before the page is loaded.
     */
    protected void initWebView() {
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Frees the page and the WebView's native resources when the screen closes, before the
            // activity itself is torn down.
            webView.destroy();
        }
        super.onDestroy();
    }
}
