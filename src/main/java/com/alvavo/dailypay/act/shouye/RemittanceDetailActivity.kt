/*
 * Shows the remittance entries for one record or for one day. When the launching intent carries a
 * JSON record under "data", it is parsed and shown as the only row. Otherwise initData posts the
 * merchant id and the "DayTime" extra to the getinfo endpoint and fills the adapter from the
 * reply. A reply with several entries adds a footer whose tap explains split payments, and a
 * failed request shows a dialog whose OK button closes the screen. Leaving by the back icon or the
 * back key first starts MainActivity when it is not already open.
 */
package com.alvavo.dailypay.act.shouye

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alvavo.dailypay.R
import com.alvavo.dailypay.act.MainActivity
import com.alvavo.dailypay.adapter.RemittanceDetailAdapter
import com.alvavo.dailypay.base.ActivitysManager
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.ArgGetMoenyInfo
import com.alvavo.dailypay.bean.json.ResultMerchantRemitList
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils
import kotlinx.android.synthetic.main.activity_remittance_detail.*

class RemittanceDetailActivity : BaseActivity() {

    // Created in initView before any data arrives; both the intent path and the network callback
    // fill it through setList.
    private var myAdapter: RemittanceDetailAdapter? = null

    override fun initView() {
        setContentView(this, R.layout.activity_remittance_detail, null)
        setHeaderTitleText("打款详情")

        recyclerview.layoutManager = LinearLayoutManager(this)
        myAdapter = RemittanceDetailAdapter(R.layout.item_remittance_detail)
        myAdapter?.animationEnable = true
        recyclerview.adapter = myAdapter

        // RemittanceRecordActivity puts a record's JSON here for clicked rows; a null or empty
        // value means the screen was opened for a date and must query the server instead.
        var data = intent.getStringExtra("data")
        if (data == null || data.isEmpty()) {
            initData()
        } else {
            // The parsed record is wrapped in a one-element list, so no empty view or footer is
            // added on this path.
            myAdapter?.setList(arrayListOf(Gson().fromJson(intent.getStringExtra("data"), ResultMerchantRemitList::class.java)))
        }

        // MainActivity is started only when ActivitysManager reports it missing, so an existing
        // instance is reused rather than duplicated.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            if (!ActivitysManager.getInstance().isExsitMianActivity(MainActivity::class.java)) {
                startActivity(Intent(this@RemittanceDetailActivity, MainActivity::class.java))
            }
            finish()
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (!ActivitysManager.getInstance().isExsitMianActivity(MainActivity::class.java)) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    private fun initData() {
        showLoading()
        val data = ArgGetMoenyInfo()
        data.merchant_id = UserProperties.getInstance().merchantId
        // DayTime is sent unchanged as remit_date; it is read only on this server path.
        data.remit_date = intent.getStringExtra("DayTime")
        OkGoUtils.getInstance().post(
            this,
            Gson().toJson(data), "api.dailypay.bankremit.getinfo",
            object : OnResponseListener() {
                override fun onResponse(serverRetData: String?) {
                    dismissLoading()
                    var result: ArrayList<ResultMerchantRemitList>? =
                        Gson().fromJson(
                            serverRetData,
                            object : TypeToken<ArrayList<ResultMerchantRemitList>>() {}.type
                        )

                    myAdapter?.setList(result)

                    // A null reply and an empty array both end in the empty layout; Gson yields
                    // null for empty input.
                    if (result.isNullOrEmpty()) {
                        myAdapter?.setEmptyView(R.layout.empty_normal)
                    } else {
                        // The footer appears only for split payments: two entries for the day add
                        // it, while a single entry does not.
                        if (result.size > 1) {
                            val inflater: LayoutInflater = layoutInflater
                            val foot: View = inflater.inflate(
                                R.layout.remitted_footer,
                                recyclerview.parent as ViewGroup,
                                false
                            )
                            myAdapter?.addFooterView(foot)
                            foot.findViewById<TextView>(R.id.tv_much_remitted).setOnClickListener {
                                MessageDialog(
                                    this@RemittanceDetailActivity,
                                    "分笔打款说明",
                                    "分批打款是因为商户变换结算方式、因打款失败补打款或结算银行系统分账等原因造成的分多笔打款。请不必担心资金安全，如超过24小时未到账或到账金额错误，请联系客服查询原因。",
                                    "我明白了",
                                    null
                                ).show()
                            }
                        }
                    }
                }

                override fun onFail(errMsg: String?) {
                    dismissLoading()
                    // The dialog is attached to ActivityUtils' top activity, and its OK button
                    // finishes this screen because nothing could be loaded.
                    MessageDialog(
                        ActivityUtils.getTopActivity(),
                        "查询失败",
                        errMsg,
                        object : BaseDialog.OnOkClickListener {
                            override fun onOkClick() {
                                finish()
                            }
                        }).show()
                }
            })
    }
}
