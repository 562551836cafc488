/*
 * Checks a typed coupon code against the server when the user confirms. With cardType "1" it looks
 * up a second card by number and opens that card's detail page in BoseWebActivity. Otherwise it
 * asks the server to check the voucher against the order amount and, on success, opens
 * UsedCouponDetailActivity. Both requests carry the merchant id from UserProperties, and a failure
 * shows the server's message in a toast.
 */
package com.alvavo.dailypay.act.coupon

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.bean.json.ArgSecondCard
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import java.util.Calendar

/**
 * 手动输入券码：与 ScanCouponActivity 扫到码后一样，cardType "1" 查次卡，其他核销优惠券
 */
class InputCoupnNumActivity : BaseActivity() {
    /**
     * Read once in initView from the launching intent; it is null when the extra is absent.
     */
    private var cardType: String? = null

    override fun initView() {
        setContentView(this, R.layout.activity_input_coupon_num, null)
        setHeaderTitleText("输入券码")
        cardType = intent.getStringExtra("cardType")
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            val code = findViewById<EditText>(R.id.et_coupon_num).text.toString().trim()
            // Input made only of whitespace is empty after the trim, so it only shows the prompt.
            if (code.isEmpty()) {
                ToastUtil.showToast("请输入券码")
            } else if (NoFastClickUtils.isAllowClick()) {
                // The request runs only when NoFastClickUtils.isAllowClick() returns true. A null
                // cardType fails the comparison with "1" and goes to the voucher check.
                if (cardType.equals("1", ignoreCase = false)) getSecondCardValid(code) else getCouponValid(code)
            }
        }
    }

    //优惠券核销
    private fun getCouponValid(qrCode: String) {
        val params = HashMap<String, String?>()
        params.put("UserId", UserProperties.getInstance().merchantId)
        params.put("VoucherId", qrCode)
        // The amount is passed on as the string the caller put under "money", or null when that
        // extra is absent.
        params.put("OrderAmount", intent.getStringExtra("money"))
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(params), "/api/voucherrecord/checkconsume",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    // Only a body exactly equal to "true" opens the detail screen; any other body
                    // does nothing.
                    if ("true" == serverRetData) {
                        val intent = Intent(this@InputCoupnNumActivity, UsedCouponDetailActivity::class.java)
                        intent.putExtra("couponNum", qrCode)
                        intent.putExtra("money", this@InputCoupnNumActivity.intent.getStringExtra("money"))
                        startActivity(intent)
                    }
                }

                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast("  $errMsg")
                }
            })
    }

    //次卡核销
    private fun getSecondCardValid(qrCode: String) {
        val url = "https://api.shop.example/api/secondcard/getcard?userId=" + UserProperties.getInstance().merchantId + "&cardNo=${qrCode}"
        OkGoUtils.getInstance().getNoGateWay(this, url, object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                // A null body gives a null card, and a card with an empty or null cardNo also
                // counts as not found, so both end in the same toast.
                val card = if (serverRetData == null) null else Gson().fromJson(serverRetData, ArgSecondCard::class.java)
                if (card?.cardNo.isNullOrEmpty()) {
                    ToastUtil.showToast("次卡不存在")
                    return
                }
                val intent = Intent(this@InputCoupnNumActivity, BoseWebActivity::class.java)
                val instance = UserProperties.getInstance()
                // The agent id comes from a string resource. The t parameter is the current time
                // in milliseconds, so each open builds a different URL.
                val agentId = getString(R.string.agentId)
                // Same card-detail page ScanCouponActivity opens for a scanned card.
                val url = "https://h5.shop.example" + "/?isApp=1&merchantid=" + instance.merchantId +
                        "&cashid=" + instance.cashId + "&cashtype=" + instance.cashType +
                        "&agentid=${agentId}&t=${Calendar.getInstance().timeInMillis}" +
                        "#/CouponWriteOffDetail?cardType=1&cardNo=${card?.cardNo}"
                intent.putExtra("url", url)
                intent.putExtra("title", "卡券详情")
                startActivity(intent)
            }

            override fun onFail(errMsg: String?) {
                ToastUtil.showToast("  $errMsg")
            }
        })
    }
}
