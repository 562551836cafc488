/*
 * Shows and edits the card-receiving setting for up to three face-payment clients, numbered 1 to
 * 3, each with an on/off switch and a receive way (1 or 2) chosen from a drop dialog.
 * getFaceCardSetting loads the current settings, fills the views and the three way fields, and
 * only then wires the click handlers. Each switch toggle or dialog pick goes through
 * updateFaceSetting, which posts the requested state. The switches and way fields change only
 * after the server answers "true", so the way fields always mirror the last confirmed value.
 */
package com.alvavo.dailypay.act.member

import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultMemberFaceCardSetting
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDropDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_member_facecard_setting.*

class FaceCardSettingActtivity : BaseActivity() {
    // Last confirmed receive way per client; it stays 0 until the load returns an entry for that
    // client, and 0 shows the second label.
    private var qingtingWay = 0
    private var qingtingProWay = 0
    private var sunMiWay = 0
    // Labels for receive way 1 and 2, so a way maps to index way - 1 here.
    private val mData = arrayListOf("支付前领卡", "支付后领卡")
    override fun initView() {
        setContentView(this, R.layout.activity_member_facecard_setting, null)
        setHeaderTitleText("刷脸设备领卡")
        getFaceCardSetting()
    }

    private fun initClick() {
        // The click has already flipped the switch: undo it and let the server response set the final state
        tv_qingting_type.setOnClickListener {
            // With qingtingWay 2, the dialog preselects index 1; for a client with no loaded entry
            // this passes -1.
            showTypeDialog(1, qingtingWay - 1)
        }
        switch_qingting.setOnClickListener {
            switch_qingting.isChecked = !switch_qingting.isChecked
            // After the undo, the negated current state is the state the user asked for.
            updateFaceSetting(1, !switch_qingting.isChecked)
        }
        tv_qingtingpro_type.setOnClickListener {
            showTypeDialog(2, qingtingProWay - 1)
        }
        switch_qingtingpro.setOnClickListener {
            switch_qingtingpro.isChecked = !switch_qingtingpro.isChecked
            updateFaceSetting(2, !switch_qingtingpro.isChecked)
        }

        tv_sunmi_type.setOnClickListener {
            showTypeDialog(3, sunMiWay - 1)
        }
        switch_sunmi.setOnClickListener {
            switch_sunmi.isChecked = !switch_sunmi.isChecked
            updateFaceSetting(3, !switch_sunmi.isChecked)
        }
    }

