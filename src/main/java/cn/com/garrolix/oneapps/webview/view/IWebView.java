package cn.com.garrolix.oneapps.webview.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.webkit.ValueCallback;

import cn.com.garrolix.oneapps.webview.handler.BridgeHandler;
import cn.com.garrolix.oneapps.webview.webkit.RtWebChromeClient;
import cn.com.garrolix.oneapps.webview.webkit.RtWebSettings;
import cn.com.garrolix.oneapps.webview.webkit.RtWebViewClient;

/**
 * Callers use this interface instead of android.webkit.WebView, so settings and clients go through
 * the RtWebSettings, RtWebViewClient and RtWebChromeClient types, while the script callback still
 * uses the platform ValueCallback. evaluateJavascript returns before the script runs, and any
 * result arrives later through resultCallback. Handlers registered with registerHandler are looked
 * up by handlerName.
 */
public interface IWebView {

    /**
     * Loads the given URL.
     * @param url the URL of the resource to load
     */
    void loadUrl(String url);

    /**
     * Evaluates JavaScript code asynchronously in the current page.
     */
    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    /**
     * Get the Android Context.
     */
    Context getContext();

    /**
     * Get the View.
     */
    View getView();

    /**
     * Get the WebView settings.
     */
    RtWebSettings getSettings();

    /**
     * Set the WebViewClient.
     */
    void setWebViewClient(RtWebViewClient client);

    /**
     * Enable or disable debugging for WebView.
     */
    void setWebContentsDebuggingEnabled(boolean isEnabled);

    /**
     * Set the WebChromeClient.
     */
    void setWebChromeClient(RtWebChromeClient client);

    /**
     * Set whether the horizontal scrollbar is enabled.
     */
    void setHorizontalScrollBarEnabled(boolean isEnabled);

    /**
     * Set whether the vertical scrollbar is enabled.
     */
    void setVerticalScrollBarEnabled(boolean isEnabled);


    /**
     * Registers the handler.
     */
    void registerHandler(String handlerName, BridgeHandler handler);


    /**
     * Destroy the internal state of WebView.
     */
    void destroy();


    /**
     * Set the View’s layer type.
     */
    void setLayerType(int layerType, Paint paint);


    /**
     * Clear web cache.
     */
    void clearCache(boolean disk);


    /**
     * Clear view history.
     */
    void clearHistory();

    /**
     * Reload the current URL.
     */
    void reload();

    /**
     * Go back in history.
     */
    void goBack();

    /**
     * Gets whether this WebView has a back history item.
     */
    boolean canGoBack();
}
