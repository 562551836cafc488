package com.alvavo.dailypay.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * 懒加载基类
 * initView runs each time the view is created (the view, and so synthetic views, exist by then).
 * lazyLoad runs once per created view, after initView, when the fragment is first both resumed
 * and visible: FragmentPagerAdapter marks the shown page with setUserVisibleHint(true), and a
 * fragment outside a pager keeps the default hint true, so it loads on its first onResume.
 */
abstract class BaseFragment : Fragment() {

    // True between initView and onDestroyView.
    private var isViewPrepare = false
    private var hasLoadData = false

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun lazyLoad()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        isViewPrepare = true
    }

    override fun onResume() {
        super.onResume()
        lazyLoadDataIfPrepared()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            lazyLoadDataIfPrepared()
        }
    }

    private fun lazyLoadDataIfPrepared() {
        if (userVisibleHint && isViewPrepare && !hasLoadData) {
            hasLoadData = true
            lazyLoad()
        }
    }

    // A recreated view gets its own initView and lazyLoad.
    override fun onDestroyView() {
        super.onDestroyView()
        isViewPrepare = false
        hasLoadData = false
    }
}
