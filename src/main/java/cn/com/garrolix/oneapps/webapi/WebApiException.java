package cn.com.garrolix.oneapps.webapi;

/**
 * A failed web API call. For an HTTP error status the message is the response body, which is
 * usually the server's JSON error.
 */
public class WebApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebApiException(String message) {
        super(message);
    }

    public WebApiException(Throwable cause) {
        super(cause);
    }
}
