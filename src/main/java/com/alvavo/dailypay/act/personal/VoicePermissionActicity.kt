/*
 * Lets the user choose which cash registers get payment voice announcements. initView wires the
 * save button and the checkbox clicks, starts getData and attaches the adapter. getData loads
 * stores with their registers for the current register id and fills the adapter. Check state lives
 * on the StoreItem and CashItem objects in the adapter's data, so those objects are what the save
 * button reads. Saving posts the checked register ids and closes the screen once the server
 * accepts them.
 */
package com.alvavo.dailypay.act.personal

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.VoicePermissionAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgSetVoiceCashList
import com.alvavo.dailypay.bean.json.CashItem
import com.alvavo.dailypay.bean.json.ResultVoicePermmison
import com.alvavo.dailypay.bean.json.StoreItem
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.ToastUtil

class VoicePermissionActicity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_voice_permission, null)
        setHeaderTitleText("收款播报设置")
        // Collect the ids of all checked cash registers and submit them
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // checkCash is a field reused on every tap, so clearing it keeps ids from an earlier
            // save from being sent again.
            checkCash.clear()
            // CashItem rows in the list are skipped here; register ids come only from each store's
            // cashItems.
            for (n in adapter.data) {
                if (n is StoreItem) {
                    for (c in n.cashItems) {
                        if (c.isChecked) {
                            checkCash.add(c.cashId)
                        }
                    }
                }
            }
            saveCheckCash(checkCash)
        }
        getData()
         // The casts below assume cb_first appears only on StoreItem rows and cb_second only on
         // CashItem rows; any other row type would throw ClassCastException.
         adapter.addChildClickViewIds(R.id.cb_first,R.id.cb_second)
        adapter.setOnItemChildClickListener{adapter,view,position->
            when(view.id){
                // Checking a store toggles all of its cash registers
                R.id.cb_first->{
                    val cbCheckStore = view.findViewById<CheckBox>(R.id.cb_first)
                    val storeItem = this.adapter.data[position] as StoreItem
                    // The model takes the checkbox's current state. Unchecking a store clears
                    // every register under it, but checking one register never changes its store's
                    // flag.
                    storeItem.isChecked = cbCheckStore.isChecked
                    for (item in storeItem.cashItems){
                        item.isChecked = cbCheckStore.isChecked
                    }

                }
                R.id.cb_second->{
                    val cbCheckStore = view.findViewById<CheckBox>(R.id.cb_second)
                    val cashItem = this.adapter.data[position] as CashItem
                    cashItem.isChecked = cbCheckStore.isChecked
                }
            }
            // A full redraw is needed because a store click changes register rows other than the
            // one clicked.
            this.adapter.notifyDataSetChanged()

        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
    }

    private fun getData() {
        OkGoUtils.getInstance()
            .getNoGateWay(
                this,
                "https://api.example/api/broadcastsetting/get?cashId=" + UserProperties.getInstance().cashId,
                object : OnResponseListener() {
                    override fun onResponse(serverRetData: String?) {
                        // The response may hold no stores. When it has any, only the first one
                        // starts expanded so its registers show right away.
                        var result = Gson().fromJson(serverRetData, ResultVoicePermmison::class.java)
                        if (result.storeItems.isNotEmpty()) {
                            result.storeItems[0].isExpanded = true
                        }
                        adapter.setList(result.storeItems)
                    }

                    override fun onFail(errMsg: String?) {
                        ToastUtil.showToast(errMsg)
                    }
                }
            )
    }

    /**
     * Created with the activity, so it already exists when initView and the network callbacks use
     * it.
     */
    private val adapter: VoicePermissionAdapter = VoicePermissionAdapter()
    private var checkCash:ArrayList<Int> = ArrayList()

    private fun saveCheckCash(arrCash: ArrayList<Int>) {
        // This local shadows the checkCash field and holds only the request body.
        var checkCash = ArgSetVoiceCashList()
        checkCash.cashid = UserProperties.getInstance().cashId
        checkCash.includeCashIds = arrCash

        OkGoUtils.getInstance()
            .postNoGateWay(this, Gson().toJson(checkCash), "/api/broadcastsetting/set",
                object : OnResponseListener() {
                    override fun onResponse(serverRetData: String?) {
                        // Only a body of exactly "true" counts as success; any other body leaves
                        // the screen open with no message.
                        if ("true" == serverRetData) {
                            ToastUtil.showToast("设置成功")
                            finish()
                        }
                    }

                    override fun onFail(errMsg: String?) {
                        ToastUtil.showToast(errMsg)
                    }
                }
            )
    }
}
