/*
 * Changes the phone number of the cashier account whose id comes in the "cashId" intent extra,
 * reusing the bind-phone layout. initView wires the send-code and save buttons, reads the extra,
 * and adds the same length-based text watchers that gate the save button. updatePhone posts the
 * trimmed number, the trimmed code and that account id, then returns the typed number to the
 * caller under result code 60. The number is copied into UserProperties only when the edited
 * account is the logged-in one.
 */
package com.alvavo.dailypay.act.store_cash

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.RegexUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgUpdatePhone
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class CashBindPhoneNumActivity : BaseActivity() {

    /**
     * Set from the intent in initView, and used both for the send-code request and as
     * login_cash_id in the update.
     */
    private var cashid: String? = null

    override fun initView() {
        setContentView(this, R.layout.activity_bind_phonenum, null)
        findViewById<TextView>(R.id.tv_bind_remark).visibility = View.GONE
        findViewById<TextView>(R.id.tvPrompts).visibility = View.VISIBLE

        setHeaderTitleText("更换手机号")
        // Save stays disabled until both watchers see an 11-character phone and a 6-character
        // code.
        findViewById<Button>(R.id.btnSave).isEnabled = false

        findViewById<TextView>(R.id.tv_send_yzm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val phone: EditText = findViewById(R.id.et_phone)

                if (RegexUtils.isMobileSimple(phone.text)) {
                    // cashid!! throws if the activity was started without a "cashId" extra; unlike
                    // the bind screen, the phone text is trimmed before it is sent.
                    OkGoUtils.getInstance().sendAuthCode(
                        this@CashBindPhoneNumActivity,
                        cashid!!,
                        findViewById<EditText>(R.id.et_phone).text.toString().trim(),
                        findViewById(R.id.tv_send_yzm)
                    )
                } else {
                    ToastUtil.showToast("请输入正确的手机号码")
                }
            }

        })

        findViewById<Button>(R.id.btnSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val phone: EditText = findViewById(R.id.et_phone)

                // The length watchers do not check the format, so the format is checked here
                // before any request is made.
                if (!RegexUtils.isMobileSimple(phone.text)) {
                    ToastUtil.showToast("请输入正确的手机号码")
                } else {
                    updatePhone()
                }

            }

        })

        // This is read after the listeners are attached, but still inside initView, so it is set
        // before any click can reach it.
        cashid = intent.getStringExtra("cashId")


        // Save is enabled only for an 11-digit phone number and a 6-digit code
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Example: phone "13900000000" with code "123456" enables save; clearing the code
                // field makes s empty and disables it.
                findViewById<Button>(R.id.btnSave).isEnabled =
                        !(s.isNullOrEmpty() ||
                                !ObjectUtils.isNotEmpty(findViewById<EditText>(R.id.et_phone_yzm).text) ||
                                findViewById<EditText>(R.id.et_phone).text.length != 11 ||
                                findViewById<EditText>(R.id.et_phone_yzm).text.length != 6)
            }

        })
        findViewById<EditText>(R.id.et_phone_yzm).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // This mirrors the phone watcher, with s being the code field, so both watchers
                // apply the same enable rule.
                findViewById<Button>(R.id.btnSave).isEnabled =
                        !(s.isNullOrEmpty() ||
                                !ObjectUtils.isNotEmpty(findViewById<EditText>(R.id.et_phone).text) ||
                                findViewById<EditText>(R.id.et_phone).text.length != 11 ||
                                findViewById<EditText>(R.id.et_phone_yzm).text.length != 6)
            }

        })
    }

    /**
     * Values are trimmed here, so input with spaces around it sends the same number that the
     * success branch later returns.
     */
    private fun updatePhone() {
        showLoading()
        val p = ArgUpdatePhone()
        p.login_cash_id = cashid
        p.mobile = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        p.code = findViewById<EditText>(R.id.et_phone_yzm).text.toString().trim()
        OkGoUtils.getInstance().post(
            this,
            Gson().toJson(p),
            "api.dailypay.user.updatephone",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    dismissLoading()
                    // The response body is ignored, and the returned number is the trimmed input.
                    // It is stored only when the account is the logged-in user's own.
                    if (cashid == UserProperties.getInstance().cashId) {
                        UserProperties.getInstance()
                            .phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
                    }
                    // The caller receives result code 60 with the trimmed phone under the
                    // "PhoneNum" extra.
                    var cont: Intent = Intent(this@CashBindPhoneNumActivity,CashInfoActivity::class.java)
                    cont.putExtra("PhoneNum", findViewById<EditText>(R.id.et_phone).text.toString().trim())
                    setResult(60, cont)

                    finish()
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    // The failure dialog opens on the topmost activity and shows the server's
                    // error text.
                    var dig: MessageDialog = MessageDialog(
                        ActivityUtils.getTopActivity() as Context,
                        "验证失败",
                        errMsg,
                        null
                    )
                    dig.show()

                }
            })

    }
}
