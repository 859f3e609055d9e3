/*
 * Serializable token holder whose field names match the JSON keys directly.
 */
package cn.com.garrolix.oneapps.model;

import java.io.Serializable;

public class Biz_AccessToken implements Serializable {
    public String access_token;
    public String refresh_token;
    public String expires_in;
}
