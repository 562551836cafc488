/*
 * Loads the discount breakdown of one order, named by the out_trade_no extra, and shows it as a
 * sectioned list. getData fetches the breakdown and flattens each category and its item entries
 * into mData. It then hands that list to DiscountSectionAdapter, which draws headers and rows from
 * two separate layouts.
 */
package com.alvavo.dailypay.act.shouye

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.DiscountSectionAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.bean.json.Category
import com.alvavo.dailypay.bean.json.ResultDiscount
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.utils.OkGoUtils

import kotlinx.android.synthetic.main.activity_discount.*

class DiscountActivity : BaseActivity()
{
    private var mAdapter: DiscountSectionAdapter? = null

    // Flat list fed to the adapter: each category comes first, followed by one row per entry of
    // its items. It is never cleared, and getData is only called once, from initView.
    private var mData: ArrayList<Category> = ArrayList()

    override fun initView()
    {
        setContentView(this, R.layout.activity_discount, null)

        setHeaderTitleText("优惠构成")

        // Shown before the request starts; both callbacks dismiss it.
        showLoading()

        recyclerview.layoutManager = LinearLayoutManager(this)
        mAdapter = DiscountSectionAdapter(R.layout.item_discount_header, R.layout.item_discount_content)
        recyclerview.adapter = mAdapter

        getData()
    }

    private fun getData()
    {
        OkGoUtils.getInstance().getNoGateWay(this, "https://api.payservice.example/api/bankorderv2/getorderdiscount?outTradeNo=" + intent.getStringExtra("out_trade_no"), object : OnResponseListener()
        {
            override fun onResponse(serverRetData: String?)
            {
                dismissLoading()
                // Gson returns null for a null or empty body. In that case the let block is
                // skipped and the list stays empty.
                var result = Gson().fromJson(serverRetData, ResultDiscount::class.java)
                result?.let {
                    for (category in it.categories)
                    {
                        category.header = true
                        mData?.add(category)
                        category.items?.let {
                            for (map in it)
                            {
                                // Each entry becomes a row built with null first, the entry's key
                                // and value, and false last. For example, a category with two
                                // entries adds three rows in total.
                                mData?.add(Category(null, map.key, map.value, false))
                            }
                        }
                    }
                    mAdapter?.setList(mData)
                }
            }

            override fun onFail(errMsg: String?)
            {
                dismissLoading()
                MessageDialog(ActivityUtils.getTopActivity(), "提示", errMsg, null).show()
            }

        })
    }

}
