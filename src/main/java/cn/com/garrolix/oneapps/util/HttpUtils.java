package cn.com.garrolix.oneapps.util;

import cn.com.garrolix.oneapps.common.util.JsonUtils;
import cn.com.garrolix.oneapps.webapi.WebApiException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP calls that return the response body as text. Call them off the main thread.
 */
public class HttpUtils {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private HttpUtils() {
    }

    /**
     * GET the url.
     *
     * @param headers extra request headers; may be null
     * @return the response body
     * @throws WebApiException for a non-2xx status, with the response body as its message
     * @throws IOException     when the request fails (unknown host, refused connection, timeout…)
     */
    public static String getString(String url, Map<String, String> headers) throws IOException, WebApiException {
        Request.Builder builder = new Request.Builder().url(url).get();
        addHeaders(builder, headers);
        return execute(builder.build());
    }

    /**
     * POST the form to the url.
     *
     * @param form        the fields to send; may be null. Null values are left out.
     * @param headers     extra request headers; may be null
     * @param contentType "x-www-form-urlencoded" sends the fields url-encoded; "application/json"
     *                    (any value containing "json") sends them as one JSON object, "{}" when
     *                    the form is null
     * @return the response body
     * @throws WebApiException for a non-2xx status, with the response body as its message
     * @throws IOException     when the request fails (unknown host, refused connection, timeout…)
     */
    public static String postString(String url, Map<String, String> form, Map<String, String> headers,
                                    String contentType) throws IOException, WebApiException {
        RequestBody body;
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).contains("json")) {
            Map<String, String> fields = form == null ? new HashMap<>() : form;
            body = RequestBody.create(JsonUtils.toJsonString(fields), JSON);
        } else {
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (form != null) {
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        formBuilder.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            body = formBuilder.build();
        }
        Request.Builder builder = new Request.Builder().url(url).post(body);
        addHeaders(builder, headers);
        return execute(builder.build());
    }

    public static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Runs the request on the shared client; a non-2xx status throws WebApiException with the body.
     */
    public static String execute(Request request) throws IOException, WebApiException {
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String body = responseBody == null ? "" : responseBody.string();
            if (!response.isSuccessful()) {
                // An empty error body would leave the caller nothing to show, so the status is
                // used instead.
                throw new WebApiException(body.isEmpty()
                        ? "HTTP " + response.code() + " " + response.message() : body);
            }
            return body;
        }
    }
}
