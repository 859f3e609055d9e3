/*
 * Routes the app's network calls to one of three backend managers and hides which one is active
 * from callers. Most calls check isOnlineMode and go to CrmApiManager when it is true, or to
 * DefaultApiManager otherwise. The WeChat Work and JPush calls always use DefaultApiManager, and
 * the portal calls always use PortalApiManager. The mode is read from the shared
 * RunningObj.environment on each call and is never stored here, so a change of environment applies
 * from the next call on.
 */
package cn.com.garrolix.oneapps.common.network.api

import cn.com.garrolix.oneapps.common.network.api.manager.CrmApiManager
import cn.com.garrolix.oneapps.common.network.api.manager.DefaultApiManager
import cn.com.garrolix.oneapps.common.network.api.manager.PortalApiManager
import cn.com.garrolix.oneapps.common.network.model.AppInfo
import cn.com.garrolix.oneapps.common.network.model.AppUpdateInfo
import cn.com.garrolix.oneapps.common.network.model.CrmUserInfo
import cn.com.garrolix.oneapps.common.network.model.Environment
import cn.com.garrolix.oneapps.common.network.model.Language
import cn.com.garrolix.oneapps.common.network.model.RunningObj
import cn.com.garrolix.oneapps.common.network.model.UserInfo
import cn.com.garrolix.oneapps.common.network.token.TokenModel
import cn.com.garrolix.oneapps.common.network.upload.UploadFileResponse
import cn.com.garrolix.oneapps.common.network.upload.UploadItem
import cn.com.garrolix.oneapps.common.network.upload.UploadMobileOneFileResponse
import cn.com.garrolix.oneapps.common.util.AppUtils
import cn.com.garrolix.oneapps.common.version.VersionResult
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * 统一API接口类
 *
 */
object GarrolixApi {

    /**
     * A loginType of 2 selects the CRM manager and any other value selects the default manager;
     * because this is evaluated per call, two calls in a row can reach different backends if the
     * environment changes between them.
     */
    private fun isOnlineMode(): Boolean {
        return RunningObj.environment.loginType == 2
    }

    /**
     * 登录接口
     * @param userName 用户名
     * @param password 密码
     * @param code 验证码
     * @return TokenModel 登录成功返回Token
     */
    suspend fun login(
        userName: String,
        password: String,
        code: String
    ): TokenModel {
        // In CRM mode the verification code is dropped, so only the default backend receives it.
        return if (isOnlineMode()) {
            CrmApiManager.login(userName, password)
        } else {
            DefaultApiManager.login(userName, password, code)
        }
    }

    /**
     * Always goes to the default backend, whatever loginType is set.
     */
    suspend fun loginWXWork(code: String): TokenModel {
        return DefaultApiManager.loginWXWork(code)
    }

    /**
     * Auto-login is carried out as a WeChat Work token refresh through the default manager,
     * separate from the mode-dependent refreshToken below.
     */
    suspend fun autoLoginWXWork(refreshToken: String): TokenModel {
        return DefaultApiManager.refreshTokenWXWork(refreshToken)
    }

    suspend fun requestVerifyCode(userName: String, password: String) {
        if (isOnlineMode()) {
            CrmApiManager.requestVerifyCode(userName, password)
        } else {
            DefaultApiManager.requestVerifyCode(userName, password)
        }
    }

    suspend fun getPublicKey(): String {
        return if (isOnlineMode()) {
            CrmApiManager.getPublicKey()
        } else {
            DefaultApiManager.getPublicKey()
        }
    }

    /**
     * 获取用户信息
     */
    suspend fun getUserInfo(userName: String, password: String, code: String): UserInfo {
        // CRM mode sends the credentials and code again to fetch the profile;
        // DefaultApiManager.getUserInfo takes no arguments, so all three parameters are ignored in
        // that mode.
        return if (isOnlineMode()) {
            CrmApiManager.getUserInfo(userName, password, code)
        } else {
            DefaultApiManager.getUserInfo()
        }
    }

    suspend fun getUserInfoWXWork(): CrmUserInfo?{
        return DefaultApiManager.getUserInfoWXWork()
    }

    /**
     * 获取语言列表
     */
    suspend fun getLanguages(): List<Language> {
        return if (isOnlineMode()) {
            CrmApiManager.getLanguages()
        } else {
            DefaultApiManager.getLanguages()
        }
    }

    /**
     * The result may be null, and downloadH5 accepts that null and simply returns.
     */
    suspend fun checkH5Update(): VersionResult? {
        return if (isOnlineMode()) {
            CrmApiManager.checkH5Update()
        } else {
            DefaultApiManager.checkH5Update()
        }
    }

    suspend fun checkOfflineH5Update() {
        if (isOnlineMode()) {
            CrmApiManager.checkOfflineH5Update()
        } else {
            DefaultApiManager.checkOfflineH5Update()
        }
    }

    suspend fun checkAppUpdate() {
        if (isOnlineMode()) {
            CrmApiManager.checkAppUpdate()
        } else {
            DefaultApiManager.checkAppUpdate()
        }
    }

    suspend fun downloadH5(version: VersionResult?, progress: ((Int, Boolean) -> Boolean)?) {
        // The null check comes before the mode check, so no manager is called for a missing
        // version.
        if (version == null) return

        if (isOnlineMode()) {
            CrmApiManager.downloadH5(version, progress)
        } else {
            DefaultApiManager.downloadH5(version, progress)
        }
    }

