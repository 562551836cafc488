/*
 * Lets the user edit the remark passed in under "remarke". On save it returns the trimmed text
 * under the same key with result code 40, then closes.
 */
package com.alvavo.dailypay.act.coupon

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity

/**
 * 兑换券备注：编辑 "remarke"，保存后用结果码 40 带回 CouponExchangeAddActivity
 */
class CouponAddRemarkeActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.avtivity_remark, null)
        setHeaderTitleText("备注")
        // A missing extra gives null, which leaves the field empty.
        findViewById<EditText>(R.id.et_remark).setText(intent.getStringExtra("remarke"))
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            val intent = Intent()
            intent.putExtra("remarke", findViewById<EditText>(R.id.et_remark).text.toString().trim())
            // CouponExchangeAddActivity takes the remark only for result code 40.
            setResult(40, intent)
            finish()
        }
    }
}
