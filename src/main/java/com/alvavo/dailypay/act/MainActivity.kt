/*
 * Hosts the app's four main tabs and wires up push, voice, printing and other SDKs when the screen
 * is built. initView drives setup in a fixed order: it registers for EventBus, checks for updates,
 * starts the SDKs, builds the tabs, then shows prompts and binds the push alias. Push messages
 * come back through onMsgsEvent on the main thread and are queued for printing and voice playback.
 * The tab bar and the ViewPager each update the other through listeners, and the back key is
 * handled in onKeyDown with a two-press exit.
 */
package com.alvavo.dailypay.act

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.iflytek.cloud.SpeechUtility
import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.SimpleFragmentPagerAdapter
import com.alvavo.dailypay.base.BaseActivity
import com.alvavo.dailypay.base.Constant
import com.alvavo.dailypay.bean.TabEntity
import com.alvavo.dailypay.bean.json.ArgMerchantLoanSwitch
import com.alvavo.dailypay.bean.json.ResultGuidShow
import com.alvavo.dailypay.common.Listener.OnResponseListener
import com.alvavo.dailypay.common.UpdateManager
import com.alvavo.dailypay.common.UserProperties
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypay.common.dialog.GuidDialog
import com.alvavo.dailypay.common.dialog.MainRemindDialog
import com.alvavo.dailypay.common.dialog.MessageDialog
import com.alvavo.dailypay.common.dialog.PrintDialog
import com.alvavo.dailypay.common.event.CashierFragmentClientEvent
import com.alvavo.dailypay.common.event.FirstEvent
import com.alvavo.dailypay.common.helper.MQTTHelper
import com.alvavo.dailypay.common.helper.TagAliasOperatorHelper
import com.alvavo.dailypay.common.service.BackgroundService
import com.alvavo.dailypay.common.service.X5CorePreloadService
import com.alvavo.dailypay.fragment.main.CashierPlatformFragment
import com.alvavo.dailypay.fragment.main.MemberCenterFragment
import com.alvavo.dailypay.fragment.main.MessageFragment
import com.alvavo.dailypay.fragment.main.PersonalNewFragment
import com.alvavo.dailypay.utils.CommonUtil
import com.alvavo.dailypay.utils.NotifyUtil
import com.alvavo.dailypay.utils.OkGoUtils
import com.alvavo.dailypay.utils.PreferenceUtil
import com.alvavo.dailypay.utils.PrinterUtil
import com.alvavo.dailypay.utils.VoicePlayerUtil
import com.yeahka.shouyintong.sdk.action.PosActivate
import com.yeahka.shouyintong.sdk.api.SytFactory

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.system.exitProcess

/**
 * Fragments, titles and both icon arrays are parallel lists matched by index. Position 0 is the
 * cashier page, which also gets a white status bar font.
 */
class MainActivity : BaseActivity() {
    private val mIconUnselectIds = intArrayOf(
            R.drawable.home_false,
            R.drawable.member_false,
            R.drawable.meaasge_false,
            R.drawable.mine_false
    )
    /**
     * Must hold at least as many entries as mTitles, because initViewData reads these by the title
     * index.
     */
    private val mIconSelectIds = intArrayOf(Constant.homeTrue, Constant.memberTrue, Constant.messageTrue, Constant.mineTrue)

    private val mTitles = arrayOf("首页", "营销中心", "消息中心", "个人中心")

    /**
     * Filled once in initViewData. Calling it again would add duplicate tabs.
     */
    private val mTabEntities = ArrayList<CustomTabEntity>()

    private val mFragments = ArrayList<Fragment>()

    /**
     * Preferences file and key read in initSdk to tell whether the user has agreed. This decides
     * if the SDKs start at all.
     */
    private var preferenceName = "isFirstUse"

    private var preferenceKeyAgree = "agree"

    private var preferenceKeyPermission = "permission"

    /**
     * Holds the parts of the most recent push message, split on '|'. It is overwritten by every
     * FirstEvent.
     */
    private var temp: Array<String>? = null

    private lateinit var mqttHelper: MQTTHelper

    /**
     * Kept so onRequestPermissionsResult can forward the location result. It is only set once
     * initViewData has run.
     */
    private var cashierPlatformFragment: CashierPlatformFragment? = null

