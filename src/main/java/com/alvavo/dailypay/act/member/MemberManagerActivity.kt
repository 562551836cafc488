/*
 * Shows the merchant's member list from the server and lets the user narrow it by store, by one of
 * two fixed member types, and by a search keyword. Every filter control writes into the shared
 * argModel and then calls initData, which posts the whole model and redraws the list, count label
 * and refresh state. The store choices come from a separate request (initDropStore) into
 * storeData, which the store popup reads each time it opens. The two popups are built lazily on
 * first use and reused after that. Tapping a member, or the voucher button, opens an H5 page with
 * request code 30, and the list reloads on return.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.DropDowmnAdapter
import com.alvavo.dailypay.adapter.MemberListAdapter
import com.alvavo.dailypay.adapter.StoreScreenAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.BoseWebActivity
import com.alvavo.dailypay.bean.DropDowmnBean
import com.alvavo.dailypay.bean.json.ArgCommom
import com.alvavo.dailypay.bean.json.ArgGetMemberlist
import com.alvavo.dailypay.bean.json.MemberModel
import com.alvavo.dailypay.bean.json.ResultDropStore
import com.alvavo.dailypay.bean.json.ResultMemberList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.CustomPopWindow
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.CommonUtil

import java.util.Calendar

//会员管理
class MemberManagerActivity : BaseActivity() {
    /**
     * Adapter for the main member list; set once in initView and refilled by each initData
     * response.
     */
    private var mAdapter: MemberListAdapter? = null

    /**
     * Wires every control, starts the store-list fetch so storeData is more likely ready before
     * the store popup opens, and finally loads the first page with the empty default filters.
     */
    override fun initView() {
        setContentView(this, R.layout.activity_member_list, null)
        setHeaderTitleText("会员列表")

        val rv=findViewById<RecyclerView>(R.id.recyclerview)
        rv.layoutManager=LinearLayoutManager(this)
        mAdapter= MemberListAdapter(R.layout.item_memberlist)
        mAdapter!!.animationEnable = true
        mAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val info = adapter.getItem(position) as MemberModel
                val intent = Intent(this@MemberManagerActivity, BoseWebActivity::class.java);
                // The URL carries merchant, cash and agent ids from the logged-in user, plus the
                // current time in milliseconds as t so each URL differs; the member's cardNo goes
                // in the hash route after the query string.
                intent.putExtra("url","https://h5.member-portal.example/?isApp=1&merchantid=" + UserProperties.getInstance().merchantId + "&cashid=" + UserProperties.getInstance().cashId + "&agentid=" + this@MemberManagerActivity.getString(R.string.agentId) + "&t=" + Calendar.getInstance().timeInMillis + "#/MemberVipDetail?cardNo=" + info.cardNo)
                intent.putExtra("title","会员资料")
                // Request code 30 is the one onActivityResult checks to reload the list.
                this@MemberManagerActivity.startActivityForResult(intent, 30)
            }

        })
        rv.adapter=mAdapter

        // Pull-to-refresh re-posts the current argModel, so the active store, type and keyword
        // filters stay in effect.
        findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).setOnRefreshListener {
            initData()
        }
        initDropStore()

        findViewById<LinearLayout>(R.id.ll_store_screen).setOnClickListener {
            showStorePP()
        }

        findViewById<LinearLayout>(R.id.ll_type_screen).setOnClickListener {
            showPayTypePP()
        }
        // Search mode swaps the filter bar for the search bar; the keyword only applies when the
        // keyboard's search action fires.
        findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            var llTop=findViewById<LinearLayout>(R.id.ll_top_screen)
            llTop.visibility= View.GONE
            findViewById<LinearLayout>(R.id.ll_serch).visibility= View.VISIBLE
        }
        // Cancelling clears both the text box and argModel.keyWord before reloading, so the list
        // returns to the unfiltered-by-keyword result.
        findViewById<TextView>(R.id.tv_serch_cancle).setOnClickListener {
            var etSerch=findViewById<EditText>(R.id.et_serch)
            etSerch.setText("")
            argModel.keyWord=""
            initData()
            var llTop=findViewById<LinearLayout>(R.id.ll_top_screen)
            llTop.visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_serch).visibility= View.GONE
        }
        findViewById<EditText>(R.id.et_serch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action applies the keyword; returning false lets the system
                // still do its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    argModel.keyWord= findViewById<EditText>(R.id.et_serch).text.toString()
                    initData()
                }
                return false
            }
        })

        findViewById<TextView>(R.id.tv_sendvoucher).setOnClickListener {
            var intent = Intent(this@MemberManagerActivity, BoseWebActivity::class.java)
            // Same H5 host as the member detail, with cashtype added and the card-choose route on
            // channel=2.
            intent.putExtra("url","https://h5.member-portal.example/?isApp=1&merchantid=" + UserProperties.getInstance().merchantId + "&cashid=" + UserProperties.getInstance().cashId + "&cashtype=" + UserProperties.getInstance().cashType + "&agentid=" + this@MemberManagerActivity.getString(R.string.agentId) + "&t=" + Calendar.getInstance().timeInMillis + "#/MemberCardChoose?channel=2")

            intent.putExtra("title","选择会员")
            this@MemberManagerActivity.startActivityForResult(intent, 30)
        }


        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the H5 member pages (request code 30), which set no result, reloads the
        // list. Any other result leaves the current list untouched.
        if (requestCode==30)
        {
            initData()
        }
    }

    /**
     * Created on the first showPayTypePP call and kept for the activity's life, so its list
     * selection survives between openings.
     */
    private var payTypePopWindow: CustomPopWindow?=null
    /**
     * Single-choice options with ids 1 and 2; the chosen id is copied into argModel.memberType on
     * confirm.
     */
    private val payTypeList= arrayListOf(DropDowmnBean(1,"支付宝",false),DropDowmnBean(2,"微信",false))
    private var payTypeAdapter=DropDowmnAdapter(R.layout.item_dropdown_pop)
    /**
     * Builds the popup once, refills the adapter with payTypeList, drops it below the filter bar
     * and flips the arrow up; the dismiss listener flips it back down.
     */
    private fun showPayTypePP() {

        if (payTypePopWindow == null) {
            var contentView =  LayoutInflater.from(this).inflate(R.layout.store_screen_pop, null)
            handlePayTypeView(contentView)
            payTypePopWindow= CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDissmissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        val drawable: Drawable? = ContextCompat.getDrawable(this@MemberManagerActivity, R.drawable.arrows_bottom)
                        if (drawable != null)
                        {
                            // setCompoundDrawables draws using the drawable's own bounds, so they
                            // must be set first or the arrow has zero size.
                            drawable.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
                            findViewById<TextView>(R.id.tv_type_screen).setCompoundDrawables(null,null,drawable,null)
                        }

                    }
                }).create()
        }
        // The same bean objects are passed each time, so the isSelect flags from the last opening
        // are shown again.
        payTypeAdapter.setList(payTypeList)
        payTypePopWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_top_screen))
        val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.arrows_top)
        if (drawable != null)
        {
            drawable!!.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            findViewById<TextView>(R.id.tv_type_screen).setCompoundDrawables(null,null,drawable,null)
        }

    }

    /**
     * Sets up the member-type popup: single choice, with Confirm enabled only after a pick and
     * Reset clearing the filter.
     */
    private fun handlePayTypeView(contentView: View?) {
        var tvReset=contentView!!.findViewById<TextView>(R.id.tv_resert)
        var tvConfirm=contentView!!.findViewById<TextView>(R.id.tv_confirm)
        var viewPadding=contentView!!.findViewById<View>(R.id.view_padding)
        var rv=contentView!!.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager=LinearLayoutManager(this)

        payTypeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Single choice: only the tapped index becomes selected, every other bean is
                // cleared.
                payTypeList.forEachIndexed { index, dropDowmnBean ->
                    dropDowmnBean.isSelect= position == index
                }
                payTypeAdapter.notifyDataSetChanged()
                setConfirmTextColor(tvConfirm,true)
            }
        })
        rv.adapter=payTypeAdapter
        // The padding area below the list acts as an outside tap that closes the popup.
        viewPadding.setOnClickListener {
            if (payTypePopWindow!=null)
                payTypePopWindow!!.dissmiss()
        }
        setConfirmTextColor(tvConfirm,false)

        tvReset.setOnClickListener {
            setConfirmTextColor(tvConfirm,false)
            payTypeList.forEach {
                it.isSelect=false
            }
            payTypeAdapter.notifyDataSetChanged()
            // -1 is the value this screen sends for no member-type filter.
            argModel.memberType=-1
            initData()
            if (payTypePopWindow!=null)
                payTypePopWindow!!.dissmiss()
        }
        // At most one bean is selected, so its id is used; if none is, memberType keeps its
        // previous value.
        tvConfirm.setOnClickListener {
            payTypeList.forEach {
                if (it.isSelect)
                    argModel.memberType=it.id
            }
            initData()
            if (payTypePopWindow!=null)
                payTypePopWindow!!.dissmiss()
        }
    }


    /**
     * Store popup, created once by showStorePP and reused.
     */
    var mPopWindow: CustomPopWindow?=null
    /**
     * Stores from the last initDropStore response; null until that request succeeds.
     */
    var storeData:ArrayList<ResultDropStore.StoreDataBean>?=null
    //商户门店筛选框
    private fun showStorePP() {
        // The fetch is asynchronous, so this opening still shows whatever storeData holds now; the
        // fetched stores appear from the next opening.
        if (storeData==null)
            initDropStore()
        if (mPopWindow == null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.store_screen_pop, null)
            handleListView(contentView)
            mPopWindow= CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)
                    .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOnDissmissListener(object : PopupWindow.OnDismissListener {
                        override fun onDismiss() {
                            val drawable: Drawable? = ContextCompat.getDrawable(this@MemberManagerActivity, R.drawable.arrows_bottom)
                            if (drawable != null)
                            {
                                drawable.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
                                findViewById<TextView>(R.id.tv_store_screen).setCompoundDrawables(null,null,drawable,null)
                            }

                        }
                    }).create()
        }
        // storeAdapter is only created inside handleListView, which the block above runs on the
        // first call, so it is non-null here.
        storeAdapter!!.setList(storeData)
        mPopWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_top_screen))
        val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.arrows_top)
        if (drawable != null)
        {
            drawable!!.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            findViewById<TextView>(R.id.tv_store_screen).setCompoundDrawables(null,null,drawable,null)
        }

    }

    /**
     * Adapter for the store popup; null until the store popup is first built.
     */
    var storeAdapter: StoreScreenAdapter?=null
    /**
     * Sets up the store popup: multiple choice, with Confirm enabled while at least one store is
     * ticked and Reset clearing the store filter.
     */
    private fun handleListView(contentView: View?) {
        var tvReset=contentView!!.findViewById<TextView>(R.id.tv_resert)
        var tvConfirm=contentView!!.findViewById<TextView>(R.id.tv_confirm)
        var viewPadding=contentView!!.findViewById<View>(R.id.view_padding)
        var rv=contentView!!.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager=LinearLayoutManager(this)
        storeAdapter= StoreScreenAdapter(R.layout.item_store_pop)
        storeAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Each tap toggles one store, so several can be selected; only that row is
                // redrawn.
                storeData!![position].isSelect = !storeData!![position].isSelect
                storeAdapter!!.notifyItemChanged(position)
                if (storeData!=null)
                {
                    var isSelect:Boolean=false
                    // Confirm stays enabled while any store is still selected after the toggle,
                    // e.g. unticking one of two selected stores keeps it enabled.
                    storeData!!.forEach {
                        if (it.isSelect)
                            isSelect=true
                    }
                    if (isSelect)
                    {
                        setConfirmTextColor(tvConfirm,true)
                    }else{
                        setConfirmTextColor(tvConfirm,false)
                    }
                }else
                    setConfirmTextColor(tvConfirm,false)

            }
        })

        rv.adapter=storeAdapter
        setConfirmTextColor(tvConfirm,false)
        tvReset.setOnClickListener {
            setConfirmTextColor(tvConfirm,false)
            storeData?.forEach {
                it.isSelect=false
            }
            storeAdapter?.notifyDataSetChanged()
            // An empty storeIds string is what this screen sends for no store filter.
            argModel.storeIds=""
            initData()
            mPopWindow?.dissmiss()
        }
        viewPadding.setOnClickListener {
            mPopWindow?.dissmiss()
        }
        // Joins selected store ids with commas: stores 12 and 15 give "12,15," and the trailing
        // comma is cut to "12,15"; no selection gives "", the same as Reset.
        tvConfirm.setOnClickListener {
            var storeIds=""
            storeData?.forEach {
                if (it.isSelect)
                    storeIds += it.storeid.toString()+","
            }
            if (storeIds.length>0)
                storeIds=storeIds.substring(0,storeIds.length-1)
            argModel.storeIds=storeIds
            initData()
            mPopWindow?.dissmiss()
        }
    }

    /**
     * Enabled uses the header colour from CommonUtil, disabled a grey; the enabled flag and colour
     * always change together.
     */
    private fun setConfirmTextColor(tvConfirm: TextView?, isEnable: Boolean) {
        if (isEnable) {
            tvConfirm?.setTextColor(CommonUtil.headerColor(this@MemberManagerActivity))
            tvConfirm?.isEnabled=true
        } else {
            tvConfirm?.isEnabled=false
            tvConfirm?.setTextColor(ContextCompat.getColor(this@MemberManagerActivity, R.color.textcolor_66))
        }

    }
    /**
     * Shared filter state (keyWord, memberType, storeIds) written by the search bar and both
     * popups; the whole object is serialized as JSON on each request.
     */
    private val argModel=ArgGetMemberlist()
    /**
     * Posts argModel and applies the reply: list contents, empty view or member count, and the
     * refresh spinner's success or failure.
     */
    private fun initData(){
        showLoading()
        OkGoUtils.getInstance().postNoGateWay(this, Gson().toJson(argModel), "/api/alipaymember/getmemberlist",object: OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                // Loading is hidden before parsing, so it is also hidden when parsing throws.
                dismissLoading()

                try {
                    var result = Gson().fromJson(serverRetData, ResultMemberList::class.java)
                    // The list is set before the empty check, so an empty or null reply clears the
                    // old rows and then the empty layout is shown.
                    mAdapter?.setList(result.list)
                    if (result.list == null || result.list!!.isEmpty())
                    {
                        mAdapter?.setEmptyView(R.layout.empty_member)
                        findViewById<TextView>(R.id.tv_member_num).visibility=View.GONE
                    }
                    else{
                        findViewById<TextView>(R.id.tv_member_num).visibility=View.VISIBLE
                        // The count comes from total_count in the reply, not from the size of the
                        // returned list.
                        findViewById<TextView>(R.id.tv_member_num).text="会员数 ："+result.total_count+"个"
                    }

                    findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(true)
                }catch (exception: JsonSyntaxException){
                    exception.printStackTrace()
                    findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                    MessageDialog(ActivityUtils.getTopActivity(),"提示","解析Json字符串失败",null).show()
                }
            }
            // Network or server failure: the spinner ends as failed and the message from the
            // helper is shown as is.
            override fun onFail(errMsg: String) {
                dismissLoading()
                findViewById<SmartRefreshLayout>(R.id.swiprefreshlayout).finishRefresh(false)
                MessageDialog(ActivityUtils.getTopActivity(),"提示",errMsg,null).show()
            }
        })
    }
    //网络请求下拉菜单商户门店信息
    private fun initDropStore(){

        var arg = ArgCommom()
        arg.login_cashid= UserProperties.getInstance().cashId
        OkGoUtils.getInstance().post(this, Gson().toJson(arg), "api.dailypay.storesinfo.getdropstore", object : OnResponseListener() {
            override fun onResponse(serverRetData: String) {
                try {
                    var result= Gson().fromJson(serverRetData, ResultDropStore::class.java)
                    storeData = result.store_data
                }catch (exception: JsonSyntaxException){
                    exception.printStackTrace()
                    MessageDialog(ActivityUtils.getTopActivity(),"提示","解析Json字符串失败",null).show()

                }
            }

            override fun onFail(errMsg: String) {
                MessageDialog(ActivityUtils.getTopActivity(),"提示",errMsg,null).show()

            }

        })
    }

    /**
     * Cancels OkGo requests tagged with this activity, so no pending callback updates the views of
     * a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        OkGo.getInstance().cancelTag(this)
    }
}
