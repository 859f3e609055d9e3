/*
 * Creates a web view through WebViewManager and fills the container with it. It enables JavaScript
 * and DOM storage, registers the bridge handlers by name, and then loads the current environment's
 * home URL. With no environment set, it relaunches the app from its launcher entry instead. Back
 * presses walk the web history before falling back to the shared double-press handling, and the
 * web view is destroyed with the activity.
 */
package cn.com.garrolix.oneapps.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.common.base.BaseActivity;
import cn.com.garrolix.oneapps.jsbridge.ChooseAlbumFileHandler;
import cn.com.garrolix.oneapps.jsbridge.ChooseImageHandler;
import cn.com.garrolix.oneapps.jsbridge.GetDeviceInfoHandler;
import cn.com.garrolix.oneapps.jsbridge.LanguageHandler;
import cn.com.garrolix.oneapps.jsbridge.VideoHandler;
import cn.com.garrolix.oneapps.webview.WebViewManager;
import cn.com.garrolix.oneapps.webview.view.IWebView;

/**
 * Hosts the web app: loads the home page of the current environment in a web view and answers the
 * page's bridge calls.
 */
public class MainActivity extends BaseActivity {
    IWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = WebViewManager.makeWebView(this);
        ((ViewGroup) findViewById(R.id.web_container)).addView(webView.getView(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Scripts and DOM storage are switched on before any page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Handlers are registered before the URL loads, so calls the page makes early can be
        // answered.
        registerHandlers();

        // Without an environment there is no home URL. The app restarts from its launch intent,
        // and the return skips loadUrl.
        if (RunningObj.environment == null) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            finish();
            return;
        }
        webView.loadUrl(RunningObj.environment.homeUrl);
    }

    void registerHandlers() {
        webView.registerHandler(GetDeviceInfoHandler.HANDLER_NAME, new GetDeviceInfoHandler());
        // The same class serves two names; each instance receives the name it answers.
        webView.registerHandler(LanguageHandler.GET_LANGUAGE, new LanguageHandler(this, LanguageHandler.GET_LANGUAGE));
        webView.registerHandler(LanguageHandler.SET_LANGUAGE, new LanguageHandler(this, LanguageHandler.SET_LANGUAGE));
        // The two image pickers differ only in the boolean flag passed in.
        webView.registerHandler(ChooseImageHandler.HandlerNameImage, new ChooseImageHandler(this, false));
        webView.registerHandler(ChooseImageHandler.HandlerNameAvatar, new ChooseImageHandler(this, true));
        webView.registerHandler(ChooseAlbumFileHandler.HANDLER_NAME, new ChooseAlbumFileHandler(this));
        webView.registerHandler(VideoHandler.HANDLER_NAME, new VideoHandler(this));
    }

    @Override
    public void onBackPressed() {
        // Pages in the web history are stepped back first; only at the first page does back reach
        // the activity's handling.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackDoublePressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the web view before the activity goes.
        webView.destroy();
        super.onDestroy();
    }
}
