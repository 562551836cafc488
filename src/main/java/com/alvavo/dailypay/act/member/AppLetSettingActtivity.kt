/*
 * Shows the store mini-program card-claim setting as a banner of three local images above a
 * switch. On start, getFaceCardSetting fetches the list of receive-client settings and copies the
 * entry whose receiveClient is 4 into the switch and title, then attaches the click handler. A
 * click calls updateFaceSetting, which posts the requested state and sets the switch only when the
 * body is the literal "true". As a result, the switch shows only states the server has confirmed.
 */
package com.alvavo.dailypay.act.member

import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.BGALocalImageSize
import com.blankj.utilcode.util.ConvertUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultMemberFaceCardSetting
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class AppLetSettingActtivity : BaseActivity() {
    override fun initView() {
        setContentView(this@AppLetSettingActtivity, R.layout.activity_member_applet_setting, null)
        setHeaderTitleText("门店小程序领卡")
        // Sizes of 340 by 400 dp are converted to pixels and passed both as integers and floats.
        val images_declare = BGALocalImageSize(ConvertUtils.dp2px(340.0f).toInt(), ConvertUtils.dp2px(400.0f).toInt(), ConvertUtils.dp2px(340.0f).toFloat(), ConvertUtils.dp2px(400.0f).toFloat())
        val bgaBanner = findViewById<BGABanner>(R.id.banner_bga)
        bgaBanner.setData(images_declare, ImageView.ScaleType.CENTER_CROP,
                R.drawable.member_banner1, R.drawable.member_banner2, R.drawable.member_banner3)
        getFaceCardSetting()
    }

    fun updateFaceSetting(isOpen: Boolean) {
        showLoading()
        var requestParams = HashMap<String, Any>()
        requestParams["UserId"] = UserProperties.getInstance().merchantId
        // This 4 matches the receiveClient the fetch filters on, so the write targets the same
        // setting that is displayed.
        requestParams["ReceiveClient"] = 4
        requestParams["IsOpen"] = isOpen
        OkGoUtils.getInstance().postNoGateWay(this@AppLetSettingActtivity, Gson().toJson(requestParams),
                "/api/MemberExtend/SetMemberReceiveCardSetting", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                // Any other body, such as "false" or null, leaves the switch unchanged and shows
                // no message.
                if ("true" == serverRetData) {
                    val appletView = findViewById<Switch>(R.id.switch_applet)
                    appletView.isChecked = isOpen
                }
            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                ToastUtil.showToast(errMsg)
            }
        })
    }

    private fun getFaceCardSetting() {
        showLoading()
        OkGoUtils.getInstance().getNoGateWay(this@AppLetSettingActtivity,
                "https://api.service.example/api/MemberExtend/GetMemberReceiveCardSetting?userId=" + UserProperties.getInstance().merchantId,
                object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                // The TypeToken keeps the element type at runtime so Gson builds
                // ResultMemberFaceCardSetting objects rather than generic maps.
                val list = Gson().fromJson<ArrayList<ResultMemberFaceCardSetting>>(serverRetData,  object : TypeToken<ArrayList<ResultMemberFaceCardSetting>>() {}.type)
                for (setting in list) {
                    if (setting.receiveClient == 4) {
                        findViewById<Switch>(R.id.switch_applet).isChecked = setting.isOpen
                        // The switch becomes visible only if the list holds an entry with
                        // receiveClient 4.
                        findViewById<Switch>(R.id.switch_applet).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_applet_title).text = setting.receiveClientName
                    }
                }
                // The handler is attached only after a successful load, so before that a click
                // just toggles the switch locally.
                findViewById<Switch>(R.id.switch_applet).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        // Undo the click's toggle; the switch only changes once the server confirms
                        findViewById<Switch>(R.id.switch_applet).isChecked = !findViewById<Switch>(R.id.switch_applet).isChecked
                        // After the revert, the negation is the requested state: if the switch was
                        // off, the click turns it on, the revert turns it off, and true is sent.
                        updateFaceSetting(!findViewById<Switch>(R.id.switch_applet).isChecked)
                    }
                })
            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                ToastUtil.showToast(errMsg)
            }
        })
    }


}
