/*
 * Dispatches page calls to handlers by name and posts each JSON answer back into the page. The web
 * engine calls call on its own bridge thread. call posts the work to the main looper, looks the
 * name up in the map that registerHandler fills, and hands the handler a responder. The responder
 * runs the callback function with the callback id and the result as quoted JavaScript strings. An
 * unknown name gets a code -1 error.
 */
package cn.com.garrolix.oneapps.webview.handler;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import cn.com.garrolix.oneapps.webview.view.IWebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The one JavaScript interface of a web view, named {@link #NAME}. The page calls
 * {@code OneAppsBridge.call(handlerName, inputJson, callbackId)}; the answer comes back as
 * {@code window.__oneAppsCallback(callbackId, resultJson)}. Handlers run on the main thread.
 */
public class JsBridge {
    public static final String NAME = "OneAppsBridge";
    static final String CALLBACK_FUNCTION = "window.__oneAppsCallback";

    private final IWebView webView;
    /**
     * A second registration under the same name replaces the first; lookups happen only inside the
     * posted main-thread task.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsBridge(IWebView webView) {
        this.webView = webView;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    @JavascriptInterface
    public void call(String handlerName, String inputJson, String callbackId) {
        // Posting moves the lookup and the handler off the bridge thread onto the main thread.
        mainHandler.post(() -> {
            // JSONObject.quote turns both values into JavaScript string literals, so id 7 with
            // result {"code":0} runs window.__oneAppsCallback("7","{\"code\":0}") and the page
            // receives the result as text. Posting again lets a handler answer from any thread.
            BridgeHandler.Responder responder = resultJson -> mainHandler.post(() ->
                    webView.evaluateJavascript(CALLBACK_FUNCTION + "(" + JSONObject.quote(callbackId) + ","
                            + JSONObject.quote(resultJson) + ")", null));
            BridgeHandler handler = handlers.get(handlerName);
            if (handler == null) {
                responder.respond(AbstractBridgeHandler.error(-1, "No handler named " + handlerName));
            } else {
                handler.invoke(inputJson, responder);
            }
        });
    }
}
