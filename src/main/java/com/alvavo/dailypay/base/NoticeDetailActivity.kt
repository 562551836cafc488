/*
 * Loads one notice by id through OkGoUtils.post and fills the title and content views. The loading
 * indicator is shown before the request, and both callbacks dismiss it before doing anything else.
 */
package com.alvavo.dailypay.base

import android.text.Html
import android.widget.TextView
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultNoticeDetail
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

/**
 * 公告详情. Opened from SystemMsgFragment with the notice id under "noticeId"; loads the notice
 * and shows its title and content (the content may carry HTML tags).
 */
class NoticeDetailActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_notice_detail, null)
        setHeaderTitleText("消息详情")
        // A missing extra gives id 0, which is still sent to the server.
        initData(intent.getIntExtra("noticeId", 0))
    }

    private fun initData(noticeId: Int) {
        showLoading()
        // The body is a JSON object with the single key notice_id, e.g. {"notice_id":5} for id 5.
        OkGoUtils.getInstance().post(this, Gson().toJson(mapOf("notice_id" to noticeId)), Constant.noticedetail,
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String) {
                    dismissLoading()
                    // Any exception while parsing or filling the views ends in a toast with the
                    // exception text instead of a crash.
                    try {
                        val data = Gson().fromJson(serverRetData, ResultNoticeDetail::class.java)
                        findViewById<TextView>(R.id.tv_notice_title).text = data.notice_title
                        findViewById<TextView>(R.id.tv_notice_content).text = Html.fromHtml(data.notice_content)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtil.showToast("解析异常：$e")
                    }
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    ToastUtil.showToast(errMsg)
                }
            })
    }
}
