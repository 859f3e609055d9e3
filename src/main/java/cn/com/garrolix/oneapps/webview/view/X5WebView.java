/*
 * Adapts the X5 SDK's WebView to IWebView with the same shape as the platform adapter, so callers
 * see one interface whichever engine is used. Settings and the two client setters wrap the SDK's
 * own WebSettings, WebViewClient and WebChromeClient types, and pass this adapter to the app's
 * callbacks. A JsBridge bound to this adapter is added as the JavaScript interface at
 * construction, and registerHandler feeds it. The main difference from the platform version is how
 * evaluateJavascript treats its result callback.
 */
package cn.com.garrolix.oneapps.webview.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.webkit.ValueCallback;

import cn.com.garrolix.oneapps.webview.handler.BridgeHandler;
import cn.com.garrolix.oneapps.webview.handler.JsBridge;
import cn.com.garrolix.oneapps.webview.webkit.RtWebChromeClient;
import cn.com.garrolix.oneapps.webview.webkit.RtWebSettings;
import cn.com.garrolix.oneapps.webview.webkit.RtWebViewClient;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * IWebView on the X5 (Tencent TBS) WebView, which itself falls back to the system engine while the X5
 * core is not loaded. WebViewManager creates it by name when the X5 SDK is present.
 */
public class X5WebView implements IWebView {
    private final WebView webView;
    /**
     * Initialised before the constructor body runs, so it can be added as the interface there; its
     * answers come back through this adapter's evaluateJavascript.
     */
    private final JsBridge jsBridge = new JsBridge(this);

    public X5WebView(Context context) {
        webView = new WebView(context);
        // Gives the SDK view a plain client so links load inside it; setWebViewClient later
        // replaces it.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(jsBridge, JsBridge.NAME);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        // The lambda is the callback handed to X5. It forwards the value only when the caller
        // passed one, so the null that JsBridge passes is accepted and the result is dropped.
        webView.evaluateJavascript(script, value -> {
            if (resultCallback != null) {
                resultCallback.onReceiveValue(value);
            }
        });
    }

    @Override
    public Context getContext() {
        return webView.getContext();
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public RtWebSettings getSettings() {
        // Fetched once; the adapter writes through to this SDK settings object.
        WebSettings settings = webView.getSettings();
        return new RtWebSettings() {
            @Override
            public void setJavaScriptEnabled(boolean enabled) {
                settings.setJavaScriptEnabled(enabled);
            }

            @Override
            public void setDomStorageEnabled(boolean enabled) {
                settings.setDomStorageEnabled(enabled);
            }
        };
    }

    @Override
    public void setWebViewClient(RtWebViewClient client) {
        // Only onPageFinished is forwarded, with this adapter as the view; the SDK client's
        // defaults handle every other page event.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(X5WebView.this, url);
            }
        });
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean isEnabled) {
        // A static call on the SDK WebView class, so it is not limited to this instance.
        WebView.setWebContentsDebuggingEnabled(isEnabled);
    }

    @Override
    public void setWebChromeClient(RtWebChromeClient client) {
        // Only the received title reaches the app client.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                client.onReceivedTitle(X5WebView.this, title);
            }
        });
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean isEnabled) {
        webView.setHorizontalScrollBarEnabled(isEnabled);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean isEnabled) {
        webView.setVerticalScrollBarEnabled(isEnabled);
    }

    @Override
    public void registerHandler(String handlerName, BridgeHandler handler) {
        jsBridge.registerHandler(handlerName, handler);
    }

    @Override
    public void destroy() {
        // Destroys only the SDK view; the bridge's handlers stay registered.
        webView.destroy();
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        webView.setLayerType(layerType, paint);
    }

    @Override
    public void clearCache(boolean disk) {
        webView.clearCache(disk);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }
}
