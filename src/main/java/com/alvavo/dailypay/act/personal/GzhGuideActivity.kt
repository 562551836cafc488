/*
 * Shows a guide screen whose button asks for confirmation in a dialog and, if the user confirms,
 * starts the messaging app's launcher activity.
 */
package com.alvavo.dailypay.act.personal

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.Button
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.utils.ToastUtil

class GzhGuideActivity : BaseActivity() {

    private var rootView: View? = null

    override fun initView() {
        rootView = setContentView(this, R.layout.activity_gzhguide, null)
        setHeaderTitleText("公众号提醒")
        // The dialog's OK listener is the only path into getWechatApi; cancel passes no listener.
        findViewById<Button>(R.id.tv_gotoweixin).setOnClickListener {
            //前往微信
            BaseDialog(this, "\n" + "“" + getString(R.string.app_name) + "”想要打开“微信”", "         ", "确定", "取消", object : BaseDialog.OnOkClickListener {
                override fun onOkClick() {
                    getWechatApi()
                }
            }, null).show()
        }
    }

    /**
     * 打开微信
     */
    fun getWechatApi() {
        // Builds an explicit launcher intent for the named package and class, with NEW_TASK so the
        // app opens in its own task. If it is not installed, startActivity throws and the toast is
        // shown instead.
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setComponent(cmp)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtil.showToast("检查到您手机没有安装微信，请安装后使用该功能")
        }

    }
}
