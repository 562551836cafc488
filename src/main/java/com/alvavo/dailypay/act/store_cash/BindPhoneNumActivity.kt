/*
 * Binds a phone number to the logged-in cashier account through a code-verified form. initView
 * lays out the shared bind-phone screen, wires the send-code and save buttons, and adds two text
 * watchers that enable save only while both fields have the right lengths. Saving runs
 * updatephone, which posts the number and code as JSON and handles the outcome in a callback. On
 * success it parses the returned phone, returns it to the caller under result code 30 and stores
 * it in UserProperties. Requests still tagged with the activity are cancelled in onDestroy.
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
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgUpdatePhone
import com.alvavo.dailypay.bean.json.ResultUpdatePhone
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.fragment.main.PersonalFragment
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class BindPhoneNumActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_bind_phonenum, null)
        setHeaderTitleText("绑定手机号")
        findViewById<Button>(R.id.btnSave).text = "立即绑定"

        // Save starts disabled; only the two text watchers below turn it back on.
        findViewById<Button>(R.id.btnSave).isEnabled = false
        findViewById<TextView>(R.id.tvPrompts).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_bind_remark).visibility = View.GONE

        findViewById<TextView>(R.id.tv_send_yzm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val phone: EditText = findViewById(R.id.et_phone)

                // The format check runs before a code is requested; sendAuthCode gets the
                // logged-in cashId, the untrimmed phone text and the send-code TextView itself.
                if (RegexUtils.isMobileSimple(phone.text)) {
                    OkGoUtils.getInstance().sendAuthCode(
                        this@BindPhoneNumActivity,
                        UserProperties.getInstance().cashId,
                        findViewById<EditText>(R.id.et_phone).text.toString(),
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

                // The watchers check only lengths, so the format is checked again here: an
                // 11-character entry that fails isMobileSimple is refused with a toast instead of
                // being sent.
                if (!RegexUtils.isMobileSimple(phone.text)) {
                    ToastUtil.showToast("请输入正确的手机号码")
                } else {
                    updatephone()
                }

            }

        })

        // Save is enabled only for an 11-digit phone number and a 6-digit code
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Example: phone "13800138000" (11 chars) with code "12345" keeps save disabled;
                // typing a sixth code digit enables it, and deleting any phone digit disables it
                // again.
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
                // Same rule as the phone watcher, with s now being the code field; both length
                // checks re-read both fields, so either watcher gives the same result.
                findViewById<Button>(R.id.btnSave).isEnabled =
                        !(s.isNullOrEmpty() ||
                                !ObjectUtils.isNotEmpty(findViewById<EditText>(R.id.et_phone).text) ||
                                findViewById<EditText>(R.id.et_phone).text.length != 11 ||
                                findViewById<EditText>(R.id.et_phone_yzm).text.length != 6)
            }

        })
    }

    /**
     * Builds the request from the current field values, sent untrimmed, and shows the loading view
     * until one of the two callbacks dismisses it.
     */
    fun updatephone() {
        showLoading()
        val p = ArgUpdatePhone()
        p.login_cash_id = UserProperties.getInstance().cashId
        p.mobile = findViewById<EditText>(R.id.et_phone).text.toString()
        p.code = findViewById<EditText>(R.id.et_phone_yzm).text.toString()
        OkGoUtils.getInstance().post(
            this,
            Gson().toJson(p),
            "api.dailypay.user.updatephone",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    dismissLoading()
                    ToastUtil.ToastView(this@BindPhoneNumActivity, "绑定成功")
                    // The server reply is parsed as ResultUpdatePhone, and its phone value, not
                    // the typed text, is what gets returned and stored.
                    val r = Gson().fromJson<ResultUpdatePhone>(
                        serverRetData,
                        ResultUpdatePhone::class.java
                    )
                    var cont: Intent = Intent(this@BindPhoneNumActivity, PersonalFragment::class.java)
                    cont.putExtra("PhoneNum", r.phone)
                    // The caller receives result code 30 with the new number under the "PhoneNum"
                    // extra.
                    setResult(30, cont)

                    finish()
                    // This line still runs after finish(), because finish() only asks for the
                    // activity to close and does not end the callback.
                    UserProperties.getInstance().phone = r.phone
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    // The failure dialog is built on whichever activity ActivityUtils reports as
                    // topmost, showing the server's error message.
                    var dig: MessageDialog = MessageDialog(
                        ActivityUtils.getTopActivity() as Context,
                        "绑定失败",
                        errMsg,
                        null
                    )
                    dig.show()

                }
            })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels OkGo requests registered under this activity as their tag, so that they stop
        // once the screen is gone.
        OkGo.getInstance().cancelTag(this)
    }
}
