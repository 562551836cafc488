/*
 * Binds each bank branch result to one row by putting its branchName into tv_name. Implementing
 * LoadMoreModule gives the adapter BaseQuickAdapter's load-more support for paging.
 */
package com.alvavo.dailypay.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.BankBranchModel

/**
 * 开户支行搜索结果，一行一个支行名；LoadMoreModule 用于翻页加载
 */
class BankSearchAdapter(layoutResId: Int) :
    BaseQuickAdapter<BankBranchModel, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: BankBranchModel) {
        holder.setText(R.id.tv_name, item.branchName)
    }
}
