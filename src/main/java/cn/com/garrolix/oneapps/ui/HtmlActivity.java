/*
 * Full-screen Tencent X5 WebView that loads the URL passed in EXTRA_URL and shows each page's
 * title in the Navbar. JavaScript, DOM storage, database storage, app cache and file access are
 * enabled before the load.
 */
package cn.com.garrolix.oneapps.ui;

import android.os.Bundle;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.common.base.BaseActivity;
import cn.com.garrolix.oneapps.corelib.widget.Navbar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class HtmlActivity extends BaseActivity {

    public static final String EXTRA_URL = "extra.url";

    WebView mWebView;
    Navbar mNavbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        initView();
    }

    void initView(){
        mWebView = (WebView)findViewById(R.id.webview);
        mNavbar = (Navbar)findViewById(R.id.navbar);
        mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The Navbar title follows the page's title element and updates on every
                // navigation.
                mNavbar.setTitle(title);
            }
        });

        // The WebView cache is cleared on each open, so pages are fetched again rather than served
        // from an earlier visit.
        mWebView.clearCache(true);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB app-cache limit.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // No default URL is supplied. The caller must put EXTRA_URL in the intent.
        mWebView.loadUrl(url);

    }
}
