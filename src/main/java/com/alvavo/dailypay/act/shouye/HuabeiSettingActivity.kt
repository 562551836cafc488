/*
 * Shows and changes the cashier's Huabei state through switch_setting. getcheck reads the current
 * state from the server when the screen opens and sets the switch from it. A tap is first
 * reverted, then clickCheck sends the requested state. The switch flips only when the server
 * answers with the string "true"; failures leave it unchanged and show a toast.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.view.View

import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_huabei_setting.*

class HuabeiSettingActivity : BaseActivity()
{
    override fun initView()
    {
        setContentView(this, R.layout.activity_huabei_setting, null)

        setHeaderTitleText("花呗分期")

        switch_setting.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(p0: View?)
            {
                // undo the click's toggle; the switch only flips once the server confirms
                switch_setting.isChecked = !switch_setting.isChecked
                showLoading()
                clickCheck()
            }
        })

        // Opens BoseWebActivity on a fixed help page with its title.
        tv_tips.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(p0: View?)
            {
                var intent = Intent(this@HuabeiSettingActivity, BoseWebActivity::class.java)
                intent.putExtra("url", "http://www.payservice.example/html/dailypay/QrCodeUsing/problemList.html")
                intent.putExtra("title", "常见问题")
                startActivity(intent)
            }
        })

        getcheck()
    }

    private fun clickCheck()
    {
        showLoading()
        val param: MutableMap<String, Any?> = mutableMapOf()
        param["CashierId"] = UserProperties.getInstance().cashId
        // Sends the opposite of the current, already reverted state, which is the state the user
        // tapped toward. For example, if the switch reads false after the revert, true is sent.
        param["HuaBeiState"] = !switch_setting.isChecked
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(param), "/api/user/SetHuaBeiState", object : OnResponseListener()
        {
            override fun onResponse(serverRetData: String?)
            {
                dismissLoading()
                // Only the exact body "true" applies the change. Any other body leaves the switch
                // as it was, with no message.
                if ("true" == serverRetData)
                {
                    switch_setting.isChecked = !switch_setting.isChecked
                }
            }

            override fun onFail(errMsg: String?)
            {
                dismissLoading()
                ToastUtil.showToast(errMsg)
            }

        })
    }

    private fun getcheck()
    {
        showLoading()
        OkGoUtils.getInstance().getNoGateWay(this, "https://api.payservice.example/api/User/GetHuaBeiState?cashierId=" + UserProperties.getInstance().cashId, object : OnResponseListener()
        {
            override fun onResponse(serverRetData: String?)
            {
                dismissLoading()
                // Any body other than exactly "true", including null, shows the switch unchecked.
                switch_setting.isChecked = "true" == serverRetData
            }

            override fun onFail(errMsg: String?)
            {
                dismissLoading()
                ToastUtil.showToast(errMsg)
            }

        })
    }

}
