/*
 * Shows system notices in a single-request list with pull-to-refresh. initView sets the refresh
 * listener, the click handler, a header and the adapter, then calls initData, which posts one
 * request for the first 100 notices and replaces the adapter's list with the reply. A refresh
 * repeats the same request, and the list never pages further. Parse and network failures end the
 * refresh as failed and show a message dialog over the top activity.
 */
package com.alvavo.dailypay.fragment.main

import android.content.Intent
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.MessageAdapter
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.base.NoticeDetailActivity
import com.alvavo.dailypay.bean.json.ArgNotices
import com.alvavo.dailypay.bean.json.NoticeModel
import com.alvavo.dailypay.bean.json.ResultNotice
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils

class SystemMsgFragment : BaseFragment() {

    private var myAdapter: MessageAdapter? = null

    companion object {

        /**
         * Each access builds a new fragment rather than returning a shared one.
         */
        val instance: SystemMsgFragment
            get() = SystemMsgFragment()

    }


    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).apply {
            setOnRefreshListener { initData() }
        }

        myAdapter = MessageAdapter(R.layout.item_message)
        myAdapter?.setOnItemClickListener { adapter, _, i ->
            val info = Intent(activity, NoticeDetailActivity::class.java)
            // Only the notice id is passed, under the key "noticeId"; the detail screen works from
            // that id.
            info.putExtra("noticeId", (adapter.data[i] as NoticeModel).notice_id)
            startActivity(info)
        }

        myAdapter?.apply {
            // Inflated with attachToRoot false, so the adapter places the header above the notice
            // rows.
            addHeaderView(layoutInflater.inflate(R.layout.item_cashheader,
                    requireView().findViewById<RecyclerView>(R.id.recyclerview).parent as ViewGroup, false))
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerview).apply {
            adapter = myAdapter
        }

        initData()

    }


    private fun initData() {
        val args = ArgNotices()
        args.page_index = 1
        // This single page of up to 100 notices is all the list ever loads.
        args.page_size = 100
        // OEM merchants send flag "4", all others "2".
        args.user_flag = if (UserProperties.getInstance().isOemMerchant) "4" else "2"
        OkGoUtils.getInstance().post(activity, Gson().toJson(args), "api.dailypay.helpcenter.notices", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                try {
                    requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(true)
                    var ret = Gson().fromJson(serverRetData, ResultNotice::class.java)
                    // A null or empty list shows the empty layout; setList below still runs, so
                    // previously shown notices are cleared.
                    if (ret.list.isNullOrEmpty()) {
                        myAdapter?.setEmptyView(R.layout.empty_normal)
                    }
                    myAdapter?.setList(ret.list)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                    // The dialog is only shown when a top activity exists to host it.
                    if (ActivityUtils.getTopActivity() != null) {
                        MessageDialog(ActivityUtils.getTopActivity(), "提示", "解析Json字符串失败", null).show()
                    }
                }
            }

            override fun onFail(errMsg: String) {
                // The safe call leaves the refresh layout untouched when the fragment currently
                // has no view.
                view?.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh(false)
                if (ActivityUtils.getTopActivity() != null) {
                    MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
                }
            }

        })

    }

    override fun lazyLoad() {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_sysmessage
    }

}
