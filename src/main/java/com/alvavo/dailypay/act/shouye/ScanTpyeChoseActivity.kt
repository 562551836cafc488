/*
 * A menu for scan pre-authorization that sends each of three entries to a different screen and
 * offers a help dialog. The first and third entries open shared screens and put a string under the
 * "Activity" extra key: "ScanPreActivity" for PayMoneyActivity and "ScanPreOrderActivity" for
 * SaoMaActivity. The second entry opens PreOrderListActivity with no extras.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.common.dialog.BankCardRemindDialog
import kotlinx.android.synthetic.main.activity_scan_pre_type_option.*

class ScanTpyeChoseActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_scan_pre_type_option, null)
        setHeaderTitleText("扫码预授权")
        tv_parms1.setOnClickListener {
            val view = Intent(this@ScanTpyeChoseActivity, PayMoneyActivity::class.java)
            view.putExtra("Activity", "ScanPreActivity")
            startActivity(view)
        }
        tv_parms2.setOnClickListener {
            startActivity(Intent(this@ScanTpyeChoseActivity, PreOrderListActivity::class.java))
        }
        //扫用户付款码预授权
        tv_parms3.setOnClickListener {
            val view = Intent(this@ScanTpyeChoseActivity, SaoMaActivity::class.java)
            view.putExtra("Activity", "ScanPreOrderActivity")
            startActivity(view)
        }
        // Each tap builds a new help dialog, hosted by the current top activity, with the
        // pre_remind string as its body.
        tv_question.setOnClickListener {
            var remittanceDialog: BankCardRemindDialog? = null
            remittanceDialog = BankCardRemindDialog(
                    ActivityUtils.getTopActivity(),
                    "扫码预授权", getString(R.string.pre_remind),
                    "我明白了", null)
            remittanceDialog!!.show()
        }
    }
}
