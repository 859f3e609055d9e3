/*
 * Shows a centered upgrade dialog on XPopup's CenterPopupView, displaying a version string and
 * upgrade log plus an optional title, body text and button labels. Callers set texts and listeners
 * through chained setters before the popup is created. onCreate then binds the inflated views,
 * copies the stored values in, hides the empty body or the cancel button, and applies the theme
 * followed by the configured confirm color. Button taps reach onClick, which calls the stored
 * listener and dismisses.
 */
package cn.com.garrolix.oneapps.appupdate

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import cn.com.garrolix.oneapps.R
import cn.com.garrolix.oneapps.common.appconfig.AppConfigManager
import cn.com.garrolix.oneapps.common.util.ScreenUtils
import cn.com.garrolix.oneapps.common.util.SizeUtils
import cn.com.garrolix.oneapps.common.util.StringUtils

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.util.XPopupUtils

/**
 * version and upgradeLog are written as-is into tv_version and tv_sub_content, so a null value
 * shows as empty text.
 */
class UpgradePopupView(context: Context, val version: String?, private val upgradeLog: String?) :
    CenterPopupView(context),
    View.OnClickListener {


    /**
     * These values are read only in onCreate, so setting them after the popup has been created
     * does not change the visible dialog.
     */
    private var hint: CharSequence? = null
    private var isHideCancel: Boolean = false
    private var content: CharSequence? = null

    /**
     * Assigned in onCreate; the theme overrides dereference them, so applyTheme must not run
     * before they are bound.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvVersion: TextView
    private lateinit var tvSubContent: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var divider1: View
    private lateinit var divider2: View
    private var cancelText: CharSequence? = null
    private var confirmText: CharSequence? = null
    private var confirmListener: OnConfirmListener? = null
    private var cancelListener: OnCancelListener? = null
    private var title: CharSequence? = null

    init {
        // getImplLayoutId returns bindLayoutId, so it is assigned before addInnerContent inflates
        // the layout.
        bindLayoutId = R.layout.dialog_app_upgrade
        addInnerContent()
    }

    override fun getImplLayoutId() = bindLayoutId

    override fun onCreate() {
        super.onCreate()

        // 绑定控件
        tvTitle = findViewById(com.lxj.xpopup.R.id.tv_title)
        // These ids belong to the XPopup library, so dialog_app_upgrade must declare views with
        // the same ids or findViewById returns null.
        tvContent = findViewById(com.lxj.xpopup.R.id.tv_content)
        tvCancel = findViewById(com.lxj.xpopup.R.id.tv_cancel)
        tvConfirm = findViewById(com.lxj.xpopup.R.id.tv_confirm)


        tvVersion = findViewById(R.id.tv_version)
        tvVersion.text = version


        tvSubContent = findViewById(R.id.tv_sub_content)
        tvSubContent.text = upgradeLog
        // The size scales with screen width and is applied in sp: a 1080 px wide screen gives 43.2
        // px, which is about 14 at density 3.
        tvSubContent.textSize = SizeUtils.px2dp(ScreenUtils.getScreenWidth() * 0.04f).toFloat()

        tvContent.movementMethod = LinkMovementMethod.getInstance()
        divider1 = findViewById(com.lxj.xpopup.R.id.xpopup_divider1)
        divider2 = findViewById(com.lxj.xpopup.R.id.xpopup_divider2)

        tvCancel.setOnClickListener(this)
        tvConfirm.setOnClickListener(this)


        // An empty or null title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) tvTitle.text = title

        if (!TextUtils.isEmpty(content)) {
            tvContent.text = content
        } else {
            XPopupUtils.setVisible(tvContent, false)
        }

        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.text = cancelText
        }

        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.text = confirmText
        }
        if (isHideCancel) {
            XPopupUtils.setVisible(tvCancel, false)
            XPopupUtils.setVisible(divider2, false)
        }
        // The theme overrides write to the views bound above. They also set the confirm text color,
        // so the configured color is applied after them.
        applyTheme()
        val themeColorPrimary = AppConfigManager.getConfig().themeColorPrimary
        // Color.parseColor throws on a string it cannot parse, such as a value missing its leading
        // '#'.
        if (!StringUtils.isNullOrEmpty(themeColorPrimary)) {
            tvConfirm.setTextColor(Color.parseColor(themeColorPrimary))
        }
    }

    override fun applyLightTheme() {
        super.applyLightTheme()
        tvTitle.setTextColor(Color.WHITE)
        tvContent.setTextColor(resources.getColor(com.lxj.xpopup.R.color._xpopup_content_color, null))
        tvCancel.setTextColor(Color.parseColor("#FF9D9D9D"))
        tvConfirm.setTextColor(XPopup.getPrimaryColor())
        divider1.setBackgroundColor(resources.getColor(com.lxj.xpopup.R.color._xpopup_list_divider, null))
        divider2.setBackgroundColor(resources.getColor(com.lxj.xpopup.R.color._xpopup_list_divider, null))
    }

    /**
     * These getters look the view up in the inflated layout on every access instead of using the
     * lateinit fields, so they can be used before onCreate binds those fields.
     */
    val titleTextView: TextView
        get() = findViewById<TextView>(com.lxj.xpopup.R.id.tv_title)

    val contentTextView: TextView
        get() = findViewById<TextView>(com.lxj.xpopup.R.id.tv_content)

    val cancelTextView: TextView
        get() = findViewById<TextView>(com.lxj.xpopup.R.id.tv_cancel)

    val confirmTextView: TextView
        get() = findViewById<TextView>(com.lxj.xpopup.R.id.tv_confirm)

    override fun applyDarkTheme() {
        super.applyDarkTheme()
        tvTitle.setTextColor(resources.getColor(com.lxj.xpopup.R.color._xpopup_white_color, null))
        tvContent.setTextColor(resources.getColor(com.lxj.xpopup.R.color._xpopup_white_color, null))
        tvCancel.setTextColor(Color.parseColor("#FF9D9D9D"))
        tvConfirm.setTextColor(XPopup.getPrimaryColor())
        divider1.setBackgroundColor(resources.getColor(com.lxj.xpopup.R.color._xpopup_list_divider, null))
        divider2.setBackgroundColor(resources.getColor(com.lxj.xpopup.R.color._xpopup_list_divider, null))
    }


    /**
     * Both listeners may be null; onClick checks each before calling it.
     */
    fun setListener(
        confirmListener: OnConfirmListener?,
        cancelListener: OnCancelListener?
    ): UpgradePopupView {
        this.cancelListener = cancelListener
        this.confirmListener = confirmListener
        return this
    }

    /**
     * hint is stored but not shown by onCreate.
     */
    fun setTitleContent(
        title: CharSequence?,
        content: CharSequence?,
        hint: CharSequence?
    ): UpgradePopupView {
        this.title = title
        this.content = content
        this.hint = hint
        return this
    }

    fun setCancelText(cancelText: CharSequence?): UpgradePopupView {
        this.cancelText = cancelText
        return this
    }

    fun setConfirmText(confirmText: CharSequence?): UpgradePopupView {
        this.confirmText = confirmText
        return this
    }


    /**
     * Cancel always dismisses after its listener runs, while confirm dismisses only when
     * popupInfo.autoDismiss is set, letting a confirm handler keep the dialog open.
     */
    override fun onClick(v: View) {
        if (v == tvCancel) {
            if (cancelListener != null) cancelListener!!.onCancel()
            dismiss()
        } else if (v == tvConfirm) {
            if (confirmListener != null) confirmListener!!.onConfirm()
            if (popupInfo.autoDismiss) {
                dismiss()
            }
        }
    }

    override fun getMaxWidth(): Int {
        // On a 1080 px wide screen the dialog is at most 864 px wide.
        return (ScreenUtils.getScreenWidth() * 0.80f).toInt()
    }

    override fun getMaxHeight(): Int {
        // On a 2340 px tall screen this caps the height at 1567 px.
        return (ScreenUtils.getScreenHeight() * 0.67F).toInt()
    }
}
