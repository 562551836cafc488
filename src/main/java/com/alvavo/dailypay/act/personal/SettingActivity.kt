/*
 * Builds the settings screen: it shows the app version and sets rows visible or hidden from the
 * login state, the POS flag and the OEM flag. Each row's click listener opens another screen, a
 * system settings page, a web page or a dialog. For logged-out users, the header row may first
 * show a one-time protocol dialog from startProtocolDialog. That dialog's choice is stored in
 * shared preferences and checked on later taps. Agreeing relaunches the app and kills the current
 * process.
 */
package com.alvavo.dailypay.act.personal

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BaseWeb0Activity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.PrintDialog
import com.alvavo.dailypay.utils.AppUtil
import com.alvavo.dailypay.utils.CommonUtil

import java.util.Calendar

/**
 * 功能：系统设置 版本号、修改密码
 */
class SettingActivity : BaseActivity() {
    /**
     * Created on the first startProtocolDialog call that gets past its checks, then reused and
     * shown again on later calls.
     */
    private var alertDialog: AlertDialog? = null
    private val userProperties = UserProperties.getInstance()
    /**
     * Preference file and key that hold the protocol choice: true after agreeing, false after
     * cancelling or when never set.
     */
    private val preferenceName = "isFirstUse"
    private val preferenceKeyAgree = "agree"
    override fun initView() {
        setContentView(this@SettingActivity, R.layout.activity_setting, null);
        setHeaderTitleText("更多设置")
        findViewById<TextView>(R.id.tv_personal_version).text = "版本号" + AppUtils.getAppVersionName()
        //更改标题
        if (!userProperties.isLogined()) {
            setHeaderTitleText("设置")
        }
        // The header row appears only when logged out, while the account rows below appear only
        // when logged in.
        findViewById<ConstraintLayout>(R.id.cl_header_protrait).visibility = if (userProperties.isLogined()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.rl_personal_loginpwd).visibility = if (userProperties.isLogined()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.rlChangeFeedBackpassword).visibility = if (userProperties.isLogined()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_personal_userrelation).visibility = if (userProperties.isLogined()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_personal_loginout).visibility = if (userProperties.isLogined()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.rlCheckPower).visibility = if (userProperties.isLogined()) View.VISIBLE else View.GONE
        // Needs both a logged-in user and Constant.isPOSMachine.
        findViewById<TextView>(R.id.rlPrintSetting).visibility = if (userProperties.isLogined() && Constant.isPOSMachine) View.VISIBLE else View.GONE

        //我的头像
        findViewById<ConstraintLayout>(R.id.cl_header_protrait).setOnClickListener {
            // A true result means the protocol dialog is now on screen, so the tap goes no
            // further; logout runs only when agreement is already stored or agentId is not "0" or
            // "1".
            if (startProtocolDialog()) {
                return@setOnClickListener
            }
            //直接退出登录
            finish()
            CommonUtil.executeLogout(this@SettingActivity)
        }

        //登录密码
        findViewById<TextView>(R.id.rl_personal_loginpwd).setOnClickListener {
            startActivity(Intent(this@SettingActivity, ReviseLoginPassWordActivity::class.java))
        }
        findViewById<TextView>(R.id.rlChangeFeedBackpassword).setOnClickListener {
            startActivity(Intent(this@SettingActivity, ReviseFeedBackPwdActivity::class.java))
        }

        //关于
        findViewById<RelativeLayout>(R.id.rl_personal_about).setOnClickListener {
            startActivity(Intent(this@SettingActivity, VersionActivity::class.java))
        }

        //管理权限
        findViewById<TextView>(R.id.rlCheckPower).setOnClickListener {
            // NEW_TASK is added in both branches. On SDK 9 and up, the package URI (for example
            // "package:" plus this app's id) opens the app-details page; older versions target a
            // settings component by class name.
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= 9) {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
                intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
            }
            startActivity(intent)
        }

        //打印设置
        findViewById<TextView>(R.id.rlPrintSetting).setOnClickListener {
            // Hosted by whatever activity ActivityUtils reports on top, not passed this activity
            // directly; outside touches cannot dismiss it.
            val printDialog = PrintDialog(
                ActivityUtils.getTopActivity(),
                "打印设置",
                "请选择【顾客联】的打印规则！该设置只针对当前设备生效，与账号无关，请知悉！",
                object : PrintDialog.OnOkClickListener {
                    override fun onOkClick() {

                    }
                }, true
            )
            printDialog.setCanceledOnTouchOutside(false)
            printDialog.settingUpdateShow()
        }
        val tvYhxy = findViewById<TextView>(R.id.tvYhxy)
        // Both agreement links are hidden when AppUtil.getIsOEM returns true.
        tvYhxy.visibility = if (!AppUtil.getIsOEM(this)) View.VISIBLE else View.GONE
        val tvYszc = findViewById<TextView>(R.id.tvYszc)
        tvYszc.visibility = if (!AppUtil.getIsOEM(this)) View.VISIBLE else View.GONE
        tvYhxy.setOnClickListener {
            // Both links open BaseWeb0Activity with a string-resource URL and a title, passed as
            // the "url" and "title" extras.
            startActivity(Intent(this, BaseWeb0Activity::class.java).apply {
                putExtra("url", getString(R.string.tips_xy))
                putExtra("title", "用户协议")
            })
        }
        tvYszc.setOnClickListener {
            startActivity(Intent(this, BaseWeb0Activity::class.java).apply {
                putExtra("url", getString(R.string.tips_ys))
                putExtra("title", "隐私政策")
            })
        }

