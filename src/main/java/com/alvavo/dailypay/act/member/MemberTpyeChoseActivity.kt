/*
 * Shows a member-management dashboard with a link to the member card list and to the recharge
 * code. initView sets the layout and wires a button that opens the member card list in
 * BoseWebActivity, then calls initData. initData posts the merchant id to a marketing-data
 * endpoint, parses the JSON reply into ResultMemberData and writes its fields into the text views.
 * Each of the three comparison fields is coloured by its sign. The recharge-code icon is made
 * visible only when Constant.hasMemberStoreCard is set, but its click listener, which opens
 * RechargeCodeDetailActivity, is attached either way.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ResultMemberData
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_member_type_option.*
import java.util.Calendar
import java.util.HashMap

class MemberTpyeChoseActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_member_type_option, null)
        setHeaderTitleText("会员管理")

        tv_member_manager.setOnClickListener {
            // The web page opens only when NoFastClickUtils.isAllowClick() returns true; otherwise
            // the tap is ignored.
            if (NoFastClickUtils.isAllowClick()) {
                val intent = Intent(this@MemberTpyeChoseActivity, BoseWebActivity::class.java)

                val merchantId = UserProperties.getInstance().merchantId
                val cashId = UserProperties.getInstance().cashId
                val cashType = UserProperties.getInstance().cashType
                val agentId = getString(R.string.agentId)
                // The current time in milliseconds goes into the t parameter, so each tap builds a
                // different URL.
                val instance = Calendar.getInstance()

                // The merchant, cash, cash type and agent ids are read when the button is tapped,
                // not when the screen opens; the part after # names MemberCardList.
                intent.putExtra(
                    "url",
                    "https://member-portal.example/?isApp=1&merchantid=$merchantId&cashid=$cashId&cashtype=$cashType&agentid=$agentId&t=${instance.timeInMillis}#/MemberCardList"
                )
                intent.putExtra("title", "会员管理")
                startActivity(intent)
            }
        }

        initData()

        // This step can only make the icon visible and never hides it, so otherwise the visibility
        // set by the layout stays.
        if (Constant.hasMemberStoreCard){
            iv_rechargecode.visibility = View.VISIBLE
        }
        iv_rechargecode.setOnClickListener {
            startActivity(Intent(this@MemberTpyeChoseActivity,RechargeCodeDetailActivity::class.java))
        }
    }

    /**
     * A loading view is shown before the request, and each callback dismisses it.
     */
    private fun initData() {
        showLoading()

        val params = HashMap<String, String>()
        // The merchant id is asserted non-null with !!, and Gson sends the map as a JSON object,
        // e.g. {"userId":"123"}.
        params["userId"] = UserProperties.getInstance().merchantId!!

        OkGoUtils().postNoGateWay(
            this@MemberTpyeChoseActivity,
            Gson().toJson(params),
            "/api/alipaycard/getmarketingdata",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {

                    // Totals are strings shown with a unit appended, e.g. storeAmount "12.50"
                    // becomes "12.50元".
                    val data = Gson().fromJson(serverRetData, ResultMemberData::class.java)

                    tv_member_count.text = data.memberTotalCount
                    tv_month_add.text = data.monthMemberAddedCount + "人"
                    tv_member_total_money.text = data.storeAmount + "元"
                    tv_yes_people_add.text = data.memberAddedCount + "人"
                    tv_yes_money_add.text = data.tradeTotalAmount + "元"
                    tv_yes_count.text = data.tradeTotalCount + "笔"

                    if (data.preCompareAddedCount.toDouble() == 0.0) {
                        tv_yes_people_earlier.text = data.preCompareAddedCount + "人"
                        tv_yes_people_earlier.setTextColor(
                            ContextCompat.getColor(
                                this@MemberTpyeChoseActivity,
                                R.color.color_33
                            )
                        )
                    } else if (data.preCompareAddedCount.toDouble() < 0.0) {
                        tv_yes_people_earlier.text = data.preCompareAddedCount + "人"
                        tv_yes_people_earlier.setTextColor(Color.parseColor("#00C25F"))
                    } else if (data.preCompareAddedCount.toDouble() > 0.0) {
                        tv_yes_people_earlier.text = "+" + data.preCompareAddedCount + "人"
                        tv_yes_people_earlier.setTextColor(Color.parseColor("#F23D14"))
                    }


                    // The amount difference follows the same three-way sign rule with 元; "0.00"
                    // parses to 0.0 and takes the neutral branch.
                    if (data.preCompareTotalAmount.toDouble() == 0.0) {
                        tv_yes_money_earlier.text = data.preCompareTotalAmount + "元"
                        tv_yes_money_earlier.setTextColor(
                            ContextCompat.getColor(
                                this@MemberTpyeChoseActivity,
                                R.color.color_33
                            )
                        )
                    } else if (data.preCompareTotalAmount.toDouble() < 0.0) {
                        tv_yes_money_earlier.text = data.preCompareTotalAmount + "元"
                        tv_yes_money_earlier.setTextColor(Color.parseColor("#00C25F"))
                    } else if (data.preCompareTotalAmount.toDouble() > 0.0) {
                        tv_yes_money_earlier.text = "+" + data.preCompareTotalAmount + "元"
                        tv_yes_money_earlier.setTextColor(Color.parseColor("#F23D14"))
                    }


                    // The transaction-count difference follows the same rule with the suffix 笔.
                    if (data.preCompareTotalCount.toDouble() == 0.0) {
                        tv_yes_count_earlier.text = data.preCompareTotalCount + "笔"
                        tv_yes_count_earlier.setTextColor(
                            ContextCompat.getColor(
                                this@MemberTpyeChoseActivity,
                                R.color.color_33
                            )
                        )
                    } else if (data.preCompareTotalCount.toDouble() < 0.0) {
                        tv_yes_count_earlier.text = data.preCompareTotalCount + "笔"
                        tv_yes_count_earlier.setTextColor(Color.parseColor("#00C25F"))
                    } else if (data.preCompareTotalCount.toDouble() > 0.0) {
                        tv_yes_count_earlier.text = "+" + data.preCompareTotalCount + "笔"
                        tv_yes_count_earlier.setTextColor(Color.parseColor("#F23D14"))
                    }

                    dismissLoading()
                }

                // On failure the fields keep their layout text and the error message is shown as a
                // toast.
                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    ToastUtil.showToast(errMsg)
                }
            }
        )

    }
}
