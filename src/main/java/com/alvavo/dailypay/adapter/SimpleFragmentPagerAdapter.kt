/*
 * Serves a fixed list of fragments to a view pager, with each page's title taken from the same
 * index of a parallel array.
 */
package com.alvavo.dailypay.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SimpleFragmentPagerAdapter(
    fm: FragmentManager,
    private val fragments: ArrayList<Fragment>,
    private val titles: Array<String>
) : FragmentPagerAdapter(fm) {

    init {
        // Titles are read by fragment position, so the two sizes must match.
        require(titles.size == fragments.size) { "Fragments and titles list size must match!" }
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids come from each fragment's hash code rather than from its position.
        return fragments[position].hashCode().toLong()
    }

}
