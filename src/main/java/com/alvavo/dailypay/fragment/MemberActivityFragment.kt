/*
 * Lists marketing activities of benefit types 1 and 2 page by page, filtered by the search type
 * given at creation. refresh and the load-more listener both go through getData, which sends the
 * current page number and lets the reply either replace the list on page 1 or append to it.
 * mNextRequestPage advances only after a non-empty reply, and mRequestSeq drops replies from
 * outdated requests. Tapping a row opens a detail screen chosen by its benefit type.
 */
package com.alvavo.dailypay.fragment

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.HttpParams
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.member.ActivityDiscountActivity
import com.alvavo.dailypay.act.member.ActivityRechargActivity
import com.alvavo.dailypay.adapter.MemberActivityListAdapter
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.bean.json.ResultMemberActivityList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class MemberActivityFragment : BaseFragment() {

    companion object {
        private const val KEY = "STATE"
        fun newInstance(state: Int): MemberActivityFragment {
            val fragment = MemberActivityFragment()
            val bundle = Bundle()
            bundle.putInt(KEY, state)
            fragment.arguments = bundle
            return fragment
        }
    }
    private var myAdapter: MemberActivityListAdapter? = null
    private var loadMoreModule: BaseLoadMoreModule? = null
    /**
     * One-based page to request next; refresh resets it and only a non-empty successful page
     * advances it, so a failed load-more retries the same page.
     */
    private var mNextRequestPage = 1
    private val mPageSize = 10

    /** Counts list requests; only the reply to the latest one is processed. */
    private var mRequestSeq = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_member_activity
    }

    override fun initView() {
        myAdapter = MemberActivityListAdapter(R.layout.item_member_activity)
        // Clicks inside the NoFastClickUtils throttle window are ignored; benefitType 1 opens the
        // discount screen, 2 the recharge screen, and any other value does nothing.
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            if (!NoFastClickUtils.isAllowClick()) return@setOnItemClickListener
            val item = adapter?.getItem(position) as ResultMemberActivityList
            if(item.benefitType==1){
                val intent = Intent(activity, ActivityDiscountActivity::class.java)
                intent.putExtra("ActivityId",item.id)
                startActivity(intent)
            }else if(item.benefitType==2){
                val intent = Intent(activity, ActivityRechargActivity::class.java)
                intent.putExtra("ActivityId",item.id)
                startActivity(intent)
            }
        }
        myAdapter?.animationEnable = true
        loadMoreModule = myAdapter?.loadMoreModule
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener { refresh() }
        loadMoreModule?.setOnLoadMoreListener { getData() }
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
    }

    override fun lazyLoad() {
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded from page 1 every time the fragment resumes, for example after
        // returning from a detail screen.
        refresh()
    }

    private fun refresh() {
        // Load-more is switched off so a scroll cannot request a following page while page 1 is
        // pending; both reply handlers switch it back on.
        loadMoreModule?.isEnableLoadMore = false
        mNextRequestPage = 1
        getData()
    }

    private fun getData() {
        val params = HttpParams()
        params.put("UserId", UserProperties.getInstance().merchantId)
        params.put("Page", mNextRequestPage)
        params.put("Rows", mPageSize)
        val seq = ++mRequestSeq
        params.put("BenefitTypes", "1,2")
        params.put("SearchType", arguments!!.getInt(KEY))
        OkGoUtils.getInstance().getNoGateWay(activity, "https://app-api.example/api/MarketingActivity/GetList", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                // If a page-2 load is in flight with seq 3 and a refresh starts with seq 4 and
                // resets the page to 1, the late page-2 reply would otherwise see page 1 and
                // replace the list with the wrong rows.
                if (seq != mRequestSeq) return
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(true)
                val response: ArrayList<ResultMemberActivityList>? = Gson().fromJson(serverRetData, object : TypeToken<ArrayList<ResultMemberActivityList?>?>() {}.type)
                loadMoreModule?.isEnableLoadMore = true
                // A null or empty reply on page 1 clears the list and shows the empty layout; on a
                // later page it only ends loading, and the page counter stays put.
                if (response?.isEmpty() == true || response == null) {
                    if (mNextRequestPage == 1) {
                        myAdapter?.setList(response)
                        myAdapter?.setEmptyView(R.layout.empty_normal)
                    }
                    loadMoreModule?.loadMoreEnd(true)
                } else {
                    if (mNextRequestPage == 1)
                        myAdapter?.setList(response)
                    else
                        myAdapter?.addData(response)
                    // With 10 rows per page, 25 activities arrive as 10, 10 and 5; the short third
                    // page ends load-more, while a full page leaves it open for the next scroll.
                    if (response.size < mPageSize) {
                        loadMoreModule?.loadMoreEnd(true)
                    } else {
                        loadMoreModule?.loadMoreComplete()
                    }
                    mNextRequestPage++
                }
            }

            override fun onFail(errMsg: String) {
                if (seq != mRequestSeq) return
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                loadMoreModule?.isEnableLoadMore = true
                loadMoreModule?.loadMoreFail()
                ToastUtil.showToast(errMsg)
            }
        }, params)
    }
}
