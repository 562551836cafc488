/*
 * Lists the coupons the current merchant has issued in a paged, pull-to-refresh list, filtered by
 * channel, coupon type and status. Each of three drop-down popups writes one filter field
 * (mChannel, mType or mStatus) and calls refresh, which resets paging to page 1 before calling
 * getData; load-more calls getData directly with the page already advanced. getData posts the
 * filters as JSON and tags each request with a sequence number, so only the newest reply updates
 * the list. Row buttons open detail or poster screens or stop a coupon through stopCoupon. A
 * successful stop, or a detail screen returning the agreed result code, triggers a fresh page 1
 * load.
 */
package com.alvavo.dailypay.act.personal.coupon

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.DropDowmnAdapter
import com.alvavo.dailypay.adapter.MyCouponListAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.DropDowmnBean
import com.alvavo.dailypay.bean.json.ArgSendCouponList
import com.alvavo.dailypay.bean.json.ResultMyCouponList
import com.alvavo.dailypay.bean.json.ResultMyCouponListBean
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.CustomPopWindow
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

/*我发的劵*/
class MyCouponListActivity : BaseActivity() {


    /**
     * Load-more controller of myAdapter, assigned in initView; refresh disables it while page 1
     * loads and getData re-enables it when the current reply arrives.
     */
    var loadMoreModule: BaseLoadMoreModule? = null

    private var mChannel = 0//用于区分全部/支付宝/微信
    private var mType = 0//用于区分全部/代金券/满减券/换购券
    /**
     * Row adapter; its child-click handler casts each row to ResultMyCouponListBean.
     */
    var myAdapter: MyCouponListAdapter? = null

    /**
     * Channel filter options; the id of the tapped entry, not its position, goes to mChannel. One
     * entry is marked selected at a time, starting with id 0.
     */
    private val mChannelList = arrayListOf(
        DropDowmnBean(0, "全部渠道", true),
        DropDowmnBean(1, "支付宝", false),
        DropDowmnBean(2, "微信", false)
    )
    /**
     * Type ids are 0, 1, 4 and 5, so they do not match list positions; handleCardTypeView copies
     * the id into mType. The value 5 is also what the detail click checks to pick the exchange
     * detail screen.
     */
    private val cardTypeList = arrayListOf(
        DropDowmnBean(0, "全部类型", true),
        DropDowmnBean(1, "代金券", false),
        DropDowmnBean(4, "满减券", false),
        DropDowmnBean(5, "换购券", false)
    )
    /**
     * Unlike the other two lists, no entry starts selected; initView marks index 1 or 2 from the
     * intent before the popup can open. The id 0 entry can be picked later, sending status 0.
     */
    private val stateTypeList = arrayListOf(
        DropDowmnBean(0, "全部状态", false),
        DropDowmnBean(1, "进行中", false),
        DropDowmnBean(2, "已结束", false)
    )

    /**
     * Each adapter is created eagerly but bound to a RecyclerView only when its popup is first
     * built; its list is reset from the matching option list on every show.
     */
    private var channelAdapter: DropDowmnAdapter = DropDowmnAdapter(R.layout.item_dropdown_pop)
    private var cardTypeAdapter: DropDowmnAdapter = DropDowmnAdapter(R.layout.item_dropdown_pop)
    private var stateTypeAdapter: DropDowmnAdapter = DropDowmnAdapter(R.layout.item_dropdown_pop)
    /**
     * Popups are built lazily on the first tap and reused afterwards, so their item and dismiss
     * handlers are registered only once.
     */
    private var channelPopWindow: CustomPopWindow? = null
    private var cardTypePopWindow: CustomPopWindow? = null
    private var stateTypePopWindow: CustomPopWindow? = null


    /**
     * Page number for the next getData call; refresh resets it to 1, and a reply increments it
     * only when it carries at least one row.
     */
    var mNextRequestPage = 1
    /**
     * Sent as rows per request; a reply with fewer rows than this ends paging. Example: five rows
     * from page 1 leave load-more open and advance to page 2, then three rows from page 2 end it.
     */
    val mPageSize = 5

    /** Counts list requests; only the reply to the latest one is processed. */
    private var mRequestSeq = 0

