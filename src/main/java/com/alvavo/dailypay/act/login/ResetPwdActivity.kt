/*
 * Lets a cashier set a new password after verification. Two password fields each have a show/hide
 * toggle, and the confirm button is enabled only while both hold at least six characters. On
 * confirm, the two entries are compared. The cashier id, phone number and verification code from
 * the intent are then posted with the new password. A "true" reply closes this screen and the two
 * verification screens. A customer-service number from resources can also be dialled through a
 * confirmation dialog.
 */
package com.alvavo.dailypay.act.login

import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.utils.DialogUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_reset_pwd.*

class ResetPwdActivity : BaseActivity() {
    // Whether etPassword1 is masked; starts true and is flipped on each eye tap, while isHidden2
    // does the same for etPassword2.
    var isHidden1: Boolean = true
    var isHidden2: Boolean = true
    override fun initView() {

        setContentView(this, R.layout.activity_reset_pwd, null)
        setHeaderTitleText("重置密码")
        setTitlebackground(R.drawable.reset_close)
        initclick()
    }


    private fun initclick() {

        //确认重置密码
        bt_confirm.setOnClickListener {
            phoneLogin()
        }
        // An empty kefu resource makes the label invisible, which keeps its layout space.
        var kefu = getString(R.string.kefu)
        if (kefu.isNullOrEmpty()) {
            tv_callphones.visibility = View.INVISIBLE
        } else {
            tv_callphones.setText("客服电话:" + getString(R.string.kefu))
        }


        tv_callphones.setOnClickListener {
            DialogUtils.customDialog(
                this,
                "",
                "呼叫",
                "取消",
                "客服电话：" + getString(R.string.kefu),
                object : DialogUtils.DialogCallback {
                    override fun PositiveButton(i: Int) {
                        // Only the -1 value from the dialog dials. ACTION_DIAL opens the dialer
                        // with the number filled in and does not place the call itself.
                        if (i == -1) {
                            // 点击“确认”后的操作
                            var intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.kefu)));
                            startActivity(intent);
                        }
                    }
                }, false, true
            )
        }

        // Every edit re-checks the button, so its enabled state follows both fields live.
        etPassword1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setModifyButtonEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // The image and mask are picked from the current flag before flipping it, so the first tap
        // reveals the text and the second masks it again.
        iv_eye1.setOnClickListener {
            val ev1: EditText = etPassword1
            if (isHidden1) {
                iv_eye1.setImageResource(R.drawable.eyeselecte) // 设置开眼图片
                ev1.transformationMethod = HideReturnsTransformationMethod.getInstance() // 设置密码可见
            } else {
                iv_eye1.setImageResource(R.drawable.eye) // 设置闭眼图片
                ev1.transformationMethod = PasswordTransformationMethod.getInstance() // 设置密码不可见
            }
            isHidden1 = !isHidden1
            ev1.postInvalidate()
            // 切换后将EditText光标置于末尾
            val charSequence = ev1.getText()
            // An EditText's text is Editable, which is Spannable, so the cursor is moved to the
            // end after the mask changes.
            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }
        }

        etPassword2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setModifyButtonEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Same toggle as for the first field, driven by isHidden2.
        iv_eye2.setOnClickListener {
            val ev1: EditText = etPassword2
            if (isHidden2) {
                iv_eye2.setImageResource(R.drawable.eyeselecte) // 设置开眼图片
                ev1.transformationMethod = HideReturnsTransformationMethod.getInstance() // 设置密码可见
            } else {
                iv_eye2.setImageResource(R.drawable.eye) // 设置闭眼图片
                ev1.transformationMethod = PasswordTransformationMethod.getInstance() // 设置密码不可见
            }
            isHidden2 = !isHidden2
            ev1.postInvalidate()
            // 切换后将EditText光标置于末尾
            val charSequence = ev1.getText()
            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }
        }


    }


    // 提交重置密码
    private fun phoneLogin() {
        var password1 = etPassword1.text.toString()
        var password2 = etPassword2.text.toString()
        // Submitting is blocked until both entries match exactly; the length rule is enforced only
        // through the button state.
        if (password1 != password2) {
            ToastUtil.showToast("两次密码不一致")
            return
        }
        val map = HashMap<String, String?>()
        // All three values come from the launching verification screen's intent.
        map["login_cash_id"] = intent.getStringExtra("cashID") //收银员ID
        map["mobile"] = intent.getStringExtra("PhoneNun") //手机号
        map["code"] = intent.getStringExtra("code") //验证码
        // The password is trimmed of surrounding whitespace before being sent.
        map["password"] = etPassword1.text.toString().trim()
        val mJsonReqJsonString = Gson().toJson(map).toString()
        OkGoUtils.getInstance()!!.postNoGateWay(
            this,
            mJsonReqJsonString,
            "/api/cashiers/resetpassword",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    // Only a body of exactly "true" counts as success; any other body leaves the
                    // screen open with no message.
                    if (serverRetData == "true") {
                        ToastUtil.ToastView(this@ResetPwdActivity, "密码重置成功")

                        // Closing the earlier verification screens keeps Back from returning to
                        // them once the password is reset.
                        ActivityUtils.finishActivity(VeriCodeLoginActivity::class.java)
                        ActivityUtils.finishActivity(VeriCodeActivity::class.java)
                        finish()

                    }


                }

                // A failure only shows the message, so the user stays here and can retry.
                override fun onFail(errMsg: String?) {
                    ToastUtil.showToast(errMsg)

                }
            })
    }

    /**
     * 设置按钮状态
     */
    private fun setModifyButtonEnable() {


        var password1 = etPassword1.text.toString()

        // A length below 6 already covers the empty case; e.g. "12345" disables the button, while
        // "123456" in both fields enables it.
        if (password1.isEmpty() || password1.length < 6) {
            bt_confirm.isEnabled = false
            return
        }

        // Mismatched but long enough entries still enable the button; phoneLogin catches the
        // mismatch.
        bt_confirm.isEnabled = !(etPassword2.text.toString().length < 6 || etPassword2.text.toString().isEmpty())


    }


}
