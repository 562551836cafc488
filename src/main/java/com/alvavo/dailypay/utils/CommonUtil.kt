/*
 * Session helpers: the theme's header colour, a server login check, and logout. A failed login
 * check calls executeLogout. That sends a logout request and, whether the request succeeds or
 * fails, ends in gotoLogin, which clears local credentials and restarts at LoginActivity. With no
 * network, logout stops early and local state stays as it is.
 */
package com.alvavo.dailypay.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.LoginActivity
import com.alvavo.dailypay.base.ActivitysManager
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties

import java.util.HashMap

object CommonUtil {
    /** The theme's mainHeader colour, or R.color.header when the theme has none. */
    fun headerColor(context: Context): Int {
        val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.mainHeader))
        val color = typedArray.getColor(0, ContextCompat.getColor(context, R.color.header))
        // The TypedArray must be recycled after reading index 0 of the single requested attribute.
        typedArray.recycle()
        return color
    }

    fun executeLoginCheck(activity:Activity,reLogin:Int=0){
        val userProperties = UserProperties.getInstance()
        var url = "https://api.merchant.example/api/user/check" +
                "?userId=" + userProperties.merchantId + "&cashId=" + userProperties.cashId+ "&reLogin=" + reLogin

        OkGoUtils.getInstance().getNoGateWay(activity, url, object : OnResponseListener() {
            override fun onFail(errMsg: String?) {
               // Any failure, including a network error, forces logout. A successful response body
               // is ignored.
               executeLogout(activity)
            }
            override fun onResponse(serverRetData: String?) {
            }
        })
    }
    fun executeLogout(activity: Activity) {
        // Without connectivity the method only shows a toast, so the user remains logged in
        // locally.
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showToast("请检查网络连接状况")
            return
        }

        val params: HashMap<String, String?> = HashMap()
        params.put("CashID", UserProperties.getInstance().cashId)
        val registrationID: String = JPushInterface.getRegistrationID(activity)
        // The push registration ID is sent together with the cash ID in the JSON body.
        params.put("RegistrationId", registrationID)
        OkGoUtils.getInstance().postNoGateWay(activity, Gson().toJson(params), "/api/User/LoginOut", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                gotoLogin(activity)
            }

            override fun onFail(errMsg: String?) {
                gotoLogin(activity)
            }
        })
    }
    private fun gotoLogin(activity: Activity) {
        // Stored phone and alias, pending push messages and the password are cleared first. All
        // tracked activities are then finished before LoginActivity starts and the calling
        // activity finishes.
        SPUtils.getInstance().put("PhoneNum", "") //清空手机号
        SPUtils.getInstance().put("alias", "")
        Constant.jpushMessage.clear()
        UserProperties.getInstance().clearPassword()
        ActivitysManager.getInstance().finishAllActivity()
        activity.startActivity(Intent(activity, LoginActivity::class.java))
        activity.finish()
    }
}
