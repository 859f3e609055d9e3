/*
 * Creates the app's web view, choosing the X5 wrapper when the Tencent X5 SDK class can be loaded
 * and NativeWebView otherwise. The X5 wrapper is reached only by class name through reflection,
 * both to construct it and to call its static initX5WebView(Context). Every failure is printed and
 * swallowed, so callers of makeWebView must handle a null result.
 */
package cn.com.garrolix.oneapps.webview;

import android.content.Context;

import cn.com.garrolix.oneapps.common.util.LogUtils;
import cn.com.garrolix.oneapps.webview.view.IWebView;
import cn.com.garrolix.oneapps.webview.view.NativeWebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * <pre>
 *     desc : webview 管理
 * </pre>
 */

public class WebViewManager {

    private static final String CLASS_PACKAGE = "cn.com.garrolix.oneapps.webview.view.";
    private static final String CLASS_X5_WEB_VIEW = CLASS_PACKAGE + "X5WebView";
    private static final String FLAG_CLASS_X5_WEB = "com.tencent.smtt.sdk.WebView";

    public static IWebView makeWebView(Context context) {
        IWebView webView = null;
        try {
            if (checkFlagClassExist(FLAG_CLASS_X5_WEB)) {
                Constructor<?> constructor = getConstructor(CLASS_X5_WEB_VIEW, Context.class);
                // If getConstructor failed it returns null, and this call then throws a
                // NullPointerException that the outer catch absorbs, leaving webView null.
                webView = (IWebView) constructor.newInstance(context);
            } else {
                webView = new NativeWebView(context);
            }
            LogUtils.d("--init--->web view class name-->" + webView.getClass().getName());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return webView;
    }

    public static void initX5WebView(Context context) {
        try {
            Class<?> classX5WebView = Class.forName(CLASS_X5_WEB_VIEW);
            Method method = classX5WebView.getMethod("initX5WebView", Context.class);
            // A null receiver is passed, so initX5WebView has to be a static method.
            method.invoke(null, context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private static Constructor<?> getConstructor(String name, Class<?>... parameterTypes) {
        Constructor<?> constructor = null;
        try {
            Class<?> clazz = Class.forName(name);
            constructor = clazz.getConstructor(parameterTypes);
            // getConstructor finds only public constructors; setAccessible is still needed to call
            // one declared in a non-public class.
            if (!Modifier.isPublic(clazz.getModifiers())) {
                constructor.setAccessible(true);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return constructor;
    }

    private static boolean checkFlagClassExist(String clazz) {
        try {
            Class.forName(clazz);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
