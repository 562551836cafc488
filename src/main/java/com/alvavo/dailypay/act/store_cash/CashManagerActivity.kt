/*
 * Lists the current store's cashiers and opens the add and detail screens. The list request is
 * built from the logged-in user's merchantId, cashId and storesId in UserProperties, and it runs
 * at start-up, on pull-to-refresh, and when a child screen returns result 30 for request code 20.
 * Tapping a row passes that row's cashier_id to CashInfoActivity. The header "more" button opens
 * AddCashActivity.
 */
package com.alvavo.dailypay.act.store_cash

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.CashAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgCashList
import com.alvavo.dailypay.bean.json.ResultCashList
import com.alvavo.dailypay.bean.json.cashListBean
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils

/**
 * 收银员管理
 */
class CashManagerActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_cash, null)
        init()
    }

    /**
     * Only result 30 on request 20 reloads the list. CashInfoActivity forwards that result after
     * an edit, so changes show up here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 30 && requestCode == 20) {
            initData()
        }
    }

    /**
     * Created in init and used by every later initData response, so init must run before any
     * reload.
     */
    private var myAdapter: CashAdapter? = null
    private fun init() {
        showLoading()
        setHeaderMoreText("新增收银员")
        setHeaderTitleText("收银员管理")
        setOnMoreClickListener {
            val i = Intent(this, AddCashActivity::class.java)
            startActivityForResult(i, 20)
        }
        // A pull refresh reruns the same full request. Each response path below calls
        // finishRefresh to stop the spinner.
        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener { initData() }
        findViewById<RecyclerView>(R.id.cash_recyclerview).layoutManager = LinearLayoutManager(this)
        myAdapter = CashAdapter(R.layout.item_message)
        myAdapter!!.animationEnable = true
        findViewById<RecyclerView>(R.id.cash_recyclerview).adapter = myAdapter
        myAdapter!!.setOnItemClickListener { itemAdapter, _, i ->
            val intent = Intent(this, CashInfoActivity::class.java)
            val bean = itemAdapter.data[i] as cashListBean
            intent.putExtra("cashId", bean.cashier_id)
            startActivityForResult(intent, 20)
        }
        // The header row is inflated against the RecyclerView's parent without being attached to
        // it, and it sits above the cashier rows.
        myAdapter!!.addHeaderView(
            getLayoutInflater().inflate(R.layout.item_cashheader, findViewById<RecyclerView>(R.id.cash_recyclerview).parent as ViewGroup, false))
        initData()
    }

    /**
     * Loads the cashier list of the current store.
     */
    private fun initData() {
        // A single request asks for page "1" with page_size "500", so the screen shows at most the
        // first 500 cashiers and never loads more pages.
        val list = ArgCashList()
        list.page_index ="1"
        list.page_size ="500"
        list.merchant_id =UserProperties.getInstance().merchantId
        list.login_cash_id = UserProperties.getInstance().cashId
        list.stores_id = UserProperties.getInstance().storesId
        OkGoUtils.getInstance().post(
            this, Gson().toJson(list), "api.dailypay.cashiers.getcashierslist", object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    // The loading indicator from init is dismissed on both success and failure.
                    dismissLoading()
                    try {
                        findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(true)
                        val list = Gson().fromJson(
                            serverRetData,
                            ResultCashList::class.java)
                        // setList replaces the previous rows, so a refresh never appends
                        // duplicates.
                        myAdapter?.setList(list.list)
                        // An empty or null list sets the empty_normal view. A later non-empty list
                        // is passed to setList like any other.
                        if (list.list.isNullOrEmpty()) {
                            myAdapter?.setEmptyView(R.layout.empty_normal)
                        }
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                        val currentActivity: Activity = ActivityUtils.getTopActivity()
                        MessageDialog(currentActivity, "提示", "解析Json字符串失败", null).show()
                    }
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                    val currentActivity: Activity = ActivityUtils.getTopActivity()
                    MessageDialog(currentActivity, "提示", errMsg, null).show()
                }
            })
    }

    /**
     * Cancels requests tagged with this activity so their callbacks do not run after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        OkGo.getInstance().cancelTag(this)
    }

}
