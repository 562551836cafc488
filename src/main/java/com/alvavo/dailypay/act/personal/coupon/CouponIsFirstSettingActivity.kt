/*
 * Shows a static hint screen titled 提示 from the activity_isfirst_setting layout, with no further
 * logic.
 */
package com.alvavo.dailypay.act.personal.coupon

import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity

class CouponIsFirstSettingActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_isfirst_setting,null)

        setHeaderTitleText("提示")
    }
}
