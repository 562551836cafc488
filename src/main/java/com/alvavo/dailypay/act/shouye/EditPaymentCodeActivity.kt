/*
 * Renames an existing payment code. initView fills the field with the CodeName extra, puts the
 * cursor at its end, and keeps btnSave enabled only while the trimmed name is non-empty. A click
 * calls rename, which posts the trimmed name together with the CodeId extra and the cashier id.
 * Any response that reaches onResponse shows a toast and finishes without reading the body.
 * onDestroy cancels requests tagged with this activity.
 */
package com.alvavo.dailypay.act.shouye

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgPaymentCodeRename
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_paymentcode_edit.*

class EditPaymentCodeActivity : BaseActivity()
{
    private var codeId: String? = null

    override fun initView()
    {
        setContentView(this, R.layout.activity_paymentcode_edit, null)
        var codeName = intent.getStringExtra("CodeName")
        et_codename.setText(codeName)
        // CodeName is required: the !! throws NullPointerException when the extra is missing.
        // Selecting at the text's length places the cursor after the last character.
        et_codename.setSelection(codeName!!.length)
        codeId = intent.getStringExtra("CodeId")

        setHeaderTitleText("编辑名称")
        // Runs before any typing, so a blank initial name starts with the button disabled.
        setModifyButtonEnable()

        et_codename.addTextChangedListener(object : TextWatcher
        {
            override fun afterTextChanged(p0: Editable?)
            {
                setModifyButtonEnable()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int)
            {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int)
            {
            }
        })

        btnSave.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(p0: View?)
            {
                var name = et_codename.text.toString().trim()

                // Uses the same trimmed test as setModifyButtonEnable, so a whitespace-only name
                // never reaches rename.
                if (!TextUtils.isEmpty(name))
                {
                    rename()
                }
            }
        })
    }

    private fun setModifyButtonEnable()
    {
        btnSave.isEnabled = !StringUtils.isEmpty(et_codename.text.toString().trim())
    }

    private fun rename()
    {
        var arg = ArgPaymentCodeRename()
        arg.cash_id = UserProperties.getInstance().cashId
        arg.client = 1
        // The name is read from the field again and trimmed here, so surrounding spaces are never
        // sent.
        arg.qr_code_name = et_codename.text.toString().trim()
        arg.qr_code_id = codeId

        val argJson = Gson().toJson(arg)
        OkGoUtils.getInstance().post(this, argJson, "api.dailypay.qrcode.rename", object : OnResponseListener()
        {
            override fun onResponse(serverRetData: String?)
            {
                try
                {
                    ToastUtil.ToastView(this@EditPaymentCodeActivity, "修改成功")
                    finish()
                }
                catch (e: JsonSyntaxException)
                {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }

            override fun onFail(errMsg: String?)
            {
                // Network or server failures leave the screen open with the message, so the user
                // can retry.
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }

        })
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // cancelTag drops OkGo requests that carry this activity as their tag, so their callbacks
        // do not run against a destroyed screen.
        OkGo.getInstance().cancelTag(this)
    }
}
