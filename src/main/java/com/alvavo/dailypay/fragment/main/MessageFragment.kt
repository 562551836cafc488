/*
 * Builds the message screen. initView sizes a status-bar spacer view to the device's status bar
 * height, then fills a sliding tab layout bound to a child ViewPager. The stored cashType, read
 * from the UserProperties instance, decides which tabs appear.
 */
package com.alvavo.dailypay.fragment.main

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ObjectUtils
import com.alvavo.dailypay.R
import com.alvavo.dailypay.base.BaseFragment
import com.alvavo.dailypay.common.UserProperties

import kotlinx.android.synthetic.main.fragment_message.*

class MessageFragment : BaseFragment() {
    companion object {
        fun getInstance(): MessageFragment {
            return MessageFragment()
        }
    }

    private val userProperties = UserProperties.getInstance()

    private var mTitles =
        arrayOf("系统消息", "打款通知")
    private val mFragments = ArrayList<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun lazyLoad() {

    }


    override fun initView() {
        // Assigning the layoutParams back to the view is what makes it take the new height.
        var layoutParams = view_status.layoutParams
        layoutParams.height = BarUtils.getStatusBarHeight()
        view_status.layoutParams = layoutParams
        // The list is cleared first so that a repeated initView does not append duplicate pages.
        mFragments.clear()

        //如果是老板，则要显示打款通知，否则只显示系统消息
        if (ObjectUtils.equals("6", userProperties.cashType)) {

            mFragments.add(SystemMsgFragment.instance)
            mFragments.add(RemitNoticeFragment.instance)

            slidetablayout.setViewPager(
                child_viewpager,
                mTitles,
                activity,
                mFragments
            )
        } else {
            // The titles shrink to one entry so the tab count matches the single fragment added
            // below.
            mTitles = arrayOf("系统消息")
            mFragments.add(SystemMsgFragment.instance)
            slidetablayout.setViewPager(
                child_viewpager,
                mTitles,
                activity,
                mFragments
            )
        }
    }
}
