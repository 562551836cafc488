/*
 * Loads the merchant's contract details from the server and shows the payment rates and settlement
 * method on screen. The request carries only the merchant id from UserProperties, and a loading
 * indicator stays up until the reply or failure arrives. On success the JSON is parsed into
 * ResultContractDetial, and each rate is formatted to two decimals with a percent sign. Flags in
 * the result then decide which optional rows appear: the WeChat business row, the card rows, and
 * the two UnionPay rows. A parse error or a failed request shows a message dialog instead.
 */
package com.alvavo.dailypay.act.personal

import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgGetMoenyInfo
import com.alvavo.dailypay.bean.json.ResultContractDetial
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.dialog.QianyueDialog
import com.alvavo.dailypay.utils.OkGoUtils
import kotlinx.android.synthetic.main.activity_qianyuemsg.*
import java.text.DecimalFormat

class QianYueMsgActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_qianyuemsg)
        setHeaderTitleText("签约信息")
        val argGetMoenyInfo = ArgGetMoenyInfo()
        argGetMoenyInfo.merchant_id = UserProperties.getInstance().merchantId
        // The dialog opens on the top activity from ActivityUtils rather than this activity
        // directly.
        tv_type_question.setOnClickListener { QianyueDialog(ActivityUtils.getTopActivity()).show() }
        showLoading()
        val strJson = Gson().toJson(argGetMoenyInfo)
        OkGoUtils.getInstance().postNoGateWay(this, strJson, "/api/contractinfo/getcontractdetial", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                try {
                    val resultContractDetial = Gson().fromJson(serverRetData, ResultContractDetial::class.java)
                    // The "0.00" pattern always gives two decimals, so a rate string of "0.6" is
                    // shown as "0.60%".
                    var df = DecimalFormat("0.00")
                    tv_rate_wx.text = "${df.format(java.lang.Double.valueOf(resultContractDetial.wechatPayRate))}%"
                    tv_rate_zfb.text = "${df.format(java.lang.Double.valueOf(resultContractDetial.aliPayRate))}%"
                    tv_rate_dy.text = "${df.format(java.lang.Double.valueOf(resultContractDetial.douyinPayRate))}%"
                    // Settlement codes that match exactly gain a plus sign and lose the space, so
                    // "D0 …" becomes "D+0…". Any other value is shown unchanged.
                    tv_type.text = when (resultContractDetial.settlement_method) {
                        "D0 官方结算" -> { "D+0官方结算" }
                        "D1 银行结算" -> { "D+1银行结算" }
                        "T1 银行结算" -> { "T+1银行结算" }
                        else -> { resultContractDetial.settlement_method }
                    }
                    // The WeChat business row replaces the plain WeChat rate row only when the
                    // business flag is set and the settlement method lacks the "官方" marker.
                    if (resultContractDetial.settlement_method.contains("官方").not() && resultContractDetial.isOpenWeChatBussiness) {
                        ll_wxbussiness.visibility = View.VISIBLE
                        ll_wx_rate.visibility = View.GONE
                        tv_wxbussiness_rate.text = "${df.format(java.lang.Double.valueOf(resultContractDetial.weChatBussinessRate))}%"
                    }

                    if (resultContractDetial.isNewLand) {
                        ll_newland.visibility = View.VISIBLE
                        // A nonzero capping amount adds the cap after the percent. For example, a
                        // rate of 0.5 with cap 20 shows "0.5%  封顶20元"; a cap of 0 shows only
                        // "0.5%".
                        tv_DebitCardRate.text = "${resultContractDetial.DebitCardRate}"+if (resultContractDetial.DebitCardCappingMoney != 0) "%  封顶" + resultContractDetial.DebitCardCappingMoney + "元" else "%"
                        tv_CreditCardRate.text = "${resultContractDetial.CreditCardRate}%"
                    }
                    val unionPayRateList: List<String>? = resultContractDetial.unionPayRate
                    // This returns from onResponse only, so the UnionPay rows keep their layout
                    // visibility unless exactly two values are present.
                    if (unionPayRateList.isNullOrEmpty() || unionPayRateList.size!=2 ) return
                    // The UnionPay values are divided by 100 before formatting, so "38" becomes
                    // 0.38 and is shown as "0.38%".
                    tv_rate_ysf_low.text = "${df.format(unionPayRateList[0].toDouble() / 100)}%"
                    tv_rate_ysf_high.text = "${df.format(unionPayRateList[1].toDouble() / 100)}%"
                    ll_rate_ysf_low.visibility = View.VISIBLE
                    ll_rate_ysf_high.visibility = View.VISIBLE
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }

            // On failure the loading indicator is dismissed first, and the server's error message
            // is shown as is.
            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })

    }

}