    override fun initView() {
        setContentView(this, R.layout.activity_main, null)
        //去掉状态栏为白色底黑色字号，深色背景，浅色字号。为true是字体为黑色，false为白色。
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).init()
        setTitleViewVisiable(View.GONE)
        // Registration comes before any setup that could lead to a FirstEvent or
        // CashierFragmentClientEvent being posted. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        var updateManager: UpdateManager = UpdateManager(this, false)
        updateManager.updateApk();
        // initSdk must run before initViewData, because the tabs and services it starts rely on
        // OkGo, the voice player and the printer being ready.
        initSdk()
        initViewData();

        if (!NotifyUtil.isNotificationEnabled(this)) {
            var messageDialog = MessageDialog(this, "权限设置", "请打开应用通知权限",
                    object : BaseDialog.OnOkClickListener {
                        override fun onOkClick() {
                            NotifyUtil.gotoSet(this@MainActivity)
                        }
                    })
            messageDialog.show()
        }

        var instance = UserProperties.getInstance()
        var imgUrl = instance.imgUrl

        if (!imgUrl.isNullOrEmpty()) {
            MainRemindDialog(this, imgUrl, object : MainRemindDialog.OnOkClickListener {
                override fun onOkClick() {
                    try {
                        var intent = Intent()
                        // skipType "1" opens the stored H5 page in the web activity and logs the
                        // click. "2" opens a native page. Any other value does nothing.
                        if ("1".equals(instance.skipType)) {//跳转到H5链接
                            intent.putExtra("url", instance.h5Page)
                            intent.putExtra("title", " ")
                            intent.setClassName("com.alvavo.dailypay", "com.alvavo.dailypay.base.BoseWebActivity")
                            this@MainActivity.startActivity(intent)
                            addLog(this@MainActivity, instance.messageId)
                        } else if ("2".equals(instance.skipType)) {//跳转到原生界面
                            var androidPage = instance.androidPage
                            var str = "MerchantLoan"
                            if (!androidPage.isNullOrEmpty()) {
                                // "MerchantLoan" is not started as an activity. It is posted as an
                                // event for the cashier fragment, and no click count is logged.
                                // Any other non-empty name is taken as an activity class name in
                                // this package.
                                if (androidPage.equals(str)) {
                                    val clientEvent = CashierFragmentClientEvent(androidPage)
                                    EventBus.getDefault().post(clientEvent)
                                } else {
                                    intent.setClassName("com.alvavo.dailypay", androidPage)
                                    this@MainActivity.startActivity(intent)
                                    addLog(this@MainActivity, instance.messageId)
                                }

                            }


                        }
                    } catch (e: Exception) {
                        Log.e("MainActivity", "open remind page failed", e)
                    }
                }
            }).show()
        }
        //极光绑定别名
        if (SPUtils.getInstance().getString("alias") != UserProperties.getInstance().cashId) {
            var bean = TagAliasOperatorHelper.TagAliasBean()
            bean.action = TagAliasOperatorHelper.ACTION_SET
            // The sequence is bumped before use so that each alias request gets a new sequence
            // number.
            TagAliasOperatorHelper.sequence++
            bean.alias = UserProperties.getInstance().cashId
            bean.isAliasAction = true
            TagAliasOperatorHelper.instance.handleAction(applicationContext, TagAliasOperatorHelper.sequence, bean)
        }

