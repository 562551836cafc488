/*
 * Shows one settlement payout record given at creation: newInstance stores the ResultGetMoenyInfo
 * as a Serializable argument, initView reads it back, and setView copies its fields into the
 * layout and wires two help links.
 */
package com.alvavo.dailypay.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.bean.json.ResultGetMoenyInfo
import com.alvavo.dailypay.common.dialog.MessageDialog

class TabFragment : BaseFragment() {
    companion object {
        private const val KEY = "MoneyInfo"
        /**
         * Held in the companion, so it is a single value shared by every instance and overwritten
         * by each newInstance call.
         */
        private var mSize: Int = 0
        fun newInstance(str: ResultGetMoenyInfo, size: Int): TabFragment {
            mSize = size
            val fragment = TabFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY, str)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tabfragment
    }

    override fun initView() {
        val data = arguments!!.getSerializable(KEY) as ResultGetMoenyInfo
        setView(data)
    }

    override fun lazyLoad() {

    }

    private fun setView(data: ResultGetMoenyInfo) {
        requireView().findViewById<TextView>(R.id.tv_merchant_name).text = data.merchant_name
        requireView().findViewById<TextView>(R.id.tv_amount).text = data.amount + "元"
        requireView().findViewById<TextView>(R.id.tv_settle_name).text = data.settle_acnt_nm
        requireView().findViewById<TextView>(R.id.tv_settle_card).text = data.settle_acnt_no
        requireView().findViewById<TextView>(R.id.tv_remit_date).text = data.remit_date
        // ObjectUtils.isEmpty treats both null and an empty string as empty, so either case shows
        // "-".
        requireView().findViewById<TextView>(R.id.tv_order_no).text = if (ObjectUtils.isEmpty(data.order_no)) {
            "-"
        } else {
            data.order_no
        }
        //分笔打款说明弹窗
        requireView().findViewById<TextView>(R.id.tv_remarke).setOnClickListener {
            // The dialog explains that a payout may arrive in several batches and offers one
            // button to close it; the last argument is passed as null.
            MessageDialog(activity!!, "分笔打款说明", "分批打款是因为商户变换结算方式或结算银行系统原因，可能会对结算金额分多个批次打款，请不要用担心资金安全，如超过24小时未到账，请联系客服查询原因。", "我明白了", null).show()
        }
        //放款失败解决方案
        requireView().findViewById<TextView>(R.id.tv_fail_help).setOnClickListener {
            // Opens the web screen with the help page address and its title passed as intent
            // extras.
            val intent = Intent(activity, BoseWebActivity::class.java)
            intent.putExtra("url", "https://pay-web.example/#/FailReason")
            intent.putExtra("title", "解决方案")
            startActivity(intent)
        }

    }
}
