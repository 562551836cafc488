/*
 * Lets the user name a payment code and bind it to the current cashier. initView reads the code id
 * from the "result" extra and keeps btnSave enabled only while the trimmed name is non-empty. A
 * click hands the name to bindCode. bindCode posts the bind request through OkGoUtils. On state
 * "0" it returns result code 30 to the caller and finishes; every other outcome keeps the screen
 * open and shows a MessageDialog.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgPaymentCodeBind
import com.alvavo.dailypay.bean.json.ResultPaymentCodeCheck
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_paymentcode_add.*

/*
 *绑定收款码
 */

class AddPaymentCodeActivity : BaseActivity()
{
    // Code id taken from the launching intent and sent unchanged as qr_code_id; it is null when
    // the extra is absent.
    private var result: String? = null

    override fun initView()
    {
        setContentView(this, R.layout.activity_paymentcode_add, null)

        result = intent.getStringExtra("result")

        setHeaderTitleText("添加收款码")
        // Runs once before any typing, so the button starts disabled when the field is empty.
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
                var name = et_codename.text.toString()

                // This check sits on top of the button state: a whitespace-only name already keeps
                // btnSave disabled through setModifyButtonEnable.
                if (!TextUtils.isEmpty(name))
                {
                    bindCode(result, et_codename.text.toString())
                }
            }
        })
    }

    fun bindCode(result:String?,codeName:String)
    {
        // The loading indicator is closed at the start of both onResponse and onFail, before any
        // parsing or dialog.
        showLoading()
        var arg = ArgPaymentCodeBind()
        arg.cash_id = UserProperties.getInstance().cashId
        arg.client = "1"
        arg.qr_code_id = result
        arg.qr_code_name = codeName
        val argJson = Gson().toJson(arg)

        OkGoUtils.getInstance().post(this, argJson, "api.dailypay.qrcode.bind", object : OnResponseListener()
        {
            override fun onResponse(serverRetData: String?)
            {
                dismissLoading()
                try
                {
                    val resultCodeCkeck = Gson().fromJson(serverRetData, ResultPaymentCodeCheck::class.java)
                    // Only state "0" counts as success. Any other state shows the server's msg in
                    // a dialog and leaves the form open for another try.
                    if ("0" == resultCodeCkeck.state)
                    {
                        //绑定成功
                        ToastUtil.ToastView(this@AddPaymentCodeActivity, "绑定成功")

                        val intent = Intent(this@AddPaymentCodeActivity, PaymentCodeActivity::class.java)
                        // Result code 30 is what the launching screen receives when a bind
                        // succeeds; the intent carries no extras.
                        setResult(30, intent);
                        finish()
                    }
                    else
                    {
                        MessageDialog(ActivityUtils.getTopActivity(), "绑定失败", resultCodeCkeck.msg, null).show()
                    }
                }
                catch (e: JsonSyntaxException)
                {
                    e.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                }
            }

            override fun onFail(errMsg: String?)
            {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }

        })
    }

    // Enables btnSave only when the name has non-whitespace text; for example, "  " gives false
    // and " a " gives true.
    private fun setModifyButtonEnable()
    {
        btnSave.isEnabled = !StringUtils.isEmpty(et_codename.text.toString().trim())
    }
}
