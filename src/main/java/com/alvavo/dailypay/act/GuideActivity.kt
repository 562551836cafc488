/*
 * Shows a full-screen, three-page image guide with a row of indicator dots and per-page title and
 * message text, then opens LoginActivity. initView builds the pager pages first and then one dot
 * per page. The ViewPager then calls onPageSelected, which restyles the dots, swaps which of the
 * two exit buttons is visible and sets the page text.
 */
package com.alvavo.dailypay.act

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.InOrderViewPagerAdapter
import com.alvavo.dailypay.base.BaseActivity
import kotlinx.android.synthetic.main.welcome_view.*

/**
 * 引导页
 */
class GuideActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    // Drawable ids for the guide pages; its size (3) sets how many pages and dots exist and how
    // many passes onPageSelected's dot loop makes.
    private lateinit var imageIdArray: IntArray
    private lateinit var viewList: MutableList<View>
    // One dot per page, indexed like viewList; initPoint fills every slot, so the !! calls in
    // onPageSelected rely on initView having run.
    private lateinit var ivPointArray: Array<ImageView?>
    private lateinit var mIntent: Intent

    override fun initView() {
        //全屏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // The layout must be set before the synthetic view references below are touched.
        setContentView(this, R.layout.welcome_view, null)
        setTitleViewVisiable(View.GONE)

        // Order matters: initPoint sizes its dot array from viewList, a lateinit that only
        // initViewPager assigns, so swapping these calls would throw on first access.
        initViewPager()
        initPoint()

        // Both exit buttons replace this screen with LoginActivity; finish() keeps the guide out
        // of the back stack.
        welcome_skip.setOnClickListener {
            mIntent = Intent(this, LoginActivity::class.java)
            startActivity(mIntent)
            finish()
        }

        tv_return.setOnClickListener {
            mIntent = Intent(this, LoginActivity::class.java)
            startActivity(mIntent)
            finish()
        }
    }

    private fun initPoint() {
        ivPointArray = arrayOfNulls(viewList.size)

        for (i in 0 until viewList.size) {
            val point = ImageView(this)
            point.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            ivPointArray[i] = point
            // Dot 0 starts with the drawable that onPageSelected gives the current page, matching
            // the pager's initial page 0.
            if (i == 0)
                point.setImageResource(R.drawable.guide_nocheck)
            else
                point.setImageResource(R.drawable.guide_check)

            point.setPadding(10, 10, 10, 10)

            points_view.addView(point)
        }
    }

    private fun initViewPager() {
        imageIdArray = intArrayOf(
            R.drawable.guide_01,
            R.drawable.guide_02,
            R.drawable.guide_03
        )
        viewList = ArrayList()

        for (i in imageIdArray.indices) {
            // Each page is a separate inflation of the same layout; only its image background
            // differs.
            val v: View = LayoutInflater.from(this).inflate(R.layout.welcome_view_image, null)
            val imageview = v.findViewById<View>(R.id.imageview_guide) as ImageView
            imageview.setBackgroundResource(imageIdArray[i])
            viewList.add(v)
        }

        welcome_viewpager.adapter = InOrderViewPagerAdapter(viewList)
        // This activity receives page changes, but only onPageSelected acts on them.
        welcome_viewpager.setOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * 更新指示点和引导文案
     */
    override fun onPageSelected(position: Int) {
        // Restyles every dot on each change: the selected one gets guide_nocheck and the rest get
        // guide_check, with the same 10 px padding initPoint used.
        for (i in imageIdArray.indices) {
            if (position == i) {
                ivPointArray[position]!!.setImageResource(R.drawable.guide_nocheck)
                ivPointArray[position]!!.setPadding(10, 10, 10, 10)
            } else {
                ivPointArray[i]!!.setImageResource(R.drawable.guide_check)
                ivPointArray[i]!!.setPadding(10, 10, 10, 10)
            }
        }

        // With 3 pages, position 2 shows welcome_skip and hides tv_return, while positions 0 and 1
        // do the reverse, so exactly one exit button is visible.
        if (position == imageIdArray.size - 1) {
            welcome_skip.visibility = View.VISIBLE
            tv_return.visibility = View.GONE
        } else {
            welcome_skip.visibility = View.GONE
            tv_return.visibility = View.VISIBLE
        }

        // Page text is keyed by position here, apart from imageIdArray, so a new page also needs a
        // new branch; other positions leave the text unchanged.
        when (position) {
            0 -> {
                tv_guide_title.text = "智慧扫码"
                tv_guide_msg.text = "支持多通道一键扫码，收款更便捷"
            }
            1 -> {
                tv_guide_title.text = "语音提醒"
                tv_guide_msg.text = "收款金额实时语音提醒，收钱更安全"
            }
            2 -> {
                tv_guide_title.text = "账单分析"
                tv_guide_msg.text = "大数据账单分析，赋能精细化经营"
            }
        }
    }
}
