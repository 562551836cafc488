/*
 * Shows a swipeable set of statistics pages chosen by the user's cashType. "3" gives store and
 * cashier pages, "6" puts a merchant page before those two, and any other value gives the cashier
 * page alone. initView builds the titles and fragments in matching order and hands both to the
 * pager adapter and the tab layout. A tab listener resizes titles, and OkGo requests tagged with
 * the activity are cancelled when it is destroyed.
 */
package com.alvavo.dailypay.act.countReport

import android.view.View

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ObjectUtils
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.SimpleFragmentPagerAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.fragment.count.CashCountFragment
import com.alvavo.dailypay.fragment.count.MerchantFragment
import com.alvavo.dailypay.fragment.count.StoreCountFragment

import kotlinx.android.synthetic.main.activity_count_form.*

class CountFormActivity : BaseActivity() {
    // Tab captions: index i labels the fragment at fmList index i, so both collections must be
    // filled in the same order and to the same length.
    private lateinit var titleList: Array<String>
    private val fmList = ArrayList<Fragment>()

    override fun initView() {
        setTitleViewVisiable(View.GONE)

        setContentView(this, R.layout.activity_count_form, null)
        // Makes the status bar transparent, lets rl_top sit under it, and keeps status bar text
        // light rather than dark.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .titleBar(R.id.rl_top)
                .statusBarDarkFont(false)
                .init()
        // ObjectUtils.equals compares null-safely, so a null cashType falls through to the
        // cashier-only branch instead of throwing.
        if (ObjectUtils.equals(UserProperties.getInstance().cashType, "3") ) {
            titleList = arrayOf("门店统计", "收银员统计")

            fmList.add(StoreCountFragment.getInstance())

            fmList.add(CashCountFragment.getInstance())

        } else if(ObjectUtils.equals(UserProperties.getInstance().cashType, "6") ){
            titleList = arrayOf("商户统计", "门店统计", "收银员统计")

            fmList.add(MerchantFragment.getInstance())
            fmList.add(StoreCountFragment.getInstance())
            fmList.add(CashCountFragment.getInstance())
        }else {
            titleList = arrayOf("收银员统计")
            fmList.add(CashCountFragment.getInstance())
        }
        viewpager.setAdapter(SimpleFragmentPagerAdapter(supportFragmentManager, fmList, titleList));
        tablayout.setViewPager(viewpager, titleList, this, fmList);
        ivBackAction.setOnClickListener {
            finish()
        }
        // With no braces, this condition guards only the listener registration below, so when
        // Constant.isSunMi is true the titles keep their default size.
        if(!Constant.isSunMi)
        tablayout.setOnTabSelectListener(object : OnTabSelectListener{

            override fun onTabSelect(position: Int) {
                // Enlarges the selected title and shrinks all others: selecting position 1 of
                // three tabs gives sizes 14, 16, 14.
                for (i in titleList.indices){
                    if (position==i) {
                        val titleView = tablayout.getTitleView(i);
                        titleView.setTextSize(16f);
                    } else {
                        val titleView = tablayout.getTitleView(i);
                        titleView.setTextSize(14f);
                    }
                }


            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending OkGo requests tagged with this activity so their callbacks do not run
        // after it is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
