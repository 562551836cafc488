/*
 * Collects the Alipay account for the upgrade and hands it to M4DataEdit2Activity. The reminder
 * text is built from the LegalPerson extra and the stored merchant name, each shown in the header
 * colour, and the next button follows whatever is in the edit field.
 */
package com.alvavo.dailypay.act.personal

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.common.UserProperties

class M4DataEdit1Activity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_m4_data_edit1, null)
        super.setHeaderTitleText("商户升级M4")
        // Both inserted names are asserted non-null, so this screen must be opened with
        // LegalPerson set and with a merchant name already stored in UserProperties.
        val span = SpanUtils.with(findViewById<TextView>(R.id.tv_reminder))
                .append("请填写商户法人“")
                .append(getIntent().getStringExtra("LegalPerson")!!)
                .setForegroundColor(resources.getColor(R.color.header))
                .append("”实名认证的支付宝账号；\n或填写商户名称“")
                .append(UserProperties.getInstance().merchantName!!)
                .setForegroundColor(resources.getColor(R.color.header))
                .append("”认证注册的对公支付宝账号；")
                .create()
        findViewById<TextView>(R.id.tv_reminder).text = span
        findViewById<EditText>(R.id.et_ali_acount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Enables the button only while the field holds at least one character, and
                // clearing the field disables it again; until the first edit, the button keeps
                // whatever state the layout gives it.
                findViewById<Button>(R.id.bt_next).isEnabled = !s.isNullOrEmpty()
            }


        })
        findViewById<Button>(R.id.bt_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@M4DataEdit1Activity, M4DataEdit2Activity::class.java)
                // Surrounding whitespace is dropped before the account is passed on as the
                // AliAcount extra.
                intent.putExtra("AliAcount", findViewById<EditText>(R.id.et_ali_acount).text.toString().trim())
                startActivity(intent)
            }

        })
    }

}
