package cn.com.garrolix.oneapps.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON conversion through one shared Gson instance.
 */
public class JsonUtils {

    /**
     * Gson is thread-safe. HTML escaping is off so that '=', '&lt;' and the like stay as they
     * are in the output.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private JsonUtils() {
    }

    /**
     * Returns null for null or empty input. Malformed JSON throws
     * {@link com.google.gson.JsonSyntaxException}.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, classOfT);
    }

    /**
     * Null fields are left out; a null object gives "null".
     */
    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Same as {@link #toJsonString(Object)}.
     */
    public static String toJson(Object object) {
        return toJsonString(object);
    }
}
