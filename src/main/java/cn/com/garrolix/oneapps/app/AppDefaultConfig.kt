/*
 * Fetches this app's information from the server after requesting an access token for the given
 * corp, then saves the app id, app config, corp and environments into shared preferences and sets
 * the corp and environment on RunningObj. The online path is initialize, and initializeByLocal
 * restores RunningObj from what an earlier initialize stored. The chosen default environment is
 * the server's default, or else the locally stored default. The stored current environment is kept
 * only when the server's environment list still contains its id.
 */
package cn.com.garrolix.oneapps.app

import android.content.Context

import cn.com.garrolix.oneapps.common.appconfig.AppConfig
import cn.com.garrolix.oneapps.common.appconfig.AppConfigManager
import cn.com.garrolix.oneapps.common.network.api.GarrolixApi
import cn.com.garrolix.oneapps.common.network.model.Corp
import cn.com.garrolix.oneapps.common.network.model.Environment
import cn.com.garrolix.oneapps.common.network.model.RunningObj
import cn.com.garrolix.oneapps.common.sharedpreferences.AppSP
import cn.com.garrolix.oneapps.common.sharedpreferences.CorpSP
import cn.com.garrolix.oneapps.common.sharedpreferences.EnvironmentSP
import cn.com.garrolix.oneapps.common.util.AppUtils

class AppDefaultConfig(var context: Context) {

    suspend fun initialize(corpId: String) {
        // The token request runs before getAppInfo, and neither call is caught here, so a failure
        // in either one propagates out of initialize before anything is saved.
        val appKey = AppUtils.getMetadataValue(context, "TENANT_APPID")
        GarrolixApi.getAccessToken(corpId, appKey)

        //从服务端获取应用信息
        val remoteAppInfo = GarrolixApi.getAppInfo()
        var selectedEnvironment: Environment? = null

        //更新AppId
        AppSP.setAppId(remoteAppInfo?.appId)
        //更新AppConfig，有更新就覆盖本地
        val parameter: AppConfig? = remoteAppInfo?.appParameters
        if (parameter != null) {
            AppConfigManager.setAppConfig(parameter)
            //是否开启离线
            AppSP.setOfflineModeEnabled("true" == parameter.isOfflineEnable)
            //登录过期时间
            AppSP.setLoginExpiresTimeMillis(parameter.loginExpiresTimeHours.toLong() * 60 * 60 * 1000)
            // Zero hours also resets the stored expiry timestamp to 0.
            if (parameter.loginExpiresTimeHours == 0) {
                AppSP.setLoginExpiresTimeStamp(0)
            }
        }

        //更新Corp
        val corp = Corp()
        // If remoteAppInfo is null, a Corp with null name and logo is still saved, along with the
        // corp id.
        corp.name = remoteAppInfo?.name
        corp.logo = remoteAppInfo?.appLogoUrl
        CorpSP.setCorpId(context, corpId)
        CorpSP.setCorp(context, corp)

        //更新默认环境
        val defaultEnvironment = remoteAppInfo?.defaultEnvironment
        if (defaultEnvironment != null) {
            selectedEnvironment = defaultEnvironment
            EnvironmentSP.setDefEnvironment(context, defaultEnvironment)
        } else {
            // With no default from the server, the locally stored default is used; if that is also
            // null, selectedEnvironment stays null.
            val localSpDefEnv = EnvironmentSP.getDefEnvironment(context)
            if (localSpDefEnv != null) {
                selectedEnvironment = localSpDefEnv
            }
        }

        //更新当前环境
        val localEnvironment = EnvironmentSP.getEnvironment(context)
        //本地当前环境为空或者跟默认环境相同
        if (localEnvironment == null || localEnvironment.environmentId == selectedEnvironment?.environmentId) {
            RunningObj.environment = selectedEnvironment
            EnvironmentSP.setEnvironment(context, selectedEnvironment)
        } else {
            //校验当前环境是否还存在
            var currentEnvironment = updateEnvironmentsList(localEnvironment.environmentId)
            if (currentEnvironment != null) {
                selectedEnvironment = currentEnvironment
            }
            RunningObj.environment = selectedEnvironment
            EnvironmentSP.setEnvironment(context, selectedEnvironment)
        }

        RunningObj.corp = corp
    }

    /**
     * Returns null on a failed request, an empty list or no matching id, and the caller then falls
     * back to the default environment.
     */
    private suspend fun updateEnvironmentsList(currentEnvironmentId: String): Environment? {
        val environmentList: List<Environment>?
        try {
            environmentList = GarrolixApi.getEnvironmentList()
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
        try {
            if (!environmentList.isNullOrEmpty()) {
                environmentList.forEach {
                    if (it.environmentId == currentEnvironmentId) {
                        return it
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return null
    }

    /**
     * Needs no network, but gives null values if initialize never stored a corp or environment.
     */
    fun initializeByLocal() {
        val corp = CorpSP.getCorp(context)
        val environment = EnvironmentSP.getEnvironment(context)
        RunningObj.corp = corp
        RunningObj.environment = environment
    }
}
