/*
 * Renders the top-level StoreItem row of an expandable node list: a checkbox that mirrors the
 * item's checked flag, the store name, and an arrow whose rotation shows the state (0° when
 * expanded, 180° when collapsed). A full bind sets the arrow angle at once. A click asks the
 * owning BaseNodeAdapter to toggle the node with EXPAND_COLLAPSE_PAYLOAD, and the payload bind
 * then turns the arrow from its current angle. The provider answers for view type 1 with layout
 * item_node_first.
 */
package com.alvavo.dailypay.adapter

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypay.R
import com.alvavo.dailypay.bean.json.StoreItem

class FirstProvider : BaseNodeProvider() {

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        // The cast throws ClassCastException if any other node type reaches this provider, so only
        // StoreItem nodes may use view type 1.
        data as StoreItem
        val itemView = helper.itemView
        val cbFirst = itemView.findViewById<CheckBox>(R.id.cb_first)
        // Both branches assign the flag, because a recycled row would otherwise keep the previous
        // item's checked state.
        if (data.isChecked){
            cbFirst.isChecked = true
        }else{
            cbFirst.isChecked = false
        }

        val title = itemView.findViewById<TextView>(R.id.title)
        title.text = data.storeName
        val iv = itemView.findViewById<ImageView>(R.id.iv)
        val drawable = R.drawable.arrows_gray_top
        iv.setImageResource(drawable)
        setArrowSpin(helper, data, false)
    }

    /**
     * Partial bind: EXPAND_COLLAPSE_PAYLOAD is the payload onClick passes to expandOrCollapse, so
     * only that change animates the arrow and other payloads do nothing here.
     */
    override fun convert(helper: BaseViewHolder, data: BaseNode, payloads: List<Any>) {
        for (payload in payloads) {
            if (payload is Int && payload == VoicePermissionAdapter.EXPAND_COLLAPSE_PAYLOAD) {
                setArrowSpin(helper, data, true)
            }
        }
    }

    /**
     * Reads the node's current isExpanded and picks a target angle. For example, when a collapsed
     * row is toggled open, the payload bind animates the arrow from 180f to 0f over 200 ms with
     * deceleration. A full bind sets the same angle with no animation.
     */
    private fun setArrowSpin(helper: BaseViewHolder, data: BaseNode, isAnimate: Boolean) {
        data as StoreItem
        val imageView = helper.getView<ImageView>(R.id.iv)
        if (data.isExpanded) {
            if (isAnimate) {
                ViewCompat.animate(imageView)
                        .setDuration(200)
                        .setInterpolator(DecelerateInterpolator())
                        .rotation(0f)
                        .start()
            } else {
                imageView.rotation = 0f
            }

        } else {

            if (isAnimate) {
                ViewCompat.animate(imageView)
                        .setDuration(200)
                        .setInterpolator(DecelerateInterpolator())
                        .rotation(180f)
                        .start()
            } else {
                imageView.rotation = 180f
            }
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        // The adapter is null until the provider is attached, and a click in that state does
        // nothing.
        val adapter: BaseNodeAdapter? = getAdapter()
        if (adapter != null) {
            // Animate the change, notify the adapter, and pass EXPAND_COLLAPSE_PAYLOAD, so the payload
            // convert runs instead of a full rebind.
            adapter.expandOrCollapse(position, true, true, VoicePermissionAdapter.EXPAND_COLLAPSE_PAYLOAD)
        }
    }

    /**
     * The owning node adapter picks this provider for a node by matching this value.
     */
    override val itemViewType: Int get() {
        return 1
    }

    override val layoutId: Int get() {
        return R.layout.item_node_first
    }

}
