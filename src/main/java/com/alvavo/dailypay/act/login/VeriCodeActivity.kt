/*
 * Collects a phone number and adapts the screen to the "Type" extra: code-based login or password
 * recovery. On confirm it looks up a cashier by that number and opens VeriCodeLoginActivity with
 * the number, the returned cashID and the same Type. initView sets the mode and wires every
 * listener. The confirm button is enabled by a simple mobile-number check on each edit, and
 * getCashMsg sends the request only after the agreement check passes.
 */
package com.alvavo.dailypay.act.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BaseWeb0Activity
import com.alvavo.dailypay.bean.json.ResultGetCashByPhone
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.utils.AppUtil
import com.alvavo.dailypay.utils.DialogUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_vericode.*

/**
 * @describe 验证码
 */
class VeriCodeActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_vericode)

        // Any other Type value leaves the layout defaults as they are.
        if ("PhoneLogin" == intent.getStringExtra("Type")) {
            setHeaderTitleText("验证码登录")
            etUser.hint = "请输入绑定的手机号"
            llProtocol.visibility = View.VISIBLE
        } else if ("ForGetPWD" == intent.getStringExtra("Type")) {
            setHeaderTitleText("找回密码")
            etUser.hint = "请输入手机号码"
            tv_tips.visibility = View.VISIBLE
            tv_tips.text = "找回密码需要输入您绑定的手机号"
            tv_pwd.visibility = View.GONE
            llProtocol.visibility = View.GONE
        }
        // This runs after the Type branch, so OEM builds hide the agreement row even in PhoneLogin
        // mode.
        if (AppUtil.getIsOEM(this))
            llProtocol.visibility = View.GONE
        KeyboardUtils.showSoftInput(etUser)
        // The TextWatcher is only attached further down, so this setText does not run the regex
        // check; a saved number enables confirm whatever its format.
        val numInput = SPUtils.getInstance().getString("PhoneNumInput")
        if (numInput.isNotEmpty()) {
            bt_confirm.isEnabled = true
            etUser.setText(SPUtils.getInstance().getString("PhoneNumInput"))
            // Dropping focus makes the focus listener below hide the clear icon.
            etUser.clearFocus()
        }

        rb_privacy_xy.setOnClickListener {
            val intent2 = Intent(this, BaseWeb0Activity::class.java)
            intent2.putExtra("url", getString(R.string.tips_xy))
            intent2.putExtra("title", "用户协议")
            startActivity(intent2)
        }

        rb_privacy_ys.setOnClickListener {
            val intent2 = Intent(this, BaseWeb0Activity::class.java)
            intent2.putExtra("url", getString(R.string.tips_ys))
            intent2.putExtra("title", "隐私政策")
            startActivity(intent2)
        }

        bt_confirm.setOnClickListener {
            getCashMsg()
        }

        tv_pwd.setOnClickListener {
            finish()
        }

        iv_clear.setOnClickListener {
            etUser.setText("")
            KeyboardUtils.showSoftInput(etUser)
        }

        // The clear icon shows only while the field is focused and holds text.
        etUser.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (etUser.text.toString().isNotEmpty())
                    iv_clear.visibility = View.VISIBLE
                else
                    iv_clear.visibility = View.GONE
            } else {
                iv_clear.visibility = View.GONE
            }
        }

        etUser.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This is re-evaluated on every edit, so deleting one digit of a valid number
                // disables confirm again.
                bt_confirm.isEnabled = RegexUtils.isMobileSimple(s)
                // The keyboard closes when the 11th character is typed; pasting a longer string
                // does not close it.
                if (etUser.text.toString().length == 11) {
                    KeyboardUtils.hideSoftInput(this@VeriCodeActivity)
                }
                // This test trims and hides with INVISIBLE, while the focus listener does not trim
                // and hides with GONE; a field holding only spaces therefore keeps its layout
                // space.
                val reportContent = etUser.text.toString()
                if (!TextUtils.isEmpty(reportContent.trim())) {
                    iv_clear.visibility = View.VISIBLE
                } else {
                    iv_clear.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int,
                count: Int
            ) {
            }

        })
        // With an empty hotline string the label keeps its space but is not shown; its click
        // listener is still attached.
        if (getString(R.string.kefu).isEmpty()) {
            tv_callphones.visibility = View.INVISIBLE
        } else {
            tv_callphones.text = "客服电话:${getString(R.string.kefu)}"
        }
        tv_callphones.setOnClickListener {
            DialogUtils.customDialog(
                this, "", "呼叫", "取消",
                "客服电话：${getString(R.string.kefu)}",
                object : DialogUtils.DialogCallback {
                    override fun PositiveButton(which: Int) {
                        // -1 is the value Android uses for DialogInterface.BUTTON_POSITIVE.
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call.
                        if (which == -1) {
                            val intent1 = Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:${getString(R.string.kefu)}")
                            )
                            startActivity(intent1)
                        }
                    }
                }, false, true
            )
        }
    }

    private fun getCashMsg() {
        // The checkbox is enforced only while the agreement row is visible, so recovery mode and
        // OEM builds skip it.
        if (llProtocol.visibility == View.VISIBLE && !cbProtocol.isChecked) {
            ToastUtil.showToast("请阅读并勾选页面协议")
            dismissLoading()
            return
        }
        // The number is appended to the query string exactly as typed, with no encoding.
        OkGoUtils.getInstance().getNoGateWay(
            this@VeriCodeActivity,
            "https://api.example/api/cashiers/getbymobile?mobile=" + etUser.text.toString(),
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    val res = Gson().fromJson(
                        serverRetData,
                        ResultGetCashByPhone::class.java
                    )
                    // Type must be read here: on the next line the local `intent` shadows the
                    // activity's intent, so a later read would hit the new Intent.
                    val type = intent.getStringExtra("Type")
                    val intent = Intent(this@VeriCodeActivity, VeriCodeLoginActivity::class.java)
                    intent.putExtra("PhoneNun", etUser.text.toString())
                    intent.putExtra("cashID", res.cashID)
                    intent.putExtra("Type", type)
                    startActivity(intent)
                }

                // On failure the user only sees a toast and stays on this screen.
                override fun onFail(errMsg: String) {
                    ToastUtil.showToast(errMsg)
                }
            })
    }


}
