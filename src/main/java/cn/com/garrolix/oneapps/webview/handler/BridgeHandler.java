package cn.com.garrolix.oneapps.webview.handler;

/**
 * A native function the page can call by name through the JS bridge. The input is the JSON text
 * the page sent; the answer goes back through the responder as JSON text.
 */
public interface BridgeHandler {

    void invoke(String inputJson, Responder responder);

    interface Responder {
        void respond(String resultJson);
    }
}
