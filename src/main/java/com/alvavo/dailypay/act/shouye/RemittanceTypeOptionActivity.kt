/*
 * Shows a screen with two entries, one opening MoneySearchTimeActivity and one opening
 * RemittanceRecordActivity, then asks the server whether the current merchant has the WeChat
 * business option switched on. The request sends the merchant id as JSON and parses the reply into
 * ResultIsOpenWxBussiness. Only when that reply's flag is true does the reminder text view become
 * visible and take the wxbussiness_remittance_remind text. Tapping the reminder then opens a
 * dialog repeating that text. If the call fails, or the flag is false, the reminder keeps whatever
 * visibility the layout gives it.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultIsOpenWxBussiness
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import kotlinx.android.synthetic.main.activity_remittance_type_option.*

class RemittanceTypeOptionActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_remittance_type_option, null)
        setHeaderTitleText("打款记录")
        tv_serch_now.setOnClickListener {
            startActivity(Intent(this@RemittanceTypeOptionActivity, MoneySearchTimeActivity::class.java))
        }
        tv_serch_record.setOnClickListener {
            startActivity(Intent(this@RemittanceTypeOptionActivity, RemittanceRecordActivity::class.java))
        }
        // The status check starts only after both click handlers are set, so the two entries
        // already work while the request is still pending.
        getWxIsBussiness()
    }

    private fun getWxIsBussiness() {
        val params = HashMap<String, String>()
        // The server looks the merchant up by the id under the key UserId, and the id is sent as a
        // string, giving a body shaped like {"UserId":"..."}.
        params["UserId"] = UserProperties.getInstance().merchantId.toString()
        // 将参数转化成json数据
        val Str = Gson().toJson(params)
        // This call takes a path such as /api/usercenter/isopenwechatbussiness, while the gateway
        // post in the refund screen takes a dotted method name; the reply arrives in the listener
        // below.
        OkGoUtils.getInstance()
                .postNoGateWay(
                        this@RemittanceTypeOptionActivity, Str, "/api/usercenter/isopenwechatbussiness",
                        object : OnResponseListener() {
                            override fun onFail(errMsg: String?) {
                            }

                            override fun onResponse(serverRetData: String?) {
                                val result = Gson().fromJson(serverRetData, ResultIsOpenWxBussiness::class.java)
                                // Only the true case touches the view, so a false reply leaves the
                                // reminder exactly as the layout defines it.
                                if (result.isOpenWechatBussiness) {
                                    tv_complite_remind.visibility = View.VISIBLE
                                    tv_complite_remind.text = getString(R.string.wxbussiness_remittance_remind)
                                    // The click handler is attached only once the flag is true, so
                                    // taps on a reminder that was never enabled open nothing.
                                    tv_complite_remind.setOnClickListener {
                                        MessageDialog(
                                                ActivityUtils.getTopActivity(), "微信商业版打款说明",
                                                getString(R.string.wxbussiness_remittance_remind)
                                                , "我明白了", null
                                        ).show()
                                    }
                                }
                            }
                        })
    }
}
