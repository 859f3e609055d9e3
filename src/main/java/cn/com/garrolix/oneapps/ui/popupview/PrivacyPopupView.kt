/*
 * Shows a bottom-sheet consent dialog that lets the user open the agreement and privacy pages,
 * accept, or decline. The layout comes from getImplLayoutId, and onCreate wires the four buttons
 * once. Accepting dismisses the dialog, stores the consent flag and then starts SDK
 * initialization. Declining finishes the hosting Activity. Every dismissal ends in onDismiss,
 * which calls the optional listener.
 */
package cn.com.garrolix.oneapps.ui.popupview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView

import cn.com.garrolix.oneapps.R
import cn.com.garrolix.oneapps.app.SDKInitializer
import cn.com.garrolix.oneapps.common.util.AppUtils
import cn.com.garrolix.oneapps.corelib.utils.UrlUtils
import cn.com.garrolix.oneapps.preferences.ApplicationPreferences
import cn.com.garrolix.oneapps.ui.HtmlActivity
import cn.com.garrolix.oneapps.webapi.BaseURL

import com.google.android.material.button.MaterialButton
import com.lxj.xpopup.core.BottomPopupView

class PrivacyPopupView(private val mContext: Context) : BottomPopupView(mContext) {

    /**
     * Stays null when the one-argument constructor is used, so nothing is notified on dismiss.
     */
    private var mDismissListener: (() -> Unit)? = null

    constructor(mContext: Context, dismissListener: (() -> Unit)?) : this(mContext) {
        mDismissListener = dismissListener
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_privacy
    override fun onCreate() {
        super.onCreate()
        initView()
    }

    private fun initView() {
        findViewById<MaterialButton>(R.id.tv_agreement).setOnClickListener {
            // Relative metadata URLs are resolved against the API base URL
            AppUtils.getMetadataValue(context, "USER_AGREEMENT_URL")?.also {
                // The prefix check is case-sensitive and also matches "https", so an absolute URL
                // is used unchanged, while a value such as "/terms" is joined to the API base. If
                // the key has no value, the click does nothing.
                if (it.startsWith("http"))
                    gotoExternalWebViewActivity(it)
                else
                    gotoExternalWebViewActivity(UrlUtils.combine(BaseURL.getApiURL(), it))
            }
        }
        findViewById<MaterialButton>(R.id.tv_privacy).setOnClickListener {
            AppUtils.getMetadataValue(context, "PRIVACY_POLICY_URL")?.also {
                if (it.startsWith("http"))
                    gotoExternalWebViewActivity(it)
                else
                    gotoExternalWebViewActivity(UrlUtils.combine(BaseURL.getApiURL(), it))
            }
        }
        findViewById<TextView>(R.id.btn_agree).setOnClickListener {
            dismiss()
            ApplicationPreferences.setPrivacyAgreed(mContext, true)
            // Runs only after the consent flag is saved, and it passes the application context
            // rather than the Activity.
            SDKInitializer.init(mContext.applicationContext)
        }
        // Requires mContext to be an Activity, because any other Context makes the cast throw
        // ClassCastException.
        findViewById<TextView>(R.id.btn_disagree).setOnClickListener {
            (mContext as Activity).finish()
        }
    }

    private fun gotoExternalWebViewActivity(url: String) {
        val intent = Intent(context, HtmlActivity::class.java)
        intent.putExtra(HtmlActivity.EXTRA_URL, url)
        context.startActivity(intent)
    }

    override fun onShow() {
        super.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Also fires after the user agrees, because the agree handler calls dismiss first.
        mDismissListener?.invoke()
    }

}
