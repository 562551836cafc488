/*
 * Asks the logged-in user to re-enter the password before a phone or settlement-card change. The
 * "Activity" extra picks the mode: "CheckPhoneNumActivity" means a phone change, and anything
 * else, including a missing extra, means a card change with the prompt hidden. The password is
 * checked by posting a login request; a reply through `onResponse` counts as verified. In phone
 * mode the activity then returns result code 40. In card mode it forwards its "BankCardInfo" extra
 * to `UpdateBankCardActivity`. An eye icon toggles between masked and visible text.
 */
package com.alvavo.dailypay.act.store_cash

import android.content.Intent
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import kotlinx.android.synthetic.main.activity_verify_pwd.*

class VerifyPasswordActivity : BaseActivity() {

    // Starts false, so the first tap takes the masking branch and sets it true. A true value
    // therefore means the text is masked, and the next tap shows it plainly.
    private var isHidden = false
    // Holds the "Activity" extra, which is read again in the success callback to choose between
    // the phone and card flows.
    private var mAtivity: String? = null

    override fun initView() {
        setContentView(this, R.layout.activity_verify_pwd, null)
        mAtivity = intent.getStringExtra("Activity")
        if (ObjectUtils.equals("CheckPhoneNumActivity", mAtivity))
            setHeaderTitleText("更换手机号")
        else {
            tvPrompt.visibility = View.GONE
            setHeaderTitleText("更换结算卡")
        }

        tv_loginName.text = UserProperties.getInstance().loginName
        btnSave.isEnabled = false
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // An empty field disables the button and hides the eye icon; any character enables and
            // shows both.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    btnSave.isEnabled = false
                    iv_eye_new.visibility = View.INVISIBLE
                } else {
                    btnSave.isEnabled = true
                    iv_eye_new.visibility = View.VISIBLE
                }
            }
        })

        iv_eye_new.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var transformationMethod: TransformationMethod?

                if (isHidden) {
                    iv_eye_new.setImageResource(R.drawable.eyeselecte)
                    transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    iv_eye_new.setImageResource(R.drawable.eye)
                    transformationMethod = PasswordTransformationMethod.getInstance()
                }
                isHidden = !isHidden
                etPwd.transformationMethod = transformationMethod
                etPwd.postInvalidate()
                val text = etPwd.text
                // Places the cursor after the last character so it stays at the end after the
                // transformation changes.
                if (text is Spannable) {
                    val spanText = text as Spannable
                    Selection.setSelection(spanText, text.length)
                }
            }
        })

        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkPwd()
            }
        })
    }

    private fun checkPwd() {
        showLoading()
        // The body holds the login name, the trimmed password, `client` "1" and `AgentId` from
        // string resources. It is posted through `postNoGateWay` to the login endpoint.
        var map = HashMap<String, String?>()
        map.put("username", UserProperties.getInstance().loginName)
        map.put("user_password", etPwd.text.toString().trim())
        map.put("client", "1")
        val agentId = getString(R.string.agentId)
        map.put("AgentId", agentId)

        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(map), "/api/user/loginnew", object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                if (ObjectUtils.equals("CheckPhoneNumActivity", mAtivity)) {
                    val intent = Intent(this@VerifyPasswordActivity, CheckPhoneNumActivity::class.java)
                    // Result code 40 tells the caller the password was accepted. The Intent names
                    // only a component and carries no extras.
                    setResult(40, intent)
                    finish()
                } else {
                    // Here `intent` is still the activity's launching Intent, because the local
                    // `intent` is declared only on the next line.
                    val bankCardInfo = intent.getSerializableExtra("BankCardInfo")
                    val intent = Intent(this@VerifyPasswordActivity, UpdateBankCardActivity::class.java)
                    intent.putExtra("BankCardInfo", bankCardInfo)
                    startActivity(intent)
                    finish()
                }
                // Called after `finish()`; the dialog is dismissed while the activity is closing.
                dismissLoading()
            }

            override fun onFail(errMsg: String?) {
                dismissLoading()
                // The dialog is attached to whichever activity is on top, and the activity stays
                // open for another try.
                MessageDialog(ActivityUtils.getTopActivity(), "验证错误", errMsg, null).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to result 30 with request 20, the pair `UpdatePhoneNumActivity` produces
        // after a successful change. It closes with result 40 and forwards "PhoneNum", which is
        // null when `data` is null.
        if (resultCode == 30 && requestCode == 20) {
            val intent = Intent(this, CheckPhoneNumActivity::class.java)
            setResult(40, intent)
            intent.putExtra("PhoneNum", data?.getStringExtra("PhoneNum"))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels this activity's tagged requests, so a late login reply cannot finish or start
        // activities from a destroyed screen.
        OkGo.getInstance().cancelTag(this)
    }
}
