/*
 * Base for the app's screens. onCreate applies the theme chosen by Constant.type, installs the
 * shared title-bar layout and registers with ActivitysManager. Only then does it call the
 * subclass's initView, which puts its own layout into flContent through the setContentView
 * overload. The class also owns a loading dialog, slide transitions on start and finish, and
 * hiding the keyboard on taps outside a focused EditText. It also provides title-bar helpers and
 * onDestroy cleanup of tagged OkGo requests.
 */
package com.alvavo.dailypay.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.PhoneUtils
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import com.alvavo.dailypay.R
import com.alvavo.dailypay.common.Listener.OnDoubleClickListener
import com.alvavo.dailypay.common.dialog.LoadingDialog
import com.alvavo.dailypay.utils.PreferenceUtil
import kotlinx.android.synthetic.main.activity_base_title.*

/**
 * 基类
 */
abstract class BaseActivity : AppCompatActivity() {

    private var appContext : DailyPayApplication? = null
    abstract fun initView()

    private var mLoadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the layout inflates with its attributes. Any
        // other Constant.type keeps the default theme.
        when (Constant.type) {
            1 -> setTheme(R.style.AppTheme_blue)
            2 -> setTheme(R.style.AppTheme_green)
            3 -> setTheme(R.style.AppTheme_orange)
        }
        setContentView(R.layout.activity_base_title)
        // titleBar(R.id.rlTop) makes ImmersionBar fit the title bar below the status bar, and
        // keyboardEnable lets it adjust the layout for the soft keyboard.
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark, 0.0f)
                .titleBar(R.id.rlTop)
                .statusBarDarkFont(true,0.2f)
                .keyboardEnable(true)
                .init()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//设置竖屏显示
        appContext = application as DailyPayApplication
        // Registered here and removed in onDestroy, so ActivitysManager.finishAllActivity reaches
        // every screen built on this class.
        ActivitysManager.getInstance().addActivity(this)
        ivBack.setOnClickListener { finish() }
        // Created before initView, so subclasses can call showLoading from initView.
        mLoadingDialog = LoadingDialog(this, "处理中...")
        // Runs last, after the base layout and views such as ivBack exist.
        initView()
    }

    // Both show and dismiss check isShowing, so repeated calls do not show or dismiss the dialog
    // twice.
    fun showLoading() {
        if (mLoadingDialog != null && !mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.show()
        }
    }

    fun dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.dismiss()
        }
    }

    // Adds the inflated layout into flContent instead of replacing the content view, so the shared
    // title bar stays above it.
    fun setContentView(activity: Activity, resource: Int, root: ViewGroup? = null): View {
        val view = LayoutInflater.from(activity).inflate(resource, root)
        findViewById<FrameLayout>(R.id.flContent).addView(view)
        return view
    }


    // Starting a screen slides in from the right; finish and back use the reverse animation.
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On ACTION_DOWN, a tap outside the focused EditText hides the keyboard and clears focus,
        // then dispatch goes on as normal. Other actions go straight to the window, falling back
        // to onTouchEvent when nothing consumes them.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (isShouldHideInput(view, ev)) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
                view?.clearFocus()
            }
            return super.dispatchTouchEvent(ev)
        }
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * 判断是否需要隐藏软键盘
     */
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Example: an EditText at window position (100, 400) sized 300×80 covers x 100–400 and y
        // 400–480. A touch at (50, 450) lies outside, so this returns true. The bounds are
        // exclusive, so edges also count as outside. A null or non-EditText focus returns false.
        if (v != null && v is EditText) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }
    protected fun  setTitleViewVisiable(visiable : Int){
        rlTop.visibility = visiable
    }

    protected fun  setTitlebackground(drawable : Int){
        ivBack.setImageResource(drawable)
    }
    protected fun setBackImage(drawable: Drawable){
        rlTop.setBackground(drawable)
    }
    protected fun setHeaderTitleText(title : String?){
        tvTitle.text = title
    }
    protected  fun setHeaderTitleDoubleClick(listener: OnDoubleClickListener){
        tvTitle.setOnTouchListener(listener)
    }

    fun  setOnMoreClickListener(listener : View.OnClickListener){
        tvMore.setOnClickListener(listener)
    }

    fun setHeaderMoreText(title : String){
        tvMore.text = title
    }
    fun  setHeaderMoreTextColor(color : String){
        // color must be a string Color.parseColor accepts, such as "#FF0000". The view is also
        // disabled, so it stops reacting to clicks.
        tvMore.setTextColor(Color.parseColor(color))
        tvMore.isEnabled = false
    }

    protected fun setHeaderMoreTextVisble(visiable: Int){
        tvMore.visibility = visiable
    }


    /**
     * DeviceId 仅做设备的唯一标识
     * 优先使用IMEI，8.0之前使用序列号，8.0之后使用PreferenceUtil.getUniqueDeviceId
     */
    fun getDeviceId_2(): String {
        var deviceId: String? = PhoneUtils.getIMEI()
        if (deviceId != null && deviceId.isNotEmpty()) return deviceId
        deviceId = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Build.SERIAL
        } else {
            PreferenceUtil.getUniqueDeviceId(this)
        }
        return deviceId!!
    }



    override fun onDestroy() {
        super.onDestroy()
        // Cancels OkGo requests tagged with this activity, dismisses the dialog and drops the
        // activity from ActivitysManager.
        OkGo.getInstance().cancelTag(this)
        dismissLoading()
        ActivitysManager.getInstance().finishActivity(this)
    }

}
