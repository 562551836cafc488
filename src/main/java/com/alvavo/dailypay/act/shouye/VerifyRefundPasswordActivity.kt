/*
 * Collects a refund password and uses it to cancel a pre-authorized order whose number comes in
 * the launching intent under "OrigOrderNo". The save button stays disabled until the password
 * field holds text. Tapping it shows a loading indicator and posts the order number, cashier id
 * and password as JSON. Both callbacks dismiss the loading indicator first. A successful cancel
 * opens PreAuthCancelSuccessActivity and closes this screen, while a request failure, a false
 * success flag or an unreadable reply each show a message dialog.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ResultPreAuthCancel
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import kotlinx.android.synthetic.main.activity_verify_refund_pwd.*

class VerifyRefundPasswordActivity : BaseActivity() {
    override fun initView() {
        setContentView(this@VerifyRefundPasswordActivity, R.layout.activity_verify_refund_pwd, null)
        setHeaderTitleText("退款密码")
        // The button starts disabled because the watcher only runs on later edits, and an
        // untouched, empty field must not be submittable.
        btnSave.isEnabled = false
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This is recomputed on every edit: typing "1" enables the button, and deleting
                // back to an empty field disables it again.
                btnSave.isEnabled = !(null == s || s.isEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        btnSave.setOnClickListener {
            preAuthCancel()
        }
    }

    /**
     * 撤销预授权
     */
    private fun preAuthCancel() {
        showLoading()
        val params = HashMap<String, Any?>()
        // The map's values are nullable because getStringExtra gives null when the launching
        // intent lacks this extra.
        params["OrigOrderNo"] = intent.getStringExtra("OrigOrderNo")
        params["CasherId"] = UserProperties.getInstance().cashId
        // The password is sent exactly as typed, with no trimming or other checks.
        params["Password"] = etPwd.text.toString()
        // 将参数转化成json数据
        val Str = Gson().toJson(params)

        OkGoUtils.getInstance().post(
                this, Str, "api.dailypay.preauthorder.preauthcancel",
                object : OnResponseListener() {
                    override fun onFail(errMsg: String?) {
                        dismissLoading()
                        MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
                    }

                    override fun onResponse(serverRetData: String?) {
                        dismissLoading()
                        try {
                            val preAuthCancel = Gson().fromJson(serverRetData, ResultPreAuthCancel::class.java)
                            if (preAuthCancel.isSuccess) {
                                val intent = Intent(this@VerifyRefundPasswordActivity, PreAuthCancelSuccessActivity::class.java)
                                intent.putExtra("Title", "fail")
                                // getIntent() is called explicitly because the local val named
                                // intent hides the activity's intent property inside this block.
                                intent.putExtra("PreOrderId", getIntent().getStringExtra("OrigOrderNo"))
                                startActivity(intent)
                                finish()
                            } else {
                                // When the flag is false, the server's msg is shown and the screen
                                // stays open, so the user can correct the password and tap again.
                                MessageDialog(ActivityUtils.getTopActivity(), "提示", preAuthCancel.msg, null).show()
                            }
                        } catch (e: Exception) {
                            // Any exception raised while parsing the reply or reading its fields
                            // ends up here, including a null body.
                            e.printStackTrace()
                            MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                        }

                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling by this activity's tag stops its pending OkGo requests, so their callbacks do
        // not run against a destroyed screen.
        OkGo.getInstance().cancelTag(this@VerifyRefundPasswordActivity)
    }
}
