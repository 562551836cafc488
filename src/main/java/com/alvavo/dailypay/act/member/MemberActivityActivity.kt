/*
 * Hosts the member activity list as three tabs, each backed by a MemberActivityFragment built with
 * a different number, plus a button that opens ActivityTypeActivity.
 */
package com.alvavo.dailypay.act.member

import android.content.Intent
import androidx.fragment.app.Fragment
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.fragment.MemberActivityFragment
import kotlinx.android.synthetic.main.activity_member_activity.*

class MemberActivityActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_member_activity, null)
        setHeaderTitleText("会员活动")
        bt_add_activity.setOnClickListener {
            startActivity(Intent(this, ActivityTypeActivity::class.java))
        }
        // Fragments are matched to the tab titles by position, so argument 1, 2 and 3 line up with
        // the first, second and third titles.
        val list = ArrayList<Fragment>()
        list.add(MemberActivityFragment.newInstance(1))
        list.add(MemberActivityFragment.newInstance(2))
        list.add(MemberActivityFragment.newInstance(3))
        slidetablayout.setViewPager(
            child_viewpager,
            arrayOf("未开始", "进行中", "已结束"),
            this, list
        )
    }

}
