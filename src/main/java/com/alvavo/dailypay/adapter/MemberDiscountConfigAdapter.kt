/*
 * Shows an editable list of rows, each with a recharge field bound to item.key, an extra field
 * bound to item.value and an add or subtract button. For rows whose isvisible is true, text
 * watchers write every edit back into the matching bean in data. They also show tvTips while the
 * recharge text is a number outside 1..100000. Rows with isvisible false get no watchers and both
 * fields are disabled.
 */
package com.alvavo.dailypay.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.MemberDiscountConfigBean

class MemberDiscountConfigAdapter(layoutResId: Int) :
    BaseQuickAdapter<MemberDiscountConfigBean, BaseViewHolder>(layoutResId) {


    override fun convert(
        holder: BaseViewHolder,
        item: MemberDiscountConfigBean
    ) {

        // isAdd only chooses the button icon; the click handling for it is not set here.
        if (item.isAdd) {
            holder.setImageResource(R.id.iv_btn, R.drawable.add_icon)
        } else {
            holder.setImageResource(R.id.iv_btn, R.drawable.sub_icon)
        }
        holder.setVisible(R.id.iv_btn, item.isvisible)
        holder.setText(R.id.et_recharge, item.key)
        holder.setText(R.id.et_extra, item.value)
        // Each field stores its current watcher in a view tag keyed by its own id. The old watcher
        // is removed before a new one is added, so a recycled row never piles up listeners that
        // write into another item.
        val etRecharge = holder.getView<EditText>(R.id.et_recharge)
        val etExtra = holder.getView<EditText>(R.id.et_extra)
        (etRecharge.getTag(R.id.et_recharge) as? TextWatcher)?.let { etRecharge.removeTextChangedListener(it) }
        (etExtra.getTag(R.id.et_extra) as? TextWatcher)?.let { etExtra.removeTextChangedListener(it) }

        if (item.isvisible) {
            if (etRecharge.text != null && etRecharge.text.isNotEmpty()&&(etRecharge.text.toString().toDoubleOrNull()?.let { it<1||it>100000 } == true)) {

                holder.setGone(R.id.tvTips, false)
            }else{
                holder.setGone(R.id.tvTips, true)
            }
            etRecharge.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // holder.position is read when the callback fires, so the edit goes to the
                    // item currently bound to this holder, not the one bound when the watcher was
                    // created.
                    data[holder.position].key = s.toString()
                    if (etRecharge.text != null && etRecharge.text.isNotEmpty()&&(etRecharge.text.toString().toDoubleOrNull()?.let { it<1||it>100000 } == true)) {
                        holder.setGone(R.id.tvTips, false)
                    }else{
                        holder.setGone(R.id.tvTips, true)
                    }
                }
            }.also { etRecharge.setTag(R.id.et_recharge, it) })
            etExtra.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // The tip is still recomputed from the recharge field, because the range rule
                    // applies only to that field and not to the extra value.
                    data[holder.position].value = s.toString()
                    if (etRecharge.text != null && etRecharge.text.isNotEmpty()&&(etRecharge.text.toString().toDoubleOrNull()?.let { it<1||it>100000 } == true)) {
                        holder.setGone(R.id.tvTips, false)
                    }else{
                        holder.setGone(R.id.tvTips, true)
                    }
                }
            }.also { etExtra.setTag(R.id.et_extra, it) })
        } else {
            // Rows that are not visible get no watchers, so edits to them would not reach the
            // bean.
            etRecharge.isEnabled = false
            etExtra.isEnabled = false
        }
    }
}
