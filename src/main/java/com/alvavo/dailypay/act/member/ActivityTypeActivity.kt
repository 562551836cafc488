/*
 * Lets a merchant choose a member activity type and asks the server whether one may be created
 * before opening an editor. The button calls getPermission, which posts the merchant id and
 * benefit type and parses the reply into ResultAddActivity. With no member card, a dialog offers
 * MemberSettingActivity. With an ongoing activity, a dialog opens the matching editor carrying
 * that activity's id. Otherwise the matching editor opens empty, and every navigation path
 * finishes this screen.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.widget.Button
import android.widget.RadioButton
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultAddActivity
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class ActivityTypeActivity : BaseActivity() {
    override fun initView() {
        // The layout must be set before the findViewById calls here and in getPermission can find
        // their views.
        setContentView(this@ActivityTypeActivity, R.layout.activity_tpye_chose, null)
        setHeaderTitleText("会员活动")
        val btAdd = findViewById<Button>(R.id.bt_to_add)
        btAdd.setOnClickListener {
            getPermission()
        }
    }

    fun getPermission() {
        // BenefitType is "2" only when tv_recharge is checked, so any other radio state, including
        // none checked, sends "1".
        var requestParams = hashMapOf("UserId" to UserProperties.getInstance().merchantId,
                "BenefitType" to if (findViewById<RadioButton>(R.id.tv_recharge).isChecked) "2"
                else "1")
        var json = Gson().toJson(requestParams)
        OkGoUtils.getInstance().postNoGateWay(this@ActivityTypeActivity, json,
                "/api/MarketingActivity/JudgePermission", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                val result = Gson().fromJson(serverRetData, ResultAddActivity::class.java)
                // hasOngoingActivity is only consulted once a member card exists.
                if (result.hasMemberCard) {
                    if (result.hasOngoingActivity) {
                        BaseDialog(this@ActivityTypeActivity, "", "您还有未结束的活动，需结束后才能创建新活动", "去结束", "取消",
                                object : BaseDialog.OnOkClickListener {
                                    override fun onOkClick() {
                                        // The radio is read again when OK is pressed, so a
                                        // selection changed while the dialog is open decides which
                                        // editor opens.
                                        if (findViewById<RadioButton>(R.id.tv_recharge).isChecked) {
                                            val intent = Intent(this@ActivityTypeActivity, ActivityRechargActivity::class.java)
                                            // The editor receives the id of the ongoing activity
                                            // returned by the server.
                                            intent.putExtra("ActivityId", result.activityId)
                                            startActivity(intent)
                                            finish()
                                        } else {
                                            val intent = Intent(this@ActivityTypeActivity, ActivityDiscountActivity::class.java)
                                            intent.putExtra("ActivityId", result.activityId)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }
                                }, null).show()
                    } else {
                        if (findViewById<RadioButton>(R.id.tv_recharge).isChecked) {
                            // Without an ongoing activity the editor starts with no ActivityId
                            // extra.
                            startActivity(Intent(this@ActivityTypeActivity, ActivityRechargActivity::class.java))
                            finish()
                        } else {
                            startActivity(Intent(this@ActivityTypeActivity, ActivityDiscountActivity::class.java))
                            finish()
                        }
                    }
                } else {
                    BaseDialog(this@ActivityTypeActivity, "", "您还没有会员卡，请先创建会员卡后再创建充值活动~", "去创建", "取消",
                            object : BaseDialog.OnOkClickListener {
                                override fun onOkClick() {
                                    startActivity(Intent(this@ActivityTypeActivity, MemberSettingActivity::class.java))
                                    finish()
                                }
                            }, null).show()
                }
            }

            override fun onFail(errMsg: String) {
                // A failure only shows the message; the screen stays, so the button can be pressed
                // again.
                ToastUtil.showToast(errMsg)
            }
        })
    }

}
