/*
 * Shows the result screen after a pre-authorization has been cancelled or completed, then fetches
 * that order's details from the server. initView sets the header and message from the "Title"
 * extra, wires the button to close the screen, and starts the request with the "PreOrderId" extra.
 * A successful response is parsed into mDataDetail and, on a POS machine, printed straight away. A
 * failed request or a failed parse shows a dialog whose OK button closes the screen. Pending OkGo
 * requests tagged with this activity are cancelled when it is destroyed.
 */
package com.alvavo.dailypay.act.shouye

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.json.ResultPreOrderDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PrinterUtil

class PreAuthCancelSuccessActivity : BaseActivity() {
    /**
     * Stays null until a response parses successfully, and is left unchanged when parsing fails.
     */
    var mDataDetail:ResultPreOrderDetail? = null

    override fun initView() {
        setContentView(this, R.layout.activity_preauthcancel_success, null)
        // "fail" selects the cancel-pre-authorization wording and "success" the complete wording;
        // any other value, or a missing extra, leaves the layout's own title text.
        when (intent.getStringExtra("Title")) {
            "fail" ->{
                setHeaderTitleText("撤销预授权")
                val view = findViewById<TextView>(R.id.tv_title)
                view.text = "撤销预授权成功"
            }
            "success" ->{
                setHeaderTitleText("完成预授权")
                val view = findViewById<TextView>(R.id.tv_title)
                view.text = "完成预授权成功"
            }
        }
        val btnSave = findViewById<Button>(R.id.btnSave)
        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // If the extra is absent this is null, and it is still put into the request body as is.
        val preOrderId = intent.getStringExtra("PreOrderId")
        initData(preOrderId)
    }

    private fun initData(preOrderId: String?) {
        // The loading indicator is dismissed at the start of both onResponse and onFail, so each
        // outcome clears it.
        showLoading()
        val hashMap = java.util.HashMap<String, Any?>()
        hashMap.put("pay_orderno", preOrderId)
            hashMap.put("CasherId", UserProperties.getInstance().cashId)
        val json = Gson().toJson(hashMap)
        OkGoUtils.getInstance().post(
            this,
            json,
            "api.dailypay.preauthorder.getpreauthorderdetail",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    dismissLoading()
                    // The try also covers printing, so an exception from the printer shows the
                    // same JSON-parse dialog and closes the screen.
                    try {
                        val resultPreOrderDetail =
                            Gson().fromJson(serverRetData, ResultPreOrderDetail::class.java);
                        mDataDetail = resultPreOrderDetail
                        if(Constant.isPOSMachine) { //pos机不提示 直接打印
                            PrinterUtil.printTicketPreAuth(this@PreAuthCancelSuccessActivity, resultPreOrderDetail, false);
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The dialog is attached to whichever activity is on top, and its OK
                        // button finishes this one.
                        MessageDialog(ActivityUtils.getTopActivity(),"提示","解析Json字符串失败",object :
                            BaseDialog.OnOkClickListener {
                            override fun onOkClick() {
                                finish()
                            }
                        }).show()
                    }
                }

                override fun onFail(errMsg: String) {
                    dismissLoading()
                    MessageDialog(ActivityUtils.getTopActivity(),"提示",errMsg,object :
                        BaseDialog.OnOkClickListener {
                        override fun onOkClick() {
                            finish()
                        }
                    }).show()
                }
            }
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dropping tagged requests here keeps callbacks from trying to show dialogs after the
        // screen is gone.
        OkGo.getInstance().cancelTag(this)
    }
}
