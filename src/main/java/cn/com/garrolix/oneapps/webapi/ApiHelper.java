/*
 * Static calls to the backend over HTTP. Methods that use BaseURL authenticate with the cached
 * tenant token, and methods that use RunningObj.environment.url authenticate with the business
 * token from login. Most follow one pattern: build the URL, add a Bearer header, fetch JSON, parse
 * it into an ApiResult subclass, and return its data when the error code is 0, otherwise throw
 * with the server's message. getPublicKey and login send no Bearer header, and getLanguages
 * returns null instead of throwing.
 */
package cn.com.garrolix.oneapps.webapi;

import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.common.network.upload.UploadFileResponse;
import cn.com.garrolix.oneapps.common.network.upload.UploadResponse;
import cn.com.garrolix.oneapps.common.network.upload.UploadUtils;
import cn.com.garrolix.oneapps.common.util.JsonUtils;
import cn.com.garrolix.oneapps.corelib.utils.FileUtils;
import cn.com.garrolix.oneapps.corelib.utils.UrlUtils;
import cn.com.garrolix.oneapps.model.AppInfo;
import cn.com.garrolix.oneapps.model.Biz_AccessToken;
import cn.com.garrolix.oneapps.model.Biz_Language;
import cn.com.garrolix.oneapps.model.Biz_LanguageData;
import cn.com.garrolix.oneapps.model.Biz_LanguageList;
import cn.com.garrolix.oneapps.model.Biz_LoginError;
import cn.com.garrolix.oneapps.model.Biz_User;
import cn.com.garrolix.oneapps.model.Environment;
import cn.com.garrolix.oneapps.model.FileUploadResult;
import cn.com.garrolix.oneapps.util.HttpUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiHelper {
    //region 接口地址定义
    static final String Url_GetPublicKey = "/api/security/publicKey";
    static final String Url_GetAppInfo = "/api/apps/default";
    static final String URL_GetEnvironmentList = "/api/apps/default/environments";
    //endregion

    public static String getPublicKey() throws Exception {
        // Unauthenticated GET; AccessTokenHelper encrypts with the returned key, so this must be
        // fetched before any tenant token exists.
        String baseUrl = BaseURL.getAuthURL();
        String publicKeyUrl = baseUrl + Url_GetPublicKey;
        String json = HttpUtils.getString(publicKeyUrl, null);
        PublicKeyApiResult result = JsonUtils.fromJson(json, PublicKeyApiResult.class);
        if (result.getErrorCode() == 0) {
            return result.getData();
        }

        throw new RuntimeException(result.getMessage());
    }

    public static AppInfo getAppInfo() throws Exception {
        String baseUrl = BaseURL.getApiURL();
        String getAppInfoUrl = baseUrl + Url_GetAppInfo;

        Map<String, String> headers = new HashMap<>();
        // Uses the tenant token, so AccessTokenHelper.createAccessToken must have run before this.
        String token = AccessTokenHelper.getAccessToken();
        headers.put("Authorization", "Bearer " + token);
        String json = HttpUtils.getString(getAppInfoUrl, headers);
        AppInfoApiResult result = JsonUtils.fromJson(json, AppInfoApiResult.class);
        if (result.getErrorCode() == 0) {
            return result.getData();
        }

        throw new Exception(result.getMessage());
    }

    public static ArrayList<Environment> getEnvironmentList() throws Exception {
        String url = BaseURL.getApiURL() + URL_GetEnvironmentList;

        Map<String, String> headers = new HashMap<>();
        String token = AccessTokenHelper.getAccessToken();
        headers.put("Authorization", "Bearer " + token);
        String json = HttpUtils.getString(url, headers);
        EnvironmentListApiResult result = JsonUtils.fromJson(json, EnvironmentListApiResult.class);
        if (result.getErrorCode() == 0) {
            return result.getData();
        }

        throw new RuntimeException(result.getMessage());
    }

    public static Biz_AccessToken login(String userName, String password) throws Exception {
        // Needs RunningObj.environment to be set; posts a password-grant form to that
        // environment's /token endpoint.
        String baseUrl = RunningObj.environment.url;
        String tokenUrl = UrlUtils.combine(baseUrl, "/token");

        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "password");
        form.put("username", userName);
        form.put("password", password);
        try {
            String json = HttpUtils.postString(tokenUrl, form, null, "x-www-form-urlencoded");
            return JsonUtils.fromJson(json, Biz_AccessToken.class);
        } catch (WebApiException exception) {
            // A failed login carries a JSON body, and its error_description becomes the message of
            // the exception thrown.
            Biz_LoginError result = JsonUtils.fromJson(exception.getMessage(), Biz_LoginError.class);
            throw new Exception(result.error_description);
        }
    }

    public static Biz_User getUserInfo() throws Exception {
        String baseUrl = RunningObj.environment.url;
        String getUserInfoUrl = UrlUtils.combine(baseUrl, "/api/app/getuserinfo");
        Map<String, String> headers = new HashMap<>();
        // Reads the token that login's caller stored in RunningObj, so login must succeed first.
        Biz_AccessToken bizAccessToken = RunningObj.bizAccessToken;
        headers.put("Authorization", "Bearer " + bizAccessToken.access_token);
        String json = HttpUtils.getString(getUserInfoUrl, headers);
        UserInfoApiResult result = JsonUtils.fromJson(json, UserInfoApiResult.class);
        if (result.getErrorCode() == 0) {
            return result.getData();
        }

        throw new WebApiException(result.getMessage());
    }

    public static List<Biz_Language> getLanguages() throws Exception {
        String baseUrl = RunningObj.environment.url;
        String getLanguageListUrl = UrlUtils.combine(baseUrl, "/api/data/v8.2/new_getlanguagelist");
        Map<String, String> headers = new HashMap<>();
        Biz_AccessToken bizAccessToken = RunningObj.bizAccessToken;
        headers.put("Authorization", "Bearer " + bizAccessToken.access_token);

        // POST with no form body; the result's data holds the language list as a JSON string,
        // which is parsed a second time below.
        String json = HttpUtils.postString(getLanguageListUrl, null, headers, "application/json");
        GetLanguageListApiResult result = JsonUtils.fromJson(json, GetLanguageListApiResult.class);
        if (result.getErrorCode() == 0) {
            Biz_LanguageData languageData = result.getData();
            if (languageData != null) {
                return JsonUtils.fromJson(languageData.languageList, Biz_LanguageList.class);
            }
        }

        // A nonzero error code or missing data both give null rather than an exception, so callers
        // must check for it.
        return null;
    }

    public static String uploadFile(File file) throws Exception {
        String baseUrl = RunningObj.environment.url;
        String uploadFileUrl = UrlUtils.combine(baseUrl, "/api/data/v8.2/new_filestorageservice");
        String fileName = file.getName();
        // The whole file is read into memory as Base64, which grows it by about a third. The data
        // map is then turned into one JSON string and sent as the single form value Data.
        String fileContent = FileUtils.toBase64String(file);
        Map<String, String> data = new HashMap<>();
        data.put("ModuleType", "AppImage");
        data.put("ObjectTypeName", "");
        data.put("ObjectId", "");
        data.put("FileName", fileName);
        data.put("FileContent", fileContent);

        Map<String, String> form = new HashMap<>();
        form.put("ModuleType", "AppImage");
        form.put("ActionType", "UploadFile");
        form.put("Data", JsonUtils.toJsonString(data));

        Map<String, String> headers = new HashMap<>();
        Biz_AccessToken bizAccessToken = RunningObj.bizAccessToken;
        headers.put("Authorization", "Bearer " + bizAccessToken.access_token);

        String json = HttpUtils.postString(uploadFileUrl, form, headers, "application/json");
        FileUploadApiResult result = JsonUtils.fromJson(json, FileUploadApiResult.class);
        if (result.getErrorCode() == 0) {
            FileUploadResult uploadResult = result.getData();
            // Only the server id of the stored file is returned.
            return uploadResult.serverId;
        }

        throw new WebApiException(result.getMessage());
    }

    public static List<UploadFileResponse> uploadFiles(List<File> files) throws Exception {
        // Rejects a null or empty list before any network call.
        if (files == null || files.isEmpty()) {
            throw new WebApiException("No file to upload");
        }
        String baseUrl = RunningObj.environment.url;
        String url = UrlUtils.combine(baseUrl, "/api/attachment/upload");
        Map<String, String> data = new HashMap<>();
        data.put("ModuleType", "App");
        // FileName is taken from the first file only, even when several files are sent.
        data.put("FileName", files.get(0).getName());

        Map<String, String> headers = new HashMap<>();
        Biz_AccessToken bizAccessToken = RunningObj.bizAccessToken;
        headers.put("Authorization", "Bearer " + bizAccessToken.access_token);
        Gson gson = new Gson();
        UploadResponse<List<UploadFileResponse>> uploadResponse = null;
        try {
            String response = UploadUtils.uploadFiles(url, files, headers, data);
            // The TypeToken keeps the generic list type, so Gson builds UploadFileResponse
            // elements rather than raw maps.
            Type type = new TypeToken<UploadResponse<List<UploadFileResponse>>>(){}.getType();
            uploadResponse = gson.fromJson(response, type);

            if(uploadResponse.getErrorCode() != 0) {
                throw new WebApiException(uploadResponse.getMessage());
            }
        } catch (Throwable e) {
            // Any failure, including the nonzero-code exception thrown just above, is rethrown as
            // a WebApiException built from the caught throwable.
            throw new WebApiException(e);
        }

        return uploadResponse.getData();
    }

    public static List<UploadFileResponse> uploadFilesByPath(List<String> filePaths) throws Exception {
        if (filePaths == null || filePaths.isEmpty()) {
            throw new WebApiException("No file to upload");
        }
        String baseUrl = RunningObj.environment.url;
        String url = UrlUtils.combine(baseUrl, "/api/attachment/upload");
        Map<String, String> data = new HashMap<>();
        data.put("ModuleType", "App");
        // The name is the text after the last slash: /sdcard/a/b.jpg gives b.jpg; with no slash,
        // lastIndexOf returns -1, so substring(0) keeps the whole string.
        data.put("FileName", filePaths.get(0).substring(filePaths.get(0).lastIndexOf("/") + 1));

        Map<String, String> headers = new HashMap<>();
        Biz_AccessToken bizAccessToken = RunningObj.bizAccessToken;
        headers.put("Authorization", "Bearer " + bizAccessToken.access_token);
        Gson gson = new Gson();
        UploadResponse<List<UploadFileResponse>> uploadResponse = null;
        try {
            // Same multipart flow as uploadFiles, but UploadUtils reads the files from their
            // paths.
            String response = UploadUtils.uploadFilesByPath(url, filePaths, headers, data);
            Type type = new TypeToken<UploadResponse<List<UploadFileResponse>>>(){}.getType();
            uploadResponse = gson.fromJson(response, type);

            if(uploadResponse.getErrorCode() != 0) {
                throw new WebApiException(uploadResponse.getMessage());
            }
        } catch (Throwable e) {
            throw new WebApiException(e);
        }

        return uploadResponse.getData();
    }
}
