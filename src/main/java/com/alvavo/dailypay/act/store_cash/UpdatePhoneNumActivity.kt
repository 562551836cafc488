/*
 * Lets the user replace the account's phone number with a new one, confirmed by a verification
 * code. The two text watchers keep the submit button enabled only while both fields have the
 * required lengths. The send-code link and the submit button each check the number's format first.
 * Submitting posts the number and code to the update-phone API. On success the activity returns
 * result code 30 with the new number, stores the phone from the reply in `UserProperties` and
 * finishes. Requests are tagged with the activity and cancelled in `onDestroy`.
 */
package com.alvavo.dailypay.act.store_cash

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_bind_phonenum.*

class UpdatePhoneNumActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_bind_phonenum, null)
        tv_phone_num.text = "新手机号"
        tv_yzm.text = "验证码    "
        view_10.visibility = View.VISIBLE
        setHeaderTitleText("更换手机号")
        tv_bind_remark.visibility = View.INVISIBLE
        btnSave.text = "提交更改"
        btnSave.isEnabled = false

        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Both watchers compute the same condition, so editing either field rechecks both. For
            // example, an 11-character number with a 5-character code leaves the button disabled.
            override fun afterTextChanged(s: Editable?) {
                btnSave.isEnabled =
                        !s.isNullOrEmpty() && ObjectUtils.isNotEmpty(et_phone_yzm.text) && et_phone.text.length == 11 && et_phone_yzm.text.length == 6
            }
        })

        et_phone_yzm.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                btnSave.isEnabled =
                        !s.isNullOrEmpty() && ObjectUtils.isNotEmpty(et_phone.text) && et_phone.text.length == 11 && et_phone_yzm.text.length == 6
            }
        })

        tv_send_yzm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // `isMobileSimple` checks only the number's format. The trimmed number, the
                // cashier id and the link view are passed to `sendAuthCode`.
                if (RegexUtils.isMobileSimple(et_phone.text))
                    OkGoUtils.getInstance().sendAuthCode(this@UpdatePhoneNumActivity, UserProperties.getInstance().cashId, et_phone.text.toString().trim(), tv_send_yzm)
                else
                    ToastUtil.showToast("请输入正确的手机号码")
            }
        })

        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The enabled state only guarantees an 11-character number, so the format is
                // checked again before submitting.
                if (!RegexUtils.isMobileSimple(et_phone.text))
                    ToastUtil.showToast("请输入正确的手机号码")
                else
                    updatephone()
            }
        })
    }

    fun updatephone() {
        showLoading()

        // The request body is the login cashier id with the trimmed number and code, serialised by
        // Gson.
        val updatePhone = ArgUpdatePhone()
        updatePhone.login_cash_id = UserProperties.getInstance().cashId
        updatePhone.mobile = et_phone.text.toString().trim()
        updatePhone.code = et_phone_yzm.text.toString().trim()

        // Passing the activity as the request tag is what lets `cancelTag` in `onDestroy` drop
        // this call.
        OkGoUtils.getInstance().post(this, Gson().toJson(updatePhone), "api.dailypay.user.updatephone", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                dismissLoading()
                ToastUtil.ToastView(this@UpdatePhoneNumActivity, "绑定成功")
                val result = Gson().fromJson(serverRetData, ResultUpdatePhone::class.java)

                val intent = Intent(this@UpdatePhoneNumActivity, CheckPhoneNumActivity::class.java)
                intent.putExtra("PhoneNum", et_phone.text.toString().trim())
                // Result code 30 is the value `VerifyPasswordActivity.onActivityResult` tests for,
                // together with request code 20. The new number travels in the "PhoneNum" extra.
                setResult(30, intent)
                finish()

                // This still runs after `finish()`, because `finish` only schedules the close. The
                // stored phone comes from the server reply, not from the text field.
                UserProperties.getInstance().phone = result.phone
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "重复绑定", errMsg, null).show()
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending tagged requests, so their callbacks do not reach views of a destroyed
        // activity.
        OkGo.getInstance().cancelTag(this)
    }
}
