/*
 * Fetches and caches a tenant-scoped access token: the tenant code and app id are RSA-encrypted
 * with the server's public key and posted as a form to the auth server's token endpoint. The
 * result is kept in one static field shared by all callers, and ApiHelper reads it for its Bearer
 * headers.
 */
package cn.com.garrolix.oneapps.webapi;

import cn.com.garrolix.oneapps.common.util.JsonUtils;
import cn.com.garrolix.oneapps.corelib.utils.RSAUtils;
import cn.com.garrolix.oneapps.model.AccessToken;
import cn.com.garrolix.oneapps.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AccessTokenHelper {
    private static AccessToken accessToken;

    /**
     * createAccessToken must have succeeded first; this returns the token string of the cached
     * object.
     */
    public static String getAccessToken() {
        return accessToken.accessToken;
    }

    public static void createAccessToken(String corpId, String appId) throws Exception {
        // The cache is replaced only on success; if an exception is thrown, the previous token
        // stays.
        accessToken = getAccessTokenObject(corpId, appId);
    }

    static AccessToken getAccessTokenObject(String corpId, String appId) throws Exception {
        String url = BaseURL.getAuthURL() + "/connect/token";

        String publicKey = ApiHelper.getPublicKey();
        String cipherCorpId = RSAUtils.encryptByPublicKey(corpId, publicKey);
        String cipherAppId = RSAUtils.encryptByPublicKey(appId, publicKey);

        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "tenantapplication");
        form.put("tenantCode", cipherCorpId);
        form.put("appId", cipherAppId);
        try {
            String str = HttpUtils.postString(url, form, null, "x-www-form-urlencoded");
            return JsonUtils.fromJson(str, AccessToken.class);
        } catch (WebApiException error) {
            // The error body is expected to be JSON with error_description; if it cannot be
            // parsed, the raw message is thrown instead.
            String webApiErrorMessage = error.getMessage();
            AccessTokenApiErrorResult result;
            try {
                result = JsonUtils.fromJson(webApiErrorMessage, AccessTokenApiErrorResult.class);
            } catch (Throwable throwable) {
                throw new Exception(webApiErrorMessage);
            }
            throw new Exception(result.error_description);
        }
    }
}
