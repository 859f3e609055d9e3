package cn.com.garrolix.oneapps.webview.webkit;

import cn.com.garrolix.oneapps.webview.view.IWebView;

/**
 * Page events of either web view engine. Pages always load inside the web view.
 */
public class RtWebViewClient {

    public void onPageFinished(IWebView view, String url) {
    }
}
