/*
 * Holds a portal token pair and a business token pair in RunningObj, and persists the business
 * refresh token, its lifetime in seconds and its save time in AppSP. Expiry is judged from those
 * stored values. Callers check it with checkBizTokenExpires, either blocking under a lock they
 * supply or through a callback. startRefreshBizToken instead schedules repeating refreshes on a
 * Handler. Every refresh calls GarrolixApi.refreshToken with the stored refresh token and then
 * saveBizToken.
 */
package cn.com.garrolix.oneapps.common.network.token

import android.os.Handler
import android.text.TextUtils

import cn.com.garrolix.oneapps.common.network.api.GarrolixApi
import cn.com.garrolix.oneapps.common.network.model.RunningObj
import cn.com.garrolix.oneapps.common.sharedpreferences.AppSP
import cn.com.garrolix.oneapps.common.util.LogUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object TokenManager {

    /**
     * Divisor for the early-refresh margin: getBizDelayedTime subtracts one sixth of the lifetime.
     */
    private const val RATIO_FACTOR = 6

    @JvmStatic
    fun savePortalToken(token: TokenModel?) {
        // A null token is ignored, so the previous pair stays; unlike the business pair, the
        // portal pair is not written to AppSP.
        token ?: return
        RunningObj.portalToken = token
    }

    @JvmStatic
    fun getPortalAccessToken(): String? {
        return if (RunningObj.portalToken == null) null else RunningObj.portalToken!!.accessToken
    }

    @JvmStatic
    fun getPortalRefreshToken(): String? {
        return if (RunningObj.portalToken == null) null else RunningObj.portalToken!!.refreshToken
    }

    @JvmStatic
    fun saveBizToken(bizToken: TokenModel?) {
        bizToken ?: return
        RunningObj.bizToken = bizToken
        AppSP.setBizRefreshToken(bizToken.refreshToken)
        // The save moment in milliseconds is where the lifetime measured by isTokenExpired starts,
        // not the server's issue time.
        AppSP.setBizAccessTokenExpiresTimeStamp(System.currentTimeMillis())
        try {
            // An empty expiresIn leaves the previous lifetime paired with the new timestamp; a
            // non-numeric one throws in toLong and is caught after the refresh token and timestamp
            // are already saved.
            if (!TextUtils.isEmpty(bizToken.expiresIn)) {
                AppSP.setBizAccessTokenExpires(bizToken.expiresIn!!.toLong())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getBizAccessToken(): String? {
        return if (RunningObj.bizToken == null) null else RunningObj.bizToken!!.accessToken
    }

    @JvmStatic
    fun getBizRefreshToken(): String? {
        return if (RunningObj.bizToken == null) null else RunningObj.bizToken!!.refreshToken
    }

    private fun isTokenExpired(): Boolean {
        // expiresIn is in seconds and the timestamp in milliseconds: a lifetime of 7200 saved at T
        // counts as expired once now reaches T + 7,200,000.
        return AppSP.getBizAccessTokenExpires() * 1000 + AppSP.getBizAccessTokenExpiresTimeStamp() <= System.currentTimeMillis()
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun checkBizTokenExpires(lockObj: Any) {
        // The unlocked check keeps the common, unexpired path free of lock contention.
        if (!isTokenExpired()) return
        synchronized(lockObj) {
            // 拿到锁后需要再次判断一次
            if (isTokenExpired()) {
                // runBlocking holds the calling thread, and the lock, until the refresh finishes,
                // so threads waiting on the lock see the new token when they recheck; failures are
                // only printed.
                runBlocking {
                    try {
                        val bizToken = GarrolixApi.refreshToken(AppSP.getBizRefreshToken())
                        saveBizToken(bizToken)
                        LogUtils.v("---checkBizTokenExpires-->thread name: ${Thread.currentThread().name}")
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun checkBizTokenExpires(lockObj: Any, callback: () -> Unit) {
        if (!isTokenExpired()) {
            callback.invoke()
            return
        }
        synchronized(lockObj) {
            if (isTokenExpired()) {
                // launch returns at once, so the lock is released before the refresh completes.
                // The callback runs on the main thread after the refresh, as the blocking version
                // goes on: on failure the token stays expired and the next call retries.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val bizToken = GarrolixApi.refreshToken(AppSP.getBizRefreshToken())
                        saveBizToken(bizToken)
                        LogUtils.v("---checkBizTokenExpires-->thread name: ${Thread.currentThread().name}")
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    callback.invoke()
                }
            }
        }
    }

    /**
     * 定时刷新业务token
     * @param handler Handler
     */
    @JvmStatic
    fun startRefreshBizToken(handler: Handler?) {
        if (handler == null) {
            return
        }
        val refreshTask: Runnable = object : Runnable {
            override fun run() {
                refreshBizToken()
                // The delay comes from the lifetime stored at this moment; the refresh launched
                // just above runs on IO and may not have saved its result yet.
                val delayTime = getBizDelayedTime()
                if (delayTime != null && delayTime != 0L) {
                    handler.postDelayed(this, delayTime)
                } else {
                    handler.removeCallbacks(this)
                }
            }
        }
        getBizDelayedTime()?.run {
            if (this != 0L) {
                LogUtils.d("---startRefreshToken-->delayTime: $this")
                handler.postDelayed(refreshTask, this)
            }
        }
    }

    /**
     * 定时刷新业务token
     */
    private fun refreshBizToken() {
        // Launched on a new IO scope and not awaited; errors are printed and never reach the
        // Handler loop.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val bizToken = GarrolixApi.refreshToken(AppSP.getBizRefreshToken())
                saveBizToken(bizToken)
                LogUtils.d("---refreshToken-->expires: " + AppSP.getBizAccessTokenExpires())
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private fun getBizDelayedTime(): Long? {
        // Without a stored positive lifetime there is no schedule, and startRefreshBizToken posts
        // nothing.
        if (AppSP.getBizAccessTokenExpires() <= 0) {
            return null
        }
        val expires = AppSP.getBizAccessTokenExpires()
        val lessTime = expires / RATIO_FACTOR
        // Refreshes at five sixths of the lifetime: expires 7200 gives lessTime 1200 and a delay
        // of 6,000,000 ms.
        return (expires - lessTime) * 1000
    }
}
