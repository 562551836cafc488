/*
 * Drives a paged remittance list that has three view types: type 0 is a day header with the count
 * and total, type 1 is a remittance row, and type 2 is a spacer layout that `convert` never binds.
 * At construction the adapter builds a table of bank names paired with normal and failure logo
 * drawables. When a row is bound, `searchBankResouce` matches the record's bank name against this
 * table. The row then shows the matched logo, a shortened bank name with the last four card
 * digits, and text colours chosen by the remittance state. `LoadMoreModule` adds the library's
 * load-more support on top of the multi-type list.
 */
package com.alvavo.dailypay.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.BankCardBean
import com.alvavo.dailypay.bean.json.ResultMerchantRemitList
import com.alvavo.dailypay.utils.TypeConvert

/**
 * The list may be null and is handed directly to the base adapter, which owns it as the adapter's
 * data.
 */
class RemittanceRecordAdapter(date: ArrayList<ResultMerchantRemitList>?) :
    BaseMultiItemQuickAdapter<ResultMerchantRemitList, BaseViewHolder>(date), LoadMoreModule {

    /**
     * This registers a layout for each view-type value that the items report. Type 2 has no case
     * in `convert`, so those rows are only inflated.
     */
    init {
        addItemType(0, R.layout.item_type)
        addItemType(1, R.layout.item_remittance_recode)
        addItemType(2, R.layout.left_view_80)
    }

    /**
     * This is the lookup table used by `searchBankResouce`. Order matters because the first entry
     * whose name appears inside the record's bank name wins.
     */
    val lists = ArrayList<BankCardBean>()

    /**
     * Kotlin runs init blocks in declaration order, so this table is filled after the item types
     * are registered and before any row can be bound.
     */
    init {
        lists.add(BankCardBean("北京银行", R.drawable.banklogo_bj, R.drawable.banklogo_bj_fail))
        lists.add(BankCardBean("渤海银行", R.drawable.banklogo_bh, R.drawable.banklogo_bh_fail))
        lists.add(BankCardBean("工商银行", R.drawable.banklogo_gs, R.drawable.banklogo_gs_fail))
        lists.add(BankCardBean("光大银行", R.drawable.banklogo_gd, R.drawable.banklogo_gd_fail))
        lists.add(BankCardBean("广发银行", R.drawable.banklogo_gf, R.drawable.banklogo_gf_fail))
        lists.add(BankCardBean("杭州银行", R.drawable.banklogo_hz, R.drawable.banklogo_hz_fail))
        lists.add(BankCardBean("恒丰银行", R.drawable.banklogo_hf, R.drawable.banklogo_hf_fail))
        lists.add(BankCardBean("花旗银行", R.drawable.banklogo_hq, R.drawable.banklogo_hq_fail))
        lists.add(BankCardBean("华夏银行", R.drawable.banklogo_hx, R.drawable.banklogo_hx_fail))
        lists.add(BankCardBean("徽商银行", R.drawable.banklogo_ws, R.drawable.banklogo_ws_fail))
        lists.add(BankCardBean("汇丰银行", R.drawable.banklogo_hfyh, R.drawable.banklogo_hfyh_fail))
        lists.add(BankCardBean("建设银行", R.drawable.banklogo_js, R.drawable.banklogo_js_fail))
        lists.add(BankCardBean("江苏银行", R.drawable.banklogo_jsyh, R.drawable.banklogo_jsyh_fail))
        lists.add(BankCardBean("交通银行", R.drawable.banklogo_jt, R.drawable.banklogo_jt_fail))
        lists.add(BankCardBean("民生银行", R.drawable.banklogo_ms, R.drawable.banklogo_ms_fail))
        lists.add(BankCardBean("南京银行", R.drawable.banklogo_nj, R.drawable.banklogo_nj_fail))
        lists.add(BankCardBean("宁波银行", R.drawable.banklogo_nb, R.drawable.banklogo_nb_fail))
        lists.add(BankCardBean("农业银行", R.drawable.banklogo_ny, R.drawable.banklogo_ny_fail))
        lists.add(BankCardBean("平安银行", R.drawable.banklogo_pa, R.drawable.banklogo_pa_fail))
        lists.add(BankCardBean("浦发银行", R.drawable.banklogo_pf, R.drawable.banklogo_pf_fail))
        lists.add(BankCardBean("上海银行", R.drawable.banklogo_sh, R.drawable.banklogo_sh_fail))
        lists.add(BankCardBean("盛京银行", R.drawable.banklogo_sj, R.drawable.banklogo_sj_fail))
        lists.add(BankCardBean("天津银行", R.drawable.banklogo_tj, R.drawable.banklogo_tj_fail))
        lists.add(BankCardBean("兴业银行", R.drawable.banklogo_xy, R.drawable.banklogo_xy_fail))
        lists.add(BankCardBean("邮政储蓄银行", R.drawable.banklogo_yz, R.drawable.banklogo_yz_fail))
        lists.add(BankCardBean("渣打银行", R.drawable.banklogo_zd, R.drawable.banklogo_zd_fail))
        lists.add(BankCardBean("招商银行", R.drawable.banklogo_zsyh, R.drawable.banklogo_zsyh_fail))
        lists.add(BankCardBean("浙商银行", R.drawable.banklogo_zs, R.drawable.banklogo_zs_fail))
        lists.add(BankCardBean("中国银行", R.drawable.banklogo_zg, R.drawable.banklogo_zg_fail))
        lists.add(BankCardBean("中信银行", R.drawable.banklogo_zx, R.drawable.banklogo_zx_fail))
        lists.add(BankCardBean("中原银行", R.drawable.banklogo_zy, R.drawable.banklogo_zy_fail))
    }

    override fun convert(holder: BaseViewHolder, item: ResultMerchantRemitList) {
        when (holder.itemViewType) {
            0 -> {
                // Only the part before the first "T" is shown. For an ISO-style timestamp that is
                // the date portion, and a value without "T" is shown whole.
                holder.setText(R.id.tvItemDate, item.dayTime?.substringBefore("T"))
                    .setText(
                        R.id.tvItemTransInfo,
                        "共" + item.transactionCount + "笔" + "  合计：" + item.totalAmount + "元"
                    )
            }

            1 -> {
                // `searchBankResouce` always returns a new bean, so overwriting its `bankName`
                // below never changes the shared table.
                val bean = searchBankResouce(item.bank_name)
                // Names longer than 6 characters are cut to their first 6 plus "...". A
                // 7-character name, for example, shows 6 characters and the dots, while a
                // 6-character name is shown unchanged.
                bean.bankName = if (item.bank_name!!.length > 6) {
                    "${item.bank_name!!.substring(0, 6)}..."
                } else {
                    "${item.bank_name}"
                }

                // The label text comes from `TypeConvert`, while icon and colours are chosen per
                // state below. States outside 1–4 get only the label, date and amount.
                holder.setText(R.id.tvItemStatus, TypeConvert.getRemitStateName(item.state))
                when (item.state) {

                    /**
                     * state是打款的状态 1 ：打款成功 2 ：打款失败 3：已打款 4：入账失败
                     */
                    1 -> {
                        // The card suffix is `substring(length - 4, length)`, the last four
                        // characters. For example, an account ending in 5678 shows "尾号5678" after
                        // the bank name.
                        holder.setImageResource(R.id.iv_bank_icon, bean.bankBg)
                            .setText(
                                R.id.tv_bane_name,
                                "${bean.bankName}(尾号${item.settle_acnt_no?.substring(item.settle_acnt_no!!.length - 4, item.settle_acnt_no.length)})"
                            )
                            .setTextColor(R.id.tvItemStatus, Color.parseColor("#00C25F"))
                            .setTextColor(R.id.tv_bane_name, Color.parseColor("#323232"))
                            .setTextColor(R.id.tvItemAmount, Color.parseColor("#1E1E1E"))
                            .setTextColor(R.id.tvItemDate, Color.parseColor("#A6A6A6"))
                    }

                    // States 2 and 4 switch to the failure logo and paint all four texts the same
                    // grey, so failed rows read as muted.
                    2 -> {
                        holder.setImageResource(R.id.iv_bank_icon, bean.bankBgFail!!)
                            .setText(
                                R.id.tv_bane_name,
                                "${bean.bankName}(尾号${item.settle_acnt_no?.substring(item.settle_acnt_no!!.length - 4, item.settle_acnt_no.length)})"
                            )
                            .setTextColor(R.id.tvItemStatus, Color.parseColor("#C6C6C6"))
                            .setTextColor(R.id.tv_bane_name, Color.parseColor("#C6C6C6"))
                            .setTextColor(R.id.tvItemAmount, Color.parseColor("#C6C6C6"))
                            .setTextColor(R.id.tvItemDate, Color.parseColor("#C6C6C6"))
                    }

                    // State 3 uses the normal logo and the same name, amount and date colours as
                    // state 1. Only the status colour differs: dark instead of green.
                    3 -> {
                        holder.setImageResource(R.id.iv_bank_icon, bean.bankBg)
                            .setText(
                                R.id.tv_bane_name,
                                "${bean.bankName}(尾号${item.settle_acnt_no?.substring(item.settle_acnt_no!!.length - 4, item.settle_acnt_no.length)})"
                            )
                            .setTextColor(R.id.tvItemStatus, Color.parseColor("#323232"))
                            .setTextColor(R.id.tv_bane_name, Color.parseColor("#323232"))
                            .setTextColor(R.id.tvItemAmount, Color.parseColor("#1E1E1E"))
                            .setTextColor(R.id.tvItemDate, Color.parseColor("#A6A6A6"))
                    }

                    4 -> {
                        holder.setImageResource(R.id.iv_bank_icon, bean.bankBgFail!!)
                            .setText(
                                R.id.tv_bane_name,
                                "${bean.bankName}(尾号${item.settle_acnt_no?.substring(item.settle_acnt_no!!.length - 4, item.settle_acnt_no.length)})"
                            )
                            .setTextColor(R.id.tvItemStatus, Color.parseColor("#C6C6C6"))
                            .setTextColor(R.id.tv_bane_name, Color.parseColor("#C6C6C6"))
                            .setTextColor(R.id.tvItemAmount, Color.parseColor("#C6C6C6"))
                            .setTextColor(R.id.tvItemDate, Color.parseColor("#C6C6C6"))
                    }
                }

                // These run for every type-1 row regardless of state. The amount is shown as a
                // bare number with no unit.
                holder.setText(R.id.tvItemDate, item.remit_date)
                    .setText(R.id.tvItemAmount, "${item.amount}")

            }
        }

    }

    /**
     * A null or empty name gets the default logos. Otherwise the first table entry whose name is a
     * substring of `bankName` supplies both drawables, and a name with no match falls back to the
     * defaults. Each path builds a new bean that carries the caller's full name.
     */
    private fun searchBankResouce(bankName: String?): BankCardBean {
        if (bankName.isNullOrEmpty()) {
            return BankCardBean(
                bankName,
                R.drawable.banklogo_default,
                R.drawable.banklogo_default_fail
            )
        }

        for (bank in lists) {
            // Because this is a substring test, longer official names that contain a table entry's
            // short name still match it.
            if (bankName!!.contains(bank.bankName!!)) {
                return BankCardBean(bankName, bank.bankBg, bank.bankBgFail)
            }
        }

        return BankCardBean(bankName, R.drawable.banklogo_default, R.drawable.banklogo_default_fail)

    }
}
