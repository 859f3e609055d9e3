package cn.com.garrolix.oneapps.common.network.api.service

import cn.com.garrolix.oneapps.common.network.api.response.ApiResponse
import cn.com.garrolix.oneapps.common.network.model.CrmUserData
import cn.com.garrolix.oneapps.common.network.model.LanguageResponseData
import cn.com.garrolix.oneapps.common.network.model.UploadFileModel
import cn.com.garrolix.oneapps.common.network.token.TokenModel
import cn.com.garrolix.oneapps.common.version.Version
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * CRM API服务接口
 *
 * 定义CRM系统相关的API接口，包括登录、用户信息、语言配置等操作
 */
interface CrmApiService {

    /**
     * 用户登录接口
     *
     * 以表单方式提交登录参数
     */
    @POST(".")
    @Headers("hostType: crmLogin")
    @FormUrlEncoded
    suspend fun login(@FieldMap paramsMap: Map<String, String>): TokenModel

    /**
     * 获取加密公钥接口
     *
     * 从服务器获取用于密码加密的公钥
     */
    @GET("api/PortalPassword/GetCryptoPublicKey")
    @Headers("hostType: environment")
    suspend fun getPublicKey(): ApiResponse<String?>

    /**
     * 获取用户信息接口
     *
     * 获取当前登录用户的详细信息
     */
    @POST("api/data/crmApiVersionFlag/new_getouteruseridbylogin")
    @Headers("hostType: environment", "Authorization: needBizToken")
    suspend fun getUserInfo(@Body request: RequestBody): CrmUserData


    /**
     * 获取H5版本更新信息接口
     *
     * 检查H5应用的版本更新信息
     */
    @POST("api/data/crmApiVersionFlag/new_version_getupdateinfo")
    @Headers("hostType: environment", "Authorization: needBizToken")
    suspend fun getH5UpdateInfo(@Body requestBody: RequestBody): Version


    /**
     * 获取语言列表接口
     *
     * 获取系统支持的语言列表
     */
    @POST("api/data/crmApiVersionFlag/new_getlanguagelist")
    @Headers("hostType: environment", "Authorization: needBizToken")
    suspend fun getLanguages(@Body request: RequestBody): LanguageResponseData

    /**
     * 文件下载接口（POST请求）
     *
     * 使用流式响应处理文件下载
     */
    @POST("api/data/crmApiVersionFlag/new_filestorageservice")
    @Headers("hostType: environment", "Authorization: needBizToken", "Accept-Encoding: identity")
    @Streaming
    fun downloadFile(@Body requestBody: RequestBody): Call<ResponseBody>

    /**
     * 文件下载接口（动态URL）
     */
    @POST
    @Headers("hostType: environment", "Accept-Encoding: identity")
    @Streaming
    fun downloadFileWithDynamicUrl(@Url fileUrl: String): Call<ResponseBody>


    /**
     * 上传文件接口
     *
     * 单文件上传功能
     */
    @POST("api/data/crmApiVersionFlag/new_filestorageservice")
    @Headers("hostType: environment", "Authorization: needBizToken")
    @Streaming
    suspend fun uploadFile(
        @Body requestBody: RequestBody
    ): UploadFileModel

    /**
     * 请求验证码接口
     */
    @POST("api/mfa/factor")
    @Headers("hostType: crmLogin")
    suspend fun requestVerifyCode(@Body requestBody: RequestBody): ApiResponse<String>
}
