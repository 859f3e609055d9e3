/*
 * Turns the raw JSON a page sends into a typed input for a subclass, and the subclass's callback
 * answer back into JSON text for the responder. invoke parses with the shared Gson and
 * getInputParameterType, and answers with code -1 if parsing throws. Otherwise it calls handle
 * with a Callback that writes success as code 0 plus data, and errors as code plus message.
 * JsBridge builds its unknown-name error with the same error method.
 */
package cn.com.garrolix.oneapps.webview.handler;

import cn.com.garrolix.oneapps.webview.callback.Callback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Base of the typed bridge handlers: the page's JSON is parsed into the input type, and the
 * handler's answer goes back as {"code":0,"data":...} or {"code":...,"message":...}.
 */
public abstract class AbstractBridgeHandler<I, O> implements BridgeHandler {
    private static final Gson GSON = new Gson();

    public abstract Class<I> getInputParameterType();

    public abstract void handle(I input, Callback<O> callback);

    @Override
    public void invoke(String inputJson, Responder responder) {
        I input;
        try {
            input = GSON.fromJson(inputJson, getInputParameterType());
        } catch (RuntimeException e) {
            responder.respond(error(-1, "Invalid input: " + e.getMessage()));
            // Returning here means handle is never reached once the parse error has been answered.
            return;
        }
        handle(input, new Callback<O>() {
            @Override
            public void onSuccess(O result) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                // A null result becomes JsonNull, so the page sees "data":null.
                answer.add("data", GSON.toJsonTree(result));
                responder.respond(answer.toString());
            }

            @Override
            public void onError(int code, String msg) {
                responder.respond(error(code, msg));
            }
        });
    }

    /**
     * Package-private so JsBridge can produce the same error shape; error(-1, "x") gives
     * {"code":-1,"message":"x"}.
     */
    static String error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", msg);
        return answer.toString();
    }
}
