/*
 * Declares download lifecycle callbacks with empty default bodies, so implementers override only
 * the events they need; the companion holds one shared module-internal instance that overrides
 * nothing.
 */
package cn.com.garrolix.oneapps.common.network.download.aijiadownload

/**
 * 下载接口
 */
interface DownloadCallback {

    companion object {
        /**
         * 使用单例模式，所有继承接口的方法为空
         */
        internal val EMPTY_CALLBACK = object : DownloadCallback {

        }
    }
    fun onStart(downloadId: Int, totalBytes: Long) {}

    fun onRetry(downloadId: Int) {}

    fun onProgress(downloadId: Int, bytesWritten: Long, totalBytes: Long) {}

    fun onSuccess(downloadId: Int, filepath: String) {}

    /**
     * The error message is nullable, so implementations must handle a missing message.
     */
    fun onFailure(downloadId: Int, statusCode: Int, errMsg: String?) {}
}
