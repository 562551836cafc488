/*
 * Binds store list rows: the store name, a contact line of contact name and phone joined by a
 * space, and the store logo loaded into the image view with Glide.
 */
package com.alvavo.dailypay.adapter

import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ObjectUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.ResultStoreList

class StoreAdapter(layoutResId: Int) :
    BaseQuickAdapter<ResultStoreList.storemanagerBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ResultStoreList.storemanagerBean) {
        // Both texts are set on every bind, so a recycled row never keeps an earlier store's name
        // or contact.
        holder.setText(R.id.parent_textview, item.stores_name).setText(R.id.textview,
            "${item.contact_name} ${item.contact_phone}")
        // An empty logo clears any pending load and uses the bundled default directly.
        if (ObjectUtils.isEmpty(item.stores_logo)) {
            Glide.with(context).clear(holder.getView<View>(R.id.iv_payimage))
            holder.setImageResource(R.id.iv_payimage, R.drawable.store_default)
        } else {
            // The 5dp corner radius is converted to pixels for the screen density, and the bundled
            // default shows while the logo loads and again if loading fails.
            Glide.with(context).load(item.stores_logo)
                .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                .placeholder(R.drawable.store_default)
                .error(R.drawable.store_default).into(holder.getView<View>(R.id.iv_payimage) as ImageView)
        }
    }
}
