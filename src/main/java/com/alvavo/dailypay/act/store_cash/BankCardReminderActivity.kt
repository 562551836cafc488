/*
 * Displays a static bank-card help page by loading its layout and setting the header title.
 */
package com.alvavo.dailypay.act.store_cash

import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity

class BankCardReminderActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_bankcardreminder, null)
        setHeaderTitleText("常见问题")
    }
}
