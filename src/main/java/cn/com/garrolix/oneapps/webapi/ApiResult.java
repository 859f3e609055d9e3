package cn.com.garrolix.oneapps.webapi;

/**
 * The common JSON envelope of API responses: {"errorCode": 0, "message": "...", "data": ...}.
 * Subclasses fix T so that Gson can deserialize data.
 *
 * @param <T> the payload type
 */
public class ApiResult<T> {

    private int errorCode;
    private String message;
    private T data;

    /**
     * 0 means success.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
