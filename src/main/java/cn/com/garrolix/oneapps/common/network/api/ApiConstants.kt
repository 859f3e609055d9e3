/*
 * Holds the constants of the network layer: full header lines in "Name: value" form, host-type
 * markers, content types, client type codes, bundled file names and endpoint paths relative to a
 * base URL. ApiController acts on the values these produce: it turns Authorization placeholders
 * into tokens, strips the hostType header while picking a host, and rewrites the crmApiVersionFlag
 * path segment.
 */
package cn.com.garrolix.oneapps.common.network.api

/**
 * 网络请求的常量
 */
class ApiConstants {
  companion object {

    // Header
    const val TOKEN_NAME = "Authorization"
    /**
     * Both prefixes end in a space, so appending a token gives a complete header value such as
     * "Bearer abc".
     */
    const val TOKEN_PREFIX_BASIC = "Basic "
    const val TOKEN_PREFIX_BEARER = "Bearer "
    const val HEADER_IDENTITY = "Accept-Encoding: identity"
    /**
     * The values needToken and needBizToken are placeholders; ApiController's token interceptor
     * replaces them with a bearer token, choosing the biz token for needBizToken because its value
     * contains "Biz".
     */
    const val NEED_TOKEN = "Authorization: needToken"
    const val NEED_BIZ_TOKEN = "Authorization: needBizToken"
    const val FORBIDDEN_TENANT_CODE = "ErrorCode:1000"

    /**
     * Header name only; ApiController reads the first hostType value and removes the header before
     * sending.
     */
    const val HOST_TYPE = "hostType"
    /**
     * The values environment, crmLogin, auth and api select RunningObj's environment URL, its
     * token or login URL, BASE_URL_AUTH and BASE_URL_API respectively.
     */
    const val HOST_TYPE_ENVIRONMENT = "hostType: environment"
    const val HOST_TYPE_CRM_LOGIN = "hostType: crmLogin"
    const val HOST_TYPE_AUTH = "hostType: auth"
    const val HOST_TYPE_API = "hostType: api"

    const val CONTENT_TYPE_APPLICATION_JSON = "application/json"
    const val CONTENT_TYPE_UNSUPPORTED = "Unsupported contentType"
    const val CONTENT_TYPE_X_WWW_FORM_URLENCODED = "x-www-form-urlencoded"
    const val CONTENT_TYPE_APPLICATION_JSON_CHARSET_UTF8 = "application/json; charset=utf-8"

    const val API_URL_POINT = "."

    // 客户端类型
    const val CLIENT_TYPE_APK = 1
    const val CLIENT_TYPE_H5 = 3
    const val CLIENT_TYPE_OFFLINE_H5 = 5

    const val HOME_URL_DEFAULT = "index.html#main"
    const val H5_ZIP_FILE_NAME = "HtmlXmobile.zip"
    const val CRM_H5_ZIP_FILE_NAME = "CrmHtmlXmobile.zip"
    const val APK_FILE_NAME = "GarroLixXmobile.apk"
    // API

    const val API_REQUEST_VERIFY_CODE = "api/mfa/factor"// 验证码（发送消息）

    const val API_GET_PUBLIC_KEY = "api/security/publicKey"

    const val API_LOGIN = "token"

    /**
     * {appId} is a path placeholder filled per call.
     */
    const val API_GET_PRODUCT_INTRODUCTION = "api/apps/{appId}/descriptionurl"
    const val API_GET_ACCESS_TOKEN = "connect/token"

    const val API_GET_BIZ_PUBLIC_KEY = "api/PortalPassword/GetCryptoPublicKey"

    const val API_GET_USER_INFO = "api/app/getuserinfo"

    const val API_GET_USER_INFO_WX = "/api/weixinqy/GetUserInfo" //通过微信获取用户信息

    const val API_UPLOAD_FILE = "api/attachment/upload"

    const val API_DOWNLOAD_FILE = "api/attachment/download"

    const val API_DOWNLOAD_H5 = "api/attachment/download/version/"

    const val API_GET_APP_INFO = "api/apps/default"

    const val API_GET_APP_UPDATE_INFO = "api/apps/{appId}/checkupgrade"

    const val API_GET_JPUSH_SOUND = "api/jpushsound"

    const val API_PORTAL_UPLOAD_FILE = "api/files/posts"

    const val API_GET_FILE = "api/files"
    // 获取环境列表
    const val API_GET_ENVIRONMENT_LIST = "api/apps/default/environments"

    // CRM API
    const val CRM_API_LOGIN = "oauth2/token"
    /**
     * ApiController replaces the first path segment equal to this flag with
     * RunningObj.crmApiVersion, e.g. api/data/crmApiVersionFlag/new_getlanguagelist becomes
     * api/data/<version>/new_getlanguagelist.
     */
    const val CRM_API_VERSION_FLAG = "crmApiVersionFlag"
    const val CRM_API_VERSION_DEFAULT = "v8.2"
    const val CRM_API_FILE_STORAGE_SERVICE = "api/data/crmApiVersionFlag/new_filestorageservice"

    /**
     * Same path string as API_REQUEST_VERIFY_CODE.
     */
    const val CRM_API_REQUEST_VERIFY_CODE = "api/mfa/factor" //短信验证码

    const val CRM_API_GET_USER_INFO = "api/data/crmApiVersionFlag/new_getouteruseridbylogin" //通过登录获取用户信息，access token

    const val CRM_API_GET_LANGUAGE_LIST = "api/data/crmApiVersionFlag/new_getlanguagelist" //获取语言列表

    const val CRM_API_GET_H5_UPDATE_INFO = "api/data/crmApiVersionFlag/new_version_getupdateinfo" // 获取离线H5的更新信息

    const val CRM_API_GET_APP_UPDATE_INFO = "api/update/GetUpdateInfo" // 获取离线apk的更新信息
  }
}
