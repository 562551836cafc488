/*
 * Pages through a fixed list of Views in list order, using each View itself as the page's key.
 */
package com.alvavo.dailypay.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * 按顺序显示一组 View 的 ViewPager 适配器
 */
class InOrderViewPagerAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int {
        return views.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A View can have only one parent, so each listed View must not already sit in another
        // container.
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
