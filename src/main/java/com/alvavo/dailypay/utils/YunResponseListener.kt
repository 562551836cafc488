/*
 * Handles the reply to a print request and ignores the response body. A success toast appears only
 * when isBD is true, and failures show errMsg in a dialog over the top activity.
 */
package com.alvavo.dailypay.utils

import com.blankj.utilcode.util.ActivityUtils
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.dialog.MessageDialog

class YunResponseListener(private val isBD: Boolean) : OnResponseListener() {

    override fun onResponse(serverRetData: String?) {
        if (isBD) {
            ToastUtil.showToast("补打成功")
        }

    }

    override fun onFail(errMsg: String?) {
        MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
    }
}
