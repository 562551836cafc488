/*
 * Shows a merchant's remittance records as a paged list with pull-to-refresh and load-more.
 * initView wires the adapter, header, listeners and RecyclerView, then calls refresh, which resets
 * to page 1 and calls initData; load-more calls initData directly for the next page. Each server
 * reply is a list of groups whose remitInfo entries are flattened into rows, replacing the list on
 * page 1 and appended otherwise. mNextRequestPage and mRequestSeq are shared by these calls, and
 * only the newest request's reply or failure changes the list, the paging state or the refresh
 * indicator.
 */
package com.alvavo.dailypay.fragment.main

import android.content.Intent
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.shouye.RemittanceDetailActivity
import com.alvavo.dailypay.adapter.FragmentRemitAdapter
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.bean.json.ArgMerchantRemitList
import com.alvavo.dailypay.bean.json.ResultMerchantRemitList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils

class RemitNoticeFragment : BaseFragment() {

    private var myAdapter: FragmentRemitAdapter? = null
    private var loadMoreModule: BaseLoadMoreModule? = null

    /**
     * Page index for the next request; it only advances after a non-empty reply, so a failed or
     * empty load keeps the same page.
     */
    private var mNextRequestPage = 1
    private val mPageSize = 10

    /** Counts list requests; only the reply to the latest one is processed. */
    private var mRequestSeq = 0

    companion object {

        /**
         * Each access builds a new fragment rather than returning a shared one.
         */
        val instance: RemitNoticeFragment
            get() = RemitNoticeFragment()

    }

    override fun initView() {
        myAdapter = FragmentRemitAdapter()
        myAdapter?.setOnItemClickListener { adapter, _, i ->
            val bean = adapter.data[i] as ResultMerchantRemitList
            // initData sets type to 1 on every row it adds, so this check holds for each row the
            // list shows.
            if (bean.type == 1) {// 详情
                val info = Intent(activity, RemittanceDetailActivity::class.java)
                // The whole row is passed as JSON under the key "data".
                info.putExtra("data", Gson().toJson(adapter.data[i]))
                startActivity(info)
            }
        }
        myAdapter?.apply {
            // Inflated against the RecyclerView's parent only for layout params; attachToRoot is
            // false, so the adapter owns the header view.
            addHeaderView(layoutInflater.inflate(R.layout.item_cashheader,
                    requireView().findViewById<RecyclerView>(R.id.recyclerview).parent as ViewGroup, false))
        }

        loadMoreModule = myAdapter?.loadMoreModule

        // Pull-to-refresh restarts from page 1 through refresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            refresh()
        }

        // Load-more fetches mNextRequestPage without resetting it.
        loadMoreModule?.setOnLoadMoreListener {
            initData()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter

        refresh()
    }

    private fun refresh() {
        // Load-more stays off while page 1 reloads; the non-empty reply and failure handlers turn
        // it back on.
        loadMoreModule?.isEnableLoadMore = false
        mNextRequestPage = 1
        initData()
    }

    private fun initData() {
        val args = ArgMerchantRemitList()
        args.userId = UserProperties.getInstance().merchantId
        args.pageIndex = mNextRequestPage
        args.pageSize = mPageSize
        // The callbacks compare this captured number against mRequestSeq. For example, a load-more
        // (seq 3) still pending when a refresh (seq 4) starts has its reply dropped, so old page-2
        // rows are not appended onto fresh page-1 rows.
        val seq = ++mRequestSeq
        OkGoUtils.getInstance().post(activity, Gson().toJson(args), "api.dailypay.bankremit.getmerchantremitlist",
                object : OnResponseListener() {
                    override fun onResponse(serverRetData: String) {
                        if (seq != mRequestSeq) return
                        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(true)
                        val cashHeadType = object : TypeToken<ArrayList<ResultMerchantRemitList>>() {}.type
                        val ret: ArrayList<ResultMerchantRemitList>? = Gson().fromJson(serverRetData, cashHeadType)
                        // A null or empty reply on page 1 shows the empty layout and clears the
                        // list; on later pages the existing rows are kept and load-more just ends.
                        if (ret == null || ret.isEmpty()) {
                            if (mNextRequestPage == 1) {
                                myAdapter?.setEmptyView(R.layout.empty_normal)
                                myAdapter?.setList(ret)
                            }
                            loadMoreModule?.loadMoreEnd()
                        } else {
                            // Flatten each group's remit entries into detail rows
                            val listRet: ArrayList<ResultMerchantRemitList> = ArrayList()
                            for (cashHead: ResultMerchantRemitList in ret) {
                                val remitInfo = cashHead.remitInfo
                                if (remitInfo != null) {
                                    for (each in remitInfo) {
                                        // Marking each entry as type 1 is what lets the click
                                        // listener open the detail screen for it.
                                        each.type = 1
                                        listRet.add(each)
                                    }
                                }
                            }

                            loadMoreModule?.isEnableLoadMore = true
                            if (mNextRequestPage == 1) {
                                myAdapter?.setList(listRet)
                            } else {
                                myAdapter?.addData(listRet)
                            }
                            // Counts groups, not flattened entries, since the page size applies to
                            // groups: a full page of groups keeps load-more open whatever the
                            // number of entries.
                            if (ret.size < mPageSize) {
                                // Example: 4 groups is fewer than 10, so no further page is
                                // requested even if those groups hold 30 entries.
                                loadMoreModule?.loadMoreEnd()
                            } else {
                                loadMoreModule?.loadMoreComplete()
                            }
                            // Advanced only after the rows are shown, so the next load-more asks
                            // for the following page.
                            mNextRequestPage++
                        }
                    }

                    override fun onFail(errMsg: String) {
                        if (seq != mRequestSeq) return
                        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                        // Re-enables load-more so the user can retry; mNextRequestPage was not
                        // advanced, so the same page is requested again.
                        loadMoreModule?.isEnableLoadMore = true
                        loadMoreModule?.loadMoreFail()
                    }

                }
        )
    }

    override fun lazyLoad() {
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_remit_notice
    }

}
