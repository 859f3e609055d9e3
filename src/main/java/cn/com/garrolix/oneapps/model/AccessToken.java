/*
 * Gson model of a token response that maps snake_case JSON keys to camelCase fields, with
 * expires_in kept as a string.
 */
package cn.com.garrolix.oneapps.model;

import com.google.gson.annotations.SerializedName;

public class AccessToken {
    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("expires_in")
    public String expiresIn;
}
