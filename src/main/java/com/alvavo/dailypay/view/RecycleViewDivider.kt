/*
 * An item decoration that reserves space after each item and fills that space with a solid colour.
 * getItemOffsets leaves dividerHeight pixels below each item (or to its right when horizontal),
 * and onDraw paints a rectangle of the same size in that gap. The last item gets a divider too.
 */
package com.alvavo.dailypay.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表分割线：每个条目后面一条 dividerHeight 像素宽、颜色为 colorRes 的线
 * orientation 为 LinearLayoutManager.VERTICAL 时画横线，HORIZONTAL 时画竖线
 */
class RecycleViewDivider(context: Context, private val orientation: Int, private val dividerHeight: Int, colorRes: Int) :
    RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = ContextCompat.getColor(context, colorRes)
        paint.style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Any orientation value other than VERTICAL is treated as horizontal.
            outRect.set(0, 0, 0, dividerHeight)
        } else {
            outRect.set(0, 0, dividerHeight, 0)
        }
    }

    /**
     * onDraw paints beneath the items, so the bar shows only where the offset left an empty gap.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The bar starts just below the child's bottom margin, and it spans the width
                // inside the parent's padding.
                val top = child.bottom + params.bottomMargin
                c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), (top + dividerHeight).toFloat(), paint)
            } else {
                val left = child.right + params.rightMargin
                c.drawRect(left.toFloat(), parent.paddingTop.toFloat(), (left + dividerHeight).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
