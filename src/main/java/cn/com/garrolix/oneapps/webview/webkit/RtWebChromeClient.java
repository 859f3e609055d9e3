package cn.com.garrolix.oneapps.webview.webkit;

import cn.com.garrolix.oneapps.webview.view.IWebView;

/**
 * Browser-chrome events of either web view engine.
 */
public class RtWebChromeClient {

    public void onReceivedTitle(IWebView view, String title) {
    }
}
