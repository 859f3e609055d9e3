/*
 * Declares the Retrofit endpoints used by the default backend. Every endpoint carries the header
 * hostType: environment. All of them except login, requestVerifyCode and getPublicKey also carry
 * Authorization: needBizToken. Most results arrive wrapped in ApiResponse, but login returns
 * TokenModel directly and the download returns a raw Call.
 */
package cn.com.garrolix.oneapps.common.network.api.service

import cn.com.garrolix.oneapps.common.network.api.response.ApiResponse
import cn.com.garrolix.oneapps.common.network.model.CrmUserInfo
import cn.com.garrolix.oneapps.common.network.model.LanguageResponseData
import cn.com.garrolix.oneapps.common.network.model.UploadFileModel
import cn.com.garrolix.oneapps.common.network.model.UserInfo
import cn.com.garrolix.oneapps.common.network.token.TokenModel
import cn.com.garrolix.oneapps.common.version.Version
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DefaultApiService {

    /**
     * The body is a prebuilt RequestBody, so the caller chooses its encoding.
     */
    @POST("token")
    @Headers("hostType: environment")
    suspend fun login(@Body requestBody: RequestBody): TokenModel

    @POST("api/mfa/factor")
    @Headers("hostType: environment")
    suspend fun requestVerifyCode(@Body requestBody: RequestBody): ApiResponse<String>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segments of the base URL, unlike the relative paths used by the other endpoints.
     */
    @GET("/api/weixinqy/GetUserInfo")
    @Headers("hostType: environment", "Authorization: needBizToken")
    suspend fun getUserInfoWX(): ApiResponse<CrmUserInfo>

    @GET("api/PortalPassword/GetCryptoPublicKey")
    @Headers("hostType: environment")
    suspend fun getPublicKey(): ApiResponse<String?>

    @GET("api/app/getuserinfo")
    @Headers("hostType: environment", "Authorization: needBizToken")
    suspend fun getUserInfo(): ApiResponse<UserInfo?>

    @POST("api/data/crmApiVersionFlag/new_getlanguagelist")
    @Headers("hostType: environment", "Authorization: needBizToken")
    suspend fun getLanguages(@Body request: RequestBody): ApiResponse<LanguageResponseData?>

    @POST("api/data/crmApiVersionFlag/new_version_getupdateinfo")
    @Headers("hostType: environment", "Authorization: needBizToken")
    suspend fun getH5UpdateInfo(@Body requestBody: RequestBody): ApiResponse<Version?>

    @GET
    @Streaming
    @Headers("hostType: environment", "Authorization: needBizToken")
    fun downloadFileWithDynamicUrl(@Url fileUrl: String): Call<ResponseBody>

    /**
     * 上传文件接口
     */
    @POST("api/attachment/upload")
    @Headers("hostType: environment", "Authorization: needBizToken")
    @Streaming
    suspend fun uploadFile(
        @Body requestBody: RequestBody
    ): ApiResponse<UploadFileModel>
}
