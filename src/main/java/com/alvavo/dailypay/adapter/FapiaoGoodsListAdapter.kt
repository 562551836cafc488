/*
 * Single-selection goods list. selectedIndex is the one shared state: row clicks, clearAllSelect
 * and setDefaultSelectFirst write it, and binding and getSelectedGoods read it. Each change
 * redraws all rows and, except on clear, notifies onItemSelectListener.
 */
package com.alvavo.dailypay.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.FapiaoGoodsModels

class FapiaoGoodsListAdapter(layoutResId: Int) :
    BaseQuickAdapter<FapiaoGoodsModels, BaseViewHolder>(layoutResId) {

    /**
     * -1 means nothing is selected.
     */
    var selectedIndex = -1
    var onItemSelectListener: OnItemSelectListener? = null

    override fun convert(holder: BaseViewHolder, item: FapiaoGoodsModels) {
        val adapterPosition = holder.adapterPosition
        holder.setText(R.id.tv_goods_name, item.name)
        holder.itemView.isSelected = (adapterPosition == selectedIndex)
        // A new listener is attached on each bind. It captures the holder so that the position is
        // read at click time.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                val index = holder.adapterPosition
                // The position is -1 while the row is being removed. Tapping the row that is
                // already selected does nothing, so the listener is not called twice.
                if (index == -1 || index == selectedIndex) return
                //其他状态会变的恢复默认
                selectedIndex = index
                // A full refresh is needed so the previously selected row loses its selected
                // state.
                notifyDataSetChanged()
                //这里进行事件的处理
                onItemSelectListener?.onSelect(item)

            }

        })
    }


    fun clearAllSelect() {
        selectedIndex = -1
        this@FapiaoGoodsListAdapter.notifyDataSetChanged()
    }

    fun getSelectedGoods(): FapiaoGoodsModels? {
        // Returns null when nothing is selected, or when the data has shrunk below the stored
        // index.
        return if (selectedIndex >= 0 && selectedIndex < data.size) {
            data[selectedIndex]
        } else {
            null
        }
    }

    fun setDefaultSelectFirst() {
        // With empty data, nothing is selected and the listener is not called.
        if (data.isNotEmpty()) {
            selectedIndex = 0;
            notifyDataSetChanged();
            onItemSelectListener?.onSelect(data[0]);
        }
    }

    interface OnItemSelectListener {
        fun onSelect(model: FapiaoGoodsModels)
    }
}