        getshowGuidDialog()

    }

    /**
     * Asks the server whether the guide has already been shown for this cashId. The GuidDialog is
     * shown only when isShowed is false. Failures are ignored, so no guide is shown.
     */
    private fun getshowGuidDialog() {
        OkGoUtils.getInstance().getNoGateWay(this, "https://api.cashier.example/api/appfronttip/judgeshow?cashId=" + UserProperties.getInstance().cashId + "&type=1"
                , object : OnResponseListener() {
            override fun onResponse(serverRetData: String?) {
                var result = Gson().fromJson(serverRetData, ResultGuidShow::class.java)
                var isShowed = result.isShowed
                if (!isShowed) {
                    var guidDialog = GuidDialog(this@MainActivity)
                    guidDialog.show()
                }
            }

            override fun onFail(errMsg: String?) {

            }
        })
    }


    /**
     * Reports a push message click by posting the messageId together with the cashId. The reply is
     * discarded, and a failure is only logged.
     */
    private fun addLog(context: Context, msgId: String?) {
        var addDto = HashMap<String, String?>()
        addDto.put("messageId", msgId)
        addDto.put("objectId", UserProperties.getInstance().cashId)
        OkGoUtils.getInstance().post(context, Gson().toJson(addDto),
                "api.dailypay.pushmessage.updatejpushmessageclickcount",
                object : OnResponseListener() {
                    override fun onResponse(serverRetData: String?) {
                    }

                    override fun onFail(errMsg: String?) {
                        Log.i("test", "errMsg = $errMsg")
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgsEvent(events: FirstEvent) {
        Log.i("jpushmessage11111", events.msg)
        var mUserProperties = UserProperties.getInstance()
        if (Constant.isPOSMachine) {
            OkGoUtils.getInstance().postLogGateway(this, mUserProperties.csn + "-" + mUserProperties.cashId, "POS接收到极光推送 ${events.msg}")
        }

        // Trailing empty parts are dropped. For example, "a|b|c|d|" gives four parts, while
        // "hello" gives one.
        temp = events.msg.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // With four or more parts, part 2 is queued for printing, but only if the print dialog has
        // H5 order printing turned on.
        if (temp!!.size > 3) { //打印
            //增加原生打印
            if (PrintDialog.getInstance(this).isPrintH5Order()) {
                PrinterUtil.insertPushOrderQueue(temp!![2]);
                PrinterUtil.printPushOrderQueue(this);
            }
        }
        var tempStr = ""

        if (mUserProperties.isSoundRemindOpen == true) {
            // Example: "a|b|c|d" queues voice for "c" with "b" as the extra text. A message with
            // one to three parts speaks only part 0.
            if (temp!!.size > 3) {//带语音播放
                tempStr = temp!![1]
                VoicePlayerUtil.insertQueue(temp!![2], tempStr)
            } else {
                VoicePlayerUtil.insertQueue(temp!![0])
            }
        }
    }

    /**
     * Sends the user to the home screen instead of finishing, so the activity and its listeners
     * stay alive.
     */
    override fun onBackPressed() {
        var intent = Intent()
        intent.setAction("android.intent.action.MAIN")
        intent.addCategory("android.intent.category.HOME")
        startActivity(intent)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView. Without it, EventBus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this)

    }

    private fun initViewData() {
        cashierPlatformFragment = CashierPlatformFragment.getInstance()
        mFragments.add(cashierPlatformFragment!!)
        mFragments.add(MemberCenterFragment.getInstance())
        mFragments.add(MessageFragment.getInstance())
        mFragments.add(PersonalNewFragment.getInstance())

        // The loop runs over mTitles.size, so all four arrays must stay the same length or a
        // lookup will go out of bounds.
        for (i in 0 until mTitles.size) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]))
        }

        viewpager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, mFragments, mTitles)
        // A limit equal to the page count keeps all four fragments alive when the user switches
        // tabs.
        viewpager.offscreenPageLimit = mFragments.size
        commotablayout.setTabData(mTabEntities)
        commotablayout.setOnTabSelectListener(object : OnTabSelectListener {
            // Tab clicks move the pager here, and onPageSelected moves the tab bar back. Each path
            // sets only the other view.
            override fun onTabSelect(position: Int) {
                viewpager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                commotablayout.currentTab = position
                if (position == 0) {
                    //第一个设置为状态栏文字白色
                    ImmersionBar.with(this@MainActivity).statusBarDarkFont(false).init()
                } else {
                    //其他设置为状态栏文字黑色
                    ImmersionBar.with(this@MainActivity).statusBarDarkFont(true, 0.2f).init()
                }
            }
        })
        viewpager.currentItem = 0
        CommonUtil.executeLoginCheck(this)
        handleCheckVersionIsOnline()
        // On Android 8.0 and above, a background app must use startForegroundService to start a
        // long-running service. Older versions use startService.
        if (PreferenceUtil.getIsPermanent(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(
                        Intent(applicationContext, BackgroundService::class.java)
                )
            } else {
                this.startService(
                        Intent(applicationContext, BackgroundService::class.java)
                )
            }
        }

        if (PreferenceUtil.getPushStrange(this)) {
            initMQTTService();
        }

    }

    private fun initSdk() {
        // 初始化数据
        var sharedPreferences = getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        // && binds tighter than ||. Any agentId other than "0" or "1" always starts the SDKs. For
        // agentId "0" or "1", the SDKs start only after the agree flag is true, and otherwise data
        // collection is turned off.
        if ((getString(R.string.agentId) != "0")
                && (getString(R.string.agentId) != "1")
                || sharedPreferences.getBoolean(preferenceKeyAgree, false)) {

            OkGo.getInstance().init(application)

            SpeechUtility.createUtility(this@MainActivity, "appid=IFLYTEK_APP_ID")

            JCollectionAuth.setAuth(this@MainActivity, true)
            //极光推送
            JPushInterface.setDebugMode(true)
            JPushInterface.init(this)

            //设置全局的Header构建器
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
            // The POS activation request is sent only on a LANDI device whose bank is Leshua,
            // using the stored activation code.
            if (Constant.isLANDI && UserProperties.getInstance().posBankId == Constant.bankId_Leshua) {
                //特殊兼容乐刷
                val shouyintong = SytFactory.createSytIml(this@MainActivity)
                val posReq = PosActivate.Req()
                //设置授权码
                posReq.authorizeCode = UserProperties.getInstance().activeCode
                shouyintong.sendReq(posReq)
            }
            if (Constant.isPOSMachine) {
                //初始化打印机
                PrinterUtil.initPrinter(this@MainActivity);
            }
            //初始化语音播放
            VoicePlayerUtil.initPlayer(this);

            //X5内核预加载
            startService(Intent(this@MainActivity, X5CorePreloadService::class.java))
        } else {
            JCollectionAuth.setAuth(this@MainActivity, false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the cashier fragment's request code is handled. It depends on initViewData having
        // already set cashierPlatformFragment.
        if (requestCode == CashierPlatformFragment.requestCode) {
            cashierPlatformFragment!!.getLocationPermissionAndRerequest(true)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms end the process. Example: presses at t and t+1500
            // exit. Presses at t and t+2500 only reset exitTime and show the toast again.
            if (System.currentTimeMillis() - exitTime <= INTERNAL_TIME) {
                exitProcess(0)
            } else {
                exitTime = System.currentTimeMillis()
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            }
            // Returning true consumes every back key press here, so the default back handling does
            // not run for this key.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private val INTERNAL_TIME = 2000L
    /**
     * This starts at construction time, so a back press within 2000 ms of the activity being
     * created also exits.
     */
    private var exitTime = System.currentTimeMillis()


    override fun onResume() {
        super.onResume()
        // Runs the login check each time the screen comes back to the foreground, not only when it
        // is first built.
        CommonUtil.executeLoginCheck(this)
    }

    private fun initMQTTService() {
        // mqttHelper is lateinit and is assigned only on this path, which runs when the push
        // preference is enabled. Reading it before then throws.
        runOnUiThread {
            mqttHelper = MQTTHelper(this@MainActivity, getString(R.string.mqtt_url), getString(R.string.mqtt_user), getString(R.string.mqtt_pass))
        }
    }

    private fun handleCheckVersionIsOnline() {
        // POS machines go straight to initPermission. Other devices send the app version to the
        // loan switch endpoint and call initPermission only when the parsed reply is non-null with
        // isOpen true. A failure leaves it uncalled.
        if (Constant.isPOSMachine) {
            initPermission();
        } else {
            runOnUiThread(object : Runnable {
                override fun run() {
                    var requestMap = HashMap<String, String>()
                    requestMap.put("version", AppUtils.getAppVersionName())
                    requestMap.put("appType", "Andriod")
                    OkGoUtils.getInstance().postNoGateWay(this@MainActivity, Gson().toJson(requestMap),
                            "/api/MerchantLoan/Switch",
                            object : OnResponseListener() {
                                override fun onResponse(serverRetData: String?) {
                                    var autoMerchantLoanSwitch = Gson().fromJson(serverRetData, ArgMerchantLoanSwitch::class.java)
                                    if (autoMerchantLoanSwitch != null && autoMerchantLoanSwitch.isOpen) {
                                        initPermission();
                                    }
                                }

                                override fun onFail(errMsg: String?) {

                                }
                            })
                }
            })
        }
    }

    fun initPermission() {
    }

}
