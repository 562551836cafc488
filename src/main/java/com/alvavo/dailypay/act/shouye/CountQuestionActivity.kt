/*
 * Shows a static help screen about merchant statistics under its header title; it loads no data.
 */
package com.alvavo.dailypay.act.shouye

import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity

class CountQuestionActivity : BaseActivity()
{
    override fun initView()
    {
        setContentView(this, R.layout.activity_count_question, null)

        setHeaderTitleText("商户统计问题")
    }
}
