/*
 * Looks up update information for the stored app id and, when an upgrade applies, shows an XPopup
 * dialog whose confirm button opens the app market or the download URL. The startup check stays
 * silent on failure, while the manual check reports failures and "no need to upgrade" as toasts. A
 * forced upgrade cannot be closed with the back button or by confirming. Cancelling a forced
 * upgrade exits the app, but only during the startup check.
 */
package cn.com.garrolix.oneapps.appupdate

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import cn.com.garrolix.oneapps.R
import cn.com.garrolix.oneapps.common.base.RtActivityManager
import cn.com.garrolix.oneapps.common.network.api.GarrolixApi
import cn.com.garrolix.oneapps.common.network.model.AppUpdateInfo
import cn.com.garrolix.oneapps.common.sharedpreferences.AppSP
import cn.com.garrolix.oneapps.common.util.AppUtils
import cn.com.garrolix.oneapps.common.util.ToastUtils

import com.lxj.xpopup.XPopup

object AppUpdateHelper {
    /**
     * These four values are compared with AppUpdateInfo.upgradeOption.
     */
    private const val UPGRADE_TYPE_NOT = 1

    private const val UPGRADE_TYPE_FORCE = 2

    private const val UPGRADE_TYPE_START = 3

    private const val UPGRADE_TYPE_MANUAL = 4

    /**
     * These two values are compared with AppUpdateInfo.upgradeWay.
     */
    private const val DOWNLOAD_TYPE_MARKET = 1

    private const val DOWNLOAD_TYPE_SERVER = 2

    //启动时自动检查更新
    suspend fun checkAppUpdate(context: Context): Boolean {
        // Returns true only when a dialog was shown; a missing app id, a failed request or null
        // info all return false with no message.
        var appId = getAppId()
        if (TextUtils.isEmpty(appId)) {
            return false
        }
        var appUpdateInfo: AppUpdateInfo?
        try {
            appUpdateInfo = GarrolixApi.getAppUpdateInfo(appId!!)
        } catch (t: Throwable) {
            t.printStackTrace()
            return false
        }

        if (appUpdateInfo == null) {
            return false
        }
        // Options other than 1 and 4 show the dialog at startup, including 2, 3 and any unlisted
        // value.
        if (appUpdateInfo.upgradeOption != UPGRADE_TYPE_NOT && appUpdateInfo.upgradeOption != UPGRADE_TYPE_MANUAL) {
            showUpgradeDialog(context, appUpdateInfo, false)
            return true
        }
        return false
    }

    //手动检查更新
    suspend fun checkAppUpdateManual(context: Context): Boolean {
        // Unlike the startup check, option 4 also shows the dialog here, and only option 1 or null
        // info gives the no-upgrade toast.
        var appId = getAppId()
        if (TextUtils.isEmpty(appId)) {
            return false
        }

        var appUpdateInfo: AppUpdateInfo?
        try {
            appUpdateInfo = GarrolixApi.getAppUpdateInfo(appId!!)
        } catch (t: Throwable) {
            ToastUtils.longToast(context, t.message)
            t.printStackTrace()
            return false
        }
        if (appUpdateInfo == null) {
            ToastUtils.shortToast(context, R.string.tips_no_need_to_upgrade)
            return false
        }
        if (appUpdateInfo.upgradeOption == UPGRADE_TYPE_NOT) {
            ToastUtils.shortToast(context, R.string.tips_no_need_to_upgrade)
            return false
        }
        showUpgradeDialog(context, appUpdateInfo, true)
        return true
    }

    private fun showUpgradeDialog(context: Context, appUpdateInfo: AppUpdateInfo, isManual: Boolean) {

        val upgradePopupView =
            UpgradePopupView(context, appUpdateInfo.versionNumber, appUpdateInfo.upgradeDescription)
        upgradePopupView.setListener({
            // autoDismiss(false) means the popup closes only through these dismiss calls, so a
            // forced upgrade stays on screen after the download starts.
            if (appUpdateInfo.upgradeOption != UPGRADE_TYPE_FORCE) {
                upgradePopupView.dismiss()
            }
            download(context, appUpdateInfo.upgradeWay, appUpdateInfo.downloadUrl)
        }, {
            upgradePopupView.dismiss()
            // A manual check of a forced upgrade only closes the dialog on cancel.
            if (appUpdateInfo.upgradeOption == UPGRADE_TYPE_FORCE && !isManual) {
                RtActivityManager.getInstance().exitApp()
            }
        })

        // Touching outside never closes the dialog, and back closes it only when the upgrade is
        // not forced.
        XPopup.Builder(context)
            .dismissOnTouchOutside(false)
            .isDestroyOnDismiss(true)
            .autoDismiss(false)
            .dismissOnBackPressed(appUpdateInfo.upgradeOption != UPGRADE_TYPE_FORCE)
            .asCustom(upgradePopupView)
            .show()
    }

    private fun getAppId(): String? {
        return AppSP.getAppId()
    }

    private fun download(context: Context, downloadType: Int, downloadUrl: String) {
        // The market link for this package opens in any app that handles it; if none does, a
        // non-empty downloadUrl is opened instead.
        if (downloadType == DOWNLOAD_TYPE_MARKET) {
            val intent = Intent(Intent.ACTION_VIEW)
            val ANDROID_MARKET = "market://details?id=${AppUtils.getAppPackageName()}"
            intent.data = Uri.parse(ANDROID_MARKET)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                if (!TextUtils.isEmpty(downloadUrl)) {
                    intent.data = Uri.parse(downloadUrl)
                    context.startActivity(intent)
                }
            }
        } else if (downloadType == DOWNLOAD_TYPE_SERVER) {
            // If nothing can open downloadUrl, the exception is only logged. Download types other
            // than 1 and 2 do nothing.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(downloadUrl)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

}
