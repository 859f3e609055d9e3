package cn.com.garrolix.oneapps.webview.webkit;

/**
 * The settings of either web view engine.
 */
public interface RtWebSettings {

    void setJavaScriptEnabled(boolean enabled);

    void setDomStorageEnabled(boolean enabled);
}
