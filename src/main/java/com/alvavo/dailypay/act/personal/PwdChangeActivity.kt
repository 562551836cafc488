/*
 * Lets the user choose a new login password or refund password by typing it twice, with a
 * show/hide toggle on each field, and then sends it to the server. The intent extra "0" picks the
 * mode: initView reads it to set the titles, and saveData reads it again to pick the endpoint and
 * payload. Text watchers on both fields call setModifyButtonEnable on each edit, so the save
 * button is enabled only when the two entries match. Success shows a toast and closes the screen,
 * failure shows a dialog, and onDestroy cancels pending requests.
 */
package com.alvavo.dailypay.act.personal

import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgPwdChange
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_personal_pwd_change.*

class PwdChangeActivity : BaseActivity() {
    // True while etNewPwd is masked. Each tap on iv_eye flips it, and it picks the icon and
    // transformation for the next tap.
    private var isHidden = true
    // The same masked/visible flag as isHidden, but for etNewPwd1 and iv_eye_new.
    private var isHiddenNew = true

    override fun initView() {
        setContentView(this,R.layout.activity_personal_pwd_change,null)
        // Any value other than this exact literal, including a missing extra, falls through to
        // refund-password mode.
        if ("修改登录" == intent.getStringExtra("0")){
            setHeaderTitleText("修改登录密码")
            tvTopTitle.text = "修改密码后, 请使用新密码登录"
            initWidget()
        }else {
            tvTopTitle.text = "修改密码后, 请使用新退款密码"
            setHeaderTitleText("修改退款密码")
            initWidget()
        }
    }
    private fun initWidget() {
        // Sets the button state once before any typing, so it matches the fields' starting
        // contents.
        setModifyButtonEnable()
        etNewPwd.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The eye icon stays INVISIBLE, so it keeps its layout space, while the field is
                // empty.
                if (TextUtils.isEmpty(etNewPwd.text.toString())){
                    iv_eye.visibility = View.INVISIBLE
                }else{
                    iv_eye.visibility = View.VISIBLE
                }
                // Editing the first field also re-checks the button, but the hint is recomputed
                // only from the confirmation watcher below.
                setModifyButtonEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        etNewPwd1.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                setModifyButtonEnable()
                var strPwd = etNewPwd1.text.toString().trim()
                // The mismatch check comes before the length check. With "abcdef" and "abc" the
                // mismatch hint shows; with "abc" in both, the length hint shows; with "abcdef" in
                // both, the hint is hidden.
                if (strPwd != etNewPwd.text.toString().trim()) {
                    tvHint.text = "请确认2次录入新密码是否一致"
                    tvHint.visibility = View.VISIBLE
                }else if (etNewPwd1.length()<6){
                    tvHint.text = "登录密码只能为6-18位数字或英文字母"
                    tvHint.visibility = View.VISIBLE
                }else{
                    tvHint.visibility = View.GONE
                }
                if (TextUtils.isEmpty(etNewPwd1.text.toString())){
                    iv_eye_new.visibility = View.INVISIBLE
                }else{
                    iv_eye_new.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        btnSave.setOnClickListener {
            saveData()
        }
        iv_eye.setOnClickListener {
            if (isHidden) {
                //设置EditText文本为可见的
                iv_eye.setImageResource(R.drawable.eyeselecte)
                etNewPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                //设置EditText文本为隐藏的
                iv_eye.setImageResource(R.drawable.eye)
                etNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // The flag is flipped after the branch, so the branch acted on the state before the
            // tap.
            isHidden = !isHidden
            // Redraws the field so it shows the text with the new transformation.
            etNewPwd.postInvalidate()
            //切换后将EditText光标置于末尾
            val charSequence = etNewPwd.text
            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }
        }
        iv_eye_new.setOnClickListener {
            if (isHiddenNew) {
                //设置EditText文本为可见的
                iv_eye_new.setImageResource(R.drawable.eyeselecte)
                etNewPwd1.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                //设置EditText文本为隐藏的
                iv_eye_new.setImageResource(R.drawable.eye)
                etNewPwd1.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            isHiddenNew = !isHiddenNew
            etNewPwd1.postInvalidate()
            //切换后将EditText光标置于末尾
            val charSequence = etNewPwd1.text
            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }
        }

    }
    private fun setModifyButtonEnable() {
        // All four conditions must hold. The equality test compares trimmed text, while the length
        // test counts the raw confirmation text.
        btnSave.isEnabled = !StringUtils.isEmpty(etNewPwd.text.toString().trim()) &&
                !StringUtils.isEmpty(etNewPwd1.text.toString().trim()) &&
                (etNewPwd1.text.toString().trim() == etNewPwd.text.toString().trim()) && etNewPwd1.length() >= 6
    }

    private fun saveData(){
        if ("修改登录" == intent.getStringExtra("0")){
            val apiArg = ArgPwdChange()
            apiArg.cash_id = UserProperties.getInstance().cashId
            // The old password is not typed here. It comes from the launching intent under
            // "OldPwd" and is sent as is.
            apiArg.password_old = intent.getStringExtra("OldPwd")
            apiArg.password_new = etNewPwd.text.toString().trim()
            OkGoUtils.getInstance().post(this,Gson().toJson(apiArg)
                    ,"api.dailypay.user.changepassword",object : OnResponseListener(){
                override fun onResponse(serverRetData: String?) {
                    //更新用户信息
                    ToastUtil.ToastView(this@PwdChangeActivity,"修改成功")
                    // The locally stored password is updated only after the server reports
                    // success.
                    UserProperties.getInstance().password = etNewPwd.text.toString().trim()
                    // Closes any open ReviseLoginPassWordActivity as well as this screen, so Back
                    // does not return to that step.
                    ActivityUtils.finishActivity(ReviseLoginPassWordActivity::class.java)
                    this@PwdChangeActivity.finish()
                }
                override fun onFail(errMsg: String?) {
                    // The dialog is attached to whatever activity is on top, since this screen may
                    // no longer be the current one.
                    MessageDialog(ActivityUtils.getTopActivity(),"提示",errMsg,null)
                            .show()

                }
            })
        }else{
            // The refund branch builds a plain map with the same three fields, reads the old
            // password from "FeedBackOldPwd", and calls a different endpoint. On success it does
            // not update the stored password or close other screens.
            val param = HashMap<String,String?>()
            param["password_old"] = intent.getStringExtra("FeedBackOldPwd")
            param["password_new"] = etNewPwd.text.toString().trim()
            param["cash_id"] = UserProperties.getInstance().cashId
            OkGoUtils.getInstance().post(this,Gson().toJson(param)
                    ,"api.dailypay.user.changerefundpassword",object : OnResponseListener(){
                override fun onResponse(serverRetData: String?) {
                    ToastUtil.ToastView(this@PwdChangeActivity,"修改成功")
                    this@PwdChangeActivity.finish()
                }
                override fun onFail(errMsg: String?) {
                    MessageDialog(ActivityUtils.getTopActivity(),"提示",errMsg,null)
                            .show()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending OkGo requests tagged with this activity, so their callbacks do not
        // run against a destroyed screen.
        OkGo.getInstance().cancelTag(this)
    }

}
