/*
 * Edits a remark received in the "remark" extra. On save it returns the trimmed text under the key
 * "remarke" with result code 30, then finishes.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ObjectUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity

@Suppress("DEPRECATION")
 class RemarkActivity : BaseActivity() {


    private var activity: String? = null
    private var remark:String?= null
    override fun initView() {
        setContentView(this, R.layout.avtivity_remark, null)
        setHeaderTitleText("备注")
        activity = intent.getStringExtra("Activity")
        remark = intent.getStringExtra("remark")
        findViewById<EditText>(R.id.et_remark).setText(remark)
        this.findViewById<Button>(R.id.btnSave).setOnClickListener {
            val intent: Intent
            // The result intent's class is chosen from the "Activity" extra: RefundActivity on an
            // exact match, otherwise PayMoneyActivity. setResult only returns it as data and
            // launches nothing.
            if (ObjectUtils.equals("RefundActivity", activity)) {
                intent = Intent(this@RemarkActivity, RefundActivity::class.java)
            } else {
                intent = Intent(this@RemarkActivity, PayMoneyActivity::class.java)
            }
            val et_remark = findViewById<EditText>(R.id.et_remark)
            val remark = et_remark.text.toString()
            // The reply key "remarke" differs from the incoming "remark" key, so callers must read
            // this spelling.
            intent.putExtra("remarke", remark.trim())
            setResult(30, intent)
            finish()
        }
    }
}
