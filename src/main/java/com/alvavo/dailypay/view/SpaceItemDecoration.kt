/*
 * Gives each RecyclerView item space pixels of gap on its left, right and bottom, and a top gap
 * only for the first item.
 */
package com.alvavo.dailypay.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 条目四周留 space 像素的间距；只有第一个条目留上边距，条目之间的间距也是 space
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
        outRect.right = space
        outRect.bottom = space
        // A view with no adapter position (-1) also gets no top gap.
        outRect.top = if (parent.getChildAdapterPosition(view) == 0) space else 0
    }
}