    /**
     * 文件下载接口
     * @param filePath 文件保存路径
     * @param url 下载地址
     * @param fileId 文件记录ID
     * @param isThrowException 是否抛出异常
     * @param headers 请求头
     * @param callback 进度回调，参数为进度和是否成功
     */
    suspend fun downloadFile(
        filePath: String,
        url: String? = null,
        fileId: String? = null,
        isThrowException: Boolean = true,
        headers: Map<String, String>? = null,
        callback: ((Int, Boolean) -> Boolean)? = null
    ) {
        // The two backends take different subsets of the arguments: CRM receives fileId and
        // isThrowException but not headers, while the default backend receives url and headers but
        // not fileId or isThrowException, so values passed for parameters the active backend does
        // not take are dropped.
        if (isOnlineMode()) {
            // The positional order here is filePath, fileId, url, which differs from this method's
            // own parameter order.
            CrmApiManager.downloadFile(
                filePath,
                fileId,
                url,
                isThrowException = isThrowException,
                progress = callback
            )
        } else {
            DefaultApiManager.downloadFile(
                url = url,
                filePath = filePath,
                headers = headers,
                progress = callback
            )
        }
    }

    /**
     * 批量下载文件接口
     * @param urls 下载地址列表
     * @param savedDirectory 文件保存目录
     * @param callback 下载回调
     */
    fun downloadFilesBatch(
        urls: List<String>,
        savedDirectory: String,
        callback: (Int, String, String, Boolean) -> Boolean
    ) {
        // This is a plain function rather than suspend, so the manager's batch call runs on the
        // caller's thread and reports through callback.
        if (isOnlineMode()) {
            CrmApiManager.downloadFilesBatch(urls, savedDirectory, callback)
        } else {
            DefaultApiManager.downloadFilesBatch(urls, savedDirectory, callback)
        }
    }

    /**
     * 上传文件接口
     * @param file 要上传的文件
     */
    suspend fun uploadFile(
        file: File
    ): String {
        return if (isOnlineMode()) {
            CrmApiManager.uploadFile(file)
        } else {
            DefaultApiManager.uploadFile(file)
        }
    }

    /**
     * 批量上传文件接口 - 可传File列表或UploadItem列表
     * @param files 传统文件列表（用于File模式）
     * @param uploadItems UploadItem列表（用于多类型模式）
     * @return 文件响应信息列表
     */
    suspend fun uploadFilesBatch(
        files: List<File>? = null,
        uploadItems: List<UploadItem>? = null
    ): List<UploadFileResponse> {
        // Both lists are forwarded unchanged, including when both are null; choosing between them
        // is left to the manager.
        return if (isOnlineMode()) {
            CrmApiManager.uploadFilesBatch(files, uploadItems)
        } else {
            DefaultApiManager.uploadFilesBatch(files, uploadItems)
        }
    }

    /**
     * 刷新Token接口
     * @param refreshToken 刷新令牌
     * @return TokenModel 刷新成功返回新Token
     */
    suspend fun refreshToken(refreshToken: String): TokenModel {
        // The backend is chosen by the current mode, not by the backend that issued the token.
        return if (isOnlineMode()) {
            CrmApiManager.refreshToken(refreshToken)
        } else {
            DefaultApiManager.refreshToken(refreshToken)
        }
    }

    /**
     * 门户上传文件接口
     * @param uploadItems 要上传的文件项列表
     * @return MobileOne上传响应
     */
    @JvmStatic
    fun uploadPortalFiles(uploadItems: List<UploadItem>): UploadMobileOneFileResponse {
        // Portal calls ignore loginType. @JvmStatic lets Java code call this as a static method on
        // GarrolixApi.
        return PortalApiManager.uploadPortalFiles(uploadItems)
    }

    /**
     * Nothing is returned here, so whatever the manager obtains for corpId and appId is not passed
     * back to the caller.
     */
    suspend fun getAccessToken(corpId: String, appId: String) {
        PortalApiManager.getAccessToken(corpId, appId)
    }

    suspend fun getAppInfo(): AppInfo {
        return PortalApiManager.getAppInfo()
    }

    suspend fun getAppUpdateInfo(appId: String): AppUpdateInfo {
        // Adds the installed app's version name from AppUtils and the fixed value 1 to the
        // caller's appId.
        return PortalApiManager.getAppUpdateInfo(AppUtils.getAppVersionName(), 1, appId)
    }

    suspend fun getEnvironmentList(): List<Environment> {
        return PortalApiManager.getEnvironmentList()
    }

    suspend fun getProductIntroduction(): String {
        return PortalApiManager.getProductIntroduction()
    }

    /**
     * Not suspend and returns nothing, so any result stays inside PortalApiManager.
     */
    fun getNotificationSounds() {
        PortalApiManager.getNotificationSounds()
    }

    @JvmStatic
    fun deleteJPushAlias() {
        // JPush calls go through DefaultApiManager even in CRM mode.
        DefaultApiManager.deleteJPushAlias()
    }

    @JvmStatic
    fun getJPushRegistrationId() {
        DefaultApiManager.getJPushRegistrationId()
    }
}
