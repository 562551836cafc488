/*
 * Shows the service agreement and privacy policy text from a string resource under a fixed title.
 */
package com.alvavo.dailypay.act.login

import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_privacy, null)
        setHeaderTitleText("服务协议&隐私政策")

        tv_content.setText (R.string.privacy)
    }
}
