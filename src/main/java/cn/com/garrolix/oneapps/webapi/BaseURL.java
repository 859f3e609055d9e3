/*
 * Holds the two process-wide base URLs, one for the auth server and one for the API, which
 * AccessTokenHelper and ApiHelper read; each is null until it is set.
 */
package cn.com.garrolix.oneapps.webapi;

public class BaseURL {
    private static String sAuthBaseURL;
    private static String sApiBaseURL;

    public static String getAuthURL() {
        return sAuthBaseURL;
    }

    public static String getApiURL() {
        return sApiBaseURL;
    }

    public static void setAuthURL(String url) {
        sAuthBaseURL = url;
    }

    public static void setApiURL(String url) {
        sApiBaseURL = url;
    }
}
