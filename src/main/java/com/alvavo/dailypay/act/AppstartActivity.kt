/*
 * Splash and startup gate for the app: on first use it may show a privacy-agreement dialog, then
 * it picks an icon colour scheme and shows a two-second splash before routing to the guide, login
 * or main screen. initView is the single entry point and re-runs itself after the dialog is
 * answered, so every gate in it must tolerate being evaluated twice. Two SharedPreferences files
 * hold state: "isFirstUse" for the dialog answers and "isfirst" for the first-launch flag. The
 * splash animation's start callback may fire checkCSN and login, and its end callback calls
 * toMainPage, which reads the loginSuccess flag those requests set.
 */
package com.alvavo.dailypay.act

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.personal.SettingActivity
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BaseWeb0Activity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.base.Constant.checker
import com.alvavo.dailypay.base.Constant.homeRefund
import com.alvavo.dailypay.base.Constant.homeTrue
import com.alvavo.dailypay.base.Constant.homehuabei
import com.alvavo.dailypay.base.Constant.imagetype
import com.alvavo.dailypay.base.Constant.imagetype1
import com.alvavo.dailypay.base.Constant.imagetype2
import com.alvavo.dailypay.base.Constant.memberTrue
import com.alvavo.dailypay.base.Constant.merchanloans
import com.alvavo.dailypay.base.Constant.messageTrue
import com.alvavo.dailypay.base.Constant.mineTrue
import com.alvavo.dailypay.base.Constant.payMent
import com.alvavo.dailypay.base.Constant.payMentCode
import com.alvavo.dailypay.base.Constant.paycode
import com.alvavo.dailypay.base.Constant.shop
import com.alvavo.dailypay.base.Constant.suaka
import com.alvavo.dailypay.base.Constant.transfer
import com.alvavo.dailypay.base.Constant.witstore
import com.alvavo.dailypay.base.Constant.yusouquan
import com.alvavo.dailypay.base.DailyPayApplication
import com.alvavo.dailypay.bean.json.ArgPosPayPreCreate
import com.alvavo.dailypay.bean.json.OemConfingBean
import com.alvavo.dailypay.bean.json.ResultCheckCSN
import com.alvavo.dailypay.bean.json.ResultLogin
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.AppUtil
import com.alvavo.dailypay.utils.CommonUtil
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

/**
 * Launch activity; its decisions rest on preference flags, the agentId string resource and the
 * channel value, not on any extras in the starting intent.
 */
@SuppressLint("Registered")
class AppstartActivity : BaseActivity() {

    /**
     * Copied from the "FIRST" preference when the splash starts; true sends toMainPage down the
     * first-launch branch.
     */
    private var userFirst: Boolean = false
    /**
     * Set by login's callbacks or by a stored phone number. toMainPage reads it only when the
     * animation ends, so a login reply arriving later than two seconds leaves it false.
     */
    private var loginSuccess: Boolean = false

    /**
     * Runs twice when the protocol dialog is shown: once to open it, then again from a dialog
     * button after the answer is committed.
     */
    override fun initView() {

        // Passes false to the JCollectionAuth authorisation switch before any screen is shown.
        JCollectionAuth.setAuth(this,false)

        // A true result means the dialog is open and this pass must stop; the button handler calls
        // initView again.
        if (startProtocolDialog()) {
            return
        }

        // Reached when the user declined the dialog for agent ids "0" or "1"; this repeats on
        // every launch until the "agree" preference changes.
        if (!isAgreePrivacy()) {
            startActivity(Intent(this@AppstartActivity, SettingActivity::class.java))
            finish()
            return
        }

        setContentView(this, R.layout.app_start, null)
        setTitleViewVisiable(View.GONE)

        val kefu = getString(R.string.kefu)
        // An empty kefu resource hides the phone label but keeps its space, because INVISIBLE
        // still takes part in layout.
        if (kefu.isEmpty()) {
            findViewById<TextView>(R.id.tvPhone).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tvPhone).text = "客服电话:" + getString(R.string.kefu)
        }

