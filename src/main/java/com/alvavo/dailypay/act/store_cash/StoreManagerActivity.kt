/*
 * Shows the current merchant's stores in a list and reloads it from the server. initView builds
 * the header buttons and the adapter before the first load, so the response callback finds
 * storeAdapter already set. Later reloads come from pull-to-refresh, or from a child screen
 * started with request code 20 that returns result code 30. Each load posts a single page of up to
 * 500 stores, built from UserProperties, and onDestroy cancels requests tagged with this activity.
 */
package com.alvavo.dailypay.act.store_cash

import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.StoreAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgStoreList
import com.alvavo.dailypay.bean.json.ResultStoreList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import kotlinx.android.synthetic.main.activity_store_manager.*

/**
 * 门店管理
 */
class StoreManagerActivity : BaseActivity() {

    /**
     * 门店adapter
     */
    private var storeAdapter: StoreAdapter? = null

    override fun initView() {
        setContentView(this, R.layout.activity_store_manager, null)
        // init must run before initData, because the response handler uses storeAdapter and the
        // refresh layout.
        init()
        initData(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // AddStoreActivity and StoreInfoActivity are both started with request code 20. Only
        // result code 30 reloads the list; any other result, such as a back press, leaves it as it
        // is.
        if (resultCode == 30 && requestCode == 20) { //刷新
            initData(false)
        }
    }

    private fun init() {
        setHeaderMoreText("新增门店")
        setHeaderTitleText("门店管理")
        setOnMoreClickListener {
            val intent = Intent(this, AddStoreActivity::class.java)
            startActivityForResult(intent, 20)
        }
        store_recyclerview!!.layoutManager = LinearLayoutManager(this)
        //适配器
        storeAdapter = StoreAdapter(R.layout.item_message)
        storeAdapter!!.animationEnable = true
        if (storeAdapter != null) {
            // The header is inflated against the RecyclerView's parent to get layout params, but
            // it is not attached, because addHeaderView adds it to the list.
            val header = layoutInflater.inflate(R.layout.item_cashheader, store_recyclerview.parent as ViewGroup, false)
            storeAdapter!!.addHeaderView(header)
        }
        storeAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this, StoreInfoActivity::class.java)
            // The cast assumes every item is a storemanagerBean; its stores_id is what
            // StoreInfoActivity receives.
            val infoBean = adapter.getItem(position) as ResultStoreList.storemanagerBean
            intent.putExtra("storesId", infoBean.stores_id)
            startActivityForResult(intent, 20)
        }
        store_recyclerview!!.adapter = storeAdapter
        // Pull-to-refresh passes true, so no loading dialog covers the refresh spinner.
        swiprefreshlayout.setOnRefreshListener { initData(true) }
    }

    /**
     * 请求数据
     * @param isRefresh true  为刷新， false 为第一次请求，有loading
     */
    private fun initData(isRefresh: Boolean) {
        if (!isRefresh) showLoading()
        val mArgStoreList = ArgStoreList()
        // Only page 1 is requested, with a size of 500, so stores beyond the first 500 are never
        // fetched.
        mArgStoreList.page_index = "1"
        mArgStoreList.page_size = "500"
        mArgStoreList.cash_type = UserProperties.getInstance().cashType
        mArgStoreList.merchant_id = UserProperties.getInstance().merchantId
        mArgStoreList.cash_id = UserProperties.getInstance().cashId
        val gson = Gson()
        OkGoUtils.getInstance().post(this, gson.toJson(mArgStoreList), "api.dailypay.storesinfo.paystoreslist", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                // dismissLoading also runs for refresh loads, where showLoading was never called.
                dismissLoading()
                swiprefreshlayout.finishRefresh(true)
                //拿到数据
                var retObj: ResultStoreList
                try {
                    retObj = gson.fromJson(serverRetData, ResultStoreList::class.java)
                    if (storeAdapter != null) { //设置数据
                        // setList replaces the whole list, so a reload never appends duplicates.
                        storeAdapter!!.setList(retObj.list)
                    }
                    // The empty view is installed only when the list is null or has no entries.
                    if (retObj.list == null || retObj.list!!.isEmpty()) {
                        if (storeAdapter != null) storeAdapter!!.setEmptyView(R.layout.empty_normal)
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    //刷新结束
                    swiprefreshlayout.finishRefresh(false)
                    MessageDialog(ActivityUtils.getTopActivity(),
                            "提示", "解析Json字符串失败", null).show()
                }
            }

            override fun onFail(errMsg: String) {
                dismissLoading()
                swiprefreshlayout.finishRefresh(false)
                MessageDialog(ActivityUtils.getTopActivity(),
                        "提示", errMsg, null).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any OkGo request tagged with this activity, so no callback updates views after
        // destruction.
        OkGo.getInstance().cancelTag(this)
    }
}