    /**
     * Status sent to the server: 1 by default, 2 when the launching intent asks for it, or
     * whatever id the status popup selects (0, 1 or 2).
     */
    private var mStatus = 1//状态1 进行中 2 已结束
    override fun initView() {
        setContentView(this, R.layout.activity_mycoupon, null)
        setHeaderTitleText("我发的券")
        //传入State为2时默认筛选已结束
       if(intent.getIntExtra("State",0) == 2){
           findViewById<TextView>(R.id.tv_state_screen).text = "已结束"
           mStatus = 2
           stateTypeList[2].isSelect = true
       }else{
           // The default path keeps mStatus at 1 and marks the matching option, since
           // stateTypeList starts with nothing selected.
           stateTypeList[1].isSelect = true
       }
        initDrop()
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        myAdapter =
            MyCouponListAdapter(R.layout.item_my_cooupon).apply {
                addChildClickViewIds(R.id.tv_detail, R.id.tv_post, R.id.tv_stoppush)
            }
        // Handles clicks on the three button ids registered above; a click rejected by
        // NoFastClickUtils is dropped before the row is read.
        myAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (!NoFastClickUtils.isAllowClick()) {
                return@setOnItemChildClickListener
            }
            val bean: ResultMyCouponListBean = adapter.getItem(position) as ResultMyCouponListBean
            when (view.id) {
                R.id.tv_detail -> {
                    // Type 5 opens the exchange detail screen, and every other type shares the
                    // generic detail screen. Both pass the template id and use request code 30,
                    // which onActivityResult checks.
                    if (bean.type == 5) {
                        val intent =
                            Intent(this@MyCouponListActivity, CouponExchangeDetailActivity::class.java)
                        intent.putExtra("TemplateId", bean.templateId)
                        startActivityForResult(intent, 30)
                    } else {
                        val intent =
                            Intent(this@MyCouponListActivity, CouponDetailActivity::class.java)
                        intent.putExtra("TemplateId", bean.templateId)
                        startActivityForResult(intent, 30)
                    }
                }
                // The poster screen is started without a result, so nothing here reloads the list
                // when it closes; the extra names this activity as the caller.
                R.id.tv_post -> {
                    val intent =
                        Intent(this@MyCouponListActivity, CouponPushPosterActivity::class.java)
                    intent.putExtra("TemplateId", bean.templateId)
                    //判断从哪个页面跳过来
                    intent.putExtra("Activity","MyCouponListActivity")
                    startActivity(intent)
                }
                // Stopping goes through a confirmation dialog; only its OK button calls
                // stopCoupon, passing the row's id and channel.
                R.id.tv_stoppush -> {
                    BaseDialog(
                        this,
                        "",
                        "停止发券后，顾客将无法再领取该优惠券哦！顾客已领的券还可以继续使用。",
                        "确定停止",
                        "取消",
                        object : BaseDialog.OnOkClickListener{
                            override fun onOkClick() {
                                stopCoupon(bean.id,bean.channel)
                            }

                        },
                        null
                    ).show()
                }
            }
        }
        myAdapter?.animationEnable = true
        // Must follow adapter creation. The load-more listener below pages forward with the
        // current mNextRequestPage instead of resetting it.
        loadMoreModule = myAdapter?.loadMoreModule
        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            refresh()
        }
        loadMoreModule?.apply {
            setOnLoadMoreListener {
                getData()
            }
        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
        // First load, run after all listeners and the status filter are in place.
        refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only reloads when a detail screen opened with code 30 returns result 20. Any other pair
        // is ignored, including a back press that leaves the platform's default cancelled result.
        if (requestCode == 30 && resultCode == 20) {
            refresh()
        }
    }
    /**
     * Disables load-more so it cannot fire while page 1 is in flight. Because getData bumps
     * mRequestSeq, a reply to any earlier page still loading is discarded.
     */
    fun refresh() {
        loadMoreModule?.isEnableLoadMore = false
        mNextRequestPage = 1
        getData()
    }
    /*停止发劵*/
    fun stopCoupon(s: String,channl: Int) {
        showLoading()
        val map = HashMap<String, Any>()
        // The request body is a flat map of merchant id, coupon id and channel, with the channel
        // sent as a string rather than a number.
        map["UserId"] = UserProperties.getInstance().merchantId
        map["Id"] = s
        map["Channel"] = channl.toString()
        val content = Gson().toJson(map)
        OkGoUtils.getInstance().postNoGateWay(
            this,
            content,
            "/api/voucher/stop",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    dismissLoading()
                    // Success requires the reply body to be exactly the text true; any other body,
                    // including null, shows the failure toast.
                    if ("true" == serverRetData) {
                        ToastUtil.ToastView(this@MyCouponListActivity, "已停止发券")
                        // The reload is posted 2000 ms after the toast on a new Handler, and still
                        // goes through refresh, so paging restarts from page 1 with the current
                        // filters.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                refresh()
                            }
                        }, 2 * 1000.toLong())
                    } else {
                        ToastUtil.showToast("停止失败")
                    }
                }

                override fun onFail(errMsg: String) {
                    dismissLoading()
                    // Shown on whatever activity is on top at that moment, with no OK action
                    // attached, unlike the list-failure dialog that finishes this screen.
                    errMsg?.let {
                        val curActivity: Context = ActivityUtils.getTopActivity()
                        MessageDialog(
                            curActivity,
                            "提示",
                            it,
                            null
                        ).show()
                    }
                }
            })
    }
    /*获取列表*/
    private fun getData() {
        // Filters are read at send time, so a filter change between pages applies to every later
        // page.
        val req = ArgSendCouponList()
        req.userId = UserProperties.getInstance().merchantId
        req.channel = mChannel//渠道
        req.type = mType//类型
        req.status = mStatus//状态
        req.page = mNextRequestPage
        // The captured seq is compared in both callbacks; a reply whose number is no longer the
        // latest returns before touching any view or the page counter. Example: page 2 goes out as
        // 3, a filter change sends 4, and the late reply to 3 is dropped.
        val seq = ++mRequestSeq
        req.rows = mPageSize
        val content = Gson().toJson(req)
        OkGoUtils.getInstance().postNoGateWay(
            this,
            content,
            "/api/voucher/getlist",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    if (seq != mRequestSeq) return
                    // The pull-to-refresh spinner is finished on every current reply, whether the
                    // reply came from a pull, a filter change or load-more.
                    findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(true)
                    dismissLoading()
                    val posterlistBean =
                        Gson().fromJson(serverRetData, ResultMyCouponList::class.java)
                    // Re-enabled on every handled reply, undoing the disable in refresh.
                    loadMoreModule?.isEnableLoadMore = true
                    if (posterlistBean.list.isNullOrEmpty()) {
                        // An empty first page clears the old rows and shows the empty layout; an
                        // empty later page leaves the rows as they are. Either way paging ends and
                        // mNextRequestPage is not advanced.
                        if (mNextRequestPage == 1) {
                            myAdapter?.setList(posterlistBean.list)?.run {
                                //显示空布局
                                myAdapter?.setEmptyView(R.layout.empty_normal)
                            }
                        }
                        //本页没有更多数据
                        loadMoreModule?.loadMoreEnd(true)
                    } else {
                        if (mNextRequestPage == 1) {
                            //第一页添加数据
                            myAdapter?.setList(posterlistBean.list)
                        } else {
                            //非第一页 添加
                            myAdapter?.addData(posterlistBean.list)
                        }
                        // The non-null assertion relies on the isNullOrEmpty check above.
                        if (posterlistBean.list!!.size < mPageSize) {
                            //本页没有更多数据
                            loadMoreModule?.loadMoreEnd(true)
                        } else {
                            //请求成功 完成
                            loadMoreModule?.loadMoreComplete()
                        }
                        // Advanced only after rows arrive, so a failed reply makes the next
                        // load-more ask for the same page again.
                        mNextRequestPage++
                    }

                }

                override fun onFail(errMsg: String) {
                    // A failure ends the spinner as unsuccessful and marks the load-more footer
                    // failed. It then shows a dialog whose OK button closes this screen.
                    if (seq != mRequestSeq) return
                    dismissLoading()
                    findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                    loadMoreModule?.isEnableLoadMore = true
                    //显示加载失败View
                    loadMoreModule?.loadMoreFail()
                    errMsg?.let {
                        val curActivity: Context = ActivityUtils.getTopActivity()
                        MessageDialog(
                            curActivity, "查询失败", errMsg,
                            BaseDialog.OnOkClickListener {
                                finish()
                            }).show()
                    }
                }
            })
    }
    /*初始化dropdownMenu*/
    private fun initDrop() {
        // Each label opens its own popup; all three are anchored below the same cl_screen
        // container.
        findViewById<TextView>(R.id.tv_channel_screen).setOnClickListener {
            showChannelPP()
        }
        findViewById<TextView>(R.id.tv_cardtype_screen).setOnClickListener {
            showCardTypePP()
        }
        findViewById<TextView>(R.id.tv_state_screen).setOnClickListener {
            showStatePP()
        }
    }
    /*适配渠道列表*/
    private fun showChannelPP() {
        // Built once: the content view is inflated and wired by handleChannelView before the popup
        // is created around it.
        if (channelPopWindow == null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.dropdown_pop, null)
            handleChannelView(contentView)
            channelPopWindow = CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener(object : PopupWindow.OnDismissListener {
                    // Dismissal, however caused, puts the down arrow back on the label.
                    override fun onDismiss() {
                        val drawableTop = ContextCompat.getDrawable(
                            this@MyCouponListActivity,
                            R.drawable.arrows_bottom
                        )
                        if (drawableTop != null) {
                            // setCompoundDrawables draws with the drawable's existing bounds, so
                            // they are first set to its minimum size; with empty bounds the arrow
                            // would not show.
                            drawableTop.setBounds(
                                0,
                                0,
                                drawableTop.minimumWidth,
                                drawableTop.minimumHeight
                            )
                            findViewById<TextView>(R.id.tv_channel_screen).setCompoundDrawables(
                                null,
                                null,
                                drawableTop,
                                null
                            );
                        }

                    }

                })
                .create();
        }
        // The option list is rebound on every show. It is the same list the item click mutates, so
        // the last selection stays marked.
        channelAdapter.setList(mChannelList)
        channelPopWindow?.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_screen))
        // While the popup is open the label shows the up arrow; the dismiss listener above swaps
        // it back.
        val drawableTop = ContextCompat.getDrawable(
            this@MyCouponListActivity,
            R.drawable.arrows_top
        )
        if (drawableTop != null) {
            drawableTop.setBounds(0, 0, drawableTop.minimumWidth, drawableTop.minimumHeight)
            findViewById<TextView>(R.id.tv_channel_screen).setCompoundDrawables(
                null,
                null,
                drawableTop,
                null
            );
        }
    }

    private fun handleChannelView(contentView: View) {
        val view_padding = contentView.findViewById<View>(R.id.view_padding)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Marks only the tapped row, closes the popup, copies the row's name to the label and its
        // id to mChannel, then reloads from page 1.
        channelAdapter.setOnItemClickListener { adapter, view, position ->
            //只选中点击的一项
            mChannelList.forEachIndexed { index, dropDowmnBean ->
                mChannelList[index].isSelect = position == index
            }
            channelAdapter.notifyDataSetChanged()
            channelPopWindow?.dissmiss()
            findViewById<TextView>(R.id.tv_channel_screen).text =
                mChannelList[position].name
            //设置渠道id
            mChannel = mChannelList[position].id
            refresh()
        }
        recyclerView.adapter = channelAdapter

        // view_padding is the part of the popup outside the option list; tapping it closes the
        // popup without changing the filter.
        view_padding.setOnClickListener {
            channelPopWindow?.dissmiss()
        }

    }

    /*要发券类型列表*/
    private fun showCardTypePP() {
        // Same lazy build as the channel popup, wired by handleCardTypeView.
        if (cardTypePopWindow == null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.dropdown_pop, null)
            handleCardTypeView(contentView)
            cardTypePopWindow = CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener(object : PopupWindow.OnDismissListener {
                    // Restores the down arrow on the type label after any dismissal.
                    override fun onDismiss() {
                        val drawableTop = ContextCompat.getDrawable(
                            this@MyCouponListActivity,
                            R.drawable.arrows_bottom
                        )
                        if (drawableTop != null) {
                            drawableTop.setBounds(
                                0,
                                0,
                                drawableTop.minimumWidth,
                                drawableTop.minimumHeight
                            )
                            findViewById<TextView>(R.id.tv_cardtype_screen).setCompoundDrawables(
                                null,
                                null,
                                drawableTop,
                                null
                            );
                        }
                    }

                })
                .create();
        }
        // Rebound on each show so the selection made by the item click is reflected.
        cardTypeAdapter.setList(cardTypeList)
        cardTypePopWindow?.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_screen))
        val drawableTop = ContextCompat.getDrawable(
            this@MyCouponListActivity,
            R.drawable.arrows_top
        )
        if (drawableTop != null) {
            drawableTop.setBounds(0, 0, drawableTop.minimumWidth, drawableTop.minimumHeight)
            findViewById<TextView>(R.id.tv_cardtype_screen).setCompoundDrawables(
                null,
                null,
                drawableTop,
                null
            );
        }
    }

    private fun handleCardTypeView(contentView: View) {
        val view_padding = contentView.findViewById<View>(R.id.view_padding)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The id copied into mType differs from the position: tapping the fourth row (position 3)
        // sends type 5.
        cardTypeAdapter.setOnItemClickListener { adapter, view, position ->
            //只选中点击的一项
            cardTypeList.forEachIndexed { index, dropDowmnBean ->
                cardTypeList[index].isSelect = position == index
            }
            cardTypeAdapter.notifyDataSetChanged()
            cardTypePopWindow?.dissmiss()
            findViewById<TextView>(R.id.tv_cardtype_screen).text = cardTypeList[position].name
            //卡券类型
            mType = cardTypeList[position].id
            refresh()
        }
        recyclerView.adapter = cardTypeAdapter

        // Tapping outside the list closes the popup and keeps the current type.
        view_padding.setOnClickListener {
            cardTypePopWindow?.dissmiss()
        }
    }
    /*进行中 已结束*/
    private fun showStatePP() {
        // Same lazy build as above; handleStateView wires the content view.
        if (stateTypePopWindow == null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.dropdown_pop, null)
            handleStateView(contentView)
            stateTypePopWindow = CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener(object : PopupWindow.OnDismissListener {
                    // Restores the down arrow on the status label after any dismissal.
                    override fun onDismiss() {
                        val drawableTop = ContextCompat.getDrawable(
                            this@MyCouponListActivity,
                            R.drawable.arrows_bottom
                        )
                        if (drawableTop != null) {
                            drawableTop.setBounds(
                                0,
                                0,
                                drawableTop.minimumWidth,
                                drawableTop.minimumHeight
                            )
                            findViewById<TextView>(R.id.tv_state_screen).setCompoundDrawables(
                                null,
                                null,
                                drawableTop,
                                null
                            );
                        }
                    }

                })
                .create();
        }
        // Because initView marked an option from the intent, that option already shows as selected
        // the first time this popup opens.
        stateTypeAdapter.setList(stateTypeList)
        stateTypePopWindow?.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_screen))
        val drawableTop = ContextCompat.getDrawable(
            this@MyCouponListActivity,
            R.drawable.arrows_top
        )
        if (drawableTop != null) {
            drawableTop.setBounds(0, 0, drawableTop.minimumWidth, drawableTop.minimumHeight)
            findViewById<TextView>(R.id.tv_state_screen).setCompoundDrawables(
                null,
                null,
                drawableTop,
                null
            );
        }
    }

    private fun handleStateView(contentView: View) {
        val view_padding = contentView.findViewById<View>(R.id.view_padding)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Here ids equal positions, so tapping the first row sends status 0 rather than the
        // default 1.
        stateTypeAdapter.setOnItemClickListener { adapter, view, position ->
            //只选中点击的一项
            stateTypeList.forEachIndexed { index, dropDowmnBean ->
                stateTypeList[index].isSelect = position == index
            }
            stateTypeAdapter.notifyDataSetChanged()
            stateTypePopWindow?.dissmiss()
            findViewById<TextView>(R.id.tv_state_screen).text = stateTypeList[position].name
            //状态
            mStatus = stateTypeList[position].id
            refresh()
        }
        recyclerView.adapter = stateTypeAdapter

        // Tapping outside the list closes the popup and keeps the current status.
        view_padding.setOnClickListener {
            stateTypePopWindow?.dissmiss()
        }
    }

}