    // The map, including ReceiveWay, is built synchronously from the field values at call time,
    // which lets showTypeDialog swap a way in just for the request.
    private fun updateFaceSetting(type: Int, isOpen: Boolean) {
        showLoading()
        val map = HashMap<String, Any>()
        map["UserId"] = UserProperties.getInstance().merchantId
        map["ReceiveClient"] = type
        map["IsOpen"] = isOpen

        // A type outside 1..3 adds no ReceiveWay.
        when (type) {
            1 -> map["ReceiveWay"] = qingtingWay
            2 -> map["ReceiveWay"] = qingtingProWay
            3 -> map["ReceiveWay"] = sunMiWay
        }

        OkGoUtils.getInstance().postNoGateWay(
            this,
            Gson().toJson(map),
            "/api/MemberExtend/SetMemberReceiveCardSetting",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    dismissLoading()
                    // Any body other than exactly "true" leaves the views and fields unchanged,
                    // with no message.
                    if ("true" == serverRetData) {
                        when (type) {
                            1 -> {
                                switch_qingting.isChecked = isOpen
                                // The way is committed from the sent map rather than from the
                                // field, because the field was already restored to its old value
                                // after the call.
                                qingtingWay = map["ReceiveWay"] as Int
                                tv_qingting_type.text = if (qingtingWay == 1) "支付前领卡" else "支付后领卡"
                            }
                            2 -> {
                                switch_qingtingpro.isChecked = isOpen
                                qingtingProWay = map["ReceiveWay"] as Int
                                tv_qingtingpro_type.text = if (qingtingProWay == 1) "支付前领卡" else "支付后领卡"
                            }
                            3 -> {
                                switch_sunmi.isChecked = isOpen
                                sunMiWay = map["ReceiveWay"] as Int
                                tv_sunmi_type.text = if (sunMiWay == 1) "支付前领卡" else "支付后领卡"
                            }
                        }
                    }
                }

                override fun onFail(errMsg: String) {
                    dismissLoading()
                    ToastUtil.showToast(errMsg)
                }

            })
    }

    // `select` is the index to preselect, and `type` picks which client's field and switch the
    // choice applies to.
    private fun showTypeDialog(type: Int, select: Int) {
        BaseDropDialog(
            ActivityUtils.getTopActivity(),
            "请选择领卡方式",
            mData,
            select,
            object : BaseDropDialog.OnItemSelectListener {
                override fun itemSelected(position: Int) {
                    when (type) {
                        1 -> {
                            // The field is set to the picked way only while updateFaceSetting
                            // copies it into the request, then put back. For example, with
                            // qingtingWay 1 and position 1 picked, the request sends 2, the field
                            // reverts to 1, and it becomes 2 only on a "true" response.
                            val oldWay = qingtingWay
                            qingtingWay = position + 1
                            updateFaceSetting(type, switch_qingting.isChecked)
                            qingtingWay = oldWay
                        }
                        2 -> {
                            val oldWay = qingtingProWay
                            qingtingProWay = position + 1
                            updateFaceSetting(type, switch_qingtingpro.isChecked)
                            qingtingProWay = oldWay
                        }
                        3 -> {
                            val oldWay = sunMiWay
                            sunMiWay = position + 1
                            updateFaceSetting(type, switch_sunmi.isChecked)
                            sunMiWay = oldWay
                        }
                    }

                }

            }).show()
    }

    private fun getFaceCardSetting() {
        showLoading()
        OkGoUtils.getInstance().getNoGateWay(
            this,
            "https://api.example/api/MemberExtend/GetMemberReceiveCardSetting?userId=" + UserProperties.getInstance().merchantId,
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    dismissLoading()
                    // The body is expected to be a JSON array of settings; each entry fills the
                    // views of the client whose receiveClient number it carries.
                    val list = Gson().fromJson<ArrayList<ResultMemberFaceCardSetting>>(serverRetData,
                        object : TypeToken<ArrayList<ResultMemberFaceCardSetting>>() {}.type)
                    for (setting in list) {
                        // Entries with other client numbers are ignored, and a repeated client
                        // number lets the later entry overwrite the earlier one.
                        when (setting.receiveClient) {
                            1 -> {
                                cl_qingting.visibility = View.VISIBLE
                                tv_qingting_title.text = setting.receiveClientName
                                switch_qingting.isChecked = setting.isOpen
                                tv_qingting_type.text =
                                    if (setting.receiveWay == 1) "支付前领卡" else "支付后领卡"
                                qingtingWay = setting.receiveWay
                            }
                            2 -> {
                                cl_qingtingpro.visibility = View.VISIBLE
                                tv_qingtingpro_title.text = setting.receiveClientName
                                switch_qingtingpro.isChecked = setting.isOpen
                                tv_qingtingpro_type.text =
                                    if (setting.receiveWay == 1) "支付前领卡" else "支付后领卡"
                                qingtingProWay = setting.receiveWay

                            }
                            3 -> {
                                cl_sunmi.visibility = View.VISIBLE
                                tv_sunmi_title.text = setting.receiveClientName
                                switch_sunmi.isChecked = setting.isOpen
                                tv_sunmi_type.text =
                                    if (setting.receiveWay == 1) "支付前领卡" else "支付后领卡"
                                sunMiWay = setting.receiveWay
                            }
                        }
                    }
                    // Handlers are attached only after a successful load, so a failed load leaves
                    // every control without a click action.
                    initClick()
                }

                override fun onFail(errMsg: String) {
                    dismissLoading()
                    ToastUtil.showToast(errMsg)
                }
            })
    }
}
