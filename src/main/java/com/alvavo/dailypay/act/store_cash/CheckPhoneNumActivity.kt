/*
 * Lets a cashier prove they own the current phone number before changing it. The old number
 * arrives as the PhoneNum extra and is shown masked and read-only. It is sent with the cashier id
 * both to request an SMS code and to validate the typed code. A successful validation, or the
 * password route opened from the can't-receive-code link, leads to UpdatePhoneNumActivity under
 * request code 20. Result codes that come back on request 20 decide whether this screen closes
 * with the new number or opens the new-number screen.
 */
package com.alvavo.dailypay.act.store_cash

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgUpdatePhone
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.fragment.main.PersonalFragment
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_bind_phonenum.*

/**
 * 更换手机号
 */
class CheckPhoneNumActivity : BaseActivity() {
    // Reused for each outgoing Intent: the password check, the new-number screen and the result
    // sent back to the caller.
    private var mIntent: Intent?=null
    override fun initView() {
        setContentView(this@CheckPhoneNumActivity, R.layout.activity_bind_phonenum, null)
        setHeaderTitleText("更换手机号")
        btnSave.text="下一步"
        // Stays disabled until the code watcher below sees a code of exactly six characters.
        btnSave.isEnabled=false
        tv_phone_num.text="原手机号"
        tv_yzm.text="验证码    "
        view_10.visibility= View.VISIBLE
        tv_send_yzm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Validates the number passed in by the caller, not anything typed, because the
                // phone field is made read-only further down.
                if (RegexUtils.isMobileSimple(intent.getStringExtra("PhoneNum")))
                    OkGoUtils.getInstance().sendAuthCode(
                        this@CheckPhoneNumActivity,
                        UserProperties.getInstance().cashId, intent.getStringExtra("PhoneNum"), tv_send_yzm
                    )
                else
                    ToastUtil.showToast("请输入正确的手机号码")
            }


        })

        tv_bind_remark.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //副页面进入验证密码页面
                mIntent= Intent(this@CheckPhoneNumActivity,VerifyPasswordActivity::class.java)
                // Tells VerifyPasswordActivity which screen opened it; its answer comes back
                // through onActivityResult with request code 20.
                mIntent!!.putExtra("Activity","CheckPhoneNumActivity")
                startActivityForResult(mIntent,20)
            }
        })

        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (RegexUtils.isMobileSimple(intent.getStringExtra("PhoneNum"))) {
                    updatephone()
                } else{
                    ToastUtil.showToast("请输入正确的手机号码")
                }
            }
        })
        // Masks the fourth to seventh characters, e.g. 13812345678 becomes 138****5678; the extra
        // must exist and hold at least seven characters, or this line throws.
        et_phone.setText(intent.getStringExtra("PhoneNum")!!.replaceRange(3,7,"****"))
        et_phone.isFocusable=false
        tv_bind_remark.text="收不到验证码？"
        et_phone_yzm.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only a length of exactly six enables the button; e.g. five or seven characters
                // keep it disabled.
                btnSave.isEnabled = !(s == null || s.length == 0||et_phone_yzm.text.length!=6)
            }

            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })
    }
    // Asks the server to check the SMS code against the original number, so the new-number screen
    // is reached only after the old number has been proven.
    fun updatephone(){
        showLoading()
        val phone=ArgUpdatePhone()
        phone.login_cash_id=UserProperties.getInstance().cashId
        phone.mobile=intent.getStringExtra("PhoneNum")
        phone.code=et_phone_yzm.text.toString().trim()
        OkGoUtils.getInstance().post(this,Gson().toJson(phone),"api.dailypay.cashiers.vaildsmscode", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                dismissLoading()
                mIntent=Intent(this@CheckPhoneNumActivity,UpdatePhoneNumActivity::class.java)
                startActivityForResult(mIntent,20)
            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                // Shown on whatever activity is on top, with the server's error message as the
                // body.
                MessageDialog(ActivityUtils.getTopActivity(),"验证失败",errMsg,null).show()
            }

        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 20 is handled. Result 30 means the number was changed further on, so
        // 30 is passed up with the PhoneNum from the returned data, which must be present. Result
        // 40 means the password check passed, so the new-number screen opens just as after a
        // validated SMS code. Any other result leaves this screen open.
        if(resultCode==30&&requestCode==20){
            //把页面关闭到个人中心页面
            mIntent=Intent(this@CheckPhoneNumActivity, PersonalFragment::class.java)
            setResult(30,mIntent)
            mIntent!!.putExtra("PhoneNum",data!!.getStringExtra("PhoneNum"))
            finish()
        }else if(resultCode==40&&requestCode==20){
            //跳转到输入新手机号页面
            mIntent=Intent(this@CheckPhoneNumActivity,UpdatePhoneNumActivity::class.java)
            startActivityForResult(mIntent,20)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any OkGo requests still tagged with this activity.
        OkGo.getInstance().cancelTag(this)
    }
}
