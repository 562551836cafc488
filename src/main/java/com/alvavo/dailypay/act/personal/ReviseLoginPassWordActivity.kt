/*
 * Lets the user confirm their current login password before moving on to change it. Typing in the
 * old-password field enables the save button, which posts the cash id and the trimmed password as
 * JSON to the verifypassword endpoint. When the parsed reply has is_correct set, the screen opens
 * PwdChangeActivity with the old password as an extra; otherwise it shows a toast. A separate
 * forgot-password link shows a dialog that can open the phone dialer with the kefu string
 * resource.
 */
package com.alvavo.dailypay.act.personal

import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgPwdChange
import com.alvavo.dailypay.bean.json.ResultVerifyPwd
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class ReviseLoginPassWordActivity: BaseActivity() {


    override fun initView() {
        setContentView(this, R.layout.activity_revise_pass_word, null)
        setHeaderTitleText("修改登录密码")
        val etOldPwd = findViewById<EditText>(R.id.etOldPwd)
        etOldPwd.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit, so clearing the field disables save again; whitespace-only
            // input still enables it, even though the request trims it to empty.
            override fun afterTextChanged(s: Editable?) {
                findViewById<Button>(R.id.btnSave).isEnabled = !(s == null || s.isEmpty())
            }
        })
        // A GONE view takes no clicks, so the listener below only fires when the kefu resource has
        // a value.
        if (getString(R.string.kefu).isNullOrEmpty()){
            findViewById<TextView>(R.id.tvForgetPassword).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvForgetPassword).setOnClickListener {
            BaseDialog(this,"联系运营",
                "该账号未绑定手机号，请联系运营找回登录密码，运营电话："+getString(R.string.kefu),
                "立即拨打",
                "稍后联系",
                object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        // ACTION_DIAL only fills in the number in the dialer and does not place
                        // the call.
                        val callPhoneIntent = Intent(Intent.ACTION_DIAL);
                        val phoneNum = getString(R.string.kefu)
                        callPhoneIntent.setData(Uri.parse("tel:$phoneNum"))
                        startActivity(callPhoneIntent)
                    }
                },
                null).show()
        }

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            val argPwdChange = ArgPwdChange()
            argPwdChange.cash_id = UserProperties.getInstance().cashId
            val etOldPwd = findViewById<EditText>(R.id.etOldPwd)
            argPwdChange.password = etOldPwd.text.toString().trim()
             // The reply arrives through OnResponseListener: onResponse receives the raw server
             // text and onFail receives an error message.
             OkGoUtils.getInstance().post(this,Gson().toJson(argPwdChange),"api.dailypay.user.verifypassword",object :OnResponseListener(){
                 override fun onResponse(serverRetData: String?) {
                     try {
                         val resultVerifyPwd = Gson().fromJson(serverRetData, ResultVerifyPwd::class.java)
                         if (resultVerifyPwd.is_correct){
                             val intent = Intent(this@ReviseLoginPassWordActivity, PwdChangeActivity::class.java)
                             // The field is read again when the reply arrives, so the extra holds
                             // whatever the field contains at that moment, trimmed the same way as
                             // the request value.
                             intent.putExtra("OldPwd", findViewById<EditText>(R.id.etOldPwd).text.toString().trim())
                             intent.putExtra("0","修改登录")
                             this@ReviseLoginPassWordActivity.startActivity(intent)
                         }else{
                            ToastUtil.showToast("旧密码错误")
                         }
                     } catch (e: JsonSyntaxException) {
                         e.printStackTrace()
                         MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                     }
                 }

                 // If errMsg is null, toString() yields the text "null", and that text is what the
                 // toast shows.
                 override fun onFail(errMsg: String?) {
                     ToastUtil.showToast(errMsg.toString())
                 }

             })

        }

    }
}