        //收款设置
        findViewById<TextView>(R.id.tv_personal_userrelation).setOnClickListener {
            val intent = Intent(this@SettingActivity, BoseWebActivity::class.java)
            // The current time in milliseconds goes into the t parameter, so each launch gets a
            // different query string, next to the merchant, cash and agent ids.
            val instance = Calendar.getInstance()
            intent.putExtra(
                "url",
                "https://collect.example/?isApp=1&merchantid=${UserProperties.getInstance().merchantId}&cashid=${UserProperties.getInstance().cashId}&cashtype=" +
                        "${UserProperties.getInstance().cashType}&agentid=${getString(R.string.agentId)}&t=${instance.timeInMillis}#/CollectionDetails"
            )
            intent.putExtra("title", "收款设置")
            startActivity(intent)
        }
        //退出登录
        findViewById<TextView>(R.id.tv_personal_loginout).setOnClickListener {
            // Logout runs only from the OK listener; the second button just closes the dialog.
            BaseDialog(
                this,
                "提示",
                "是否退出登录，退出后将无法收到收款提醒哦，请确认~",
                "确定", "取消",
                object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        //退出登录
                        CommonUtil.executeLogout(this@SettingActivity)
                    }
                }
            ).show()
        }

    }

    /**
     * Returns false and shows nothing when the agree flag is true or the agentId resource is
     * neither "0" nor "1". Otherwise it shows the dialog, building it on the first call, and
     * returns true.
     */
    private fun startProtocolDialog(): Boolean {
        val sp = getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        val isFirst = sp.getBoolean(preferenceKeyAgree, false)
        if (isFirst) {
            return false
        }
        if ("0" != getString(R.string.agentId) && "1" != getString(R.string.agentId)) {
            return false
        }
        if (alertDialog != null) {
            alertDialog?.show()
            return true
        }
        alertDialog = AlertDialog.Builder(this).create()
        // The dialog is shown first; the layout, gravity, background and width below are then
        // applied to its window.
        alertDialog?.show()
        // Not cancelable, so back presses cannot close it; only the two buttons can.
        alertDialog?.setCancelable(false)
        val window = alertDialog?.window
        if (window != null) {
            window.setContentView(R.layout.dialog_protocol)
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            val attr = window.attributes
            // Width is 90% of the display width, for example 0.9 × 1080 px = 972 px.
            attr.width = 0.9.times(windowManager.defaultDisplay.width).toInt()
            window.attributes = attr
            val tv1: TextView = window.findViewById(R.id.tv_1)
            val cancel: TextView = window.findViewById(R.id.tv_cancel)
            val agree: TextView = window.findViewById(R.id.tv_agree)

            // Stores false, so the next header tap shows this dialog again.
            cancel.setOnClickListener {
                alertDialog?.cancel()
                val edit = sp.edit()
                edit.putBoolean(preferenceKeyAgree, false)
                edit.commit()
            }
            // commit() writes synchronously, so the true flag is saved before the process is
            // killed. The launch intent with CLEAR_TOP restarts the app from its entry activity.
            agree.setOnClickListener {
                alertDialog?.cancel()
                val edit = sp.edit()
                edit.putBoolean(preferenceKeyAgree, true)
                edit.commit()
                val packageManager = this.packageManager
                var intent = packageManager.getLaunchIntentForPackage(this.packageName)
                intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent!!)
                android.os.Process.killProcess(android.os.Process.myPid())
            }

            val originalText = "同意每日付《隐私政策》后，可以正常使用登录、管理、查看数据等服务。"
            val textContent = originalText
            tv1.text = textContent
            val spannableString = SpannableStringBuilder(textContent)
            val clickableSpanStr = "《隐私政策》"
            // "同意每日付" is 5 characters, so the span covers indexes 5 to 11, the 6 characters of
            // 《隐私政策》.
            val textPart1Length = textContent.lastIndexOf(clickableSpanStr)

            spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Clicks the activity's own privacy row, reusing its listener to open the
                        // privacy page.
                        findViewById<TextView>(R.id.tvYszc).performClick()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Draws the link in red without an underline.
                        ds.color = Color.RED
                        ds.isUnderlineText = false
                    }
                },
                textPart1Length,
                textPart1Length + clickableSpanStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv1.setText(spannableString, TextView.BufferType.SPANNABLE)
            // Without LinkMovementMethod, taps would not reach the ClickableSpan.
            tv1.movementMethod = LinkMovementMethod.getInstance()
        }
        // Reached even when the window is null, so the caller still stops its logout.
        return true
    }

}
