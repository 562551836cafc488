/*
 * Lists past remittances page by page, with pull-to-refresh and load-more. refresh resets to page
 * 1 and bumps a generation counter, then initData posts the merchant id with the page index and
 * size. Each callback drops itself if a refresh happened after its request was sent. Each server
 * record is flattened into a header row, its entry rows and separators between entries. Tapping an
 * entry row opens RemittanceDetailActivity with that entry as JSON.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.RemittanceRecordAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgMerchantRemitList
import com.alvavo.dailypay.bean.json.ResultMerchantRemitList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import kotlinx.android.synthetic.main.activity_remittance_record.*

/**
 * 历史打款记录
 */
class RemittanceRecordActivity : BaseActivity() {

    private var myAdapter: RemittanceRecordAdapter? = null
    // The 1-based page sent next is reset by refresh and advanced only after a non-empty page, so
    // it still equals 1 while the first page is unresolved.
    private var mNextRequestPage: Int = 1
    private val mPageSize: Int = 10
    // Taken from the adapter in initView; both callbacks drive its end, complete and fail states.
    private var loadMoreModule: BaseLoadMoreModule? = null
    // Bumped by refresh so responses to requests sent before it are ignored.
    private var mRequestGeneration: Int = 0

    override fun initView() {
        setContentView(this, R.layout.activity_remittance_record, null)
        setHeaderTitleText("历史记录")

        // Dismissed only by a callback of the current generation, so a stale reply cannot hide it
        // early.
        showLoading()
        recyclerview.layoutManager = LinearLayoutManager(this)
        myAdapter = RemittanceRecordAdapter(null)

        // Only rows marked type 1 in the flattening below are entries; header and separator rows
        // ignore taps.
        myAdapter?.setOnItemClickListener { adapter, _, position ->
            val act = (adapter.data[position] as ResultMerchantRemitList)
            // 判断item类型是否是可以跳转的
            if (act.type == 1) {
                val intent = Intent(this@RemittanceRecordActivity, RemittanceDetailActivity::class.java)
                // The detail screen parses this extra and shows it directly instead of querying by
                // date.
                intent.putExtra("data", Gson().toJson(adapter.data[position]))
                startActivity(intent)
            }
        }

        myAdapter?.animationEnable = true
        loadMoreModule = myAdapter?.loadMoreModule

        swipeLayout.setOnRefreshListener {
            refresh()
        }

        loadMoreModule?.setOnLoadMoreListener {
            initData()
        }
        recyclerview.adapter = myAdapter
        refresh()
    }

    private fun refresh() {
        // Load-more is switched off while page 1 is re-requested and switched back on by either
        // callback.
        loadMoreModule?.isEnableLoadMore = false
        mRequestGeneration++
        mNextRequestPage = 1
        initData()
    }


    private fun initData() {
        var data = ArgMerchantRemitList()
        data.userId = UserProperties.getInstance().merchantId
        data.pageIndex = mNextRequestPage
        data.pageSize = mPageSize
        val requestGeneration = mRequestGeneration
        OkGoUtils.getInstance()
            .post(
                this,
                Gson().toJson(data),
                "api.dailypay.bankremit.getmerchantremitlist",
                object : OnResponseListener() {
                    override fun onResponse(serverRetData: String?) {
                        // For example, a load-more for page 3 still in flight when the user pulls
                        // to refresh carries the old generation and is discarded, so it cannot
                        // append to the reset list or advance the page.
                        if (requestGeneration != mRequestGeneration) return
                        swipeLayout.finishRefresh(true)
                        dismissLoading()
                        val list: ArrayList<ResultMerchantRemitList>? =
                            Gson().fromJson(
                                serverRetData,
                                object : TypeToken<ArrayList<ResultMerchantRemitList>>() {}.type
                            )

                        if (list.isNullOrEmpty()) {
                            // On a later page, an empty reply keeps the rows already shown and
                            // only marks the end.
                            if (mNextRequestPage == 1) {
                                myAdapter?.setEmptyView(R.layout.empty_normal)
                                myAdapter?.setList(list)
                            }
                            loadMoreModule?.loadMoreEnd()
                        } else {
                            var dataList: ArrayList<ResultMerchantRemitList> = ArrayList()
                            list.forEach {
                                it.type = 0
                                dataList.add(it)

                                // A record with three entries becomes header, entry, separator,
                                // entry, separator, entry: six rows, with no separator after the
                                // last entry.
                                it.remitInfo?.onEachIndexed { index, resultMerchantRemitList ->
                                    resultMerchantRemitList.type = 1
                                    dataList.add(resultMerchantRemitList)
                                    if (index < it.remitInfo!!.size - 1) {
                                        var other = ResultMerchantRemitList()
                                        other.type = 2
                                        dataList.add(other)
                                    }
                                }
                            }

                            loadMoreModule?.isEnableLoadMore = true
                            if (mNextRequestPage == 1) {
                                myAdapter?.setList(dataList)
                            } else {
                                myAdapter?.addData(dataList)
                            }
                            // The threshold is checked against flattened rows, not server records:
                            // three records of two entries each give 3 + 6 + 3 = 12 rows, so more
                            // pages are still requested.
                            if (dataList.size < mPageSize) {
                                loadMoreModule?.loadMoreEnd()
                            } else {
                                loadMoreModule?.loadMoreComplete()
                            }
                            mNextRequestPage++
                        }
                    }

                    override fun onFail(errMsg: String?) {
                        if (requestGeneration != mRequestGeneration) return
                        dismissLoading()
                        swipeLayout.finishRefresh(false)
                        loadMoreModule?.isEnableLoadMore = true
                        loadMoreModule?.loadMoreFail()
                        MessageDialog(
                            ActivityUtils.getTopActivity(),
                            "查询失败",
                            errMsg,
                            object : BaseDialog.OnOkClickListener {
                                override fun onOkClick() {
                                    // Because the page advances only on success, a failed first
                                    // load closes the screen, while a failed later page keeps the
                                    // list already shown.
                                    if (mNextRequestPage == 1) {
                                        finish()
                                    }
                                }
                            }).show()
                    }
                })
    }
}
