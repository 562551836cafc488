/*
 * Shows two hand-over settlement switches whose state changes only after the server confirms it.
 * The main switch turns hand-over settlement on or off through a gateway call and decides whether
 * the print-detail row is shown. The print-detail switch is read from and written to a non-gateway
 * endpoint. Each click handler first undoes the toggle the click already made, so a switch only
 * moves in a success callback. The main switch's starting state comes from the cached
 * UserProperties flag, which setState updates after a successful call.
 */
package com.alvavo.dailypay.act.personal

import android.view.View
import android.widget.Switch

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_transfer_setting.*

class TransferSettingActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_transfer_setting, null)
        setHeaderTitleText("交班结算设置")
        // The starting state comes from the locally cached flag, not from the server.
        if (UserProperties.getInstance().isOpenHandOverWork) {
            switch_transfer.isChecked = true
        } else {
            switch_transfer.isChecked = false
        }
        // This must run after the switch is set, because visibility is derived from isChecked.
        setPrintOrderVisble()
        // The click already toggled the switch; restore it until the server confirms the change
        switch_transfer.setOnClickListener {
            // isChecked already holds the state after the click, so true means the user asked to
            // enable it.
            if (switch_transfer.isChecked) {
                switch_transfer.isChecked = false
                // Only the OK button enables; dismissing or cancelling leaves the switch off.
                BaseDialog(this@TransferSettingActivity,
                        "开启交班结算",
                        "从开启交班结算,您商户下所有收银账号将开始统计交班数据,您确定要开启交班结算功能吗？",
                        "开启交班结算",
                        "暂不开启",
                        object : BaseDialog.OnOkClickListener {
                            override fun onOkClick() {
                                setState(true)
                            }
                        },
                        null).show()
            } else {
                switch_transfer.isChecked = true
                // Here the cancel button is the closing action: only onCancelClick calls
                // setState(false), and OK keeps the feature on.
                BaseDialog(this@TransferSettingActivity,
                        "关闭交班结算",
                        "关闭交班结算,您商户下收银员账号将隐藏交班结算功能,且清空所有收银账号的交班数据,您确关闭交班结算功能吗?",
                        "继续使用",
                        "关闭交班结算",
                        null,
                        object : BaseDialog.OnCancelClickListener {
                            override fun onCancelClick() {
                                setState(false)
                            }
                        }).show()
            }
        }

        // This uses the same undo-then-request pattern as the main switch, but without a
        // confirmation dialog.
        switch_transfer_order.setOnClickListener {
            if (switch_transfer_order.isChecked) {
                switch_transfer_order.isChecked = false
                setPrintOrder(true)
            } else {
                switch_transfer_order.isChecked = true
                setPrintOrder(false)
            }
        }
        // Runs on every initView, so the print-detail switch shows the server's value rather than
        // any local one.
        getPrintOrder()
    }

    private fun setPrintOrderVisble(){
        if(switch_transfer.isChecked){
            ll_print_order.visibility = View.VISIBLE
            tv_print_order.visibility = View.VISIBLE
        }else{
            ll_print_order.visibility = View.GONE
            tv_print_order.visibility = View.GONE
        }
    }

    private fun getPrintOrder() {
        showLoading()
        val url = "https://api.payments.example/api/User/GetHandoverPrintDetail?cashierId=" + UserProperties.getInstance().cashId
        OkGoUtils.getInstance().getNoGateWay(this, url, object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                // Only the exact body "true" checks the switch; null or any other text leaves it
                // unchecked.
                switch_transfer_order.isChecked = "true"==serverRetData
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                // On failure the switch keeps its current state and the error is shown on the top
                // activity.
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    private fun setPrintOrder(state: Boolean) {
        showLoading()
        val param = HashMap<String, Any>()
        param["CashierId"] = UserProperties.getInstance().cashId
        // The JSON body is a map holding the cashier id and the requested flag.
        param["HandoverPrintDetail"] = state
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(param), "/api/user/SetHandoverPrintDetail", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                switch_transfer_order.isChecked = state
                ToastUtil.showToast(if (state) "已开启" else "已关闭")
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }

    // The state picks one of two gateway method names; both send the same body with only the
    // cashier id.
    fun setState(state: Boolean) {
        showLoading()
        val args = ArgCommom()
        args.cashId = UserProperties.getInstance().cashId
        OkGoUtils.getInstance().post(this, Gson().toJson(args), if (state) "api.dailypay.cashiers.openhandoverwork" else "api.dailypay.cashiers.closehandoverwork", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                // The switch is set before setPrintOrderVisble because that method reads
                // isChecked; the cached flag then keeps the next visit in step.
                switch_transfer.isChecked = state
                setPrintOrderVisble()
                UserProperties.getInstance().isOpenHandOverWork = state
                ToastUtil.showToast(if (state) "已开启" else "已关闭")
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }
        })
    }
}
