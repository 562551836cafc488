/*
 * Builds the about screen, whose items depend on OEM status and login state, and handles account
 * deletion. Deleting an account follows a fixed chain: the confirmation dialog's OK calls
 * userRevert, which checks the network and posts the cashier id and push registration id. Only a
 * successful response reaches gotoLogin. gotoLogin clears stored phone, alias, push messages and
 * password, closes every activity and opens the login screen.
 */
package com.alvavo.dailypay.act.personal

import android.content.Intent
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.LoginActivity
import com.alvavo.dailypay.base.ActivitysManager
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BaseWeb0Activity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UpdateManager
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.utils.AppUtil
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_version.*

class VersionActivity : BaseActivity() {
    // Assigned once in the init block during construction and reused for the login checks in
    // initView.
    private val userProperties: UserProperties
    override fun initView() {
        setContentView(this, R.layout.activity_version, null)
        setHeaderTitleText("关于我们")
        tv_version!!.text = "版本号" + AppUtils.getAppVersionName()
        // OEM builds hide this row and both privacy links; the same check is repeated for each
        // view.
        ll_beian!!.visibility = if (!AppUtil.getIsOEM(this@VersionActivity)) View.VISIBLE else View.GONE
        tv_privacy_xy!!.visibility = if (!AppUtil.getIsOEM(this@VersionActivity)) View.VISIBLE else View.GONE
        tv_privacy_ys!!.visibility = if (!AppUtil.getIsOEM(this@VersionActivity)) View.VISIBLE else View.GONE
        // Checking for updates is offered only to logged-in users.
        tv_check_update!!.visibility = if (userProperties.isLogined()) View.VISIBLE else View.GONE
        // Account deletion needs both a login and a non-OEM build.
        tv_personal_revert!!.visibility = if (userProperties.isLogined() && !AppUtil.getIsOEM(this@VersionActivity)) View.VISIBLE else View.GONE
        tv_privacy_xy!!.setOnClickListener {
            val intentWeb = Intent(this@VersionActivity, BaseWeb0Activity::class.java)
            // The page address comes from a string resource and is passed with a title to the web
            // activity.
            intentWeb.putExtra("url", this@VersionActivity.getString(R.string.tips_xy))
            intentWeb.putExtra("title", "用户协议")
            startActivity(intentWeb)
        }
        tv_privacy_ys!!.setOnClickListener {
            val intentWeb = Intent(this@VersionActivity, BaseWeb0Activity::class.java)
            intentWeb.putExtra("url", this@VersionActivity.getString(R.string.tips_ys))
            intentWeb.putExtra("title", "隐私政策")
            startActivity(intentWeb)
        }
        tv_check_update!!.setOnClickListener {
            val updateManager = UpdateManager(this@VersionActivity, true)
            updateManager.updateApk()
        }
        tv_personal_revert!!.setOnClickListener {
            val dialog = BaseDialog(this@VersionActivity, "提示", "您确认要注销账号吗？注销账号后您将无法登录，同时所有的收款设备将无法进行收款，您账号下的所有信息将被清除，请确认！", "确定", "取消",
                    object : BaseDialog.OnOkClickListener {
                        override fun onOkClick() {
                            // Cancelling the dialog does nothing, because no cancel listener is
                            // given.
                            userRevert()
                        }
                    },
                    null)
            dialog.show()
        }
    }

    fun userRevert() {
        // When offline it stops before any request, so nothing is cleared.
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showToast("请检查网络连接状况")
            return
        }
        val param1 = HashMap<String, Any>()
        param1["CashID"] = UserProperties.getInstance().cashId
        // The push registration id is sent together with the cashier id.
        val registrationID = JPushInterface.getRegistrationID(this)
        param1["RegistrationId"] = registrationID
        val string = Gson().toJson(param1)
        OkGoUtils.getInstance().postNoGateWay(this, string, "/api/User/revert", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                gotoLogin()
            }

            override fun onFail(errMsg: String?) {
                // Any failure only shows a toast; the login state and stored data are kept.
                ToastUtil.showToast("网络异常，请重试")
            }
        })
    }

    private fun gotoLogin() {
        // Empty strings overwrite the stored phone number and alias rather than removing the keys.
        SPUtils.getInstance().put("PhoneNum", "")
        SPUtils.getInstance().put("alias", "")
        Constant.jpushMessage.clear()
        UserProperties.getInstance().clearPassword()
        // All activities are finished before login opens, so back navigation cannot return to
        // screens of the deleted account.
        ActivitysManager.getInstance().finishAllActivity()
        startActivity(Intent(this@VersionActivity, LoginActivity::class.java))
        finish()
    }

    init {
        userProperties = UserProperties.getInstance()
    }
}
