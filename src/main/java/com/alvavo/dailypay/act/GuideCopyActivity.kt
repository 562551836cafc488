/*
 * Shows a single full-screen guide screen with no title bar. Its only action, tapping
 * tv_into_click, opens LoginActivity and finishes this activity.
 */
package com.alvavo.dailypay.act

import android.content.Intent
import android.view.View
import android.view.WindowManager
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import kotlinx.android.synthetic.main.guid_view.*

/**
 * 引导页
 */
class GuideCopyActivity : BaseActivity() {
    override fun initView() {
        //全屏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(this, R.layout.guid_view, null)
        setTitleViewVisiable(View.GONE)

        tv_into_click.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            // finish() keeps the guide out of the back stack.
            finish()
        }
    }
}