        mContext = application as DailyPayApplication
        //全屏
        this.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // When the app is already running and the launcher starts it again, this extra instance
        // closes so the existing task is shown instead.
        if (!isTaskRoot && intent != null) {
            val action = intent.action

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                // activity 已经运行则直接finish
                finish()
                return
            }
        }

        val colorType = AppUtil.getChannel(this)

        // The colour scheme is only looked up when a channel is present; otherwise the Constant
        // icon ids keep whatever values they already hold.
        if (!colorType.isNullOrEmpty()) {
            if ("0" == getString(R.string.agentId)) {
                findViewById<ImageView>(R.id.ivStart).visibility = View.INVISIBLE
            }
            // 获取OEM配色方案
            getOEMSetting()
        }

        val sf = getSharedPreferences(SHARE_APP_TAG, 0)

        // Scales from 1 to 1, so nothing visibly changes; the animation only serves as a
        // two-second timer with start and end callbacks.
        val set = ScaleAnimation(1f, 1f, 1f,
                1f, ScaleAnimation.RELATIVE_TO_SELF
                , 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)

        set.duration = 2000
        set.fillAfter = true

        set.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // A missing key counts as a first launch.
                userFirst = sf.getBoolean("FIRST", true)
                if (!userFirst) { //不是第一次使用
                    val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    // With storage read permission denied, no request is sent and loginSuccess
                    // stays false, so toMainPage opens the login screen.
                    if (PermissionUtils.isGranted(*permissions)) {

                        val phoneNum: String? = SPUtils.getInstance().getString("PhoneNum")
                        // A stored phone number counts as an existing session, so no network login
                        // is attempted.
                        if (phoneNum.isNullOrEmpty()) {

                            checkCSN()

                            login()
                        } else {
                            loginSuccess = true
                        }


                    }
                }

            }

            // Runs about two seconds after the start callback, whether or not checkCSN or login
            // have replied.
            override fun onAnimationEnd(animation: Animation) {
                toMainPage()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        findViewById<RelativeLayout>(R.id.rl_start).startAnimation(set)
    }

    /**
     * 获取OEM配色方案
     */
    private fun getOEMSetting() {
        // 如果为0 那么不走此渠道去获取配色
        if ("0" == getString(R.string.agentId)) {
            // 默认配色
            setColoTypy("1")
            return
        }
        val map = mutableMapOf<String, String>()
        map["AgentId"] = getString(R.string.agentId)

        val okGoUtils = OkGoUtils()
        okGoUtils.postNoGateWay(this, Gson().toJson(map),
                "/api/agents/GetOemAppConfig", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                try {
                    val oemConfingBean = Gson().fromJson<OemConfingBean>(serverRetData, OemConfingBean::class.java)
                    // A null body from Gson makes the not-null assertion throw, and that exception
                    // is not caught here.
                    setColoTypy(oemConfingBean!!.colorType)
                } catch (e: JsonSyntaxException) {
                    setColoTypy("1")
                    ToastUtil.showToast("提示,解析Json字符串失败")
                }


            }

            override fun onFail(errMsg: String) {
                setColoTypy("1")
                ToastUtil.showToast(errMsg)
            }
        })
    }

    /**
     * 设置配色类型
     */
    private fun setColoTypy(colorType: String?) {
        // Only "1", "2" and "3" are handled; null or any other value leaves every Constant field
        // and Constant.type unchanged.
        when (colorType) {
            "1" -> {
                //原样式
                imagetype = R.drawable.merchantcount_orderfee1
                imagetype1 = R.drawable.merchantcount_order_num1
                imagetype2 = R.drawable.merchantcount_people_num1
                homeTrue = R.drawable.home_true1
                memberTrue = R.drawable.member_true1
                messageTrue = R.drawable.message_true1
                mineTrue = R.drawable.mine_true1
                payMent = R.drawable.home_jiesuanka1
                payMentCode = R.drawable.home_paymentcode1
                homeRefund = R.drawable.home_refund1
                shop = R.drawable.home_mendian1
                checker = R.drawable.home_checker1
                transfer = R.drawable.home_transferlogo1
                merchanloans = R.drawable.home_merchanloans1
                suaka = R.drawable.home_shuaka1
                yusouquan = R.drawable.home_yushouquan1
                witstore = R.drawable.witstore_icon1
                homehuabei = R.drawable.home_huabei1
                paycode = R.drawable.paycode1
                // Constant.type records which of the three schemes was applied, alongside the
                // drawable ids.
                Constant.type = 1
            }
            "2" -> {
                Constant.type = 2
                imagetype = R.drawable.merchantcount_orderfee2
                imagetype1 = R.drawable.merchantcount_order_num2
                imagetype2 = R.drawable.merchantcount_people_num2
                homeTrue = R.drawable.home_true2
                memberTrue = R.drawable.member_true2
                messageTrue = R.drawable.message_true2
                mineTrue = R.drawable.mine_true2
                payMent = R.drawable.home_jiesuanka2
                payMentCode = R.drawable.home_paymentcode2
                homeRefund = R.drawable.home_refund2
                shop = R.drawable.home_mendian2
                checker = R.drawable.home_checker2
                transfer = R.drawable.home_transferlogo2
                merchanloans = R.drawable.home_merchanloans2
                suaka = R.drawable.home_shuaka2
                yusouquan = R.drawable.home_yushouquan2
                witstore = R.drawable.witstore_icon2
                homehuabei = R.drawable.home_huabei2
                paycode = R.drawable.paycode2
            }
            "3" -> {
                Constant.type = 3
                imagetype = R.drawable.merchantcount_orderfee3
                imagetype1 = R.drawable.merchantcount_order_num3
                imagetype2 = R.drawable.merchantcount_people_num3
                homeTrue = R.drawable.home_true3
                memberTrue = R.drawable.member_true3
                messageTrue = R.drawable.message_true3
                mineTrue = R.drawable.mine_true3
                payMent = R.drawable.home_jiesuanka3
                payMentCode = R.drawable.home_paymentcode3
                homeRefund = R.drawable.home_refund3
                shop = R.drawable.home_mendian3
                checker = R.drawable.home_checker3
                transfer = R.drawable.home_transferlogo3
                merchanloans = R.drawable.home_merchanloans3
                suaka = R.drawable.home_shuaka3
                yusouquan = R.drawable.home_yushouquan3
                witstore = R.drawable.witstore_icon3
                homehuabei = R.drawable.home_huabei3
                paycode = R.drawable.paycode3
            }
        }
    }

    /**
     * Set in initView after the dialog and privacy gates have passed; reading it before then
     * throws because it is lateinit.
     */
    internal lateinit var mContext: DailyPayApplication

    /**
     * 检查终端认证
     */
    fun checkCSN() {

        if (!Constant.isLANDI) {
            return
        }

        val userProperties = UserProperties.getInstance()

        val argPosPayPreCreate = ArgPosPayPreCreate()
        argPosPayPreCreate.cash_id = userProperties.cashId
        argPosPayPreCreate.CSN = userProperties.csn
        argPosPayPreCreate.device_id = getDeviceId_2()

        OkGoUtils.getInstance().post(this@AppstartActivity,
                Gson().toJson(argPosPayPreCreate),
                "api.dailypay.user.checkcsnbind",
                object : OnResponseListener() {
                    // On failure only the loading indicator is dismissed; the stored activation
                    // code and bank id are left as they were.
                    override fun onFail(errMsg: String) {
                        dismissLoading()
                    }

                    override fun onResponse(serverRetData: String) {

                        // Constant.isLANDI is checked again because it may have changed while the
                        // request was in flight.
                        if (!Constant.isLANDI) {
                            return
                        }

                        val resultCheckCSN = Gson().fromJson<ResultCheckCSN>(serverRetData, ResultCheckCSN::class.java)

                        userProperties.activeCode = resultCheckCSN.activationCode
                        userProperties.posBankId = resultCheckCSN.bankId
                    }
                })
    }


    /**
     * Logs in again with the saved credentials. Its result reaches toMainPage only through
     * loginSuccess, which the callbacks set later.
     */
    fun login() {
        val userProperties = UserProperties.getInstance()

        // Missing credentials mean no request is sent, and startup goes to the login screen.
        if (ObjectUtils.isEmpty(userProperties.loginName)
                || ObjectUtils.isEmpty(userProperties.password)) {

            loginSuccess = false

        } else {


            val userMap = mutableMapOf<String, String?>()
            userMap["username"] = userProperties.loginName
            userMap["user_password"] = userProperties.password
            // Client "1" and the AgentId resource are sent with every login.
            userMap["client"] = "1"
            userMap["AgentId"] = getString(R.string.agentId)

            val okGoUtils = OkGoUtils.getInstance()
            okGoUtils.postNoGateWay(this, Gson().toJson(userMap),
                    "/api/user/loginnew", object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    val resultLogin: ResultLogin?
                    try {
                        resultLogin = Gson().fromJson<ResultLogin>(serverRetData, ResultLogin::class.java)
                        // The parsed result is saved and the login check runs before the flag is
                        // set, so the main screen opens only after user info is stored.
                        userProperties.saveUserInfo(resultLogin)

                        CommonUtil.executeLoginCheck(this@AppstartActivity)

                        loginSuccess = true
                    } catch (e: JsonSyntaxException) {
                        loginSuccess = false
                        e.printStackTrace()
                    }
                }

                override fun onFail(errMsg: String) {
                    loginSuccess = false
                }
            })
        }
    }

    /**
     * Non-null once the dialog has been created, so later calls return true instead of building a
     * second dialog.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * JPush is told each time this screen resumes or pauses, keeping its session tracking in step
     * with this activity.
     */
    override fun onResume() {
        super.onResume()
        JPushInterface.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        JPushInterface.onPause(this)
    }

    /**
     * The file name and the first-use key share the text "isFirstUse"; "agree" records whether the
     * user accepted.
     */
    private var preferenceName = "isFirstUse"
    private var preferenceKeyUse = "isFirstUse"
    private var preferenceKeyAgree = "agree"

    /**
     * 启动弹窗
     */
    private fun startProtocolDialog(): Boolean {
        val preferences = getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        val isFirstUse = preferences.getBoolean(preferenceKeyUse, true)

        if (!isFirstUse) {
            return false
        }
        if ("0" != getString(R.string.agentId) && "1" != getString(R.string.agentId)) {
            return false
        }

        if (alertDialog != null) {
            return true
        }

        alertDialog = AlertDialog.Builder(this).create()
        // The dialog is shown before its window gets the custom layout and size.
        alertDialog?.show()
        alertDialog?.setCancelable(false)

        alertDialog?.window?.let {
            it.setContentView(R.layout.dialog_protocol)
            it.setGravity(Gravity.CENTER)
            it.setBackgroundDrawable(ColorDrawable(Color.WHITE))

            val lp = it.attributes
            val m = windowManager
            val d = m.defaultDisplay
            // The dialog is 90% of the display width, and the text box can grow to half the
            // display height before it scrolls.
            lp.width = (d.width * 0.9).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT

            it.attributes = lp

            val tvContent = it.findViewById<TextView>(R.id.tv_1)
            tvContent.maxHeight = (d.height * 0.5).toInt()

            val tvCancel = it.findViewById<TextView>(R.id.tv_cancel)
            val tvConfirm = it.findViewById<TextView>(R.id.tv_agree)

            tvCancel.setOnClickListener {
                alertDialog?.cancel()

                // commit writes synchronously, so the initView call that follows sees isFirstUse
                // as false and skips the dialog.
                val editor = preferences!!.edit()
                editor.putBoolean(preferenceKeyUse, false)
                editor.putBoolean(preferenceKeyAgree, false)
                editor.commit()

                // After declining, the next initView pass finds agree false and opens
                // SettingActivity.
                initView()
            }

            tvConfirm.setOnClickListener {
                alertDialog?.cancel()

                val editor = preferences!!.edit()
                editor.putBoolean(preferenceKeyUse, false)
                editor.putBoolean(preferenceKeyAgree, true)
                editor.commit()

                initView()
            }

            // The first 《用户协议》 and the last 《隐私政策》 in this text become the links below.
            val sb =
                    "尊敬的用户，感谢您信任并下载使用${getString(R.string.app_name)}，在未经您授权同意的情况下，我们不会向任何人提供您的个人信息。\n" +
                            "(1)《隐私政策》中关于个人设备用户信息的收集和使用的说明。\n" +
                            "(2)《隐私政策》中与第三方SDK类服务商数据共享、相关信息收集和使用说明。\n\n" +
                            "阅读完整的《用户协议》及《隐私政策》了解详细内容。"

            tvContent.text = sb

            val style = SpannableStringBuilder(sb)
            // Each bracketed title is six characters, so the span runs from index to index + 6.
            var index = sb.indexOf("《用户协议》")
            style.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    toProtocolPage(1)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.RED
                    ds.isUnderlineText = false
                }
            }, index, index + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // lastIndexOf picks the title in the closing sentence rather than the ones in items
            // (1) and (2).
            index = sb.lastIndexOf("《隐私政策》")
            style.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    toProtocolPage(2)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.RED
                    ds.isUnderlineText = false
                }
            }, index, index + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            tvContent.setText(style, TextView.BufferType.SPANNABLE)
            // Without LinkMovementMethod the clickable spans would not receive taps.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
        }

        return true
    }

    /**
     * Returns false only when the user declined and the agent id is "0" or "1". No stored answer,
     * as when the dialog was never shown, counts as agreement.
     */
    private fun isAgreePrivacy(): Boolean {
        val preferences = getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

        if (!preferences.contains(preferenceKeyAgree)) {
            return true
        }

        val agree = preferences.getBoolean(preferenceKeyAgree, false)
        if (agree) {
            return true
        }

        if ("0" != getString(R.string.agentId) && "1" != getString(R.string.agentId)) {
            return true
        }

        return false
    }

    /**
     * First launch clears the FIRST flag, then opens the guide when no channel is set, or the
     * login screen when one is. Later launches open the main screen only if loginSuccess is true,
     * otherwise the login screen.
     */
    private fun toMainPage() {
        var intent: Intent? = null
        if (userFirst) {
            val sf = getSharedPreferences(SHARE_APP_TAG, 0)
            sf.edit().putBoolean("FIRST", false).commit()

            if (AppUtil.getChannel(this@AppstartActivity).isNullOrEmpty()) {//如果渠道信息不存在
                intent = Intent(this@AppstartActivity, GuideCopyActivity::class.java)
            } else {
                intent = Intent(this@AppstartActivity, LoginActivity::class.java)
            }

        } else {
            intent = if (loginSuccess) {
                Intent(this@AppstartActivity, MainActivity::class.java)
            } else {
                Intent(this@AppstartActivity, LoginActivity::class.java)
            }
        }

        startActivity(intent)
        finish()
    }

    /**
     * Type 1 opens the user agreement URL; any other value opens the privacy policy in the web
     * activity.
     */
    private fun toProtocolPage(type: Number) {
        val intent = Intent(this, BaseWeb0Activity::class.java)
        if (type == 1) {
            intent.putExtra("url", getString(R.string.tips_xy))
            intent.putExtra("title", "用户协议")
        } else {
            intent.putExtra("url", getString(R.string.tips_ys))
            intent.putExtra("title", "隐私政策")
        }
        startActivity(intent)
    }

    companion object {
        /**
         * Holds only the "FIRST" flag, separate from the "isFirstUse" file used by the protocol
         * dialog.
         */
        private val SHARE_APP_TAG = "isfirst"
    }
}
