/*
 * Checks the user's current refund password before letting them set a new one. The confirm button
 * stays disabled until the field holds at least six characters and is not blank. Pressing it posts
 * the password and the cash id to the verify endpoint. On success it opens PwdChangeActivity with
 * the old password and closes this screen. A help link, shown only when the kefu string resource
 * is non-empty, offers to dial that number.
 */
package com.alvavo.dailypay.act.personal

import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_revise_feed_back_pwd.*

class ReviseFeedBackPwdActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_revise_feed_back_pwd)
        setHeaderTitleText("修改退款密码")
        // With no kefu number configured, the help link is hidden, so the dialog below is never
        // reached with an empty number.
        if (getString(R.string.kefu).isNullOrEmpty()){
            tvForgetPwdFeedback.visibility = View.GONE
        }
        tvForgetPwdFeedback.setOnClickListener {
            BaseDialog(this, "联系运营", "该账号未绑定手机号，请联系运营找回登录密码，运营电话：${getString(R.string.kefu)}", "立即拨打", "稍后联系",
                    object : BaseDialog.OnOkClickListener{
                override fun onOkClick() {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves the call
                    // to the user.
                    val kefuIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${getString(R.string.kefu)}"))
                    startActivity(kefuIntent)
                }
            }, null).show()
        }
        initdata()
    }

    fun initdata() {
        // This runs once before any typing, so the button starts disabled while the field is
        // empty.
        setModifyButtonEnable()

        val oldPwd = findViewById<View>(R.id.etOldPwdFeedback) as EditText
        oldPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // After every edit the clear icon follows whether the field has text, and the button
            // state is checked again.
            override fun afterTextChanged(s: Editable) {
                if (!TextUtils.isEmpty(etOldPwdFeedback.getText().toString())) {
                    ivClearFeedback.setVisibility(View.VISIBLE)
                } else {
                    ivClearFeedback.setVisibility(View.INVISIBLE)
                }
                setModifyButtonEnable()
            }
        })

        // Setting empty text also fires the watcher above, which hides the icon and disables the
        // button.
        ivClearFeedback.setOnClickListener({ etOldPwdFeedback.setText("") })

        btnNextFeedBack.setOnClickListener { saveData() }
    }

    private fun setModifyButtonEnable() {
        // The blank check uses the trimmed text, but the length check counts the raw field. For
        // example, "abcdef" enables the button and "abcde" does not.
        btnNextFeedBack.setEnabled(StringUtils.isEmpty(etOldPwdFeedback.text.toString().trim()).not() && etOldPwdFeedback.length() >= 6)
    }

    private fun saveData() {
        val cash_id: String  = UserProperties.getInstance().cashId
        val passwordOld: String= etOldPwdFeedback.text.toString().trim()

        val map: MutableMap<String, String?> = HashMap()
        map["password"] = passwordOld
        map["cash_id"] = cash_id

        OkGoUtils.getInstance().post(this, Gson().toJson(map), "api.dailypay.user.verifyrefundpassword", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                val activate = Intent(this@ReviseFeedBackPwdActivity, PwdChangeActivity::class.java)
                // The old password and a mode label go to PwdChangeActivity under the keys
                // "FeedBackOldPwd" and "0".
                activate.putExtra("FeedBackOldPwd", passwordOld)
                activate.putExtra("0", "修改退款")
                startActivity(activate)
                // Finishing here means Back from the next screen skips this verification step.
                finish()
            }

            override fun onFail(errMsg: String?) {
                // On failure only a toast appears, and the user stays here to retry.
                ToastUtil.showToast(errMsg)
            }
        })
    }


}
