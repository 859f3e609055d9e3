package cn.com.garrolix.oneapps.webview.callback;

/**
 * The answer of a bridge handler to the page: a result, or an error code with its message.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onError(int code, String msg);
}
