/*
 * Shows the page named by the "url" intent extra in a WebView, under the shared title bar titled
 * by the "title" extra. Back navigation walks the page history before the screen closes. onDestroy
 * detaches and destroys the WebView.
 */
package com.alvavo.dailypay.base

import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.alvavo.dailypay.R
import kotlinx.android.synthetic.main.activity_baseweb0.*

class BaseWeb0Activity : BaseActivity() {
    override fun initView() {
        // Goes into flContent through the BaseActivity overload, keeping the title bar; the back
        // icon becomes a close image.
        setContentView(this, R.layout.activity_baseweb0, null)
        setTitlebackground(R.drawable.reset_close)
        val mUrl: String? = intent.getStringExtra("url")
        setHeaderTitleText(intent.getStringExtra("title"))
        Log.i("baseweb0","mUrl = " + mUrl)
        val webSettings = webview0.settings
        webSettings.allowFileAccess = true // 设置允许访问文件数据
        webSettings.blockNetworkImage = false//加载图像
        webSettings.setGeolocationEnabled(true) // 启用地理定位
        webSettings.javaScriptCanOpenWindowsAutomatically = true // 设置允许js自动打开窗口
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(false) // 设置是否支持变焦
        webSettings.builtInZoomControls = true // 设置是否使用内置的缩放机制
        webSettings.useWideViewPort = true //支持viewport
        webSettings.loadWithOverviewMode = true

        webSettings.setAppCacheEnabled(true)
        webview0.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webview0.requestFocus()
        // The "url" extra is required; without it mUrl is null and !! throws.
        webview0.loadUrl(mUrl!!)
        // This listener and onBackPressed both step back through WebView history while possible.
        // Only on the first page does back finish the activity.
        webview0.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK && webview0.canGoBack()) {
                webview0.goBack()
                true
            } else false
        }
    }

    override fun onBackPressed() {
        if (webview0.canGoBack()) {
            webview0.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing all views from the decor view detaches the WebView before destroy is called on
        // it.
        val view = window.decorView as ViewGroup
        view.removeAllViews()
        webview0.destroy()
    }


}
