package cn.com.garrolix.oneapps.common.imagepreview.core.listener

/**
 * Gets one result back from a call that finishes later.
 */
fun interface OnCallbackListener<T> {
    fun onCall(data: T)
}
